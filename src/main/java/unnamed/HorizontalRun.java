/*
 * Empty abstract subtype of WidgetRun, declaring no members of its own.
 */
package unnamed;

public abstract class HorizontalRun extends WidgetRun {
}
