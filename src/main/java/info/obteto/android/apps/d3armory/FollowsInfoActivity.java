/*
 * Shows the equipment, gems, skills and bonus stats of a hero's three followers inside a host
 * activity. onCreate reads the region, language, tag and hero id from the Bundle it is given and
 * asks ArmoryDataManager for the hero. If the hero is found, RetrieveEquipmentInfoHelper queues a
 * download for each follower item whose translated equipment info is not yet available and runs
 * them as one batch. When the batch succeeds, or when nothing needed downloading, showUI rebuilds
 * the container with one inflated panel per follower. A failed lookup or batch shows an error
 * dialog that returns to HeroSummaryActivity through backAction, and tapping an item or skill
 * opens its detail dialog.
 */
package info.obteto.android.apps.d3armory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import info.obteto.android.application.ThisApplicationBase;
import info.obteto.android.apps.d3armory.ArmoryDataManager.RetrieveGearItemTask;
import info.obteto.android.apps.d3armory.AsyncHttpHelper.BatchTask;
import info.obteto.android.apps.d3armory.AsyncHttpHelper.IRequestTask;
import info.obteto.android.apps.d3armory.AsyncHttpHelper.IRequestTaskOwner;
import info.obteto.android.graphic.ImageHelper;
import info.obteto.purejava.datatype.ByRef;
import info.obteto.purejava.datatype.StringHelper;
import info.obteto.purejava.utility.d3armory.EquipmentInfo;
import info.obteto.purejava.utility.d3armory.api.Follower;
import info.obteto.purejava.utility.d3armory.api.Follower.FollowerSkill;
import info.obteto.purejava.utility.d3armory.api.Follower.Items.BriefEquipement;
import info.obteto.purejava.utility.d3armory.api.Hero;

import java.util.ArrayList;

/**
 * Embeddable screen driven by EmbededHostActivity; every field below is filled in onCreate and
 * read later by UI callbacks and the download helper.
 */
public class FollowsInfoActivity implements IEmbededActivity {
    private EmbededHostActivity frameActivity;
    /**
     * Copied from the start Bundle and passed to every ArmoryDataManager lookup and to backAction,
     * so they must be set before any lookup or download starts.
     */
    private String region, language, tagName, tagNum;
    private String heroId;
    /**
     * Null only when the hero lookup in onCreate fails; showUI and the download helper run only
     * after a non-null result.
     */
    private Hero heroInfo;
    /**
     * Handle returned by RetrieveEquipmentInfoHelper.start; it stays null when the hero was not
     * found or no item needed downloading.
     */
    private AsyncHttpHelper.BatchTask batchTask;
    
    /**
     * Parent of the follower panels; showUI empties and refills it.
     */
    private LinearLayout llFollowsContainer;
    private LayoutInflater inflater;

    /**
     * Host callback; the embedded layout must be set before the findViewById call below or that
     * lookup would find nothing.
     */
    @Override
    public void onCreate(LinearLayout llActivityContainer, Object userAttachment, EmbededHostActivity hostActivity) {
        frameActivity = hostActivity;
        // Installs this screen's layout in the host, which makes llFollowsContainer reachable
        // through frameActivity.findViewById.
        frameActivity.setEmbededView(R.layout.follows_info_activity);
        
        // Initiate Data objects.
        llFollowsContainer = (LinearLayout)frameActivity.findViewById(R.id.llFollowsContainer);
        // Inflater used by showFollower to create one panel per follower.
        inflater = (LayoutInflater)frameActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Get starting parameters.
        Bundle thisActivityStartParameter = (Bundle)userAttachment;
        // userAttachment must be a Bundle carrying these five string keys; backAction writes the
        // same keys back when leaving.
        region = thisActivityStartParameter.getString("Region");
        language = thisActivityStartParameter.getString("Language");
        tagName = thisActivityStartParameter.getString("TagName");
        tagNum = thisActivityStartParameter.getString("TagNum");
        heroId =thisActivityStartParameter.getString("HeroId");
        
        // Get hero info.
        heroInfo = ArmoryDataManager.getInstance().getHero(heroId, tagName, tagNum, region, language);
        // Without hero data the screen cannot build panels, so the dialog's only action is to go
        // back to the hero summary.
        if(heroInfo == null) {
            new ShowMessageDialog(frameActivity, ThisApplicationBase.getInstance().getResString("dlg_title_error"), ThisApplicationBase.getInstance().getResString("msg_unableto_get_hero_info"), new ShowMessageDialog.IOnUserSelect() {
                @Override
                public boolean onSelect(boolean result) {
                    backAction();
                    return true;
                }
            }).show();
        } else {
            // Set activity title.
            frameActivity.setTitle(ArmoryDataManager.getHeroTitleString(heroInfo));
            
            // Start to refresh follower information.
            batchTask = new RetrieveEquipmentInfoHelper().start();
        }
    }
    
    /**
     * Removing old views first keeps repeated calls from stacking duplicate panels; panels are
     * always added in the order templar, scoundrel, enchantress.
     */
    private void showUI() {
        llFollowsContainer.removeAllViews();
        showFollower(heroInfo.followers.templar, "templar");
        showFollower(heroInfo.followers.scoundrel, "scoundrel");
        showFollower(heroInfo.followers.enchantress, "enchantress");
    }
    
    /**
     * Builds one panel; a null followerInfo still yields a full panel with "-" texts, default item
     * backgrounds and hidden gems, so a missing follower keeps its place in the list.
     */
    private void showFollower(Follower followerInfo, String followerCareer) {
        LayoutParams followerItemLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Inflated without a parent, so the layout params created above are applied only when the
        // panel is added to the container at the end.
        View followerInfoLayout = inflater.inflate(R.layout.follow_info_item, null);
        
        TextView tvFollowCareer=(TextView)followerInfoLayout.findViewById(R.id.tvFollowCareer);
        TextView tvFollowLevel=(TextView)followerInfoLayout.findViewById(R.id.tvFollowLevel);
        
        ImageView ivAvatar=(ImageView)followerInfoLayout.findViewById(R.id.ivAvatar);

        ImageView ivEquipmentSpecial=(ImageView)followerInfoLayout.findViewById(R.id.ivEquipmentSpecial);
        ImageView ivEquipmentNeck=(ImageView)followerInfoLayout.findViewById(R.id.ivEquipmentNeck);
        ImageView ivEquipmentMainHand=(ImageView)followerInfoLayout.findViewById(R.id.ivEquipmentMainHand);
        ImageView ivEquipmentOffHand=(ImageView)followerInfoLayout.findViewById(R.id.ivEquipmentOffHand);
        ImageView ivEquipmentLeftFinger=(ImageView)followerInfoLayout.findViewById(R.id.ivEquipmentLeftFinger);
        ImageView ivEquipmentRightFinger=(ImageView)followerInfoLayout.findViewById(R.id.ivEquipmentRightFinger);
        
        ImageView ivGemNeck=(ImageView)followerInfoLayout.findViewById(R.id.ivGemNeck);
        LinearLayout llGemMainHand_1=(LinearLayout)followerInfoLayout.findViewById(R.id.llGemMainHand_1);
        ImageView ivGemMainHand_1=(ImageView)followerInfoLayout.findViewById(R.id.ivGemMainHand_1);
        LinearLayout llGemMainHand_2=(LinearLayout)followerInfoLayout.findViewById(R.id.llGemMainHand_2);
        ImageView ivGemMainHand_2=(ImageView)followerInfoLayout.findViewById(R.id.ivGemMainHand_2);
        ImageView ivGemOffHand=(ImageView)followerInfoLayout.findViewById(R.id.ivGemOffHand);
        ImageView ivGemLeftFinger=(ImageView)followerInfoLayout.findViewById(R.id.ivGemLeftFinger);
        ImageView ivGemRightFinger=(ImageView)followerInfoLayout.findViewById(R.id.ivGemRightFinger);
        
        ImageView ivSkill_1=(ImageView)followerInfoLayout.findViewById(R.id.ivSkill_1);
        TextView tvSkill_1=(TextView)followerInfoLayout.findViewById(R.id.tvSkill_1);
        ImageView ivSkill_2=(ImageView)followerInfoLayout.findViewById(R.id.ivSkill_2);
        TextView tvSkill_2=(TextView)followerInfoLayout.findViewById(R.id.tvSkill_2);
        ImageView ivSkill_3=(ImageView)followerInfoLayout.findViewById(R.id.ivSkill_3);
        TextView tvSkill_3=(TextView)followerInfoLayout.findViewById(R.id.tvSkill_3);
        ImageView ivSkill_4=(ImageView)followerInfoLayout.findViewById(R.id.ivSkill_4);
        TextView tvSkill_4=(TextView)followerInfoLayout.findViewById(R.id.tvSkill_4);
        
        LinearLayout llSkill_1=(LinearLayout)followerInfoLayout.findViewById(R.id.llSkill_1);
        LinearLayout llSkill_2=(LinearLayout)followerInfoLayout.findViewById(R.id.llSkill_2);
        LinearLayout llSkill_3=(LinearLayout)followerInfoLayout.findViewById(R.id.llSkill_3);
        LinearLayout llSkill_4=(LinearLayout)followerInfoLayout.findViewById(R.id.llSkill_4);
        
        TextView tvGoldFind=(TextView)followerInfoLayout.findViewById(R.id.tvGoldFind);
        TextView tvMagicFind=(TextView)followerInfoLayout.findViewById(R.id.tvMagicFind);
        TextView tvExperience=(TextView)followerInfoLayout.findViewById(R.id.tvExperience);
        
        tvFollowCareer.setText(ArmoryDataManager.getFollowerCareerString(followerCareer));
        // Level shows "-" for a missing follower instead of a number.
        tvFollowLevel.setText(followerInfo == null ? "-" : String.valueOf(followerInfo.level));
        // The avatar resource is found by name, e.g. career "scoundrel" looks up
        // "drawable.follow_scoundrel_avatar" through ThisApplicationBase.R.
        ivAvatar.setImageResource(ThisApplicationBase.getInstance().R("drawable.follow_" + followerCareer + "_avatar"));

        // The special item has no gem view and uses the square background; every slot below passes
        // null items through so defaults are drawn.
        setEquipmentImageWithoutSlot(followerInfo == null ? null : followerInfo.items.special, ivEquipmentSpecial, true, null);
        setEquipmentImageWithOneSlot(followerInfo == null ? null : followerInfo.items.neck, ivEquipmentNeck, ivGemNeck, true, null);
        // Main hand is the only slot with two gem positions and uses the non-square background, as
        // does the off hand.
        setEquipmentImageWithTwoSlot(followerInfo == null ? null : followerInfo.items.mainHand, ivEquipmentMainHand, ivGemMainHand_1, ivGemMainHand_2, llGemMainHand_1, llGemMainHand_2, false, null);
        setEquipmentImageWithOneSlot(followerInfo == null ? null : followerInfo.items.offHand, ivEquipmentOffHand, ivGemOffHand, false, null);
        // Ring icons are cropped with createBitmap(image, 14, 12, 40, 40), which keeps the 40x40
        // block whose left edge is x=14 and top edge is y=12, i.e. columns 14 to 53 and rows 12 to
        // 51; the source must be at least 54 by 52 pixels or createBitmap throws, and a null image
        // passes through as null.
        setEquipmentImageWithOneSlot(followerInfo == null ? null : followerInfo.items.leftFinger, ivEquipmentLeftFinger, ivGemLeftFinger, true, new IImageRevise() {
            @Override
            public Bitmap revise(Bitmap image) {
                return image == null ? null : Bitmap.createBitmap(image, 14, 12, 40, 40);
            }
        });
        setEquipmentImageWithOneSlot(followerInfo == null ? null : followerInfo.items.rightFinger, ivEquipmentRightFinger, ivGemRightFinger, true, new IImageRevise() {
            @Override
            public Bitmap revise(Bitmap image) {
                return image == null ? null : Bitmap.createBitmap(image, 14, 12, 40, 40);
            }
        });

        // A present follower must carry at least four skill entries since indexes 0 to 3 are read
        // directly; empty entries are handled by setFollowerSkill.
        setFollowerSkill(followerCareer, followerInfo == null ? null : followerInfo.skills.get(0), ivSkill_1, tvSkill_1, llSkill_1);
        setFollowerSkill(followerCareer, followerInfo == null ? null : followerInfo.skills.get(1), ivSkill_2, tvSkill_2, llSkill_2);
        setFollowerSkill(followerCareer, followerInfo == null ? null : followerInfo.skills.get(2), ivSkill_3, tvSkill_3, llSkill_3);
        setFollowerSkill(followerCareer, followerInfo == null ? null : followerInfo.skills.get(3), ivSkill_4, tvSkill_4, llSkill_4);
        
        // Gold and magic find are shown with a trailing "%" and experience with a leading "+",
        // each formatted by StringHelper.double2String with argument 2.
        tvGoldFind.setText(followerInfo == null ? "-" : StringHelper.double2String(followerInfo.stats.goldFind, 2) + "%");
        tvMagicFind.setText(followerInfo == null ? "-" : StringHelper.double2String(followerInfo.stats.magicFind, 2) + "%");
        tvExperience.setText(followerInfo == null ? "-" : "+" + StringHelper.double2String(followerInfo.stats.experienceBonus, 2));
        
        // Width fills the container and height wraps the panel's content.
        llFollowsContainer.addView(followerInfoLayout, followerItemLayoutParams);
    }
    
    /**
     * For a null or empty skill only the text is cleared; the image and click handler keep what
     * the layout gave them, so nothing opens on tap. A real skill gets its icon from
     * ArmoryDataManager by career and slug.
     */
    private void setFollowerSkill(String followerCareer, FollowerSkill skillInfo, ImageView ivSkill, TextView tvSkill, LinearLayout llSkill) {
        if(skillInfo == null || skillInfo.isEmpty()) {
            tvSkill.setText("");
        } else {
            ivSkill.setImageBitmap(ArmoryDataManager.getInstance().getSkillImageFile(followerCareer, skillInfo.skill.slug));
            tvSkill.setText(skillInfo.skill.name);
            setSkillLayoutOnClickListener(llSkill, skillInfo, followerCareer);
        }
    }
    
    /**
     * Set equipment image view widget.
     * The gem slot information won't be processed by this method.
     */
    private void setEquipmentImageWithoutSlot(BriefEquipement equipmentBrief, ImageView ivEquipment, final boolean equipmentIconShapeSquare, IImageRevise imageRevise) {
        // The translated info is looked up only when tooltipParams is non-null and non-empty;
        // otherwise equipInfo stays null and the default background is drawn.
        EquipmentInfo equipInfo = null;
        if(equipmentBrief != null) {
            if(equipmentBrief.tooltipParams != null && equipmentBrief.tooltipParams.length() > 0) {
                equipInfo = ArmoryDataManager.getInstance().getTranslatedEquipmentInfo(equipmentBrief.tooltipParams, tagName, tagNum, region, language);
            }
        }
        
        // No click listener and no image are set in this branch, so tapping an empty slot does
        // nothing.
        if(equipInfo == null) {
            // Equipment info does not exist.
            ivEquipment.setVisibility(View.VISIBLE);
            ivEquipment.setBackgroundResource(equipmentIconShapeSquare ? R.drawable.item_default_bg_square : R.drawable.item_default_bg);
        } else {
            final EquipmentInfo showEquipment = equipInfo;
            ivEquipment.setVisibility(View.VISIBLE);
            ivEquipment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is built from the info captured when the panel was drawn, not
                    // looked up again at tap time.
                    new EquipmentDetailDialog(frameActivity, showEquipment, equipmentIconShapeSquare, heroInfo, tagName, tagNum, region, language, 0, null).show();
                }
            });
            // Background resource name is built from the item color, e.g. Color "blue" with a
            // square icon gives "drawable.item_blue_bg_square" and without it
            // "drawable.item_blue_bg".
            ivEquipment.setBackgroundResource(ThisApplicationBase.getInstance().R("drawable.item_" + equipInfo.Color + "_bg" + (equipmentIconShapeSquare ? "_square" : "")));
            // With a reviser the decoded bitmap goes through revise first, so a reviser must
            // accept a null bitmap when decoding fails.
            if(imageRevise == null) {
                ivEquipment.setImageBitmap(ImageHelper.decodeImageFile(ArmoryDataManager.getInstance().getItemImageFile(ArmoryDataManager.getFileNameFromUri(equipInfo.ImageFileUri))));
            } else {
                ivEquipment.setImageBitmap(imageRevise.revise(ImageHelper.decodeImageFile(ArmoryDataManager.getInstance().getItemImageFile(ArmoryDataManager.getFileNameFromUri(equipInfo.ImageFileUri)))));
            }
        }
    }
    
    /**
     * Same lookup and icon drawing as the no-slot version, plus one gem view that only ever
     * reflects the first entry of GemSlotList; further slots are ignored.
     */
    private void setEquipmentImageWithOneSlot(BriefEquipement equipmentBrief, ImageView ivEquipment, ImageView ivGem, final boolean equipmentIconShapeSquare, IImageRevise imageRevise) {
        EquipmentInfo equipInfo = null;
        if(equipmentBrief != null) {
            if(equipmentBrief.tooltipParams != null && equipmentBrief.tooltipParams.length() > 0) {
                equipInfo = ArmoryDataManager.getInstance().getTranslatedEquipmentInfo(equipmentBrief.tooltipParams, tagName, tagNum, region, language);
            }
        }
        
        if(equipInfo == null) {
            // Equipment info does not exist.
            ivEquipment.setVisibility(View.VISIBLE);
            ivEquipment.setBackgroundResource(equipmentIconShapeSquare ? R.drawable.item_default_bg_square : R.drawable.item_default_bg);
            // INVISIBLE rather than GONE keeps the gem's space in the layout so slots stay
            // aligned.
            ivGem.setVisibility(View.INVISIBLE);
        } else {
            final EquipmentInfo showEquipment = equipInfo;
            ivEquipment.setVisibility(View.VISIBLE);
            ivEquipment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new EquipmentDetailDialog(frameActivity, showEquipment, equipmentIconShapeSquare, heroInfo, tagName, tagNum, region, language, 0, null).show();
                }
            });
            ivEquipment.setBackgroundResource(ThisApplicationBase.getInstance().R("drawable.item_" + equipInfo.Color + "_bg" + (equipmentIconShapeSquare ? "_square" : "")));
            if(imageRevise == null) {
                ivEquipment.setImageBitmap(ImageHelper.decodeImageFile(ArmoryDataManager.getInstance().getItemImageFile(ArmoryDataManager.getFileNameFromUri(equipInfo.ImageFileUri))));
            } else {
                ivEquipment.setImageBitmap(imageRevise.revise(ImageHelper.decodeImageFile(ArmoryDataManager.getInstance().getItemImageFile(ArmoryDataManager.getFileNameFromUri(equipInfo.ImageFileUri)))));
            }
            
            // A null or empty slot list hides the gem view; otherwise the first slot is shown.
            if(equipInfo.GemSlotList != null && equipInfo.GemSlotList.size() > 0) {
                ivGem.setVisibility(View.VISIBLE);
                // An empty socket shows the empty_gem_slot drawable; a filled one shows the gem
                // image that ArmoryDataManager returns for the gem's ImageFileUri.
                if(equipInfo.GemSlotList.get(0).isEmpty()) {
                    ivGem.setImageDrawable(frameActivity.getResources().getDrawable(R.drawable.empty_gem_slot));
                } else {
                    ivGem.setImageBitmap(ArmoryDataManager.getInstance().getGemImageFile(equipInfo.GemSlotList.get(0).ImageFileUri));
                }
            } else {
                ivGem.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * Two-slot variant for the main hand; each gem has an image and a container, and a container
     * is shown only when its slot index exists in GemSlotList.
     */
    private void setEquipmentImageWithTwoSlot(BriefEquipement equipmentBrief, ImageView ivEquipment, ImageView ivGem1, ImageView ivGem2, LinearLayout llGem1, LinearLayout llGem2, final boolean equipmentIconShapeSquare, IImageRevise imageRevise) {
        EquipmentInfo equipInfo = null;
        if(equipmentBrief != null) {
            if(equipmentBrief.tooltipParams != null && equipmentBrief.tooltipParams.length() > 0) {
                equipInfo = ArmoryDataManager.getInstance().getTranslatedEquipmentInfo(equipmentBrief.tooltipParams, tagName, tagNum, region, language);
            }
        }
        
        // Both containers start GONE on every call, so only slots actually present on the item
        // make a container visible below.
        llGem1.setVisibility(View.GONE);
        llGem2.setVisibility(View.GONE);
        
        if(equipInfo == null) {
            // Equipment info does not exist.
            ivEquipment.setVisibility(View.VISIBLE);
            ivEquipment.setBackgroundResource(equipmentIconShapeSquare ? R.drawable.item_default_bg_square : R.drawable.item_default_bg);
            ivGem1.setVisibility(View.INVISIBLE);
            ivGem2.setVisibility(View.INVISIBLE);
        } else {
            final EquipmentInfo showEquipment = equipInfo;
            ivEquipment.setVisibility(View.VISIBLE);
            ivEquipment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new EquipmentDetailDialog(frameActivity, showEquipment, equipmentIconShapeSquare, heroInfo, tagName, tagNum, region, language, 0, null).show();
                }
            });
            ivEquipment.setBackgroundResource(ThisApplicationBase.getInstance().R("drawable.item_" + equipInfo.Color + "_bg" + (equipmentIconShapeSquare ? "_square" : "")));
            if(imageRevise == null) {
                ivEquipment.setImageBitmap(ImageHelper.decodeImageFile(ArmoryDataManager.getInstance().getItemImageFile(ArmoryDataManager.getFileNameFromUri(equipInfo.ImageFileUri))));
            } else {
                ivEquipment.setImageBitmap(imageRevise.revise(ImageHelper.decodeImageFile(ArmoryDataManager.getInstance().getItemImageFile(ArmoryDataManager.getFileNameFromUri(equipInfo.ImageFileUri)))));
            }
            
            // With a null list both gem images are hidden and their containers stay GONE.
            if(equipInfo.GemSlotList == null) {
                ivGem1.setVisibility(View.INVISIBLE);
                ivGem2.setVisibility(View.INVISIBLE);
            } else {
                // Slot 0 needs a list size of at least 1; for example a one-socket weapon shows
                // the first container and hides the second.
                if(equipInfo.GemSlotList.size() > 0) {
                    llGem1.setVisibility(View.VISIBLE);
                    ivGem1.setVisibility(View.VISIBLE);
                    if(equipInfo.GemSlotList.get(0).isEmpty()) {
                        ivGem1.setImageDrawable(frameActivity.getResources().getDrawable(R.drawable.empty_gem_slot));
                    } else {
                        ivGem1.setImageBitmap(ArmoryDataManager.getInstance().getGemImageFile(equipInfo.GemSlotList.get(0).ImageFileUri));
                    }
                } else {
                    ivGem1.setVisibility(View.INVISIBLE);
                }
                
                // Slot 1 needs a size of at least 2; any slots past the second are not shown.
                if(equipInfo.GemSlotList.size() > 1) {
                    llGem2.setVisibility(View.VISIBLE);
                    ivGem2.setVisibility(View.VISIBLE);
                    if(equipInfo.GemSlotList.get(1).isEmpty()) {
                        ivGem2.setImageDrawable(frameActivity.getResources().getDrawable(R.drawable.empty_gem_slot));
                    } else {
                        ivGem2.setImageBitmap(ArmoryDataManager.getInstance().getGemImageFile(equipInfo.GemSlotList.get(1).ImageFileUri));
                    }
                } else {
                    ivGem2.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * The skill is stored as the view tag so the shared listener class can read it back when the
     * row is tapped.
     */
    private void setSkillLayoutOnClickListener(LinearLayout skillLayout, FollowerSkill skillInfo, String currentCareer) {
        skillLayout.setTag(skillInfo);
        skillLayout.setOnClickListener(new SkillLayoutOnClickListener(currentCareer));
    }
    
    /**
     * Holds only the career; the skill comes from the clicked view's tag, so one listener class
     * serves every skill row.
     */
    private class SkillLayoutOnClickListener implements View.OnClickListener {
        private String career;
        
        public SkillLayoutOnClickListener(String currentCareer) {
            career = currentCareer;
        }
        
        @Override
        public void onClick(View v) {
            // A view without a FollowerSkill tag does nothing on tap.
            FollowerSkill skill = (FollowerSkill)v.getTag();
            if(skill != null) {
                new SkillDetailInfoDialog(frameActivity, career, skill).show();
            }
        }
    }

    @Override
    public void onDestroy() {
    }
    
    /**
     * Gathers the follower items that still need downloading, runs them as one AsyncHttpHelper
     * batch and owns the progress dialog shown meanwhile.
     */
    private class RetrieveEquipmentInfoHelper {
        /**
         * Passed to startAsyncRequest together with 0 and 30000L.
         */
        private static final int MaxRetry = 3;
        
        /**
         * Filled only by checkAndAddDownloadEquipmentInfoUri, so every entry is a
         * RetrieveGearItemTask.
         */
        private ArrayList<IRequestTask> retrieveGearItemTaskList = new ArrayList<IRequestTask>();
        /**
         * Created on the first updateProgress call and dismissed and cleared in allCompleted.
         */
        private ProgressDialog pWait;
        
        /**
         * Returns the batch handle, or null when no item needed downloading and showUI ran at
         * once; a null follower contributes no items.
         */
        public BatchTask start() {
            BatchTask task = null;
            
            // Check and add all equipment to download list.
            if(heroInfo.followers.templar != null) {
                // Each follower's six slots are queued with that follower's progress and error
                // message keys, so progress text names the follower being fetched.
                checkAndAddDownloadEquipmentInfoUri(heroInfo.followers.templar.items.special, "msg_download_templar_equipment_info", "msg_download_templar_equipment_info_error");
                checkAndAddDownloadEquipmentInfoUri(heroInfo.followers.templar.items.neck, "msg_download_templar_equipment_info", "msg_download_templar_equipment_info_error");
                checkAndAddDownloadEquipmentInfoUri(heroInfo.followers.templar.items.mainHand, "msg_download_templar_equipment_info", "msg_download_templar_equipment_info_error");
                checkAndAddDownloadEquipmentInfoUri(heroInfo.followers.templar.items.offHand, "msg_download_templar_equipment_info", "msg_download_templar_equipment_info_error");
                checkAndAddDownloadEquipmentInfoUri(heroInfo.followers.templar.items.leftFinger, "msg_download_templar_equipment_info", "msg_download_templar_equipment_info_error");
                checkAndAddDownloadEquipmentInfoUri(heroInfo.followers.templar.items.rightFinger, "msg_download_templar_equipment_info", "msg_download_templar_equipment_info_error");
            }
            if(heroInfo.followers.scoundrel != null) {
                checkAndAddDownloadEquipmentInfoUri(heroInfo.followers.scoundrel.items.special, "msg_download_scoundrel_equipment_info", "msg_download_scoundrel_equipment_info_error");
                checkAndAddDownloadEquipmentInfoUri(heroInfo.followers.scoundrel.items.neck, "msg_download_scoundrel_equipment_info", "msg_download_scoundrel_equipment_info_error");
                checkAndAddDownloadEquipmentInfoUri(heroInfo.followers.scoundrel.items.mainHand, "msg_download_scoundrel_equipment_info", "msg_download_scoundrel_equipment_info_error");
                checkAndAddDownloadEquipmentInfoUri(heroInfo.followers.scoundrel.items.offHand, "msg_download_scoundrel_equipment_info", "msg_download_scoundrel_equipment_info_error");
                checkAndAddDownloadEquipmentInfoUri(heroInfo.followers.scoundrel.items.leftFinger, "msg_download_scoundrel_equipment_info", "msg_download_scoundrel_equipment_info_error");
                checkAndAddDownloadEquipmentInfoUri(heroInfo.followers.scoundrel.items.rightFinger, "msg_download_scoundrel_equipment_info", "msg_download_scoundrel_equipment_info_error");
            }
            if(heroInfo.followers.enchantress != null) {
                checkAndAddDownloadEquipmentInfoUri(heroInfo.followers.enchantress.items.special, "msg_download_enchantress_equipment_info", "msg_download_enchantress_equipment_info_error");
                checkAndAddDownloadEquipmentInfoUri(heroInfo.followers.enchantress.items.neck, "msg_download_enchantress_equipment_info", "msg_download_enchantress_equipment_info_error");
                checkAndAddDownloadEquipmentInfoUri(heroInfo.followers.enchantress.items.mainHand, "msg_download_enchantress_equipment_info", "msg_download_enchantress_equipment_info_error");
                checkAndAddDownloadEquipmentInfoUri(heroInfo.followers.enchantress.items.offHand, "msg_download_enchantress_equipment_info", "msg_download_enchantress_equipment_info_error");
                checkAndAddDownloadEquipmentInfoUri(heroInfo.followers.enchantress.items.leftFinger, "msg_download_enchantress_equipment_info", "msg_download_enchantress_equipment_info_error");
                checkAndAddDownloadEquipmentInfoUri(heroInfo.followers.enchantress.items.rightFinger, "msg_download_enchantress_equipment_info", "msg_download_enchantress_equipment_info_error");
            }
            
            // Check whether there are gears that need to download information.
            if(retrieveGearItemTaskList.size() > 0) {
                updateProgress(ThisApplicationBase.getInstance().getResString("msg_download_gears_info"));
                // Download all gears information.
                task = AsyncHttpHelper.startAsyncRequest(retrieveGearItemTaskList, new IRequestTaskOwner() {
                    @Override
                    public void updateProgress(IRequestTask task, int reason, int retry) {
                        // The cast holds because the list passed in only contains
                        // RetrieveGearItemTask objects.
                        RetrieveGearItemTask rgit = (RetrieveGearItemTask)task;
                        // A completed task shows its progress message and a failed one its error
                        // message; other reasons and the retry count do not change the dialog.
                        if(reason == IRequestTaskOwner.Reason_Completed) {
                            RetrieveEquipmentInfoHelper.this.updateProgress(ThisApplicationBase.getInstance().getResString(rgit.lbl_progressMessage));
                        } else if(reason == IRequestTaskOwner.Reason_Failed) {
                            RetrieveEquipmentInfoHelper.this.updateProgress(ThisApplicationBase.getInstance().getResString(rgit.lbl_potentialErrorMessage));
                        }
                    }

                    @Override
                    public void allCompleted(ArrayList<IRequestTask> erroredTasks, boolean cancel) {
                        // All download tasks are done.
                        if(pWait != null) {
                            // The dialog is dismissed only while the host is not finishing; pWait
                            // is cleared either way so a later updateProgress creates a fresh
                            // dialog.
                            if(FollowsInfoActivity.this != null && FollowsInfoActivity.this.frameActivity != null && !FollowsInfoActivity.this.frameActivity.isFinishing()) {
                                pWait.dismiss();
                            }
                            pWait = null;
                        }
                        
                        // A single errored task abandons the whole screen: the user sees a network
                        // error and is sent back, since panels would otherwise lack item data.
                        if(erroredTasks.size() == 0) {
                            showUI();
                        } else {
                            new ShowMessageDialog(frameActivity, ThisApplicationBase.getInstance().getResString("dlg_title_error"), ThisApplicationBase.getInstance().getResString("msg_download_heroinfo_failed_pleasechecknetwork"), new ShowMessageDialog.IOnUserSelect() {
                                @Override
                                public boolean onSelect(boolean result) {
                                    backAction();
                                    return true;
                                }
                            }).show();
                        }
                    }

                    // Always returns true and leaves updateRetry untouched; the meaning of the
                    // result belongs to AsyncHttpHelper.
                    @Override
                    public boolean onRequestException(IRequestTask task, Throwable e, ByRef<Boolean> updateRetry) {
                        return true;
                    }
                }, MaxRetry, 0, 30000L);
            } else {
                // All equipments exist, just show follower information directly.
                showUI();
            }
            
            return task;
        }
        
        /**
         * Creates the dialog lazily with the generic prepare message, then replaces its text with
         * the given message on every call.
         */
        private void updateProgress(String message) {
            if(pWait == null) {
                pWait = new ProgressDialog(frameActivity, ThisApplicationBase.getInstance().getResString("dlg_title_pleasewait"), ThisApplicationBase.getInstance().getResString("msg_prepare_heroinfo"));
                pWait.show();
            }
            
            pWait.setMessage(message);
        }
        
        /**
         * Queues a task only for slots with non-empty tooltipParams and no translated info yet;
         * known items are skipped. The lookup key matches the one the setEquipmentImage methods
         * use, so info stored by the downloads is what showUI later finds.
         */
        private void checkAndAddDownloadEquipmentInfoUri(BriefEquipement equipment, String lbl_progressMessage, String lbl_potentialErrorMessage) {
            if(equipment != null && equipment.tooltipParams != null && equipment.tooltipParams.length() != 0) {
                EquipmentInfo equipmentInfo = ArmoryDataManager.getInstance().getTranslatedEquipmentInfo(equipment.tooltipParams, tagName, tagNum, region, language);
                
                if(equipmentInfo == null) {
                    retrieveGearItemTaskList.add(new RetrieveGearItemTask(equipment.tooltipParams, lbl_progressMessage, lbl_potentialErrorMessage, tagName, tagNum, region, language));
                }
            }
        }
    }

    /**
     * Rebuilds the start Bundle with the same five keys and switches the host to
     * HeroSummaryActivity; returning true reports the back action as handled.
     */
    @Override
    public boolean backAction() {
        Bundle hsBundle=new Bundle();
        hsBundle.putString("Region", region);
        hsBundle.putString("Language", language);
        hsBundle.putString("TagName", tagName);
        hsBundle.putString("TagNum", tagNum);
        hsBundle.putString("HeroId", heroId);
        frameActivity.switchAcitity(HeroSummaryActivity.class, hsBundle);
        return true;
    }

    @Override
    public int getMenuResId() {
        // Uses the shared default menu, whose items are handled in onMenuSelected.
        return R.menu.menu_default;
    }

    @Override
    public void onMenuSelected(int menuItemId) {
        // Exit asks the host to close the app; other ids not listed below are ignored.
        if(menuItemId == R.id.menuExit) {
            frameActivity.exitApp();
        } else if(menuItemId == R.id.menuRecommand) {
            // Recommand this app to friend.
            String recommandContent = ThisApplicationBase.getInstance().getResString("msg_recommendwords");
            
            // Shares the recommendation text as plain text through the system chooser.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, recommandContent);
            frameActivity.startActivity(Intent.createChooser(sendIntent, ThisApplicationBase.getInstance().getResString("msg_pleasechoosesendmethod")));
        } else if(menuItemId == R.id.menuRating) {
            // Open this application in market activity.
            frameActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ThisApplicationBase.getInstance().getPackageName())));
        } else if(menuItemId == R.id.menuPreference) {
            // Application preferences.
            AppConfigDialog dlg = new AppConfigDialog(frameActivity, false);
            dlg.show();
        } else if(menuItemId == R.id.menuConfigWidget) {
            // Configure widget.
            WidgetConfigDialog dlg = new WidgetConfigDialog(frameActivity);
            dlg.show();
        }
    }

    /**
     * Nothing to adjust before the menu is shown.
     */
    @Override
    public void onPrepareMenu(Menu menu) {
    }
}
