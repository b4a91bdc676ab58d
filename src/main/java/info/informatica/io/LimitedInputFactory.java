package info.informatica.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

/**
 *  Clase que genera InputStreams y Readers con limitación de bytes.
 *  Los cuales contribuyen a un límite global
 */
public final class LimitedInputFactory {
   /**
    * Zero disables the global limit; checkLimit only tests limits that are non-zero.
    */
   private static final long DEFAULT_MAX_GLOBAL_INPUT_SIZE = 0;

   /**
    * Shared by every stream and reader this factory creates; updates are not synchronized.
    */
   private long g_total = 0;
   private long g_maxsz;
   /**
    * When set, write and readAll stop after the chunk in progress, without an exception.
    */
   public boolean parar = false;

   /**
    *  Constructor CON LIMITE
    */
   public LimitedInputFactory(long max_global_size) {
      g_maxsz = max_global_size;
   }

   /**
    * Constructor CON LIMITE = 0
    */
   public LimitedInputFactory() {
      this(DEFAULT_MAX_GLOBAL_INPUT_SIZE);
   }

   /**
    *  Crea un InputStream.
    */
   public LimitedInputStream getLimitedInputStream(InputStream is) {
      return new ExtendedLimitedInputStream(is);
   }

   /**
    *  Genera un Reader.
    */
   public LimitedReader getLimitedReader(Reader re) {
      return new ExtendedLimitedReader(re);
   }

   /**
    *  Devuelve el número de Bytes leídos hasta ahora.
    */
   public long getBytesTransferred() {
      return g_total;
   }

   /**
    * Clase que supera a LimitedInputStream con la adición del método write, que
    * escribe su contenido en el OutputStream pasado.
    * Esta clase es usada por LimitedInputFactory.getLimitedInputStream(InputStream)
    * y es privada porque solo funciona en ese contexto.
    */
   private final class ExtendedLimitedInputStream extends LimitedInputStream {

      public ExtendedLimitedInputStream(InputStream is, int maxsize) {
         super(is, maxsize);
      }

      public ExtendedLimitedInputStream(InputStream is) {
         // DEFAULT_MAX_ISTREAM_SIZE is 64 * 1024 * 1024 = 67,108,864 bytes per stream.
         this(is, DEFAULT_MAX_ISTREAM_SIZE);
      }

      /**
       * Escribe su contenido en el OutputStream pasado
       * 
       * @param os
       *        el outputstream
       * @return los bytes leídos
       * @throws IOException
       */
      public int write(OutputStream os) throws IOException {
         // Reads through LimitedInputStream.read, which also calls the overridden checkLimit and
         // sumBytes, so the global limit is tested on every read. The chunk that passes a limit is
         // written before the exception comes on the next read. Returns the stream's running
         // total.
         byte[] b = new byte[3000];

         int n = super.read(b);
         if (n != -1) {
            os.write(b, 0, n);
         }
         while (n != -1) {
            checkLimit();
            n = super.read(b);
            if (n != -1) {
               os.write(b, 0, n);
            }
            if (parar)
               break;
         }
         return total;
      }

      /**
       * Actualiza la cuenta de Bytes total para el stream y el global.
       * 
       * @param n
       *        los bytes a añadir a la cuenta
       */
      protected void sumBytes(int n) {
         total += n;
         g_total += n;
      }

      /**
       * Comprueba si se superó el límite, general o no.
       */
      protected void checkLimit() {
         // A limit is passed only when a count is strictly greater; reaching it exactly is
         // allowed.
         if ((maxsz != 0 && total > maxsz) || (g_maxsz != 0 && g_total > g_maxsz))
            throw new InputLimitException("Limit was exceeded!");
      }

   }
   // ExtendedLimitedInputStream

   /**
    * Clase que supera a LimitedReader con la adición del método readAll.
    * Esta clase es usada por LimitedInputFactory.getLimitedReader(Reader)
    * y es privada porque solo funciona en ese contexto.
    */

   private final class ExtendedLimitedReader extends LimitedReader {

      public ExtendedLimitedReader(Reader re, int maxsize) {
         super(re, maxsize);
      }

      public ExtendedLimitedReader(Reader re) {
         super(re);
      }

      /**
       * Lee todo el stream y devuelve en un String el resultado.
       * 
       * @param filelen
       *        tamaño esperado del String, pudiendo ser 0.
       * @return el stream leído
       * @throws IOException
       */
      @SuppressWarnings("all")
      public String readAll(int filelen) throws IOException {
         char[] b = new char[4000];

         int n = super.read(b);
         StringBuffer content;
         // A filelen of zero or less falls back to an 8000-character initial buffer; either way it
         // only sizes the buffer.
         if (filelen > 0)
            content = new StringBuffer(filelen);
         else
            content = new StringBuffer(8000);

         if (n != -1) {
            content.append(b, 0, n);
         }
         while (n != -1) {
            checkLimit();
            n = super.read(b);
            if (n != -1) {
               content.append(b, 0, n);
            }
            if (parar)
               break;
         }
         return content.toString();
      }

      /**
       * Actualiza la cuenta de caracteres leídos para el reader y el global.
       * 
       * @param n
       *        sumar a la cuenta de caracteres
       */
      protected void sumBytes(int n) {
         // Counts characters, not bytes, into the same global total the streams use.
         total += n;
         g_total += n;
      }

      /**
       * Comprueba si se superó el límite, general o no.
       */
      protected void checkLimit() {
         if (((maxsz != 0) && (total > maxsz)) || ((g_maxsz != 0) && (g_total > g_maxsz)))
            throw new InputLimitException("Limit was exceeded!");
      }

   }
   // ExtendedLimitedReader

}
