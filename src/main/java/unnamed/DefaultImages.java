/*
 * Holds one shared DefaultImageLoader instance as a static ImageLoaderSource constant.
 */
package unnamed;

public abstract class DefaultImages {
	public static final ImageLoaderSource defaultImageLoader = new DefaultImageLoader();
}
