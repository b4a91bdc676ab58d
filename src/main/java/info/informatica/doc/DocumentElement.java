/*
 * Lets code handle any document element by the name it reports.
 */
package info.informatica.doc;

/**
 * A named element of a document.
 */
public interface DocumentElement {

  public String getName();
}
