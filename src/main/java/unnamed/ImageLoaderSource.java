package unnamed;

/**
 * Source of the default image loader.
 */
public interface ImageLoaderSource {
}
