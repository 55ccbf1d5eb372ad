package unnamed;

/**
 * A resource with a primary data source and a fallback one.
 */
public interface ResourceWrapper {
    Object getPrimaryData();

    Object getFallbackData();
}
