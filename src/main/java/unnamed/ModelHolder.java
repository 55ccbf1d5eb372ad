/*
 * Mutable wrapper holding one DataModel, set at construction and replaceable through its public
 * field.
 */
package unnamed;

public class ModelHolder {

    public DataModel model;

    public ModelHolder(DataModel model) {
        this.model = model;
    }
}
