/*
 * Exercises the profile screen end to end against a local server fed from a temporary copy of the
 * sample data, so the test can edit files without touching the shared set. After adding a tag and
 * opening its profile, it checks the displayed fields and hero rows. It then rewrites a served
 * last-updated stamp so that Update names a stale hero, and switches the region to eu, whose files
 * are copied from us. Finally it stops the server to reach the cached-profile prompt and checks
 * that back returns to the tag list.
 */
package info.obteto.android.apps.d3armory;

import static info.obteto.android.apps.d3armory.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/**
 * Profile screen: what it shows, update, region and language change, the cached profile when a fetch fails, back.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends AppTestSupport {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Test
	public void profileShowsAccountUpdatesAndChangesRegion() throws Exception {
		File data = copySampleData(tmp.getRoot());
		// Serves eu with the same files as us, so that the region change later finds a profile to
		// download.
		copyData(new File(data, "us.battle.net"), new File(data, "eu.battle.net"));
		server = startServer(data);
		FrameActivity a = launch(false);
		addTag(a, "Tester#1234");
		openProfile(a);

		assertEquals(res("lbl_server_region_us"), text(a.findViewById(R.id.tvRegion)));
		assertEquals(res("lbl_language_en"), text(a.findViewById(R.id.tvLanguage)));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(1420070400000L)), text(a.findViewById(R.id.tvLastUpdateTime)));
		BitmapDrawable act5 = (BitmapDrawable)((ImageView)a.findViewById(R.id.ivProgressAct5)).getDrawable();
		assertNotNull(act5);
		// The act 5 image is one fifth of the bosses drawable's width, so it is a single slice out
		// of five.
		assertEquals(BitmapFactory.decodeResource(a.getResources(), R.drawable.bosses).getWidth() / 5, act5.getBitmap().getWidth());
		assertEquals("12", text(a.findViewById(R.id.tvBlacksmithLevel)));
		assertEquals("12", text(a.findViewById(R.id.tvJewelerLevel)));
		assertEquals("8", text(a.findViewById(R.id.tvHCBlacksmithLevel)));
		assertEquals("8", text(a.findViewById(R.id.tvHCJewelerLevel)));
		ViewGroup heroes = (ViewGroup)a.findViewById(R.id.llHeroListContainer);
		// Rows come in the served order, Alpha first and Gamma fourth; only Alpha's row shows the
		// seasonal leaf.
		assertEquals(4, heroes.getChildCount());
		assertEquals("Alpha", text(heroes.getChildAt(0).findViewById(R.id.tvHeroName)));
		assertEquals("Gamma", text(heroes.getChildAt(3).findViewById(R.id.tvHeroName)));
		assertEquals(View.VISIBLE, heroes.getChildAt(0).findViewById(R.id.ivSeasonalLeaf).getVisibility());
		assertEquals(View.GONE, heroes.getChildAt(3).findViewById(R.id.ivSeasonalLeaf).getVisibility());

		// Alpha is cached, then the server tells of a newer Alpha: the update names it.
		openHero(a, "Alpha");
		// Opening Alpha and going back leaves Alpha's details in the cache, so that a later update
		// can compare against it.
		back(a);
		Path index = new File(data, "us.battle.net/api/d3/profile/Tester-1234/index.json").toPath();
		// Raising the served last-updated value by 100 makes the server's Alpha newer than the
		// cached one; replaceFirst changes only the first match in the index file.
		Files.write(index, new String(Files.readAllBytes(index)).replaceFirst("\"last-updated\": 1420070400", "\"last-updated\": 1420070500").getBytes());
		click(a.findViewById(R.id.btnUpdate));
		assertEquals(res("msg_followingherosneedupdate") + "\nAlpha", ShadowToast.getTextOfLatestToast());

		click(a.findViewById(R.id.btnChangeRegionLanguage));
		Dialog d = latestDialog();
		((RadioButton)d.findViewById(R.id.rEu)).setChecked(true);
		click(d.findViewById(R.id.btnOk));
		assertEquals(res("lbl_server_region_eu"), text(a.findViewById(R.id.tvRegion)));
		// The eu profile is cached under its own eu_en folder, next to the us_en one for the same
		// tag.
		assertTrue(new File(appDir(), "25/Tester_1234/eu_en/profile_desc.json").isFile());

		// No server: the cached profile is offered.
		server.stop();
		server = null;
		click(a.findViewById(R.id.btnUpdate));
		d = latestDialog();
		assertEquals(res("msg_download_profile_failed_oldcacheavailable_network"), text(d.findViewById(R.id.tvMessageBody)));
		// Yes accepts the cached profile, so the region stays eu and all four hero rows remain.
		click(d.findViewById(R.id.btnYes));
		assertEquals(res("lbl_server_region_eu"), text(a.findViewById(R.id.tvRegion)));
		assertEquals(4, heroes.getChildCount());

		back(a);
		// Back from the profile screen lands on the tag list, whose ListView is present again.
		assertNotNull(a.findViewById(R.id.lvTagList));
	}
}
