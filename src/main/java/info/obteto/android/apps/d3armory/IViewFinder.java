/*
 * Abstracts looking up a View by resource id, mirroring findViewById.
 */
package info.obteto.android.apps.d3armory;

import android.view.View;

public interface IViewFinder
{
	View findViewById(int id);
}
