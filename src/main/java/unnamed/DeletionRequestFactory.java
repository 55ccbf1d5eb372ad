/*
 * Static helper that returns a new Android measurement DeletionRequest builder on each call.
 */
package unnamed;

import android.adservices.measurement.DeletionRequest;

public abstract class DeletionRequestFactory {
   public static DeletionRequest.Builder newBuilder() {
      return new DeletionRequest.Builder();
   }
}
