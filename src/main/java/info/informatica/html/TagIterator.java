/*
 * Walks the tags of a TagFinder one at a time as a read-only Iterator. The next tag is fetched
 * ahead, in the constructor and after each nextTag call, so hasNext only checks whether that tag
 * exists. Each search resumes at the end of the tag last returned.
 */
package info.informatica.html;

import info.informatica.doc.FragmentPosition;
import info.informatica.html.tag.HTMLTag;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class TagIterator implements Iterator {
	private HTMLTag nexttag;
	private TagFinder finder;
	private FragmentPosition pos;
	
	protected TagIterator ( TagFinder finder ) {
		this.finder = finder;
		// The position ends at 0, so the first search starts at the beginning of the text.
		this.pos = new FragmentPosition ( 0, 0 );
		setNextTag ( );
	}
	
	public Object next ( ) {
		return nextTag ( );
	}
	
	public HTMLTag nextTag ( ) {
		if ( this.nexttag == null ) throw new NoSuchElementException ( );
		HTMLTag lasttag = this.nexttag;
		setNextTag ( );
		return lasttag;
	}

	public boolean hasNext() {
		return this.nexttag != null;
	}

	public void remove() {
		throw new UnsupportedOperationException ( );
	}

	private void setNextTag ( ) {
		this.nexttag = this.finder.getNextTag ( this.pos.getEnd ( ) );
		if ( this.nexttag != null ) this.pos = this.nexttag.getPosition ( );
	}
}
