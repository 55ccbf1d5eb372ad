package unnamed;

/**
 * Position of the value being written, handed to an EventSink.
 */
public class Parent {
    public final Parent parent;
    public final Object object;
    public final Object fieldName;

    public Parent(Parent parent, Object object, Object fieldName) {
        this.parent = parent;
        this.object = object;
        this.fieldName = fieldName;
    }
}
