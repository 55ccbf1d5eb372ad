package unnamed;

/**
 * A coroutine body ready to start.
 */
public interface Job2 {
    void start();
}
