/*
 * Loads one asset path through open and close hooks that subclasses supply, and keeps the opened
 * value so that cleanup can close it later. loadData must run before cleanup, or there is nothing
 * to close. The path also serves as the fetcher's id.
 */
package unnamed;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;

public abstract class AssetFetcher<T> implements DataFetcher<T> {
    public final AssetManager assets;
    public T data;
    public final String path;

    public abstract void closeData(T t) throws IOException;

    public abstract T openData(AssetManager assetManager, String str) throws IOException;

    public AssetFetcher(AssetManager assetManager, String str) {
        this.assets = assetManager;
        this.path = str;
    }

    @Override
    public T loadData(Priority priority) throws IOException {
        // Keeps the opened value so that cleanup can release it, even though the caller also gets
        // it back.
        T t = (T) openData(this.assets, this.path);
        this.data = t;
        return t;
    }

    @Override
    public void cleanup() {
        T t = this.data;
        if (t == null) {
            return;
        }
        try {
            closeData(t);
        } catch (IOException e) {
            // Close failures are swallowed, and they are logged only when verbose logging (level
            // 2) is on for this tag.
            if (Log.isLoggable("AssetUriFetcher", 2)) {
                Log.v("AssetUriFetcher", "Failed to close data", e);
            }
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public String getId() {
        return this.path;
    }
}
