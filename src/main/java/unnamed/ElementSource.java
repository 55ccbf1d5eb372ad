package unnamed;

/**
 * A source of elements to collect.
 */
public interface ElementSource {
}
