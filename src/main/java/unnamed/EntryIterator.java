/*
 * Wraps another iterator of Map.Entry objects, passing hasNext and remove straight through and, in
 * next, casting each element to Map.Entry and calling getValue on it once before returning it.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public class EntryIterator implements Iterator {

    public Iterator iterator;

    public EntryIterator(Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public Map.Entry next() {
        Map.Entry next = (Map.Entry) this.iterator.next();
        // Reads the value before handing out the entry.
        next.getValue();
        return next;
    }

    @Override
    public boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public void remove() {
        this.iterator.remove();
    }
}
