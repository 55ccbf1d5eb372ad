/*
 * Abstract base that adds no members and only declares BaseListItem for its subclasses.
 */
package unnamed;

public abstract class BaseImpl implements BaseListItem {
}
