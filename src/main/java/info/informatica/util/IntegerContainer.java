package info.informatica.util;

import java.io.Serializable;
import java.util.Comparator;

/** Component for holding two different properties: an integer and an object
  * reference. It is comparable by the integer.
  */
public class IntegerContainer<T> implements Comparable<IntegerContainer>, Serializable {

	private static final long serialVersionUID = 2L;

	protected int i;
	protected T o;

	public IntegerContainer(T o) {
		this(0,o);
	}

	public IntegerContainer(int i, T o) {
		this.i=i;
		this.o=o;
	}

	public int intValue() {
		return i;
	}

	public T getObject() {
		return o;
	}

	public synchronized void setObject(T o) {
		this.o=o;
	}

	public synchronized void incr() {
		i++;
	}

	public String toString() {
		return Integer.toString(i)+" "+o;
	
	}

	/**
	 * Orders by the integer alone, so containers with equal integers collapse into one in a
	 * TreeSet.
	 */
	public int compareTo(IntegerContainer o) {
		int oi=o.i;
		return (i<oi?-1:(i>oi?1:0));
	}

	public static class IntComp implements Comparator<IntegerContainer> {

		public int compare(IntegerContainer o1,IntegerContainer o2) {
			int oi=o1.i;
			int oii=o2.i;
			// Explicit comparisons avoid the overflow that subtracting the integers could cause.
			return (oi<oii?-1:(oi>oii?1:0));
		}

	}

	public static class RevIntComp implements Comparator<IntegerContainer> {

		public int compare(IntegerContainer o1, IntegerContainer o2) {
			int oi=o1.i;
			int oii=o2.i;
			// Larger integers sort first.
			return (oi<oii?1:(oi>oii?-1:0));
		}

	}

	/** 
	  * Compares the IntegerContainers by sorting the contained objects using
	  * the contained objects as Comparators.
	  */
	public static class ObjectComp<C extends Comparator<C>> implements Comparator<IntegerContainer<C>> {

		public int compare(IntegerContainer<C> o1, IntegerContainer<C> o2) {
			// The first container's object is the comparator, so the result follows o1's
			// implementation.
			return o1.getObject().compare(o1.getObject(), o2.getObject());
		}

	}

	/** 
	  * Compares the IntegerContainers by sorting the contained objects using
	  * the contained objects as Comparators (with inverse order).
	  */
	public static class RevObjectComp<C extends Comparator<C>> implements Comparator<IntegerContainer<C>> {

		public int compare(IntegerContainer<C> o1, IntegerContainer<C> o2) {
			// Arguments are swapped to reverse the order.
			return o1.getObject().compare(o2.getObject(), o1.getObject());
		}

	}

}
