/*
 * Walks the share-image dialogs on the equipment, hero detail and skill screens, with the sample
 * data both cached and served. The helper open switches the host to a screen for hero 1001, check
 * ticks boxes and presses Next, and share verifies the preview page, confirms it and inspects the
 * chooser's ACTION_SEND intent. Each case is therefore a chain of these steps whose length matches
 * the dialog's pages. The subject text follows the ticked text options, and a hero stripped of its
 * items shows that the slot page then has nothing to pick.
 */
package info.obteto.android.apps.d3armory;

import static info.obteto.android.apps.d3armory.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import info.obteto.purejava.utility.d3armory.api.Hero;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Sharing images of gear (from the equipment screen and the gear dialog), hero details and skills (also simulated):
 * the dialog's steps, the preview drawn from its view, share_image.jpg and the ACTION_SEND intent with it; no gear, no step.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareImageTest extends AppTestSupport {
	private static void open(FrameActivity a, Class<? extends IEmbededActivity> screen) {
		Bundle b = new Bundle();
		b.putString("Region", "us");
		b.putString("Language", "en");
		b.putString("TagName", "Tester");
		b.putString("TagNum", "1234");
		b.putString("HeroId", "1001");
		a.switchAcitity(screen, b);
		// Waits for the screen's downloads, so its Share button acts on a fully loaded hero.
		waitForDownloads();
	}

	/**
	 * Called with no ids, it only presses Next, passing a page with its defaults.
	 */
	private static void check(Dialog d, int... ids) {
		for (int id : ids)
			((CheckBox)d.findViewById(id)).setChecked(true);
		click(d.findViewById(R.id.btnNextOk));
	}

	/**
	 * From the preview step: the preview's width, OK, the saved image and the intent sent with it.
	 */
	private static Intent share(FrameActivity a, Dialog d, int width) {
		assertEquals(res("title_image_preview"), text(d.findViewById(R.id.tvTitle)));
		// Reads the bitmap the dialog put in the preview ImageView; its height is later compared
		// with the saved JPEG.
		Bitmap preview = ((BitmapDrawable)((ImageView)d.findViewById(R.id.ivPreview)).getDrawable()).getBitmap();
		assertEquals(width, preview.getWidth());
		click(d.findViewById(R.id.btnNextOk));
		assertFalse(d.isShowing());
		// The started activity is a chooser, and the real send intent travels inside it as
		// EXTRA_INTENT.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpg", send.getType());
		File image = new File(((Uri)send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// Every share writes to this same path, so each new share replaces the previous image.
		assertEquals(new File(appDir(), "25/_temp_image_cache/share_image.jpg"), image);
		assertEquals(preview.getHeight(), BitmapFactory.decodeFile(image.getPath()).getHeight());
		return send;
	}

	@Test
	public void sharesGearHeroDetailsAndSkills() throws Exception {
		server = startServer(SampleData);
		FrameActivity a = launchWithSampleCached();

		open(a, HeroEquipmentDetailActivity.class);
		click(a.findViewById(R.id.btnShare));
		Dialog d = latestDialog();
		assertEquals(res("title_please_select_slot"), text(d.findViewById(R.id.tvTitle)));
		ViewGroup slots = (ViewGroup)d.findViewById(R.id.rgSelectEquipmentSlot);
		// The first slot is the head, which stays selected as Next is pressed, so the subject
		// below uses items.head.
		assertEquals(res("lbl_equipmentslot_head"), text(slots.getChildAt(0)));
		click(d.findViewById(R.id.btnNextOk));
		check(d, R.id.cbIncludeHeroInfo);
		check(d, R.id.cbTextIncludeHeroName, R.id.cbTextIncludeTag, R.id.cbTextIncludeGearName);
		// Gear and hero detail previews are 400 pixels wide; the skill previews below are 450.
		Intent send = share(a, d, 400);
		// The expected gear name is looked up through the data manager from the head item's
		// tooltipParams, the same way the dialog's subject gets it.
		String gear = ArmoryDataManager.getInstance().getTranslatedEquipmentInfo(
				ArmoryDataManager.getInstance().getHero("1001", "Tester", "1234", "us", "en").items.head.tooltipParams, "Tester", "1234", "us", "en").Name;
		// With all three text options ticked, the subject reads gear name, then "[hero name -
		// tag]".
		assertEquals(gear + " [Alpha - Tester#1234]", send.getStringExtra(Intent.EXTRA_SUBJECT));

		click(a.findViewById(R.id.ivHead));
		click(latestDialog().findViewById(R.id.btnShare));
		d = latestDialog();
		// Opened from the gear dialog, the slot is already fixed, so the first page has no way
		// back. Two plain Next presses with no text option ticked give no subject at all.
		assertFalse(d.findViewById(R.id.btnPrevious).isEnabled());
		check(d);
		check(d);
		assertNull(share(a, d, 400).getStringExtra(Intent.EXTRA_SUBJECT));

		open(a, HeroDetailActivity.class);
		click(a.findViewById(R.id.btnShare));
		d = latestDialog();
		check(d, R.id.cbIncludeHeroInfo);
		check(d, R.id.cbTextIncludeHeroName, R.id.cbTextIncludeTag);
		// Without a gear, the subject is just hero name and tag.
		assertEquals("Alpha - Tester#1234", share(a, d, 400).getStringExtra(Intent.EXTRA_SUBJECT));

		open(a, HeroSkillActivity.class);
		for (boolean simulated : new boolean[] { false, true }) {
			((CompoundButton)a.findViewById(R.id.tbtnSkillCalculator)).setChecked(simulated);
			click(a.findViewById(R.id.btnShare));
			d = latestDialog();
			check(d);
			check(d, R.id.cbTextIncludeTag);
			assertEquals("Tester#1234", share(a, d, 450).getStringExtra(Intent.EXTRA_SUBJECT));
		}

		// A hero with no gear has no slot to pick: Next stays disabled.
		Hero bare = ArmoryDataManager.getInstance().getHero("1001", "Tester", "1234", "us", "en");
		// An empty Hero.Items leaves the slot group with no buttons, so nothing can be selected.
		bare.items = new Hero.Items();
		new ShareEquipmentImageDialog(a, bare, "Tester", "1234", "us", "en").show();
		d = latestDialog();
		assertEquals(0, ((ViewGroup)d.findViewById(R.id.rgSelectEquipmentSlot)).getChildCount());
		assertFalse(d.findViewById(R.id.btnNextOk).isEnabled());
	}
}
