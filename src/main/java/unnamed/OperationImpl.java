package unnamed;

/**
 * The state of an enqueue operation.
 */
public class OperationImpl {
    public volatile boolean done;
}
