/*
 * Contract for screens that expose their host activity and handle back navigation.
 */
package info.obteto.android.apps.d3armory;

public interface IActivitySwitchAction
{
	EmbededHostActivity getHostActivity();
	
	boolean backAction();
}
