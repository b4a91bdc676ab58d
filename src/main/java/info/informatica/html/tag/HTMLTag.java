package info.informatica.html.tag;

import info.informatica.doc.DocumentElement;
import info.informatica.doc.DocumentFragment;
import info.informatica.doc.FragmentPosition;
import info.informatica.doc.style.css.StyleDeclarationFactory;
import info.informatica.html.HTMLFragment;

import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSStyleDeclaration;

/**
 * Base class for all HTML tags
 */
public abstract class HTMLTag
    extends DocumentFragment
    implements DocumentElement, AttributeListener
{
    /**
     * Holds the id once known; getId fills it from the "id" or "name" attribute on first call.
     */
    protected String m_id = null;
    protected Attributes m_attr = null;
    /**
     * When non-null, toString writes this content followed by a closing tag.
     */
    protected DocumentFragment tag_data = null;
    private HTMLTag parent = null;
    private boolean selfClosing = false;

    // alignment codes: -1 none, 0 center, 1 left, 2 right
    protected int align = 1;

    protected HTMLTag(FragmentPosition pos)
    {
        super(pos);
    }

    public void setParent(final HTMLTag parent)
    {
        this.parent = parent;
    }

    public void onAttributeStringSet(final String attributes)
    {
    }

    public HTMLTag getParent()
    {
        return parent;
    }

    /**
     * Indicates wether or not this tag is self closing
     *
     */
    public boolean isSelfClosing()
    {
        return selfClosing;
    }
    /**
     * Indicates wether or not this tag is self closing
     *
     */
    public void setSelfClosing(boolean selfClosing)
    {
        this.selfClosing = selfClosing;
    }
    /**
     * Indicates that this tag is self closing
     *
     */
    public void setSelfClosing()
    {
        selfClosing = true;
    }
    public void onAttributes(final String attrname, final String attrvalue)
        throws TagParsingException
    {
        // Only "id" is recorded here, matched in any case; other attributes are ignored.
        if ("id".equalsIgnoreCase(attrname))
        {
            m_id = attrvalue;
        }
    }
    public void onDummyAttributes(final String attrname)
        throws TagParsingException
    {
    }
    public void onAttributeRemoved(final String attrname)
        throws TagParsingException
    {
    }

    /**
     * @return the id of this tag (or its "name" attribute), or null if not set
     */
    public String getId()
    {
        // Looks up "id" first and "name" only if "id" is absent. Parse errors are ignored, leaving
        // null. Once found, the value stays in m_id and later calls skip the attributes.
        if (m_id == null && m_attr != null)
        {
            try
            {
                m_id = m_attr.getAttribute("id");
            }
            catch (final TagParsingException e)
            {
            }
            if (m_id == null)
            {
                try
                {
                    m_id = m_attr.getAttribute("name");
                }
                catch (final TagParsingException e)
                {
                }
            }
        }
        return m_id;
    }

    /**
     * @return the Attributes object associated with this tag.
     */
    public Attributes getAttributes()
    {
        if (m_attr == null)
        {
            // Seeds new attributes with the known id so it is not lost. For id "main" the string
            // is ` id="main"`, with a leading space so it can follow the tag name directly.
            if (m_id != null)
            {
                m_attr = Attributes.create(this);
                final StringBuffer sb = new StringBuffer(24).append(" id=\"").append(m_id).append('"');
                m_attr.setAttributes(sb.toString());
            }
            else
            {
                m_attr = Attributes.create(this);
            }
        }
        return m_attr;
    }

    protected void setAttributes(final String s)
    {
        // Null removes all attributes. Any other string replaces the whole attribute set.
        if (s == null)
        {
            m_attr = null;
        }
        else
        {
            m_attr = new Attributes(this, s);
        }
    }

    public void setAttributes(final Attributes attr)
    {
        m_attr = attr;
    }

    /**
     * Sets the "id" attribute of this tag with "id" string.
     * This method always replaces the current id value, if it already exists.
     *
     */
    public final void setId(final String id) throws TagParsingException
    {
        if (m_attr == null)
        {
            // With no attributes yet, the new set holds only the id. Otherwise only the existing
            // id entry is replaced.
            setAttributes(" id=\"" + id + "\"");
        }
        else
        {
            m_attr.setAttribute("id", id);
        }
    }

    /**
     * @return the contents of the "class" attribute, or null
     */
    public String getStyleClass() throws TagParsingException
    {
        return getAttributes().getAttribute("class");
    }

    /**
     * @return the "style" attribute of this tag, or null
     * @throws TagParsingException if the style could not be parsed
     */
    public CSSStyleDeclaration getStyle() throws TagParsingException
    {
        // Returns a new declaration on each call, or null if there is no "style" attribute.
        final String st = getAttributes().getAttribute("style");
        final CSSStyleDeclaration styledecl;
        if (st == null)
        {
            styledecl = null;
        }
        else
        {
            styledecl = StyleDeclarationFactory.createCSSStyleDeclaration();
            try
            {
                styledecl.setCssText(st);
            }
            catch (final DOMException e)
            {
                // Wraps the DOM error so callers handle a single checked exception type.
                throw new TagParsingException("Could not parse CSS style", e);
            }
        }
        return styledecl;
    }

    /**
     * Sets the horizontal alignment attribute of this tag.
     * <br>The value of <code>alignment</code> must be one of:
     * <br> -1 = no alignment atribute is set
     * <br> 0 = center
     * <br> 1 = left
     * <br> 2 = right
     * <p>If the "align" attribute already exists, it is replaced.
     *
     * @throws IllegalArgumentException if <code>alignment</code> has an invalid value
     */
    public void align(int alignment)
    {
        // Ensures there is an attribute object for setAttribute to write into.
        if (m_attr == null)
        {
            setAttributes("");
        }
        try
        {
            switch (alignment)
            {
                case 1:
                    m_attr.setAttribute("align", "left");
                    break;
                case 2:
                    m_attr.setAttribute("align", "right");
                    break;
                case 0:
                    m_attr.setAttribute("align", "center");
                    break;
                // -1 leaves any existing "align" attribute as it is.
                case -1:
                    break;
                // Not caught below, so it reaches the caller.
                default:
                    throw new IllegalArgumentException("Unsupported alignment: " + Integer.toString(alignment));
            }
        }
        catch (final TagParsingException e)
        {
        }
    }

    /**
     * Gets the horizontal alignment of this tag's "align" attribute
     *
     * @return 1 (left), 2 (right), 0 (center), or -1
     * if no alignment attribute is set.
     */
    public int getAlignment()
    {
        // Reads the attribute, not the align field. Any unknown value, such as "justify", gives
        // -1, the same as no attribute.
        int result = -1;
        String align = null;

        if (m_attr != null)
        {
            try
            {
                align = m_attr.getAttribute("align");
            }
            catch (final TagParsingException e)
            {
            }
        }
        if (align != null)
        {
            align = align.toLowerCase();
            if (align.equals("left"))
            {
                result = 1;
            }
            else if (align.equals("right"))
            {
                result = 2;
            }
            else if (align.equals("center"))
            {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Sets the vertical alignment attribute of this tag.
     * <br>The value of <code>alignment</code> must be one of:
     * <br> 1 = top
     * <br> 2 = bottom
     * <br> 0 = middle
     * <p>If the "valign" attribute already exists, it is replaced.
     *
     * @throws IllegalArgumentException if <code>alignment</code> has an invalid value
     */
    public void vAlign(int alignment)
    {
        // Unlike align(), there is no -1 here; any value other than 0, 1 or 2 throws.
        if (m_attr == null)
        {
            setAttributes("");
        }
        try
        {
            switch (alignment)
            {
                case 1:
                    m_attr.setAttribute("valign", "top");
                    break;
                case 2:
                    m_attr.setAttribute("valign", "bottom");
                    break;
                case 0:
                    m_attr.setAttribute("valign", "middle");
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported vertical alignment: " + Integer.toString(alignment));
            }
        }
        catch (final TagParsingException e)
        {
        }
    }

    protected String alignableAttrs()
    {
        // Built from the align field, not from the attributes. For align 2 the result is
        // `align="right"`; for -1 it is `align=""`.
        final StringBuffer sb = new StringBuffer(20);

        sb.append("align=\"");
        switch (align)
        {
            case 1:
                sb.append("left");
                break;
            case 2:
                sb.append("right");
                break;
            case 0:
                sb.append("center");
                break;
        }
        sb.append('"');
        return sb.toString();
    }

    /**
     * @return a full string representation of this tag.
     */
    public String toString()
    {
        final String s;
        if (tag_data == null)
            s = startTag();
        else
        {
            final String name = getName();
            final DocumentFragment tdata = getTagData();
            // Only a capacity estimate; StringBuffer grows if it is short.
            final int baseLength = name.length() + 7;
            final int innerLength = baseLength + (tdata != null ? tdata.length() : 0);
            final int attrLength = m_attr != null ? m_attr.length() : 0;
            final StringBuffer sb = new StringBuffer(innerLength + attrLength);

            sb.append('<').append(name);
            if (m_attr != null)
                sb.append(m_attr.toString());
            if (tdata != null)
                sb.append('>').append(tdata.toString()).append("</").append(name).append('>');
            else
            {
                // This branch runs only if getTagData returns null while tag_data is set.
                if (isSelfClosing())
                    sb.append(" />");
                else
                    sb.append("></").append(name).append('>');
            }
            s = sb.toString();
        }
        return s;
    }

    /**
     * @return this tag including its inner content
     */
    public String toString(final DocumentFragment el)
    {
        // el must not be null.
        return startTag() + el.toString() + endTag();
    }

    /**
     * @return this tag including its inner content
     */
    public String toString(final String innerstring)
    {
        return startTag() + innerstring + endTag();
    }

    /**
     * @return its full string representation if this tag has tag data, or an
     * empty-element Xml form otherwise.
     */
    public String toXml()
    {
        final String s;
        if (tag_data != null)
            s = toString();
        else
        {
            final StringBuffer sb = new StringBuffer().append('<').append(getName());
            if (m_attr != null)
                sb.append(m_attr.toString());
            sb.append(' ').append('/').append('>');
            s = sb.toString();
        }
        return s;
    }

    public String startTag()
    {
        final String name = getName();
        final int length = name.length();
        final int attrLength = m_attr != null ? m_attr.length() : 0;
        // Plus 5 leaves room for '<', ' /' and '>'. A self-closing "br" with no attributes gives
        // `<br />`.
        final StringBuffer sb = new StringBuffer(attrLength + length + 5);

        sb.append('<').append(name);
        if (m_attr != null)
            sb.append(m_attr.toString());
        if (isSelfClosing())
            sb.append(' ').append('/');
        sb.append('>');
        return sb.toString();
    }

    public String endTag()
    {
        return "</" + getName() + ">";
    }

    /**
     * Calculates the length of this tag: 2 plus the name's length and,
     * if there are attributes, their length plus one.
     */
    public int length()
    {
        // Counts only the start tag, without " /". "p" with 10 characters of attributes gives 2 +
        // 1 + 11 = 14.
        int l = 2; // a '<' and a '>' signs
        l += getName().length();
        if (m_attr != null)
        {
            l += m_attr.length() + 1;
        }

        return l;
    }

    /**
     * Sets the tag data; non-null data makes this tag not self closing
     */
    public void setTagData(final DocumentFragment tagdata)
    {
        this.tag_data = tagdata;
        // Null data leaves the selfClosing flag unchanged.
        if (tagdata != null)
            setSelfClosing(false);
    }

    public void setTagData(final String text)
    {
        // The new fragment starts where this tag ends and spans the text. text must not be null.
        setTagData(new HTMLFragment(text, new FragmentPosition(getPosition().getEnd(), text.length())));
    }

    /**
     * Gets the tag data
     *
     * @return the tag data
     */
    public DocumentFragment getTagData()
    {
        return tag_data;
    }

    public FragmentPosition getBlockPosition()
    {
        FragmentPosition pos = getPosition();
        // Extends the span over the data and the closing tag, adding name + 3 for "</" and ">".
        // `<td>hello</td>` gives 4 + 5 + 2 + 3 = 14.
        if (tag_data != null)
            pos = new FragmentPosition(pos.ini, pos.size() + tag_data.getPosition().size() + getName().length() + 3);
        return pos;
    }

    public abstract String getName();
}
