package info.informatica.util;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
  * Collections treatment utilities. Useful methods for operating on Hashes 
  * which are not supplied with the java API.
  */

public class CollectionsUtil {

	/** 
	  * Combines all the keys and values of a given Map in an ordered Set 
	  * according to a Comparator.
	  */
	public static <V> Set<LabeledContainer<V>> combineStringMap(Map<String, V> mapa,
			Comparator<? super LabeledContainer<V>> comp) {
		Iterator<String> it = mapa.keySet().iterator();
		// Entries that compare equal under comp keep only the first one added.
		Set<LabeledContainer<V>> se = new TreeSet<LabeledContainer<V>>(comp);
		while (it.hasNext()) {
			String k = it.next();
			V v = mapa.get(k);
			se.add(new LabeledContainer<V>(k, v));
		}
		return se;
	}

	/** Create a new Map with the objects in the values of mapa
	  * as keys, and the keys as values.
	  */
	public static <V, K>  Map<V, K> swapKeys (Map<K, V> mapa) {
		Map<V, K> m = new HashMap<V, K> (mapa.size());
		Iterator<K> it = mapa.keySet().iterator();
		while (it.hasNext()) {
			K o = it.next();
			// Duplicate values keep only one key, whichever the map's iteration order visits last.
			m.put(mapa.get(o), o);
		}
		return m;
	}


	/** 
	  * Reads all the elements through the given iterator and returns a Map 
	  * which keys are the different elements read, and values are the number of 
	  * occurrences.
	  */
	public static <E> Map<E, Integer> frequency(Iterator<E> it) {
		Map<E, Integer> m = new HashMap<E, Integer>();
		while (it.hasNext()) {
			E o = it.next();
			// For a, b, a the result is a=2 and b=1; a null element is counted under the null key.
			if (m.containsKey(o)) {
				m.put(o, new Integer(m.get(o).intValue() + 1));
			} else {
				m.put(o, new Integer(1));
			}
		}
		return m;
	}


}
