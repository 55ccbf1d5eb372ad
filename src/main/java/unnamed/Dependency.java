package unnamed;

/**
 * A dependency in the layout solver's graph.
 */
public interface Dependency {
}
