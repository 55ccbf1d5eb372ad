package unnamed;

import java.util.List;

/**
 * Base of data sets: the entries and the label.
 */
public abstract class LabeledList {
    public List entries;
    public String label;

    public LabeledList(List entries, String label) {
        this.entries = entries;
        this.label = label;
    }
}
