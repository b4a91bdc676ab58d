package info.informatica.io;

import java.util.StringTokenizer;

public class FilePatternSpec {

   private FilesystemInfo fsinfo;

   /** El asterisco * */
   final String file_anystr;
   /**
    * El carácter correspondiente a la '?' cuando se puede usar ese carácter en
    * los objetos File.
    */
   final char file_anychar;

   /**
    * Construye un FilePatternSpec para el sistema de archivos dado.
    */
   @SuppressWarnings("synthetic-access")
   public FilePatternSpec(FilesystemInfo fsinfo) {
      this.fsinfo = fsinfo;
      file_anystr = "*";
      // '?' is a wildcard only where the separator is a backslash; elsewhere file_anychar is
      // NOCHAR and '?' is matched as an ordinary character.
      if (fsinfo.file_separator.equals("\\"))
         file_anychar = '?';
      else
         file_anychar = FilesystemInfo.NOCHAR;
   }

   /**
    * Devuelve el path en el qual NO hay wildcards.
    */
   public String getNonWildcardPath(String path) {
      int j;
      int i = path.indexOf(file_anystr);
      if ((j = path.indexOf(file_anychar)) == -1)
         j = i;
      // i becomes the earlier of the two wildcard positions, or -1 when there is none.
      if ((i == -1) || ( i > j ))
         i = j;
      if (i != -1) {
         if (--i == -1) {
            path = null;
         }
         else {
            j = path.lastIndexOf(fsinfo.file_separator,i);
            if (j == -1)
               path = null;
            else
               path = path.substring(0,j+1);
         }
      }
      return path;
   }

   /**
    * El primer path que contiene wildcards.
    */
   public String getFirstWildcardPath(String path) {
      String s = null;
      int i = path.indexOf(file_anystr);
      int j = path.indexOf(file_anychar);
      if ((i != -1) || (j != -1)) {
         if ((j != -1) && ((i > j) || (i == -1)))
            i = j;
         if (i != 0) {
            if ((j = path.indexOf(fsinfo.file_separator,i)) != -1)
               s = path.substring(0,j);
         }
      }
      return s;
   }

   /**
    * Retorna si el path contiene wildcards.
    */
   public boolean hasWildcards(String path) {
      return (path.indexOf(file_anystr) >= 0) || (path.indexOf(file_anychar) >=
            0);
   }

   /**
    * Construye un FilePattern desde un pattern relativo (o no absoluto) al
    * FileSystem globalemente definido.
    */
   public FilePattern getFilePattern(String patternPath) {
      return new FilePattern(patternPath);
   }

   /**
    * Un patrón de nombres de fichero con wildcards.
    */
   public class FilePattern {

      private String patternspec;

      /** Construye el FilePattern a partir de su especificación. */
      FilePattern(String spec) {
         patternspec = spec;
      }

      /** El string con el FilePattern entero, paths, spec, etc... */
      public String toString() {
         return patternspec;
      }

      /**
       * Devuelve si name pasa o no el FilePatternSpec.
       * 
       * @param name
       *        el filename
       */
      public boolean match(String name) {
         // The pattern is split with the wildcards kept as tokens; i is the position in name and
         // toktype says whether the literal follows '*' (1), '?' (2) or neither (0). An empty
         // pattern matches every name.
         boolean result = false;
         StringTokenizer st;

         if (file_anychar == FilesystemInfo.NOCHAR)
            st = new StringTokenizer(patternspec,file_anystr,true);
         else
            st = new StringTokenizer(patternspec,file_anystr + file_anychar,true);

         int ntk = 0;
         int nl = name.length();
         int i=0, toktype=0;
         for (; st.hasMoreTokens(); ) {
            ntk++;
            String s = st.nextToken();
            if (s.equals(file_anystr)) {
               toktype = 1;
               continue;
            }
            else if (s.charAt(0) == file_anychar) {
               if (toktype == 2)
                  i++;
               toktype = 2;
               continue;
            }

            switch(toktype) {
               case 1: 	{
                  int j;
                  int imax = nl-s.length();
                  // Finds the first occurrence of the literal at or after i; when it is the last
                  // token, only the occurrence that ends the name counts.
                  if (!st.hasMoreTokens() && i < imax)
                     i = imax;
                  for (; i<=imax; i++) {
                     j = i + s.length();
                     if (s.equals(name.substring(i, j)))
                        break;
                  }
                  if ((i > imax) || ((i < imax) && !st.hasMoreTokens()))
                     return result;
                } break;
               case 2: {
                  int j = ++i + s.length();
                  if (j <= nl) {
                     if (!s.equals(name.substring(i, j)))
                        return result;
                  }
                  else
                     return result;
               } break;
               default: {
                  int j = i + s.length();
                  if ((name.length() < s.length()) || !s.equals(name.substring(i,j)))
                     return result;
               }
            }
            toktype = 0;
            i += s.length();
         }
         // a trailing '*' takes the rest of the name; otherwise the pattern must reach its end
         return toktype == 1 || i + (toktype == 2 ? 1 : 0) == nl;
      }

   }

}
