/*
 * Hands out empty CSS style declarations of the com.steadystate implementation, typed as the W3C
 * DOM interface so that callers depend only on that interface.
 */
package info.informatica.doc.style.css;

import org.w3c.dom.css.CSSStyleDeclaration;

import com.steadystate.css.dom.CSSStyleDeclarationImpl;

/**
 * Creates CSS style declarations.
 */
public class StyleDeclarationFactory {

  public static CSSStyleDeclaration createCSSStyleDeclaration() {
    return new CSSStyleDeclarationImpl();
  }
}
