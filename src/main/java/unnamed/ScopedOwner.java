/*
 * Declares a marker interface that extends BaseListItem and adds no members of its own.
 */
package unnamed;

public interface ScopedOwner extends BaseListItem {
}
