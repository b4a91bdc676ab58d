/*
 * Checks when the app schedules its hourly background update and what RegularUpdateArmoryService
 * does when it runs. The first test reads the scheduled alarm, cancels it, and shows that a
 * media-mounted broadcast brings it back. The second test edits a copy of the sample data between
 * service runs, to see which cached heroes and gear the service fetches again and under which
 * config.
 */
package info.obteto.android.apps.d3armory;

import static info.obteto.android.apps.d3armory.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import info.obteto.android.application.ThisApplicationBase;
import info.obteto.purejava.basicio.FileHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;


/**
 * Background update: scheduled hourly at start and when media is mounted; the service refreshes the cached heroes
 * of each tag and their gear, only when the preference allows.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundUpdateTest extends AppTestSupport {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Test
	public void scheduledAtStartAndWhenMediaIsMounted() {
		ThisApplicationBase app = ThisApplicationBase.getInstance();
		AlarmManager am = (AlarmManager)app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// 3600000 ms is one hour. The alarm's PendingIntent holds the intent that starts the
		// update service.
		assertEquals(3600000, alarm.interval);
		assertEquals(RegularUpdateArmoryService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Cancelling first makes the alarm found after the broadcast a newly scheduled one.
		am.cancel(alarm.operation);
		assertNull(shadowOf(am).getNextScheduledAlarm());

		// Robolectric registers the manifest's receiver without the filter's data scheme
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3600000, shadowOf(am).getNextScheduledAlarm().interval);
	}

	/**
	 * Replaces only the first "name": "…" pair in hero 1001's JSON. \w+ matches word characters
	 * only, so the current name must be a single word such as Alpha.
	 */
	private static void setHeroName(File data, String name) throws Exception {
		File f = new File(data, "us.battle.net/api/d3/profile/Tester-1234/hero/1001.json");
		Files.write(f.toPath(), new String(Files.readAllBytes(f.toPath())).replaceFirst("\"name\": \"\\w+\"", "\"name\": \"" + name + "\"").getBytes());
	}

	@Test
	public void serviceRefreshesCachedHeroesAndGearWhenAllowed() throws Exception {
		// The test works on a copy because setHeroName rewrites files the server then serves.
		File data = copySampleData(tmp.getRoot());
		server = startServer(data);
		launchWithSampleCached();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File tagDir = new File(appDir(), "25/Tester_1234/us_en");
		// Removing hero 1002's cached folder turns it into a hero that is not cached. The null
		// lookups below show the service leaves it out.
		assertTrue(FileHelper.deleteTree(new File(tagDir, "1002")));
		ArmoryDataManager m = ArmoryDataManager.getInstance();
		// The service is created once and then run three times by calling onHandleIntent directly
		// with an empty intent.
		RegularUpdateArmoryService service = Robolectric.buildIntentService(RegularUpdateArmoryService.class).create().get();

		setHeroName(data, "Alpha2");
		// This run uses the config from launch, whose last AppConfig argument is false. The cached
		// name stays Alpha even though the server now sends Alpha2.
		service.onHandleIntent(new Intent());
		assertEquals("Alpha", m.getHero("1001", "Tester", "1234", "us", "en").name);

		// With the last argument true, the next run fetches cached hero 1001 again.
		m.setAppConfig(new AppConfig(AppConfig.CheckProfileUpdate_Never, false, true));
		service.onHandleIntent(new Intent());
		assertEquals("Alpha2", m.getHero("1001", "Tester", "1234", "us", "en").name);
		assertNull(m.getHero("1002", "Tester", "1234", "us", "en"));

		// with gear to download again
		setHeroName(data, "Alpha3");
		// Deleting the tag's item info cache leaves all gear to fetch again. gearCached then
		// checks hero 1001 and the fallen hero 1003.
		assertTrue(FileHelper.deleteTree(new File(tagDir, "_item_info_cache")));
		service.onHandleIntent(new Intent());
		assertEquals("Alpha3", m.getHero("1001", "Tester", "1234", "us", "en").name);
		assertTrue(UpdateAllTagsTest.gearCached(m.getHero("1001", "Tester", "1234", "us", "en"), false));
		assertTrue(UpdateAllTagsTest.gearCached(m.getFallenHero("1003", "Tester", "1234", "us", "en"), true));
	}
}
