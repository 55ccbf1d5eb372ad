/*
 * Implements java.util.Map on top of BaseArrayMap, whose size field and flat array hold the
 * entries. The entrySet, keySet and values views come from a MapViewHelper that getCollections
 * builds and caches, and that helper reaches the map only through the callbacks defined there.
 * putAll reserves room first and then adds each entry through put.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ArrayBackedMap extends BaseArrayMap implements Map {

   /**
    * Null until getCollections first runs; later calls return the stored helper.
    */
   public MapViewHelper collections;

   public ArrayBackedMap() {
   }

   public ArrayBackedMap(BaseArrayMap other) {
      super(other);
   }

   public ArrayBackedMap(int initialCapacity) {
      super(initialCapacity);
   }


   public final MapViewHelper getCollections() {
      MapViewHelper result = this.collections;

      if (result == null) {
         // Each callback reads size and array from this map when called instead of copying them,
         // so the views follow later puts and removals.
         result =new MapViewHelper() {

            @Override
            public Map getMap() {
               return ArrayBackedMap.this;
            }

            @Override
            public int getSize() {
               return ArrayBackedMap.this.size;
            }

            @Override
            public Object getEntry(int x, int i) {
               // Entry x occupies slots 2x and 2x+1, and i picks one of the pair: entry 3 with i =
               // 1 reads array[7].
               return ArrayBackedMap.this.array[(x << 1) + i];
            }

            @Override
            public int indexOfKey(Object key) {
               return ArrayBackedMap.this.indexOfKey(key);
            }

            @Override
            public int indexOfValue(Object value) {
               return ArrayBackedMap.this.indexOfValue(value);
            }

            @Override
            public void removeAt(int index) {
               ArrayBackedMap.this.removeAt(index);
            }

            @Override
            public void clearMap() {
               ArrayBackedMap.this.clear();
            }

            @Override
            public Object setValueAt(int index, Object newValue) {
               return ArrayBackedMap.this.setValueAt(index, newValue);
            }

            @Override
            public void putEntry(Object key, Object value) {
               ArrayBackedMap.this.put(key, value);
            }
         };

         this.collections = result;
      }

      return result;
   }

   @Override
   public Set entrySet() {
      return getCollections().getEntrySet();
   }

   @Override
   public Set keySet() {
      return getCollections().getKeySet();
   }

   @Override
   public Collection values() {
      return getCollections().getValues();
   }

   public boolean containsAll(Collection collection) {
      return MapViewHelper.containsAll(this, collection);
   }

   @Override
   public void putAll(Map map) {
      // Adding five entries to a ten-entry map reserves 15 slots before the loop, so put does not
      // grow the array partway; keys already present are overwritten, so some reserved room may go
      // unused.
      this.ensureCapacity(this.size + map.size ()); //adding a map can only increase its size

      for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
         this.put(entry.getKey(), entry.getValue());
      }
   }

}
