/*
 * Holds one value that a callee sets and the caller reads back; it is null until setValue runs.
 */
package info.obteto.purejava.datatype;

/**
 * A mutable holder, to give a value back through a parameter.
 */
public class ByRef<T> {

	private T value = null;

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
