/*
 * Unchecked exception for a limit that has been passed, so callers need not declare it; it offers
 * the usual four constructor forms.
 */
package info.informatica.lang;

/**
 * Thrown when a limit is passed.
 */
public class LimitException extends RuntimeException {

   private static final long serialVersionUID = 1L;

   public LimitException() {
      super();
   }

   public LimitException(String message) {
      super(message);
   }

   public LimitException(String message, Throwable t) {
      super(message, t);
   }

   public LimitException(Throwable t) {
      super(t);
   }

}
