/*
 * Abstract object transformation whose toString joins the simple class name and a hex identity
 * with "@".
 */
package unnamed;

public abstract class Transformer {
    public abstract Object transform(Object object);

    @Override
    public String toString() {
        String name = DebugStrings.getClassSimpleName(this);
        String id = DebugStrings.getHexAddress(this);
        return name + "@" + id;
    }
}
