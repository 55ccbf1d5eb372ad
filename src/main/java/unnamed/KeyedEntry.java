/*
 * Represents an entry with a key, index, label and description, where equality and hashCode depend
 * only on key. Two entries with the same key are equal even if their other fields differ, so a
 * hash set keeps only one of them. A new entry starts with zeros and empty strings.
 */
package unnamed;

public class KeyedEntry {
    public String description;
    public int index;
    public String label;
    public int key;

    public KeyedEntry() {
        this.index = 0;
        this.key = 0;
        this.label = "";
        this.description = "";
    }

    @Override // java.lang.Object
    public boolean equals(Object other) {
        if (other instanceof KeyedEntry) {
            return ((KeyedEntry) other).key == this.key;
        }
        return false;
    }

    @Override // java.lang.Object
    public int hashCode() {
        return this.key;
    }
}
