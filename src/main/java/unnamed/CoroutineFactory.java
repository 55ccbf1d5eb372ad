package unnamed;

import kotlin.jvm.functions.Function2;

public abstract class CoroutineFactory {
    /**
     * A body that runs block with the receiver and the completion when started.
     */
    public static Job2 create(final Function2 block, final Object receiver, final Object completion) {
        return new Job2() {
            @Override
            public void start() {
                block.invoke(receiver, completion);
            }
        };
    }
}
