package info.informatica.html.tag;

/**
 * Exception thrown by the HTML document validator.
 * <br>It could mean some of the following:
 * <ul>
 * <li> Non existing or bad formatted tag contents
 * <li> The HTML document is not valid
 * </ul>
 */
public class TagValidationException
    extends TagParsingException
{
    /**
     * Required serial version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * As a subclass of TagParsingException, it is also caught by handlers written for parsing
     * errors.
     */
    public TagValidationException()
    {
        super();
    }

    public TagValidationException(String s)
    {
        super(s);
    }
    
    public TagValidationException(String message, Throwable t)
    {
        super(message, t);
    }
    
    public TagValidationException(Throwable t)
    {
        super(t);
    }
}
