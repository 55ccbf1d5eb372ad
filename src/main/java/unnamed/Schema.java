package unnamed;

/**
 * Schema of a message class.
 */
public interface Schema {
}
