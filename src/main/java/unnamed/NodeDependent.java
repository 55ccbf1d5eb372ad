package unnamed;

/**
 * Something that is updated when a node it depends on resolves.
 */
public interface NodeDependent {
    void update(NodeDependent dependent);
}
