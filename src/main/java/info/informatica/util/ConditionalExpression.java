package info.informatica.util;

/**
  * Interface for objects that require a condition to be evaluated at a given 
  * time. Useful for delayed evaluation of boolean expressions.
  */

public interface ConditionalExpression {

	/** 
	  * Implementing classes must return <code>true</code> when the expression 
	  * they represent is true, and <code>false</code> otherwise.
	  */
	public boolean isTrue();

}
