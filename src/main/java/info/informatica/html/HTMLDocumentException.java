/*
 * Checked exception for HTML-specific document errors; as a DocumentException, it is also caught
 * by handlers of the general type.
 */
package info.informatica.html;

import info.informatica.doc.DocumentException;

/**
 * Indicates a problem found handling an HTML document.
 */
public class HTMLDocumentException extends DocumentException {

  private static final long serialVersionUID = 1L;

  public HTMLDocumentException() {
    super();
  }

  public HTMLDocumentException(String message) {
    super(message);
  }

  public HTMLDocumentException(String message, Throwable throwable) {
    super(message, throwable);
  }

  public HTMLDocumentException(Throwable throwable) {
    super(throwable);
  }

}
