package info.informatica.html;

import info.informatica.doc.FragmentPosition;
import info.informatica.html.tag.HTMLTag;
import info.informatica.html.tag.TagParsingException;

/**
 * Tag finder for a HTML document, by tag ID
 */
public class IdTagFinder extends TagFinder {

  private String tagid;
  
  /**
   * Default constructor for tag finding behavior for HTMLFragment.
   * @param doc fragment to be searched for tags.
   * @param tagid identifier to match, compared case-insensitively
   */
  IdTagFinder(HTMLFragment doc, String tagid) {
    super(doc);
    // Lowercased once here. Tag ids are lowercased at comparison, so matching ignores case.
    this.tagid=tagid.toLowerCase();
  }

  @Override
  public HTMLTag getNextTag(int inipos) {
    HTMLTag tag;
    // Position 0 with size inipos, so the first search starts at inipos.
    FragmentPosition pos = new FragmentPosition(0,inipos);

    for (;;) {
      pos = findNextTag(pos.getEnd());
      if (pos==null) {
        tag=null;
        break;
      }
      try {
        tag = getTagAt(pos);
        String id = tag.getId();
        if (id==null) continue;
        if (!tagid.equals(id.toLowerCase())) continue;
      } catch (TagParsingException e) {
        // Tags that fail to parse are skipped and the search moves on.
        continue;
      }
      break;
    }
    return tag;
  }
}
