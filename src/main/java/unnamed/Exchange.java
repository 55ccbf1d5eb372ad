package unnamed;

/**
 * One request/response exchange on a connection.
 */
public interface Exchange {
}
