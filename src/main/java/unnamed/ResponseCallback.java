/*
 * Callback for a request ending in cancellation, failure, or success.
 */
package unnamed;

import com.facebook.FacebookException;

public interface ResponseCallback {
    void onCancel();

    void onFailure(FacebookException error);

    void onSuccess(Object result);
}
