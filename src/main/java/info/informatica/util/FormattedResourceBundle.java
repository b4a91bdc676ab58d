/*
 * Loads a key=value text resource line by line into a table of plain strings and MessageFormat
 * patterns, and answers lookups from it. A lookup falls back through the chain of parent bundles
 * that setParent builds. getLocalBundle builds resource names from a base name and a locale and
 * tries them from the most specific to the least, and the first one that loads wins. Every reader
 * method goes through getObject, so a key found neither here nor in any parent raises
 * MissingResourceException.
 */
package info.informatica.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;

public final class FormattedResourceBundle  {

	private Hashtable<String, Object>  lista;
	private FormattedResourceBundle parent;
	private String res_name;

	private FormattedResourceBundle(String resname, InputStream is) throws IOException {
		lista = new Hashtable<String, Object>(22);
		parent = null;
		res_name = resname;
		// The reader uses the platform default charset, so a resource must be encoded in it.
		BufferedReader re=new BufferedReader(new InputStreamReader(is));
		while(true) {
			String s=re.readLine();
			if (s==null) break;
			// Split at the first '='. A line with no '=', such as a blank one, is skipped.
			int i=s.indexOf('=');
			if (i<0) continue;
			String clave=s.substring(0,i);
			s=s.substring(i+1);
			// Only values containing "{0" are compiled as MessageFormat. Any other value is kept
			// as raw text, and formatString then returns it unchanged, ignoring the arguments.
			if (s.indexOf("{0")!=-1) {
				lista.put(clave,new MessageFormat(s));
			} else {
				lista.put(clave,s);
			}
		}
	}

	public String getString(String key) {
		Object obj = getObject(key);
		if (obj instanceof MessageFormat)
			return ((MessageFormat)obj).toPattern();
		else
			return (String)obj;
	}

	/**
	 * Each formatString overload wraps its arguments in an array for MessageFormat. Int arguments
	 * are boxed as Integer, so they are formatted as numbers in the default locale, for example
	 * 1234 as "1,234" under English.
	 */
	public String formatString(String key, String arg1) {
		String s;
		Object obj = getObject(key);
		if (obj instanceof MessageFormat) {
			Object[] o = new Object[1];
			o[0] = arg1;
			s = ((MessageFormat)obj).format(o);
		} else {
			s = (String)obj;
		}
		return s;
	}

	public String formatString(String key, String arg1, String arg2) {
		String s;
		Object obj = getObject(key);
		if (obj instanceof MessageFormat) {
			Object[] o = new Object[2];
			o[0] = arg1;
			o[1] = arg2;
			s = ((MessageFormat)obj).format(o);
		} else {
			s = (String)obj;
		}
		return s;
	}

	public String formatString(String key, String arg1, int arg2) {
		String s;
		Object obj = getObject(key);
		if (obj instanceof MessageFormat) {
			Object[] o = new Object[2];
			o[0] = arg1;
			o[1] = new Integer(arg2);
			s = ((MessageFormat)obj).format(o);
		} else {
			s = (String)obj;
		}
		return s;
	}
	 
	public String formatString(String key, Object[] args) {
		Object obj = getObject(key);
		if (obj instanceof MessageFormat)
			return ((MessageFormat)obj).format(args);
		else
			return (String)obj;
	}

	public String formatString(String key, int i) {
		String s;
		Object obj = getObject(key);
		if (obj instanceof MessageFormat) {
			Object[] o = new Object[1];
			o[0] = new Integer(i);
			s = ((MessageFormat)obj).format(o);
		} else {
			s = (String)obj;
		}
		return s;
	}

	public void setParent(FormattedResourceBundle parent) {
		this.parent = parent;
	}

	/**
	 * Searches this table first, then recurses into the parent. When the parent also lacks the
	 * key, the exception comes from the parent and names the parent's resource. The null check
	 * that follows is therefore reached only when there is no parent.
	 */
	private Object getObject(String key) throws MissingResourceException {
		Object obj = lista.get(key);
		if (obj == null) {
			if (parent != null) obj = parent.getObject(key);
			if (obj == null)
				throw new MissingResourceException("Can't find resource for key",
					res_name, key);
		}

		return obj;
	}

	/**
	 * With a parent, the keys come in two passes: first this bundle's own keys, then the parent's
	 * keys except those this bundle already defines.
	 */
	public Enumeration<String> getKeys() {
		Enumeration<String> enu;
		if (parent != null)
			enu = new Enumeration<String>() {
				private Enumeration<String> theseKeys = lista.keys();
				private Enumeration<String> parentKeys = parent.getKeys();
				// A one-key lookahead: the key that the next call to nextElement will hand out, or
				// null once both sources are exhausted.
				private String o = null;
				public boolean hasMoreElements() {
					// The first call primes the lookahead, so that o holds a key before it is
					// tested.
					if (o == null)
						nextElement();
					return (o != null);
				}

				// Returns the key fetched on the previous call and moves the lookahead forward.
				public String nextElement() {
					String ret;
					ret = o;
					if (theseKeys != null && theseKeys.hasMoreElements()) {
						o = theseKeys.nextElement();
					} else {
						theseKeys = null;
						o = null;
						while (o == null && parentKeys.hasMoreElements()) {
							o = parentKeys.nextElement();
							// Skips a parent key that this bundle overrides, so each key is listed
							// once.
							if (lista.containsKey(o))
								o = null;
						}

					}
					return ret;
				}

			};
		else
			enu = lista.keys();
		return enu;
	}

	public static FormattedResourceBundle getLocalBundle(String baseName) throws MissingResourceException {
		return getLocalBundle(baseName, Locale.getDefault());
	}

	public static FormattedResourceBundle getLocalBundle(String baseName, Locale locale) {
		return getLocalBundle(baseName, locale, null);
	}

	public static FormattedResourceBundle getLocalBundle(String baseName, Locale locale, ClassLoader loader)
		throws MissingResourceException {
		FormattedResourceBundle rb;
		// Turns a dotted base name into a resource path, for example "app.Messages" into
		// "app/Messages".
		String baseFileName = baseName.replace('.', '/');
		String co = locale.getCountry();
		String la = locale.getLanguage();
		String va = locale.getVariant();
		if (la != null) {
			if (va.length() > 0) {
				// A locale with a variant, such as en_US_V, yields "_US_en_V".
				String localeName = "_" + co + "_" + la + "_" + va;
				rb = loadBundle(baseFileName, localeName, loader);
				if (rb != null) return rb;
			} else {
				// For en_US this builds "_US_en": the country comes before the language.
				String localeName = "_" + co + "_" + la;
				rb = loadBundle(baseFileName, localeName, loader);
				if (rb != null) return rb;
			}
		}
		// When the locale has no country, getCountry is empty, so the name becomes just "_".
		String localeName = "_" + co;
		rb = loadBundle(baseFileName, localeName, loader);
		if (rb == null) {
			rb = loadBundle(baseFileName, null, loader);
			if (rb == null)
				throw new MissingResourceException(
						"Can't find formatted resource for base name ",
						baseName + "_" + locale.toString(), "");
		}
		return rb;
	}

	/**
	 * Returns null when the resource is absent or an IOException occurs while reading, so the
	 * caller moves on to the next candidate. Every other failure is rethrown after the stream is
	 * closed.
	 */
	private static FormattedResourceBundle loadBundle(String baseFileName, String localeName, ClassLoader loader) {
		String resName;

		if (localeName != null)
			resName = baseFileName + localeName + ".properties";
		else
			resName = baseFileName + ".properties";
		InputStream is = loadResource(resName, loader);
		if (is != null) {
			FormattedResourceBundle bundle;
			try {
				bundle = new FormattedResourceBundle(resName, is);
			} catch(IOException e) {
				try { is.close();} catch(Exception e2) {}
				return null;
			} catch(Throwable e) {
				try { is.close();} catch(Exception e2) {}
				throw e;
			}
			try { is.close();} catch(Exception e) {}
			return bundle;
		} else {
			return null;
		}
	}

	private static InputStream loadResource(final String name,
			final ClassLoader loader) {
		// Runs the resource lookup with this class's own permissions under a security manager.
		return AccessController.doPrivileged(new PrivilegedAction<InputStream>() {
			public InputStream run() {
				// With no loader, the lookup goes through the anonymous action class, so a name
				// without a leading '/' resolves relative to this package.
				return loader != null ? loader.getResourceAsStream(name) : getClass().getResourceAsStream(name);
			}
		});
	}
}
