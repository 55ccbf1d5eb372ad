/*
 * Builds a Basic credentials header value: username, a colon and password are encoded as
 * ISO-8859-1 bytes, passed through ByteSequence.base64 and prefixed with "Basic ".
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public abstract class BasicAuth {
   public static String basicCredentials(String username, String password) {
      try {
         byte[] bytes = (username + ":" + password).getBytes("ISO-8859-1");
         return "Basic " + ByteSequence.of(bytes).base64();
      } catch (UnsupportedEncodingException tmp) {
         throw new AssertionError();
      }
   }
}
