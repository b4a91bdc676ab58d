package info.informatica.html;

import info.informatica.doc.DocumentException;
import info.informatica.doc.DocumentFragment;
import info.informatica.doc.FragmentPosition;
import info.informatica.html.tag.HTMLTag;
import info.informatica.html.tag.TagParser;
import info.informatica.html.tag.TagParsingException;
import info.informatica.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * An HTML fragment, offering interfaces for searching for, reading and modifying 
 * the contents of the document.
 */
@SuppressWarnings("serial")
public class HTMLFragment extends DocumentFragment {

  /**
   * m_html is the current text and every edit swaps in a new String. m_htmlnc caches the
   * eraseComments() result, and null means it must be rebuilt.
   */
  String m_html = null;
  String m_htmlnc = null;
  
  private TagParser tagParser;
  
  /**
   * Map fragment
   * @param html html document referenced by this fragment
   * @param pos fragment position in original document
   */
  public HTMLFragment(String html, FragmentPosition pos) {
    super(pos);
    m_html=html;
    tagParser = TagParser.getInstance();
  }

  /**
   * Map document
   * @param html html document referenced by this fragment
   */
  public HTMLFragment(String html) {
    // Covers the whole string: the position starts at 0 and its size is the string length, the
    // same start/size form NameTagFinder uses when it builds tag positions.
    this(html, new FragmentPosition(0, html.length()));
  }

  /**
   * Map fragment on previously map fragment.
   * Creates a copy of the document contents for local consumption and modification.
   * @param fragment element to map
   */
  public HTMLFragment(DocumentFragment fragment) {
    // The other fragment's text is copied through toString(), while its position in the original
    // document is kept.
    this(fragment.toString(), fragment.getPosition());
  }
  
  /**
   * Map fragment on previously map tag element.
   * Creates a copy of the document contents for local consumption and modification.
   * @param tag element to map
   */
  public HTMLFragment(HTMLTag tag) {
    this(tag.toString(), tag.getBlockPosition());
  }
  
  /**
   * Removes sequence of data from the document. The sequence of data is supposed to be inside
   * a same block (not containing subblocks). Otherwise the statement will fail, even if there is some
   * compensating non-coincidence. Positions beyond the limits of this mapping are also forbidden.
   * Used by inserter objects.
   * @param pos position to be excised from document.
   * @throws HTMLDocumentException if invalid position range specified.
   */
  public void remove(FragmentPosition pos) throws HTMLDocumentException {
    // Accepts only a non-empty range inside the current text. For a 10-char text, 3..3 is rejected
    // as empty and 8..11 as past the end.
    if (pos.getStart()<0 || pos.getEnd()>m_html.length()
                                        || pos.getStart()>=pos.getEnd())
      throw new HTMLDocumentException("Inconsistent fragment position: "+pos.toString());
    m_html = m_html.substring(0, pos.getStart())+m_html.substring(pos.getEnd());
    // Every change to m_html must be followed by onModify(), or eraseComments() and getTag() would
    // keep working on the old text.
    onModify();
    return;
  }

  /**
   * replaces the element at specified position by a new one
   * @param pos position at this document in which the replacement will resize to
   * @param newel element to be inserted in place of new element
   * @throws HTMLParsingException
   */
  public synchronized void replace(FragmentPosition pos, HTMLFragment newel) throws HTMLParsingException {
    replace(pos,newel.toString());
  }

  /**
   * replaces the element at specified position by a new one
   * @param pos position at this document in which the replacement will resize to
   * @param newstr string representation of new element to be inserted
   * @throws HTMLParsingException
   */
  public synchronized void replace(FragmentPosition pos, String newstr) throws HTMLParsingException {
    try {
      // No explicit bounds check here. An out-of-range position makes substring throw, and that is
      // rethrown as HTMLParsingException wrapping the cause.
      m_html = m_html.substring(0, pos.getStart())+newstr+m_html.substring(pos.getEnd());
    } catch (Exception e) {
      throw new HTMLParsingException(e);
    }
    onModify();
  }

  /**
   * Replaces current element with a new one.
   * It is used to allow modifications of elements. New element is expected to resize
   * to the same position as modified element.
   * All positions of following elements in document are updateModified accordingly.
   * @param e new element to be inserted
   */
  public void update(DocumentFragment e) {
    FragmentPosition oldpos = e.getPosition();
    int tl = e.length();
    synchronized (this) {
      // Capacity is the current length plus the new element's length, enough for the spliced
      // result.
      StringBuffer sb = new StringBuffer(m_html.length()+tl);
      sb.append(m_html.substring(0, oldpos.getStart())).append(e.toString())
        .append(m_html.substring(oldpos.getEnd()));
      m_html = sb.toString();
    }
    onModify();
    e.adjustWidth();
  }
  
  /**
   * Only resets the comment-free cache. Later callers rebuild it lazily from the new m_html.
   */
  synchronized void onModify() {
    m_htmlnc=null;
  }
  
  /**
   * Removes the start tag and its matching end tag but keeps whatever lies between them. Without
   * an end tag, only the start tag goes.
   */
  public void removePair(HTMLTag tag) throws HTMLDocumentException {
    FragmentPosition starttag = tag.getCurrentPosition();
    NameTagFinder finder = getNameFinder(tag.getName());
    FragmentPosition endtag = finder.findEndTag(starttag.getEnd());
    // The end tag is removed first because it lies after the start tag. Removing the start tag
    // first would shift the text under the end tag's stored offsets.
    if (endtag != null) remove(endtag);
    remove(starttag);
  }

  /**
   * Removes the start tag, its content and its end tag as a single range. Without an end tag, only
   * the start tag is removed.
   */
  public void removeBlock(HTMLTag tag) throws DocumentException {
    NameTagFinder finder = getNameFinder(tag.getName());
    FragmentPosition pos = finder.findEndTag( tag.getCurrentPosition().getEnd() );
    if (pos!=null) {
      pos = FragmentPosition.merge( tag.getCurrentPosition(), pos );
    } else {
      pos = tag.getCurrentPosition();
    }
    remove(pos);
  }
  
  /**
   * Returns null when there is no opening tag or no matching end tag. Otherwise the end tag's
   * position is returned with its start set to the opening tag's start.
   */
  public FragmentPosition findBlockByName(String tagname) {
    NameTagFinder finder = getNameFinder(tagname);
    FragmentPosition start = finder.findNextTag(0);
    if (start==null) return null;
    FragmentPosition end =finder.findEndTag(start.getEnd());
    
    if (end==null) {
      end=null;
    } else {
      end.ini = start.ini;
    }
    return end;
  }

  /**
   * Insert a new element into the document. The new element is inserted at the beginning of the new position.
   * @param pos position at this document in which the insertion will occur.
   * @param newel new element to insert at the specified position
   * @throws HTMLParsingException 
   */
  public synchronized void insertBefore(FragmentPosition pos, DocumentFragment newel) throws HTMLParsingException {
    insertBefore(pos,newel.toString());
  }

  /**
   * Insert a new string into the document. The new string is inserted at the beginning of the new position.
   * @param pos position at this document in which the insertion will occur.
   * @param newstr new element to insert at the specified position
   * @throws HTMLParsingException if the position is outside the document
   */
  public synchronized void insertBefore(FragmentPosition pos, String newstr) throws HTMLParsingException {
    // The insertion point must be an existing character, so 0 <= ini < length. For a 10-char text
    // ini 10 is rejected; appending is done with insertAfter.
    if (pos.ini<0 || pos.ini>=m_html.length())
      throw new HTMLParsingException("Cannot insert before position: "+Integer.toString(pos.ini));
    m_html = m_html.substring(0, pos.ini)+newstr+m_html.substring(pos.ini);
    onModify();
  }

  /**
   * Insert a new element into the document. The new element is inserted at the end of the new position.
   * @param pos position at this document in which the insertion will occur.
   * @param newel new element to insert at the specified position
   * @throws HTMLParsingException
   */
  public synchronized void insertAfter(FragmentPosition pos, HTMLFragment newel) throws HTMLParsingException {
    insertAfter(pos,newel.toString());
  }

  /**
   * Insert a new string into the document. The new string is inserted at the end of the new position.
   * @param pos position at this document in which the insertion will occur.
   * @param newstr new element to insert at the specified position
   * @throws HTMLParsingException
   */
  public synchronized void insertAfter(FragmentPosition pos, String newstr) throws HTMLParsingException {
    int l = m_html.length();
    int fin = pos.getEnd();
    // An end before the text's length splices, an end equal to it appends, and anything larger
    // throws.
    if (fin<l)  m_html = m_html.substring(0, fin)+newstr+m_html.substring(fin);
    else if (fin==l)  m_html = m_html+newstr;
    else throw new HTMLParsingException("Cannot insert at position: "+Integer.toString(pos.getEnd()));
    onModify();
  }

  /**
   * Returns document without comments and tags: each tag is replaced by a space.
   * @return raw text contents
   */
  public String eraseTags() {
    // Comments are blanked first, so a '<' or '>' inside a comment is never taken as a tag
    // boundary.
    return eraseTags(eraseComments());
  }
  
  /**
   * Returns a tagless version of a string, each tag being replaced by a single space.
   * This is a static method, useful for operating on arbitrary string elements 
   * without building an HTMLElement
   * @param html html element to erase tags from
   * @return stripped string
   */
  public static String eraseTags(String html) {
    // Each "<...>" becomes one space. Examples: "a<b>c" gives "a c". An unclosed "<" still becomes
    // a space and the text after it is kept, so "a<b" gives "a b".
    StringBuffer sb = new StringBuffer(html.length());
    int fin = 0;

    endfind: {
      for (;;) {
        // find starting tags
        int ini = html.indexOf('<',fin);
        if (ini==-1) break endfind;
        sb.append(html.substring(fin, ini)).append(' ');
        ini++;
        // find end of tag
        fin = html.indexOf('>',ini)+1;
        // fin is 0 only when indexOf returned -1, meaning no '>' follows.
        if (fin==0) {
          fin=ini;
          break;  // unfinished tag
        }
      }
    }
    if (fin<html.length()) sb.append(html.substring(fin));
    return sb.toString();
  }

  /**
   * Returns a comment-less version of the document, preserving its size:
   * comments are replaced by spaces. The result is cached until the next modification.
   * The contents of the element are not modified.
   * @return stripped string
   */
  public synchronized String eraseComments() {
    // Each comment is replaced by as many spaces as it had characters, so offsets in the result
    // line up with m_html. For example, "a<!--x-->b" gives "a", 8 spaces, then "b", and the length
    // stays 10.
    if (m_htmlnc==null) {
      StringBuffer sb = new StringBuffer(m_html.length());
      int fin = 0;

      endfind: {
        for (;;) {
          // find comment
          int ini = m_html.indexOf("<!--",fin);
          if (ini==-1) break endfind;
          sb.append(m_html.substring(fin, ini));
          int inif = ini+4;
          // find ending -->
          fin = m_html.indexOf("-->",inif);
          if (fin==-1) {
            fin=inif;
            break;  // unfinished comment
          }
          // Skips past the three characters of "-->".
          fin+=3;
          while (ini++<fin) sb.append(' ');
        }
      }
      if (fin<m_html.length()) sb.append(m_html.substring(fin));
      m_htmlnc=sb.toString();
    }
    return m_htmlnc;
  }

  /**
   * Returns the pure text contained in the document, that is, the document without tags that
   * has been html-decoded
   * This is a static method, useful for operating on arbitrary string elements 
   * without building an HTMLElement
   * @param s string to correct and convert to pure Text
   * @return pure text
   */
  public static String toPureText(String s) {
    // Entities are decoded before the other two passes run on the decoded text.
    return StringUtil.contractSpaces(
        StringUtil.replaceNonChars(
            HTMLUtil.entityToChar(s)));
  }
  
  /**
   * Returns the pure text contained in the document, that is, the document without tags that
   * has been html-decoded
   */
  public String toPureText() {
    // Tags become spaces rather than vanishing, so words on either side of a tag stay separated.
    return toPureText(eraseTags());
  }

  /**
   * Both ends of pos must lie inside m_html, or substring throws. A null pos (no end tag) gives null.
   */
  public CharData getCharData(FragmentPosition pos) {
    if (pos==null) return null;
    return new CharData(m_html.substring(pos.ini,pos.getEnd()), pos);
  }
  
  // TAG FINDERS
  
  /**
   * Gets the next tag in the document which name matches the specified. 
   * If no match is found, <code>null</code> is returned.
   * Current position not updated.
   * @param tagname name (or start of) tag to match
   * @return tag found or <code>null</code> if no available
   */
  public HTMLTag getTagBlockByName(String tagname, int inipos) {
    if (tagname==null) throw new NullPointerException("Tag name is null");
    NameTagFinder finder = getNameFinder(tagname);
    return finder.getNextTagBlock(inipos);
  }

  /**
   * Gets the next tag in the document which name matches the specified. 
   * If no match is found, <code>null</code> is returned.
   * Current position not updated.
   * @param tagname name (or start of) tag to match
   * @return tag found or <code>null</code> if no available
   */
  public CharData getTagDataByName(String tagname) {
    return getTagDataByName(tagname, 0);
  }

  /**
   * Gets the next tag in the document which name matches the specified. 
   * If no match is found, <code>null</code> is returned.
   * Current position not updated.
   * @param tagname name (or start of) tag to match
   * @return tag found or <code>null</code> if no available
   */
  public CharData getTagDataByName(String tagname, int inipos) {
    if (tagname==null) throw new NullPointerException("Tag name is null");
    NameTagFinder finder = getNameFinder(tagname);
    return finder.getNextTagData(inipos);
  }
  
  /**
   * Gets the next tag in the document which identifier matches the specified. 
   * If no match is found, <code>null</code> is returned.
   * Current position not updated.
   * @param tagid identifier to match (value of attribute 'id')
   * @return tag containing the ID specified or <code>null</code> if no available
   */
  public CharData getTagDataById(String tagid) {
    if (tagid==null) throw new NullPointerException("Tag ID is null");
    IdTagFinder finder = getIdFinder(tagid);
    return finder.getTagData();
  }

  /**
   * Gets the next tag in the document which identifier matches the specified. 
   * If no match is found, <code>null</code> is returned.
   * Current position not updated.
   * @param tagid identifier to match (value of attribute 'id')
   * @return tag containing the ID specified or <code>null</code> if no available
   */
  public HTMLTag getTagById(String tagid) {
    return getIdFinder(tagid).getTag();
  }

  /**
   * Gets the next tag in the document which name matches the specified. 
   * If no match is found, <code>null</code> is returned.
   * Current position not updated.
   * @param tagname name (or start of) tag to match
   * @return tag found or <code>null</code> if no available
   */
  public HTMLTag getTagByName(String tagname) {
    return getNameFinder(tagname).getTag();
  }
    
  /**
   * Returns the currently set tag parser.
   * @return tag-parser object
   */
  public final TagParser getTagParser() {
    return tagParser;
  }
  
  /**
   * Sets a new tag-parser for the HTMLFragment. This method allows the user to 
   * alter the way parsing and formatting of <code>HTMLTag</code>s is done. 
   * 
   * @param tagParser
   */
  public void setTagParser(TagParser tagParser) {
    this.tagParser = tagParser;
  }
  
  /**
   * 
   * Creates a tag for the specified position in the document. This method overrides
   * any comment removal, replacing them with spaces.
   * @param pos position of the tag
   * @return a new tag
   * @throws TagParsingException if the element is mal-formed
   */
  public HTMLTag getTag(FragmentPosition pos) throws TagParsingException {
    // Reads from the comment-free copy. Its offsets equal m_html's because comments are padded to
    // their own length, so pos applies to both.
    return getTagParser().parse( eraseComments().substring(pos.ini, pos.getEnd()), pos);
  }

  /**
   * Returns an iterator for the tags contained in the document.
   * Initial position not updated. Current position not updated.
   * @param tagname tag
   * @return tag iterator
   */
  public TagIterator getTagsByName(String tagname) {
    return new HTMLTagIterator(new NameTagFinder(this, tagname));
  }

  /**
   * Returns an iterator for the tags which id match 'tagid'
   * Initial position not updated. Current position not updated.
   * @param tagid ID tags to 'iterate' upon
   * @return tag iterator
   */
  public TagIterator getTagsById(String tagid) {
    return new HTMLTagIterator(new IdTagFinder(this, tagid));
  }
  
  /**
   * Gets the position of the next tag in the document which name matches the specified. 
   * If no match is found, <code>null<code> is returned.
   * Current post not updated.
   * @param tagname name (or start) tag to match
   * @return position of the tag matching the name specified
   */
  public FragmentPosition findTagByName(String tagname) {
  	return findTagByName(tagname, 0);
  }

  /**
   * Gets the position of the next tag in the document which name matches the specified. 
   * If no match is found, <code>null<code> is returned.
   * Current post not updated.
   * @param tagname name (or start) tag to match
   * @param inipos position to start search from
   * @return position of the tag matching the name specified
   */
  public FragmentPosition findTagByName(String tagname, int inipos) {
    return getNameFinder(tagname).findNextTag(inipos);
  }

  // TAG ITERATORS

  /**
   * Returns an iterator for the tags contained in the document
   * @return tag iterator
   */
  public TagIterator getAllTags() {
    return new HTMLTagIterator(new TagFinder(this));
  }

  /**
   * Creates a new finder for tags in the document. This method may lead to 
   * performance drops. It is advisable the use of <code>getNameFinder</code>
   * or <code>getIdFinder</code>
   * @return finder for tags in the document
   */
  public TagFinder getFinder() {
    return new TagFinder(this);
  }
  
  /**
   * Creates a new finder for tags in the document that match the name specified.
   * The sequence of the elements found is not guaranteed.
   * @param tagname tag to 'iterate' upon
   * @return finder for tags in the document
   */
  public NameTagFinder getNameFinder(String tagname) {
    return new NameTagFinder(this, tagname);
  }
  
  /**
   * Creates a new finder for tags in the document which ID match the ID specified.
   * The sequence of the elements found is not guaranteed.
   * @param tagid ID to 'iterate' upon
   * @return finder for tags in the document which ID match the ID specified
   */
  public IdTagFinder getIdFinder(String tagid) {
    return new IdTagFinder(this, tagid);
  }
  
  @Override
  public String toString() {
    return m_html;
  }
  
  @Override
  public final int length() {
    return m_html.length();
  }
  
  // ------------------------------------------------------------------------------

  /**
   * Tag iterator, associated to an HTML fragment.
   */
  class HTMLTagIterator extends TagIterator {

    private TagFinder finder;

    private HTMLTagIterator(TagFinder finder) {
      super(finder);
      this.finder = finder;
    }

    @Override
    public HTMLTag nextTag() {
      lasttag = super.nextTag();
      return lasttag;
    }

    private HTMLTag lasttag;

    /**
     * Tags removed through this iterator, at the finder's positions (those of the text before any
     * removal). Each shifts left the positions that lie after it.
     */
    private List<FragmentPosition> removed = new ArrayList<FragmentPosition>();

    private FragmentPosition current(FragmentPosition pos) {
      int shift=0;
      for (FragmentPosition r : removed) if (r.getEnd()<=pos.ini) shift+=r.size();
      return new FragmentPosition(pos.ini-shift, pos.size());
    }
    
    @Override
    public void remove() {
      // Only one removal is allowed per pending tag; otherwise this throws IllegalStateException,
      // as Iterator.remove requires. lasttag is cleared at the end.
      if (lasttag==null) throw new IllegalStateException();  // no tag handy
      // remove last tag and closing tag
      FragmentPosition pos = lasttag.getPosition();
      FragmentPosition endpos = finder.findEndTag(lasttag.getName(),pos.getEnd());
      try {
        HTMLFragment.this.remove(current(pos));
        removed.add(pos);
        if (endpos!=null) {
          HTMLFragment.this.remove(current(endpos));
          removed.add(endpos);
        }
      } catch (HTMLDocumentException e) {
        throw new RuntimeException("Internal problem removing a tag. Please report.",e);
      }
      lasttag=null;
      return;
    }

  }
}
