/*
 * Static helpers over String arrays, char arrays and int formatting. Some of them return a
 * different array than the one passed in, so callers must use the returned value.
 */
package info.informatica.util;

import java.text.DecimalFormat;

/** 
  * Primitive classes manipulation methods.
  */

public class TypeUtil {

	/**
	 * Drops trailing nulls. For example, {"a", null, "b", null, null} becomes a new array of
	 * length 3. If there are no trailing nulls, the same array is returned.
	 */
	public static String[] stringArrayTrim(String[] sa) {
		int i=sa.length-1;
		while (i>=0 && sa[i]==null) i--;
		String[] ss;
		// Incrementing turns the index of the last non-null entry into the kept length.
		if (++i!=sa.length) {
			ss=new String[i];
			System.arraycopy(sa,0,ss,0,i);
		} else ss=sa;
		return ss;
	}

	public static String[] appendArrayAssign(String[] sa,String s) {
		String[] nsa=new String[sa.length+1];
		System.arraycopy(sa,0,nsa,0,sa.length);
		nsa[sa.length]=s;
		return nsa;
	}

	/**
	 * The result may be a new array and must be used. Length 4 with i=5 grows to 10; an empty
	 * array with i=0 grows to 1.
	 */
	public static String[] safeArrayAssign(String[] sa,int i,String s) {
		if (i<sa.length) {
			sa[i]=s;
		} else {
			String nsa[];
			nsa=new String[Math.max(i*2,i+1)];
			System.arraycopy(sa,0,nsa,0,sa.length);
			nsa[i]=s;
			sa=nsa;
		}
		return sa;
	}

	/**
	 * A negative i searches the whole array and returns the first match. Otherwise only position i
	 * is tested.
	 */
	public static int equalsToCharInArray(char c,char[] ca,int i) {
		if (i<0) {
			for (int j=0;j<ca.length;j++) {
				if (c==ca[j]) return j;
			} return -1;
		} else {
			return (c==ca[i])?i:-1;
		}
	}

	/**
	 * Pads to at least n digits using the default locale's grouping, so (5, 3) gives "005".
	 */
	public static String intToFormattedString(int i,int n) {
		DecimalFormat df=(DecimalFormat)
			DecimalFormat.getNumberInstance();
		df.setMinimumIntegerDigits(n);
		return df.format(i);
	}

	public static int indexOfStringInArray(String[] sa,String s) {
		int i;
		// A null argument is searched for by identity, matching the first null entry.
		if (s==null) {
			for (i=0;i<sa.length;i++) {
				if (sa[i]==null) return i;
			}
		} else {
			for (i=0;i<sa.length;i++) {
				if (s.equals(sa[i])) return i;
			}
		}
		return -1;
	}

}
