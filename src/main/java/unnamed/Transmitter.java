package unnamed;

import okhttp3.OkHttpClient;

/**
 * Connection holder of one call: it opens the exchange the request is sent over.
 */
public interface Transmitter {
    Exchange newExchange(OkHttpClient client, boolean doExtensiveHealthChecks);

    int getConnectTimeout();
}
