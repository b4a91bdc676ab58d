/*
 * Checked exception for text-mapper setup errors, built with a message and optionally its cause.
 */
package info.informatica.text.mapper;

/**
 * Indicates a problem found setting up a text mapper.
 */
public class MapperException extends Exception {

   private static final long serialVersionUID = 1L;

   public MapperException(String message) {
      super(message);
   }

   public MapperException(String message, Throwable t) {
      super(message, t);
   }

}
