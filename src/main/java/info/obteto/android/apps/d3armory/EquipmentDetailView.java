/*
 * Fills an already inflated equipment-detail layout from an EquipmentInfo, so the same rendering
 * serves any host that can look up views by id. The single entry point finds the fixed views,
 * colours and labels them, shows at most one main-property block, and then appends rows to a
 * property list in a fixed order: property categories with their properties, gem slots with their
 * subproperties, then item set name, pieces and bonuses. The fixPixel flag switches every inflated
 * row to its "_px" layout variant and picks the square or regular item image. A private helper
 * maps colour names to ARGB values for every coloured text.
 */
package info.obteto.android.apps.d3armory;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.obteto.android.application.ThisApplicationBase;
import info.obteto.android.graphic.ImageHelper;
import info.obteto.purejava.utility.d3armory.EquipmentInfo;
import info.obteto.purejava.utility.d3armory.EquipmentInfo.ArmorMainProperty;
import info.obteto.purejava.utility.d3armory.EquipmentInfo.GemProperty;
import info.obteto.purejava.utility.d3armory.EquipmentInfo.GemSlot;
import info.obteto.purejava.utility.d3armory.EquipmentInfo.ItemSetEffect;
import info.obteto.purejava.utility.d3armory.EquipmentInfo.Property;
import info.obteto.purejava.utility.d3armory.EquipmentInfo.PropertyCategory;
import info.obteto.purejava.utility.d3armory.EquipmentInfo.ShieldMainProperty;
import info.obteto.purejava.utility.d3armory.EquipmentInfo.WeaponMainProperty;

public class EquipmentDetailView {
	/**
	 * All views are found through viewFinder, so the caller's layout must contain every id used
	 * here. Rows are only appended to llPropertyList, never cleared, so the list is expected to
	 * start empty.
	 */
	public static void setEquipmentDataInView(final Context context, IViewFinder viewFinder, final EquipmentInfo equipmentInfo, final boolean equipmentIconShapeSquare, boolean fixPixel){
		LinearLayout llEquipmentNameContainer = (LinearLayout)viewFinder.findViewById(R.id.llEquipmentNameContainer);
    	TextView tvEquipmentName = (TextView)viewFinder.findViewById(R.id.tvEquipmentName);
    	ImageView ivEquipmentImage;
    	// With fixPixel, one of the two image views is used and the other is hidden; without it
    	// the regular view is used and the square one is left as the layout defines it.
    	if (fixPixel){
	    	if (equipmentIconShapeSquare){
	    		ivEquipmentImage = (ImageView)viewFinder.findViewById(R.id.ivEquipmentImageSquare);
	    		ImageView ivEquipmentImageHidden = (ImageView)viewFinder.findViewById(R.id.ivEquipmentImage);
	    		ivEquipmentImageHidden.setVisibility(View.GONE);
	    	}
	    	else{
	    		ivEquipmentImage = (ImageView)viewFinder.findViewById(R.id.ivEquipmentImage);
	    		ImageView ivEquipmentImageHidden = (ImageView)viewFinder.findViewById(R.id.ivEquipmentImageSquare);
	    		ivEquipmentImageHidden.setVisibility(View.GONE);
	    	}
    	}
    	else
    		ivEquipmentImage = (ImageView)viewFinder.findViewById(R.id.ivEquipmentImage);
    	TextView tvEquipmentType = (TextView)viewFinder.findViewById(R.id.tvEquipmentType);
    	TextView tvEquipmentSlot = (TextView)viewFinder.findViewById(R.id.tvEquipmentSlot);
    	TextView tvClassSpecific = (TextView)viewFinder.findViewById(R.id.tvClassSpecific);
    	
    	LinearLayout incArmorMainProperty = (LinearLayout)viewFinder.findViewById(R.id.incArmorMainProperty);
    	TextView tvArmorArmor = (TextView)viewFinder.findViewById(R.id.tvArmorArmor);
    	
    	LinearLayout incShieldMainProperty = (LinearLayout)viewFinder.findViewById(R.id.incShieldMainProperty);
    	TextView tvShieldArmor = (TextView)viewFinder.findViewById(R.id.tvShieldArmor);
    	TextView tvChanceToBlock = (TextView)viewFinder.findViewById(R.id.tvChanceToBlock);
    	TextView tvBlockAmount = (TextView)viewFinder.findViewById(R.id.tvBlockAmount);
    	
    	LinearLayout incWeaponMainProperty = (LinearLayout)viewFinder.findViewById(R.id.incWeaponMainProperty);
    	TextView tvDps = (TextView)viewFinder.findViewById(R.id.tvDps);
    	TextView tvDamage = (TextView)viewFinder.findViewById(R.id.tvDamage);
    	TextView tvAttacksPerSecond = (TextView)viewFinder.findViewById(R.id.tvAttacksPerSecond);
    	
    	LinearLayout llPropertyList = (LinearLayout)viewFinder.findViewById(R.id.llPropertyList);
    	TextView tvReqLevel = (TextView)viewFinder.findViewById(R.id.tvReqLevel);
    	TextView tvAccountBound = (TextView)viewFinder.findViewById(R.id.tvAccountBound);
    	TextView tvUniqueEquipped = (TextView)viewFinder.findViewById(R.id.tvUniqueEquipped);
    	
    	// Drawables are resolved by name from the item colour, e.g. Color "orange" gives
    	// "drawable.equitment_detail_head_orange_bg", so each colour value needs a matching
    	// resource.
    	llEquipmentNameContainer.setBackgroundResource(ThisApplicationBase.getInstance().R("drawable.equitment_detail_head_" + equipmentInfo.Color + "_bg"));
    	tvEquipmentName.setText(ArmoryDataManager.formatDisplayString(equipmentInfo.Name));
    	tvEquipmentName.setTextColor(getColor(equipmentInfo.Color));
    	ivEquipmentImage.setImageBitmap(ImageHelper.decodeImageFile(ArmoryDataManager.getInstance().getItemImageFile(ArmoryDataManager.getFileNameFromUri(equipmentInfo.ImageFileUri))));
    	// The square suffix selects the square frame, e.g. "drawable.item_orange_bg_square" versus
    	// "drawable.item_orange_bg".
    	ivEquipmentImage.setBackgroundResource(ThisApplicationBase.getInstance().R("drawable.item_" + equipmentInfo.Color + "_bg" + (equipmentIconShapeSquare ? "_square" : "")));
    	tvEquipmentType.setText(ArmoryDataManager.formatDisplayString(equipmentInfo.EquipmentType));
    	tvEquipmentType.setTextColor(getColor(equipmentInfo.Color));
    	tvEquipmentSlot.setText(ArmoryDataManager.formatDisplayString(equipmentInfo.EquipmentSlot));
    	tvClassSpecific.setText(ArmoryDataManager.formatDisplayString(equipmentInfo.ClassSpecific));

    	// All three blocks are hidden first so that at most one becomes visible below; a
    	// MainProperty of any other type, or null, leaves all three hidden.
    	incArmorMainProperty.setVisibility(View.GONE);
    	incShieldMainProperty.setVisibility(View.GONE);
    	incWeaponMainProperty.setVisibility(View.GONE);
    	
    	if (equipmentInfo.MainProperty instanceof ArmorMainProperty){
    		incArmorMainProperty.setVisibility(View.VISIBLE);
    		tvArmorArmor.setText(ArmoryDataManager.formatDisplayString(((ArmorMainProperty)equipmentInfo.MainProperty).Armor));
    	}
    	else if (equipmentInfo.MainProperty instanceof ShieldMainProperty){
    		incShieldMainProperty.setVisibility(View.VISIBLE);
    		ShieldMainProperty shieldMainProperty = (ShieldMainProperty)equipmentInfo.MainProperty;
    		tvShieldArmor.setText(ArmoryDataManager.formatDisplayString(shieldMainProperty.Armor));
    		tvChanceToBlock.setText(ArmoryDataManager.formatDisplayString(shieldMainProperty.ChanceToBlock));
    		tvBlockAmount.setText(ArmoryDataManager.formatDisplayString(shieldMainProperty.BlockAmount));
    	}
    	else if (equipmentInfo.MainProperty instanceof WeaponMainProperty){
    		incWeaponMainProperty.setVisibility(View.VISIBLE);
    		WeaponMainProperty weaponMainProperty = (WeaponMainProperty)equipmentInfo.MainProperty;
    		tvDps.setText(ArmoryDataManager.formatDisplayString(weaponMainProperty.Dps));
    		tvDamage.setText(ArmoryDataManager.formatDisplayString(weaponMainProperty.MinMaxDamage));
    		tvAttacksPerSecond.setText(ArmoryDataManager.formatDisplayString(weaponMainProperty.HitPerSecond));
    	}

    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// One params object is shared by every row: full width, height wrapping the content.
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    	// Each category header reuses the property row layout with the affix icon hidden, and its
    	// properties follow directly beneath it.
    	for (PropertyCategory pc : equipmentInfo.PropertyCategoryList){
    		View pcView;
    		if (fixPixel)
    			pcView = inflater.inflate(R.layout.property_in_equipmentdetail_px, null);
    		else
    			pcView = inflater.inflate(R.layout.property_in_equipmentdetail, null);
    		TextView tvPc = (TextView)pcView.findViewById(R.id.tvProprty);
    		ImageView ivPcAffixTypeImage = (ImageView)pcView.findViewById(R.id.ivAffixTypeImage);
    		llPropertyList.addView(pcView, layoutParams);
    		tvPc.setText(ArmoryDataManager.formatDisplayString(pc.Name));
    		tvPc.setTextColor(getColor(pc.Color));
    		ivPcAffixTypeImage.setVisibility(View.GONE);

    		for (Property property : pc.PropertyList){
    			View propertyView;
    			if (fixPixel)
    				propertyView = inflater.inflate(R.layout.property_in_equipmentdetail_px, null);
    			else
    				propertyView = inflater.inflate(R.layout.property_in_equipmentdetail, null);
        		TextView tvProperty = (TextView)propertyView.findViewById(R.id.tvProprty);
        		ImageView ivPropertyAffixTypeImage = (ImageView)propertyView.findViewById(R.id.ivAffixTypeImage);
        		llPropertyList.addView(propertyView, layoutParams);
        		tvProperty.setText(ArmoryDataManager.formatDisplayString(property.Property));
        		tvProperty.setTextColor(getColor(property.Color));
        		// The affix icon is looked up by name, "drawable.property_" followed by the
        		// property's AffixType.
        		ivPropertyAffixTypeImage.setImageResource(ThisApplicationBase.getInstance().R("drawable.property_" + property.AffixType));
    		}
    	}
    	for (GemSlot gemSlot : equipmentInfo.GemSlotList){
    		View gemSlotView;
    		if (fixPixel)
    			gemSlotView = inflater.inflate(R.layout.gemslot_in_equipmentdetail_px, null);
    		else
    			gemSlotView = inflater.inflate(R.layout.gemslot_in_equipmentdetail, null);
    		ImageView ivGemImage = (ImageView)gemSlotView.findViewById(R.id.ivGemImage);
    		TextView tvGemEffect = (TextView)gemSlotView.findViewById(R.id.tvGemEffect);

    		// An empty socket shows the empty-gem drawable and a blue hint, using an empty string
    		// when the slot has no Property text.
    		if (gemSlot.isEmpty()){
    			ivGemImage.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_gem_slot));
    			tvGemEffect.setText(gemSlot.Property == null ? "" : ArmoryDataManager.formatDisplayString(gemSlot.Property));
    			tvGemEffect.setTextColor(getColor("blue"));
    			llPropertyList.addView(gemSlotView, layoutParams);
    		}
    		else{
    			ivGemImage.setImageBitmap(ArmoryDataManager.getInstance().getGemImageFile(gemSlot.ImageFileUri));
        		if (gemSlot.Rank == null){
        			tvGemEffect.setText(ArmoryDataManager.formatDisplayString(gemSlot.Property));
        			tvGemEffect.setTextColor(getColor(gemSlot.Color));
        		}
        		else{
        			String gemMainProperty = ArmoryDataManager.formatDisplayString(gemSlot.Property).toString();
        			String gemRank = ArmoryDataManager.formatDisplayString(gemSlot.Rank).toString();
        			SpannableString propertyAndRank = new SpannableString(gemMainProperty + " " + gemRank);
        			propertyAndRank.setSpan(new ForegroundColorSpan(getColor(gemSlot.Color)), 0, gemMainProperty.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        			propertyAndRank.setSpan(new ForegroundColorSpan(getColor("gray")), gemMainProperty.length() + 1, propertyAndRank.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        			tvGemEffect.setText(propertyAndRank);
        		}
    			llPropertyList.addView(gemSlotView, layoutParams);
            	// Subproperties are only listed under filled sockets, each as its own row after
            	// the gem row.
            	if (gemSlot.SubpropertyList != null && gemSlot.SubpropertyList.size() > 0){
            		for (GemProperty subproperty : gemSlot.SubpropertyList){
            			View propertyView;
            			if (fixPixel)
            				propertyView = inflater.inflate(R.layout.gemproperty_in_equipmentdetail_px, null);
            			else
            				propertyView = inflater.inflate(R.layout.gemproperty_in_equipmentdetail, null);
                		TextView tvProperty = (TextView)propertyView.findViewById(R.id.tvProprty);
                		llPropertyList.addView(propertyView, layoutParams);
                		tvProperty.setText(ArmoryDataManager.formatDisplayString(subproperty.Property));
                		tvProperty.setTextColor(getColor(subproperty.Color));
            		}
            	}
    		}
    	}
    	// The set block is added only when the item belongs to a set: a name row, then each piece,
    	// then each bonus.
    	if (equipmentInfo.ItemSet != null){
    		View itemSetNameView;
			if (fixPixel)
				itemSetNameView = inflater.inflate(R.layout.itemset_name_in_equipmentdetail_px, null);
			else
				itemSetNameView = inflater.inflate(R.layout.itemset_name_in_equipmentdetail, null);
    		TextView tvProprty = (TextView)itemSetNameView.findViewById(R.id.tvProprty);
    		tvProprty.setText(ArmoryDataManager.formatDisplayString(equipmentInfo.ItemSet.Name));
        	llPropertyList.addView(itemSetNameView, layoutParams);
    		for (ItemSetEffect.Piece piece : equipmentInfo.ItemSet.PieceList){
        		View pieceView;
    			if (fixPixel)
    				pieceView = inflater.inflate(R.layout.itemset_piece_in_equipmentdetail_px, null);
    			else
    				pieceView = inflater.inflate(R.layout.itemset_piece_in_equipmentdetail, null);
        		TextView tvProprty1 = (TextView)pieceView.findViewById(R.id.tvProprty);
        		tvProprty1.setText(ArmoryDataManager.formatDisplayString(piece.Name));
        		// Inactive pieces are greyed with the same value getColor("gray") returns; active
        		// ones keep the layout's text colour.
        		if (!piece.Active)
        			tvProprty1.setTextColor(Color.rgb(0x90, 0x90, 0x90));
            	llPropertyList.addView(pieceView, layoutParams);
    		}
    		for (ItemSetEffect.Bonus bonus : equipmentInfo.ItemSet.BonusList){
        		View bonusView;
        		// IsAmount selects between the amount layout and the description layout for the
        		// bonus row.
        		if (bonus.IsAmount){
	    			if (fixPixel)
	    				bonusView = inflater.inflate(R.layout.itemset_bonusamount_in_equipmentdetail_px, null);
	    			else
	    				bonusView = inflater.inflate(R.layout.itemset_bonusamount_in_equipmentdetail, null);
        		}
        		else{
	    			if (fixPixel)
	    				bonusView = inflater.inflate(R.layout.itemset_bonusdesc_in_equipmentdetail_px, null);
	    			else
	    				bonusView = inflater.inflate(R.layout.itemset_bonusdesc_in_equipmentdetail, null);
        		}
        		TextView tvProprty1 = (TextView)bonusView.findViewById(R.id.tvProprty);
        		tvProprty1.setText(ArmoryDataManager.formatDisplayString(bonus.Property));
        		if (!bonus.Active)
        			tvProprty1.setTextColor(Color.rgb(0x90, 0x90, 0x90));
            	llPropertyList.addView(bonusView, layoutParams);
    		}
    	}
    	// ReqLevel is set as given, without formatDisplayString.
    	tvReqLevel.setText(equipmentInfo.ReqLevel);
    	// Account-bound and unique-equipped lines are made visible only when their text is
    	// non-null and non-empty; otherwise their visibility stays as the layout defines it.
    	if (equipmentInfo.AccountBound != null && equipmentInfo.AccountBound.length() > 0){
	    	tvAccountBound.setVisibility(View.VISIBLE);
	    	tvAccountBound.setText(equipmentInfo.AccountBound);
    	}
    	if (equipmentInfo.UniqueEquipped != null && equipmentInfo.UniqueEquipped.length() > 0){
	    	tvUniqueEquipped.setVisibility(View.VISIBLE);
	    	tvUniqueEquipped.setText(equipmentInfo.UniqueEquipped);
    	}
	}
	/**
	 * Matches the name case-insensitively against six colours; any other name falls back to white.
	 * The argument must not be null because it is the receiver of equalsIgnoreCase.
	 */
	private static int getColor(String equipmentColor){
	    int color = Color.WHITE;
		if (equipmentColor.equalsIgnoreCase("yellow"))
	    	color = Color.rgb(0xf1, 0xeb, 0x3f);
	    else if (equipmentColor.equalsIgnoreCase("orange"))
	    	color = Color.rgb(0xa8, 0x40, 0x0d);
	    else if (equipmentColor.equalsIgnoreCase("green"))
	    	color = Color.rgb(0x00, 0xff, 0x00);
	    else if (equipmentColor.equalsIgnoreCase("blue"))
	    	color = Color.rgb(0x59, 0x5c, 0x9e);
	    else if (equipmentColor.equalsIgnoreCase("white"))
	    	color = Color.WHITE;
	    else if (equipmentColor.equalsIgnoreCase("gray"))
	    	color = Color.rgb(0x90, 0x90, 0x90);
	    return color;
	}
}
