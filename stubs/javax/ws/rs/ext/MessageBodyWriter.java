/*
 * Stand-in for the JAX-RS message-body writer type that unnamed.BodyProvider names (javax.ws.rs-api's
 * own interface declares write methods BodyProvider does not implement). No members: BodyProvider
 * calls none.
 */
package javax.ws.rs.ext;

public interface MessageBodyWriter {
}
