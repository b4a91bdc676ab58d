/*
 * Resolves a path with wildcards against the file system: setWildcardPath qualifies the path and
 * keeps a pattern for its last segment, accept matches file names against that pattern, and
 * getAllDirs expands the wildcards by listing directories recursively. setWildcardPath must run
 * first, because path and pattern are null until then. Names are lowercased before matching when
 * fsinfo reports a case-insensitive file system.
 */
package info.informatica.io;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 *  Filtra los ficheros cuyo nombre pasa el patrón con wildcards de un path.
 */
public class WildcardFilter implements FilenameFilter {

   private final FilesystemInfo fsinfo = new FilesystemInfo();
   private final FilePatternSpec spec = new FilePatternSpec(fsinfo);
   private String path;
   private FilePatternSpec.FilePattern pattern;

   /**
    * Fija el path con wildcards; los paths relativos se toman desde "user.dir".
    */
   public void setWildcardPath(String wpath) {
      path = fsinfo.getTokenizedPath(wpath).getQualifiedPath();
      // The pattern is built from the text after the last separator; with no separator,
      // lastIndexOf gives -1 and the whole path is used.
      pattern = spec.getFilePattern(path.substring(path.lastIndexOf(fsinfo.file_separator)+1));
   }

   public FilePatternSpec getFilePatternSpec() {
      return spec;
   }

   /**
    * El path con los wildcards de sus directorios resueltos, uno por directorio existente.
    */
   public String[] getAllDirs() {
      List<String> dirs = new ArrayList<String>();
      addDirs(path, dirs);
      return dirs.toArray(new String[dirs.size()]);
   }

   /**
    * Each call resolves only the first wildcard segment, then recurses on the path with that
    * segment replaced by each matching directory name, until no wildcard remains and the finished
    * path is added.
    */
   private void addDirs(String wpath, List<String> dirs) {
      String first = spec.getFirstWildcardPath(wpath);
      if (first == null) {
         dirs.add(wpath);
         return;
      }
      String base = spec.getNonWildcardPath(first);
      FilePatternSpec.FilePattern dirpattern = spec.getFilePattern(first.substring(base.length()));
      // list() gives null when base is not a readable directory, and then this branch adds
      // nothing.
      String[] names = new File(base).list();
      if (names == null)
         return;
      // The matching name is joined to base with no separator added, and the rest of wpath after
      // first follows unchanged.
      for (int i=0; i<names.length; i++)
         if (new File(base, names[i]).isDirectory() && dirpattern.match(casedName(names[i])))
            addDirs(base+names[i]+wpath.substring(first.length()), dirs);
   }

   private String casedName(String name) {
      return fsinfo.isCaseSensitive() ? name : name.toLowerCase();
   }

   public boolean accept(File dir, String name) {
      return pattern.match(casedName(name));
   }

}
