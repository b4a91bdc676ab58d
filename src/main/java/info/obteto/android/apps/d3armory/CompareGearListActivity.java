/*
 * Builds a list screen that shows, for one equipment slot, the item worn by each hero and fallen
 * hero of every saved user tag, inside a host activity. onCreate stores the host and the start
 * parameter, inflates the layout and fills gearList through getGearList. getGearList asks
 * ArmoryDataManager for each tag's profile, each hero, and the translated item in the slot. A
 * TypedAdapter then shows each entry, with a view binder that keys on the ids in
 * heroGearInfoToList. Tapping a row opens EquipmentDetailDialog for that item, and the back action
 * is handed to the switch action from the parameter.
 */
package info.obteto.android.apps.d3armory;

import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import info.obteto.android.application.ThisApplicationBase;
import info.obteto.android.graphic.ImageHelper;
import info.obteto.android.widgethelper.TypedAdapter;
import info.obteto.purejava.utility.d3armory.EquipmentInfo;
import info.obteto.purejava.utility.d3armory.api.Hero;
import info.obteto.purejava.utility.d3armory.api.Profile;

import java.util.ArrayList;

public class CompareGearListActivity implements IEmbededActivity
{	
	public static class ActivityParameter
	{
		public boolean equipmentIconShapeSquare;
		/**
		 * Slot is passed straight to Hero.getEquipment. For either finger slot, getGearList also
		 * adds the opposite ring.
		 */
		public int Slot;
		public IActivitySwitchAction switchAction;
		
		public ActivityParameter(boolean equipmentIconShapeSquare, int slot, IActivitySwitchAction switchAction)
		{
			this.equipmentIconShapeSquare = equipmentIconShapeSquare;
			this.Slot = slot;
			this.switchAction = switchAction;
		}
	}
	
	@Override
	public void onCreate(LinearLayout llActivityContainer, Object startParameter, EmbededHostActivity frameActivity)
	{
		this.frameActivity = frameActivity;
		// The start parameter must be an ActivityParameter; any other type throws
		// ClassCastException here.
		this.activityParameter = (ActivityParameter)startParameter;
		this.frameActivity.setEmbededView(R.layout.compare_gearlist_activity);
		this.lvGearList = (ListView)this.frameActivity.findViewById(R.id.lvGearList);
		this.lvGearList.setOnItemClickListener(
			new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Clicks at a position at or past the adapter's item count are ignored.
					if(position < CompareGearListActivity.this.taHeroGearInfo.getCount())
					{
						HeroGearInfo hgi = CompareGearListActivity.this.taHeroGearInfo.getItem(position);
						new EquipmentDetailDialog(
							CompareGearListActivity.this.frameActivity,
							hgi.gearInfo,
							CompareGearListActivity.this.activityParameter.equipmentIconShapeSquare,
							hgi.heroInfo,
							hgi.tagName,
							hgi.tagNum,
							hgi.region,
							hgi.language,
							0,
							null).show();
					}
				}
			});
		// The list must be filled here, before the loop below copies each entry into the adapter.
		// Entries added later would not appear.
		this.getGearList();
		
		TypedAdapter.ViewBinder<HeroGearInfo> vbHeroGearInfo = new TypedAdapter.ViewBinder<CompareGearListActivity.HeroGearInfo>()
		{
			@Override
			public boolean setViewValue(View view, HeroGearInfo data)
			{
				boolean bound = false;
				// Each view is matched by comparing its id against heroGearInfoToList by index:
				// index 0 is the icon, indexes 1 to 5 are hero and tag details, and index 6 is the
				// item name.
				if(view.getId() == heroGearInfoToList[0])
				{
					ImageView iv = (ImageView)view;
					// The background drawable name is built from the item's Color, for example
					// "drawable.item_" + Color + "_bg", with "_square" appended when the square
					// icon shape is chosen.
					iv.setBackgroundResource(ThisApplicationBase.getInstance().R("drawable.item_" + data.gearInfo.Color + "_bg" + (CompareGearListActivity.this.activityParameter.equipmentIconShapeSquare ? "_square" : "")));
					iv.setImageBitmap(ImageHelper.decodeImageFile(ArmoryDataManager.getInstance().getItemImageFile(ArmoryDataManager.getFileNameFromUri(data.gearInfo.ImageFileUri))));
					bound = true;
				}
				else if(view.getId() == heroGearInfoToList[1])
				{
					TextView tv = (TextView)view;
					tv.setText(data.heroInfo.name);
					bound = true;
				}
				else if(view.getId() == heroGearInfoToList[2])
				{
					TextView tv = (TextView)view;
					tv.setText(String.valueOf(data.heroInfo.level));
					bound = true;
				}
				else if(view.getId() == heroGearInfoToList[3])
				{
					TextView tv = (TextView)view;
					// A paragon level of 0 or less hides the text but keeps its space in the row,
					// because INVISIBLE still takes up layout space.
					if(data.heroInfo.paragonLevel > 0)
						tv.setText("(" + String.valueOf(data.heroInfo.paragonLevel) + ")");
					else
						tv.setVisibility(View.INVISIBLE);
					bound = true;
				}
				else if(view.getId() == heroGearInfoToList[4])
				{
					TextView tv = (TextView)view;
					// Shows the account as name#number, the same tag pair used to look the hero
					// up.
					tv.setText(data.tagName + "#" + data.tagNum);
					bound = true;
				}
				else if(view.getId() == heroGearInfoToList[5])
				{
					TextView tv = (TextView)view;
					// The string resource key is built from the normalized career, so different
					// raw spellings of one career share a single label.
					tv.setText(ThisApplicationBase.getInstance().getResString("msg_herocareer_" + Hero.normalizeCareer(data.heroInfo.career)));
					bound = true;
				}
				else if(view.getId() == heroGearInfoToList[6])
				{
					TextView tv = (TextView)view;
					tv.setText(ArmoryDataManager.formatDisplayString(data.gearInfo.Name));
					bound = true;
				}
				// Returns false for any view id not in heroGearInfoToList.
				return bound;
			}
		};
		
		this.taHeroGearInfo = new TypedAdapter<CompareGearListActivity.HeroGearInfo>(this.frameActivity, R.layout.compare_gearlist_item, heroGearInfoToList);
		this.taHeroGearInfo.setViewBinder(vbHeroGearInfo);
		for(HeroGearInfo hgi : this.gearList)
			this.taHeroGearInfo.add(hgi);
			
		this.lvGearList.setAdapter(this.taHeroGearInfo);
	}
	
	@Override
	public void onDestroy()
	{
		;
	}
	
	@Override
	public int getMenuResId()
	{
		return 0;
	}
	
	@Override
	public void onPrepareMenu(Menu m)
	{

	}

	@Override
	public void onMenuSelected(int menuActionId)
	{
		
	}
	
	@Override
	public boolean backAction()
	{
		// Back handling depends entirely on the caller's switch action, so switchAction must be
		// non-null.
		return this.activityParameter.switchAction.backAction();
	}
	
	private ActivityParameter activityParameter;
	
	private EmbededHostActivity frameActivity;
	private ListView lvGearList;
	private TypedAdapter<HeroGearInfo> taHeroGearInfo;
	private ArrayList<HeroGearInfo> gearList;
	
	/**
	 * One list row. It keeps the tag, region and language of the owning account alongside the hero
	 * and item, so the detail dialog can query the same account.
	 */
	private static class HeroGearInfo
	{
		public HeroGearInfo(String tagName, String tagNum, String region, String language, Hero heroInfo, EquipmentInfo gearInfo)
		{
			this.tagName = tagName;
			this.tagNum = tagNum;
			this.region = region;
			this.language = language;
			this.heroInfo = heroInfo;
			this.gearInfo = gearInfo;
		}
		
		public String tagName;
		public String tagNum;
		public String region;
		public String language;
		public Hero heroInfo;
		public EquipmentInfo gearInfo;
	}
	
	/**
	 * Reuses the existing list after clearing it, so calling this again rebuilds it from scratch
	 * instead of appending. Tags whose profile, API profile or hero list is null add nothing. Each
	 * hero is fetched again by id, and a hero that returns null is skipped.
	 */
	private void getGearList()
	{
		if(this.gearList == null)
			this.gearList = new ArrayList<HeroGearInfo>();
		else
			this.gearList.clear();
		
		ArrayList<UserTagInfo> tagList = ArmoryDataManager.getInstance().getUserTagList();
		for(UserTagInfo uti : tagList)
		{
			ProfileCover profile = ArmoryDataManager.getInstance().getProfile(uti.TagName, uti.TagNum, uti.LastAccessRegion, uti.LastAccessLanguage, true);
			if(profile != null && profile.ApiProfile != null && profile.ApiProfile.heroes != null)
			{
				for(Profile.HeroInfoInProfile hiip : profile.ApiProfile.heroes)
				{
					Hero hero = ArmoryDataManager.getInstance().getHero(hiip.id, uti.TagName, uti.TagNum, uti.LastAccessRegion, uti.LastAccessLanguage);
					if(hero != null)
					{
						EquipmentInfo equipment = this.getEquipmentInfoFromHero(uti, hero, this.activityParameter.Slot);
						if(equipment != null)
							this.gearList.add(new HeroGearInfo(uti.TagName, uti.TagNum, uti.LastAccessRegion, uti.LastAccessLanguage, hero, equipment));
						// Slots 8 and 9 are the two rings; either one also lists the other
						if(this.activityParameter.Slot == Hero.Gear_LeftFinger)
						{
							equipment = this.getEquipmentInfoFromHero(uti, hero, Hero.Gear_RightFinger);
							if(equipment != null)
								this.gearList.add(new HeroGearInfo(uti.TagName, uti.TagNum, uti.LastAccessRegion, uti.LastAccessLanguage, hero, equipment));
						}
						else if(this.activityParameter.Slot == Hero.Gear_RightFinger)
						{
							equipment = this.getEquipmentInfoFromHero(uti, hero, Hero.Gear_LeftFinger);
							if(equipment != null)
								this.gearList.add(new HeroGearInfo(uti.TagName, uti.TagNum, uti.LastAccessRegion, uti.LastAccessLanguage, hero, equipment));
						}
					}
				}
				
				// Fallen heroes come as full Hero objects inside the profile, so they are used
				// directly without a separate getHero lookup.
				if(profile.ApiProfile.fallenHeroes!= null)
				{
					for(Hero fh : profile.ApiProfile.fallenHeroes)
					{
						EquipmentInfo equipment = this.getEquipmentInfoFromHero(uti, fh, this.activityParameter.Slot);
						if(equipment != null)
							this.gearList.add(new HeroGearInfo(uti.TagName, uti.TagNum, uti.LastAccessRegion, uti.LastAccessLanguage, fh, equipment));
						if(this.activityParameter.Slot == Hero.Gear_LeftFinger)
						{
							equipment = this.getEquipmentInfoFromHero(uti, fh, Hero.Gear_RightFinger);
							if(equipment != null)
								this.gearList.add(new HeroGearInfo(uti.TagName, uti.TagNum, uti.LastAccessRegion, uti.LastAccessLanguage, fh, equipment));
						}
						else if(this.activityParameter.Slot == Hero.Gear_RightFinger)
						{
							equipment = this.getEquipmentInfoFromHero(uti, fh, Hero.Gear_LeftFinger);
							if(equipment != null)
								this.gearList.add(new HeroGearInfo(uti.TagName, uti.TagNum, uti.LastAccessRegion, uti.LastAccessLanguage, fh, equipment));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns null when the hero has nothing in that slot. Otherwise the item's tooltip parameters
	 * are resolved into translated info, using the tag's last region and language.
	 */
	private EquipmentInfo getEquipmentInfoFromHero(UserTagInfo uti, Hero hero, int slot)
	{
		Hero.Items.BriefEquipement briefEquipment = hero.getEquipment(slot);
		return briefEquipment == null ? null : ArmoryDataManager.getInstance().getTranslatedEquipmentInfo(
			briefEquipment.tooltipParams,
			uti.TagName,
			uti.TagNum,
			uti.LastAccessRegion,
			uti.LastAccessLanguage);
	}
	
	/**
	 * The order of these ids defines the indexes that the view binder checks, and the same array
	 * is given to the adapter as its target views.
	 */
	private static final int heroGearInfoToList[] = new int[]{
		R.id.ivGearIcon,
		R.id.tvHeroName,
		R.id.tvHeroLevel,
		R.id.tvParagonLevel,
		R.id.tvHeroTag,
		R.id.tvHeroCareer,
		R.id.tvGearName};
}
