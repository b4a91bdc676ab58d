/*
 * Runs the app's first start under Robolectric with native graphics. It first checks what the
 * application object set up on external storage and in the alarm manager. It then builds the
 * launcher activity and checks the tag list screen, the settings dialog and the options menu.
 * Finally it draws the window into a bitmap and writes it as a PNG file.
 */
package info.obteto.android.apps.d3armory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;

import info.obteto.android.application.ThisApplicationBase;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start as its host runs it: ThisApplication, then the launcher FrameActivity with the tag list screen,
 * the game's server stand-in serving the sample data. Saves the start screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestSupport {

	@Test
	public void firstStartShowsEmptyTagListAndAsksForSettings() throws Exception {
		// The server is started before the app is used; AppTestSupport.stopServer stops it after
		// the test.
		server = startServer(SampleData);
		ThisApplicationBase app = ThisApplicationBase.getInstance();
		assertTrue(app instanceof ThisApplication);
		// Application start-up has already made the app folder, with a .nomedia marker and the
		// item image cache folder inside.
		File appDir = app.getAppDirOnSDCard();
		assertTrue(new File(appDir, ".nomedia").isFile());
		assertTrue(new File(appDir, "25/_item_image_cache").isDirectory());
		assertTrue(ArmoryDataManager.getInstance().getUserTagList().isEmpty());
		// An alarm is already scheduled before any activity exists, so the start of the
		// application alone schedules the update.
		assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

		FrameActivity activity = Robolectric.buildActivity(FrameActivity.class).setup().get();
		// setup() runs create, start and resume. Idling the main looper then runs work they posted
		// before the screen is checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnAddTag).getVisibility());
		// With no tags, the update-all button is disabled.
		assertFalse(activity.findViewById(R.id.btnUpdateAllTagsInfo).isEnabled());
		assertEquals(0, ((ListView) activity.findViewById(R.id.lvTagList)).getAdapter().getCount());
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.llAdContainer)).getChildCount());

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AppConfigDialog);
		assertTrue(dialog.isShowing());

		// PopupMenu only supplies a Menu instance to fill. onPrepareOptionsMenu must return true
		// for a menu to be shown.
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.btnAddTag)).getMenu();
		assertTrue(activity.onPrepareOptionsMenu(menu));
		for (int id : new int[] { R.id.menuExit, R.id.menuRecommand, R.id.menuRating, R.id.menuPreference, R.id.menuConfigWidget })
			assertNotNull(menu.findItem(id));

		View decor = activity.getWindow().getDecorView();
		// The decor view takes its size from the layout that setup() ran. A zero width or height
		// would make createBitmap throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist,
		// or FileOutputStream throws FileNotFoundException.
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
