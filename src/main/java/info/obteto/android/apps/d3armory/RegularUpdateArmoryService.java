/*
 * Refreshes stored armory data for every saved user tag, started by the inexact hourly alarm that
 * scheduleService sets. onHandleIntent returns early when external storage is unavailable or
 * ScheduleRegularUpdate is off. Otherwise it runs a helper on a new thread with its own Looper and
 * waits for that thread. The helper is a step machine: start orders the tags, generateNextTask
 * picks the next tag, hero or fallen hero and either handles finished results at once or queues a
 * request in one shared batch, and taskOwner.allCompleted reads step to continue.
 */
package info.obteto.android.apps.d3armory;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import info.obteto.android.application.ThisApplicationBase;
import info.obteto.purejava.datatype.ByRef;
import info.obteto.purejava.datatype.EntrySet;
import info.obteto.purejava.utility.d3armory.api.Hero;
import info.obteto.purejava.utility.d3armory.api.Profile;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class RegularUpdateArmoryService extends IntentService {
	private static final SimpleDateFormat TimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
	private static final String TriggerLog = "triggerlog.json";
	

	public RegularUpdateArmoryService() {
        // The string names the worker thread that the IntentService creates.
        super("info.obteto.android.apps.d3armory.RegularUpdateArmoryService");
    }
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Any failure while reading storage state or config ends this run quietly.
		try {
	  	  	// external storage missing
	    	if (!ThisApplicationBase.getInstance().isExternalStorageAvailable())
	    		return;

	    	// option checked
	    	
	    	AppConfig ac = ArmoryDataManager.getInstance().getAppConfig();
	    	if (ac.ScheduleRegularUpdate == false)
	    		return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	    	
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Looper.prepare must run before Looper.myLooper, which would otherwise give null,
				// so the helper gets a looper it can quit.
				Looper.prepare();

				RetrieveHeroGearsInfoHelper helper = new RetrieveHeroGearsInfoHelper(Looper.myLooper());
				helper.start();
				
				try {
			        // Blocks until exitThread quits this looper.
			        Looper.loop();
			    } catch (Exception e) {
			        e.printStackTrace();
					Writer writer = new StringWriter();
					PrintWriter printWriter = new PrintWriter(writer);
					e.printStackTrace(printWriter);
			    }
			}
		});
		t.start();
		
		try {
			// Waiting here keeps onHandleIntent from returning, and so the service from stopping,
			// until the helper is done.
			t.join();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Sorts entries by ascending Long value, so the smallest comes first: values 5000, 0, 1000
	 * order as 0, 1000, 5000.
	 */
	private static final Comparator<EntrySet<?, Long>> timeSortComparator = new Comparator<EntrySet<?,Long>>() {

		@Override
		public int compare(EntrySet<?, Long> lhs, EntrySet<?, Long> rhs) {
			return lhs.getValue().compareTo(rhs.getValue());
		}
		
	};
	
	/**
	 * Walks tags and their heroes one request at a time; step tells allCompleted which kind of
	 * request just finished.
	 */
	private class RetrieveHeroGearsInfoHelper {
		private static final int MaxRetry = 3;
		/**
		 * Step values 1, 2 and 3 mark a pending profile, hero-info or gear request.
		 */
		private static final int Step_ProfileInfo = 1;
		private static final int Step_HeroInfo = Step_ProfileInfo + 1;
		private static final int Step_GearsInfo = Step_HeroInfo + 1;
		
		private Looper threadLooper;
		
		private int step;
		/**
		 * Work queues, each consumed from the front; the current tag's hero queues are emptied
		 * before the next tag is taken.
		 */
		private ArrayList<UserTagInfo> pendingTagList = new ArrayList<UserTagInfo>();
		private ArrayList<Profile.HeroInfoInProfile> pendingHeroList = new ArrayList<Profile.HeroInfoInProfile>();
		private ArrayList<Hero> pendingFallenHeroList = new ArrayList<Hero>();
		
		private UserTagInfo currentTag;
		private Profile.HeroInfoInProfile currentHero;
		private Hero currentFallenHero;
		/**
		 * Created by the first request; later requests are appended with addTask or addTasks, so
		 * all of them share one batch and one owner.
		 */
		private AsyncHttpHelper.BatchTask bt;
		private ArmoryDataManager.RetrieveProfileTask retrieveProfileTask;
		private ArmoryDataManager.RetrieveHeroInfoTask retrieveHeroInfoTask;
		
		private AsyncHttpHelper.IRequestTaskOwner taskOwner = new AsyncHttpHelper.IRequestTaskOwner() {

			@Override
			public void allCompleted(ArrayList<AsyncHttpHelper.IRequestTask> errorTasks, boolean userCanceled) {
				if (step == Step_ProfileInfo) {
					// Any failed profile request ends the whole run and skips the remaining tags.
					if (errorTasks.size() > 0) { 
						exitThread();
						return; 
					}
					
					// prepare pending hero list
					ArrayList<EntrySet<Profile.HeroInfoInProfile, Long>> hiipList = new ArrayList<EntrySet<Profile.HeroInfoInProfile,Long>>();
					// Heroes whose file time is not above 0 are left out; the rest are queued
					// oldest first.
					for (Profile.HeroInfoInProfile hiip : retrieveProfileTask.result.ApiProfile.heroes) {
			    		long latestUpdateTime = ArmoryDataManager.getInstance().getLastModifiedTimeOfApiHeroFile(hiip.id, currentTag.TagName, currentTag.TagNum, currentTag.LastAccessRegion, currentTag.LastAccessLanguage);

			    		if (latestUpdateTime > 0)
			    			hiipList.add(new EntrySet<Profile.HeroInfoInProfile, Long>(hiip, latestUpdateTime));
					}
					
					Collections.sort(hiipList, timeSortComparator);
					for (EntrySet<Profile.HeroInfoInProfile, Long> entry : hiipList)
						pendingHeroList.add(entry.getKey());

					
					// Fallen heroes are queued in profile order, without sorting.
					for (Hero h : retrieveProfileTask.result.ApiProfile.fallenHeroes)
						pendingFallenHeroList.add(h);
					
					
					generateNextTask();
				} else if (step == Step_HeroInfo) {
					if (errorTasks.size() > 0) { 
						exitThread();
						return; 
					}

					ArrayList<AsyncHttpHelper.IRequestTask> gearsTasks = ArmoryDataManager.RetrieveHeroInfoTask.prepareRetrieveGearsInfoTasks(
							currentTag.TagName, currentTag.TagNum, currentTag.LastAccessRegion, currentTag.LastAccessLanguage, 
							retrieveHeroInfoTask.result, true, retrieveHeroInfoTask.fallen);
					
					// With no gear requests needed, this hero is finished here and the next item
					// is taken.
					if (gearsTasks == null || gearsTasks.size() == 0) {
						ArmoryDataManager.RetrieveHeroInfoTask.saveResult(retrieveHeroInfoTask, null);
						generateNextTask();
					} else {
				    	// Gear requests join the same batch; the next allCompleted with
				    	// Step_GearsInfo finishes this hero.
				    	step = Step_GearsInfo;
				    	if (bt == null)
				    		bt = AsyncHttpHelper.startAsyncRequest(gearsTasks, taskOwner, MaxRetry, 0, 30000);
				    	else
				    		bt.addTasks(gearsTasks);
					}
				} else if (step == Step_GearsInfo) {
					// Live-hero results are saved here (or above when no gear is fetched), as updateHero turned off
					// saveResultWhenCompleted. A failed save also ends the run. Fallen heroes are
					// not saved at this point.
					if (errorTasks.size() != 0 || (currentFallenHero == null && !ArmoryDataManager.RetrieveHeroInfoTask.saveResult(retrieveHeroInfoTask, null))) { 
						exitThread();
						return; 
					}

					generateNextTask();
				}
			}

			@Override
			public boolean onRequestException(AsyncHttpHelper.IRequestTask task, Throwable e, ByRef<Boolean> updateRetry) {
				if (step == Step_ProfileInfo) {
					
				} else if (step == Step_HeroInfo) {
					
				} else if (step == Step_GearsInfo) {
					
				}
				return false;
			}

			@Override
			public void updateProgress(AsyncHttpHelper.IRequestTask task, int reason, int retry) {
			}
			
		};

		public RetrieveHeroGearsInfoHelper(Looper threadLooper){
			this.threadLooper = threadLooper;
		}
		
		/**
		 * Orders tags by a key: 0 when getProfile gives null, otherwise the smallest positive hero
		 * file time, or the current time when none is positive. Example: tag A with no profile
		 * gives 0, tag B with files at 1000 and 3000 gives 1000, and tag C with no positive times
		 * gives now, so the order is A, B, C.
		 */
		public void start() {
			ArrayList<EntrySet<UserTagInfo, Long>> userTagList = new ArrayList<EntrySet<UserTagInfo,Long>>();
	    	for (UserTagInfo tag : ArmoryDataManager.getInstance().getUserTagList()) {
	    		ProfileCover profile = ArmoryDataManager.getInstance().getProfile(tag.TagName, tag.TagNum, tag.LastAccessRegion, tag.LastAccessLanguage, true);
	    		
	    		if (profile == null) 
	    			userTagList.add(new EntrySet<UserTagInfo, Long>(tag, 0L));
	    		else {
	    			long oldestHeroInfo = System.currentTimeMillis();
		    		for (Profile.HeroInfoInProfile hiip : profile.ApiProfile.heroes) {
		    			long latestUpdateTime = ArmoryDataManager.getInstance().getLastModifiedTimeOfApiHeroFile(hiip.id, tag.TagName, tag.TagNum, tag.LastAccessRegion, tag.LastAccessLanguage);
		    			if (latestUpdateTime > 0)
		    				oldestHeroInfo = Math.min(oldestHeroInfo, latestUpdateTime);
		    		}
	    			userTagList.add(new EntrySet<UserTagInfo, Long>(tag, oldestHeroInfo));
	    		}
	    	}
	    	
			Collections.sort(userTagList, timeSortComparator);
			
			for (EntrySet<UserTagInfo, Long> entry : userTagList)
				pendingTagList.add(entry.getKey());

			generateNextTask();
		}
		
		/**
		 * Takes a new tag when there is none yet or both hero queues are empty; otherwise it takes
		 * the next live hero, then the next fallen hero. It calls itself again whenever an item
		 * finishes without a request; otherwise it returns and allCompleted resumes it.
		 */
		private void generateNextTask() {
			if (currentTag == null || (pendingHeroList.size() == 0 && pendingFallenHeroList.size() == 0)) {
				if (pendingTagList.size() == 0) {
					// No tags remain, so the run ends.
					exitThread();
					return;
				}
				
				currentTag = pendingTagList.remove(0);
		    	retrieveProfileTask = ArmoryDataManager.getInstance().addUserTag(currentTag.TagName, currentTag.TagNum, currentTag.LastAccessRegion, currentTag.LastAccessLanguage, true);
		    	// A profile task that is already complete is expanded into hero queues at once,
		    	// the same way allCompleted does after a fetch.
		    	if (retrieveProfileTask.step == ArmoryDataManager.RetrieveProfileTask.Step_Completed) {
					ArrayList<EntrySet<Profile.HeroInfoInProfile, Long>> hiipList = new ArrayList<EntrySet<Profile.HeroInfoInProfile,Long>>();
					for (Profile.HeroInfoInProfile hiip : retrieveProfileTask.result.ApiProfile.heroes) {
			    		long latestUpdateTime = ArmoryDataManager.getInstance().getLastModifiedTimeOfApiHeroFile(hiip.id, currentTag.TagName, currentTag.TagNum, currentTag.LastAccessRegion, currentTag.LastAccessLanguage);
			    		if (latestUpdateTime > 0)
			    			hiipList.add(new EntrySet<Profile.HeroInfoInProfile, Long>(hiip, latestUpdateTime));
					}
					
			    	Collections.sort(hiipList, timeSortComparator);
			    	for (EntrySet<Profile.HeroInfoInProfile, Long> entry : hiipList)
			    		pendingHeroList.add(entry.getKey());
			    	
		    		for (Hero h : retrieveProfileTask.result.ApiProfile.fallenHeroes)
		    			pendingFallenHeroList.add(h);
		    		
		    		generateNextTask();
		    		return;
		    	} else {
			    	if (bt == null)
			    		bt = AsyncHttpHelper.startAsyncRequest(retrieveProfileTask, taskOwner, MaxRetry, 0, 30000);
			    	else
			    		bt.addTask(retrieveProfileTask);
			    	// Marks the profile step so that allCompleted fills the hero queues when the
			    	// request ends.
			    	step = Step_ProfileInfo;
		    	}
			} else {
				if (pendingHeroList.size() > 0) {
					currentFallenHero = null;
					currentHero = pendingHeroList.remove(0);
					// A cache validity of 0 is passed; a true result means nothing was queued, so
					// processing continues directly.
					if (updateHero(currentHero.id, currentTag.TagName, currentTag.TagNum, currentTag.LastAccessRegion, currentTag.LastAccessLanguage, 0))
						generateNextTask(); // continue;
				} else if (pendingFallenHeroList.size() > 0) {
					currentHero = null;
					currentFallenHero = pendingFallenHeroList.remove(0);
					
					if (updateHero(currentFallenHero, currentTag.TagName, currentTag.TagNum, currentTag.LastAccessRegion, currentTag.LastAccessLanguage))
						generateNextTask(); // continue;
				}
			}
		}
		
		/**
		 * Builds "tag#num : hero : detail"; with tag Foo, number 1234, step 1 and a null detail it
		 * gives "Foo#1234 : - : -".
		 */
		private String getProgressString(String detail) {
			return currentTag.TagName + "#" + currentTag.TagNum + " : " + ((step == Step_HeroInfo || step == Step_GearsInfo) ? (currentFallenHero == null ? currentHero.name + " : " : currentFallenHero.name + " : ") : "- : ") + (detail == null ? "-" : detail);
		}
		
		/**
		 * Requests hero info and, once it is complete, builds gear requests from it; returns true
		 * only when the info was already complete and no gear request is needed.
		 */
		private boolean updateHero(String heroId, String tagName, String tagNum, String region, String language, long cacheVaildTimeInMilliseconds) {
			retrieveHeroInfoTask = ArmoryDataManager.getInstance().getHeroInfo(heroId, tagName, tagNum, region, language, cacheVaildTimeInMilliseconds, true);
			retrieveHeroInfoTask.saveResultWhenCompleted = false;
	    	if (retrieveHeroInfoTask.step == ArmoryDataManager.RetrieveHeroInfoTask.Step_Completed) {
	    		ArrayList<AsyncHttpHelper.IRequestTask> gearsTasks = ArmoryDataManager.RetrieveHeroInfoTask.prepareRetrieveGearsInfoTasks(
						tagName, tagNum, region, language, 
						retrieveHeroInfoTask.result, true, retrieveHeroInfoTask.fallen);
				
				if (gearsTasks == null || gearsTasks.size() == 0) {
					// no update needed
					return true;
				} else {
			    	step = Step_GearsInfo;
			    	if (bt == null)
			    		bt = AsyncHttpHelper.startAsyncRequest(gearsTasks, taskOwner, MaxRetry, 0, 30000);
			    	else
			    		bt.addTasks(gearsTasks);
				}
	    	} else {
		    	// Hero info still has to be fetched; allCompleted builds the gear requests once it
		    	// arrives.
		    	step = Step_HeroInfo;
		    	if (bt == null)
		    		bt = AsyncHttpHelper.startAsyncRequest(retrieveHeroInfoTask, taskOwner, MaxRetry, 0, 30000);
		    	else
		    		bt.addTask(retrieveHeroInfoTask);
	    	}
	    	
	    	return false;
		}
		
		/**
		 * A fallen hero gets no hero-info request: gear requests are built straight from the Hero
		 * object taken from the profile.
		 */
		private boolean updateHero(Hero fallenHero, String tagName, String tagNum, String region, String language) {
	    	// Cleared because no hero-info task belongs to a fallen hero.
	    	retrieveHeroInfoTask = null;
    		ArrayList<AsyncHttpHelper.IRequestTask> gearsTasks = ArmoryDataManager.RetrieveHeroInfoTask.prepareRetrieveGearsInfoTasks(
					tagName, tagNum, region, language, 
					fallenHero, true, true);
			
			if (gearsTasks == null || gearsTasks.size() == 0) {
				// no update needed
				return true;
			} else {
		    	step = Step_GearsInfo;
		    	if (bt == null)
		    		bt = AsyncHttpHelper.startAsyncRequest(gearsTasks, taskOwner, MaxRetry, 0, 30000);
		    	else
		    		bt.addTasks(gearsTasks);
			}
	    	
	    	return false;
		}
		
		/**
		 * Quitting the looper ends Looper.loop in the worker thread, which lets the join in
		 * onHandleIntent return.
		 */
		private void exitThread() {
			threadLooper.quit();
		}
	}
	
	
	
	/**
	 * FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this service with request code 0
	 * before a new one is made.
	 */
	public static void scheduleService(Context context) {
        Intent in = new Intent(context, RegularUpdateArmoryService.class);
        PendingIntent pi = PendingIntent.getService(context, 0, in, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC alarms use wall-clock time and do not wake the device; the first run comes about an
        // hour from now, then roughly hourly.
        alarmMgr.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, pi);
	}
}
