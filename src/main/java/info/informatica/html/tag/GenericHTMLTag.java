/*
 * Tag class whose name is supplied at construction and returned unchanged by getName.
 */
package info.informatica.html.tag;

import info.informatica.doc.FragmentPosition;

public final class GenericHTMLTag extends HTMLTag {
    private String    m_tagname;

    GenericHTMLTag(String tagname, FragmentPosition pos) {
        super(pos);
        m_tagname = tagname;
    }

    public String getName ( ) {
        return this.m_tagname;
    }
}
