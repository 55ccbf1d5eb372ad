/*
 * Specializes LocalUriFetcher to open a Uri as an InputStream through the ContentResolver, and to
 * close that stream when the data is released.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamFetcher extends LocalUriFetcher {
   public InputStreamFetcher(Context context, Uri uri) {
      super(context, uri);
   }

   public void closeStream(InputStream stream) throws IOException {
      stream.close();
   }

   @Override
   public void closeData(Object data) throws IOException {
      // The data must be an InputStream; any other type throws ClassCastException.
      this.closeStream((InputStream)data);
   }

   @Override
   public InputStream openData(Uri uri, ContentResolver resolver) throws FileNotFoundException {
      return resolver.openInputStream(uri);
   }
}
