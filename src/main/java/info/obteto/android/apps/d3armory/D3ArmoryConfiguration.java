/*
 * Holds the application's ad controller, which callers store and read through plain accessors.
 */
package info.obteto.android.apps.d3armory;

import info.obteto.android.application.IApplicationConfiguration;

public class D3ArmoryConfiguration implements IApplicationConfiguration
{
	public D3ArmoryConfiguration()
	{
	}
	
	public IAdController getAdController()
	{
		return this.adController;
	}
	
	public void setAdController(IAdController adController)
	{
		this.adController = adController;
	}
	
	private IAdController adController;
}
