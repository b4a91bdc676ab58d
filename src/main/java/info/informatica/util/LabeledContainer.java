package info.informatica.util;

import java.io.Serializable;
import java.util.Comparator;

/** Container for an object and a String label component. It is comparable
  * by the label component, which can be used for building a TreeSet used as
  * a Map.
  * @see java.util.TreeSet
  */
public class LabeledContainer<T> implements Comparable, Serializable {

	private static final long serialVersionUID = 2L;

	protected String name;
	protected T o;

	public LabeledContainer(T o) {
		// Without a label the container gets the empty one, so equals and compareTo can use it.
		this("", o);
	}

	public LabeledContainer(String label, T o) {
		this.name=label;
		this.o=o;
	}

	public String getName() {
		return name;
	}

	public T getObject() {
		return o;
	}
	
	public String toString() {
		return name+": "+o;
	}

	/**
	 * Equality and hash use only the label; the contained object is ignored.
	 */
	public boolean equals(Object obj) {
		return (obj instanceof LabeledContainer)?
			name.equals(((LabeledContainer)obj).name)
			:false;
	}

	public int hashCode() {
		return name.hashCode();
	}

	public int compareTo(Object o) {
		// Case-sensitive natural String order of the labels.
		return getName().compareTo(((LabeledContainer)o).getName());
	}

	public static class NameComp implements Comparator {

		public int compare(Object o1, Object o2) {
			return ((LabeledContainer)o1).getName().compareTo(((LabeledContainer)o2).getName());
		}

	}

	public static class RevNameComp implements Comparator {

		public int compare(Object o1, Object o2) {
			// Arguments are swapped for descending label order.
			return ((LabeledContainer)o2).getName().compareTo(((LabeledContainer)o1).getName());
		}

	}

	/** 
	  * Compares the LabeledContainers by sorting the contained objects using
	  * the contained objects as Comparators.
	  */
	public static class ObjectComp<C extends Comparator<C>> implements Comparator<LabeledContainer<C>> {

		public int compare(LabeledContainer<C> o1, LabeledContainer<C> o2) {
			// The first container's object is the comparator, so the result follows o1's
			// implementation.
			return o1.getObject().compare(o1.getObject(), o2.getObject());
		}

	}

	/** 
	  * Compares the LabeledContainers by sorting the contained objects using
	  * the contained objects as Comparators (with inverse order).
	  */
	public static class RevObjectComp<C extends Comparator<C>> implements Comparator<LabeledContainer<C>> {

		public int compare(LabeledContainer<C> o1, LabeledContainer<C> o2) {
			// Arguments are swapped to reverse the order.
			return o1.getObject().compare(o2.getObject(), o1.getObject());
		}

	}

}
