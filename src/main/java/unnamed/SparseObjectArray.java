package unnamed;

/**
 * SparseArrays map integers to Objects.  Unlike a normal array of Objects,
 * there can be gaps in the indices.  It is intended to be more memory efficient
 * than using a HashMap to map Integers to Objects, both because it avoids auto-boxing
 * keys and its data structure doesn't rely on an extra entry object for each mapping.
 */
public class SparseObjectArray implements Cloneable {
    /**
     * Marker for a removed slot. get treats it as absent, insert may reuse it, and compact drops
     * it.
     */
    private static final Object DELETED = new Object();
    private boolean needsGc = false;

    private int[] keys;
    private Object[] values;
    private int size;

    /**
     * Creates a new SparseArray containing no mappings.
     */
    public SparseObjectArray() {
        this(10);
    }

    /**
     * Creates a new SparseArray containing no mappings that will not
     * require any additional memory allocation to store the specified
     * number of mappings.  If you supply an initial capacity of 0, the
     * sparse array will be initialized with a light-weight representation
     * not requiring any additional array allocations.
     */
    public SparseObjectArray(int initialCapacity) {
        // Capacity 0 shares the empty arrays, and the first insertion allocates real ones.
        if(initialCapacity == 0) {
            this.keys = ContainerHelpers.EMPTY_INTS;
            this.values = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            initialCapacity = ContainerHelpers.idealArraySize(initialCapacity);
            this.keys = new int[initialCapacity];
            this.values = new Object[initialCapacity];
        }
    }

    /**
     * The key and value arrays are copied. The value objects themselves are shared with the
     * original.
     */
    @Override
    public SparseObjectArray clone() {
        SparseObjectArray result = null;
        try {
            result = (SparseObjectArray) super.clone();
            result.keys = keys.clone();
            result.values = values.clone();
        } catch(CloneNotSupportedException paramException) {
            throw new AssertionError(paramException);
        }
        return result;
    }

    /**
     * Inserts a key/value pair in the array, optimizing for the case where
     * the key is greater than all existing keys in the array.
     */
    public void append(int key, Object value) {
        // A key not above the last stored key goes through the sorted insert. Otherwise it is
        // written at the end without searching.
        if(this.size != 0 && key <= this.keys[this.size - 1]) {
            this.insert(key, value);
        } else {
            if(this.needsGc && this.size >= this.keys.length) {
                this.compact();
            }
            int pos = this.size;
            if(pos >= this.keys.length) {
                int n = ContainerHelpers.idealArraySize(pos + 1);
                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];
                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);
                this.keys = nkeys;
                this.values = nvalues;
            }
            this.keys[pos] = key;
            this.values[pos] = value;
            this.size = pos + 1;
        }
    }

    /**
     * Removes all key-value mappings from this SparseArray.
     */
    public void clear() {
        // Values are nulled so their objects can be collected. Keys are left, since size bounds
        // every search.
        int n = this.size;
        Object[] values = this.values;
        for(int i = 0; i < n; ++i) {
            values[i] = null;
        }
        this.size = 0;
        this.needsGc = false;
    }

    /**
     * Moves live entries down over removed ones, keeping key order. E.g. keys [1,3,5] with values
     * [a,DELETED,c] become keys [1,5], values [a,c], size 2.
     */
    private void compact() {
        int n = this.size;
        int i = 0;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;
        for(i = 0; i < n; ++i) {
            Object el = values[i];
            if(el != DELETED) {
                if(i != o) {
                    keys[o] = keys[i];
                    values[o] = el;
                    values[i] = null;
                }
                ++o;
            }
        }
        this.needsGc = false;
        this.size = o;
    }

    /**
     * Gets the Object mapped from the specified key, or <code>null</code>
     * if no such mapping has been made.
     */
    public Object get(int key) {
        return this.get(key, null);
    }

    /**
     * Gets the Object mapped from the specified key, or the specified Object
     * if no such mapping has been made.
     */
    public Object get(int key, Object valueIfKeyNotFound) {
        // Searches only the first size keys, so stale entries past size are never found.
        int i = ContainerHelpers.binarySearch(this.keys, this.size, key);
        Object result;
        if(i >= 0 && this.values[i] != DELETED) {
            result = this.values[i];
        } else {
            result = valueIfKeyNotFound;
        }

        return result;
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the key from the <code>index</code>th key-value mapping that this
     * SparseArray stores.
     */
    public int keyAt(int i) {
        // Compacting first makes positions 0..size-1 dense, so index i skips removed slots.
        if(this.needsGc) {
            this.compact();
        }
        return this.keys[i];
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the value from the <code>index</code>th key-value mapping that this
     * SparseArray stores.
     */
    public Object valueAt(int i) {
        if(this.needsGc) {
            this.compact();
        }
        return this.values[i];
    }

    /**
     * Returns the first index for which {@link #valueAt} would return the
     * specified value (compared by identity), or -1 if no key maps to it.
     */
    public int indexOfValue(Object value) {
        if(this.needsGc) {
            this.compact();
        }
        for(int i = 0; i < this.size; ++i) {
            if(this.values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds a mapping from the specified key to the specified value,
     * replacing the previous mapping from the specified key if there was one.
     */
    public void insert(int key, Object value) {
        int i = ContainerHelpers.binarySearch(this.keys, this.size, key);

        if(i >= 0) {
            this.values[i] = value;
        } else {
            // A miss returns the complement of the insertion point. For keys [2,6] and key 4 the
            // search gives -2, and ^ -1 turns it into 1.
            i ^= -1;
            // A removed slot exactly at the insertion point keeps the keys sorted when reused.
            if(i < this.size && this.values[i] == DELETED) {
                this.keys[i] = key;
                this.values[i] = value;
                return;
            }

            if(this.needsGc && this.size >= this.keys.length) {
                // Compaction shifts entries, so the insertion point has to be searched again.
                this.compact();
                i = ContainerHelpers.binarySearch(this.keys, this.size, key) ^ -1;
            }

            if(this.size >= this.keys.length) {
                int n = ContainerHelpers.idealArraySize(this.size + 1);
                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];
                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);

                this.keys = nkeys;
                this.values = nvalues;
            }

            // Opens a gap at i by moving the tail one place right.
            if(this.size - i != 0) {
                System.arraycopy(this.keys, i, this.keys, i + 1, this.size - i);
                System.arraycopy(this.values, i, this.values, i + 1, this.size - i);
            }
            this.keys[i] = key;
            this.values[i] = value;
            ++this.size;
        }
    }

    /**
     * Returns the number of key-value mappings that this SparseArray
     * currently stores.
     */
    public int size() {
        if(this.needsGc) {
            this.compact();
        }
        return this.size;
    }

    /**
     * Returns a string containing a concise, human-readable
     * description of this object.
     */
    @Override
    public String toString() {
        if(size() <= 0) {
            return "{}";
        }
        // About 28 characters per entry as a starting capacity.
        StringBuilder buffer = new StringBuilder(this.size * 28);
        buffer.append('{');

        for(int i = 0; i < this.size; ++i) {
            if(i > 0) {
                buffer.append(", ");
            }

            int key = this.keyAt(i);
            buffer.append(key);
            buffer.append('=');

            Object value = this.valueAt(i);
            // A self-reference prints as "(this Map)" instead of recursing.
            if(value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }

        buffer.append('}');
        return buffer.toString();
    }
}
