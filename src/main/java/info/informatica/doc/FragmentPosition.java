/*
 * A start/end span with a derived size that can be shifted and combined: merge covers two spans
 * from the first start to the second end, enclosed gives the gap between them, and both reject
 * spans in the wrong order with a DocumentException.
 */
package info.informatica.doc;

import java.io.Serializable;

/**
 * Span of a document: start inclusive, end exclusive.
 */
@SuppressWarnings("serial")
public class FragmentPosition implements Serializable {

  public int ini;
  private int end;

  public FragmentPosition() {
    this(0, 0);
  }

  /**
   * @param start first position of the span
   * @param size number of characters in the span
   */
  public FragmentPosition(int start, int size) {
    ini = start;
    // The end is stored instead of the size, so shift moves both ends and size() recomputes end
    // minus start; e.g. start 5 and size 3 give end 8.
    end = start+size;
  }

  public int getStart() {
    return ini;
  }

  public int getEnd() {
    return end;
  }

  public int size() {
    return end-ini;
  }

  public void shift(int delta) {
    ini+=delta;
    end+=delta;
  }

  /**
   * The span from the start of a to the end of b; a copy of a when b is null.
   */
  public static FragmentPosition merge(FragmentPosition a, FragmentPosition b) throws DocumentException {
    if (b==null) return new FragmentPosition(a.ini, a.size());
    // Overlap is allowed, and only a b that ends before a starts is refused; e.g. a 10-20 with b
    // 15-30 gives 10-30, while b 2-8 throws.
    if (b.end<a.ini) throw new DocumentException("Positions out of order: "+a+", "+b);
    return new FragmentPosition(a.ini, b.end-a.ini);
  }

  /**
   * The span between the end of a and the start of b; null when b is null.
   */
  public static FragmentPosition enclosed(FragmentPosition a, FragmentPosition b) throws DocumentException {
    if (b==null) return null;
    // Touching spans give an empty gap: a 0-5 with b 5-9 gives 5-5, while a b starting at 3
    // throws.
    if (b.ini<a.end) throw new DocumentException("Positions out of order: "+a+", "+b);
    return new FragmentPosition(a.end, b.ini-a.end);
  }

  @Override
  public String toString() {
    return ini+"-"+end;
  }
}
