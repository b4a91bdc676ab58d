/*
 * Lets layout code set an element's vertical alignment; there is no getter.
 */
package info.informatica.doc.style;

/**
 * An element with a vertical alignment.
 */
public interface VAlignable {

  public void vAlign(int alignment);
}
