/*
 * Wraps a Reader and counts the characters each read returns, throwing InputLimitException once
 * more than maxsz have been read; readAll drains the reader into a String through the same counted
 * reads.
 */
package info.informatica.io;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 *  Reader cuyas lecturas están limitadas por tamaño de flujo.
 */
public class LimitedReader extends FilterReader
{

   /** The default maximum size of a Reader. */
   protected static final int DEFAULT_MAX_READER_SIZE = 0x40 * 0x400 * 0x400;
   /**
    * Counts characters, not bytes, despite the name sumBytes: every read adds what it returned.
    */
   protected int total = 0;
   protected int maxsz;

   public LimitedReader(Reader re, int maxsize)
   {
      super(re);
      maxsz = maxsize;
   }

   public LimitedReader(Reader re)
   {
      this(re, DEFAULT_MAX_READER_SIZE);
   }

   /**
    * Reads the whole reader into a String.
    * @param filelen expected size, 0 if unknown
    */
   public String readAll(int filelen) throws IOException
   {
      // A filelen of 0 or less gives an initial capacity of 8000; the buffer grows as needed
      // either way.
      StringBuffer content = new StringBuffer(filelen > 0 ? filelen : 8000);
      char[] b = new char[4000];
      int n;
      while ((n = read(b)) != -1)
         content.append(b, 0, n);
      return content.toString();
   }

   public int read() throws IOException
   {
      // The limit is tested before reading, so one read may take the total past maxsz, and only
      // the next call throws.
      checkLimit();
      int i = super.read();
      // The -1 returned at end of stream is not counted.
      if (i >= 0)
         sumBytes(1);
      return i;
   }

   public int read(char[] b, int off, int len) throws IOException
   {
      checkLimit();
      int i = super.read(b, off, len);
      // A result of 0 or -1 adds nothing.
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
      // A maxsz of 0 disables the limit.
      if ((maxsz != 0) && (total > maxsz))
         throw new InputLimitException("Se supero el l\u00edmite");
   }

}
