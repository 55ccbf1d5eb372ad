/*
 * Empty abstract base that implements BaseListItem and adds no members of its own.
 */
package unnamed;

public abstract class AbstractTxListener implements BaseListItem {
}
