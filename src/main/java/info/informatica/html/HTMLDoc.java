/*
 * Wraps the HTMLFragment built by load; getHTML gives null until load has run.
 */
package info.informatica.html;

/**
 * An HTML document, read from a string.
 */
public class HTMLDoc {

  private HTMLFragment html;

  public HTMLDoc() {
  }

  public void load(String html) {
    this.html = new HTMLFragment(html);
  }

  public HTMLFragment getHTML() {
    return html;
  }
}
