/*
 * Exercises HTMLFragment on small literal fragments: reading tags, attributes and data, with the
 * parser's tagmap giving typed tag classes; editing the text by position, tag and iterator; and
 * turning markup into plain or entity text. Edits are checked against the whole string, so spacing
 * matters.
 */
package info.informatica.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import info.informatica.doc.FragmentPosition;
import info.informatica.html.tag.Attributes;
import info.informatica.html.tag.BaseFont;
import info.informatica.html.tag.Font;
import info.informatica.html.tag.HTMLTag;
import info.informatica.html.tag.Paragraph;
import info.informatica.html.tag.TableData;
import info.informatica.html.tag.TableRow;
import info.informatica.html.tag.TagParser;
import info.informatica.html.tag.TagValidationException;

import org.junit.Test;

/**
 * The HTML jobs of HTMLFragment: parse, edit, and turn into text.
 */
public class HTMLFragmentTest {

	@Test
	public void parsesByNameAndIdWithAttributesDataAndTypedTags() throws Exception {
		HTMLFragment html = new HTMLFragment("<div ><a name=\"Top\">x</a>"
				+ "<img src=a.png alt=\"a b\" hidden width=10><b>bold</b>"
				+ "<table><tr valign=top><td align=right style=\"color: red\">c1</td></tr></table>"
				+ "<p align=center>para</p><font color=red>f</font><basefont size=5></div>");
		assertNull(html.getTagByName("div").getAttributes().getAttribute("class"));
		assertEquals("a", html.getTagById("top").getName());
		// Attributes keep source order and lose their quotes, and a valueless one such as hidden
		// maps to null; spaces on either side of the equals sign are skipped.
		assertEquals("{src=a.png, alt=a b, hidden=null, width=10}",
				html.getTagByName("img").getAttributes().getAttributeMap().toString());
		assertEquals("{type=checkbox, name=c1, checked=null}", new HTMLFragment("<input type=checkbox name=\"c1\" checked>")
				.getTagByName("input").getAttributes().getAttributeMap().toString());
		assertEquals("{size=5}", new HTMLFragment("<font size= 5>").getTagByName("font").getAttributes().getAttributeMap().toString());
		assertEquals("/x", new HTMLFragment("<a href =\"/x\">").getTagByName("a").getAttributes().getAttribute("href"));
		// img has no content, so its data is null; the block at index 0 includes both b tags.
		assertNull(html.getTagDataByName("img"));
		assertEquals("bold", html.getTagDataByName("b").toString());
		assertEquals("<b>bold</b>", html.getTagBlockByName("b", 0).toString());
		int n = 0;
		for (TagIterator it = html.getAllTags(); it.hasNext(); it.next()) n++;
		// End tags count too: ten start tags and eight end tags (img and basefont have none) make
		// 18.
		assertEquals(18, n);

		TagParser parser = html.getTagParser();
		// With the default tagmap plus entries for p, font and basefont, getTagByName returns
		// typed tags; the finally clears tagmap even when an assertion fails.
		parser.initDefaultTagmap();
		try {
			parser.tagmap.put("p", Paragraph.class.getName());
			parser.tagmap.put("font", Font.class.getName());
			parser.tagmap.put("basefont", BaseFont.class.getName());
			HTMLTag td = html.getTagByName("td");
			assertTrue(td instanceof TableData);
			// right reads as 2, the p's center as 0.
			assertEquals(2, td.getAlignment());
			assertEquals("red", td.getStyle().getPropertyValue("color"));
			assertTrue(html.getTagByName("tr") instanceof TableRow);
			assertEquals(0, html.getTagByName("p").getAlignment());
			assertTrue(html.getTagByName("p") instanceof Paragraph);
			assertTrue(html.getTagByName("font") instanceof Font);
			assertEquals(5, ((BaseFont) html.getTagByName("basefont")).getSize());
			// The non-numeric size parses without error; only getSize throws.
			try {
				((BaseFont) new HTMLFragment("<basefont size=big>").getTagByName("basefont")).getSize();
				fail();
			} catch (TagValidationException e) {
			}
		} finally {
			parser.tagmap = null;
		}
	}

	@Test
	public void editsTheText() throws Exception {
		HTMLFragment html = new HTMLFragment("<p>a<script>x()</script><i>b</i></p><br>");
		// removeBlock drops the script with its content; removePair drops only the i tags and
		// keeps b.
		html.removeBlock(html.getTagByName("script"));
		assertEquals("<p>a<i>b</i></p><br>", html.toString());
		html.removePair(html.getTagByName("i"));
		assertEquals("<p>ab</p><br>", html.toString());
		FragmentPosition br = html.findTagByName("br");
		// Traced: after the replace the text is <p>ab</p><hr>; inserting at offset 4 puts - after
		// a, ! follows hr, and removing 3 characters from 0 drops <p>.
		html.replace(br, "<hr>");
		html.insertBefore(new FragmentPosition(4, 0), "-");
		html.insertAfter(html.findTagByName("hr"), "!");
		html.remove(new FragmentPosition(0, 3));
		assertEquals("a-b</p><hr>!", html.toString());

		html = new HTMLFragment("<b>1</b><b>2</b>");
		HTMLTag b = html.getTagByName("b");
		b.align(2);
		html.update(b);
		assertEquals("<b   align=\"right\">1</b><b>2</b>", html.toString());

		Attributes attributes = new HTMLFragment("<input checked name=c1 hidden  id=c1>").getTagByName("input").getAttributes();
		attributes.setAttribute("checked", "yes");
		// checked gets a quoted value in place; removing hidden takes the one space before it,
		// leaving the two that followed.
		attributes.removeAttribute("hidden");
		assertEquals(" checked=\"yes\" name=c1  id=c1", attributes.toString());

		html = new HTMLFragment("<u>1</u>-<u>2</u>+<u>3</u>");
		TagIterator it = html.getTagsByName("u");
		it.next();
		// remove deletes the current u and its end tag but keeps the content, and iteration goes
		// on over the shortened text: the second u is skipped, the third removed.
		it.remove();
		it.next();
		it.next();
		it.remove();
		assertEquals("1-<u>2</u>+3", html.toString());

		html = new HTMLFragment("<div><div>a</div></div>");
		it = html.getTagsByName("div");
		it.nextTag();
		// Removing the outer div first pairs it with the last end tag, so the inner div is still
		// whole for the second remove.
		it.remove();
		it.nextTag();
		it.remove();
		assertEquals("a", html.toString());
	}

	@Test
	public void turnsIntoText() {
		HTMLFragment html = new HTMLFragment("<p>a<!-- <b>c</b> -->b</p>\n<i>Espa&ntilde;a &amp; &lt;x&gt;</i>");
		// The comment becomes 17 spaces, its exact length, so later offsets do not move; eraseTags
		// then puts one space per tag, and toPureText also decodes entities and collapses
		// whitespace.
		assertEquals("<p>a" + "                 " + "b</p>\n<i>Espa&ntilde;a &amp; &lt;x&gt;</i>", html.eraseComments());
		assertEquals(" a                 b \n Espa&ntilde;a &amp; &lt;x&gt; ", html.eraseTags());
		assertEquals("a b España & <x>", html.toPureText());
		// charToEntity encodes every &, even one that starts an entity; entityToChar decodes one
		// level only and leaves an entity it does not convert as written.
		assertEquals("&lt;a&gt; &amp;lt; Espa&ntilde;a", HTMLUtil.charToEntity("<a> &lt; España"));
		assertEquals("&lt; \"", HTMLUtil.entityToChar("&amp;lt; &quot;"));
		assertEquals("&acute;", HTMLUtil.entityToChar("&acute;"));
	}
}
