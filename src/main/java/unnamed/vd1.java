package unnamed;

/**
 * The state of an enqueue operation.
 */
public class vd1 {
    public volatile boolean done;
}
