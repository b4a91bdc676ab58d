/*
 * Reschedules the hourly update alarm for any broadcast it receives, without checking the intent's
 * action.
 */
package info.obteto.android.apps.d3armory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SDCardBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		RegularUpdateArmoryService.scheduleService(context);
	}
	
}
