/*
 * Empty abstract subtype of LayoutRun, declaring no members of its own.
 */
package unnamed;

public abstract class HorizontalLayoutRun extends LayoutRun {
}
