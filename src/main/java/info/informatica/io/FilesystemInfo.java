package info.informatica.io;

import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 *  Información sobre el sistema de archivos existente.
 */
public class FilesystemInfo {

   /* Indica que no hay carácter (p. ej. sin separador de volumen) */
   static final char NOCHAR = 10;
   /**
    * Set in declaration order by calling overridable methods: getCaseSensitivity reads
    * file_separator, so that field must stay above casesens. A subclass override runs before the
    * subclass's own fields are set.
    */
   final String dir_back = getUpperDirectorySymbol();
   final String file_separator = getFileSeparatorSymbol();
   final String dir_cwd = getCurrentWorkingDirectorySymbol();
   final char disk_separator = getVolumeSeparatorChar();
   final boolean casesens = (getCaseSensitivity());

   /**
    * Los directorios.
    */
   protected String getUpperDirectorySymbol() {
      return "..";
   }

   /**
    * El separador de file
    */
   protected String getFileSeparatorSymbol() {
      // Runs with this class's own permissions so that, under a security manager, less privileged
      // callers do not block the property read.
      return AccessController.doPrivileged(new PrivilegedAction<String>() {
         public String run() {
            return System.getProperty("file.separator");
         }
      });
   }

   /**
    * El símbolo del directorio actual.
    */
   protected String getCurrentWorkingDirectorySymbol() {
      return ".";
   }
   
   /**
    * El separador de volumen.
    */
   protected char getVolumeSeparatorChar() {
      // Only backslash-separated systems get the ':' volume separator.
      return getFileSeparatorSymbol().equals("\\") ? ':' : FilesystemInfo.NOCHAR;
   }

   /**
    * Si es case sensitive la referencia a un path.
    */
   protected boolean getCaseSensitivity() {
      // Backslash-separated systems are taken as case insensitive.
      return !file_separator.equals("\\");
   }

   /**
    * Construye un path con prefijo.
    */
   public String getQualifiedPath(String disk_prefix, String path) {
      // Null stays null; without a volume separator the path is returned without a prefix.
      // Example: "c" and "\\dir" give "c:\\dir".
      if (path == null) {
         path = null;
      }
      else if (disk_separator != FilesystemInfo.NOCHAR) {
         StringBuffer sb = new StringBuffer(path.length() + 4);
         sb.append(disk_prefix).append(disk_separator).append(path);
         path = sb.toString();
      }
      return path;
   }

   /**
    * Devuelve la path relativa al volumen partiendo del path.
    */
   public String getVolumePath(String volume, String qpath) {
      // Example: volume "c" and "c:\\dir" give "\\dir"; another volume gives null. A path with no
      // separator, or starting with it, is returned unchanged. The volume comparison is
      // case-sensitive.
      if (disk_separator != FilesystemInfo.NOCHAR) {
         int i = qpath.indexOf(disk_separator);
         if (i > 0) {
            if (!volume.equals(qpath.substring(0,i)))
               return null;
            qpath = qpath.substring(i+1);
         }
      }
      return qpath;
   }

   /**
    * El File System es case sensitive?
    */
   public boolean isCaseSensitive() {
      return casesens;
   }

   /**
    *  Crea un TokenizedPath partiendo de path.
    */
   public TokenizedPath getTokenizedPath(String path) {
      return new TokenizedPath(path);
   }

   /**
    * Devuelve el fichero con su path canónico, creando antes los directorios
    * padre que no existan.
    * 
    * @param fich el nombre del fichero
    */
   @SuppressWarnings("all")
   public static File createFileInDir(String fich) throws IOException {
      File file = new File(fich);
      File canonical = new File(file.getCanonicalPath());
      File pdir = new File(canonical.getParent());

      // Example with only /a existing and file /a/b/c/f: pdir is /a/b/c; the inner loop climbs to
      // /a/b, whose parent exists, creates it and then /a/b/c. Each outer pass creates one more
      // missing level until pdir is a directory.
      while (!pdir.isDirectory()) {
         File dir = pdir;
         for (;;) {
            dir = new File(dir.getParent());
            File dirparent = new File(dir.getParent());
            if (!dirparent.isDirectory())
               continue;
            boolean made = dir.mkdir();
            if (!pdir.mkdir() && !made)
               throw new IOException("Cannot create directory " + pdir);
            break;
         }
      }
      return canonical;
   }
   
   /**
    * Un path tokenizado.
    */
   public class TokenizedPath {
      private int pathlength;
      private String disk_prefix;
      private ArrayList<String> tkpath;

      /**
       * Construye un TokenizedPath.
       */
       @SuppressWarnings("synthetic-access")
      public TokenizedPath(String path) {
         int i;
         String unprefixed_path;

         if (path == null)
            throw new NullPointerException("Null path specified");
         pathlength = path.length();
         // The prefix is split off only when the volume separator comes after at least one
         // character.
         if ((disk_separator != FilesystemInfo.NOCHAR) && ((i = path.indexOf(disk_separator)) > 0)) {
            disk_prefix = path.substring(0,i);
            unprefixed_path = path.substring(i+1);
         }
         else {
            disk_prefix = null;
            unprefixed_path = path;
         }

         // Los paths relativos se toman desde el directorio "user.dir"
         if (!unprefixed_path.startsWith(file_separator)) {
            // A volume prefix of "user.dir" is taken off, and kept as the path's when it has none.
            String cwd = System.getProperty("user.dir");
            if ((disk_separator != FilesystemInfo.NOCHAR) && ((i = cwd.indexOf(disk_separator)) > 0)) {
               if (disk_prefix == null)
                  disk_prefix = cwd.substring(0,i);
               cwd = cwd.substring(i+1);
            }
            unprefixed_path = cwd+file_separator+unprefixed_path;
         }
         if (unprefixed_path.endsWith(file_separator))
            unprefixed_path = unprefixed_path.substring(0, unprefixed_path.length() - 1);
         // On case-insensitive systems both parts are lowercased, so tokens compare equal whatever
         // case was given.
         if (!casesens) {
            unprefixed_path = unprefixed_path.toLowerCase();
            if (disk_prefix != null)
               disk_prefix = disk_prefix.toLowerCase();
         }

         // Trocea el path, resolviendo los ".." y descartando los "."
         tkpath = new ArrayList<String>();
         // dircount is the index of the last kept token. Example: "/a/./b/../c" gives [a, c]; a
         // ".." with nothing left to remove is ignored.
         int dircount = -1;
         StringTokenizer st = new StringTokenizer(unprefixed_path,file_separator);
         while (st.hasMoreTokens()) {
            String dir = st.nextToken();
            if (dir_back.equals(dir)) {
               if (dircount >= 0) {
                  tkpath.remove(dircount);
                  dircount--;
               }
            }
            else if ((dir_cwd != null) && dir_cwd.equals(dir)) {
               continue;
            }
            else {
               tkpath.add(dir);
               dircount++;
            }
         }

      }

      /**
       * El prefijo del volumen.
       */
      public String getVolumePrefix() {
         return disk_prefix;
      }

      /**
       * El ítem único en la posición i.
       */
      public String getToken(int i) {
         return tkpath.get(i);
      }

      /**
       * El path absoluto sin prefijo.
       */
      public String getAbsolutePath() {
         // With no tokens the result is empty; pathlength only sizes the buffer.
         StringBuffer sb = new StringBuffer(pathlength);
         for (Iterator<String> it = tkpath.iterator(); it.hasNext(); )
            sb.append(file_separator).append(it.next());
         return sb.toString();
      }

      /**
       * El path absoluto cualificado, con el prefijo de volumen.
       */
      public String getQualifiedPath() {
         StringBuffer sb = new StringBuffer(pathlength);
         if (disk_prefix != null)
            sb.append(disk_prefix).append(disk_separator);
         for (Iterator<String> it = tkpath.iterator(); it.hasNext();)
            sb.append(file_separator).append(it.next());
         return sb.toString();
      }

      /**
       * Lo convierte en un array de Strings, cada String es un token.
       */
      public String[] toArray() {
         return tkpath.toArray(new String[0]);
      }

      /**
       * Iterador sobre los tokens del path.
       */
      public Iterator<String> iterator() {
         return tkpath.iterator();
      }

      /**
       * Nº de tokens en el path.
       */
      public int tokenCount() {
         return tkpath.size();
      }

      /**
       * Devuelve una representación de la clase.
       */
      public String toString() {
         return getQualifiedPath();
      }

   }
   // TokenizedPath
   
}
// FilesystemInfo
