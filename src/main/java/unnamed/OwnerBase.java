/*
 * Declares an abstract outer class with an empty nested abstract Slot type.
 */
package unnamed;

public abstract class OwnerBase {

    public static abstract class Slot {
    }
}
