/*
 * Adds to ValueWriter a callback that receives the serialize context, the source object and the
 * parent.
 */
package unnamed;

public interface EventSink extends ValueWriter {
    void onEvent(SerializeContext sc, Object src, Parent vr);
}
