/*
 * Looks up the Schema to use for a given class.
 */
package unnamed;

public interface SchemaProvider {
    Schema findSchema(Class clazz);
}
