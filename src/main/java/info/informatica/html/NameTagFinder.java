/*
 * Finds tags of one fixed name in an HTMLFragment and pairs each start tag with the end tag that
 * follows it. getNextTag locates and parses a start tag. The three other getNext methods then look
 * for the end tag after it and return different spans: the content only (getNextTagData), the tag
 * carrying its content (getNextTagBlock), or the whole block including both tags (getNextBlock).
 */
package info.informatica.html;

import info.informatica.doc.DocumentException;
import info.informatica.doc.FragmentPosition;
import info.informatica.html.tag.HTMLTag;
import info.informatica.html.tag.TagParsingException;

/**
 * Tag finder for a HTML document, by tag name
 */
public class NameTagFinder extends TagFinder {

  private String tagname;
  
  /**
   * Default constructor for tag finding behavior for HTMLFragment.
   * @param doc fragment to be searched for tags.
   * @param tagname name of the tags to find
   */
  NameTagFinder(HTMLFragment doc, String tagname) {
    super(doc);
    this.tagname=tagname;
  }

  @Override
  public FragmentPosition findNextTag(int inipos) {
    return findNextTag(tagname,inipos);
  }
  
  public FragmentPosition findEndTag(int inipos) {
    return findEndTag(tagname,inipos);
  }

  @Override
  public HTMLTag getNextTag(int inipos){
    int ini;
    HTMLTag tag;
    // Searched against lcdoc, so the name is lowercased here to match whatever case the document
    // uses.
    String tt = "<" + tagname.toLowerCase();
    int ttl = tt.length();
    for (;;) {
      ini=lcdoc.indexOf(tt, inipos);
      if (ini==-1) {
        tag = null;
        break;
      }
      inipos=ini+ttl;
      if (inipos==lcdoc.length()) {
        tag = null;
        break;
      }
      // The name must end at '>' or a space. Any other character means a longer name, e.g.
      // searching "b" hits "<br" with 'r' next, and the search goes on from there.
      if (lcdoc.charAt(inipos)=='>')  {}
      else if (lcdoc.charAt(inipos)==' ')  {
        // E.g. "<p class=x>" at 0: tt is "<p", inipos becomes 2, finds ' ', then jumps to the '>'
        // at 10.
        inipos=lcdoc.indexOf('>',inipos);
        if (inipos==-1) {
          // no closing '>' left in the document
          tag = null;
          break;
        }
      } else continue;
      try {
        // Length inipos-ini+1 runs through the closing '>': 11 in the example above.
        tag = getTagAt(new FragmentPosition(ini, inipos-ini+1));
      } catch (TagParsingException e) {
        // An unparsable match is skipped, and the search resumes after its name.
        continue;
      }
      break;
    }
    return tag;
  }

  @Override
  public CharData getNextTagData(int inipos){
    CharData data;
    HTMLTag tag;
    FragmentPosition pos; 
    tag = getNextTag(inipos);
    if (tag==null)  {
      data=null;
    }
    else {
      // find matching tag
      pos = findEndTag(tag.getPosition().getEnd());
      try {
        pos = FragmentPosition.enclosed(tag.getPosition(), pos);
      } catch (DocumentException e) {
        throw new RuntimeException("Internal problem handling tag positions. Please report.",e);
      }
      data = doc.getCharData(pos);
    }
    return data;
  }

  @Override
  public HTMLTag getNextTagBlock(int inipos){
    HTMLTag tag;
    FragmentPosition pos; 
    tag = getNextTag(inipos);
    if (tag==null)  {
      tag=null;
    } else {
      pos = findEndTag(tag.getPosition().getEnd());
      try {
        pos = FragmentPosition.enclosed(tag.getPosition(), pos);
      } catch (DocumentException e) {
        throw new RuntimeException("Internal problem handling tag positions. Please report.",e);
      }
      // Without an end tag the tag keeps no data.
      if(pos!=null) tag.setTagData(doc.getCharData(pos));
    }
    return tag;
  }

  @Override
  public CharData getNextBlock(int inipos) {
    CharData data;
    HTMLTag tag;
    FragmentPosition pos; 
    tag = getNextTag(inipos);
    if (tag==null)  {
      data=null;
    }
    else {
      // find matching tag
      pos = findEndTag(tag.getPosition().getEnd());
      try {
        // merge, unlike enclosed, spans both tags and not just the text between them.
        pos = FragmentPosition.merge(tag.getPosition(), pos);
      } catch (DocumentException e) {
        throw new RuntimeException("Internal problem handling tag positions. Please report.",e);
      }
      data = doc.getCharData(pos);
    }
    return data;
  }
}
