/*
 * Application entry point: it supplies a D3ArmoryConfiguration carrying an AdController and, on
 * creation, initializes the ArmoryDataManager singleton, then schedules the regular armory update
 * service.
 */
package info.obteto.android.apps.d3armory;

import info.obteto.android.application.IApplicationConfiguration;
import info.obteto.android.application.ThisApplicationBase;

public class ThisApplication extends ThisApplicationBase {

	@Override
	protected IApplicationConfiguration getInitConfiguration() {
		D3ArmoryConfiguration configuration = new D3ArmoryConfiguration();
		configuration.setAdController(new AdController());
		return configuration;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		ArmoryDataManager.getInstance().init(1, "25");
		
		// Schedule the regular armory update service
		RegularUpdateArmoryService.scheduleService(ThisApplicationBase.getInstance());
	}
	
}
