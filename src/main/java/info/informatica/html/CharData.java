/*
 * Holds a run of text from an HTML document together with its span; its length and string form are
 * the text itself, which is what DocumentFragment.adjustWidth uses.
 */
package info.informatica.html;

import info.informatica.doc.DocumentFragment;
import info.informatica.doc.FragmentPosition;

/**
 * Character data of an HTML document, as it stands in the text.
 */
@SuppressWarnings("serial")
public class CharData extends DocumentFragment {

  private String text;

  /**
   * Package-private, so only code in info.informatica.html creates it.
   */
  CharData(String text, FragmentPosition pos) {
    super(pos);
    this.text=text;
  }

  @Override
  public int length() {
    return text.length();
  }

  @Override
  public String toString() {
    return text;
  }
}
