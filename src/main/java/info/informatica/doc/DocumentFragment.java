/*
 * Base for pieces of a document that know their own span: subclasses give the length, and
 * adjustWidth rebuilds the span from it.
 */
package info.informatica.doc;

import java.io.Serializable;

/**
 * A fragment of a document, at a position in it.
 */
@SuppressWarnings("serial")
public abstract class DocumentFragment implements Serializable {

  private FragmentPosition position;

  protected DocumentFragment(FragmentPosition pos) {
    position = pos;
  }

  public FragmentPosition getPosition() {
    return position;
  }

  public FragmentPosition getCurrentPosition() {
    return position;
  }

  public abstract int length();

  /**
   * Sets the position's size to the fragment's current length.
   */
  public void adjustWidth() {
    // Builds a new FragmentPosition instead of changing the old one, so any other holder of the
    // old object keeps it as it was; the start stays and the end becomes start plus length().
    position = new FragmentPosition(position.ini, length());
  }
}
