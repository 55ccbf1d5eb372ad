package unnamed;

/**
 * A loader that hands its models to a concrete loader.
 */
public class BaseStreamLoader implements ModelLoader {
    public final ModelLoader concreteLoader;

    public BaseStreamLoader(ModelLoader concreteLoader) {
        this.concreteLoader = concreteLoader;
    }

    @Override
    public LoadData buildLoadData(Object model, int width, int height) {
        return concreteLoader.buildLoadData(model, width, height);
    }
}
