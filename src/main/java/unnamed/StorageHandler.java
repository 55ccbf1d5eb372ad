package unnamed;

/**
 * Storage of settings.
 */
public interface StorageHandler {
}
