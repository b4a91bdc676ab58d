package info.informatica.util;

/**
  * Exception that is thrown for unsupported sort method.
  */

public class UnsupportedSortException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Without a message, getMessage returns null.
	 */
	public UnsupportedSortException() {
		super();
	}
	
	/** 
	  * Constructs an exception with a detail message.
	  */
	public UnsupportedSortException(String s) {
		super(s);
	}

}
