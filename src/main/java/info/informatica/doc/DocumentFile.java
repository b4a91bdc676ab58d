package info.informatica.doc;

/**
 * A document that is read from and written to a stream.
 */
public abstract class DocumentFile {
}
