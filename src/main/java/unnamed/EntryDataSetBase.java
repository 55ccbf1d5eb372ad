package unnamed;

import java.util.List;

/**
 * Base of line data sets: the entries and the label.
 */
public abstract class EntryDataSetBase {
    public List entries;
    public String label;

    public EntryDataSetBase(List entries, String label) {
        this.entries = entries;
        this.label = label;
    }
}
