package unnamed;

/**
 * A request as the HTTP call pieces read it.
 */
public interface HttpRequest2 {
    String method();

    String getMethod();

    RequestUrl url();

    boolean isHttps();
}
