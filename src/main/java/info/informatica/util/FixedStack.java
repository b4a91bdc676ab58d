package info.informatica.util;

import java.lang.reflect.Array;
import java.util.EmptyStackException;

/** 
  * A stack with a fixed size. When the fixed size is achieved, the oldest
  * item from the stack is lost.
  */
public class FixedStack  {

	/**
	 * Index 0 holds the oldest item and size-1 the top.
	 */
	protected Object [] pila;
	protected int size;

	/**
	  * @param maxsize The maximum number of elements the stack will have.
	  * @throws IllegalArgumentException If maxsize is lesser than 2.
	  */
	public FixedStack(int maxsize) {
		if (maxsize<2) 
			throw new IllegalArgumentException(Integer.toString(maxsize));
		pila=new Object[maxsize];
		size=0;
	}

	public synchronized Object push(Object item) {
		if (size<pila.length) {
			size++;
		} else {
			// Full: every item shifts down one slot and the oldest at index 0 is lost, costing
			// time linear in maxsize.
			for (int i=1;i<size;i++) pila[i-1]=pila[i];
		}
		// With maxsize 3 holding a, b, c, pushing d leaves b, c, d.
		pila[size-1]=item;
		return item;
	}

	public synchronized Object peek() throws EmptyStackException {
		if (size==0) throw new EmptyStackException();
		return pila[size-1];
	}

	public synchronized Object pop() throws EmptyStackException {
		if (size==0) throw new EmptyStackException();
		return pila[--size];
	}

	public synchronized int search(Object o) {
		int i;
		for (i=0;i<size;i++) {
			// Returns the index from the bottom, 0 being the oldest. A stored null item makes this
			// throw NullPointerException.
			if (pila[i].equals(o)) return i;
		}
		return -1;
	}

	public boolean empty() {
		return size==0;
	}

	public synchronized Object elementAt(int i) {
		if (i>size-1 || i<0) throw new ArrayIndexOutOfBoundsException();
		return pila[i];
	}

	/* Cuidado: este metodo devuelve un array con el contenido de la pila
	 * ya sea una _nueva_ array que contiene una copia de las entradas
	 * de la pila, o el array que funciona como pila interna. Esto ultimo
	 * ocurrira si la pila es despues copiada o se intentara añadir una
	 * nueva entrada a la pila ---esto provocara que se reembrolse el array
	 * interno. El valor de la copia de entrades puede verse alterado en
	 * esta ultima circunstancia por lo que es conveniente asegurarse de
	 * que no se alterara el contenido de la copia.
	 */
	public synchronized Object[] toArray() {
		Object[] result;
		// A full stack hands out its internal array, so later pushes shift its contents. An empty
		// stack gives null.
		if (size==pila.length) {
			result=pila;
		} else if (size==0) {
			result=null;
		} else {
			result=new Object[size];
			for (int i=0;i<size;i++) result[i]=pila[i];
		}
		return result;
	}

	public Object[] toArray(Object a[]) {
		if (a.length<size) a=(Object[]) Array.newInstance(
														a.getClass().getComponentType(),size);
		System.arraycopy(pila,0,a,0,size);
		// When a is longer, a null marks the end of the copied items.
		if (a.length>size) a[size] = null;
		return a;
	}

}
