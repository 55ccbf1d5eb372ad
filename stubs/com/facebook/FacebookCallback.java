// Stand-in for the Facebook SDK's com.facebook.FacebookCallback (not served by any registry):
// the outcome of a login or share, success with a result, cancel, or error.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
