package unnamed;

/**
 * The registered loaders, by model and data class.
 */
public interface GenericLoaderFactory {
    ModelLoader buildModelLoader(Class modelClass, Class resourceClass);
}
