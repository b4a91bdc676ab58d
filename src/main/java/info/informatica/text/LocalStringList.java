/*
 * Loads a text file line by line into a list chosen by a locale suffix. A list can chain to a
 * parent whose lines follow its own during iteration. getLocalList builds candidate file names
 * from most to least specific and returns the first one that loadList opens. loadList reads a
 * file-system path through FileReader.
 */
package info.informatica.text;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * This class is used to load a list of strings from a localized file.
 */
public final class LocalStringList
{
	private List<String> lista = new LinkedList<String>();
	private LocalStringList parent = null;
	/**
	 * Holds the suffix used to find the file, such as "_MX_es", not a Locale object.
	 */
	private String locale;

	private LocalStringList(String locale, BufferedReader re) throws IOException
	{
		this.locale = locale;
		String s;
		for (; (s=re.readLine()) != null;) lista.add(s);
	}

	public String getLocaleName() {
		return locale;
	}

	public void setParent(LocalStringList parent) {
		this.parent = parent;
	}

	public boolean isEmpty() {
		return lista.isEmpty();
	}

	public boolean contains(String word) {
		return lista.contains(word);
	}

	public Iterator<String> iterator() {
		Iterator<String> it;
		if (parent != null) {
			it = new Iterator<String>() {
				private Iterator<String> myIt = lista.iterator();
				private Iterator<String> parentIt = parent.iterator();
				// o is a one-element lookahead that hasNext primes by calling next, so the first
				// call on this iterator must be hasNext; calling next before it returns null. Once
				// the own lines run out, myIt is dropped and the parent's iterator supplies the
				// rest, skipping nulls.
				private String o = null;
				public boolean hasNext() {
					if (o == null) {
						next();
					}
					return (o != null);
				}
				public String next() {
					String ret = o;
					if ((myIt != null) && myIt.hasNext()) {
						o = myIt.next();
					} else {
						myIt = null;
						for (o = null; (o == null) && parentIt.hasNext(); o = parentIt.next());
					}
					return ret;
				}
				public void remove() {
					throw new UnsupportedOperationException();
				}
			};
		} else {
			it = lista.iterator();
		}
		return it;
	}

	public static LocalStringList getLocalList(String baseName, String ext) throws IOException {
		return getLocalList(baseName, ext, Locale.getDefault());
	}

	public static LocalStringList getLocalList(String baseName, String ext, Locale locale) throws IOException
	{
		String co = locale.getCountry();
		String la = locale.getLanguage();
		String va = locale.getVariant();

		// First, try to match country, language and variant
		LocalStringList rb;
		if (la != null) {
			if (va != null) {
				// The suffix order is country, then language, then variant. For
				// Locale("es","MX","WIN") with base words and ext txt, the candidates are
				// words_MX_es_WIN.txt, then words_MX_es.txt, then words_MX.txt.
				String localeName = '_'+co+'_'+la+'_'+va;
				rb = loadList(baseName, localeName, ext);
				if (rb != null) return rb;
			}
			String localeName = '_'+co+'_'+la;
			rb = loadList(baseName, localeName, ext);
			if (rb != null) return rb;
		}

		// Then match country only
		String localeName = '_'+co;
		rb = loadList(baseName, localeName, ext);
		if (rb == null) {
			throw new FileNotFoundException("Can't find localized file for base name "+baseName+"_"+locale.toString());
		}
		return rb;
	}

	public static LocalStringList loadList(String baseFileName, String localeName, String ext)
	{
		// A null localeName reads the base file with no suffix.
		String resName = (localeName != null) ? baseFileName+localeName+'.'+ext
											  : baseFileName+'.'+ext;
		BufferedReader re;
		LocalStringList list = null;
		try {
			re = new BufferedReader(new FileReader(resName));
		} catch (FileNotFoundException e) {
			// Returns null for an absent file or a read error, so getLocalList moves on to the
			// next candidate. Once the file is opened, the reader is closed in every case.
			return list;
		}
		if (re != null) {
			try {
				list = new LocalStringList(localeName, re);
			} catch (IOException e) {
				return null;
			} finally {
				try {
					re.close();
				} catch (Exception e) {
				}
			}
			return list;
		}
		return null;
	}
}
