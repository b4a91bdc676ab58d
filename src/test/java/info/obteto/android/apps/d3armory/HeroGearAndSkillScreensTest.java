/*
 * Drives the hero screens reached from the sample profile: equipment and item details, compare
 * gear, followers, skills and the skill simulator. setUp serves the sample data, launches without
 * gear fetching, adds the Tester#1234 tag and opens its profile, so every test begins on the
 * profile screen. Screens that fetch in batches are waited on with waitFor, which also moves the
 * app's clock, while other steps use AppTestSupport.click. Dialogs are read through latestDialog,
 * so each check sees the dialog the click just before it opened.
 */
package info.obteto.android.apps.d3armory;

import static info.obteto.android.apps.d3armory.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;


/**
 * Equipment, compare gear, followers, skills and the skill simulator, reached from the hero summary
 * of the sample account served by the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HeroGearAndSkillScreensTest extends AppTestSupport {
	/**
	 * The activity launched in setUp; find looks up views in it.
	 */
	private FrameActivity app;

	@Before
	public void setUp() throws Exception {
		server = startServer(SampleData);
		app = launch(false);
		addTag(app, "Tester#1234");
		openProfile(app);
	}

	@Test
	public void equipmentFetchesEachItemAndShowsItsDetail() throws Exception {
		openHero(app, "Alpha");
		// This uses performClick rather than click, because click only waits for progress dialogs
		// and never moves the app's clock, while the equipment batch needs waitFor.
		find(R.id.btnShowEquipment).performClick();
		// Waits until the feet slot has a click listener, then expects every slot below to hold a
		// bitmap.
		waitFor(() -> find(R.id.ivFeet).hasOnClickListeners());

		ArmoryDataManager adm = ArmoryDataManager.getInstance();
		// Each item id is item/alpha- plus the slot name. The slot name is also the assert
		// message, so a failure names the missing slot.
		for (String slot : new String[] {"head", "shoulders", "torso", "neck", "hands", "bracers", "leftFinger",
				"waist", "rightFinger", "mainHand", "legs", "offHand", "feet"})
			assertNotNull(slot, adm.getTranslatedEquipmentInfo("item/alpha-" + slot, "Tester", "1234", "us", "en"));
		assertTrue(adm.getItemImageFile("unique_helm_101_demonhunter_male.png").exists());
		assertTrue(adm.getItemImageFile("amethyst_15_demonhunter_male.png").exists());
		for (int id : new int[] {R.id.ivHead, R.id.ivShoulders, R.id.ivTorso, R.id.ivNeck, R.id.ivHands, R.id.ivBracers,
				R.id.ivLeftFinger, R.id.ivWaist, R.id.ivRightFinger, R.id.ivMainHand, R.id.ivLegs, R.id.ivOffHand, R.id.ivFeet}) {
			assertTrue(((ImageView)find(id)).getDrawable() instanceof BitmapDrawable);
		}
		// getCreatedFromResId gives the drawable resource each background was built from, so the
		// two slots are told apart by their background resource.
		assertEquals(R.drawable.item_orange_bg, shadowOf(find(R.id.ivHead).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.item_green_bg, shadowOf(find(R.id.ivTorso).getBackground()).getCreatedFromResId());
		assertTrue(((ImageView)find(R.id.ivHeadGem)).getDrawable() instanceof BitmapDrawable);
		// Of the torso's gem rows, the second is shown and the third is hidden.
		assertEquals(View.VISIBLE, find(R.id.llTorsoGem2).getVisibility());
		assertEquals(View.GONE, find(R.id.llTorsoGem3).getVisibility());

		find(R.id.ivTorso).performClick();
		Dialog detail = latestDialog();
		assertEquals("Stalker's Tunic", text(detail.findViewById(R.id.tvEquipmentName)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.incArmorMainProperty).getVisibility());
		// Rows are joined in order with '|', so the contains check proves those four rows come one
		// after another.
		String rows = texts((LinearLayout)detail.findViewById(R.id.llPropertyList));
		assertTrue(rows, rows.contains("+600 Life per Hit|Empty Socket|Stalker's Garb|Stalker's Tunic"));
		assertTrue(rows, rows.contains("Increases damage by 10%"));
		detail.dismiss();

		// A weapon shows the weapon main-property block, where the tunic above showed the armor
		// one.
		find(R.id.ivMainHand).performClick();
		detail = latestDialog();
		assertEquals("Twin Bolt", text(detail.findViewById(R.id.tvEquipmentName)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.incWeaponMainProperty).getVisibility());
	}

	@Test
	public void compareGearListsTheSlotOfEveryCachedHero() throws Exception {
		// The fallen hero's gear is cached from its own equipment screen; Beta's is never fetched.
		openHero(app, "Gamma");
		find(R.id.btnShowEquipment).performClick();
		waitFor(() -> find(R.id.ivHead).hasOnClickListeners());
		back(app);
		back(app);
		openHero(app, "Alpha");
		find(R.id.btnShowEquipment).performClick();
		waitFor(() -> find(R.id.ivHead).hasOnClickListeners());

		find(R.id.ivHead).performClick();
		latestDialog().findViewById(R.id.btnCompareGear).performClick();
		ListView list = (ListView)find(R.id.lvGearList);
		// Row 0 is Alpha and row 1 is Gamma.
		assertEquals(2, list.getAdapter().getCount());
		// getView with a null convertView builds a fresh view for row 1.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Gamma", text(row.findViewById(R.id.tvHeroName)));
		assertEquals("Tester#1234", text(row.findViewById(R.id.tvHeroTag)));
		// Clicking a row opens that hero's item in a detail dialog, and there the compare button
		// is hidden.
		list.performItemClick(row, 1, 0);
		Dialog detail = latestDialog();
		assertEquals(text(row.findViewById(R.id.tvGearName)), text(detail.findViewById(R.id.tvEquipmentName)));
		assertEquals(View.GONE, detail.findViewById(R.id.btnCompareGear).getVisibility());
		detail.dismiss();
		// Alpha's paragon level shows, also when the list hands back Gamma's row (paragon 0).
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, row, list).findViewById(R.id.tvParagonLevel).getVisibility());

		// One back closes the compare list and returns to the equipment screen, which keeps its
		// click listeners.
		back(app);
		assertTrue(find(R.id.ivHead).hasOnClickListeners());

		// A second slot again lists two rows, so comparing still works after coming back.
		find(R.id.ivLeftFinger).performClick();
		latestDialog().findViewById(R.id.btnCompareGear).performClick();
		assertEquals(2, ((ListView)find(R.id.lvGearList)).getAdapter().getCount());
	}

	@Test
	public void followersShowGearSkillsAndBonuses() throws Exception {
		openHero(app, "Alpha");
		// The follower cards come from a batch, so this waits until all three cards are present.
		find(R.id.btnShowFollows).performClick();
		LinearLayout cards = (LinearLayout)find(R.id.llFollowsContainer);
		waitFor(() -> cards.getChildCount() == 3);

		// The templar's special item is fetched and cached along with the follower cards.
		assertNotNull(ArmoryDataManager.getInstance().getTranslatedEquipmentInfo("item/alpha-templar-special", "Tester", "1234", "us", "en"));
		// Card 0 is the templar. Card 2, used below, has Erosion in skill slot 4.
		View templar = cards.getChildAt(0);
		assertEquals("70", text(templar.findViewById(R.id.tvFollowLevel)));
		assertEquals("Heal", text(templar.findViewById(R.id.tvSkill_1)));
		assertTrue(((ImageView)templar.findViewById(R.id.ivSkill_1)).getDrawable() instanceof BitmapDrawable);
		assertEquals("0.15%", text(templar.findViewById(R.id.tvGoldFind)));
		assertTrue(((ImageView)templar.findViewById(R.id.ivEquipmentSpecial)).getDrawable() instanceof BitmapDrawable);

		templar.findViewById(R.id.ivEquipmentSpecial).performClick();
		assertNotNull(text(latestDialog().findViewById(R.id.tvEquipmentName)));
		latestDialog().dismiss();
		cards.getChildAt(2).findViewById(R.id.llSkill_4).performClick();
		Dialog skill = latestDialog();
		assertEquals("Erosion", text(skill.findViewById(R.id.tvSkillName)));
		assertTrue(((ImageView)skill.findViewById(R.id.ivSkillIcon)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void skillsShowActiveRunesPassivesAndTheirDetail() throws Exception {
		openHero(app, "Alpha");
		// click waits for progress dialogs, which is enough for the skill screen; the app's clock
		// is not moved.
		click(find(R.id.btnShowSkill));

		assertEquals("Hungering Arrow", text(find(R.id.tvActiveSkillName_1)));
		assertEquals("Hungering Arrow Rune A", text(find(R.id.tvActiveSkillRuneName_1)));
		assertEquals("Sentry", text(find(R.id.tvActiveSkillName_6)));
		assertEquals("Custom Engineering", text(find(R.id.tvPassiveSkillName_4)));
		assertTrue(((ImageView)find(R.id.ivActiveSkillIcon_6)).getDrawable() instanceof BitmapDrawable);
		assertTrue(((ImageView)find(R.id.ivPassiveSkillIcon_1)).getDrawable() instanceof BitmapDrawable);

		// Container 2 holds Impale. An active skill's detail shows its rune row, and the passive
		// skill's detail below hides it.
		find(R.id.llActivitySkillContainer_2).performClick();
		Dialog detail = latestDialog();
		assertEquals("Impale", text(detail.findViewById(R.id.tvSkillName)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.llRuneContainer).getVisibility());
		assertNotNull(((ImageView)detail.findViewById(R.id.ivSkillIcon)).getDrawable());
		detail.dismiss();
		find(R.id.llPassiveSkillContainer_1).performClick();
		detail = latestDialog();
		assertEquals("Steady Aim", text(detail.findViewById(R.id.tvSkillName)));
		assertEquals(View.GONE, detail.findViewById(R.id.llRuneContainer).getVisibility());
	}

	@Test
	public void skillSimulatorReplacesASlotFromTheCareersLists() throws Exception {
		openHero(app, "Alpha");
		click(find(R.id.btnShowSkill));
		((ToggleButton)find(R.id.tbtnSkillCalculator)).setChecked(true);

		// With the simulator on, clicking an active slot opens a picker with 8 rows of the class's
		// active skills. After a skill is picked, the same list shows its 5 runes.
		find(R.id.llActivitySkillContainer_1).performClick();
		Dialog picker = latestDialog();
		ListView list = (ListView)picker.findViewById(R.id.lvSkillsAndRunes);
		assertEquals(8, list.getAdapter().getCount());
		pick(list, "Impale");
		assertEquals(5, list.getAdapter().getCount());
		pick(list, "Heavy");
		// Picking the rune closes the picker and writes the skill and rune into slot 1.
		assertFalse(picker.isShowing());
		assertEquals("Impale", text(find(R.id.tvActiveSkillName_1)));
		assertEquals("Heavy", text(find(R.id.tvActiveSkillRuneName_1)));
		// Slot 2 showed Impale in the skills test; picking Impale for slot 1 leaves slot 2 empty.
		assertEquals("", text(find(R.id.tvActiveSkillName_2)));

		// Passive slots use the same picker with a single pick, since no rune list follows.
		// Passive slot 2 reads empty afterwards.
		find(R.id.llPassiveSkillContainer_4).performClick();
		pick((ListView)latestDialog().findViewById(R.id.lvSkillsAndRunes), "Archery");
		assertEquals("Archery", text(find(R.id.tvPassiveSkillName_4)));
		assertEquals("", text(find(R.id.tvPassiveSkillName_2)));
		assertTrue(((ImageView)find(R.id.ivPassiveSkillIcon_4)).getDrawable() instanceof BitmapDrawable);
	}

	/** Clicks the row whose name reads as given. */
	private static void pick(ListView list, String name) {
		// Each row is built fresh with a null convertView so its name can be read before the
		// click. The row's position also serves as its id.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(text(row.findViewById(R.id.tvName)))) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private View find(int id) {
		return app.findViewById(id);
	}

	/**
	 * Reads each row's property text, or its gem effect when it has no property view. A row with
	 * neither would throw NullPointerException.
	 */
	private static String texts(LinearLayout rows) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView tv = (TextView)rows.getChildAt(i).findViewById(R.id.tvProprty);
			if (tv == null)
				tv = (TextView)rows.getChildAt(i).findViewById(R.id.tvGemEffect);
			sb.append(tv.getText()).append('|');
		}
		return sb.toString();
	}

	/**
	 * Lets 10 s of the app's clock pass per step while the stand-in answers, so each time-out check
	 * of a batch comes while requests are out; after the first step each step also lets 5 s of wall
	 * time pass, which the batch needs to re-arm its check.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		// The limit is 90 s of wall time. A first step of 60 ms and then about 5.1 s per step
		// allow about 18 steps, moving the app's clock about 180 s.
		long end = System.currentTimeMillis() + 90000;
		for (int i = 0; System.currentTimeMillis() < end; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			// An error message dialog ends the wait at once, with its body text as the failure
			// message.
			if (latestDialog() instanceof ShowMessageDialog && latestDialog().isShowing())
				throw new AssertionError(text(latestDialog().findViewById(R.id.tvMessageBody)));
			ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
			Thread.sleep(i == 0 ? 60 : 5100);
		}
		throw new AssertionError("downloads did not end");
	}
}
