/*
 * Serves as the base for host activities that embed IEmbededActivity screens, letting them switch
 * screens by class, set the layout, and exit.
 */
package info.obteto.android.apps.d3armory;

import android.app.Activity;

public abstract class EmbededHostActivity extends Activity
{
	public abstract void switchAcitity(Class<? extends IEmbededActivity> activityClass, Object activityParameter);
	
	public abstract void exitApp();
	
	public abstract void setEmbededView(int layoutResId);
}
