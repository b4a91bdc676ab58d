/*
 * A HashMap that records, beside every entry, when its key was last touched, so that expire can
 * evict keys left idle for too long. The access times sit in lastacc as millisecond offsets from
 * t, the moment the map was built. The put, get and containsKey methods refresh a key's offset,
 * while remove and clear drop it. Because get and containsKey also record keys that are absent
 * from the map, lastacc can hold more keys than the map itself.
 */
package info.informatica.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** 
  * A HashMap that keeps track of when each element was accessed (using get,
  * put or containsKey) and can expire elements not recently accessed. 
  */
public class CacheMap<K,V> extends HashMap<K,V> {

	private static final long serialVersionUID = 2L;

	/**
	 * Maps each key to its last access time, in milliseconds after t.
	 */
	protected HashMap<Object,Long> lastacc;
	protected long t;

	public CacheMap() {
		super();
		lastacc = new HashMap<Object,Long>();
		t=System.currentTimeMillis();
	}

	public CacheMap(int initialCapacity) {
		super(initialCapacity);
		lastacc = new HashMap<Object,Long>(initialCapacity);
		t=System.currentTimeMillis();
	}

	public CacheMap(int initialCapacity,float loadFactor) {
		super(initialCapacity,loadFactor);
		lastacc = new HashMap<Object,Long>(initialCapacity,loadFactor);
		t=System.currentTimeMillis();
	}

	private CacheMap(Map<K,V> mapa,Map<Object,Long> lastacc,long t) {
		super(mapa);
		// Copies the access times, so a clone and its source expire their entries independently.
		this.lastacc=new HashMap<Object,Long>(lastacc);
		this.t=t;
	}

	public synchronized void clear() {
		super.clear();
		lastacc.clear();
	}

	public Object clone() {
		return new CacheMap<K,V>(this,lastacc,t);
	}

	public synchronized boolean containsKey(Object key) {
		lastacc.put(key,new Long(System.currentTimeMillis()-t));
		return super.containsKey(key);
	}

	public synchronized V get(Object key) {
		lastacc.put(key,new Long(System.currentTimeMillis()-t));
		return super.get(key);
	}

	public synchronized V put(K key,V value) {
		lastacc.put(key,new Long(System.currentTimeMillis()-t));
		return super.put(key,value);
	}

	public synchronized V remove(Object key) {
		lastacc.remove(key);
		return super.remove(key);
	}

	/** 
	 * Removes Objects from this Map that were last used more than exptime
	 * milliseconds ago.  
	 */
	public synchronized void expire(int exptime) {
		// Offset before which an access counts as too old. For example, with t=1000, now=6000 and
		// exptime=2000, texp is 3000, so keys last used before absolute time 4000 are dropped. A
		// negative value means the map is younger than exptime, so no key can be old enough.
		long texp=System.currentTimeMillis()-t-exptime;
		if (texp<0) return;

		Iterator<Map.Entry<Object,Long>> it=lastacc.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<Object,Long> me=it.next();
			Long ii=me.getValue();
			if (ii.longValue()<texp) {
				Object o=me.getKey();
				// Calls super.remove rather than remove, because this.remove would change lastacc
				// outside the iterator while it is being walked.
				super.remove(o);
				// Removing through the iterator keeps lastacc and the map in step.
				it.remove();
			}
		}

	}

}
