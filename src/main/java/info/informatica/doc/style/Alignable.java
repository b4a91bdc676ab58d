/*
 * Lets layout code set and read an element's horizontal alignment value.
 */
package info.informatica.doc.style;

/**
 * An element with a horizontal alignment.
 */
public interface Alignable {

  public void align(int alignment);

  public int getAlignment();
}
