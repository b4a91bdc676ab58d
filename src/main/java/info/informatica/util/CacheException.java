/*
 * Checked exception for cache read or write errors, carrying a message only.
 */
package info.informatica.util;

/**
 * Indicates a problem found reading or writing a cache.
 */
public class CacheException extends Exception {

   private static final long serialVersionUID = 1L;

   public CacheException(String message) {
      super(message);
   }

}
