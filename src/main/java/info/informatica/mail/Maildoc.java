/*
 * Wraps a JavaMail MimeMessage as a document. The document is either built empty or parsed from a
 * stream. Its content can be read back, the whole message written out, and header values looked up
 * by name. A MessagingException from JavaMail is rethrown as an IOException that carries only its
 * message, except in header lookup, where the failure yields null.
 */
package info.informatica.mail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class
Maildoc extends info.informatica.doc.DocumentFile
{

  private javax.mail.internet.MimeMessage mensaje;

  public
  Maildoc()
  {
    // getDefaultInstance returns the process-wide default session, built from the system
    // properties and given no authenticator.
    javax.mail.Session sesion = javax.mail.Session.getDefaultInstance(System.getProperties(), null);
    mensaje = new javax.mail.internet.MimeMessage(sesion);
  }

  public
  Maildoc(final InputStream is)
    throws IOException
  {
    // The message field is set only inside load, so if parsing fails the constructor throws and no
    // object is produced.
    load(is);
  }

  public void
  load(final InputStream is)
    throws IOException
  {
    javax.mail.Session sesion = javax.mail.Session.getDefaultInstance(System.getProperties(), null);
    try
    {
      mensaje = new javax.mail.internet.MimeMessage(sesion, is);
    }
    catch (javax.mail.MessagingException e)
    {
      throw new IOException(e.getMessage());
    }
  }

  public InputStream
  getInputStream()
    throws IOException
  {
    try
    {
      return mensaje.getInputStream();
    }
    catch (javax.mail.MessagingException e)
    {
      throw new IOException(e.getMessage());
    }
  }

  public void
  write(OutputStream os)
    throws IOException
  {
    try
    {
      mensaje.writeTo(os);
    }
    catch (javax.mail.MessagingException e)
    {
      throw new IOException(e.getMessage());
    }
  }

  public String
  getMetaInfo(final String metaname)
  {
    String value = null;
    try
    {
      // With a null delimiter, getHeader returns only the first value when the header repeats, and
      // null when the header is absent.
      value = mensaje.getHeader(metaname, null);
    }
    catch (javax.mail.MessagingException e){}
    return value;
  }

  public javax.mail.internet.MimeMessage
  getMimeMessage()
  {
      return mensaje;
  }
}
