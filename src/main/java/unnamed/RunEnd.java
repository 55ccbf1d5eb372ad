package unnamed;

/**
 * A run that ends a search (a helper's references).
 */
public abstract class RunEnd extends WidgetRun {
}
