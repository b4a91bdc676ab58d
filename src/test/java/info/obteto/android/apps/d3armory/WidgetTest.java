/*
 * Drives WidgetConfigDialog and checks the views of widgets created through Robolectric's
 * ShadowAppWidgetManager. startConfig opens the dialog, picks the add or delete option and presses
 * Next. The test then walks the add flow (choose a tag, then tick fallen heroes) and the delete
 * flow. After each save it reads the stored widget list from ArmoryDataManager and the view of
 * every widget.
 */
package info.obteto.android.apps.d3armory;

import static info.obteto.android.apps.d3armory.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;


/**
 * Widget: the settings dialog adds a fallen hero of a saved tag to the widget list and deletes it again; each widget
 * shows a fallen hero (on update and when the dialog saves) or "no fallen hero".
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends AppTestSupport {
	private static Dialog startConfig(FrameActivity a, int type) {
		new WidgetConfigDialog(a).show();
		Dialog d = latestDialog();
		((RadioButton)d.findViewById(type)).setChecked(true);
		// The returned dialog is already on the page that follows the add or delete choice.
		click(d.findViewById(R.id.btnNextOk));
		return d;
	}

	/**
	 * The "no fallen hero" state shows the message and hides the name.
	 */
	private static void assertNoFallenHero(View w) {
		assertEquals(View.VISIBLE, w.findViewById(R.id.tvNoFallenHero).getVisibility());
		assertEquals(View.GONE, w.findViewById(R.id.ivName).getVisibility());
	}

	@Test
	public void configAddsAndDeletesFallenHeroesShownInWidgets() throws Exception {
		server = startServer(SampleData);
		FrameActivity a = launch(false);
		addTag(a, "Tester#1234");
		ShadowAppWidgetManager wm = shadowOf(AppWidgetManager.getInstance(a));
		int id = wm.createWidget(FallenHeroWidgetProvider.class, R.layout.fallenhero_widget);
		// A widget created before any fallen hero is stored shows the "no fallen hero" state.
		assertNoFallenHero(wm.getViewFor(id));

		// Delete with nothing stored, back, then add: the add flow shows its tick boxes.
		Dialog d = startConfig(a, R.id.rDeleteFallenHeros);
		// With nothing stored there is nothing to delete, so Next stays disabled; Previous goes
		// back to the choice page.
		assertFalse(d.findViewById(R.id.btnNextOk).isEnabled());
		click(d.findViewById(R.id.btnPrevious));
		((RadioButton)d.findViewById(R.id.rAddFallenHeros)).setChecked(true);
		click(d.findViewById(R.id.btnNextOk));
		// The tag page lists the tag saved by addTag as its first option.
		assertEquals("Tester#1234", text(((ViewGroup)d.findViewById(R.id.rgSelectUserTag)).getChildAt(0)));
		click(d.findViewById(R.id.btnNextOk));
		ViewGroup boxes = (ViewGroup)d.findViewById(R.id.llFallenHerosCheckBoxContainer);
		assertEquals(1, boxes.getChildCount());
		assertTrue(boxes.isShown());
		click(d.findViewById(R.id.btnNextOk));
		// Next with no box ticked raises a separate message dialog, while d stays usable for the
		// retry below.
		assertEquals(res("msg_nofallenherosselected"), text(latestDialog().findViewById(R.id.tvMessageBody)));
		((CheckBox)boxes.getChildAt(0)).setChecked(true);
		click(d.findViewById(R.id.btnNextOk));
		assertFalse(d.isShowing());
		assertEquals("Gamma", ArmoryDataManager.getInstance().getFallenHeroListOfWidget().get(0).Name);

		// A widget created after the save shows the stored hero just as the earlier one does.
		int id2 = wm.createWidget(FallenHeroWidgetProvider.class, R.layout.fallenhero_widget);
		for (int i : new int[] { id, id2 }) {
			View w = wm.getViewFor(i);
			assertEquals("Gamma", text(w.findViewById(R.id.ivName)));
			assertEquals("55", text(w.findViewById(R.id.tvLevel)));
			assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(1419984000000L)), text(w.findViewById(R.id.tvTimeOfDeath)));
			assertEquals(View.GONE, w.findViewById(R.id.tvNoFallenHero).getVisibility());
		}

		d = startConfig(a, R.id.rDeleteFallenHeros);
		boxes = (ViewGroup)d.findViewById(R.id.llFallenHerosCheckBoxContainer);
		// Delete boxes are labelled as name followed by the tag in brackets.
		assertEquals("Gamma [Tester#1234]", text(boxes.getChildAt(0)));
		((CheckBox)boxes.getChildAt(0)).setChecked(true);
		click(d.findViewById(R.id.btnNextOk));
		assertTrue(ArmoryDataManager.getInstance().getFallenHeroListOfWidget().isEmpty());
		// Deleting the last stored hero puts every widget back into the "no fallen hero" state.
		assertNoFallenHero(wm.getViewFor(id));
		assertNoFallenHero(wm.getViewFor(id2));
	}
}
