package info.informatica.util;

/** 
  * ConditionalExpression that returns always <code>true</code>.
  */

public final class TrueExpression implements ConditionalExpression {

	/**
	 * Constant result, for places that need a condition that always holds.
	 */
	public boolean isTrue() {
		return true;
	}

}
