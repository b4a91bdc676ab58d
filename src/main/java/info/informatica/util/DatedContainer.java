package info.informatica.util;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

/** Container for a date and object value. It sorts by date, so it
  * can be used with a priority queue.
  */
public final class DatedContainer<T> implements Comparable<DatedContainer>, Serializable {

	private static final long serialVersionUID = 2L;

	private Date fecha;
	private T o;

	public DatedContainer(T o) {
		// Stamped with the current time at creation.
		this(new Date(), o);
	}

	public DatedContainer(Date fecha, T o) {
		this.fecha=fecha;
		this.o=o;
	}

	public Date getDate() {
		return fecha;
	}

	public T getObject() {
		return o;
	}

	public String toString() {
		return fecha+": "+o;
	}

	/** Compares to another DatedContainer based on their dates by using the
	  * DateComp Comparator class.
	  * @param o the another object
	  * @see DatedContainer.DateComp
	  */
	public int compareTo(DatedContainer o) {
		// Same ordering as DateComp; a new comparator is built on each call.
		return new DateComp().compare(this, o);
	}

	/** Compares two date containers using the internal Date.
	  */

	public static class DateComp implements Comparator<DatedContainer> {

		public int compare(DatedContainer o1, DatedContainer o2) {
			boolean after,equal;
			after=o1.getDate().after(o2.getDate());
			equal=o1.getDate().equals(o2.getDate());
			// A date neither after nor equal to the other counts as before.
			return (after?1:(equal?0:-1)); 
		}

	}

}
