/*
 * Implements ImageLoaderSource with no members, adding nothing beyond that interface.
 */
package unnamed;

public class DefaultImageLoader implements ImageLoaderSource {
}
