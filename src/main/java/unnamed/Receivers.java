package unnamed;

public abstract class Receivers {
    /**
     * The receiver of a reference that is bound to none.
     */
    public static final Object NO_RECEIVER = new Object();
}
