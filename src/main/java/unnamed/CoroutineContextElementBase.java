package unnamed;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

/**
 * Base of context elements: the key they are found under.
 */
public abstract class CoroutineContextElementBase extends AbstractCoroutineContextElement {
    public CoroutineContextElementBase(CoroutineContext.Key key) {
        super(key);
    }
}
