/*
 * Android Application subclass that records itself as a static instance in onCreate and asks the
 * subclass for its configuration at that moment, so other code reaches both through getInstance
 * and getConfiguraion. It also looks up resources by name and reports the state of external
 * storage.
 */
package info.obteto.android.application;

import android.app.Application;
import android.os.Environment;

import java.io.File;

/**
 * The application object: keeps the one instance and its configuration, and finds the app's directory, strings and drawables.
 */
public abstract class ThisApplicationBase extends Application {

	/**
	 * Null until the system calls onCreate, so getInstance must not be used before the application
	 * is created.
	 */
	private static ThisApplicationBase instance;

	private IApplicationConfiguration configuration;

	public static ThisApplicationBase getInstance() {
		return instance;
	}

	/**
	 * Called once from onCreate, before the subclass's own start-up code runs.
	 */
	protected abstract IApplicationConfiguration getInitConfiguration();

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before getInitConfiguration, so the subclass may call getInstance while building its
		// configuration.
		instance = this;
		configuration = getInitConfiguration();
	}

	public IApplicationConfiguration getConfiguraion() {
		return configuration;
	}

	/**
	 * The app's own directory on the external storage; the system creates it when it is asked for.
	 */
	public File getAppDirOnSDCard() {
		// Passing null asks for the root of the app's external files; Android returns null when
		// external storage is not usable.
		return getExternalFilesDir(null);
	}

	/**
	 * No app variables are defined, so a unified path is returned unchanged.
	 */
	public String applyAppVariable(String unifiedPath) {
		return unifiedPath;
	}

	/**
	 * A string resource by its name; the name itself when there is no such string.
	 */
	public String getResString(String name) {
		int id = getResources().getIdentifier(name, "string", getPackageName());
		// getIdentifier returns 0 when no string has that name.
		if (id == 0)
			return name;
		return getResources().getString(id);
	}

	/**
	 * A resource id by "type.name", e.g. "drawable.bosses"; 0 when there is no such resource.
	 */
	public int R(String typeDotName) {
		int dot = typeDotName.indexOf('.');
		// Splits at the first dot, the part before it being the resource type; with no dot,
		// substring(0, -1) throws.
		return getResources().getIdentifier(typeDotName.substring(dot + 1), typeDotName.substring(0, dot), getPackageName());
	}

	public boolean isExternalStorageAvailable() {
		// Only a read-write mount counts; a read-only mount gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
