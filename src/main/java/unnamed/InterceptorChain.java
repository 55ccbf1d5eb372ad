package unnamed;

/**
 * The interceptor chain that carries the connection state (transmitter and exchange) to the next
 * interceptor.
 */
public abstract class InterceptorChain implements Interceptor.Chain {
    public abstract Transmitter getTransmitter();

    public abstract Response2 proceed(HttpRequest2 request, Transmitter transmitter, Exchange exchange, int connectTimeout);
}
