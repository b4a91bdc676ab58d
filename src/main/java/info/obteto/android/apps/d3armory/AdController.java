/*
 * Builds a banner ad view inside the layout the caller passes in and requests an ad for it,
 * keeping the view in a field so the destroy call can release it later.
 */
package info.obteto.android.apps.d3armory;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdController implements IAdController {

	private AdView readArticleBannerAdView;

	@Override
	public void loadReadArticleBannerAd(Activity hostActivity, LinearLayout adContainer) {
		readArticleBannerAdView = new AdView(hostActivity);
		readArticleBannerAdView.setAdUnitId("YOUR_AD_UNIT_ID");
		readArticleBannerAdView.setAdSize(AdSize.BANNER);
		adContainer.addView(readArticleBannerAdView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.build();
		readArticleBannerAdView.loadAd(adRequest);
	}

	@Override
	public void destroyReadArticleBannerAd() {
		// The field is null until a load has run, so destroying before any load does nothing.
		if (readArticleBannerAdView != null)
			readArticleBannerAdView.destroy();
	}
}
