/*
 * Shared helpers for the app's Robolectric tests. They start the local GameWebServer on a data
 * folder, launch FrameActivity with a known configuration, and drive its screens as a user would.
 * Every user step ends in waitForDownloads, which runs the main looper until no progress dialog
 * shows, so the next step sees finished downloads. Tests extend this class and keep their server
 * in the server field, so stopServer ends it after each test.
 */
package info.obteto.android.apps.d3armory;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import info.obteto.android.application.ThisApplicationBase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.GameWebServer;

/**
 * Test support: starts the game's server stand-in, launches the app as the host does, and waits for its downloads.
 */
public class AppTestSupport {
	/**
	 * Resolved against the working directory the tests run in.
	 */
	public static final File SampleData = new File("stubs/data");

	/**
	 * The stand-in a test started; stopped after each test.
	 */
	protected GameWebServer server;

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	/**
	 * Serves files from root. Keep the result in server so stopServer ends it.
	 */
	public static GameWebServer startServer(File root) throws IOException {
		return GameWebServer.start(root);
	}

	/**
	 * A copy of the sample data in folder, for a test that changes what the server answers.
	 */
	public static File copySampleData(File folder) throws IOException {
		return copyData(SampleData, folder);
	}

	/**
	 * Files.walk yields a directory before its contents, so each folder exists before files are
	 * copied into it, and the root itself maps to to. Files.copy does not overwrite, so to must
	 * not yet hold any of the copied files.
	 */
	public static File copyData(File from, File to) throws IOException {
		try (Stream<Path> paths = Files.walk(from.toPath())) {
			for (Path p : (Iterable<Path>)paths::iterator) {
				// Relativizing and then resolving through a string lets from and to lie on
				// different file systems.
				Path target = to.toPath().resolve(from.toPath().relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else
					Files.copy(p, target);
			}
		}
		return to;
	}

	/**
	 * Starts FrameActivity with an empty tag list and settings saved (profiles never re-fetched on
	 * their own, no regular update), as after the first start's settings dialog.
	 */
	public static FrameActivity launch(boolean updateHeroInfoWithGears) {
		// ArmoryDataManager is one shared instance, so each launch resets its tag list and config
		// whatever an earlier step left in them.
		ArmoryDataManager.getInstance().getUserTagList().clear();
		// CheckProfileUpdate_Never and the last argument false give no automatic re-fetch.
		// updateHeroInfoWithGears is passed through as given.
		ArmoryDataManager.getInstance().setAppConfig(new AppConfig(AppConfig.CheckProfileUpdate_Never, updateHeroInfoWithGears, false));
		return Robolectric.buildActivity(FrameActivity.class).setup().get();
	}

	/**
	 * Runs the main looper (where AsyncTasks and loopj downloads end) until done says so, at most 60 s (HttpHelper tries a failing page three times, 10 s apart).
	 */
	public static void waitUntil(BooleanSupplier done) {
		// The deadline is 60 s of wall time, counted from the first call, not from the last
		// progress.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// A collection while replies wait shows a reply lost with its weakly held handler.
			System.gc();
			shadowOf(Looper.getMainLooper()).idle();
			// The check runs only after the looper has run, so work already posted counts before
			// the decision.
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("downloads did not end");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Waits until no wait dialog shows.
	 */
	public static void waitForDownloads() {
		// ProgressDialog here is the app package's own class, since no android ProgressDialog is
		// imported. With no dialog at all, latestDialog is null, instanceof is false, and the wait
		// ends at once.
		waitUntil(() -> !(latestDialog() instanceof ProgressDialog && latestDialog().isShowing()));
	}

	public static void click(View v) {
		// performClick returns false when the view has no click listener, so the assert catches a
		// click that did nothing.
		assertTrue(v.performClick());
		waitForDownloads();
	}

	/**
	 * The back key, as the host routes it to the current screen.
	 */
	public static void back(FrameActivity a) {
		// Only a key-down event is sent; no key-up follows.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitForDownloads();
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	public static String text(View v) {
		return ((TextView)v).getText().toString();
	}

	public static String res(String name) {
		return ThisApplicationBase.getInstance().getResString(name);
	}

	public static File appDir() {
		return ThisApplicationBase.getInstance().getAppDirOnSDCard();
	}

	/**
	 * The tag list's row views, laid out.
	 */
	public static ListView tagList(FrameActivity a) {
		ListView lv = (ListView)a.findViewById(R.id.lvTagList);
		// Without a measure and layout pass, the ListView creates no row views, and getChildAt(0)
		// in openProfile would be null.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		return lv;
	}

	/**
	 * Adds a tag as a user does: add button, tag text (region and language as the dialog starts), OK.
	 */
	public static void addTag(FrameActivity a, String tag) {
		click(a.findViewById(R.id.btnAddTag));
		Dialog d = latestDialog();
		((TextView)d.findViewById(R.id.etNewTag)).setText(tag);
		click(d.findViewById(R.id.btnOk));
	}

	/**
	 * Opens the profile screen from the tag list's first row.
	 */
	public static void openProfile(FrameActivity a) {
		ListView lv = tagList(a);
		// The first row is clicked with position 0 and id 0.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		waitForDownloads();
	}

	/**
	 * Clicks the profile screen's hero row that shows name.
	 */
	public static void openHero(FrameActivity a, String name) {
		ViewGroup heroes = (ViewGroup)a.findViewById(R.id.llHeroListContainer);
		for (int i = 0; i < heroes.getChildCount(); i++) {
			View tvName = heroes.getChildAt(i).findViewById(R.id.tvHeroName);
			// Child views without a tvHeroName view are skipped, so only hero rows are compared by
			// name.
			if (tvName != null && name.equals(text(tvName))) {
				click(heroes.getChildAt(i));
				return;
			}
		}
		fail("no hero row " + name);
	}

	/**
	 * Updates all tags as a user does: update button, "heroes not cached yet" as given, OK.
	 */
	public static void updateAllTags(FrameActivity a, boolean includeNotcachedHeroInfo) {
		click(a.findViewById(R.id.btnUpdateAllTagsInfo));
		// The dialog the update button just opened is the latest one. Its checkbox is set before
		// OK so the choice applies to this update.
		Dialog d = latestDialog();
		((CheckBox)d.findViewById(R.id.cbIncludeNotcachedHeroInfo)).setChecked(includeNotcachedHeroInfo);
		click(d.findViewById(R.id.btnOk));
	}

	/**
	 * The sample tag added, its profile, heroes and their gear cached.
	 */
	public static FrameActivity launchWithSampleCached() {
		// Gear fetching is off at launch. The update with includeNotcachedHeroInfo true is what
		// caches heroes and gear here.
		FrameActivity a = launch(false);
		addTag(a, "Tester#1234");
		updateAllTags(a, true);
		return a;
	}
}
