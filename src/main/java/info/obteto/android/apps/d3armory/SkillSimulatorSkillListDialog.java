/*
 * Lets the user pick a skill for a simulator and hands the choice back through IOnUserSelect. In
 * passive mode, one tap on a passive skill completes the pick. In active mode it is a two-step
 * flow: step 0 lists active skills, and tapping one moves to step 1, which lists that skill's
 * runes; tapping a rune builds a HeroActiveSkill and closes the dialog. currentStep and
 * currentHasd are shared by the click listener, the view binder and refreshList, which rebuilds
 * the rows from them. Previous goes from step 1 back to step 0, and Cancel closes without a
 * callback.
 */
package info.obteto.android.apps.d3armory;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import info.obteto.android.application.ThisApplicationBase;
import info.obteto.android.widgethelper.TypedAdapter;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;
import info.obteto.purejava.utility.d3armory.api.Hero;
import info.obteto.purejava.utility.d3armory.api.HeroActiveSkill;
import info.obteto.purejava.utility.d3armory.api.HeroPassiveSkill;
import info.obteto.purejava.utility.d3armory.translation.HeroActiveSkillDesc;
import info.obteto.purejava.utility.d3armory.translation.HeroPassiveSkillDesc;

import java.util.ArrayList;

public class SkillSimulatorSkillListDialog extends Dialog {
	
	/**
	 * Row view ids; the binder tests them by index, so 0 must stay the icon, 1 the name and 2 the
	 * description.
	 */
	private static final int[] skillsRunesToList = new int[] {
		R.id.ivIcon, R.id.tvName, R.id.tvDescription
	};
	
	/**
	 * Typed adapter item for simulation skill
	 * @note  For both active and passive skill
	 */
	private static class SkillItem {
		/**
		 * Holds a skill id in passive mode and at step 0, and a rune id at step 1; it serves both
		 * for the lookup on click and for loading the row icon.
		 */
		public String id;
		public String name;
		public String desc;
		
		public SkillItem(String id, String name, String desc) {
			this.id = id;
			this.name = name;
			this.desc = desc;
		}
	}
	
	private EmbededHostActivity frameActivity;
	private ListView lvSkillsAndRunes;
	private TypedAdapter<SkillItem> taSkillItem;
	private Button btnPrevious;
	private Button btnCancel;
	
	private String career;
	
	private ArrayList<HeroActiveSkillDesc> hasList;
	private ArrayList<HeroPassiveSkillDesc> hpsList;
	/**
	 * True selects the two-step active flow and false the single passive list; the value is fixed
	 * for the dialog's lifetime.
	 */
	private boolean active;

	/**
	 * 0 means choosing a skill and 1 means choosing a rune; currentHasd is set only while the step
	 * is 1.
	 */
	private int currentStep;
	private HeroActiveSkillDesc currentHasd;

	private IOnUserSelect userSelect;

	public SkillSimulatorSkillListDialog(EmbededHostActivity frameActivity, String career, ArrayList<HeroActiveSkillDesc> hasList,
			ArrayList<HeroPassiveSkillDesc> hpsList, boolean active, IOnUserSelect userSelect) {
		super(frameActivity);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.skillsimulator_skilllist_dialog);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;  
		getWindow().setAttributes(params);
		
		this.frameActivity = frameActivity;
		
		this.hasList = hasList;
		this.hpsList = hpsList;
		this.active = active;
		
		this.career = career;
		this.userSelect = userSelect;
		
		this.currentStep = 0;
		
		lvSkillsAndRunes = (ListView) findViewById(R.id.lvSkillsAndRunes);
		lvSkillsAndRunes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or beyond the adapter's item count are ignored.
				if (position < taSkillItem.getCount()) {
					final SkillItem si = taSkillItem.getItem(position);
					
					if (active) {
						if (currentStep == 0) { // Select skill
							// A linear search by id with null as the default; when nothing
							// matches, the tap is ignored and the step stays at 0.
							HeroActiveSkillDesc hasd = Iterators.find(hasList.iterator(), new Predicate<HeroActiveSkillDesc>() {
								@Override
								public boolean apply(HeroActiveSkillDesc input) {
									return input.Id.equals(si.id);
								}
							}, null);

							if (hasd != null) {
								// The step and currentHasd must be set before refreshList, because
								// refreshList reads both to load the rune list.
								currentStep = 1;
								currentHasd = hasd;
								btnPrevious.setEnabled(true);
								refreshList();
							}
						} else { // Select rune
							HeroActiveSkillDesc.RuneDesc rd = Iterators.find(currentHasd.RuneList.iterator(), new Predicate<HeroActiveSkillDesc.RuneDesc>() {
								@Override
								public boolean apply(HeroActiveSkillDesc.RuneDesc input) {
									return input.Id.equals(si.id);
								}
							}, null);

							if (rd != null) {
								// Notify back
								if (userSelect != null) {
									// Combines the chosen skill's description with the tapped
									// rune, and stores the rune id as rune.type. That type is the
									// suffix of the activeskill_rune_ drawable name that the
									// binder here and SkillDetailInfoDialog both look up.
									HeroActiveSkill has = new HeroActiveSkill();
									has.skill = new HeroActiveSkill.Skill();
									has.skill.slug = currentHasd.Id;
									has.skill.name = currentHasd.Name;
									has.skill.description = currentHasd.Description;
									has.rune = new HeroActiveSkill.Rune();
									has.rune.type = si.id;
									has.rune.name = si.name;
									has.rune.description = si.desc;

									userSelect.onSelect(has);
								}
								
								// Dismiss
								dismiss();
							}
						}
						
					} else {
						HeroPassiveSkillDesc hpsd = Iterators.find(hpsList.iterator(), new Predicate<HeroPassiveSkillDesc>() {
							@Override
							public boolean apply(HeroPassiveSkillDesc input) {
								return input.Id.equals(si.id);
							}
						}, null);

						if (hpsd != null) {
							// Notify back
							if (userSelect != null) {
								// The slug is taken from si.id, which equals hpsd.Id because the
								// search matched on it.
								HeroPassiveSkill hps = new HeroPassiveSkill();
								hps.skill = new HeroPassiveSkill.Skill();
								hps.skill.slug = si.id;
								hps.skill.name = si.name;
								hps.skill.description = si.desc;
								
								userSelect.onSelect(hps);
							}

							// Dismiss
							dismiss();
						}
					}
				}
			}
			
		});

		TypedAdapter.ViewBinder<SkillItem> vbSkillItem = new TypedAdapter.ViewBinder<SkillItem>() {
			@Override
			public boolean setViewValue(View view, SkillItem data) {
				// Each row view is bound by its id; any view other than the three listed returns
				// false.
				if (view.getId() == skillsRunesToList[0]) {
					ImageView iv = (ImageView) view; 
					
					// Skill icons come from ArmoryDataManager using the normalized career and the
					// id, while rune icons at step 1 come from drawables looked up by name.
					if (active) {
						if (currentStep == 0) {
							iv.setImageBitmap(ArmoryDataManager.getInstance().getSkillImageFile(Hero.normalizeCareer(career), data.id));
						} else {
							iv.setImageResource(ThisApplicationBase.getInstance().R("drawable.activeskill_rune_" + data.id));
						}
					} else {
						iv.setImageBitmap(ArmoryDataManager.getInstance().getSkillImageFile(Hero.normalizeCareer(career), data.id));
					}
				} else if (view.getId() == skillsRunesToList[1]) {
					TextView tv = (TextView) view; 
					tv.setText(data.name);
				} else if (view.getId() == skillsRunesToList[2]) {
					TextView tv = (TextView) view; 
					tv.setText(data.desc);
				} else {
					return false;
				}
				
				return true;
			}
		};
		
		// The click listener above reads taSkillItem only when a click happens, so creating the
		// adapter after registering the listener is fine.
		taSkillItem = new TypedAdapter<SkillItem>(frameActivity, R.layout.skillsimulator_skillsruneslist_item, skillsRunesToList);
		taSkillItem.setViewBinder(vbSkillItem);
		
		btnPrevious = (Button) findViewById(R.id.btnPrevious);
		// Previous starts disabled because the dialog opens at step 0.
		btnPrevious.setEnabled(false);
		btnPrevious.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only at step 1: it clears the chosen skill, disables itself and relists the
				// active skills.
				if (currentStep == 1) {
					currentStep = 0;
					currentHasd = null;
					btnPrevious.setEnabled(false);
					refreshList();
				}
			}
			
		});
		
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
			
		});
		
		// Initialize skill and runes list
		refreshList();
	}

	/**
	 * Empties the adapter, refills it for the current mode and step, then attaches it to the list
	 * again; this runs at construction and after every step change.
	 */
	private void refreshList() {
		taSkillItem.clear();
		
		if (active) {
			if (currentStep == 0) {
				for (HeroActiveSkillDesc hasd : hasList) {
					taSkillItem.add(new SkillItem(hasd.Id, hasd.Name, hasd.Description));
				}
			} else {
				for (HeroActiveSkillDesc.RuneDesc rd : currentHasd.RuneList) {
					taSkillItem.add(new SkillItem(rd.Id, rd.Name, rd.Description));
				}
			}
		} else {
			for (HeroPassiveSkillDesc hpsd : hpsList) {
				taSkillItem.add(new SkillItem(hpsd.Id, hpsd.Name, hpsd.Description));
			}
		}

		lvSkillsAndRunes.setAdapter(taSkillItem);
	}
	
	
	/**
	 *  Notify skill select interface
	 *  @note  The skill could be HeroActiveSkill or HeroPassiveSkill
	 */
	public interface IOnUserSelect {
		/**
		 * Called at most once per dialog, just before it closes, and only when a pick is
		 * completed; the argument is a HeroActiveSkill or a HeroPassiveSkill.
		 */
		public void onSelect(Object skill);
	}
}
