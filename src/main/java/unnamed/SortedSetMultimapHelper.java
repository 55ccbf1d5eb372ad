/*
 * Static helpers that forward get, removeAll and replaceValues to a Guava SortedSetMultimap. Each
 * operation comes in two forms that return the same call's result, typed either as a Collection or
 * as a Set. Raw types mean keys and values are not type-checked.
 */
package unnamed;

import com.google.common.collect.SortedSetMultimap;

import java.util.Collection;
import java.util.Set;

public abstract class SortedSetMultimapHelper {
  public static Collection getValues(SortedSetMultimap multimap, Object key){
    return multimap.get(key);
  };
  public static Set getSortedValues(SortedSetMultimap multimap, Object key){
    return multimap.get(key);
  };
  public static Collection removeValues(SortedSetMultimap multimap, Object key){
    return multimap.removeAll(key);
  };
  public static Set removeSortedValues(SortedSetMultimap multimap, Object key){
    return multimap.removeAll(key);
  };
  public static Collection replaceValues(SortedSetMultimap multimap, Object key, Iterable iterable){
    return multimap.replaceValues(key, iterable);
  };
  public static Set replaceSortedValues(SortedSetMultimap multimap, Object key, Iterable iterable){
    return multimap.replaceValues(key, iterable);
  };
}
