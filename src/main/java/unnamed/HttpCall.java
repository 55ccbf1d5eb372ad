/*
 * Contract for one HTTP request that runs synchronously via execute or asynchronously via enqueue,
 * and can be cancelled.
 */
package unnamed;

import java.io.IOException;

public interface HttpCall extends Cloneable {

    public interface Factory {
        HttpCall create(HttpRequest2 request);
    }

    void enqueue(HttpCallback callback);

    HttpResponse execute() throws IOException;

    void cancel();

    boolean isCanceled();
}
