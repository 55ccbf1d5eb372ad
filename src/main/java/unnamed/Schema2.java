package unnamed;

/**
 * Schema of extensions.
 */
public interface Schema2 {
}
