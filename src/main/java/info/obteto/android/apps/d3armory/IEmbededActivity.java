/*
 * Declares the callbacks a unit hosted by EmbededHostActivity supplies: layout setup, menu
 * handling, back action, teardown.
 */
package info.obteto.android.apps.d3armory;

import android.view.Menu;
import android.widget.LinearLayout;

public interface IEmbededActivity
{
	void onCreate(LinearLayout layoutContain, Object data, EmbededHostActivity embededHost);
	void onMenuSelected(int menuId);
	void onPrepareMenu(Menu menu);
	int getMenuResId();
	boolean backAction();
	void onDestroy();
}
