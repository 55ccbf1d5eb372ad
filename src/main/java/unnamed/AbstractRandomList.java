/*
 * Abstract BaseList subtype that only adds the RandomAccess and ListMarker interfaces.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class AbstractRandomList extends BaseList implements RandomAccess, ListMarker {
}
