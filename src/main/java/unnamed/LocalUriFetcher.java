package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Opens a local uri through a ContentResolver; subclasses decide what is opened and how it is
 * closed.
 */
public abstract class LocalUriFetcher implements DataFetcher {

    public final Context context;
    public final Uri uri;
    public Object data;

    public LocalUriFetcher(Context context, Uri uri) {
        // Keeps the application context so the fetcher does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.uri = uri;
    }

    @Override
    public final Object loadData(Priority priority) throws FileNotFoundException {
        ContentResolver contentResolver = context.getContentResolver();
        // Kept so cleanup can close it later. If openData throws, nothing is stored here.
        data = openData(uri, contentResolver);
        return data;
    }

    @Override
    public void cleanup() {
        // If opening never succeeded, there is nothing to close.
        if (data == null) {
            return;
        }

        try {
            closeData(data);
        } catch (IOException e) {
            // A close failure is only logged, and only when verbose logging is enabled for this
            // tag.
            if (Log.isLoggable("LocalUriFetcher", Log.VERBOSE)) {
                Log.v("LocalUriFetcher", "failed to close data", e);
            }
        }
    }

    @Override
    public void cancel() {
        // Do nothing.
    }

    @Override
    public String getId() {
        return uri.toString();
    }

    /**
     * Opens the data for the given uri.
     *
     * @param uri             The uri pointing to a local asset backing the resource.
     * @param contentResolver A {@link ContentResolver} used to open the given local asset.
     */
    public abstract Object openData(Uri uri, ContentResolver contentResolver)
            throws FileNotFoundException;

    /**
     * Close the given data.
     *
     * @param data The data loaded in {@link #openData(Uri, ContentResolver)}.
     */
    public abstract void closeData(Object data) throws IOException;
}
