package unnamed;

/**
 * The response the connect interceptor's chain produces.
 */
public abstract class Response2 implements HttpResponse {
}
