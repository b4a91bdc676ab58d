/*
 * Keeps a local on-disk cache of Diablo III armory data: battle tags, profiles, heroes, fallen
 * heroes, equipment tooltips and item and gem images. It fetches missing or stale data either
 * synchronously or through request tasks that a scheduler drives step by step via getUri,
 * preProcessResponse, processResponse and isCompleted. The singleton ArmoryDataManager owns the
 * folder layout under the app directory and the in-memory app config and tag list. Both of these
 * are loaded by init, which must run before the other instance methods. The tasks call back into
 * the singleton to locate and write cache files. Files at the app directory root survive
 * cache-version changes, while everything under the versioned cache folder can be wiped.
 */
package info.obteto.android.apps.d3armory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import info.obteto.android.application.ThisApplicationBase;
import info.obteto.android.application.UnifiedPathHelper;
import info.obteto.android.graphic.ImageHelper;
import info.obteto.android.widgethelper.Html;
import info.obteto.purejava.basicio.FileHelper;
import info.obteto.purejava.datatype.ByRef;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;
import info.obteto.purejava.jsonhelper.JSonSerializationHelper;
import info.obteto.purejava.security.SecurityHelper;
import info.obteto.purejava.utility.d3armory.BattleNetEnvironment;
import info.obteto.purejava.utility.d3armory.BattleNetTag;
import info.obteto.purejava.utility.d3armory.EquipmentInfo;
import info.obteto.purejava.utility.d3armory.EquipmentPageParser;
import info.obteto.purejava.utility.d3armory.HeroDetailPageGearsParser;
import info.obteto.purejava.utility.d3armory.HttpHelper;
import info.obteto.purejava.utility.d3armory.ProfileHomePageInfo;
import info.obteto.purejava.utility.d3armory.ProfileHomePageParser;
import info.obteto.purejava.utility.d3armory.api.D3ApiEnvironment;
import info.obteto.purejava.utility.d3armory.api.Follower;
import info.obteto.purejava.utility.d3armory.api.Hero;
import info.obteto.purejava.utility.d3armory.api.HeroActiveSkill;
import info.obteto.purejava.utility.d3armory.api.HeroPassiveSkill;
import info.obteto.purejava.utility.d3armory.api.Profile;
import info.obteto.purejava.utility.d3armory.translation.FollowerSkillDesc;
import info.obteto.purejava.utility.d3armory.translation.HeroActiveSkillDesc;
import info.obteto.purejava.utility.d3armory.translation.HeroPassiveSkillDesc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

/**
 * Eagerly created singleton reached through getInstance(); the nested tasks use the same instance,
 * so they share its appConfig, userTagList and cacheVersion.
 */
public class ArmoryDataManager {

	/**
	 * Multi-step request task that downloads one equipment tooltip page, then the item image if it
	 * is not cached, then each missing gem image one at a time. Finally it writes the parsed
	 * EquipmentInfo as JSON into the per-tag item info cache. The scheduler must call
	 * preProcessResponse before processResponse for each response, because processResponse reads
	 * itemInfo, which is parsed in the first.
	 */
	public static class RetrieveGearItemTask implements AsyncHttpHelper.IRequestTask {

		/**
		 * Step values form a linear state machine; ItemImage and GemImage can be skipped, and
		 * GemImage can repeat once per gem slot whose image is missing.
		 */
		public static final int Step_ItemWebPage = 1;
		public static final int Step_ItemImage = 2;
		public static final int Step_GemImage = 3;
		public static final int Step_Completed = 4;
		/**
		 * Current step; it decides the URI, whether a string or binary response is requested, and
		 * how processResponse interprets the response.
		 */
		public int step;
		public String tagName;
		public String tagNum;
		public String region;
		public String language;
		public String itemId;
		/**
		 * These two fields only store the keys handed in by prepareRetrieveGearsInfoTasks; no
		 * method of this task reads them.
		 */
		public String lbl_progressMessage;
		public String lbl_potentialErrorMessage;
		public EquipmentInfo itemInfo;
		/**
		 * Starts as OK and is overwritten with a failure kind when a response is null or empty,
		 * cannot be parsed, cannot be decoded as an image, or cannot be saved.
		 */
		public RetrieveWebInfoResult retrieveResult;
		/**
		 * Gem slot whose image the GemImage step is fetching; set by checkLostImageGemSlot before
		 * each switch to that step, so getUri and processResponse agree on the same slot.
		 */
		private EquipmentInfo.GemSlot lastGemSlot;

		/**
		 * The task always starts at Step_ItemWebPage with a clean OK result; itemId is the tooltip
		 * parameter string used both in the page URI and as the key of the cached JSON file.
		 */
		public RetrieveGearItemTask(String itemId, String lbl_progressMessage, String lbl_potentialErrorMessage, String tagName, String tagNum, String region, String language) {
			this.retrieveResult = RetrieveWebInfoResult.OK;
			this.itemId = itemId;
			this.lbl_progressMessage = lbl_progressMessage;
			this.lbl_potentialErrorMessage = lbl_potentialErrorMessage;
			this.tagName = tagName;
			this.tagNum = tagNum;
			this.region = region;
			this.language = language;
			this.step = RetrieveGearItemTask.Step_ItemWebPage;
		}

		@Override
		public boolean requestStringResponse() {
			// Only the tooltip page is text; both image steps ask for raw bytes, which
			// processResponse casts to byte[].
			return step == RetrieveGearItemTask.Step_ItemWebPage;
		}

		@Override
		public String getUri() {
			// Picks the URI for the current step; the ItemImage and GemImage branches depend on
			// itemInfo and lastGemSlot set by earlier responses.
			String uri;
			if (step == RetrieveGearItemTask.Step_ItemWebPage) {
				uri = BattleNetEnvironment.getEquipmentTooltipPageUri(region, language, itemId);
			} else if (step == RetrieveGearItemTask.Step_ItemImage) {
				uri = itemInfo.ImageFileUri;
			} else if (step == RetrieveGearItemTask.Step_GemImage) {
				uri = lastGemSlot.ImageFileUri;
			} else {
				// Reached when getUri is called after Step_Completed, because the task has nothing
				// left to fetch.
				throw new RuntimeException("Unknow status.");
			}
			return uri;
		}

		@Override
		public boolean isCompleted() {
			return step == RetrieveGearItemTask.Step_Completed;
		}

		/**
		 * Returns the first non-empty gem slot whose image is neither bundled nor already cached,
		 * or null when every gem image is present; empty slots are never fetched.
		 */
		private EquipmentInfo.GemSlot checkLostImageGemSlot() {
			EquipmentInfo.GemSlot lostImageSlot = null;
			for (EquipmentInfo.GemSlot gs : itemInfo.GemSlotList) {
				if (!gs.isEmpty() && !getInstance().isGemImageFileExist(gs.ImageFileUri)) {
					lostImageSlot = gs;
					break;
				}
			}
			return lostImageSlot;
		}

		/**
		 * Writes itemInfo as JSON into the item info cache under the SHA-1 of itemId, the same
		 * name getTranslatedEquipmentInfo reads, so a later call finds this item without a
		 * download; a failed write marks the result Failed.
		 */
		private boolean saveItemInfo() {
			File itemInfoFileCacheFolder = getInstance().getItemInfoFileCacheFolder(tagName, tagNum, region, language);
			String itemInfoFileName = SecurityHelper.makeSha1(itemId);
			File itemInfoFile = new File(itemInfoFileCacheFolder, itemInfoFileName);
			String itemInfoFileContent = JSonSerializationHelper.object2JSonString(itemInfo);
			if (!FileHelper.writeTextFile(itemInfoFileContent, itemInfoFile)) {
				retrieveResult = RetrieveWebInfoResult.Failed;
				return false;
			}
			return true;
		}

		@Override
		public boolean processResponse(Object response, ByRef<Integer> scheduleTaskDelay, ByRef<Boolean> resetRetry) {
			if (response == null) {
				return false;
			}

			if (step == RetrieveGearItemTask.Step_ItemWebPage) {
				// A null itemInfo means preProcessResponse could not parse the page and already
				// recorded InfoParseFailed.
				if (itemInfo == null) {
					return false;
				}

				// The item image cache is keyed by the last URI segment, for example
				// ".../icons/sword.png" becomes "sword.png"; a URI without '/' yields null and
				// aborts with an exception.
				String itemImageFileName = getFileNameFromUri(itemInfo.ImageFileUri);
				if (itemImageFileName == null) {
					throw new RuntimeException("Invalid item image file uri [" + itemInfo.ImageFileUri + "].");
				}
				File itemImageFile = getInstance().getItemImageFile(itemImageFileName);
				if (!itemImageFile.exists()) {
					step = RetrieveGearItemTask.Step_ItemImage;
					return true;
				}

				// The item image is already cached, so this skips straight to gem images or, if
				// none is missing, to saving.
				lastGemSlot = checkLostImageGemSlot();
				if (lastGemSlot != null) {
					step = RetrieveGearItemTask.Step_GemImage;
					return true;
				}
				// Saving happens only once every image is present, so a cached item info file
				// implies its images were stored too.
				if (!saveItemInfo()) {
					scheduleTaskDelay.setValue(-1);
					return false;
				}
				step = RetrieveGearItemTask.Step_Completed;
				return true;
			}

			// Shared handling for both image steps; the response bytes belong to the item image or
			// to lastGemSlot, depending on the step.
			if (step == RetrieveGearItemTask.Step_ItemImage || step == RetrieveGearItemTask.Step_GemImage) {
				String imageUri = null;
				if (step == RetrieveGearItemTask.Step_ItemImage) {
					imageUri = itemInfo.ImageFileUri;
				} else {
					imageUri = lastGemSlot.ImageFileUri;
				}

				String fileName = getFileNameFromUri(imageUri);
				if (fileName == null) {
					throw new RuntimeException("Invalid item image file uri [" + itemInfo.ImageFileUri + "].");
				}
				File imageFile = getInstance().getItemImageFile(fileName);
				// The file may already exist, for example when two gem slots point at the same
				// image URI; the bytes are then not rewritten.
				if (!imageFile.exists()) {
					byte[] imageArr = (byte[]) response;
					// Decoding first ensures only bytes that form a valid bitmap reach the cache;
					// an undecodable body fails the task instead of caching a broken image.
					Bitmap bitmap = BitmapFactory.decodeByteArray(imageArr, 0, imageArr.length);
					if (bitmap == null) {
						retrieveResult = RetrieveWebInfoResult.Failed;
						scheduleTaskDelay.setValue(-1);
						return false;
					}
					if (!FileHelper.writeBinaryFile(imageArr, imageFile)) {
						retrieveResult = RetrieveWebInfoResult.Failed;
						scheduleTaskDelay.setValue(-1);
						return false;
					}
				}

				// Rescans all gem slots after each saved image; the slot just saved now exists on
				// disk, so the next missing one is chosen, and with three missing gems this loops
				// three times.
				lastGemSlot = checkLostImageGemSlot();
				if (lastGemSlot != null) {
					step = RetrieveGearItemTask.Step_GemImage;
					return true;
				}

				if (!saveItemInfo()) {
					scheduleTaskDelay.setValue(-1);
					return false;
				}
				step = RetrieveGearItemTask.Step_Completed;
				return true;
			}
			return false;
		}

		@Override
		public void preProcessResponse(Object response) {
			if (response == null) {
				retrieveResult = RetrieveWebInfoResult.NetworkFailed;
				return;
			}

			if (step == RetrieveGearItemTask.Step_ItemWebPage) {
				String strResponse = (String) response;
				if (strResponse.length() == 0) {
					retrieveResult = RetrieveWebInfoResult.NetworkFailed;
					return;
				}
				// EquipmentPageParser returns null when the page cannot be parsed, which
				// processResponse later turns into a false return.
				itemInfo = EquipmentPageParser.parse(itemId, (String) response);
				if (itemInfo == null) {
					retrieveResult = RetrieveWebInfoResult.InfoParseFailed;
				}
			}
		}
	}

	/**
	 * Request task that loads a battle tag's profile from the profile API, falls back to the
	 * profile web page when the API result is missing or invalid, and then stores the ProfileCover
	 * and updates the tag list.
	 */
	public static class RetrieveProfileTask implements AsyncHttpHelper.IRequestTask {
		public static final int Step_ProfileApi = 1;
		public static final int Step_ProfileWebpage = 2;
		public static final int Step_Completed = 3;

		/**
		 * Profile parsed in preProcessResponse, from the API JSON on step one or converted from
		 * the web page on step two; processResponse consumes it.
		 */
		private Profile apiProfile;
		public int step;
		public String tagName;
		public String tagNum;
		public String region;
		public String language;
		public RetrieveWebInfoResult retrieveResult;
		/**
		 * Previously cached profile, if any, handed in by addUserTag so callers can show old data
		 * while the task runs; this class never reads it.
		 */
		public ProfileCover outdatedProfile;
		public ProfileCover result;

		/**
		 * Used directly only by getProfileCompletedTask; the public constructor chains here to
		 * start with an OK result.
		 */
		public RetrieveProfileTask() {
			retrieveResult = RetrieveWebInfoResult.OK;
		}

		public RetrieveProfileTask(String tagName, String tagNum, String region, String language, ProfileCover outdatedProfile) {
			this();
			this.tagName = tagName;
			this.tagNum = tagNum;
			this.region = region;
			this.language = language;
			this.outdatedProfile = outdatedProfile;
			this.step = Step_ProfileApi;
		}

		/**
		 * Wraps a profile that is already cached and fresh in a task that is already complete, so
		 * callers can treat cache hits and downloads the same way.
		 */
		public static RetrieveProfileTask getProfileCompletedTask(String tagName, String tagNum, String region, String language, ProfileCover profile) {
			RetrieveProfileTask task = new RetrieveProfileTask();
			task.tagName = tagName;
			task.tagNum = tagNum;
			task.region = region;
			task.language = language;
			task.result = profile;
			task.step = Step_Completed;
			return task;
		}

		@Override
		public boolean isCompleted() {
			return step == Step_Completed;
		}

		@Override
		public boolean requestStringResponse() {
			// Both the API and the web page responses are text.
			return true;
		}

		@Override
		public String getUri() {
			String uri = null;

			if (Step_ProfileApi == step) {
				try {
					uri = D3ApiEnvironment.getProfileApi(region, language, tagName, tagNum);
				} catch (Exception e) {
					e.printStackTrace();
					throw new RuntimeException("Unknow exception to get hero api.", e);
				}
			} else if (Step_ProfileWebpage == step) {
				try {
					uri = BattleNetEnvironment.getProfileHomePageUri(region, language, tagName, tagNum, true);
				} catch (Exception e) {
					e.printStackTrace();
					throw new RuntimeException("Unknow exception to get hero web page uri.", e);
				}
			}
			return uri;
		}

		@Override
		public boolean processResponse(Object response, ByRef<Integer> scheduleTaskDelay, ByRef<Boolean> resetRetry) {
			if (response == null) {
				return false;
			}

			String responseString = (String) response;
			if (Step_ProfileApi == step) {
				// The InfoParseFailed set in preProcessResponse is not reset here, so
				// retrieveResult can still report it after a successful web page fallback.
				if (apiProfile == null || !apiProfile.isValid()) {
					step = Step_ProfileWebpage;
					return true;
				}
				if (processProfile(apiProfile, false)) {
					step = Step_Completed;
					return true;
				}
				// processProfile could not write profile_desc.json and has set retrieveResult to
				// Failed.
				scheduleTaskDelay.setValue(-1);
				return false;
			} else if (Step_ProfileWebpage == step) {
				// The web page could not be parsed or converted into a valid profile, so there is
				// no further fallback.
				if (apiProfile == null || !apiProfile.isValid()) {
					scheduleTaskDelay.setValue(-1);
					return false;
				}
				// A profile built from the web page leads to rewriting every cached hero under
				// this tag, region and language as outdated, so the next getHeroInfo fetches it
				// again.
				File userTagWithRegionLanguageFolder = getInstance().getUserTagWithRegionLanguageFolder(tagName, tagNum, region, language);
				if (userTagWithRegionLanguageFolder.exists()) {
					File[] subFiles = userTagWithRegionLanguageFolder.listFiles();
					if (subFiles != null) {
						for (File subFile : subFiles) {
							// Folders starting with "_" are cache folders such as
							// _item_info_cache; fallen hero folders begin with "fallenhero_" and
							// are therefore included.
							if (subFile.isDirectory() && !subFile.getName().startsWith("_")) {
								File apiHeroJsonFile = new File(subFile, ArmoryDataManager.ApiHeroJson);
								String apiHeroContent = FileHelper.readTextFile(apiHeroJsonFile);
								if (apiHeroContent != null) {
									Hero apiHero = JSonSerializationHelper.jsonstring2Object(apiHeroContent, Hero.class);
									if (apiHero == null) {
										// A hero file that no longer parses is removed, so the
										// next load fetches it fresh instead of failing on it
										// again.
										apiHeroJsonFile.delete();
									} else {
										// Mark the cached hero as outdated so it gets fetched again
										apiHero.lastUpdated = new Date(0);
										FileHelper.writeTextFile(
												JSonSerializationHelper.object2JSonString(apiHero),
												apiHeroJsonFile);
									}
								}
							}
						}
					}
				}
				// The true flag records in the ProfileCover that it was generated from the web
				// page.
				if (processProfile(apiProfile, true)) {
					step = Step_Completed;
					return true;
				}
				scheduleTaskDelay.setValue(-1);
				return false;
			}
			return false;
		}

		/**
		 * Stores any fallen heroes, adds the tag or updates its last used region and language,
		 * saves the tag list, and writes the ProfileCover as profile_desc.json. It returns false
		 * only when that last write fails.
		 */
		private boolean processProfile(Profile apiProfile, boolean generatedFromWebPage) {
			if (apiProfile.fallenHeroes != null) {
				for (Hero fh : apiProfile.fallenHeroes) {
					getInstance().saveFallenHero(fh, tagName, tagNum, region, language);
				}
			}

			// Matching is case-insensitive on name and number, so one tag entered with different
			// casing updates one entry.
			UserTagInfo existedUserTag = getInstance().getUserTag(tagName, tagNum);
			if (existedUserTag == null) {
				getInstance().userTagList.add(new UserTagInfo(tagName, tagNum, region, language));
			} else {
				existedUserTag.LastAccessRegion = region;
				existedUserTag.LastAccessLanguage = language;
			}
			// The tag list is persisted even when the profile write below fails.
			getInstance().saveUserTagList();
			File userTagWithRegionLanguageFolder = getInstance().getUserTagWithRegionLanguageFolder(tagName, tagNum, region, language);
			File localProfileDescFile = new File(userTagWithRegionLanguageFolder, ArmoryDataManager.ProfileDescJson);
			// result is assigned before the write, so it holds the new ProfileCover even when this
			// method returns false.
			result = new ProfileCover(region, language, tagName, tagNum, apiProfile, generatedFromWebPage);
			String resultProfileDescJson = JSonSerializationHelper.object2JSonString(result);
			if (!FileHelper.writeTextFile(resultProfileDescJson, localProfileDescFile)) {
				retrieveResult = RetrieveWebInfoResult.Failed;
				return false;
			}
			return true;
		}

		@Override
		public void preProcessResponse(Object response) {
			if (response == null) {
				retrieveResult = RetrieveWebInfoResult.NetworkFailed;
				return;
			}

			String strResponse = (String) response;
			if (strResponse.length() == 0) {
				retrieveResult = RetrieveWebInfoResult.NetworkFailed;
				return;
			}
			if (Step_ProfileApi == step) {
				apiProfile = Profile.getProfile(strResponse);
				if (apiProfile == null || !apiProfile.isValid()) {
					// Marks the failure, but processResponse still moves on to the web page step.
					retrieveResult = RetrieveWebInfoResult.InfoParseFailed;
				}
			} else if (Step_ProfileWebpage == step) {
				// The web page result is converted into a Profile, so processResponse can use the
				// same validation and storage path for both sources.
				ProfileHomePageInfo webProfile = ProfileHomePageParser.parse(tagName, tagNum, region, language, strResponse);
				if (webProfile == null) {
					retrieveResult = RetrieveWebInfoResult.InfoParseFailed;
				} else {
					apiProfile = Profile.getProfile(webProfile);
				}
			}
		}
	}

	/**
	 * Single-request task that downloads one hero from the hero API, applies D3ApiBugFix.fixHero,
	 * and stores it as api_hero.json unless saveResultWhenCompleted is cleared. Its static helpers
	 * also build the gear download tasks for a hero.
	 */
	public static class RetrieveHeroInfoTask implements AsyncHttpHelper.IRequestTask {
		public static final int Step_HeroApi = 1;
		/**
		 * There is no step 2; the only transition is from Step_HeroApi directly to Step_Completed.
		 */
		public static final int Step_Completed = 3;

		public int step;
		public String heroId;
		public String tagName;
		public String tagNum;
		public String region;
		public String language;
		public boolean fallen;
		public RetrieveWebInfoResult retrieveResult;
		/**
		 * Defaults to true in the constructor; when false, processResponse completes the task
		 * without writing the hero to disk.
		 */
		public boolean saveResultWhenCompleted;
		/**
		 * Cached hero that was found to be stale, kept for callers that display old data; this
		 * class never reads it.
		 */
		public Hero outdatedHeroInfo;
		public Hero result;

		public RetrieveHeroInfoTask() {
			retrieveResult = RetrieveWebInfoResult.OK;
			saveResultWhenCompleted = true;
		}

		public RetrieveHeroInfoTask(String heroId, String tagName, String tagNum, String region, String language, boolean fallen, Hero outdatedHeroInfo) {
			this();
			this.heroId = heroId;
			this.tagName = tagName;
			this.tagNum = tagNum;
			this.region = region;
			this.language = language;
			this.fallen = fallen;
			this.outdatedHeroInfo = outdatedHeroInfo;
			this.step = RetrieveHeroInfoTask.Step_HeroApi;
		}

		/**
		 * Builds one RetrieveGearItemTask for each equipped item whose translated info is not yet
		 * cached: up to 13 hero slots plus 6 slots for each follower. With every slot filled and
		 * nothing cached, that is 13 + 3 × 6 = 31 tasks. result.items, and result.followers when
		 * followers are included, must be non-null.
		 */
		public static ArrayList<AsyncHttpHelper.IRequestTask> prepareRetrieveGearsInfoTasks(String tagName, String tagNum, String region, String language, Hero result, boolean includeFollowers, boolean fallen) {
			ArrayList<AsyncHttpHelper.IRequestTask> resultTasks = new ArrayList<AsyncHttpHelper.IRequestTask>();
			RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.items.head, "msg_download_equipmentinfo_head", "msg_download_equipmentinfo_error_head", resultTasks);
			RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.items.shoulders, "msg_download_equipmentinfo_shoulders", "msg_download_equipmentinfo_error_shoulders", resultTasks);
			RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.items.torso, "msg_download_equipmentinfo_torso", "msg_download_equipmentinfo_error_torso", resultTasks);
			RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.items.neck, "msg_download_equipmentinfo_neck", "msg_download_equipmentinfo_error_neck", resultTasks);
			RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.items.hands, "msg_download_equipmentinfo_hands", "msg_download_equipmentinfo_error_hands", resultTasks);
			RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.items.bracers, "msg_download_equipmentinfo_bracers", "msg_download_equipmentinfo_error_bracers", resultTasks);
			RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.items.leftFinger, "msg_download_equipmentinfo_leftfinger", "msg_download_equipmentinfo_error_leftfinger", resultTasks);
			RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.items.waist, "msg_download_equipmentinfo_waist", "msg_download_equipmentinfo_error_waist", resultTasks);
			RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.items.rightFinger, "msg_download_equipmentinfo_rightfinger", "msg_download_equipmentinfo_error_rightfinger", resultTasks);
			RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.items.mainHand, "msg_download_equipmentinfo_mainhand", "msg_download_equipmentinfo_error_mainhand", resultTasks);
			RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.items.legs, "msg_download_equipmentinfo_legs", "msg_download_equipmentinfo_error_legs", resultTasks);
			RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.items.offHand, "msg_download_equipmentinfo_offhand", "msg_download_equipmentinfo_error_offhand", resultTasks);
			RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.items.feet, "msg_download_equipmentinfo_feet", "msg_download_equipmentinfo_error_feet", resultTasks);
			// Follower gear is skipped for fallen heroes and when includeFollowers is false; each
			// follower is checked for null on its own.
			if (includeFollowers && !fallen) {
				if (result.followers.templar != null) {
					RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.followers.templar.items.special, "msg_download_templar_equipment_info", "msg_download_templar_equipment_info_error", resultTasks);
					RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.followers.templar.items.neck, "msg_download_templar_equipment_info", "msg_download_templar_equipment_info_error", resultTasks);
					RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.followers.templar.items.mainHand, "msg_download_templar_equipment_info", "msg_download_templar_equipment_info_error", resultTasks);
					RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.followers.templar.items.offHand, "msg_download_templar_equipment_info", "msg_download_templar_equipment_info_error", resultTasks);
					RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.followers.templar.items.leftFinger, "msg_download_templar_equipment_info", "msg_download_templar_equipment_info_error", resultTasks);
					RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.followers.templar.items.rightFinger, "msg_download_templar_equipment_info", "msg_download_templar_equipment_info_error", resultTasks);
				}
				if (result.followers.scoundrel != null) {
					RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.followers.scoundrel.items.special, "msg_download_scoundrel_equipment_info", "msg_download_scoundrel_equipment_info_error", resultTasks);
					RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.followers.scoundrel.items.neck, "msg_download_scoundrel_equipment_info", "msg_download_scoundrel_equipment_info_error", resultTasks);
					RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.followers.scoundrel.items.mainHand, "msg_download_scoundrel_equipment_info", "msg_download_scoundrel_equipment_info_error", resultTasks);
					RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.followers.scoundrel.items.offHand, "msg_download_scoundrel_equipment_info", "msg_download_scoundrel_equipment_info_error", resultTasks);
					RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.followers.scoundrel.items.leftFinger, "msg_download_scoundrel_equipment_info", "msg_download_scoundrel_equipment_info_error", resultTasks);
					RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.followers.scoundrel.items.rightFinger, "msg_download_scoundrel_equipment_info", "msg_download_scoundrel_equipment_info_error", resultTasks);
				}
				if (result.followers.enchantress != null) {
					RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.followers.enchantress.items.special, "msg_download_enchantress_equipment_info", "msg_download_enchantress_equipment_info_error", resultTasks);
					RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.followers.enchantress.items.neck, "msg_download_enchantress_equipment_info", "msg_download_enchantress_equipment_info_error", resultTasks);
					RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.followers.enchantress.items.mainHand, "msg_download_enchantress_equipment_info", "msg_download_enchantress_equipment_info_error", resultTasks);
					RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.followers.enchantress.items.offHand, "msg_download_enchantress_equipment_info", "msg_download_enchantress_equipment_info_error", resultTasks);
					RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.followers.enchantress.items.leftFinger, "msg_download_enchantress_equipment_info", "msg_download_enchantress_equipment_info_error", resultTasks);
					RetrieveHeroInfoTask.checkAndAddDownloadEquipmentInfoUri(tagName, tagNum, region, language, result.followers.enchantress.items.rightFinger, "msg_download_enchantress_equipment_info", "msg_download_enchantress_equipment_info_error", resultTasks);
				}
			}
			return resultTasks;
		}

		/**
		 * Adds a gear task only when the slot has non-empty tooltipParams and
		 * getTranslatedEquipmentInfo finds no cached info. That lookup also creates the item info
		 * cache folder as a side effect.
		 */
		private static void checkAndAddDownloadEquipmentInfoUri(String tagName, String tagNum, String region, String language, Hero.Items.BriefEquipement briefEquipment, String lbl_progressMessage, String lbl_potentialErrorMessage, ArrayList<AsyncHttpHelper.IRequestTask> retrieveGearItemTaskList) {
			if (briefEquipment == null
					|| briefEquipment.tooltipParams == null
					|| briefEquipment.tooltipParams.length() == 0) {
				return;
			}
			// The cache lookup and the later save both key the file by the SHA-1 of tooltipParams,
			// so an item already downloaded for this tag, region and language is not requested
			// again.
			EquipmentInfo equipment = getInstance().getTranslatedEquipmentInfo(briefEquipment.tooltipParams, tagName, tagNum, region, language);

			if (equipment == null) {
				retrieveGearItemTaskList.add(new RetrieveGearItemTask(briefEquipment.tooltipParams, lbl_progressMessage, lbl_potentialErrorMessage, tagName, tagNum, region, language));
			}
		}

		/**
		 * Same check as the hero overload, for the follower equipment type.
		 */
		private static void checkAndAddDownloadEquipmentInfoUri(String tagName, String tagNum, String region, String language, Follower.Items.BriefEquipement briefEquipment, String lbl_progressMessage, String lbl_potentialErrorMessage, ArrayList<AsyncHttpHelper.IRequestTask> retrieveGearItemTaskList) {
			if (briefEquipment == null
					|| briefEquipment.tooltipParams == null
					|| briefEquipment.tooltipParams.length() == 0) {
				return;
			}
			EquipmentInfo equipment = getInstance().getTranslatedEquipmentInfo(briefEquipment.tooltipParams, tagName, tagNum, region, language);

			if (equipment == null) {
				retrieveGearItemTaskList.add(new RetrieveGearItemTask(briefEquipment.tooltipParams, lbl_progressMessage, lbl_potentialErrorMessage, tagName, tagNum, region, language));
			}
		}

		/**
		 * Wraps a cached, fresh hero in an already completed task; fallen is passed through as
		 * given.
		 */
		public static RetrieveHeroInfoTask getHeroInfoCompletedTask(String heroId, String tagName, String tagNum, String region, String language, boolean fallen, Hero heroInfo) {
			RetrieveHeroInfoTask task = new RetrieveHeroInfoTask();
			task.heroId = heroId;
			task.tagName = tagName;
			task.tagNum = tagNum;
			task.region = region;
			task.language = language;
			task.fallen = fallen;
			task.result = heroInfo;
			task.step = RetrieveHeroInfoTask.Step_Completed;
			return task;
		}

		/**
		 * Writes task.result into the hero folder, creating it first. On failure it marks the task
		 * Failed and sets the delay to -1, but only when a delay holder is passed, so callers
		 * outside the scheduler can pass null.
		 */
		public static boolean saveResult(RetrieveHeroInfoTask task, ByRef<Integer> scheduleTaskDelay) {
			File heroFolder = getInstance().getHeroFolder(
					task.heroId,
					task.tagName,
					task.tagNum,
					task.region,
					task.language);
			File apiHeroFile = new File(heroFolder, ArmoryDataManager.ApiHeroJson);
			if (!heroFolder.exists()) {
				heroFolder.mkdirs();
			}
			String apiHeroContent = JSonSerializationHelper.object2JSonString(task.result);
			if (!FileHelper.writeTextFile(apiHeroContent, apiHeroFile)) {
				task.retrieveResult = RetrieveWebInfoResult.Failed;
				if (scheduleTaskDelay != null) {
					scheduleTaskDelay.setValue(-1);
				}
				return false;
			}

			return true;
		}

		@Override
		public boolean isCompleted() {
			return this.step == RetrieveHeroInfoTask.Step_Completed;
		}

		@Override
		public boolean requestStringResponse() {
			return true;
		}

		@Override
		public String getUri() {
			String uri = null;

			if (RetrieveHeroInfoTask.Step_HeroApi == step) {
				try {
					uri = D3ApiEnvironment.getHeroApi(region, language, tagName, tagNum, heroId);
				} catch (Exception e) {
					e.printStackTrace();
					throw new RuntimeException("Unknow exception to get hero api.", e);
				}
			}
			return uri;
		}

		@Override
		public boolean processResponse(Object response, ByRef<Integer> scheduleTaskDelay, ByRef<Boolean> resetRetry) {
			if (response == null) {
				return false;
			}

			if (RetrieveHeroInfoTask.Step_HeroApi == step) {
				if (result == null || !result.isValid()) {
					scheduleTaskDelay.setValue(-1);
					return false;
				}
				// Short-circuits, so saveResult runs only when saveResultWhenCompleted is true.
				if (!saveResultWhenCompleted || saveResult(this, scheduleTaskDelay)) {
					step = RetrieveHeroInfoTask.Step_Completed;
					return true;
				}
				return false;
			}
			return false;
		}

		@Override
		public void preProcessResponse(Object response) {
			if (response == null) {
				retrieveResult = RetrieveWebInfoResult.NetworkFailed;
				return;
			}

			String strResponse = (String) response;
			if (strResponse.length() == 0) {
				retrieveResult = RetrieveWebInfoResult.NetworkFailed;
				return;
			}
			if (RetrieveHeroInfoTask.Step_HeroApi == step) {
				result = Hero.getHero(strResponse);
				if (result == null || !result.isValid()) {
					retrieveResult = RetrieveWebInfoResult.InfoParseFailed;
				} else {
					// Runs only on valid heroes, so both the saved file and the in-memory result
					// hold the adjusted data.
					D3ApiBugFix.fixHero(result);
				}
			}
		}
	}

	/**
	 * Receives user-facing messages from the synchronous getHeroInfo; both methods are given text
	 * already resolved from resource keys.
	 */
	public interface IGetInfoProgressListener {
		void publishProgress(String progressMessage);

		void lastError(String exceptionMessage);
	}

	/**
	 * Outcome kinds: NetworkFailed for null or empty responses, InfoParseFailed for content that
	 * cannot be parsed or validated, Failed for local write errors or an unparsable tag string.
	 */
	public enum RetrieveWebInfoResult {
		OK,
		Failed,
		NetworkFailed,
		InfoParseFailed,
	}

	/**
	 * Created when the class loads; init still has to be called before methods that use appConfig
	 * or userTagList.
	 */
	private static final ArmoryDataManager instance = new ArmoryDataManager();

	public static ArmoryDataManager getInstance() {
		return instance;
	}

	/**
	 * File name used for every cached hero, both living and fallen, one per hero folder.
	 */
	public static final String ApiHeroJson = "api_hero.json";

	private static final String AssetsRoot = "<assets>/";
	/**
	 * Root for bundled translated skill descriptions, skill images and gem images, all read
	 * through UnifiedPathHelper.readFile.
	 */
	private static final String TranslationRoot = AssetsRoot + "TranslationRoot/";
	private static final String AppConfigJson = "app_config.json";
	private static final String UserTagListJson = "user_tag_list.json";
	private static final String FallenHeroListOfWidgetJson = "widget_fallen_hero_list.json";
	/**
	 * Fallen hero folders sit next to living hero folders and are told apart only by this prefix.
	 */
	private static final String FallenHeroJsonPrefix = "fallenhero_";
	private static final String ProfileDescJson = "profile_desc.json";
	/**
	 * Cache folder names start with "_" so the hero folder scans, which skip names starting with
	 * "_", never treat them as heroes.
	 */
	private static final String ItemImageFileCacheFolder = "_item_image_cache";
	private static final String ItemInfoFileCacheFolder = "_item_info_cache";
	private static final String TempImageFileCacheFolder = "_temp_image_cache";
	/**
	 * Its length is the number of characters getGemIdFromUri strips from the end of a gem image
	 * URI.
	 */
	private static final String DHSuffix = "_demonhunter_male.png";
	private static final String ShareTempImageFile = "share_image.jpg";
	/**
	 * Static so getConfigVersion works without the instance; init sets it, and a stored AppConfig
	 * is accepted only when its Version equals it.
	 */
	private static int configVersion;
	private String cacheVersion;
	/**
	 * Milliseconds when init ran; the "always" update mode treats profiles saved before this
	 * moment as stale.
	 */
	private long appStartTime;

	/**
	 * Stays null when no stored config exists or its version does not match, until setAppConfig
	 * supplies one; isProfileAvailable dereferences it.
	 */
	private AppConfig appConfig;
	/**
	 * In-memory list of known tags, loaded in init; it is written back to user_tag_list.json by
	 * saveUserTagList after each change.
	 */
	private ArrayList<UserTagInfo> userTagList;

	/**
	 * Private so getInstance's single object is the only instance.
	 */
	private ArmoryDataManager() {
	}

	/**
	 * Deletes the named cache version folder and everything in it, then recreates it empty; files
	 * at the app directory root are untouched.
	 */
	public static void clearCache(String cacheVersion) {
		File currentCacheRoot = new File(ThisApplicationBase.getInstance().getAppDirOnSDCard(), cacheVersion);
		if (currentCacheRoot.exists()) {
			FileHelper.deleteTree(currentCacheRoot);
		}
		// mkdirs also runs when the folder did not exist, so the folder is present afterwards in
		// both cases.
		currentCacheRoot.mkdirs();
	}

	public static int getConfigVersion() {
		return configVersion;
	}

	/**
	 * Records the start time, remembers the versions, wipes old cache folders when the current
	 * version's folder is missing, and then loads the stored config and tag list. Calling it again
	 * reloads both from disk.
	 */
	public void init(int configVersion, String cacheVersion) {
		appStartTime = new Date().getTime();
		ArmoryDataManager.configVersion = configVersion;
		this.cacheVersion = cacheVersion;
		{
			// A missing folder for this cacheVersion means a new version or a first run, so every
			// subdirectory of the app directory is deleted; the root JSON files are kept.
			File cacheRoot = getCurrentCacheFolderRoot();
			if (!cacheRoot.exists()) {
				removeAllCacheFolder();
			}
		}
		{
			try {
				// The .nomedia marker tells Android's media scanner to skip this directory, so
				// cached images do not appear in galleries; a failure only prints the stack trace.
				File nomediaFile = new File(ThisApplicationBase.getInstance().getAppDirOnSDCard(), ".nomedia");
				nomediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// mkdirs also creates the current cache version folder above it, so after init the folder
		// that decides wiping exists.
		File itemImageFileCacheFolder = getItemImageFileCacheFolder();
		if (!itemImageFileCacheFolder.exists()) {
			itemImageFileCacheFolder.mkdirs();
		}

		File appConfigJsonFile = getAppConfigJson();
		String appConfigJsonContent = FileHelper.readTextFile(appConfigJsonFile);
		// A config from a different version is ignored and appConfig stays null.
		if (appConfigJsonContent != null && appConfigJsonContent.length() > 0) {
			AppConfig existedConfig = JSonSerializationHelper.jsonstring2Object(appConfigJsonContent, AppConfig.class);
			if (existedConfig != null
					&& existedConfig.Version == configVersion) {
				this.appConfig = existedConfig;
			}
		}
		{
			File userTagListFile = getUserTagListJson();
			String userTagListJson = FileHelper.readTextFile(userTagListFile);
			// A missing, empty or unparsable list results in an empty list, so userTagList is
			// never null after init.
			if (userTagListJson != null && userTagListJson.length() > 0) {
				this.userTagList = JSonSerializationHelper.jsonString2ObjectArray(userTagListJson, UserTagInfo.class);
			}
			if (this.userTagList == null) {
				this.userTagList = new ArrayList<UserTagInfo>();
			}
		}
	}

	/**
	 * Deletes subdirectories only; plain files in the app directory, such as the config, tag list
	 * and widget list, survive.
	 */
	private void removeAllCacheFolder() {
		File appdir = ThisApplicationBase.getInstance().getAppDirOnSDCard();
		if (!appdir.exists()) {
			return;
		}
		File[] subFiles = appdir.listFiles();
		if (subFiles == null) {
			return;
		}
		for (File subFile : subFiles) {
			if (!subFile.isDirectory()) {
				continue;
			}
			FileHelper.deleteTree(subFile);
		}
	}

	private File getCurrentCacheFolderRoot() {
		return new File(ThisApplicationBase.getInstance().getAppDirOnSDCard(), this.cacheVersion);
	}

	/**
	 * The tag list, the widget list and the app config live at the app directory root, outside any
	 * cache version, so a cache wipe does not lose them.
	 */
	private static File getUserTagListJson() {
		return new File((ThisApplicationBase.getInstance().getAppDirOnSDCard()), UserTagListJson);
	}

	private static File getFallenHeroListOfWidgetJson() {
		return new File((ThisApplicationBase.getInstance().getAppDirOnSDCard()), FallenHeroListOfWidgetJson);
	}

	private static File getAppConfigJson() {
		return new File((ThisApplicationBase.getInstance().getAppDirOnSDCard()), AppConfigJson);
	}

	private File getItemImageFileCacheFolder() {
		return new File(getCurrentCacheFolderRoot(), ItemImageFileCacheFolder);
	}

	private File getTempImageFileCacheFolder() {
		return new File(getCurrentCacheFolderRoot(), TempImageFileCacheFolder);
	}

	/**
	 * Layout under the cache root: "<tagName>_<tagNum>/<region>_<language>/", holding
	 * profile_desc.json, _item_info_cache and one folder per hero id, for example
	 * "Ann_1234/eu_en_GB/123456/api_hero.json".
	 */
	private File getUserTagFolder(String tagName, String tagNum) {
		return new File(getCurrentCacheFolderRoot(), tagName + "_" + tagNum);
	}

	private File getUserTagWithRegionLanguageFolder(String tagName, String tagNum, String region, String language) {
		return new File(getUserTagFolder(tagName, tagNum), region + "_" + language);
	}

	private File getHeroFolder(String heroId, String tagName, String tagNum, String region, String language) {
		return new File(getUserTagWithRegionLanguageFolder(tagName, tagNum, region, language), heroId);
	}

	private File getFallenHeroFolder(String heroId, String tagName, String tagNum, String region, String language) {
		return new File(getUserTagWithRegionLanguageFolder(tagName, tagNum, region, language), FallenHeroJsonPrefix + heroId);
	}

	/**
	 * Unlike the other folder getters, this one creates the folder, so both the reader and the
	 * writer of item info can use it directly.
	 */
	private File getItemInfoFileCacheFolder(String tagName, String tagNum, String region, String language) {
		File userTagWithRegionLanguageFolder = getUserTagWithRegionLanguageFolder(tagName, tagNum, region, language);
		File itemInfoFileCacheFolder = new File(userTagWithRegionLanguageFolder, ItemInfoFileCacheFolder);
		if (!itemInfoFileCacheFolder.exists()) {
			itemInfoFileCacheFolder.mkdirs();
		}
		return itemInfoFileCacheFolder;
	}

	public AppConfig getAppConfig() {
		return appConfig;
	}

	/**
	 * A null config is rejected without changing state; otherwise memory is updated before the
	 * write, so a failed write still leaves the new config active until the next init.
	 */
	public boolean setAppConfig(AppConfig appConfig) {
		if (appConfig == null) {
			return false;
		}
		this.appConfig = appConfig;
		return FileHelper.writeTextFile(JSonSerializationHelper.object2JSonString(this.appConfig), getAppConfigJson());
	}

	public ArrayList<UserTagInfo> getUserTagList() {
		return userTagList;
	}

	/**
	 * Case-insensitive lookup on both name and number; returns the first match, or null when none
	 * is found.
	 */
	public UserTagInfo getUserTag(final String tagName, final String tagNum) {
		return Iterators.find(userTagList.iterator(), new Predicate<UserTagInfo>() {
			@Override
			public boolean apply(UserTagInfo input) {
				return input.TagName.equalsIgnoreCase(tagName)
						&& input.TagNum.equalsIgnoreCase(tagNum);
			}
		}, null);
	}

	/**
	 * Returns the cached ProfileCover for this tag, region and language, or null when no file
	 * exists. It also returns null when the cover is stale, unless forceGet asks for it anyway.
	 */
	public ProfileCover getProfile(String tagName, String tagNum, String region, String language, boolean forceGet) {
		File userTagWithRegionLanguageFolder = getUserTagWithRegionLanguageFolder(tagName, tagNum, region, language);
		File localProfileDescFile = new File(userTagWithRegionLanguageFolder, ArmoryDataManager.ProfileDescJson);
		String localProfileDesc = FileHelper.readTextFile(localProfileDescFile);
		if (localProfileDesc == null) {
			return null;
		}
		ProfileCover localProfileCover = JSonSerializationHelper.jsonstring2Object(localProfileDesc, ProfileCover.class);
		if (!forceGet && !isProfileAvailable(localProfileCover)) {
			return null;
		}
		return localProfileCover;
	}

	/**
	 * Returns an already completed task when the tag is known, its cached profile parses and is
	 * fresh, and update is false. Otherwise it returns a new download task carrying whatever
	 * cached profile was found.
	 */
	public RetrieveProfileTask addUserTag(final String tagName, final String tagNum, String region, String language, boolean update) {
		UserTagInfo existedUserTag = Iterators.find(userTagList.iterator(), new Predicate<UserTagInfo>() {
			@Override
			public boolean apply(UserTagInfo input) {
				return input.TagName.equalsIgnoreCase(tagName)
						&& input.TagNum.equalsIgnoreCase(tagNum);
			}
		}, null);

		File userTagWithRegionLanguageFolder = getUserTagWithRegionLanguageFolder(tagName, tagNum, region, language);
		File localProfileDescFile = new File(userTagWithRegionLanguageFolder, ArmoryDataManager.ProfileDescJson);
		ProfileCover localProfileCover = null;
		// The cached profile is consulted only for tags already in the list; for an unknown tag
		// the returned task's outdatedProfile is always null.
		if (existedUserTag != null && localProfileDescFile.exists()) {
			String localProfileCoverContent = FileHelper.readTextFile(localProfileDescFile);
			if (localProfileCoverContent != null) {
				localProfileCover = JSonSerializationHelper.jsonstring2Object(localProfileCoverContent, ProfileCover.class);
				// The cache hit still records the region and language as last accessed and saves
				// the tag list.
				if (localProfileCover != null && isProfileAvailable(localProfileCover) && !update) {
					existedUserTag.LastAccessRegion = region;
					existedUserTag.LastAccessLanguage = language;
					saveUserTagList();
					return RetrieveProfileTask.getProfileCompletedTask(tagName, tagNum, region, language, localProfileCover);
				}
			}
		}
		return new RetrieveProfileTask(tagName, tagNum, region, language, localProfileCover);
	}

	/**
	 * Accepts a combined battle tag string; a string BattleNetTag cannot parse returns Failed
	 * before any lookup.
	 */
	public RetrieveWebInfoResult addUserTag(String tag, String region, String language, boolean update, ByRef<ProfileCover> outdateProfile) {
		BattleNetTag bnTag = BattleNetTag.parse(tag);
		if (bnTag == null) {
			return RetrieveWebInfoResult.Failed;
		}
		return addUserTag(bnTag.Name, bnTag.Id, region, language, update, outdateProfile);
	}

	/**
	 * Synchronous variant of the profile download: it serves a fresh cached profile or fetches the
	 * API profile, falling back to the web page, then stores it like
	 * RetrieveProfileTask.processProfile. Any parsable cached profile is handed back through
	 * outdateProfile, even when a download follows.
	 */
	public RetrieveWebInfoResult addUserTag(final String tagName, final String tagNum, String region, String language, boolean update, ByRef<ProfileCover> outdateProfile) {
		// Cleared first so callers never see a value from an earlier call.
		if (outdateProfile != null) {
			outdateProfile.setValue(null);
		}
		UserTagInfo existedUserTag = Iterators.find(userTagList.iterator(), new Predicate<UserTagInfo>() {
			@Override
			public boolean apply(UserTagInfo input) {
				return input.TagName.equalsIgnoreCase(tagName)
						&& input.TagNum.equalsIgnoreCase(tagNum);
			}
		}, null);

		File userTagWithRegionLanguageFolder = getUserTagWithRegionLanguageFolder(tagName, tagNum, region, language);
		File localProfileDescFile = new File(userTagWithRegionLanguageFolder, ArmoryDataManager.ProfileDescJson);
		// Same cache-hit rule as the task version: known tag, parsable cover, fresh, and no update
		// requested.
		if (existedUserTag != null && localProfileDescFile.exists()) {
			String localProfileCoverContent = FileHelper.readTextFile(localProfileDescFile);
			if (localProfileCoverContent != null) {
				ProfileCover localProfileCover = JSonSerializationHelper.jsonstring2Object(localProfileCoverContent, ProfileCover.class);
				if (localProfileCover != null) {
					if (outdateProfile != null) {
						outdateProfile.setValue(localProfileCover);
					}
					if (isProfileAvailable(localProfileCover) && !update) {
						existedUserTag.LastAccessRegion = region;
						existedUserTag.LastAccessLanguage = language;
						saveUserTagList();
						return RetrieveWebInfoResult.OK;
					}
				}
			}
		}

		// Null content means the request itself failed; unparsable or invalid content instead
		// leads to the web page fallback.
		String apiProfileContent = Profile.getProfileContent(tagName, tagNum, region, language);
		if (apiProfileContent == null) {
			return RetrieveWebInfoResult.NetworkFailed;
		}
		Profile apiProfile = Profile.getProfile(apiProfileContent);
		boolean generatedFromWebPage = false;
		// The fallback reports NetworkFailed or InfoParseFailed depending on the flag the parser
		// sets.
		if (apiProfile == null || !apiProfile.isValid()) {
			ByRef<Boolean> networkErrorRef = new ByRef<Boolean>();
			ProfileHomePageInfo webProfile = ProfileHomePageParser.parser(tagName, tagNum, region, language, true, networkErrorRef);
			if (webProfile == null) {
				return networkErrorRef.getValue() ? RetrieveWebInfoResult.NetworkFailed : RetrieveWebInfoResult.InfoParseFailed;
			}
			generatedFromWebPage = true;
			apiProfile = Profile.getProfile(webProfile);

			// Like in RetrieveProfileTask, every cached hero under this tag is rewritten as
			// outdated when the profile comes from the web page.
			if (userTagWithRegionLanguageFolder.exists()) {
				File[] subFiles = userTagWithRegionLanguageFolder.listFiles();
				if (subFiles != null) {
					for (File subFile : subFiles) {
						if (subFile.isDirectory() && !subFile.getName().startsWith("_")) {
							File apiHeroJsonFile = new File(subFile, ArmoryDataManager.ApiHeroJson);
							String apiHeroContent = FileHelper.readTextFile(apiHeroJsonFile);
							if (apiHeroContent != null) {
								Hero apiHero = JSonSerializationHelper.jsonstring2Object(apiHeroContent, Hero.class);
								if (apiHero == null) {
									apiHeroJsonFile.delete();
								} else {
									// Mark the cached hero as outdated so it gets fetched again
									apiHero.lastUpdated = new Date(0);
									FileHelper.writeTextFile(
											JSonSerializationHelper.object2JSonString(apiHero),
											apiHeroJsonFile);
								}
							}
						}
					}
				}
			}
		} else if (apiProfile.fallenHeroes.size() > 0) {
			// Fallen heroes are saved only on the API path here, while
			// RetrieveProfileTask.processProfile saves them for both sources.
			for (Hero fh : apiProfile.fallenHeroes) {
				saveFallenHero(fh, tagName, tagNum, region, language);
			}
		}

		// An unknown tag is appended with this region and language; a known one only gets its last
		// accessed region and language updated.
		if (existedUserTag == null) {
			userTagList.add(new UserTagInfo(tagName, tagNum, region, language));
		} else {
			existedUserTag.LastAccessRegion = region;
			existedUserTag.LastAccessLanguage = language;
		}
		saveUserTagList();
		// The profile file is written last, so a failure here still leaves the tag list updated.
		ProfileCover resultProfile = new ProfileCover(region, language, tagName, tagNum, apiProfile, generatedFromWebPage);
		String resultProfileDescJson = JSonSerializationHelper.object2JSonString(resultProfile);
		if (!FileHelper.writeTextFile(resultProfileDescJson, localProfileDescFile)) {
			return RetrieveWebInfoResult.Failed;
		}
		return RetrieveWebInfoResult.OK;
	}

	/**
	 * Writes a fallen hero only when its api_hero.json does not exist yet, so the first stored
	 * copy is kept and later copies from newer profiles are ignored.
	 */
	private boolean saveFallenHero(Hero hero, String tagName, String tagNum, String region, String language) {
		File localApiHeroFolder = getFallenHeroFolder(hero.id, tagName, tagNum, region, language);
		if (!localApiHeroFolder.exists()) {
			localApiHeroFolder.mkdirs();
		}
		File localApiHeroFile = new File(localApiHeroFolder, ArmoryDataManager.ApiHeroJson);
		// An existing file counts as success without being rewritten.
		if (localApiHeroFile.exists()) {
			return true;
		}
		return FileHelper.writeTextFile(JSonSerializationHelper.object2JSonString(hero), localApiHeroFile);
	}

	/**
	 * Reads a stored fallen hero; a file that cannot be read or parsed is deleted and null
	 * returned, so the caller sees the same result as for a missing file.
	 */
	public Hero getFallenHero(String heroId, String tagName, String tagNum, String region, String language) {
		File localApiHeroFile = new File(getFallenHeroFolder(heroId, tagName, tagNum, region, language), ArmoryDataManager.ApiHeroJson);
		if (!localApiHeroFile.exists()) {
			return null;
		}
		String localApiHeroContent = FileHelper.readTextFile(localApiHeroFile);
		if (localApiHeroContent == null) {
			localApiHeroFile.delete();
			return null;
		}
		Hero result = JSonSerializationHelper.jsonstring2Object(localApiHeroContent, Hero.class);
		if (result == null) {
			localApiHeroFile.delete();
			return null;
		}
		return result;
	}

	/**
	 * Returns true when the cached profile is still fresh enough to use. "Never" mode always
	 * returns true and a missing ClientUpdateTime always returns false. The other modes compare
	 * the save time with the app start or with an age limit. Any other mode value throws.
	 */
	public boolean isProfileAvailable(ProfileCover pc) {
		boolean shouldReget = true;

		if (appConfig.CheckProfileUpdate == AppConfig.CheckProfileUpdate_Never) {
			return true;
		}
		if (pc.ClientUpdateTime == null) {
			shouldReget = false;
		} else if (appConfig.CheckProfileUpdate == AppConfig.CheckProfileUpdate_Alwasy) {
			// In "always" mode a profile saved before this run started is stale; one saved after
			// init in the same run stays fresh.
			if (pc.ClientUpdateTime.getTime() < appStartTime) {
				shouldReget = false;
			}
		} else if (appConfig.CheckProfileUpdate == AppConfig.CheckProfileUpdate_12Hours) {
			// 12 × 3600 × 1000 = 43,200,000 ms; a profile saved 13 hours ago is stale and one
			// saved 11 hours ago is fresh.
			if (new Date().getTime() - pc.ClientUpdateTime.getTime() >= 1 * 12 * 3600 * 1000) {
				shouldReget = false;
			}
		} else if (appConfig.CheckProfileUpdate == AppConfig.CheckProfileUpdate_72Hours) {
			// 3 × 24 × 3600 × 1000 = 259,200,000 ms, which still fits in an int; a profile older
			// than 72 hours is stale.
			if (new Date().getTime() - pc.ClientUpdateTime.getTime() >= 3 * 24 * 3600 * 1000) {
				shouldReget = false;
			}
		} else {
			throw new RuntimeException("AppConfig is wrong.");
		}

		return shouldReget;
	}

	/**
	 * Removes every list entry matching the tag case-insensitively, persists the list, and deletes
	 * the tag's whole folder, including every region and language folder and all heroes under
	 * them.
	 */
	public void deleteUserTag(final UserTagInfo t) {
		Iterators.removeIf(userTagList.iterator(), new Predicate<UserTagInfo>() {
			@Override
			public boolean apply(UserTagInfo input) {
				return input.TagName.equalsIgnoreCase(t.TagName)
						&& input.TagNum.equalsIgnoreCase(t.TagNum);
			}
		});
		saveUserTagList();
		File tagFolder = getUserTagFolder(t.TagName, t.TagNum);
		FileHelper.deleteTree(tagFolder.getAbsolutePath());
	}

	/**
	 * Synchronous hero load: it returns the cached hero when it is at least as new as the
	 * profile's timestamp. Otherwise it downloads the hero, fills in missing ring tooltips from
	 * the hero detail page, applies fixHero and stores it. Failures return null and are reported
	 * through both the listener and retrieveResult.
	 */
	public Hero getHeroInfo(
			String heroId,
			String tagName,
			String tagNum,
			String region,
			String language,
			long lastUpdatedTimeInProfile,
			IGetInfoProgressListener progressListener,
			ByRef<Hero> outdatedHeroInfo,
			ByRef<RetrieveWebInfoResult> retrieveResult) {
		if (retrieveResult != null) {
			retrieveResult.setValue(RetrieveWebInfoResult.OK);
		}

		File heroFolder = getInstance().getHeroFolder(
				heroId,
				tagName,
				tagNum,
				region,
				language);
		File apiHeroFile = new File(heroFolder, ArmoryDataManager.ApiHeroJson);
		String localApiHeroContent;
		if (apiHeroFile.exists()) {
			localApiHeroContent = FileHelper.readTextFile(apiHeroFile);
			if (localApiHeroContent == null) {
				apiHeroFile.delete();
			} else {
				Hero localApiHero = JSonSerializationHelper.jsonstring2Object(localApiHeroContent, Hero.class);
				// Three outcomes: an unparsable file is deleted, a file whose lastUpdated is at
				// least the profile time is returned, and an older one is exposed as outdated
				// while the download proceeds. For example, lastUpdated 1000 and profile time 2000
				// means a download.
				if (localApiHero == null) {
					apiHeroFile.delete();
				} else if (localApiHero.lastUpdated.getTime() >= lastUpdatedTimeInProfile) {
					return localApiHero;
				} else {
					// Set only for a stale but parsable cache file; a missing or corrupt file
					// leaves the holder as the caller passed it.
					if (outdatedHeroInfo != null) {
						outdatedHeroInfo.setValue(localApiHero);
					}
				}
			}
		}
		if (progressListener != null) {
			progressListener.publishProgress(ThisApplicationBase.getInstance().getResString("msg_prepare_heroinfo"));
		}
		// A null result is treated as a connection failure, unlike a response that parses to an
		// invalid hero, which is reported as a wrong tag.
		String apiHeroContent = Hero.getHeroContent(
				tagName,
				tagNum,
				heroId,
				region,
				language);
		if (apiHeroContent == null) {
			if (progressListener != null) {
				progressListener.lastError(ThisApplicationBase.getInstance().getResString("msg_prepare_heroinfo_error_unabletoconnectserver"));
			}
			if (retrieveResult != null) {
				retrieveResult.setValue(RetrieveWebInfoResult.NetworkFailed);
			}
			return null;
		}
		Hero apiHero = Hero.getHero(apiHeroContent);
		if (apiHero == null || !apiHero.isValid()) {
			if (progressListener != null) {
				progressListener.lastError(ThisApplicationBase.getInstance().getResString("msg_prepare_heroinfo_error_wrongtag"));
			}
			if (retrieveResult != null) {
				retrieveResult.setValue(RetrieveWebInfoResult.InfoParseFailed);
			}
			return null;
		}
		// The hero detail page is fetched on every download; a null gears result fails the whole
		// load even though the API hero was valid.
		HeroDetailPageGearsParser.GearsOnHeroPage gears = HeroDetailPageGearsParser.parseGears(
				tagName,
				tagNum,
				heroId,
				region,
				language);
		if (gears == null) {
			if (progressListener != null) {
				progressListener.lastError(ThisApplicationBase.getInstance().getResString("msg_prepare_heroinfo_error_unabletoconnectserver"));
			}
			if (retrieveResult != null) {
				retrieveResult.setValue(RetrieveWebInfoResult.NetworkFailed);
			}
			return null;
		}

		// A ring from the page replaces the API value only when the page has a non-empty value and
		// the API slot is missing or has empty tooltipParams, so existing API data always wins.
		if (gears.leftFinger != null
				&& gears.leftFinger.length() > 0
				&& (apiHero.items.leftFinger == null
				|| apiHero.items.leftFinger.tooltipParams == null
				|| apiHero.items.leftFinger.tooltipParams.length() == 0)) {
			apiHero.items.leftFinger = new Hero.Items.BriefEquipement(gears.leftFinger);
		}
		if (gears.rightFinger != null
				&& gears.rightFinger.length() > 0
				&& (apiHero.items.rightFinger == null
				|| apiHero.items.rightFinger.tooltipParams == null
				|| apiHero.items.rightFinger.tooltipParams.length() == 0)) {
			apiHero.items.rightFinger = new Hero.Items.BriefEquipement(gears.rightFinger);
		}

		// The follower ring patches follow the same rule and require the API hero's templar,
		// scoundrel and enchantress objects and the parsed gears for each follower to be non-null.
		if (gears.templar.leftFinger != null
				&& gears.templar.leftFinger.length() > 0
				&& (apiHero.followers.templar.items.leftFinger == null
				|| apiHero.followers.templar.items.leftFinger.tooltipParams == null
				|| apiHero.followers.templar.items.leftFinger.tooltipParams.length() == 0)) {
			apiHero.followers.templar.items.leftFinger = new Follower.Items.BriefEquipement(gears.templar.leftFinger);
		}
		if (gears.templar.rightFinger != null
				&& gears.templar.rightFinger.length() > 0
				&& (apiHero.followers.templar.items.rightFinger == null
				|| apiHero.followers.templar.items.rightFinger.tooltipParams == null
				|| apiHero.followers.templar.items.rightFinger.tooltipParams.length() == 0)) {
			apiHero.followers.templar.items.rightFinger = new Follower.Items.BriefEquipement(gears.templar.rightFinger);
		}

		if (gears.scoundrel.leftFinger != null
				&& gears.scoundrel.leftFinger.length() > 0
				&& (apiHero.followers.scoundrel.items.leftFinger == null
				|| apiHero.followers.scoundrel.items.leftFinger.tooltipParams == null
				|| apiHero.followers.scoundrel.items.leftFinger.tooltipParams.length() == 0)) {
			apiHero.followers.scoundrel.items.leftFinger = new Follower.Items.BriefEquipement(gears.scoundrel.leftFinger);
		}
		if (gears.scoundrel.rightFinger != null
				&& gears.scoundrel.rightFinger.length() > 0
				&& (apiHero.followers.scoundrel.items.rightFinger == null
				|| apiHero.followers.scoundrel.items.rightFinger.tooltipParams == null
				|| apiHero.followers.scoundrel.items.rightFinger.tooltipParams.length() == 0)) {
			apiHero.followers.scoundrel.items.rightFinger = new Follower.Items.BriefEquipement(gears.scoundrel.rightFinger);
		}

		if (gears.enchantress.leftFinger != null
				&& gears.enchantress.leftFinger.length() > 0
				&& (apiHero.followers.enchantress.items.leftFinger == null
				|| apiHero.followers.enchantress.items.leftFinger.tooltipParams == null
				|| apiHero.followers.enchantress.items.leftFinger.tooltipParams.length() == 0)) {
			apiHero.followers.enchantress.items.leftFinger = new Follower.Items.BriefEquipement(gears.enchantress.leftFinger);
		}
		if (gears.enchantress.rightFinger != null
				&& gears.enchantress.rightFinger.length() > 0
				&& (apiHero.followers.enchantress.items.rightFinger == null
				|| apiHero.followers.enchantress.items.rightFinger.tooltipParams == null
				|| apiHero.followers.enchantress.items.rightFinger.tooltipParams.length() == 0)) {
			apiHero.followers.enchantress.items.rightFinger = new Follower.Items.BriefEquipement(gears.enchantress.rightFinger);
		}
		// fixHero runs after the ring patches, so it sees the completed item set before it is
		// saved.
		D3ApiBugFix.fixHero(apiHero);
		if (!heroFolder.exists()) {
			heroFolder.mkdirs();
		}
		// A write failure drops the downloaded hero and returns null with Failed, even though the
		// download itself succeeded.
		if (!FileHelper.writeTextFile(JSonSerializationHelper.object2JSonString(apiHero), apiHeroFile)) {
			if (progressListener != null) {
				progressListener.lastError(ThisApplicationBase.getInstance().getResString("msg_prepare_heroinfo_error_unabletoconnectserver"));
			}
			if (retrieveResult != null) {
				retrieveResult.setValue(RetrieveWebInfoResult.Failed);
			}
			return null;
		}

		return apiHero;
	}

	/**
	 * Task-based counterpart of the synchronous getHeroInfo: it returns a completed task on a
	 * fresh cache hit without forceUpdate, or a download task carrying the stale cached hero.
	 * Tasks are always created with fallen set to false.
	 */
	public RetrieveHeroInfoTask getHeroInfo(
			String heroId,
			String tagName,
			String tagNum,
			String region,
			String language,
			long lastUpdatedTimeInProfile,
			boolean forceUpdate) {
		File heroFolder = getInstance().getHeroFolder(
				heroId,
				tagName,
				tagNum,
				region,
				language);
		File apiHeroFile = new File(heroFolder, ArmoryDataManager.ApiHeroJson);
		if (apiHeroFile.exists()) {
			String localApiHeroContent = FileHelper.readTextFile(apiHeroFile);
			if (localApiHeroContent == null) {
				apiHeroFile.delete();
			} else {
				Hero localApiHero = JSonSerializationHelper.jsonstring2Object(localApiHeroContent, Hero.class);
				// A corrupt file is deleted and the code falls through to a download task with no
				// outdated hero.
				if (localApiHero == null) {
					apiHeroFile.delete();
				} else if (!forceUpdate && localApiHero.lastUpdated.getTime() >= lastUpdatedTimeInProfile) {
					return RetrieveHeroInfoTask.getHeroInfoCompletedTask(heroId, tagName, tagNum, region, language, false, localApiHero);
				} else {
					// forceUpdate sends even a fresh cached hero here, so the caller still has it
					// to show while the download runs.
					return new RetrieveHeroInfoTask(heroId, tagName, tagNum, region, language, false, localApiHero);
				}
			}
		}
		return new RetrieveHeroInfoTask(heroId, tagName, tagNum, region, language, false, null);
	}

	/**
	 * Reads a cached living hero without any staleness check; an unreadable or unparsable file is
	 * deleted and null returned.
	 */
	public Hero getHero(String heroId, String tagName, String tagNum, String region, String language) {
		File localApiHeroFile = new File(getHeroFolder(heroId, tagName, tagNum, region, language), ArmoryDataManager.ApiHeroJson);
		if (!localApiHeroFile.exists()) {
			return null;
		}
		String localApiHeroContent = FileHelper.readTextFile(localApiHeroFile);
		if (localApiHeroContent == null) {
			localApiHeroFile.delete();
			return null;
		}
		Hero result = JSonSerializationHelper.jsonstring2Object(localApiHeroContent, Hero.class);
		if (result == null) {
			localApiHeroFile.delete();
			return null;
		}
		return result;
	}

	/**
	 * Loads one bundled active skill description. For region R, language "en", career "barbarian"
	 * and slug "bash-a", the path is TranslationRoot + adjusted R +
	 * "/en/barbarian/activeskill_bash_a.json". Any exception returns null, and the stream is
	 * closed in finally.
	 */
	public HeroActiveSkillDesc getHeroActiveSkill(String region, String language, String normalizedCareer, String slug) {
		InputStream is = null;
		try {
			is = UnifiedPathHelper.readFile(
					TranslationRoot + BattleNetEnvironment.getAdjustedRegion(region, language) + "/" + language + "/" + normalizedCareer + "/" + "activeskill_" + slug.replace('-', '_') + ".json",
					null);
			String activeSkillContent = FileHelper.readTextFile(is);
			return JSonSerializationHelper.jsonstring2Object(activeSkillContent, HeroActiveSkillDesc.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads the bundled JSON array of active skill slugs for the career and loads each description
	 * in order. A slug whose description fails to load adds a null element instead of being
	 * skipped. A missing list or malformed JSON returns null.
	 */
	public ArrayList<HeroActiveSkillDesc> getHeroActiveSkillList(String region, String language, String normalizedCareer) {
		InputStream is = null;
		String activeSkillListContent = null;
		try {
			is = UnifiedPathHelper.readFile(
					AssetsRoot + "skill_list/" + normalizedCareer + "/" + "active.json",
					null);
			activeSkillListContent = FileHelper.readTextFile(is);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (activeSkillListContent == null) {
			return null;
		}
		ArrayList<HeroActiveSkillDesc> result = new ArrayList<HeroActiveSkillDesc>();
		try {
			JSONArray activeSkillList = new JSONArray(activeSkillListContent);
			for (int i = 0; i < activeSkillList.length(); i++) {
				String slug = activeSkillList.getString(i);
				// Preserves the order of the bundled list, so the index in the result matches the
				// index in active.json.
				result.add(getHeroActiveSkill(region, language, normalizedCareer, slug));
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same as getHeroActiveSkill, but with the "passiveskill_" file prefix; dashes in the slug
	 * become underscores, and any failure returns null.
	 */
	public HeroPassiveSkillDesc getHeroPassiveSkill(String region, String language, String normalizedCareer, String slug) {
		InputStream is = null;
		try {
			is = UnifiedPathHelper.readFile(
					TranslationRoot + BattleNetEnvironment.getAdjustedRegion(region, language) + "/" + language + "/" + normalizedCareer + "/" + "passiveskill_" + slug.replace('-', '_') + ".json",
					null);
			String passiveSkillContent = FileHelper.readTextFile(is);
			return JSonSerializationHelper.jsonstring2Object(passiveSkillContent, HeroPassiveSkillDesc.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Passive counterpart of getHeroActiveSkillList, reading passive.json; entries that fail to
	 * load appear as null elements in the list.
	 */
	public ArrayList<HeroPassiveSkillDesc> getHeroPassiveSkillList(String region, String language, String normalizedCareer) {
		InputStream is = null;
		String passiveSkillListContent = null;
		try {
			is = UnifiedPathHelper.readFile(
					AssetsRoot + "skill_list/" + normalizedCareer + "/" + "passive.json",
					null);
			passiveSkillListContent = FileHelper.readTextFile(is);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (passiveSkillListContent == null) {
			return null;
		}
		ArrayList<HeroPassiveSkillDesc> result = new ArrayList<HeroPassiveSkillDesc>();
		try {
			JSONArray passiveSkillList = new JSONArray(passiveSkillListContent);
			for (int i = 0; i < passiveSkillList.length(); i++) {
				String slug = passiveSkillList.getString(i);
				result.add(getHeroPassiveSkill(region, language, normalizedCareer, slug));
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Follower skill lookup; unlike the hero variants it uses the career string as given, without
	 * normalizing it.
	 */
	public FollowerSkillDesc getFollowerSkill(String region, String language, String career, String slug) {
		InputStream is = null;
		try {
			is = UnifiedPathHelper.readFile(
					TranslationRoot + BattleNetEnvironment.getAdjustedRegion(region, language) + "/" + language + "/" + career + "/" + "followerskill_" + slug.replace('-', '_') + ".json",
					null);
			String followerSkillContent = FileHelper.readTextFile(is);
			return JSonSerializationHelper.jsonstring2Object(followerSkillContent, FollowerSkillDesc.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decodes a bundled skill icon at TranslationRoot + "skill_image/<career>_<skillId with '-' as
	 * '_'>.png"; any failure yields null.
	 */
	public Bitmap getSkillImageFile(String normalizedCareer, String skillId) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = UnifiedPathHelper.readFile(
					TranslationRoot + "skill_image" + "/" + normalizedCareer + "_" + skillId.replace('-', '_') + ".png",
					null);
			bitmap = ImageHelper.decodeImageFile(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * A gem image counts as present when it is bundled under item_image by gem id, or else when
	 * the downloaded copy exists in the item image cache. A missing bundled file is handled
	 * whether readFile returns null or throws.
	 */
	public boolean isGemImageFileExist(String gemUri) {
		InputStream is = null;
		try {
			is = UnifiedPathHelper.readFile(
					TranslationRoot + "item_image" + "/" + getGemIdFromUri(gemUri) + ".png",
					null);
			// The bundled copy is preferred, so bundled gems are never downloaded by
			// RetrieveGearItemTask.
			if (is != null) {
				return true;
			} else {
				File itemImageFile = getItemImageFile(getFileNameFromUri(gemUri));
				return itemImageFile.exists();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only after an exception, for example when the URI's last segment is shorter than
		// DHSuffix and getGemIdFromUri throws; it falls back to the cache check.
		File itemImageFile = getItemImageFile(getFileNameFromUri(gemUri));
		return itemImageFile.exists();
	}

	// Takes the part after the last '/' without a trailing suffix as long as DHSuffix
	private static String getGemIdFromUri(String gemUri) {
		int lastUriSeperatorPos = gemUri.lastIndexOf('/');
		// Example: ".../gems/ruby_05_demonhunter_male.png" loses the 21 characters of DHSuffix and
		// yields "ruby_05". Any final segment ending in another 21 characters is cut the same way,
		// since the suffix text is not compared.
		return gemUri.substring(lastUriSeperatorPos + 1, gemUri.length() - ArmoryDataManager.DHSuffix.length());
	}

	/**
	 * Returns the bundled gem image when available, otherwise decodes the cached download, and
	 * otherwise returns null. The lookup order is the same as in isGemImageFileExist.
	 */
	public Bitmap getGemImageFile(String gemUri) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = UnifiedPathHelper.readFile(
					TranslationRoot + "item_image" + "/" + getGemIdFromUri(gemUri) + ".png",
					null);
			if (is != null) {
				bitmap = ImageHelper.decodeImageFile(is);
				return bitmap;
			} else {
				File itemImageFile = getItemImageFile(getFileNameFromUri(gemUri));
				if (!itemImageFile.exists()) {
					return bitmap;
				}
				bitmap = ImageHelper.decodeImageFile(itemImageFile);
				return bitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Fallback after an exception in the bundled lookup; it decodes the cached download when
		// present.
		File itemImageFile = getItemImageFile(getFileNameFromUri(gemUri));
		if (itemImageFile.exists()) {
			bitmap = ImageHelper.decodeImageFile(itemImageFile);
		}
		return bitmap;
	}

	/**
	 * Saves the bitmap as JPEG at quality 80 to one fixed file in the temp cache folder, so each
	 * call overwrites the previous share image. It returns the file, or null if writing failed.
	 */
	public File saveShareTempImageFile(Bitmap bmp) {
		File tempImageFileCacheFolder = getTempImageFileCacheFolder();
		if (!tempImageFileCacheFolder.exists()) {
			tempImageFileCacheFolder.mkdirs();
		}
		File shareTempFile = new File(tempImageFileCacheFolder, ShareTempImageFile);
		// Try-with-resources closes the stream even when compress or flush throws.
		try (FileOutputStream fOut = new FileOutputStream(shareTempFile)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, fOut);

			fOut.flush();
		} catch (Exception e) {
			e.printStackTrace();
			shareTempFile = null;
		}

		return shareTempFile;
	}

	/**
	 * Returns the cached hero file's modification time in epoch milliseconds, or 0 when the file
	 * is missing, so callers can treat 0 as "never saved".
	 */
	public long getLastModifiedTimeOfApiHeroFile(String heroId, String tagName, String tagNum, String region, String language) {
		File heroFolder = getInstance().getHeroFolder(
				heroId,
				tagName,
				tagNum,
				region,
				language);
		File apiHeroFile = new File(heroFolder, ArmoryDataManager.ApiHeroJson);
		if (!apiHeroFile.exists()) {
			return 0;
		} else {
			return apiHeroFile.lastModified();
		}
	}

	/**
	 * The write result is ignored, so a failed save leaves only the in-memory list updated until
	 * the next init reloads the old file.
	 */
	private void saveUserTagList() {
		File userTagListFile = getUserTagListJson();
		String json = JSonSerializationHelper.objectArray2JSonString(userTagList);
		FileHelper.writeTextFile(json, userTagListFile);
	}

	/**
	 * The widget's fallen hero list lives at the app directory root, so it survives cache version
	 * wipes; each call replaces the whole file.
	 */
	public void setFallenHeroListOfWidget(ArrayList<FallenHeroInfoForWidget> heroList) {
		File fallenHeroListOfWidgetJsonFile = getFallenHeroListOfWidgetJson();
		String json = JSonSerializationHelper.objectArray2JSonString(heroList);
		FileHelper.writeTextFile(json, fallenHeroListOfWidgetJsonFile);
	}

	/**
	 * Returns null when the file is missing or unreadable; otherwise it returns whatever
	 * jsonString2ObjectArray produces from the content.
	 */
	public ArrayList<FallenHeroInfoForWidget> getFallenHeroListOfWidget() {
		File fallenHeroListOfWidgetJsonFile = getFallenHeroListOfWidgetJson();
		String fallenHeroListOfWidgetJsonContent = FileHelper.readTextFile(fallenHeroListOfWidgetJsonFile);
		if (fallenHeroListOfWidgetJsonContent == null) {
			return null;
		}
		ArrayList<FallenHeroInfoForWidget> heroList = JSonSerializationHelper
				.jsonString2ObjectArray(fallenHeroListOfWidgetJsonContent, FallenHeroInfoForWidget.class);
		return heroList;
	}

	public static String getFileNameFromUri(String uri) {
		int lastFolderSeperatorPos = uri.lastIndexOf('/');
		if (lastFolderSeperatorPos < 0) {
			return null;
		}

		return uri.substring(lastFolderSeperatorPos + 1);
	}

	/**
	 * Null or empty input gives "" without calling Html.fromHtml.
	 */
	public static CharSequence formatDisplayString(String rawString) {
		if (rawString == null || rawString.length() == 0) {
			return "";
		}
		return Html.fromHtml(rawString);
	}

	/**
	 * Name, then level, then paragon level in parentheses only when it is above 0: name "Ann",
	 * level 60, paragon 12 gives "Ann 60(12)", and with paragon 0 it gives "Ann 60".
	 */
	public static String getHeroTitleString(Hero heroInfo) {
		return heroInfo.name
				+ " "
				+ String.valueOf(heroInfo.level)
				+ (heroInfo.paragonLevel > 0 ? "(" + String.valueOf(heroInfo.paragonLevel) + ")" : "");
	}

	/**
	 * Builds the resource key "msg_herocareer_" plus the normalized career and returns its
	 * localized text.
	 */
	public static String getHeroCareerString(String heroCarrer) {
		return ThisApplicationBase.getInstance().getResString("msg_herocareer_" + Hero.normalizeCareer(heroCarrer));
	}

	/**
	 * Uses the career as given in the key "lbl_followercareer_" + career, without normalizing it.
	 */
	public static String getFollowerCareerString(String followerCarrer) {
		return ThisApplicationBase.getInstance().getResString("lbl_followercareer_" + followerCarrer);
	}

	/**
	 * Only builds the path; the folder itself is created by init.
	 */
	public File getItemImageFile(String imageFileName) {
		return new File(new File(getCurrentCacheFolderRoot(), ArmoryDataManager.ItemImageFileCacheFolder), imageFileName);
	}

	/**
	 * Reads cached equipment info by the SHA-1 of its id from the per-tag, region and language
	 * cache. It returns null when the file is missing, and deletes the file when the content
	 * cannot be parsed.
	 */
	public EquipmentInfo getTranslatedEquipmentInfo(
			String equipmentId,
			String tagName,
			String tagNum,
			String region,
			String language) {
		File itemInfoFileCacheFolder = getItemInfoFileCacheFolder(tagName, tagNum, region, language);
		String sha1EquipmentId = SecurityHelper.makeSha1(equipmentId);
		File equipmentFile = new File(itemInfoFileCacheFolder, sha1EquipmentId);
		EquipmentInfo output;
		if (!equipmentFile.exists()) {
			return null;
		}
		String equipmentFileContent = FileHelper.readTextFile(equipmentFile);
		output = JSonSerializationHelper.jsonstring2Object(equipmentFileContent, EquipmentInfo.class);
		// A corrupt file is removed, so the next prepareRetrieveGearsInfoTasks schedules a fresh
		// download for the item.
		if (output == null) {
			equipmentFile.delete();
			return null;
		}
		return output;
	}

	/**
	 * Synchronous counterpart of RetrieveGearItemTask: it parses the item page, makes sure the
	 * item image is cached and then writes the info JSON. Unlike the task, it fetches only the
	 * item image, not gem images.
	 */
	public EquipmentInfo downloadEquipmentInfo(
			String equipmentId,
			String tagName,
			String tagNum,
			String region,
			String language) {
		EquipmentInfo result = EquipmentPageParser.parse(equipmentId, region, language);
		// Short-circuits, so a null parse never reaches the image download; info is saved only
		// after its image is cached.
		if (result == null || !downloadImageForEquipment(result)) {
			return null;
		}
		File itemInfoFileCacheFolder = getItemInfoFileCacheFolder(tagName, tagNum, region, language);
		String sha1EquipmentId = SecurityHelper.makeSha1(equipmentId);
		File equipmentFile = new File(itemInfoFileCacheFolder, sha1EquipmentId);
		String resultEquipmentString = JSonSerializationHelper.object2JSonString(result);
		if (!FileHelper.writeTextFile(resultEquipmentString, equipmentFile)) {
			return null;
		}
		return result;
	}

	/**
	 * Returns true when the item image is cached, either already or after a successful download
	 * and write. It returns false on any download or write failure, and throws for a URI without
	 * '/'.
	 */
	private boolean downloadImageForEquipment(EquipmentInfo ei) {
		String itemImageFileName = getFileNameFromUri(ei.ImageFileUri);
		if (itemImageFileName == null) {
			throw new RuntimeException("Invalid item image file uri [" + ei.ImageFileUri + "].");
		}
		File itemImageFile = getItemImageFile(itemImageFileName);
		// Skips the download when the file already exists, so repeated items share one cached
		// image.
		if (itemImageFile.exists()) {
			return true;
		}

		byte[] imageFileContent;
		try {
			imageFileContent = HttpHelper.downloadBinaryFile(ei.ImageFileUri);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (imageFileContent == null) {
			return false;
		}
		if (!FileHelper.writeBinaryFile(imageFileContent, itemImageFile)) {
			return false;
		}

		return true;
	}

	/**
	 * Returns deep copies padded to a fixed shape of six active and four passive entries, filling
	 * missing positions with empty skills. For example, a hero with two passives yields two copies
	 * plus two blank entries. Entries beyond those counts are dropped.
	 */
	public static Hero.Skills cloneHeroSkills(Hero heroInfo) {
		Hero.Skills result = new Hero.Skills();
		result.active = new ArrayList<HeroActiveSkill>();
		result.passive = new ArrayList<HeroPassiveSkill>();
		// Index i of the result always matches index i of the source when that index exists, so
		// slot positions are preserved.
		for (int i = 0; i < 6; i++) {
			if (heroInfo.skills.active.size() > i) {
				result.active.add(new HeroActiveSkill(heroInfo.skills.active.get(i)));
			} else {
				result.active.add(new HeroActiveSkill());
			}
		}
		// Same padding for the four passive positions.
		for (int i = 0; i < 4; i++) {
			if (heroInfo.skills.passive.size() > i) {
				result.passive.add(new HeroPassiveSkill(heroInfo.skills.passive.get(i)));
			} else {
				result.passive.add(new HeroPassiveSkill());
			}
		}
		return result;
	}
}
