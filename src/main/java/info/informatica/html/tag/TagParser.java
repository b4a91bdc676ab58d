package info.informatica.html.tag;

import info.informatica.doc.FragmentPosition;

import java.util.Properties;

/**
 * Decides how HTML tags are built.
 * <br>Tags are based on the HTMLTag class, and may be
 * <br>specialized by the user through the tag mapping.
 * <br>The shared instance is obtained with getInstance().
 */
public class TagParser
{
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static TagParser singleton = new TagParser();
    /**
     * Stays null until initDefaultTagmap is called. While it is null, every tag becomes a
     * GenericHTMLTag.
     */
    public Properties tagmap = null;

    protected TagParser()
    {
    }
    
    public static TagParser getInstance()
    {
        return singleton;
    }

    /**
     * (Re)initializes the default tag mapping for style and data representation
     */
    public void initDefaultTagmap()
    {
        synchronized (this)
        {
            // Replaces the map instead of clearing it. Only "td", "th" and "tr" are mapped; other
            // names fall back.
            tagmap = new Properties();
            tagmap.put("td", "info.informatica.html.tag.TableData");
            tagmap.put("th", "info.informatica.html.tag.TableHeader");
            tagmap.put("tr", "info.informatica.html.tag.TableRow");
        }
    }
    
    /**
     * Parses the given String and creates the corresponding HTML tag.
     * <br>The tag <code>contents</code> must contain one and only one complete HTML tag
     * <br>else, this method fails
     * <br>Note a tag must contain the proper start and end symbols
     * <br>for every tag ('<' and '>')
     *
     */
    public HTMLTag parse(String tag, FragmentPosition pos) throws TagParsingException
    {
        // An empty string makes charAt throw StringIndexOutOfBoundsException rather than
        // TagParsingException.
        if (tag.charAt(0) != '<')
        {
            throw new TagParsingException("Could not find \"<\"");
        }
        if (tag.charAt(tag.length()-1) != '>')
        {
            throw new TagParsingException("Could not find \">\""); 
        }
        // Any later '<' is rejected, including one inside an attribute value.
        if (tag.indexOf('<',1) != -1)
        {
            throw new TagParsingException("Found more than one tag, or wrong tag format");
        }
        
        String tagname, attr;
        int ini = 0, fin;

        // skip spaces after '<'
        while(tag.charAt(++ini) == ' ');
        // Only ' ' ends the name. "<TD align=left>" gives name "td" and attributes "align=left".
        // "<br>" gives "br" with no attributes.
        if ((fin = tag.indexOf(' ',ini)) != -1)
        {
            tagname = tag.substring(ini, fin).toLowerCase();
            // ++fin skips the separating space. The trailing '>' is dropped.
            attr = tag.substring(++fin, tag.length()-1).trim();
        }
        else
        {
            tagname = tag.substring(ini, tag.length()-1).toLowerCase();
            attr = null;
        }
        HTMLTag t = create(tagname, pos);
        // A null attr leaves the tag with no Attributes object.
        t.setAttributes(attr);
        return t;
    }

    public HTMLTag parse(String tag) throws TagParsingException
    {
        return parse(tag, new FragmentPosition());
    }
    
    /**
     * Creates directly an HTML tag<br>
     * <code>this</code>"tagmap" Properties object, if set, determines
     * the class used for the tag name. If no class is found or it cannot be
     * instantiated, a GenericHTMLTag is returned.
     *
     */
    public HTMLTag create(String tagname, FragmentPosition pos)
    {
        if (tagname == null)
            throw new NullPointerException("Null tagname");
        
        HTMLTag tag = null;
        
        if (tagmap != null)
        {
            // The lookup is exact. parse lowercases names, but direct callers must pass the case
            // used in the map.
            final String clase = tagmap.getProperty(tagname);
            if (clase != null)
            {
                // The mapped class needs a constructor that takes a single FragmentPosition,
                // public or, for the classes of this package, package-private.
                final Class[] consparam = {FragmentPosition.class};
                final Object[] consarg = {pos};
                
                try
                {
                  tag= (HTMLTag)Class.forName(clase).getDeclaredConstructor(consparam).newInstance(consarg);
                }
                catch (Exception e)
                {
                }
            }
        }
        // Any reflection failure or wrong class type leaves tag null, so the generic tag is used.
        if (tag == null)
            tag = new GenericHTMLTag(tagname, pos);
        return tag;
    }
    
    public HTMLTag create(String tagname)
    {
        return create(tagname, new FragmentPosition());
    }
    
    public HTMLTag create(String tagname, String tagid)
    {
        return create(tagname, tagid, new FragmentPosition());
    }
    
    public HTMLTag create(String tagname, String tagid, FragmentPosition pos)
    {
        HTMLTag tag;
        
        tag = create(tagname, pos);
        // Sets both the cached id and the attribute string, replacing any other attributes. Id "x"
        // gives ` id="x"`.
        tag.m_id = tagid;
        StringBuffer sb = new StringBuffer(24).append(" id=\"").append(tagid).append('"');
        tag.setAttributes(sb.toString());
        return tag;
    }
}
