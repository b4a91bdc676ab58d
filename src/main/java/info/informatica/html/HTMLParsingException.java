package info.informatica.html;

/**
 * Indicates a problem found parsing an HTML document.
 */
public class HTMLParsingException extends HTMLDocumentException {

  private static final long serialVersionUID = 1L;
  /**
   * -1 means the error position is unknown. It stays that way unless setErrorPosition is called.
   */
  private int errorpos = -1;
  
  /**
   * Default constructor
   */
  public HTMLParsingException() {
    super();
  }

  /**
   * Constructor with message
   * @param message error message
   */
  public HTMLParsingException(String message) {
    super(message);
  }

  /**
   * Constructor with message and cause
   * @param message error message
   * @param throwable encapsuled exception
   */
  public HTMLParsingException(String message, Throwable throwable) {
    super(message, throwable);
  }

  /**
   * Constructor with cause
   * @param throwable encapsuled exception
   */
  public HTMLParsingException(Throwable throwable) {
    // Used by HTMLFragment.replace to wrap failures raised while splicing text.
    super(throwable);
  }

  /**
   * Sets the position of the error.
   * @param pos position in original document of error
   */
  public void setErrorPosition(int pos) {
    errorpos=pos;
  }
  
  /**
   * Gets the position of the error.
   * @return position in original document of error or -1 if unknown
   */
  public int getErrorPosition() {
    return errorpos;
  }
  
}
