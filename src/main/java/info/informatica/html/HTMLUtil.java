package info.informatica.html;

/**
 * Misc HTML utilities.
 */
public class HTMLUtil {

  /**
   * Converts spanish characters and HTML special characters to HTML entities
   * @param t string to convert
   * @return string containing HTML entities
   */
  public static String charToEntity(String t) {
    
    int tl = t.length();
    // Leaves room for entity growth: 10% extra plus 16. For example, 100 chars gives a capacity of
    // 126.
    StringBuffer sb = new StringBuffer((int) (tl*1.1) + 16);
    
    int i=-1;
    while (++i < tl) {
      String s = charToEntity(t.charAt(i));
      // null means the character needs no entity and is copied unchanged.
      if (s==null) {
        sb.append(t.charAt(i));
      } else {
        sb.append(s);
      }
    }
    
    return sb.toString();
  }

  /**
   * Converts one char to its html entity representation. If the character
   * does not need to be encoded, it returns null.
   * @param c character to be converted to an entity
   * @return entity for the character specified or <code>null</code>
   */
  public static String charToEntity(char c) {
    String s;
    
    // Apostrophe and all characters not listed are left as they are.
    switch (c) {
    case 'ñ': 
      s = "&ntilde;";
      break;
    case 'Ñ': 
      s = "&Ntilde;";
      break;
    case 'á': 
      s = "&aacute;";
      break;
    case 'Á': 
      s = "&Aacute;";
      break;
    case 'é': 
      s = "&eacute;";
      break;
    case 'É': 
      s = "&Eacute;";
      break;
    case 'í': 
      s = "&iacute;";
      break;
    case 'Í': 
      s = "&Iacute;";
      break;
    case 'ó': 
      s = "&oacute;";
      break;
    case 'Ó': 
      s = "&Oacute;";
      break;
    case 'ú': 
      s = "&uacute;";
      break;
    case 'Ú': 
      s = "&Uacute;";
      break;
    case 'ç': 
      s = "&ccedil;";
      break;
    case 'Ç': 
      s = "&Ccedil;";
      break;
    case 'à': 
      s = "&agrave;";
      break;
    case 'À': 
      s = "&Agrave;";
      break;
    case 'è': 
      s = "&egrave;";
      break;
    case 'È': 
      s = "&Egrave;";
      break;
    case 'ì': 
      s = "&igrave;";
      break;
    case 'Ì': 
      s = "&Igrave;";
      break;
    case 'ò': 
      s = "&ograve;";
      break;
    case 'Ò': 
      s = "&Ograve;";
      break;
    case 'ù': 
      s = "&ugrave;";
      break;
    case 'Ù': 
      s = "&Ugrave;";
      break;
    case '"': 
      s = "&quot;";
      break;
    case '>': 
      s = "&gt;";
      break;
    case '<': 
      s = "&lt;";
      break;
    case '&': 
      s = "&amp;";
      break;
    default:
      s = null;
    }
    return s;
  }
  
  /**
   * Converts HTML entities in the string to characters. Accented vowels are
   * replaced by their base letter.
   * @param t string to convert
   * @return decoded string
   */
  public static String entityToChar(String t) {
    
    // Length of every "&xacute;", "&xgrave;" and "&xtilde;" entity. For example, "&eacute;" is 8
    // chars, so decoding resumes right after it.
    final int maxl = 8;
    
    int fin=0;
    int ini;
    int from=0;
    
    int tl = t.length();
    StringBuffer sb = new StringBuffer(tl);

    for (;;) {
     
      // find other occurrences
      ini = t.indexOf("acute;",from);
      int ini2 = t.indexOf("grave;",from);
      int ini3 = t.indexOf("tilde;",from);
      if (ini!=-1) {
        if (ini2!=-1) {
          ini = Math.min(ini, ini2);
        }
        if (ini3!=-1) {
          ini = Math.min(ini, ini3);
        }
      } else if (ini2!=-1) {
        if (ini3!=-1) {
          ini = Math.min(ini2, ini3);
        } else {
          ini = ini2;
        }
      } else if (ini3!=-1) {
        ini = ini3;
      } else {
        break;
      }

      // The entity starts two characters before its suffix, as in "&e" + "acute;".
      ini-=2;
      from = ini+maxl;

      // A match not preceded by '&' is no entity: it is copied unchanged and the search goes on.
      if (ini<0 || t.charAt(ini)!='&') continue;
      
      char c = t.charAt(ini+1);
      
      // Only 'n' maps to an accented letter. Other entities keep the base letter, so "&Aacute;"
      // gives 'A', "&ntilde;" gives 'ñ', and "&Ntilde;" gives 'N'.
      switch(c) {
      case 'n':  // tildes
        c='ñ';
        break;
      }

      sb.append(t.substring(fin, ini)).append(c);
      fin = ini+maxl;
    }
    
    sb.append(t.substring(fin));

    if (t.indexOf("&nbsp;")!=-1) {
      t = sb.toString();
      tl = t.length();
      sb = new StringBuffer(tl);
      fin = 0;
      
      for(;;) {
        ini=t.indexOf("&nbsp;",fin);
        if (ini==-1) {
          sb.append(t.substring(fin));
          break;
        }
        // "&nbsp;" is dropped rather than turned into a space.
        sb.append(t.substring(fin, ini));
        fin=ini+6;
      }
    }
    
    if (t.indexOf("&quot;")!=-1) {
      t = sb.toString();
      tl = t.length();
      sb = new StringBuffer(tl);
      fin = 0;
      
      for(;;) {
        ini=t.indexOf("&quot;",fin);
        if (ini==-1) {
          sb.append(t.substring(fin));
          break;
        }
        sb.append(t.substring(fin, ini)).append('"');
        fin=ini+6;
      }
    }
    
    if (t.indexOf("&gt;")!=-1) {
      t = sb.toString();
      tl = t.length();
      sb = new StringBuffer(tl);
      fin = 0;
      
      for(;;) {
        ini=t.indexOf("&gt;",fin);
        if (ini==-1) {
          sb.append(t.substring(fin));
          break;
        }
        sb.append(t.substring(fin, ini)).append('>');
        fin=ini+4;
      }
    }
    
    if (t.indexOf("&lt;")!=-1) {
      t = sb.toString();
      tl = t.length();
      sb = new StringBuffer(tl);
      fin = 0;
      
      for(;;) {
        ini=t.indexOf("&lt;",fin);
        if (ini==-1) {
          sb.append(t.substring(fin));
          break;
        }
        sb.append(t.substring(fin, ini)).append('<');
        fin=ini+4;
      }
    }
    
    if (t.indexOf("&ccedil;")!=-1 || t.indexOf("&Ccedil;")!=-1) {
      t = sb.toString();
      tl = t.length();
      sb = new StringBuffer(tl);
      fin = 0;
      
      for(;;) {
        ini=t.indexOf("&ccedil;",fin);
        int ini2=t.indexOf("&Ccedil;", fin);
        if (ini==-1 || (ini2!=-1 && ini2<ini)) {
          ini=ini2;
          if (ini==-1) {
            sb.append(t.substring(fin));
            break;
          }
        }
        // Both cases map to lowercase 'ç'.
        sb.append(t.substring(fin, ini)).append('ç');
        fin=ini+8;
      }
    }
    
    if (t.indexOf("&aelig;")!=-1 || t.indexOf("&AElig;")!=-1) {
      t = sb.toString();
      tl = t.length();
      sb = new StringBuffer(tl);
      fin = 0;
      
      for(;;) {
        ini=t.indexOf("&aelig;",fin);
        int ini2=t.indexOf("&AElig;", fin);
        if (ini==-1 || (ini2!=-1 && ini2<ini)) {
          ini=ini2;
          if (ini==-1) {
            sb.append(t.substring(fin));
            break;
          }
        }
        // Both cases become the two letters "ae". 7 is the length of "&aelig;".
        sb.append(t.substring(fin, ini)).append("ae");
        fin=ini+7;
      }
    }
    
    // each check looks at the string before the previous decoding step
    if (t.indexOf("&amp;")!=-1)  {
      t = sb.toString();
      tl = t.length();
      sb = new StringBuffer(tl);
      fin = 0;
      
      for(;;) {
        ini=t.indexOf("&amp;",fin);
        if (ini==-1) {
          sb.append(t.substring(fin));
          break;
        }
        sb.append(t.substring(fin, ini)).append('&');
        fin=ini+5;
      }
    }

    return sb.toString();
  }

}
