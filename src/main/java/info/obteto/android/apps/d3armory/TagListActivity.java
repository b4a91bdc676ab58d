/*
 * Shows the user's saved tags in a list and lets the user add a tag, delete one after confirming,
 * open one in ProfileActivity, or refresh stored data for every tag. onCreate must run first,
 * because it binds the views and builds the adapter that showUI refills from ArmoryDataManager
 * after each change. Adding a tag runs RetrieveProfileHomePageTask in the background. The refresh
 * is RetrieveHeroGearsInfoHelper, which works through each tag's profile, then its heroes' info
 * and gear, then its fallen heroes' gear. It chains these steps through one shared batch request
 * and the callbacks of its task owner.
 */
package info.obteto.android.apps.d3armory;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import info.obteto.android.application.ThisApplicationBase;
import info.obteto.android.apps.d3armory.ArmoryDataManager.RetrieveWebInfoResult;
import info.obteto.android.apps.d3armory.AsyncHttpHelper.IRequestTask;
import info.obteto.android.apps.d3armory.AsyncHttpHelper.IRequestTaskOwner;
import info.obteto.android.widgethelper.TypedAdapter;
import info.obteto.android.widgethelper.TypedAdapter.ViewBinder;
import info.obteto.purejava.datatype.ByRef;
import info.obteto.purejava.utility.d3armory.api.Hero;
import info.obteto.purejava.utility.d3armory.api.Profile;

import java.util.ArrayList;

public class TagListActivity implements IEmbededActivity {
	
	/**
	 * View ids bound in each row. Index 0 is the tag text and index 1 is the delete control. The
	 * ViewBinder tests ids by these indexes, so their order matters.
	 */
	private static final int[] userTagToList=new int[]{
		R.id.tvTagId,R.id.btnDelete
	};
	
	/**
	 * Set in onCreate and used by every listener and inner class to find views, open dialogs and
	 * switch screens.
	 */
	private EmbededHostActivity frameActivity;

	private Button btnAddTag;
	private Button btnUpdateAllTagsInfo;
	private ListView lvTagList;
	private TypedAdapter<UserTagInfo> taUserTag;

	@Override
	public void onCreate(LinearLayout llActivityContainer, Object startParameter, EmbededHostActivity frameActivity) {
		this.frameActivity=frameActivity;
		
		frameActivity.setEmbededView(R.layout.tag_list_activity);
		
		btnAddTag=(Button)frameActivity.findViewById(R.id.btnAddTag);
				
		btnAddTag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Button btnAddTag=(Button)v;
				System.out.println(btnAddTag.getText().toString());
				
				// The dialog is handed to the task so that the task closes it only on success. On
				// a failed lookup the input dialog stays open and the user can correct the entry.
				new InputTagDialog(frameActivity, new InputTagDialog.IInputCompleted() {
						
						@Override
						public void onCompleted(String tag, String region,String language, InputTagDialog dialog) {
							RetrieveProfileHomePageTask task=new RetrieveProfileHomePageTask(tag, region, language, dialog);
							task.execute();
						}
					}).show();
			}
		});
		
		btnUpdateAllTagsInfo=(Button)frameActivity.findViewById(R.id.btnUpdateAllTagsInfo);
		btnUpdateAllTagsInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new UpdateAllTagsConfirmDialog(frameActivity, new UpdateAllTagsConfirmDialog.IOnUserSelect() {
					@Override
					public void onSelect(boolean includeNotcachedHeroInfo) {
						// The user's choice decides whether every hero of a profile is queued for
						// refresh, or only heroes that already have stored info.
						RetrieveHeroGearsInfoHelper heroInfoHelper=new RetrieveHeroGearsInfoHelper(includeNotcachedHeroInfo);
						heroInfoHelper.start();
					}
				}).show();
				
			}
		});
		
		lvTagList=(ListView)frameActivity.findViewById(R.id.lvTagList);
		
		lvTagList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past the adapter count are ignored, so a click outside the data
				// rows does nothing.
				if(position<taUserTag.getCount()){
					UserTagInfo userTag=taUserTag.getItem(position);
					// The four values carry the tag's identity and its last used region and
					// language to ProfileActivity.
					Bundle bundle=new Bundle();
					bundle.putString("TagName", userTag.TagName);
					bundle.putString("TagNum", userTag.TagNum);
					bundle.putString("LastAccessRegion",userTag.LastAccessRegion);
					bundle.putString("LastAccessLanguage",userTag.LastAccessLanguage);
					frameActivity.switchAcitity(ProfileActivity.class, bundle);
				}
			}
		});
		
		ViewBinder<UserTagInfo> vbUserTag=new ViewBinder<UserTagInfo>() {
			@Override
			public boolean setViewValue(View view, UserTagInfo data) {
				if(view.getId()==userTagToList[0]){
					TextView tv=(TextView)view;
					// Shows name and number joined by '#', for example TagName "Name" and TagNum
					// "1234" display as "Name#1234".
					tv.setText(data.TagName+"#"+data.TagNum);
					return true;
				}else if(view.getId()==userTagToList[1]){
					ImageView btnDelete=(ImageView)view;
					
					// The row's item is stored on the view and read back when clicked. The
					// listener is set again on every bind, so the tag always matches the row the
					// view currently shows.
					btnDelete.setTag(data);
					
					btnDelete.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ImageView btnDelete=(ImageView)v;
							new ShowYesOrNoDialog(frameActivity, 
									 ThisApplicationBase.getInstance().getResString("dlg_title_confirm"), 
									 ThisApplicationBase.getInstance().getResString("msg_confirm_deletetag"), new ShowYesOrNoDialog.IOnUserSelect() {
										
										@Override
										public boolean onSelect(boolean yesclicked) {
											if(yesclicked){
												UserTagInfo t=(UserTagInfo)btnDelete.getTag();
												ArmoryDataManager.getInstance().deleteUserTag(t);
												// Refreshes the list after deleting. This also
												// disables the update-all button if no tags remain.
												showUI();
											}
											return true;
										}
									}).show();
						}
					});
					
					return true;
				}
				// Returning false for any other id reports that this binder did not handle the
				// view.
				return false;
			}
		};		
		// The adapter must exist before showUI runs, since showUI clears it, refills it and
		// attaches it to the list.
		taUserTag=new TypedAdapter<UserTagInfo>(frameActivity,R.layout.tag_list_item,userTagToList);
		taUserTag.setViewBinder(vbUserTag);
		
		showUI();
		
		// The configuration dialog opens at startup only when no app config has been stored.
		checkAppConfig();
	}
	
	private void checkAppConfig(){
		if(ArmoryDataManager.getInstance().getAppConfig()==null){
			new AppConfigDialog(frameActivity, true).show();
		}
	}
	
	private void showUI(){
		// Rebuilds the list from scratch on every call, so the current tag list from
		// ArmoryDataManager replaces whatever was shown.
		taUserTag.clear();
		ArrayList<UserTagInfo> tagList=ArmoryDataManager.getInstance().getUserTagList();
		// With no tags the update-all button is disabled, so the refresh helper cannot be started
		// on an empty list from this screen.
		if(tagList.size()==0){
			btnUpdateAllTagsInfo.setEnabled(false);
		}else{
			btnUpdateAllTagsInfo.setEnabled(true);
			for(UserTagInfo tag:tagList){
				taUserTag.add(tag);
			}
		}
		taUserTag.notifyDataSetChanged();
		lvTagList.setAdapter(taUserTag);
	}
	
	@Override
	public boolean backAction() {
		return false;
	}

	@Override
	public void onDestroy() {
	}
	
	@Override
	public int getMenuResId() {
		return R.menu.menu_default;
	}

	@Override
	public void onMenuSelected(int itemId) {		
		if(itemId==R.id.menuExit){
			frameActivity.exitApp();			
		}else if(itemId==R.id.menuRecommand){
			String recommandWords= ThisApplicationBase.getInstance().getResString("msg_recommendwords");			
			 // Sends a plain-text share intent carrying the recommendation text through the system
			 // chooser.
			 Intent recommand = new Intent(android.content.Intent.ACTION_SEND); 
			 recommand.setType("text/plain"); 
			 recommand.putExtra(android.content.Intent.EXTRA_TEXT, recommandWords);
			 frameActivity.startActivity(Intent.createChooser(recommand, ThisApplicationBase.getInstance().getResString("msg_pleasechoosesendmethod")));
		}else if(itemId==R.id.menuRating){
			// Opens the store listing for this app's own package through a market URI.
			frameActivity.startActivity(new Intent(Intent.ACTION_VIEW,
	                 Uri.parse("market://details?id="+ThisApplicationBase.getInstance().getPackageName())));
		}else if(itemId==R.id.menuPreference){
			new AppConfigDialog(frameActivity,false).show();
		}else if(itemId==R.id.menuConfigWidget){
			new WidgetConfigDialog(frameActivity).show();
		}
	}

	@Override
	public void onPrepareMenu(Menu menu) {
	}
	
	/**
	 * Refreshes cached data for every tag as a state machine. The pending lists are queues
	 * consumed from the front. The current fields name the item being worked on. step tells the
	 * task owner callbacks which kind of task just finished. bt is created on the first network
	 * request and then reused, with each later request appended to it.
	 */
	private class RetrieveHeroGearsInfoHelper{
		private static final int Step_ProfileInfo=1;
		private static final int Step_HeroInfo=2;
		private static final int Step_GearsInfo=3;
		private static final int MaxRetry=3;
		
		private ArrayList<UserTagInfo> pendingTagList;
		private ArrayList<Profile.HeroInfoInProfile> pendingHeroList;
		private ArrayList<Hero> pendingFallenHeroList;
		private AsyncHttpHelper.BatchTask bt;
		private ProgressDialog pWait;
		
		private UserTagInfo currentTag;
		private Profile.HeroInfoInProfile currentHero;
		private Hero currentFallenHero;
		private ArmoryDataManager.RetrieveProfileTask retrieveProfileTask;
		private int step;
		private ArmoryDataManager.RetrieveHeroInfoTask retrieveHeroInfoTask;
		
		private boolean includeUncachedHeroInfo;
		
		public RetrieveHeroGearsInfoHelper(boolean includeUncachedHeroInfo){
			pendingTagList=new ArrayList<UserTagInfo>();
			pendingHeroList=new ArrayList<Profile.HeroInfoInProfile>();
			pendingFallenHeroList=new ArrayList<Hero>();
			this.includeUncachedHeroInfo=includeUncachedHeroInfo;
		}
		
		/**
		 * Takes a copy of the tag list when the run starts, then begins the chain. Each later step
		 * continues either directly from generateNextTask or from allCompleted.
		 */
		public void start(){
			pWait=new ProgressDialog(frameActivity, ThisApplicationBase.getInstance().getResString("dlg_title_pleasewait"), ThisApplicationBase.getInstance().getResString("msg_prepare_heroinfo"));
			pWait.show();
			
			for(UserTagInfo tag:ArmoryDataManager.getInstance().getUserTagList()){
				pendingTagList.add(tag);
			}
			
			generateNextTask();
		}
		
		private void generateNextTask(){
			// A new tag is taken when none has been taken yet, or when the current tag's hero and
			// fallen-hero queues are both empty. Otherwise the next hero or fallen hero of the
			// current tag is processed.
			if(currentTag==null || (pendingHeroList.size()==0 && pendingFallenHeroList.size()==0)){
				if(pendingTagList.size()==0){
					dismissWaitDialog();
				}else{
					currentTag=pendingTagList.remove(0);
					//get retrieve profile task
					retrieveProfileTask=ArmoryDataManager.getInstance().addUserTag(currentTag.TagName, currentTag.TagNum,currentTag.LastAccessRegion, currentTag.LastAccessLanguage,true);
					
					if(retrieveProfileTask.step==ArmoryDataManager.RetrieveProfileTask.Step_Completed){
						//can be retrieved from cache
						for(Profile.HeroInfoInProfile hiip:retrieveProfileTask.result.ApiProfile.heroes){
							// If includeUncachedHeroInfo is true, every hero is queued. If it is
							// false, only heroes for which getHero finds stored info are queued.
							if(includeUncachedHeroInfo){
								pendingHeroList.add(hiip);
							}else{
								Hero heroInfo=ArmoryDataManager.getInstance().getHero(hiip.id,currentTag.TagName,currentTag.TagNum,currentTag.LastAccessRegion, currentTag.LastAccessLanguage);
								if(heroInfo!=null){
									pendingHeroList.add(hiip);
								}
							}
						}
						
						for(Hero h:retrieveProfileTask.result.ApiProfile.fallenHeroes){
							pendingFallenHeroList.add(h);
						}
						// Continues at once with the queued heroes. If the profile has no heroes
						// and no fallen heroes, it moves straight on to the next tag.
						generateNextTask();
						return;
					}
					
					// All requests share one batch, so every completion arrives through the same
					// taskOwner.
					if(bt==null){
						bt=AsyncHttpHelper.startAsyncRequest(retrieveProfileTask,taskOwner,MaxRetry,0,30*1000);
					}else{
						bt.addTask(retrieveProfileTask);
					}
					// Marks that the request in flight is a profile, so allCompleted reads the
					// profile and fills the hero queues.
					this.step=Step_ProfileInfo;
				}
			}else{				
				if(pendingHeroList.size()>0){
					currentFallenHero=null;
					currentHero=pendingHeroList.remove(0);
					// updateHero returns true when nothing needs downloading, so the next item is
					// handled immediately. If it returns false, a request was queued, and
					// allCompleted will continue the chain.
					if(this.updateHero(currentHero.id, this.currentTag.TagName, currentTag.TagNum, currentTag.LastAccessRegion, currentTag.LastAccessLanguage,0L)){
						generateNextTask();
					}
				}else{
					// Fallen heroes of a tag are handled only after all of its regular heroes.
					if(pendingFallenHeroList.size()>0){
						currentHero=null;
						currentFallenHero=pendingFallenHeroList.remove(0);
						if(this.updateHero(currentFallenHero, currentTag.TagName, currentTag.TagNum, currentTag.LastAccessRegion, currentTag.LastAccessLanguage)){
							generateNextTask();
						}
					}
				}
			}
		}
		
		/**
		 * Fetches one hero's info, from the cache if possible, then its gear. Returns true only
		 * when both are already cached. Otherwise it queues the hero-info or gear requests, sets
		 * step to match, and returns false.
		 */
		private boolean updateHero(String heroId,String tagName, String tagNum, String region,String language,long heroLastUpdated){
			retrieveHeroInfoTask=ArmoryDataManager.getInstance().getHeroInfo(heroId, tagName, tagNum, region, language, heroLastUpdated, true);
			
			if(retrieveHeroInfoTask.step==ArmoryDataManager.RetrieveHeroInfoTask.Step_Completed){
				//can be retrieved from cache
				//retrieve gear task
				ArrayList<IRequestTask> gearsInfoTasks=ArmoryDataManager.RetrieveHeroInfoTask.prepareRetrieveGearsInfoTasks(tagName, tagNum, region, language, retrieveHeroInfoTask.result, true, retrieveHeroInfoTask.fallen);
				if(gearsInfoTasks==null || gearsInfoTasks.size()==0){
					//can be retrieved from cache
					return true;
				}
				updateProgressDialog(ThisApplicationBase.getInstance().getResString("msg_prepare_heroinfo"));
				this.step=Step_GearsInfo;
				if(bt==null){
					bt=AsyncHttpHelper.startAsyncRequest(gearsInfoTasks,taskOwner,MaxRetry,0,30*1000);
				}else{
					bt.addTasks(gearsInfoTasks);
				}
			}else{
				updateProgressDialog(ThisApplicationBase.getInstance().getResString("msg_prepare_heroinfo"));
				this.step=Step_HeroInfo;
				if(bt==null){
					bt=AsyncHttpHelper.startAsyncRequest(retrieveHeroInfoTask,taskOwner,MaxRetry,0,30*1000);
				}else{
					bt.addTask(retrieveHeroInfoTask);
				}
			}
			
			return false;
		}
		
		/**
		 * A fallen hero already carries its data from the profile, so only its gear tasks are
		 * prepared. It returns true when none are needed.
		 */
		private boolean updateHero(Hero fallenHero,String tagName, String tagNum, String region,String language){
			ArrayList<IRequestTask> gearsInfoTasks=ArmoryDataManager.RetrieveHeroInfoTask.prepareRetrieveGearsInfoTasks(tagName, tagNum, region, language, fallenHero, true, true);
			if(gearsInfoTasks==null || gearsInfoTasks.size()==0){
				//can be retrieved from cache
				return true;
			}
			updateProgressDialog(ThisApplicationBase.getInstance().getResString("msg_prepare_heroinfo"));
			this.step=Step_GearsInfo;
			if(bt==null){
				bt=AsyncHttpHelper.startAsyncRequest(gearsInfoTasks,taskOwner,MaxRetry,0,30*1000);
			}else{
				bt.addTasks(gearsInfoTasks);
			}
			
			return false;
		}
		
		private IRequestTaskOwner taskOwner=new IRequestTaskOwner() {
			@Override
			public boolean onRequestException(IRequestTask task,
					Throwable exception, ByRef<Boolean> updateRetry) {
				return false;
			}
			
			@Override
			public void updateProgress(IRequestTask task, int state,int retry) {
				// state 3: task completed, state 2: task error
				if(step==Step_ProfileInfo){
					ArmoryDataManager.RetrieveProfileTask taskObj=(ArmoryDataManager.RetrieveProfileTask)task;
					if(state==IRequestTaskOwner.Reason_Completed){
						updateProgressDialog(ThisApplicationBase.getInstance().getResString("msg_download_profile_successfully"));
					}else if(state==IRequestTaskOwner.Reason_Failed){
						updateProgressDialog(ThisApplicationBase.getInstance().getResString("msg_download_profile_failed"));
					}
					
				}else if(step==Step_HeroInfo){
					ArmoryDataManager.RetrieveHeroInfoTask taskObj=(ArmoryDataManager.RetrieveHeroInfoTask)task;
					if(state==IRequestTaskOwner.Reason_Completed){
						updateProgressDialog(ThisApplicationBase.getInstance().getResString("msg_download_heroinfo_successfully"));
					}else if(state==IRequestTaskOwner.Reason_Failed){
						updateProgressDialog(ThisApplicationBase.getInstance().getResString("msg_download_heroinfo_failed"));
					}
				}else if(step==Step_GearsInfo){
					ArmoryDataManager.RetrieveGearItemTask rgit = (ArmoryDataManager.RetrieveGearItemTask)task;
					
					if(state==IRequestTaskOwner.Reason_Completed){						
						// Gear tasks carry their own resource keys for the success and failure
						// messages.
						updateProgressDialog(ThisApplicationBase.getInstance().getResString(rgit.lbl_progressMessage));
					}else if(state==IRequestTaskOwner.Reason_Failed){
						updateProgressDialog(ThisApplicationBase.getInstance().getResString(rgit.lbl_potentialErrorMessage));
					}
				}
			}

			@Override
			public void allCompleted(ArrayList<IRequestTask> errorTasks,boolean userCanceled) {	
				// In every step, any failed task ends the whole run. The wait dialog is closed, an
				// error is shown, and the remaining tags and heroes are left unprocessed.
				if(step==Step_ProfileInfo){
					if(errorTasks.size()>0){						
						dismissWaitDialog();
						new ShowMessageDialog(frameActivity,
								ThisApplicationBase.getInstance().getResString("dlg_title_error"), 
								ThisApplicationBase.getInstance().getResString("msg_update_alltags_error"),
								null 
								).show();
					}else{
						// This repeats the cached-profile branch of generateNextTask, filtering
						// heroes in the same way before continuing.
						for(Profile.HeroInfoInProfile hiip:retrieveProfileTask.result.ApiProfile.heroes){
							if(includeUncachedHeroInfo){
								pendingHeroList.add(hiip);
							}else{
								Hero heroInfo=ArmoryDataManager.getInstance().getHero(hiip.id,currentTag.TagName,currentTag.TagNum,currentTag.LastAccessRegion, currentTag.LastAccessLanguage);
								if(heroInfo!=null){
									pendingHeroList.add(hiip);
								}
							}
						}
						
						for(Hero h:retrieveProfileTask.result.ApiProfile.fallenHeroes){
							pendingFallenHeroList.add(h);
						}
						generateNextTask();
					}
				}else if(step==Step_HeroInfo){
					
					if(errorTasks.size()>0){
						dismissWaitDialog();
						new ShowMessageDialog(frameActivity,
								ThisApplicationBase.getInstance().getResString("dlg_title_error"), 
								ThisApplicationBase.getInstance().getResString("msg_update_alltags_error"),
								null 
								).show();
					}else{
						// Once the hero info has been downloaded, its gear tasks are built from
						// the result. If there are none, processing moves on to the next item.
						ArrayList<IRequestTask> gearsInfoTasks=ArmoryDataManager.RetrieveHeroInfoTask.prepareRetrieveGearsInfoTasks(currentTag.TagName, currentTag.TagNum, currentTag.LastAccessRegion, currentTag.LastAccessLanguage, retrieveHeroInfoTask.result, true, retrieveHeroInfoTask.fallen);
						if(gearsInfoTasks==null || gearsInfoTasks.size()==0){
							//can be retrieved from cache
							generateNextTask();
							return;
						}
						updateProgressDialog(ThisApplicationBase.getInstance().getResString("msg_prepare_heroinfo"));
						step=Step_GearsInfo;
						if(bt==null){
							bt=AsyncHttpHelper.startAsyncRequest(gearsInfoTasks,taskOwner,MaxRetry,0,30*1000);
						}else{
							bt.addTasks(gearsInfoTasks);
						}						
					}
				}else if(step==Step_GearsInfo){
					// A gear batch with no errors finishes the current hero, and the chain moves
					// to the next item.
					if(errorTasks.size()==0){
						generateNextTask();						
					}else{						
						dismissWaitDialog();
						new ShowMessageDialog(frameActivity,
								ThisApplicationBase.getInstance().getResString("dlg_title_error"), 
								ThisApplicationBase.getInstance().getResString("msg_update_alltags_error"),
								null 
								).show();
					}
				}
			}
		};
		
		/**
		 * Builds three lines: the tag, then the hero name or "-", then the detail or "-". During
		 * profile download it gives for example "Name#1234\n-\nmsg". In the hero and gear steps
		 * the fallen hero's name is used when one is set.
		 */
		private String getProgressString(String detail){
			return currentTag.TagName+"#"+currentTag.TagNum+"\n"
					+(step==Step_HeroInfo || step == Step_GearsInfo?(currentFallenHero==null?(currentHero.name+"\n"):(currentFallenHero.name+"\n")):"-\n")
					+(detail==null?"-":detail);
		}
		
		/**
		 * pWait is cleared even when the host is finishing and the dialog is not dismissed, so
		 * updateProgressDialog will create a new one if needed.
		 */
		private void dismissWaitDialog(){
			if(pWait!=null){
		        if(TagListActivity.this!=null && frameActivity!=null && !frameActivity.isFinishing())
		        	pWait.dismiss();
				pWait=null;
			}
		}
		/**
		 * Recreates the wait dialog if it has been dismissed, then replaces its message with the
		 * progress text.
		 */
		private void updateProgressDialog(String detail){
			if(pWait==null){
				pWait=new ProgressDialog(frameActivity, ThisApplicationBase.getInstance().getResString("dlg_title_pleasewait"), ThisApplicationBase.getInstance().getResString("msg_prepare_heroinfo"));
				pWait.show();
			}
			pWait.setMessage(getProgressString(detail));
		}		
	}
	
	/**
	 * Adds a tag in the background. onPreExecute shows a wait dialog on the UI thread,
	 * doInBackground calls addUserTag, and onPostExecute closes the dialog and acts on the result.
	 */
	private class RetrieveProfileHomePageTask extends AsyncTask<Void, String, ArmoryDataManager.RetrieveWebInfoResult> {
		 private ProgressDialog pWait;
		 private InputTagDialog inputTagDialog;
		 private String tag;
		 private String region;
		 private String language;
		 public RetrieveProfileHomePageTask(String tag, String region,String language, InputTagDialog dialog){
			 this.tag=tag;
			 this.region=region;
			 this.language=language;
			 this.inputTagDialog=dialog;
		 }
		 
	        protected void onPostExecute(RetrieveWebInfoResult result) {
	            super.onPostExecute(result);
	            if(pWait!=null){
			        if(TagListActivity.this!=null && frameActivity!=null && !frameActivity.isFinishing())
			        	pWait.dismiss();
					pWait=null;
	            }
	            
	            // Only OK refreshes the list and closes the input dialog. Failed, NetworkFailed
	            // and InfoParseFailed show an error and leave the input dialog open for another
	            // try.
	            if(result==RetrieveWebInfoResult.OK){	            	
	            	showUI();
	            	inputTagDialog.dismiss();
	            }else if(result==RetrieveWebInfoResult.Failed){
	            	new ShowMessageDialog(frameActivity, 
							 ThisApplicationBase.getInstance().getResString("dlg_title_error"), 
							 ThisApplicationBase.getInstance().getResString("msg_download_profile_info_error_whileaddtag")).show();
	            }else if(result==RetrieveWebInfoResult.NetworkFailed){
	            	new ShowMessageDialog(frameActivity, 
							 ThisApplicationBase.getInstance().getResString("dlg_title_error"), 
							 ThisApplicationBase.getInstance().getResString("msg_download_profile_info_error_whileaddtag_network")).show();
	            }else if(result==RetrieveWebInfoResult.InfoParseFailed){
	            	// The region string is appended to "lbl_server_region_" to look up a resource
	            	// key for the region's label, which is then formatted into the message.
	            	new ShowMessageDialog(frameActivity, 
							 ThisApplicationBase.getInstance().getResString("dlg_title_error"), 
							 String.format(ThisApplicationBase.getInstance().getResString("msg_download_profile_info_error_whileaddtag_infoparse"),
									 ThisApplicationBase.getInstance().getResString("lbl_server_region_"+region))).show();
	            }
	            
	        }

	        protected void onPreExecute() {
	            super.onPreExecute();
	            pWait=new ProgressDialog(frameActivity, ThisApplicationBase.getInstance().getResString("dlg_title_pleasewait"), ThisApplicationBase.getInstance().getResString("msg_download_profile_info"));
	            pWait.show();

	        }

			@Override
			protected RetrieveWebInfoResult doInBackground(Void... params) {
				RetrieveWebInfoResult result;
				try {
					// Any exception from the lookup is turned into Failed, so onPostExecute always
					// receives a result to handle.
					result = ArmoryDataManager.getInstance().addUserTag(tag, region, language, false,null);
				} catch (Exception e) {
					e.printStackTrace();
					result=RetrieveWebInfoResult.Failed;
				}
				
				return result;
			}
	}
}
