package unnamed;

/**
 * A property of a class; its getter reads it.
 */
public interface ReflectProperty {
    interface Getter {
    }
}
