/*
 * Represents an HTML table header cell named "th"; HTMLTag builds its start and end tags from that
 * name.
 */
package info.informatica.html.tag;

import info.informatica.doc.FragmentPosition;
import info.informatica.doc.style.Alignable;
import info.informatica.doc.style.VAlignable;

/**
 * HTML table header representation
 */
public final class TableHeader
    extends HTMLTag
    implements BodyTag, Alignable, VAlignable
{
    /**
     * Package-private; TagParser's default tagmap reaches it by reflection.
     */
    TableHeader(final FragmentPosition pos)
    {
        super(pos);
    }
    /* (non-Javadoc)
	 * @see info.informatica.html.tag.HTMLTag.getName()
	 */
    public String getName()
    {
        return "th";
    }
}
