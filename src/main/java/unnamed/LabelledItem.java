/*
 * Declares an empty subtype of Job that adds no members of its own.
 */
package unnamed;

public interface LabelledItem extends Job {
}
