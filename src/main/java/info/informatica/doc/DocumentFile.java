package info.informatica.doc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A document that is read from and written to a stream.
 */
public abstract class DocumentFile {

  public abstract void load(InputStream is) throws IOException;

  public abstract InputStream getInputStream() throws IOException;

  public abstract void write(OutputStream os) throws IOException;

  public abstract String getMetaInfo(String metaname);
}
