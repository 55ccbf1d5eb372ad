/*
 * Loads input streams for Uri models by wrapping the Uri-to-InputStream loader that the factory
 * registry supplies.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

/**
 * A {@link ModelLoader} that loads input streams for uris.
 */
public class StreamUriLoader extends BaseStreamLoader {
    /**
     * Factory for {@link StreamUriLoader}s.
     */
    public static class Factory implements ModelLoaderFactory {

        @Override
        public ModelLoader build(Context context,
                                 GenericLoaderFactory factories) {

            // Asks the registry for its Uri to InputStream loader and hands it to
            // BaseStreamLoader.
            return new StreamUriLoader(factories.buildModelLoader(Uri.class, InputStream.class));
        }

        @Override
        public void teardown() {
        }
    }

    public StreamUriLoader(ModelLoader concreteLoader) {
        super(concreteLoader);
    }
}
