package unnamed;

import android.content.Context;

/**
 * Builds a ModelLoader from the loaders registered so far.
 */
public interface ModelLoaderFactory {
    ModelLoader build(Context context, GenericLoaderFactory factories);

    void teardown();
}
