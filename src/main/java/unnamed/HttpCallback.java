package unnamed;

/**
 * Answer handler of an asynchronous HttpCall.
 */
public interface HttpCallback {
}
