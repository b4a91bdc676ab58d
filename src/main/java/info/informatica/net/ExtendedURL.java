package info.informatica.net;

/**
 * Helpers to read parts of URLs.
 */
public final class ExtendedURL {

  /**
   * Retrieves the value of a query parameter from an encoded URL.
   * @param pname Name of the parameter to retrieve its value.
   * @param url URL with parameters.
   * @return the value of the first occurrence with that name.
   */
  public static String
  getQueryParam(String pname, final String url)
  {
      int i, l;
  
      i = url.indexOf('?');
      if (i == -1)
      return null;
  
      i = url.indexOf(pname + '=', i + 1);
      while (i != -1 && "?&".indexOf(url.charAt(i - 1)) == -1)
      i = url.indexOf(pname + '=', i + 1);
      if (i == -1)
      return null;
  
      // The value runs to the next '&' or the end, and is returned undecoded; e.g. "x" in
      // "a?x=1&y=2" gives "1".
      i += pname.length() + 1;
      l = url.indexOf('&', i);
      if (l == -1)
          l = url.length();
      return url.substring(i, l);
  }
  
}
