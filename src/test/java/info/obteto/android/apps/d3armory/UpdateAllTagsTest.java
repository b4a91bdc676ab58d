/*
 * Runs the update-all-tags flow after adding one tag, and checks what the batch leaves in the
 * cache. gearCached treats a hero's gear as cached when RetrieveHeroInfoTask would prepare no gear
 * download for it. With false, live hero 1001 is still not cached afterwards, but the fallen
 * hero's gear is fetched; with true, heroes 1001 and 1002 get their gear as well. The second test
 * deletes one served hero file, so the batch ends with the update error message.
 */
package info.obteto.android.apps.d3armory;

import static info.obteto.android.apps.d3armory.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.obteto.purejava.utility.d3armory.api.Hero;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Update all tags: every tag's profile, its heroes (all, or the cached ones only) and their gear in one batch; a failed download.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAllTagsTest extends AppTestSupport {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	static boolean gearCached(Hero h, boolean fallen) {
		// An empty list of prepared gear tasks means there is nothing left to download for this
		// hero.
		return ArmoryDataManager.RetrieveHeroInfoTask.prepareRetrieveGearsInfoTasks("Tester", "1234", "us", "en", h, true, fallen).isEmpty();
	}

	@Test
	public void updatesProfileHeroesAndGear() throws Exception {
		server = startServer(SampleData);
		FrameActivity a = launch(false);
		addTag(a, "Tester#1234");
		ArmoryDataManager m = ArmoryDataManager.getInstance();
		// Adding the tag alone does not fetch the fallen hero's gear.
		assertFalse(gearCached(m.getFallenHero("1003", "Tester", "1234", "us", "en"), true));

		updateAllTags(a, false);
		assertNull(m.getHero("1001", "Tester", "1234", "us", "en"));
		assertTrue(gearCached(m.getFallenHero("1003", "Tester", "1234", "us", "en"), true));

		updateAllTags(a, true);
		assertFalse(latestDialog().isShowing());
		for (String id : new String[] { "1001", "1002" })
			assertTrue(gearCached(m.getHero(id, "Tester", "1234", "us", "en"), false));
	}

	@Test
	public void failedDownloadShowsError() throws Exception {
		File data = copySampleData(tmp.getRoot());
		server = startServer(data);
		FrameActivity a = launch(false);
		addTag(a, "Tester#1234");
		// Deleted after the tag is added, so the profile still loads but the download of hero 1002
		// fails during the batch.
		assertTrue(new File(data, "us.battle.net/api/d3/profile/Tester-1234/hero/1002.json").delete());

		updateAllTags(a, true);
		assertEquals(res("msg_update_alltags_error"), text(latestDialog().findViewById(R.id.tvMessageBody)));
	}
}
