/*
 * Binds a class to an ordered list of invocations and replays them to build and set up an instance
 * from an input stream and its URL. addInvocation resolves each Invocator against the class at
 * once, so setClassName must come first. The resolved constructor or method is kept in a list
 * aligned index by index with the invocators. create walks both lists together, builds each call's
 * arguments with useArgument, and returns the object made by the constructor call.
 */
package info.informatica.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClassAssociation
{
   private Class cls = null;
   private List<Invocator> invocators = new ArrayList<Invocator>();
   /**
    * Same order and size as invocators, because addInvocation appends to neither list when
    * resolution throws.
    */
   private List<AccessibleObject> methods= new ArrayList<AccessibleObject>();

   public ClassAssociation(Class cls)
   {
      this.cls = cls;
   }

   public ClassAssociation()
   {
   }

   public ClassAssociation(String classname) throws AssociationException
   {
      setClassName(classname);
   }

   public void setClassName(String classname) throws AssociationException
   {
      try {
         cls = Class.forName(classname);
      }
      catch (Exception e) {
         throw new AssociationException(e);
      }
   }

   public synchronized void addInvocation(Invocator inv) throws AssociationException
   {
      String membername = inv.getMemberName();
      try {
         if (membername == null)
            methods.add(inv.getConstructor(cls));
         else
            methods.add(inv.getMethod(cls));
      }
      catch (Exception e) {
         throw new AssociationException(e);
      }
      invocators.add(inv);
   }

   /**
    *  Construye un objeto de la clase enlazada.
    */
   public Object create(InputStream is, URL url) throws IOException, AssociationException
   {
      int pass = 0;
      // obj stays null until a constructor invocation runs, so instance-method invocations must
      // follow it. Reflection failures and IOExceptions are both rethrown as AssociationException.
      Object obj = null;
      Iterator<Invocator> it = invocators.iterator();
      Iterator<AccessibleObject> met = methods.iterator();
      while (it.hasNext()) {
         try {
            Invocator inv = it.next();
            String membername = inv.getMemberName();
            List<String> types = inv.getArgTypes();
            List<String> uses = inv.getArgUses();
            Object[] args = new Object[types.size()];
            for (int argIndex=0; argIndex<args.length; argIndex++)
               args[argIndex] = useArgument(is, url, types.get(argIndex), uses.get(argIndex));
            if (pass == 0) {
               if (membername == null)
                  obj = ((Constructor) met.next()).newInstance(args);
               else
                  ((Method) met.next()).invoke(obj,args);
            }
            else
               ((Method) met.next()).invoke(obj,args);
         }
         catch (Exception e) {
            throw new AssociationException(e);
         }
      }
      return obj;
   }

   protected Object useArgument(InputStream is, URL url, String argtype, String use) throws IOException, IllegalAccessException
   {
      Object o = null;

      // Under "InputStream" an unknown use yields null, while under "URL" an unknown use throws.
      // Any other argtype yields null.
      if (argtype.equals("InputStream")) {
         if (use.equals("java.io.InputStream"))
            o = is;
         else if (use.equals("java.io.Reader"))
            o = new InputStreamReader(is);
         else if (use.equals("java.lang.String")) {
            // Reads the whole stream into one string, which leaves the stream at its end for any
            // later invocation that uses it.
            BufferedReader re = new BufferedReader(new InputStreamReader(is));
            StringWriter sw = new StringWriter(4000);
            char[] b = new char[10000];
            for (;;) {
               int c = re.read(b);
               if (c == -1)
                  break;
               sw.write(b,0,c);
            }
            return sw.toString();
         }
      }
      else if (argtype.equals("URL")) {
         if (use.equals("FileName"))
            o = getFilename(url);
         else if (use.equals("File"))
            o = getFile(url);
         else if (use.equals("Parent"))
            o = getParent(url);
         else
            throw new IllegalAccessException("Unknown use: " + use);
      }
      return o;
   }

   /**
    * Funciones de URL
    */
   protected static String getFile(URL url)
   {
      // For a URL file:/data/conf/app.properties, getFile gives /data/conf/app.properties,
      // getFilename gives app.properties and getParent gives /data/conf.
      return url.getFile();
   }

   protected static String getFilename(URL url)
   {
      File f = new File(url.getFile());
      return f.getName();
   }

   protected static String getParent(URL url)
   {
      File f = new File(url.getFile());
      return f.getParent();
   }

   public String toString()
   {
      StringBuffer sb = new StringBuffer(170);
      sb.append("<class-name>\n").append(cls.getName()).append("\n</class-name>");
      Iterator<Invocator> it = invocators.iterator();
      while (it.hasNext())
         sb.append(it.next().toString());
      return sb.toString();
   }
}
