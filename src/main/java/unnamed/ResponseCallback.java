package unnamed;

/**
 * Receives a request's outcome: cancel, failure with an error, or success with a result.
 */
public interface ResponseCallback {
    void onCancel();

    void onFailure(d40 error);

    void onSuccess(Object result);
}
