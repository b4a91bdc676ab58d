/*
 * Loads a banner ad into a given layout for an activity, and destroys it later.
 */
package info.obteto.android.apps.d3armory;

import android.app.Activity;
import android.widget.LinearLayout;

public interface IAdController
{
	void loadReadArticleBannerAd(Activity activity, LinearLayout adContainerLayout);
	
	void destroyReadArticleBannerAd();
}
