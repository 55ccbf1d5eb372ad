package unnamed;

/**
 * The answer to an HttpCall, as the interceptors pass it on.
 */
public interface HttpResponse {
}
