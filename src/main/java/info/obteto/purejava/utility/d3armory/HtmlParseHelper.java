/*
 * Static helpers over the HTML library. They find the first tag whose attributes match fixed
 * values or predicates, cut out the character data between a start tag and its end tag, strip
 * script blocks, and flatten markup to single-spaced text. Parsers pair a find call with
 * getTagBlock and load the returned block into a new document to search deeper.
 */
package info.obteto.purejava.utility.d3armory;

import info.informatica.doc.DocumentException;
import info.informatica.doc.FragmentPosition;
import info.informatica.html.CharData;
import info.informatica.html.HTMLDoc;
import info.informatica.html.HTMLFragment;
import info.informatica.html.NameTagFinder;
import info.informatica.html.TagIterator;
import info.informatica.html.tag.Attributes;
import info.informatica.html.tag.HTMLTag;
import info.informatica.html.tag.TagParsingException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HtmlParseHelper {

	/**
	 * Returns the first tag, in document order, whose every expected attribute equals the given
	 * value ignoring case. An absent attribute gives null, which equalsIgnoreCase rejects. An
	 * empty map matches the first tag of that name. A TagParsingException yields null.
	 */
	public static HTMLTag findTagByAttribute(HTMLFragment html, String tagName, HashMap<String, String> expectedAttributes) {
		try {
			TagIterator itTag = html.getTagsByName(tagName);
			while (itTag.hasNext()) {
				HTMLTag tag = itTag.nextTag();
				Attributes attributes = tag.getAttributes();
				boolean match = true;
				Iterator<Map.Entry<String, String>> itExpectedAttribute = expectedAttributes.entrySet().iterator();
				while (itExpectedAttribute.hasNext()) {
					Map.Entry<String, String> expectedAttribute = itExpectedAttribute.next();
					String attributeValue = attributes.getAttribute(expectedAttribute.getKey());
					if (!expectedAttribute.getValue().equalsIgnoreCase(attributeValue)) {
						match = false;
						break;
					}
				}
				if (match)
					return tag;
			}
		} catch (TagParsingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public interface IAttributeChecker {
		boolean check(String attributeValue);
	}
	/**
	 * Works like findTagByAttribute, but each predicate receives the attribute value, which is
	 * null when the attribute is absent, so checkers must handle null.
	 */
	public static HTMLTag findTagByAttributeChecker(HTMLFragment html, String tagName, HashMap<String, IAttributeChecker> expectedAttributeCheckers) {
		try {
			TagIterator itTag = html.getTagsByName(tagName);
			while (itTag.hasNext()) {
				HTMLTag tag = itTag.nextTag();
				Attributes attributes = tag.getAttributes();
				boolean match = true;
				Iterator<Map.Entry<String, IAttributeChecker>> itExpectedAttribute = expectedAttributeCheckers.entrySet().iterator();
				while (itExpectedAttribute.hasNext()) {
					Map.Entry<String, IAttributeChecker> expectedAttribute = itExpectedAttribute.next();
					String attributeValue = attributes.getAttribute(expectedAttribute.getKey());
					if (!expectedAttribute.getValue().check(attributeValue)) {
						match = false;
						break;
					}
				}
				if (match)
					return tag;
			}
		} catch (TagParsingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// find the text content of the tag - the contents of the tag (e.g. between <H> and </H>)
	public static CharData getTagBlock(HTMLFragment html, HTMLTag tag) {
		NameTagFinder finder = html.getNameFinder(tag.getName());
		FragmentPosition endTagPos = finder.findEndTag(tag.getPosition().getEnd());
		if (endTagPos == null)
			throw new RuntimeException("Unable to find end tag.");
		return html.getCharData(new FragmentPosition(tag.getPosition().getEnd(), endTagPos.getStart()-tag.getPosition().getEnd()));
	}
	
	public static FragmentPosition getEndTagPos(HTMLFragment html, HTMLTag tag) {
		NameTagFinder finder = html.getNameFinder(tag.getName());
		FragmentPosition endTagPos = finder.findEndTag(tag.getPosition().getEnd());
		if (endTagPos == null)
			throw new RuntimeException("Unable to find end tag.");
		return endTagPos;
	}
	
	/**
	 * Each pass re-parses the current text and removes only the first script block, repeating
	 * until none remain. A DocumentException stops the loop and returns the text with the blocks
	 * removed so far.
	 */
	public static String removeAllScripts(String htmlContent) {
		String result = htmlContent;
		while (true)
		{
			HTMLDoc doc = new HTMLDoc();
		    doc.load(result);
		    HTMLFragment html = doc.getHTML();
		    HTMLTag scriptTag = html.getTagByName("script");
		    if (scriptTag == null)
		    	break;
		    try {
				html.removeBlock(scriptTag);
			} catch (DocumentException e) {
				e.printStackTrace();
				break;
			}
		    result = html.toString();
		}
		return result;
	}
	
	/**
	 * CR and LF are deleted rather than replaced, so text on adjacent lines joins together. Runs
	 * of spaces shrink by repeated replacement, for example "a    b" becomes "a  b" and then "a
	 * b"; tabs are left as they are. Returns null on any exception.
	 */
	public static String getPlainTextWithoutTags(String propertyBlock) {
		try {
			String propertyBlockContent = HTMLFragment.eraseTags(propertyBlock).replace("\r", "").replace("\n", "").trim();
			while (true) {
				if (propertyBlockContent.indexOf("  ")<0)
					break;
				propertyBlockContent = propertyBlockContent.replace("  ", " ");
			}
			return propertyBlockContent;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the index of the first space at or after start, or the string length when there is
	 * none; for example, ("slot slot-head", 0) gives 4.
	 */
	public static int findEndOfClassValue(String classValue, int start) {
		for (int i=start; i<classValue.length(); i++) {
			if (classValue.charAt(i) == 0x20)
				return i;
		}
		return classValue.length();
	}
}
