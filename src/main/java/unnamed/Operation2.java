package unnamed;

/**
 * A function.
 */
public interface Operation2 {
}
