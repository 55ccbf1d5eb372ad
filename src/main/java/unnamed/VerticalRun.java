/*
 * A subtype of WidgetRun that adds no members or behaviour.
 */
package unnamed;

public abstract class VerticalRun extends WidgetRun {
}
