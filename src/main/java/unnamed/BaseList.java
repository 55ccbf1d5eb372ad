package unnamed;

import java.util.AbstractList;

/**
 * Read-only list base.
 */
public abstract class BaseList extends AbstractList {
}
