package info.informatica.io;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

/**
 *  Visualiza en System.out todos los ficheros con wildcards '*' y '?'.
 */
public final class Dir {

   /**
    * Needs the wildcard path as args[0]; without it an ArrayIndexOutOfBoundsException is thrown.
    */
   public static void main(String[] args) {
      WildcardFilter filter = new WildcardFilter();
      filter.setWildcardPath(args[0]);

      System.out.println("Directory contents of "+args[0]);

      String[] dirs = filter.getAllDirs();
      if (dirs == null)
         dirs = new String[0];
      Vector<String> found = new Vector<String>(dirs.length);
      String[] entries;
      for (int i=0; i<dirs.length; i++) {
         String base;
         File dir;
         // The filter is reset per directory, so list() below matches against that directory's own
         // pattern.
         filter.setWildcardPath(dirs[i]);
         base = Dir.baseName(filter.getFilePatternSpec().getNonWildcardPath(dirs[i]));

         dir = new File(base);
         // list returns null when base is not a readable directory; such entries are skipped.
         if ((entries = dir.list(filter)) == null) {
            continue;
         }
         for (int j=0; j<entries.length; j++) {
            if (base.endsWith(File.separator))
               found.addElement(base+entries[j]);
            else
               found.addElement(base+File.separator+entries[j]);
         }
      }
      entries = new String[found.size()];
      for (int i=0; i<entries.length; i++)
         entries[i] = found.elementAt(i);

      // Sorted lexicographically on the full path.
      Arrays.sort(entries);
      for (int i=0; i<entries.length; i++)
         System.out.println(entries[i]);
      System.out.println("Total "+entries.length+" archives.");
   }

   /**
    * De un path resulta un directorio, si es directorio se utiliza tal cual,
    * si no, se recoge su parte 'path'.
    * 
    * @param path el nombre del directorio o archivo.
    * @return el directorio existente.
    **/
   public static String baseName(String path) {
      File f = new File(path);
      // A file yields its parent; a directory, or a path that does not exist, yields its absolute
      // path.
      return f.isFile() ? f.getParent() : f.getAbsolutePath();
   }

}
