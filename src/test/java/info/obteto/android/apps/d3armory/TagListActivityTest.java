/*
 * Covers the tag list's add and delete paths against the local sample server. Adding first checks
 * the tag's format, then shows a download error for an unknown tag. On success it checks the new
 * row, the saved tag list file, the per-tag cache folder and a cached fallen hero. A second test
 * serves a NOTFOUND answer for the profile, so the app must build it from the web page, both
 * through the UI and through RetrieveProfileTask run directly by AsyncHttpHelper. The third
 * confirms that deleting asks first, and that only Yes removes the row, the folder and the saved
 * entry.
 */
package info.obteto.android.apps.d3armory;

import static info.obteto.android.apps.d3armory.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import info.obteto.android.apps.d3armory.AsyncHttpHelper.IRequestTask;
import info.obteto.purejava.datatype.ByRef;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Tag list: adding a tag (profile from the API or, when its answer is no profile, from the web page) and deleting one.
 */
@RunWith(RobolectricTestRunner.class)
public class TagListActivityTest extends AppTestSupport {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Test
	public void addTagFetchesProfileAndListsIt() throws Exception {
		server = startServer(SampleData);
		FrameActivity a = launch(false);

		addTag(a, "Tester1234");
		// A tag without '#' is refused with the wrong-tag message.
		assertEquals(res("msg_input_wrong_tag"), text(latestDialog().findViewById(R.id.tvMessageBody)));
		addTag(a, "Nobody#9999");
		// The server has no data for Nobody#9999, so the fetch fails and the list stays empty.
		assertEquals(res("msg_download_profile_info_error_whileaddtag_network"), text(latestDialog().findViewById(R.id.tvMessageBody)));
		assertEquals(0, tagList(a).getAdapter().getCount());

		addTag(a, "Tester#1234");
		ListView lv = tagList(a);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Tester#1234", text(lv.getChildAt(0).findViewById(R.id.tvTagId)));
		assertFalse(latestDialog().isShowing());
		assertTrue(new String(Files.readAllBytes(new File(appDir(), "user_tag_list.json").toPath())).contains("Tester"));
		File t = new File(appDir(), "25/Tester_1234/us_en");
		// The profile came from the API answer, not from the web page fallback.
		assertFalse(ArmoryDataManager.getInstance().getProfile("Tester", "1234", "us", "en", true).GeneratedFromWebPage);
		assertTrue(new File(t, "profile_desc.json").isFile());
		// Adding a tag also caches its fallen hero 1003.
		assertEquals("Gamma", ArmoryDataManager.getInstance().getFallenHero("1003", "Tester", "1234", "us", "en").name);
	}

	@Test
	public void profileComesFromWebPageWhenApiAnswerIsNoProfile() throws Exception {
		File data = copySampleData(tmp.getRoot());
		// Overwrites only the temporary copy's profile index, so the API answers NOTFOUND while
		// the rest of the data is still served.
		Files.write(new File(data, "us.battle.net/api/d3/profile/Tester-1234/index.json").toPath(), "{\"code\":\"NOTFOUND\"}".getBytes());
		server = startServer(data);
		FrameActivity a = launch(false);

		addTag(a, "Tester#1234");
		ProfileCover p = ArmoryDataManager.getInstance().getProfile("Tester", "1234", "us", "en", true);
		assertTrue(p.GeneratedFromWebPage);
		// Hero data taken from the web page: the second hero is Beta.
		assertEquals("Beta", p.ApiProfile.heroes.get(1).name);

		// The same through RetrieveProfileTask in a BatchTask, as the update of all tags runs it.
		final ArmoryDataManager.RetrieveProfileTask task = ArmoryDataManager.getInstance().addUserTag("Tester", "1234", "us", "en", true);
		final ArrayList<IRequestTask> failed = new ArrayList<IRequestTask>();
		final boolean[] done = new boolean[1];
		// The owner gathers the tasks left uncompleted and raises done once all requests finish;
		// onRequestException returns false.
		AsyncHttpHelper.startAsyncRequest(task, new AsyncHttpHelper.IRequestTaskOwner() {
			public void updateProgress(IRequestTask t, int reason, int retry) {
			}

			public void allCompleted(ArrayList<IRequestTask> unCompletedTask, boolean cancelled) {
				failed.addAll(unCompletedTask);
				done[0] = true;
			}

			public boolean onRequestException(IRequestTask t, Throwable e, ByRef<Boolean> updateRetry) {
				return false;
			}
		}, 1, 0, 30000);
		// Polls until allCompleted has run, since the request completes on another thread.
		waitUntil(() -> done[0]);
		// No uncompleted task means the web page path finished without error.
		assertEquals(0, failed.size());
		assertTrue(task.result.GeneratedFromWebPage);
		assertTrue(ArmoryDataManager.getInstance().getProfile("Tester", "1234", "us", "en", true).GeneratedFromWebPage);
	}

	@Test
	public void deleteTagAsksThenRemovesRowAndFolder() throws Exception {
		server = startServer(SampleData);
		FrameActivity a = launch(false);
		addTag(a, "Tester#1234");
		File tagFolder = new File(appDir(), "25/Tester_1234");
		assertTrue(tagFolder.isDirectory());

		click(tagList(a).getChildAt(0).findViewById(R.id.btnDelete));
		Dialog d = latestDialog();
		assertEquals(res("msg_confirm_deletetag"), text(d.findViewById(R.id.tvMessageBody)));
		// No closes the prompt and leaves the row and the folder in place.
		click(d.findViewById(R.id.btnNo));
		assertFalse(d.isShowing());
		assertEquals(1, tagList(a).getAdapter().getCount());
		assertTrue(tagFolder.isDirectory());

		click(tagList(a).getChildAt(0).findViewById(R.id.btnDelete));
		click(latestDialog().findViewById(R.id.btnYes));
		assertEquals(0, tagList(a).getAdapter().getCount());
		// Yes removes the tag's whole cache folder, and its entry in user_tag_list.json, along
		// with the row.
		assertFalse(tagFolder.exists());
		assertFalse(new String(Files.readAllBytes(new File(appDir(), "user_tag_list.json").toPath())).contains("Tester"));
	}
}
