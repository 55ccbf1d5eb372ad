package unnamed;

/**
 * Turns a model (a URI, a resource id...) into the data to load.
 */
public interface ModelLoader {
    LoadData buildLoadData(Object model, int width, int height);
}
