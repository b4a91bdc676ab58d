/*
 * Loads one page into HTMLDoc and checks, through its HTMLFragment, finding tags by name, reading
 * attributes, and cutting out the text between a start tag and its matching end tag. The page
 * holds a commented-out li, an li nested in another li and an upper-case LI, so comment skipping,
 * nesting and case rules are all covered in one walk.
 */
package info.informatica.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import info.informatica.doc.FragmentPosition;
import info.informatica.html.tag.HTMLTag;

import org.junit.Test;

/**
 * The HTML parsing that the app's page parsers rest on, used as HtmlParseHelper uses it.
 */
public class HTMLDocTest {

	private static final String PAGE = "<html><body>\n"
			+ "<!-- <li class=\"hidden\">no</li> -->\n"
			+ "<ul class=\"gear\">\n"
			+ " <li class=\"slot head\"><a href=\"/item/helm\">Helm</a></li>\n"
			+ " <li class=\"slot\"><ul><li>inner</li></ul> Boots</li>\n"
			+ " <LI CLASS=\"slot hands\">Gloves</LI>\n"
			+ "</ul></body></html>";

	@Test
	public void parsesTagsAttributesAndInnerText() throws Exception {
		HTMLDoc doc = new HTMLDoc();
		doc.load(PAGE);
		HTMLFragment html = doc.getHTML();

		// getTagByName gives the first match, and an attribute the tag lacks reads as null.
		assertEquals("gear", html.getTagByName("ul").getAttributes().getAttribute("class"));
		assertNull(html.getTagByName("body").getAttributes().getAttribute("class"));

		TagIterator it = html.getTagsByName("li");
		StringBuilder classes = new StringBuilder();
		StringBuilder texts = new StringBuilder();
		// Tags come in document order, so the nested li is third, right after the li that contains
		// it, and its missing class appends as null.
		while (it.hasNext()) {
			HTMLTag tag = it.nextTag();
			classes.append(tag.getAttributes().getAttribute("class")).append('|');
			texts.append(innerText(html, tag)).append('|');
		}
		// the commented-out item is not found, the nested one is, names match in any case
		assertEquals("slot head|slot|null|slot hands|", classes.toString());
		assertEquals("<a href=\"/item/helm\">Helm</a>|<ul><li>inner</li></ul> Boots|inner|Gloves|",
				texts.toString());

		// the inner text loads as a page of its own
		HTMLDoc block = new HTMLDoc();
		block.load(innerText(html, html.getTagByName("li")));
		assertEquals("/item/helm", block.getHTML().getTagByName("a").getAttributes().getAttribute("href"));
	}

	/** As HtmlParseHelper.getTagBlock. */
	private static String innerText(HTMLFragment html, HTMLTag tag) {
		// The end-tag search starts at the start tag's end offset and pairs nested tags, so the
		// second li ends at its own close, not at the inner li's.
		FragmentPosition end = html.getNameFinder(tag.getName()).findEndTag(tag.getPosition().getEnd());
		return html.getCharData(new FragmentPosition(tag.getPosition().getEnd(),
				end.getStart() - tag.getPosition().getEnd())).toString();
	}
}
