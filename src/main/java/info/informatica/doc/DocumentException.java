/*
 * Checked exception for document and position errors, thrown by FragmentPosition.merge and
 * enclosed when two spans come out of order.
 */
package info.informatica.doc;

/**
 * Indicates a problem found handling a document or positions in it.
 */
public class DocumentException extends Exception {

  private static final long serialVersionUID = 1L;

  public DocumentException() {
    super();
  }

  public DocumentException(String message) {
    super(message);
  }

  public DocumentException(String message, Throwable throwable) {
    super(message, throwable);
  }

  public DocumentException(Throwable throwable) {
    super(throwable);
  }

}
