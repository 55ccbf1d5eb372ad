package unnamed;

import okhttp3.OkHttpClient;

/**
 * Opens an exchange for the current request through the transmitter and
 * passes it on down the interceptor chain.
 */
public final class ConnectInterceptor implements Interceptor {
    public final OkHttpClient client;

    public ConnectInterceptor(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Response2 intercept(Chain chain) {
        // The cast throws ClassCastException if the chain is any other Interceptor.Chain
        // implementation. Only InterceptorChain carries the transmitter used below.
        InterceptorChain realChain = (InterceptorChain) chain;
        HttpRequest2 request = realChain.getRequest();
        Transmitter transmitter = realChain.getTransmitter();
        // Only an exact, case-sensitive "GET" skips the extensive checks. Every other method,
        // including HEAD or a lowercase "get", requests them.
        boolean doExtensiveHealthChecks = !request.getMethod().equals("GET");
        Exchange exchange = transmitter.newExchange(client, doExtensiveHealthChecks);

        // The same request and transmitter are passed on unchanged, now with the new exchange and
        // the transmitter's connect timeout.
        return realChain.proceed(request, transmitter, exchange, transmitter.getConnectTimeout());
    }
}
