/*
 * Extends InvocationList with a source type and a use for each argument. These are kept in two
 * lists parallel to the argument classes that the superclass stores, and ClassAssociation reads
 * them to build each argument at call time.
 */
package info.informatica.io;

import info.informatica.lang.InvocationList;

import java.util.ArrayList;
import java.util.List;

public class Invocator extends InvocationList
{
   private List<String> types = new ArrayList<String>();
   private List<String> uses = new ArrayList<String>();

   /**
    * Synchronized so the three lists grow together and index i always describes one argument.
    */
   public synchronized void addArgument(String arg_class, String arg_type, String arg_use)
   {
      addArgument(arg_class);
      types.add(arg_type);
      uses.add(arg_use);
   }

   public List<String> getArgTypes()
   {
      return types;
   }

   public List<String> getArgUses()
   {
      return uses;
   }

   /**
    * Writes the element layout that the Associator parser reads.
    */
   public String toString()
   {
      StringBuffer sb = new StringBuffer(128);
      sb.append("<invocation>");
      if (membername != null)
         sb.append("\t<member-name>\n").append(membername).append("\n\t</member-name>");

      int sz=classes.size();
      if (sz>0) {
         sb.append("\n\t<argument-list>\n");
         for (int i=0; i<sz; i++)
            sb.append("\t<argument>\n\t<arg-class>\n").append(classes.get(i)).append("\n\t</arg-class>\n") 
                 .append("\t<arg-type>\n").append(types.get(i)).append("\n\t</arg-type>\n")
              .append("\t<arg-use>\n").append(uses.get(i)).append("\n\t</arg-use>\n\t</argument>\n");
         sb.append("\n\t</argument-list>");
      }
      sb.append("</invocation>");
      return sb.toString();
   }

}
