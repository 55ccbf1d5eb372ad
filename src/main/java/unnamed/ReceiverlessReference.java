/*
 * Abstract BoundReference whose first constructor supplies Receivers.NO_RECEIVER as the bound
 * receiver, while the second passes a given receiver through. Both forward flags, owner, name,
 * signature and invocation flags unchanged.
 */
package unnamed;

public abstract class ReceiverlessReference extends BoundReference {
    public ReceiverlessReference(int flags, Class owner, String name, String signature, int invocationFlags) {
        super(flags, Receivers.NO_RECEIVER, owner, name, signature, invocationFlags);
    }


    public ReceiverlessReference(int flags, Object boundReceiver, Class owner, String name, String signature, int invocationFlags) {
        super(flags, boundReceiver, owner, name, signature, invocationFlags);
    }
}
