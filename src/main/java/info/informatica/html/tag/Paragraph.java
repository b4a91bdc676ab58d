package info.informatica.html.tag;

import info.informatica.doc.FragmentPosition;
import info.informatica.doc.style.Alignable;

/**
 * Class that represents an HTML paragraph.
 * <br> A paragraph is defined with the "p" tag
 */
public class Paragraph
    extends HTMLTag
    implements BodyTag, Alignable
{
    /**
     * The constructor is package-private, so only classes in this package create paragraphs.
     */
    Paragraph(final FragmentPosition pos)
    {
        super(pos);
    }
    /* (non-Javadoc)
	 * @see info.informatica.html.tag.HTMLTag.getName()
	 */
    public String getName()
    {
        return "p";
    }
}
