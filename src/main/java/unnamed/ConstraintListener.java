/*
 * Declares a marker subtype of BaseListItem that adds no members of its own.
 */
package unnamed;

public interface ConstraintListener extends BaseListItem {}
