package info.informatica.html.tag;

import info.informatica.html.HTMLParsingException;

/**
 * Exception thrown by the HTML parser.
 * <br>It could mean some of the following:
 * <ul>
 * <li> Non existing or bad formatted tag contents
 * <li> The HTML document is not valid
 * </ul>
 */
public class TagParsingException
    extends HTMLParsingException
{
    /**
     * Required serial version UID
     */
    private static final long serialVersionUID = 1L;

    public TagParsingException()
    {
        super();
    }

    /**
     * Used for malformed tags, such as a missing '<' or '>' or more than one tag.
     */
    public TagParsingException(String message)
    {
        super(message);
    }
    
    /**
     * Keeps the cause, as getStyle does when CSS parsing fails.
     */
    public TagParsingException(String message, Throwable t)
    {
        super(message, t);
    }
    
    public TagParsingException(Throwable t)
    {
        super(t);
    }
}
