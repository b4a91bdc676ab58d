/*
 * Shows one hero's summary stats inside a host activity, loading the hero first. onCreate inflates
 * the layout, caches the views and reads the start Bundle, then RetrieveHeroGearsInfoHelper gets
 * the hero either from the fallen-hero lookup or from a RetrieveHeroInfoTask, optionally followed
 * by gear item tasks run in a batch. The helper's task owner tracks the current step and updates a
 * progress dialog. On success it calls showUI, which fills in the stats, toggles the fallen-hero
 * panels and wires buttons that switch to detail screens. Failures show an error dialog whose
 * close calls backAction, returning to ProfileActivity.
 */
package info.obteto.android.apps.d3armory;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.obteto.android.application.ThisApplicationBase;
import info.obteto.purejava.datatype.ByRef;
import info.obteto.purejava.datatype.StringHelper;
import info.obteto.purejava.utility.d3armory.api.Hero;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Embedded screen driven by its host, which calls onCreate, backAction, the menu hooks and
 * onDestroy; every view is looked up through the host's findViewById.
 */
public class HeroSummaryActivity  implements IEmbededActivity
{
	private EmbededHostActivity frameActivity;
	
	/**
	 * Start parameters copied from the Bundle in onCreate; the helper uses them to fetch data, and
	 * each navigation passes them on to the next screen.
	 */
	private String region;
	private String language;
	private String tagName;
	private String tagNum;
	private String heroId;
	private long heroLastUpdated;
	private boolean fallenHero;
	
	/**
	 * Null until the helper resolves it; showUI dereferences it without a check, so showUI must
	 * only run after this is set.
	 */
	private Hero heroInfo;

	
	/**
	 * Shared by all instances; Locale.ENGLISH keeps the formatted digits independent of the device
	 * locale.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	

	private LinearLayout llSummaryContainer;
	private LinearLayout llResourceContainer;
	
	private LinearLayout llFallenHeroContainer;

	private TextView tvStrength;
	private TextView tvDexterity;
	private TextView tvIntelligence;
	private TextView tvVitality;
	private TextView tvToughness;
	private TextView tvRecovery;
	private TextView tvDamage;
	private TextView tvResourceLife;
	private ImageView ivCareerPrimaryResource;
	private TextView tvCareerPrimaryResource;
	private TextView tvCareerPrimaryResourceName;
	private TextView tvEliteKills;
	private TextView tvTimeOfDeath;
	private ImageView ivSeasonalLeaf;
	
	private Button btnShowEquipment;
	private Button btnShowSkill;
	private Button btnShowFollows;
	private Button btnShowHeroDetail;
	
	/**
	 * Views must be looked up before the helper starts, because start() can call showUI
	 * synchronously when the hero data is already available.
	 */
	@Override
	public void onCreate(LinearLayout llActivityContainer, Object startParameter, EmbededHostActivity frameActivity)
	{
		this.frameActivity = frameActivity;
		
		this.frameActivity.setEmbededView(R.layout.hero_summary_activity);
		llSummaryContainer = (LinearLayout)this.frameActivity.findViewById(R.id.llSummaryContainer);
		tvStrength = (TextView)this.frameActivity.findViewById(R.id.tvStrength);
		tvDexterity = (TextView)this.frameActivity.findViewById(R.id.tvDexterity);
		tvIntelligence = (TextView)this.frameActivity.findViewById(R.id.tvIntelligence);
		tvVitality = (TextView)this.frameActivity.findViewById(R.id.tvVitality);
		tvToughness = (TextView)this.frameActivity.findViewById(R.id.tvToughness);
		tvRecovery = (TextView)this.frameActivity.findViewById(R.id.tvRecovery);
		tvDamage = (TextView)this.frameActivity.findViewById(R.id.tvDamage);
		tvResourceLife = (TextView)this.frameActivity.findViewById(R.id.tvResourceLife);
		ivCareerPrimaryResource = (ImageView)this.frameActivity.findViewById(R.id.ivCareerPrimaryResource);
		tvCareerPrimaryResource = (TextView)this.frameActivity.findViewById(R.id.tvCareerPrimaryResource);
		tvCareerPrimaryResourceName = (TextView)this.frameActivity.findViewById(R.id.tvCareerPrimaryResourceName);
		
		btnShowEquipment = (Button)this.frameActivity.findViewById(R.id.btnShowEquipment);
		btnShowSkill = (Button)this.frameActivity.findViewById(R.id.btnShowSkill);
		btnShowFollows = (Button)this.frameActivity.findViewById(R.id.btnShowFollows);
		btnShowHeroDetail = (Button)this.frameActivity.findViewById(R.id.btnShowHeroDetail);
		
		llResourceContainer = (LinearLayout)this.frameActivity.findViewById(R.id.llResourceContainer);
		llFallenHeroContainer = (LinearLayout)this.frameActivity.findViewById(R.id.llFallenHeroContainer);
		
		tvEliteKills = (TextView)this.frameActivity.findViewById(R.id.tvEliteKills);
		tvTimeOfDeath = (TextView)this.frameActivity.findViewById(R.id.tvTimeOfDeath);
		
		ivSeasonalLeaf = (ImageView)this.frameActivity.findViewById(R.id.ivSeasonalLeaf);
		
		// startParameter must be a Bundle or the cast throws ClassCastException; a missing
		// HeroLastUpdated reads as 0, a missing FallenHero as false, and missing strings as null.
		Bundle thisActivityStartParameter = (Bundle)startParameter;
		region = thisActivityStartParameter.getString("Region");
		language = thisActivityStartParameter.getString("Language");
		tagName = thisActivityStartParameter.getString("TagName");
		tagNum = thisActivityStartParameter.getString("TagNum");
		heroId = thisActivityStartParameter.getString("HeroId");
		heroLastUpdated = thisActivityStartParameter.getLong("HeroLastUpdated", 0);
		fallenHero = thisActivityStartParameter.getBoolean("FallenHero", false);

		new RetrieveHeroGearsInfoHelper().start();
	}
	
	/**
	 * Two-step loader: Step_HeroInfo fetches the hero record and Step_GearsInfo fetches item
	 * details. One batch (bt) is created on first use and later steps append to it, while step
	 * tells the shared taskOwner which kind of task each callback carries.
	 */
	private class RetrieveHeroGearsInfoHelper {
		private static final int MaxRetry = 3;
		
		private static final int Step_HeroInfo = 1;
		private static final int Step_GearsInfo = 2;
		
		/**
		 * Must be set before tasks are queued; updateProgress casts each task according to this
		 * value, so a mismatch would throw ClassCastException.
		 */
		private int step;

		private ProgressDialog pWait;
		private AsyncHttpHelper.BatchTask bt;
		private ArmoryDataManager.RetrieveHeroInfoTask retrieveHeroInfoTask;

		/**
		 * Resolves heroInfo at once when possible; otherwise it queues the hero request and lets
		 * allCompleted continue the chain.
		 */
		public void start()
	    {
	    	retrieveHeroInfoTask = null;
	    	if(fallenHero)
	    	{
                // Fallen heroes come from getFallenHero rather than from a request task, so
                // retrieveHeroInfoTask stays null on this path.
                heroInfo = ArmoryDataManager.getInstance().getFallenHero(heroId, tagName, tagNum, region, language);
	    	}
	    	else
	    	{
	    		retrieveHeroInfoTask = ArmoryDataManager.getInstance().getHeroInfo(heroId, tagName, tagNum, region, language, heroLastUpdated, false);
	    		// A task already at Step_Completed supplies its result immediately, so no request
	    		// is queued for the hero itself.
	    		if(retrieveHeroInfoTask.step == ArmoryDataManager.RetrieveHeroInfoTask.Step_Completed)
	    		{
	    			heroInfo = retrieveHeroInfoTask.result;
	    		}
	    	}

	    	if(heroInfo != null)
	    	{
				ArrayList<AsyncHttpHelper.IRequestTask> gearsInfoTasks = null;
				if(ArmoryDataManager.getInstance().getAppConfig().UpdateHeroInfoWithGears){
					// Retrieve hero detailed items info
					gearsInfoTasks = ArmoryDataManager.RetrieveHeroInfoTask.prepareRetrieveGearsInfoTasks(tagName, tagNum, region, language, heroInfo, true, fallenHero);
				}
				
				// When gear updating is off in the app config, or no gear tasks are needed, the
				// summary is shown straight away and no progress dialog is opened.
				if(gearsInfoTasks == null || gearsInfoTasks.size() == 0)
				{
					showUI();
					return;
				}
				else{
					updateProgressDialog(ThisApplicationBase.getInstance().getResString("msg_prepare_heroinfo"));
					
					// Set before the batch starts so that callbacks for these tasks are read as
					// gear tasks.
					step = Step_GearsInfo;
					// Reusing bt keeps every request of this screen in one batch; only the first
					// call creates it.
					if(this.bt == null)
					{
						this.bt = AsyncHttpHelper.startAsyncRequest(gearsInfoTasks, taskOwner, MaxRetry, 0, 30000);
					}
					else
					{
						this.bt.addTasks(gearsInfoTasks);
					}
				}
	    	}
	    	else
	    	{
	    		updateProgressDialog(ThisApplicationBase.getInstance().getResString("msg_prepare_heroinfo"));

	    		step = Step_HeroInfo;

		    	if(this.bt == null)
		    	{
		    		this.bt = AsyncHttpHelper.startAsyncRequest(retrieveHeroInfoTask, taskOwner, MaxRetry, 0, 30000);
		    	}
		    	else
		    	{
		    		this.bt.addTask(retrieveHeroInfoTask);
		    	}
	    	}
	    }
		
	    /**
	     * Receives the batch callbacks on behalf of the helper; each callback branches on step.
	     */
	    private AsyncHttpHelper.IRequestTaskOwner taskOwner = new AsyncHttpHelper.IRequestTaskOwner(){
		    	@Override
		    	public boolean onRequestException(AsyncHttpHelper.IRequestTask task, Throwable e, ByRef<Boolean> updateRetry)
		    	{
		    		return step != Step_GearsInfo && step == Step_GearsInfo;
		    	}
		    	@Override
		    	public void updateProgress(AsyncHttpHelper.IRequestTask task, int reason, int currRetry)
		    	{
		    		// reason 3: succeeded, reason 2: potentially failed
		    		if(step == Step_HeroInfo)
		    		{
		    			// pWait already exists here, because every path that queues tasks calls
		    			// updateProgressDialog first.
		    			ArmoryDataManager.RetrieveHeroInfoTask heroInfoTask = (ArmoryDataManager.RetrieveHeroInfoTask)task;
		    			if(reason == AsyncHttpHelper.IRequestTaskOwner.Reason_Completed)
		    			{
							pWait.setMessage(ThisApplicationBase.getInstance().getResString("msg_download_heroinfo_successfully"));
						}
						else if(reason == AsyncHttpHelper.IRequestTaskOwner.Reason_Failed)
						{
							pWait.setMessage(ThisApplicationBase.getInstance().getResString("msg_download_heroinfo_failed"));
						}
		    		}
		    		else if(step == Step_GearsInfo)
		    		{
		    			// Each gear task carries its own resource keys for its progress and error
		    			// messages.
		    			ArmoryDataManager.RetrieveGearItemTask rgit = (ArmoryDataManager.RetrieveGearItemTask)task;
		    			if(reason == AsyncHttpHelper.IRequestTaskOwner.Reason_Completed)
		    			{
							pWait.setMessage(ThisApplicationBase.getInstance().getResString(rgit.lbl_progressMessage));
						}
						else if(reason == AsyncHttpHelper.IRequestTaskOwner.Reason_Failed)
						{
							pWait.setMessage(ThisApplicationBase.getInstance().getResString(rgit.lbl_potentialErrorMessage));
						}
		    		}
		    	}
		    	@Override
		    	public void allCompleted(ArrayList<AsyncHttpHelper.IRequestTask> errorTasks, boolean userCancel)
		    	{
		    		// Hero step finished: on error, offer stale data if there is any, or else
		    		// report and go back; on success, move on to the gears or show the UI.
		    		if(step == Step_HeroInfo)
		    		{
		    	    	if(errorTasks.size() > 0)
		    	    	{
		    	    		dissmissWaitDialog();
		    	    		
		    	    		// outdatedHeroInfo lets the user fall back to an older copy: Yes shows
		    	    		// it, No returns to the profile.
		    	    		if(retrieveHeroInfoTask.outdatedHeroInfo != null)
		    	    		{		    	    			
								String msg = ThisApplicationBase.getInstance().getResString("msg_download_heroinfo_failed_pleasechecknetwork");
								// A parse failure gets its own message with the server region
								// label filled in; for example, region X looks up
								// lbl_server_region_X.
								if(retrieveHeroInfoTask.retrieveResult == ArmoryDataManager.RetrieveWebInfoResult.InfoParseFailed){
									msg = String.format(
										ThisApplicationBase.getInstance().getResString("msg_download_heroinfo_failed_parseinfo"),
										ThisApplicationBase.getInstance().getResString("lbl_server_region_" + region));
								}
		    	    			new ShowYesOrNoDialog(frameActivity, ThisApplicationBase.getInstance().getResString("dlg_title_error"), 
			    	    				 msg,
			    	    				 new ShowYesOrNoDialog.IOnUserSelect(){
											@Override
											public boolean onSelect(boolean positive)
											{
												if(positive)
												{
													heroInfo = retrieveHeroInfoTask.outdatedHeroInfo;
													showUI();
												}
												else
												{
													backAction();
												}
												
												return true;
											}
		    	    			 }).show();
		    	    		}
		    	    		else
		    	    		{
								String msg = ThisApplicationBase.getInstance().getResString("msg_download_heroinfo_failed_pleasechecknetwork");
								if(retrieveHeroInfoTask.retrieveResult == ArmoryDataManager.RetrieveWebInfoResult.InfoParseFailed){
									msg = String.format(
										ThisApplicationBase.getInstance().getResString("msg_download_heroinfo_failed_parseinfo"),
										ThisApplicationBase.getInstance().getResString("lbl_server_region_" + region));
								}
		    	    			new ShowMessageDialog(frameActivity, ThisApplicationBase.getInstance().getResString("dlg_title_error"),
			    	    				 msg,
			    	    				 new ShowMessageDialog.IOnUserSelect(){
											@Override
											public boolean onSelect(boolean positive)
											{
												backAction();
												return true;
											}
			    	    				 }).show();
		    	    		}
		    	    	}
		    	    	else
		    	    	{
		    	    		// Same gear decision as in start(), but the progress dialog is already
		    	    		// open here, so it is dismissed before showUI.
		    	    		heroInfo = retrieveHeroInfoTask.result;
		    	    		
		    	    		ArrayList<AsyncHttpHelper.IRequestTask> gearsInfoTasks = null;
		    	    		if(ArmoryDataManager.getInstance().getAppConfig().UpdateHeroInfoWithGears){
			    	    		// Retrieve hero detailed items info
		    	    			gearsInfoTasks = ArmoryDataManager.RetrieveHeroInfoTask.prepareRetrieveGearsInfoTasks(tagName, tagNum, region, language, heroInfo, true, fallenHero);
		    	    		}
		    	    		
		    				if(gearsInfoTasks == null || gearsInfoTasks.size() == 0)
		    				{
		    					dissmissWaitDialog();
		    					showUI();
		    					return;
		    				}
		    				else{
		    					updateProgressDialog(ThisApplicationBase.getInstance().getResString("msg_prepare_heroinfo"));
		    					
		    					step = Step_GearsInfo;
		    					if(bt == null)
		    					{
		    						bt = AsyncHttpHelper.startAsyncRequest(gearsInfoTasks, taskOwner, MaxRetry, 0, 30000);
		    					}
		    					else
		    					{
		    						bt.addTasks(gearsInfoTasks);
		    					}
		    				}
		    	    	}
		    		}
		    		else if (step == Step_GearsInfo)
		    		{
		    			// The dialog is closed in both outcomes, before either showUI or the error
		    			// dialog.
		    			dissmissWaitDialog();
		    			
		    	    	if(errorTasks.size() == 0)
		    	    	{
		    	    		showUI();
		    	    	}
		    	    	else
		    	    	{
		    	    		// Only the first failed gear task is reported; its label adds a
		    	    		// "caused by" line, while a null or empty label adds nothing.
		    	    		ArmoryDataManager.RetrieveGearItemTask rgit = ((ArmoryDataManager.RetrieveGearItemTask)errorTasks.get(0));
		    	    		String errorMessage = null;
		    	    		if(rgit.lbl_potentialErrorMessage != null && rgit.lbl_potentialErrorMessage.length() > 0){
		    	    			errorMessage = ThisApplicationBase.getInstance().getResString(rgit.lbl_potentialErrorMessage);
		    	    		}
		    	    		
			    	    	new ShowMessageDialog(frameActivity, ThisApplicationBase.getInstance().getResString("dlg_title_error"), 
			    	    				 ThisApplicationBase.getInstance().getResString("msg_download_heroinfo_failed_pleasechecknetwork")
			    	    				 + (errorMessage == null ? "" : "\n"
			    	    						 + ThisApplicationBase.getInstance().getResString("msg_error_causedby") + errorMessage),
			    	    				 new ShowMessageDialog.IOnUserSelect(){
												@Override
												public boolean onSelect(boolean positive)
												{
													backAction();
													return true;
												}
			    	    				 }).show();
		    	    	}
		    		}
		    	}
		    };
		    
			/**
			 * Creates the dialog lazily on the first call; later calls only change the message, so
			 * successive steps share one dialog.
			 */
			private void updateProgressDialog(String progress)
			{
				if(pWait == null)
				{
					pWait = new ProgressDialog(frameActivity, ThisApplicationBase.getInstance().getResString("dlg_title_pleasewait"),
							ThisApplicationBase.getInstance().getResString("msg_prepare_heroinfo"));
					pWait.show();
				}
				pWait.setMessage(progress);
			}

		    /**
		     * Dismisses only while the host is not finishing, and clears pWait in either case so
		     * that a later update builds a new dialog.
		     */
		    private void dissmissWaitDialog(){
		        if(pWait != null){
		        	if(HeroSummaryActivity.this != null && HeroSummaryActivity.this.frameActivity != null && !HeroSummaryActivity.this.frameActivity.isFinishing())
		        	{
		        		pWait.dismiss();
		        	}
		        	pWait = null;
		        }
		    }
	}

	
	// Main purpose is to back to the calling activity (ProfileActivity)
	@Override
	public boolean backAction()
	{
		// Hands the tag and region to ProfileActivity under LastAccess keys, not the
		// Region/Language keys this screen reads; it always returns true.
		Bundle bundle = new Bundle();
		bundle.putString("TagName", tagName);
		bundle.putString("TagNum", tagNum);
		bundle.putString("LastAccessRegion", region);
		bundle.putString("LastAccessLanguage", language);
		frameActivity.switchAcitity(ProfileActivity.class, bundle);
		
		return true;
	}

	@Override
	public void onDestroy()
	{
		
	}
	
	/**
	 * Fills the summary from heroInfo and sets the button listeners; fallen heroes get elite kills
	 * and a death date instead of life and resources, and lose the skill, follower and detail
	 * buttons.
	 */
	private void showUI(){
		
		frameActivity.setTitle(ArmoryDataManager.getHeroTitleString(heroInfo));
		
		tvStrength.setText(StringHelper.double2String(heroInfo.stats.strength));
		tvDexterity.setText(StringHelper.double2String(heroInfo.stats.dexterity));
		tvIntelligence.setText(StringHelper.double2String(heroInfo.stats.intelligence));
		tvVitality.setText(StringHelper.double2String(heroInfo.stats.vitality));
		tvToughness.setText(StringHelper.double2String(heroInfo.stats.toughness));
		tvRecovery.setText(StringHelper.double2String(heroInfo.stats.healing));
		tvDamage.setText(StringHelper.double2String(heroInfo.stats.damage));
		
		ivSeasonalLeaf.setVisibility(heroInfo.seasonal ? View.VISIBLE : View.GONE);
		
		if(fallenHero){
			llResourceContainer.setVisibility(View.GONE);
			llFallenHeroContainer.setVisibility(View.VISIBLE);
			
			tvEliteKills.setText(String.valueOf(heroInfo.kills.elites));
			// death.time is treated as seconds and multiplied by 1000 for Date, so 86400 becomes
			// 86,400,000 ms before it is formatted as yyyy-MM-dd.
			tvTimeOfDeath.setText(dateFormat.format(new Date(heroInfo.death.time * 1000L)));
		}
		else{
			llResourceContainer.setVisibility(View.VISIBLE);
			llFallenHeroContainer.setVisibility(View.GONE);
			
			tvResourceLife.setText(StringHelper.double2String(heroInfo.stats.life));
			// The drawable name is built from the normalized career and resolved through R(...),
			// so each career needs a matching resource_primary_ drawable.
			ivCareerPrimaryResource.setImageResource(ThisApplicationBase.getInstance().R("drawable.resource_primary_" + Hero.normalizeCareer(heroInfo.career)));
			
			// The secondary resource appears on a second line only when it is nonzero: primary 125
			// with secondary 0 shows 125, and with secondary 30 shows 125, a line break, then 30.
			tvCareerPrimaryResource.setText(heroInfo.stats.primaryResource + 
					(heroInfo.stats.secondaryResource == 0 ? "" : ("\n" + heroInfo.stats.secondaryResource)));
			// Monk and crusader values are drawn in black, and every other career in light orange
			// RGB(255, 189, 156).
			tvCareerPrimaryResource.setTextColor((Hero.normalizeCareer(heroInfo.career).equalsIgnoreCase("monk")
					|| Hero.normalizeCareer(heroInfo.career).equalsIgnoreCase("crusader")) ?
					Color.BLACK : Color.rgb(255, 189, 156));
			
			// Resource names come from msg_<career>_primaryresourcetype, followed, when a
			// secondary value exists, by a slash, a line break and
			// msg_<career>_secondaryresourcetype.
			tvCareerPrimaryResourceName.setText(ThisApplicationBase.getInstance().getResString("msg_" + 
				 Hero.normalizeCareer(heroInfo.career) + "_primaryresourcetype") +  
				 (heroInfo.stats.secondaryResource == 0 ? "" : ("/\n" + 
				ThisApplicationBase.getInstance().getResString("msg_" + Hero.normalizeCareer(heroInfo.career) + "_secondaryresourcetype"))));
		}
		

		// Listeners read heroInfo.id at click time; only the equipment screen is told whether the
		// hero is fallen.
		btnShowEquipment.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString("Region", region);
				bundle.putString("Language", language);
				bundle.putString("TagName", tagName);
				bundle.putString("TagNum", tagNum);
				bundle.putString("HeroId", heroInfo.id);
				bundle.putBoolean("FallenHero", fallenHero);
				frameActivity.switchAcitity(HeroEquipmentDetailActivity.class, bundle);
			}			
		});
		
		btnShowSkill.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString("Region", region);
				bundle.putString("Language", language);
				bundle.putString("TagName", tagName);
				bundle.putString("TagNum", tagNum);
				bundle.putString("HeroId", heroInfo.id);
				frameActivity.switchAcitity(HeroSkillActivity.class, bundle);
			}
		});

		btnShowFollows.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString("Region", region);
				bundle.putString("Language", language);
				bundle.putString("TagName", tagName);
				bundle.putString("TagNum", tagNum);
				bundle.putString("HeroId", heroInfo.id);
				frameActivity.switchAcitity(FollowsInfoActivity.class, bundle);
			}			
		});
		
		btnShowHeroDetail.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString("Region", region);
				bundle.putString("Language", language);
				bundle.putString("TagName", tagName);
				bundle.putString("TagNum", tagNum);
				bundle.putString("HeroId", heroInfo.id);
				frameActivity.switchAcitity(HeroDetailActivity.class, bundle);
			}
		});
		
		if(fallenHero)
		{
			btnShowSkill.setVisibility(View.GONE);
			btnShowFollows.setVisibility(View.GONE);
			btnShowHeroDetail.setVisibility(View.GONE);
		}
		else
		{
			btnShowSkill.setVisibility(View.VISIBLE);
			btnShowFollows.setVisibility(View.VISIBLE);
			btnShowHeroDetail.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public int getMenuResId()
	{
		return R.menu.menu_default;
	}

	@Override
	public void onPrepareMenu(Menu menu){}

	/**
	 * Dispatches on the selected menu id; ids other than these five do nothing.
	 */
	@Override
	public void onMenuSelected(int menuItemResId)
	{
		if (menuItemResId == R.id.menuExit)
		{
			// Handle menu item selection
			frameActivity.exitApp();
		}
		else if (menuItemResId == R.id.menuRecommand)
        {
        	String message = ThisApplicationBase.getInstance().getResString("msg_recommendwords");
    		// The share text goes through a chooser so the user picks the sending app.
    		Intent sendIntent = new Intent(Intent.ACTION_SEND);
    		sendIntent.setType("text/plain");
    		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
    		frameActivity.startActivity(Intent.createChooser(sendIntent, ThisApplicationBase.getInstance().getResString("msg_pleasechoosesendmethod")));
        }
        else if (menuItemResId == R.id.menuRating)
        {
        	// Opens this package's store page through the market: scheme; without an app that
        	// handles it, startActivity throws ActivityNotFoundException.
        	Uri uri = Uri.parse("market://details?id=" + ThisApplicationBase.getInstance().getPackageName());
        	frameActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
        else if (menuItemResId == R.id.menuPreference)
        {
            AppConfigDialog dlg = new AppConfigDialog(frameActivity, false);
            dlg.show();
        }
        else if (menuItemResId == R.id.menuConfigWidget)
        {
    		WidgetConfigDialog configDialog = new WidgetConfigDialog(frameActivity);
    		configDialog.show();
        }
	}
}
