/*
 * Covers four cases: the hero summary reached from a profile, a fallen hero's summary shown from
 * saved data, a hero answer the server reports as not found, and the hero detail screen.
 * openProfileOf serves the given data folder, launches with or without gear fetching, adds the
 * sample tag and opens its profile, so each test starts on the profile screen.
 */
package info.obteto.android.apps.d3armory;

import static info.obteto.android.apps.d3armory.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Hero summary (fetched through a BatchTask, with its gear; a fallen hero from its saved copy) and hero details.
 */
@RunWith(RobolectricTestRunner.class)
public class HeroSummaryActivityTest extends AppTestSupport {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private FrameActivity openProfileOf(File data, boolean withGears) throws Exception {
		server = startServer(data);
		FrameActivity a = launch(withGears);
		addTag(a, "Tester#1234");
		openProfile(a);
		return a;
	}

	@Test
	public void heroSummaryFetchesHeroWithItsGear() throws Exception {
		// Gear fetching is on, so opening Alpha also fills the item info cache checked below.
		FrameActivity a = openProfileOf(SampleData, true);
		openHero(a, "Alpha");

		assertEquals("Alpha 70(100)", a.getTitle().toString());
		assertEquals("14024", text(a.findViewById(R.id.tvDexterity)));
		assertEquals("824690", text(a.findViewById(R.id.tvResourceLife)));
		// The primary resource view shows two values on two lines.
		assertEquals("150\n40", text(a.findViewById(R.id.tvCareerPrimaryResource)));
		// Cached files sit under the app folder, by tag (Tester_1234) and by region and language
		// (us_en).
		File t = new File(appDir(), "25/Tester_1234/us_en");
		assertTrue(new File(t, "1001/api_hero.json").isFile());
		// 13 items of the hero and 9 of its followers, each with its image.
		assertEquals(22, new File(t, "_item_info_cache").list().length);
		assertTrue(new File(appDir(), "25/_item_image_cache/unique_helm_101_demonhunter_male.png").isFile());

		click(a.findViewById(R.id.btnShowSkill));
		assertNotNull(a.findViewById(R.id.tbtnSkillCalculator));
	}

	@Test
	public void fallenHeroFromSavedCopyAndHeroAnswerThatIsNoHero() throws Exception {
		File data = copySampleData(tmp.getRoot());
		// The copy's file for hero 1002 now holds only a NOTFOUND code, so opening Beta below gets
		// an answer that is no hero.
		Files.write(new File(data, "us.battle.net/api/d3/profile/Tester-1234/hero/1002.json").toPath(), "{\"code\":\"NOTFOUND\"}".getBytes());
		FrameActivity a = openProfileOf(data, false);

		openHero(a, "Gamma");
		assertEquals("321", text(a.findViewById(R.id.tvEliteKills)));
		// The expected date is formatted here with SimpleDateFormat in the JVM's default time zone
		// rather than written out as text.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(1419984000000L)), text(a.findViewById(R.id.tvTimeOfDeath)));
		// A fallen hero's summary has no skill button.
		assertEquals(View.GONE, a.findViewById(R.id.btnShowSkill).getVisibility());

		back(a);
		openHero(a, "Beta");
		// The expected text is the message resource with the US region label filled in.
		assertEquals(String.format(res("msg_download_heroinfo_failed_parseinfo"), res("lbl_server_region_us")),
				text(latestDialog().findViewById(R.id.tvMessageBody)));
	}

	@Test
	public void heroDetailShowsStats() throws Exception {
		FrameActivity a = openProfileOf(SampleData, false);
		openHero(a, "Alpha");
		click(a.findViewById(R.id.btnShowHeroDetail));

		assertEquals("Alpha 70(100)", a.getTitle().toString());
		// Detail values show two decimals, percentages carry a % sign, and crit damage has a
		// leading +.
		assertEquals("10246.00", text(a.findViewById(R.id.tvArmor)));
		assertEquals("45.25%", text(a.findViewById(R.id.tvCritChance)));
		assertEquals("+255.00%", text(a.findViewById(R.id.tvCritDamage)));
		assertEquals("2500.00", text(a.findViewById(R.id.tvLifePerKill)));
		assertEquals("25.00%", text(a.findViewById(R.id.tvGoldFind)));
	}
}
