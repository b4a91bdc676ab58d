/*
 * Checked exception that wraps the cause of a failed association of a class with a stream.
 */
package info.informatica.io;

/**
 * Indicates a problem found associating a class with a stream.
 */
public class AssociationException extends Exception {

   private static final long serialVersionUID = 1L;

   public AssociationException(String message, Throwable t) {
      super(message, t);
   }

   public AssociationException(Throwable t) {
      super(t);
   }

}
