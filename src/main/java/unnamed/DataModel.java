package unnamed;

/**
 * Model a ModelHolder holds.
 */
public interface DataModel {
}
