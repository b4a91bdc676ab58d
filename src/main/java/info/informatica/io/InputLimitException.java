/*
 * Signals that a limited stream read past its limit; LimitedInputStream.checkLimit throws it
 * carrying only a message.
 */
package info.informatica.io;

import info.informatica.lang.LimitException;

public class InputLimitException extends LimitException {

   private static final long serialVersionUID = 1L;

   public InputLimitException() {
      super();
   }

   public InputLimitException(String message) {
      super(message);
   }

   public InputLimitException(String message, Throwable t) {
      super(message, t);
   }

   public InputLimitException(Throwable t) {
      super(t);
   }

}
