/*
 * Immutable pair whose key and value are set once by the constructor; either may be null.
 */
package info.obteto.purejava.datatype;

/**
 * A key and value pair.
 */
public class EntrySet<K, V> {

	private final K key;
	private final V value;

	public EntrySet(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
