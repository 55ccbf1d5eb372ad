/*
 * Subclasses implement sending and cancel; send delegates to sendWithCallback with no callback.
 */
package unnamed;

public abstract class RequestSender{
    public void send(Object obj) {
        sendWithCallback(obj, null);
    }
    public abstract void sendWithCallback(Object obj, Callback2 cb);
    public abstract void cancel();
}
