/*
 * Collects a member name and the names of its argument classes, then finds the public constructor
 * or method of a given class whose parameter types match, loading each argument class by name at
 * lookup time.
 */
package info.informatica.lang;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A member name and the class names of its arguments, resolved against a class.
 */
public class InvocationList
{
   /** null stands for a constructor. */
   protected String membername = null;
   /**
    * Kept in the order of the addArgument calls, which is the parameter order that is matched.
    */
   protected List<String> classes = new ArrayList<String>();

   public InvocationList()
   {
   }

   public synchronized void addArgument(String argClassName)
   {
      classes.add(argClassName);
   }

   public String getMemberName()
   {
      return membername;
   }

   public void setMemberName(String name)
   {
      membername = name;
   }

   /**
    * Ignores membername; Class.getConstructor throws NoSuchMethodException when no public
    * constructor has exactly these types.
    */
   public Constructor<?> getConstructor(Class<?> cls) throws Exception
   {
      return cls.getConstructor(argumentClasses());
   }

   public Method getMethod(Class<?> cls) throws Exception
   {
      return cls.getMethod(membername, argumentClasses());
   }

   private Class<?>[] argumentClasses() throws ClassNotFoundException
   {
      Class<?>[] args = new Class<?>[classes.size()];
      // Class.forName takes binary names such as java.lang.String; primitive names such as int are
      // not found and throw ClassNotFoundException.
      for (int i=0; i<args.length; i++)
         args[i] = Class.forName(classes.get(i));
      return args;
   }
}
