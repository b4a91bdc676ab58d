/*
 * Drives the host activity through its options menu and its screen switching under Robolectric.
 * The preferences test opens the preference dialog once for each re-check mode and saves it with
 * two OK presses. After each save it checks app_config.json, the in-memory AppConfig, and whether
 * a 13-hour-old profile still counts as available. A second test counts onDestroy calls on a stub
 * screen to show that the host tears down the screen it leaves. The menu test walks seven screens
 * and fires every menu item; exit is caught by a temporary SecurityManager so System.exit cannot
 * end the test JVM.
 */
package info.obteto.android.apps.d3armory;

import static info.obteto.android.apps.d3armory.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Preferences (the re-check mode decides whether a cached profile is used), the menu on each screen, the host's
 * switch of screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesMenuBannerTest extends AppTestSupport {
	@Test
	public void preferencesAreSavedAndDecideWhetherCachedProfileIsUsed() throws Exception {
		FrameActivity a = launch(false);
		ProfileCover old = new ProfileCover("us", "en", "Tester", "1234", null, false);
		// Thirteen hours old: outside a 12-hour window but inside a 72-hour one, so only the
		// Always and 12 Hours modes reject it, as oldUsed records.
		old.ClientUpdateTime = new Date(System.currentTimeMillis() - 13 * 3600 * 1000L);
		// Left with whatever ClientUpdateTime the constructor gives; it must count as available in
		// every mode, including Always.
		ProfileCover fresh = new ProfileCover("us", "en", "Tester", "1234", null, false);
		// Listed in the order of their saved CheckProfileUpdate values, so index i must be written
		// to app_config.json as i + 1 (for example, 72 Hours at index 2 is saved as 3).
		int[] modes = { R.id.rbProfileUpdateIntervalAlways, R.id.rbProfileUpdateInterval12Hours, R.id.rbProfileUpdateInterval72Hours, R.id.rbProfileUpdateIntervalNever };
		boolean[] oldUsed = { false, false, true, true };
		// The PopupMenu only supplies an empty Menu; onPrepareOptionsMenu fills it, so that
		// findItem can reach the menu ids used below.
		Menu menu = new PopupMenu(a, a.findViewById(R.id.llAdContainer)).getMenu();
		a.onPrepareOptionsMenu(menu);
		for (int i = 0; i < modes.length; i++) {
			a.onOptionsItemSelected(menu.findItem(R.id.menuPreference));
			Dialog d = latestDialog();
			assertTrue(d instanceof AppConfigDialog && d.isShowing());
			// The first page takes the re-check mode, and OK moves on to the page with the two
			// check boxes.
			d.findViewById(modes[i]).performClick();
			click(d.findViewById(R.id.btnNextOk));
			// Toggling both boxes on every pass flips their saved values: true after passes 0 and
			// 2, false after 1 and 3, as the i % 2 == 0 checks expect when both start unchecked.
			d.findViewById(R.id.cbUpdateHeroInfoWithGearsInfo).performClick();
			d.findViewById(R.id.cbScheduleRegularUpdate).performClick();
			click(d.findViewById(R.id.btnNextOk));
			// The second OK both saves the choices and closes the dialog.
			assertTrue(!d.isShowing());
			String json = new String(Files.readAllBytes(new File(appDir(), "app_config.json").toPath()));
			assertTrue(json, json.contains("\"CheckProfileUpdate\":" + (i + 1)));
			AppConfig c = ArmoryDataManager.getInstance().getAppConfig();
			assertEquals(i % 2 == 0, c.UpdateHeroInfoWithGears);
			assertEquals(i % 2 == 0, c.ScheduleRegularUpdate);
			// With mode 72 Hours (i = 2), the 13-hour-old profile is still accepted, so oldUsed[2]
			// is true.
			assertEquals(oldUsed[i], ArmoryDataManager.getInstance().isProfileAvailable(old));
			assertTrue(ArmoryDataManager.getInstance().isProfileAvailable(fresh));
		}

		// Cancel leaves the saved choices in force.
		a.onOptionsItemSelected(menu.findItem(R.id.menuPreference));
		// The loop ends with mode Never saved and ScheduleRegularUpdate false. Picking Always and
		// flipping the box, then cancelling, must leave both as they were.
		Dialog d = latestDialog();
		d.findViewById(R.id.rbProfileUpdateIntervalAlways).performClick();
		click(d.findViewById(R.id.btnNextOk));
		d.findViewById(R.id.cbScheduleRegularUpdate).performClick();
		click(d.findViewById(R.id.btnCancel));
		assertFalse(ArmoryDataManager.getInstance().getAppConfig().ScheduleRegularUpdate);
		assertTrue(ArmoryDataManager.getInstance().isProfileAvailable(old));
	}

	private static Bundle hero(String id) {
		Bundle b = new Bundle();
		b.putString("Region", "us");
		b.putString("Language", "en");
		b.putString("TagName", "Tester");
		b.putString("TagNum", "1234");
		b.putString("HeroId", id);
		b.putString("LastAccessRegion", "us");
		b.putString("LastAccessLanguage", "en");
		return b;
	}

	/**
	 * A screen that counts the host's calls to its onDestroy.
	 */
	public static class CountingScreen implements IEmbededActivity {
		/**
		 * Static because the host builds its own instance from the class. It is reset at the start
		 * of the test because the value lives on across tests in the same JVM.
		 */
		static int destroyed;

		public void onCreate(LinearLayout layoutContain, Object data, EmbededHostActivity embededHost) {
		}

		public void onMenuSelected(int menuId) {
		}

		public void onPrepareMenu(Menu menu) {
		}

		public int getMenuResId() {
			return 0;
		}

		public boolean backAction() {
			return true;
		}

		public void onDestroy() {
			destroyed++;
		}
	}

	@Test
	public void hostDestroysTheScreenItLeaves() {
		FrameActivity a = launch(false);
		CountingScreen.destroyed = 0;
		// Switching into the counting screen must not destroy it; only leaving it does.
		a.switchAcitity(CountingScreen.class, null);
		assertEquals(0, CountingScreen.destroyed);
		a.switchAcitity(TagListActivity.class, null);
		assertEquals(1, CountingScreen.destroyed);
	}

	@Test
	public void menuOnEachScreen() throws Exception {
		server = startServer(SampleData);
		FrameActivity a = launchWithSampleCached();
		Class<?>[] screens = { TagListActivity.class, ProfileActivity.class, HeroSummaryActivity.class, HeroDetailActivity.class,
				HeroEquipmentDetailActivity.class, HeroSkillActivity.class, FollowsInfoActivity.class };
		for (Class<?> screen : screens) {
			// The tag list takes no data; every other screen is given the bundle for hero 1001.
			a.switchAcitity(screen.asSubclass(IEmbededActivity.class), screen == TagListActivity.class ? null : hero("1001"));
			// Waits so that each screen's downloads finish before its menu is built and used.
			waitForDownloads();
			Menu menu = new PopupMenu(a, a.findViewById(R.id.llAdContainer)).getMenu();
			assertTrue(a.onPrepareOptionsMenu(menu));

			a.onOptionsItemSelected(menu.findItem(R.id.menuRecommand));
			Intent chooser = shadowOf(a).getNextStartedActivity();
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("text/plain", send.getType());
			assertEquals(res("msg_recommendwords"), send.getStringExtra(Intent.EXTRA_TEXT));

			a.onOptionsItemSelected(menu.findItem(R.id.menuRating));
			Intent rate = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, rate.getAction());
			assertEquals("market://details?id=info.obteto.android.apps.d3armory", rate.getDataString());

			a.onOptionsItemSelected(menu.findItem(R.id.menuPreference));
			assertTrue(latestDialog() instanceof AppConfigDialog);
			latestDialog().dismiss();
			a.onOptionsItemSelected(menu.findItem(R.id.menuConfigWidget));
			assertTrue(latestDialog() instanceof WidgetConfigDialog);
			latestDialog().dismiss();

			// The screen's simple name is the assertion message, so a failure names the screen
			// whose exit did not pass status 0.
			assertEquals(screen.getSimpleName(), 0, exitStatus(a, menu.findItem(R.id.menuExit)));
		}
	}

	/**
	 * Selects the menu's exit, stopping the System.exit it calls.
	 */
	@SuppressWarnings("removal")
	private static int exitStatus(FrameActivity a, MenuItem exit) {
		// A one-element array, so the anonymous SecurityManager can write back the status it
		// catches.
		final int[] status = { -1 };
		System.setSecurityManager(new SecurityManager() {
			// An empty permission check lets every other operation go through while this manager
			// is installed.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int s) {
				status[0] = s;
				// Throwing here stops the JVM from exiting and carries control back to the catch
				// below.
				throw new SecurityException("exit");
			}
		});
		try {
			a.onOptionsItemSelected(exit);
			// Reached only if the menu item returned without calling System.exit.
			fail("no exit");
		} catch (SecurityException e) {
		} finally {
			// Removed in finally, so later tests never run under this manager, whether exit was
			// caught or fail threw.
			System.setSecurityManager(null);
		}
		return status[0];
	}
}
