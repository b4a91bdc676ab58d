/*
 * Maps file extensions to ClassAssociation entries and builds an object from an input stream using
 * the entry chosen by extension. Entries come from the built-in "properties" entry of the
 * no-argument constructor, or from an XML description parsed with Commons Digester, whose rules
 * create each ClassAssociation and Invocator and attach them as their elements close. create looks
 * up the entry and hands it the stream and URL. toString writes the map in the same element layout
 * the parser reads.
 */
package info.informatica.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.digester.CallMethodRule;
import org.apache.commons.digester.Digester;

/**
 *  Construye objetos de clases según el conteinido de un InputStream.
 */
public class Associator
{
   /**
    * Keyed by extension; registering a second association under the same extension replaces the
    * first.
    */
   private Map<String,ClassAssociation> assocmap = new HashMap<String,ClassAssociation>();

   /**
    *  Devuelve un associator predefinido
    */

   public Associator()
   {
      try {
         // The first invocator has no member name, so ClassAssociation treats it as a constructor
         // call with no arguments. The second calls load and is passed the stream itself, because
         // its type is "InputStream" and its use is "java.io.InputStream".
         ClassAssociation assoc = new ClassAssociation("java.util.Properties");
         Invocator inv = new Invocator();
         assoc.addInvocation(inv);
         Invocator load = new Invocator();
         load.addArgument("java.io.InputStream","InputStream","java.io.InputStream");
         load.setMemberName("load");
         assoc.addInvocation(load);

         assocmap.put("properties",assoc);
      }
      catch (AssociationException e) {
         throw new IllegalStateException(e.getLocalizedMessage());
      }
   }

   /**
    *  Lee de un flujo XML con los datos relativos a las clases asociadas.
    */
    @SuppressWarnings("unchecked")
    public Associator(InputStream is) throws AssociationException
    {
       Digester digester = new Digester();
       digester.setValidating(false);
       // The Associator stays at the bottom of the stack, so the CallMethodRule with offset 1
       // calls addAssociation on it while the new ClassAssociation is on top.
       digester.push(this);
       digester.addObjectCreate("associator/association",ClassAssociation.class);
       // Each association is added under its extension when it closes; its class-name comes before
       // its invocations, the first of which passes the association (under the Invocator) as param 1.
       digester.addRule("associator/association",new CallMethodRule(1,"addAssociation",2,
             new Class[] {String.class,ClassAssociation.class}));
       digester.addCallParam("associator/association/extension",0);
       digester.addCallMethod("associator/association/class-name","setClassName",0);
       digester.addObjectCreate("associator/association/invocation",Invocator.class);
       digester.addCallParam("associator/association/invocation",1,1);
       digester.addCallMethod("associator/association/invocation/argument-list/argument","addArgument",3);
       digester.addCallParam("associator/association/invocation/argument-list/argument/arg-class",0);
       digester.addCallParam("associator/association/invocation/argument-list/argument/arg-type",1);
       digester.addCallParam("associator/association/invocation/argument-list/argument/arg-use",2);
       digester.addCallMethod("associator/association/invocation/member-name","setMemberName",0);
       // Fires when an invocation element ends and hands the finished Invocator to the enclosing
       // ClassAssociation, which resolves its constructor or method at once.
       digester.addSetNext("associator/association/invocation","addInvocation");
       try {
          digester.parse(is);
       }
       catch (Exception e) {
         throw new AssociationException("Cannot parse file",e);
       }
    }

    /**
     *  Añade una asociación
     */
    public void addAssociation(String ext, ClassAssociation assoc)
    {
       assocmap.put(ext,assoc);
    }

    /**
     *  Devuelve una asociación, a partir de la extensión.
     */
    public ClassAssociation getAssociation(String ext)
    {
       return assocmap.get(ext);
    }

    public Object create(InputStream is, URL url, String ext) throws IOException, AssociationException
    {
       ClassAssociation assoc = getAssociation(ext);
       // Returns null when no association is registered for ext. With the default constructor,
       // "properties" yields a Properties object already loaded from the stream.
       return (assoc == null) ? null : assoc.create(is,url);
    }

    public String toString()
    {
       StringBuffer sb = new StringBuffer(256);
       sb.append("<associator>\n");

       Iterator<Map.Entry<String,ClassAssociation>> it = assocmap.entrySet().iterator();
       while (it.hasNext()) {
          Map.Entry<String,ClassAssociation> me = it.next();
          String ext = me.getKey();
          ClassAssociation assoc = me.getValue();

          sb.append("<association>\n<extension>\n").append(ext).append("\n</extension>\n");
          sb.append(assoc.toString()).append("\n</association>\n");
       }
       sb.append("\n</associator>");

       return sb.toString();
    }
}
