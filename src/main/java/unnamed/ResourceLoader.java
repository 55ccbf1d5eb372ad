/*
 * Turns an integer resource id into a load request by rebuilding it as an android.resource URI
 * made of the package, type and entry names, then hands that URI to the wrapped loader. The
 * Context constructor just takes Resources from the context.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

public abstract class ResourceLoader implements ModelLoader {

    public final Resources resources;
    public final ModelLoader uriLoader;

    public ResourceLoader(Context context, ModelLoader uriLoader) {
        this(context.getResources(), uriLoader);
    }

    public ResourceLoader(Resources resources, ModelLoader uriLoader) {
        this.resources = resources;
        this.uriLoader = uriLoader;
    }

    @Override
    public LoadData buildLoadData(Object model, int width, int height) {
        // The cast throws ClassCastException when the model is not an Integer.
        return buildResourceLoadData((Integer) model, width, height);
    }

    public LoadData buildResourceLoadData(Integer model, int width, int height) {
        Uri uri = null;
        try {
            uri =
                    Uri.parse(
                            ContentResolver.SCHEME_ANDROID_RESOURCE
                                    + "://"
                                    + resources.getResourcePackageName(model)
                                    + '/'
                                    + resources.getResourceTypeName(model)
                                    + '/'
                                    + resources.getResourceEntryName(model));
        } catch (Resources.NotFoundException e) {
            // An unknown id is logged only when warnings are enabled for this tag. The method then
            // returns null instead of a load request, so callers must handle a null result.
            if (Log.isLoggable("ResourceLoader", Log.WARN)) {
                Log.w("ResourceLoader", "Received invalid resource id: " + model, e);
            }
            return null;
        }
        return uriLoader.buildLoadData(uri, width, height);
    }

}
