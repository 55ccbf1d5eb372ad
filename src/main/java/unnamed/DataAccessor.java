package unnamed;

/**
 * A port a web message carries.
 */
public interface DataAccessor {
}
