/*
 * Stores key/value pairs in one Object array: the key of pair i sits at index 2i and its value at
 * 2i+1, and size counts the pairs in use. Lookups scan pairs 0 to size-1 in order with null-aware
 * equals. indexOfKey and indexOfValue therefore back get, put, remove and the contains checks. put
 * appends after a miss and grows the array through ensureCapacity. removeAt shifts the later pairs
 * down and clears the freed tail slots.
 */
package unnamed;

import java.util.Arrays;

/**
 * Map kept in one array of alternating keys and values, searched in order; small maps stay
 * compact.
 */
public class BaseArrayMap {
    public Object[] array;
    public int size;

    public BaseArrayMap() {
        this(0);
    }

    public BaseArrayMap(int capacity) {
        // Capacity counts pairs, so the array gets two slots per pair; a capacity of 3 gives a
        // length of 6.
        this.array = new Object[capacity << 1];
    }

    /**
     * A null source leaves the empty map set up by this(0); otherwise Arrays.copyOf gives this map
     * its own array, so the two maps don't share storage.
     */
    public BaseArrayMap(BaseArrayMap map) {
        this(0);
        if (map != null) {
            this.array = Arrays.copyOf(map.array, map.array.length);
            this.size = map.size;
        }
    }

    /**
     * Returns a pair index, not an array index; the key lives at twice this value. A null key
     * matches only a null key.
     */
    public int indexOfKey(Object key) {
        for (int i = 0; i < size; i++) {
            Object current = array[i << 1];
            if (key == null ? current == null : key.equals(current)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfValue(Object value) {
        for (int i = 0; i < size; i++) {
            Object current = array[(i << 1) + 1];
            if (value == null ? current == null : value.equals(current)) {
                return i;
            }
        }
        return -1;
    }

    public void ensureCapacity(int minimumCapacity) {
        // minimumCapacity is in pairs, so the check is against twice it; the array only grows and
        // never shrinks.
        if (array.length < minimumCapacity << 1) {
            array = Arrays.copyOf(array, minimumCapacity << 1);
        }
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    public Object get(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? array[(index << 1) + 1] : null;
    }

    public Object put(Object key, Object value) {
        int index = indexOfKey(key);
        if (index >= 0) {
            return setValueAt(index, value);
        }
        // The first insert reserves 4 pairs; after that it asks for size * 1.5 + 1. For example,
        // size 4 asks for 4 + 2 + 1 = 7 pairs, and an 8-slot array grows to 14.
        ensureCapacity(size == 0 ? 4 : size + (size >> 1) + 1);
        array[size << 1] = key;
        array[(size << 1) + 1] = value;
        size++;
        return null;
    }

    /**
     * index is a pair index as returned by indexOfKey; the key stays in place and the old value is
     * returned.
     */
    public Object setValueAt(int index, Object value) {
        Object old = array[(index << 1) + 1];
        array[(index << 1) + 1] = value;
        return old;
    }

    public Object removeAt(int index) {
        Object old = array[(index << 1) + 1];
        // Moves every pair after index down by one pair; with size 3, removing index 0 copies 4
        // slots from position 2 to position 0.
        System.arraycopy(array, (index + 1) << 1, array, index << 1, (size - index - 1) << 1);
        size--;
        // The last pair is now a duplicate of the one before it; nulling it stops the array from
        // keeping those references.
        array[size << 1] = null;
        array[(size << 1) + 1] = null;
        return old;
    }

    public Object remove(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? removeAt(index) : null;
    }

    public void clear() {
        Arrays.fill(array, null);
        size = 0;
    }
}
