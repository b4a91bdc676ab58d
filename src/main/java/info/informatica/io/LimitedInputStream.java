/*
 * Counts the bytes read through a wrapped stream and throws InputLimitException once the count has
 * passed a maximum; a maximum of 0 means no limit.
 */
package info.informatica.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *  InputStream cuyas lecturas están limitadas por tamaño de flujo.
 */
public class LimitedInputStream extends FilterInputStream
{

   /** The default maximum size of an Input Stream. */
   protected static final int DEFAULT_MAX_ISTREAM_SIZE = 0x40 * 0x400 * 0x400;
   protected int total = 0;
   protected int maxsz;

   public LimitedInputStream(InputStream is, int maxsize)
   {
      super(is);
      maxsz = maxsize;
   }

   public LimitedInputStream(InputStream is)
   {
      // The default maximum is 64 × 1024 × 1024 = 67108864 bytes.
      this(is, DEFAULT_MAX_ISTREAM_SIZE);
   }

   public int write(OutputStream os) throws IOException
   {
      byte[] b = new byte[3000];

      for (;;)
      {
         int n = super.read(b);
         if (n == -1) break;
         checkLimit();
         os.write(b, 0, n);
      }
      return total;
   }

   public int getBytesTransferred()
   {
      return total;
   }

   public int read() throws IOException
   {
      checkLimit();
      int i = super.read();
      if (i >= 0)
         sumBytes(1);
      return i;
   }

   public int read(byte[] b) throws IOException
   {
      checkLimit();
      return super.read(b);
   }

   public int read(byte[] b, int off, int len) throws IOException
   {
      // The limit is checked before each read, so one read can carry total past maxsz and only the
      // next call throws. FilterInputStream.read(byte[]) forwards here, so whole-array reads are
      // counted too.
      checkLimit();
      int i = super.read(b, off, len);
      if (i > 0)
         sumBytes(i);
      return i;
   }

   protected void sumBytes(int n)
   {
      total += n;
   }
   protected void checkLimit()
   {
      if ((maxsz != 0) && (total > maxsz))
         throw new InputLimitException("Se supero el l\u00edmite");
   }

}
