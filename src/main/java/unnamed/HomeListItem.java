/*
 * Marker interface extending BaseListItem with no members of its own.
 */
package unnamed;

public interface HomeListItem extends BaseListItem {
}
