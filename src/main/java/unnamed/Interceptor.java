/*
 * Defines an interceptor that receives a chain holding the request and can proceed it to get a
 * response.
 */
package unnamed;

public interface Interceptor {

    public interface Chain {
        HttpRequest2 getRequest();

        HttpResponse proceed(HttpRequest2 httpRequest);
    }

    HttpResponse intercept(Chain chain);
}
