/*
 * Checked exception with a message, thrown by ObjectFormat for unknown, malformed or empty specs.
 */
package info.informatica.text;

/**
 * Indicates a problem found parsing a text.
 */
public class ParsingException extends Exception {

   private static final long serialVersionUID = 1L;

   public ParsingException(String message) {
      super(message);
   }

}
