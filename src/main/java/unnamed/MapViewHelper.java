package unnamed;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Key, value and entry views of an array map, written against the callbacks a map supplies.
 */
public abstract class MapViewHelper {
    public abstract Map getMap();

    public abstract int getSize();

    public abstract Object getEntry(int index, int offset);

    public abstract int indexOfKey(Object key);

    public abstract int indexOfValue(Object value);

    public abstract void removeAt(int index);

    public abstract void clearMap();

    public abstract Object setValueAt(int index, Object value);

    public abstract void putEntry(Object key, Object value);

    public static boolean containsAll(Map map, Collection collection) {
        for (Object key : collection) {
            if (!map.containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Walks the map by index; kind 0 gives keys, 1 values, 2 entries.
     */
    public final class IndexIterator implements Iterator {
        public final int kind;
        public int index = -1;
        public boolean canRemove;

        public IndexIterator(int kind) {
            this.kind = kind;
        }

        @Override
        public boolean hasNext() {
            return index + 1 < getSize();
        }

        @Override
        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            index++;
            canRemove = true;
            if (kind < 2) {
                return getEntry(index, kind);
            }
            final int at = index;
            return new Map.Entry() {
                @Override
                public Object getKey() {
                    return getEntry(at, 0);
                }

                @Override
                public Object getValue() {
                    return getEntry(at, 1);
                }

                @Override
                public Object setValue(Object value) {
                    return setValueAt(at, value);
                }
            };
        }

        @Override
        public void remove() {
            if (!canRemove) {
                throw new IllegalStateException();
            }
            removeAt(index);
            index--;
            canRemove = false;
        }
    }

    public Set getEntrySet() {
        return new AbstractSet() {
            @Override
            public Iterator iterator() {
                return new IndexIterator(2);
            }

            @Override
            public int size() {
                return getSize();
            }
        };
    }

    public Set getKeySet() {
        return new AbstractSet() {
            @Override
            public Iterator iterator() {
                return new IndexIterator(0);
            }

            @Override
            public int size() {
                return getSize();
            }

            @Override
            public boolean contains(Object key) {
                return indexOfKey(key) >= 0;
            }

            @Override
            public void clear() {
                clearMap();
            }
        };
    }

    public Collection getValues() {
        return new AbstractCollection() {
            @Override
            public Iterator iterator() {
                return new IndexIterator(1);
            }

            @Override
            public int size() {
                return getSize();
            }

            @Override
            public boolean contains(Object value) {
                return indexOfValue(value) >= 0;
            }

            @Override
            public void clear() {
                clearMap();
            }
        };
    }
}
