/*
 * Shows one hero's equipment as a paper-doll screen embedded in a host activity. onCreate reads
 * the account, region, language and hero id from the start Bundle and loads the hero from
 * ArmoryDataManager. If the hero loads, it sets the title, background, share button and seasonal
 * marker, then RetrieveEquipmentInfoHelper downloads any gear data still needed behind a progress
 * dialog. When that finishes without errors, or when nothing needed downloading, showEquipments
 * fills each slot through the setEquipmentImage* helpers. Those helpers give each filled slot a
 * click listener that opens a detail dialog carrying a CompareGearActivityBackAction, so the
 * dialog can route back here. The same six Bundle keys are passed around by backAction and
 * CompareGearActivityBackAction, so they must stay in step with what onCreate reads.
 */
package info.obteto.android.apps.d3armory;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import info.obteto.android.application.ThisApplicationBase;
import info.obteto.android.graphic.ImageHelper;
import info.obteto.purejava.datatype.ByRef;
import info.obteto.purejava.utility.d3armory.EquipmentInfo;
import info.obteto.purejava.utility.d3armory.api.Hero;

import java.util.ArrayList;

/**
 * Implements IEmbededActivity and is not an Android Activity itself. The host passed to onCreate
 * owns the window, resources and menus, and every view lookup, dialog and screen switch here goes
 * through frameActivity.
 */
public class HeroEquipmentDetailActivity
implements
        IEmbededActivity
{
    /**
     * Views are looked up once in onCreate, after the layout has been inflated into the host. They
     * stay null until then, so no other method here may run before onCreate.
     */
    private RelativeLayout rlEquipmentsContainer;

    /**
     * Receives the career- and gender-specific backdrop drawable chosen in onCreate.
     */
    private ImageView ivBackgroundLay1;

    /**
     * There is one ImageView per equipment slot, paired with gem views where the slot can hold
     * gems. The ll* containers wrap the gem images of multi-socket slots so that unused sockets
     * can be collapsed with GONE.
     */
    private ImageView ivHead;
    private ImageView ivHeadGem;
    private ImageView ivShoulders;
    private ImageView ivTorso;
    private LinearLayout llTorsoGem1;
    private ImageView ivTorsoGem1;
    private LinearLayout llTorsoGem2;
    private ImageView ivTorsoGem2;
    private LinearLayout llTorsoGem3;
    private ImageView ivTorsoGem3;
    private ImageView ivNeck;
    private ImageView ivNeckGem;
    private ImageView ivHands;
    private ImageView ivBracers;
    private ImageView ivLeftFinger;
    private ImageView ivLeftFingerGem;
    private ImageView ivWaist;
    private ImageView ivRightFinger;
    private ImageView ivRightFingerGem;
    private ImageView ivMainHand;
    private LinearLayout llMainHandGem1;
    private ImageView ivMainHandGem1;
    private LinearLayout llMainHandGem2;
    private ImageView ivMainHandGem2;
    private ImageView ivLegs;
    private LinearLayout llLegsGem1;
    private ImageView ivLegsGem1;
    private LinearLayout llLegsGem2;
    private ImageView ivLegsGem2;
    private ImageView ivOffHand;
    private ImageView ivOffHandGem;
    private ImageView ivFeet;

    /**
     * Share is enabled only when showEquipments drew at least one item; ivSeasonalLeaf is shown
     * only for seasonal heroes.
     */
    private Button btnShare;
    private ImageView ivSeasonalLeaf;

    /**
     * Set in onCreate and null if the lookup found no hero. In that case no download starts and
     * none of the slot helpers run.
     */
    private Hero heroInfo;
    /**
     * Copies of the start Bundle values. Every data lookup, dialog and back navigation reuses
     * them, so all of them target the same account, region and language.
     */
    private String region;
    private String language;
    private String tagName;
    private String tagNum;
    private String heroId;
    /**
     * Chooses getFallenHero over getHero and is forwarded in every Bundle built here. It defaults
     * to false when the key is absent.
     */
    private boolean fallenHero;

    /**
     * Created only when the hero loads. It is handed to every EquipmentDetailDialog so that screen
     * can reopen this one with the same parameters.
     */
    private CompareGearActivityBackAction compareGearActivityBackAction;

    /**
     * Host that owns the window; findViewById, dialogs and activity switches all go through it.
     */
    private EmbededHostActivity frameActivity;
    /**
     * Builds the screen in a fixed order: inflate the layout into the host, bind the views, read
     * the parameters, load the hero, then either show the error dialog or configure the screen and
     * start the gear download. startParameter must be a Bundle, or the cast below throws a
     * ClassCastException.
     */
    @Override
    public void onCreate(LinearLayout llActivityContainer,
                         Object startParameter,
                         EmbededHostActivity frameActivity)
    {
        this.frameActivity = frameActivity;
        // Must come before the findViewById calls below, since they search the layout set here.
        frameActivity.setEmbededView(R.layout.hero_equipment_detail_activity);

        rlEquipmentsContainer = (RelativeLayout)this.frameActivity.findViewById(R.id.rlEquipmentsContainer);

        ivBackgroundLay1 = (ImageView)this.frameActivity.findViewById(R.id.ivBackgroundLay1);

        ivHead = (ImageView)this.frameActivity.findViewById(R.id.ivHead);
        ivHeadGem = (ImageView)this.frameActivity.findViewById(R.id.ivHeadGem);
        ivShoulders = (ImageView)this.frameActivity.findViewById(R.id.ivShoulders);
        ivTorso = (ImageView)this.frameActivity.findViewById(R.id.ivTorso);
        llTorsoGem1 = (LinearLayout)this.frameActivity.findViewById(R.id.llTorsoGem1);
        ivTorsoGem1 = (ImageView)this.frameActivity.findViewById(R.id.ivTorsoGem1);
        llTorsoGem2 = (LinearLayout)this.frameActivity.findViewById(R.id.llTorsoGem2);
        ivTorsoGem2 = (ImageView)this.frameActivity.findViewById(R.id.ivTorsoGem2);
        llTorsoGem3 = (LinearLayout)this.frameActivity.findViewById(R.id.llTorsoGem3);
        ivTorsoGem3 = (ImageView)this.frameActivity.findViewById(R.id.ivTorsoGem3);
        ivNeck = (ImageView)this.frameActivity.findViewById(R.id.ivNeck);
        ivNeckGem = (ImageView)this.frameActivity.findViewById(R.id.ivNeckGem);
        ivHands = (ImageView)this.frameActivity.findViewById(R.id.ivHands);
        ivBracers = (ImageView)this.frameActivity.findViewById(R.id.ivBracers);
        ivLeftFinger = (ImageView)this.frameActivity.findViewById(R.id.ivLeftFinger);
        ivLeftFingerGem = (ImageView)this.frameActivity.findViewById(R.id.ivLeftFingerGem);
        ivWaist = (ImageView)this.frameActivity.findViewById(R.id.ivWaist);
        ivRightFinger = (ImageView)this.frameActivity.findViewById(R.id.ivRightFinger);
        ivRightFingerGem = (ImageView)this.frameActivity.findViewById(R.id.ivRightFingerGem);
        ivMainHand = (ImageView)this.frameActivity.findViewById(R.id.ivMainHand);
        llMainHandGem1 = (LinearLayout)this.frameActivity.findViewById(R.id.llMainHandGem1);
        ivMainHandGem1 = (ImageView)this.frameActivity.findViewById(R.id.ivMainHandGem1);
        llMainHandGem2 = (LinearLayout)this.frameActivity.findViewById(R.id.llMainHandGem2);
        ivMainHandGem2 = (ImageView)this.frameActivity.findViewById(R.id.ivMainHandGem2);
        ivLegs = (ImageView)this.frameActivity.findViewById(R.id.ivLegs);
        llLegsGem1 = (LinearLayout)this.frameActivity.findViewById(R.id.llLegsGem1);
        ivLegsGem1 = (ImageView)this.frameActivity.findViewById(R.id.ivLegsGem1);
        llLegsGem2 = (LinearLayout)this.frameActivity.findViewById(R.id.llLegsGem2);
        ivLegsGem2 = (ImageView)this.frameActivity.findViewById(R.id.ivLegsGem2);
        ivOffHand = (ImageView)this.frameActivity.findViewById(R.id.ivOffHand);
        ivOffHandGem = (ImageView)this.frameActivity.findViewById(R.id.ivOffHandGem);
        ivFeet = (ImageView)this.frameActivity.findViewById(R.id.ivFeet);

        btnShare = (Button)this.frameActivity.findViewById(R.id.btnShare);
        ivSeasonalLeaf = (ImageView)this.frameActivity.findViewById(R.id.ivSeasonalLeaf);

        // A null startParameter makes the first getString call throw.
        Bundle thisActivityStartParameter = (Bundle)startParameter;

        region = thisActivityStartParameter.getString("Region");
               language = thisActivityStartParameter.getString("Language");
               tagName = thisActivityStartParameter.getString("TagName");
               tagNum = thisActivityStartParameter.getString("TagNum");
        heroId = thisActivityStartParameter.getString("HeroId");
        fallenHero = thisActivityStartParameter.getBoolean("FallenHero", false);

        // Fallen and living heroes come from separate lookups, both keyed by the same hero id,
        // account, region and language.
        if (this.fallenHero) {
            this.heroInfo = ArmoryDataManager.getInstance().getFallenHero(this.heroId,
                tagName, tagNum, region, language);
        }
        else {
            this.heroInfo = ArmoryDataManager.getInstance().getHero(this.heroId,
                tagName, tagNum, region, language);
        }

            // Without hero data there is nothing to draw, so the user is told and is sent to
            // ProfileActivity once the dialog is answered.
            if(this.heroInfo == null) {
                //Unable to get hero info
                new ShowMessageDialog(frameActivity,
                        ThisApplicationBase.getInstance().getResString("dlg_title_error"),
                        ThisApplicationBase.getInstance().getResString("msg_unableto_get_hero_info"),
                        new ShowMessageDialog.IOnUserSelect() {
                            @Override
                            public boolean onSelect(boolean positive) {
                                // ProfileActivity is given LastAccessRegion and LastAccessLanguage
                                // keys instead of the Region and Language keys this screen reads.
                                // onSelect ignores which button was chosen.
                                Bundle bundle = new Bundle();
                                bundle.putString("TagName", tagName);
                                bundle.putString("TagNum", tagNum);
                                bundle.putString("LastAccessRegion", region);
                                bundle.putString("LastAccessLanguage", language);
                                frameActivity.switchAcitity(ProfileActivity.class, bundle);
                                return true;
                            }
                        }).show();
            }
            else {
                // Built before any slot listener exists, because the listeners created in the slot
                // helpers read this field when clicked.
                this.compareGearActivityBackAction = new CompareGearActivityBackAction(this.heroId,
                        this.tagName,
                        this.tagNum,
                        this.region,
                        this.language,
                        this.fallenHero,
                        frameActivity);

                // The title text is composed by ArmoryDataManager from the hero record.
                this.frameActivity.setTitle(ArmoryDataManager.getHeroTitleString(heroInfo));

                // Resolves a drawable by its name. For a normalized career c, a male hero gives
                // drawable.c_male_equipment_bg and a female hero gives
                // drawable.c_female_equipment_bg.
                ivBackgroundLay1.setBackgroundResource(ThisApplicationBase.getInstance()
                        .R("drawable."+Hero.normalizeCareer(heroInfo.career)+"_"+
                                (heroInfo.male ? "male" : "female")+"_equipment_bg"));

                // The share dialog receives heroInfo and the account parameters; whether the
                // button is enabled is settled later by showEquipments.
                btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new ShareEquipmentImageDialog(frameActivity,
                                heroInfo, tagName, tagNum, region, language).show();
                    }
                });

                // Uses GONE rather than INVISIBLE, so the leaf takes no space for non-seasonal
                // heroes.
                ivSeasonalLeaf.setVisibility(((heroInfo.seasonal == true) ? View.VISIBLE : View.GONE));

                // Starting the download is the last step because both its completion callback and
                // its immediate path call showEquipments, which needs heroInfo and every slot view
                // already bound.
                this.batchTask = new RetrieveEquipmentInfoHelper().start();
        }
    }

    /**
     * Handle returned by the helper's start. It is null when start found nothing to fetch, and
     * never set when the hero did not load.
     */
    private AsyncHttpHelper.BatchTask batchTask;

    /**
     * Wraps one gear download run. start builds the task list and either launches it or draws the
     * slots at once. The request-owner callbacks keep a lazily created progress dialog updated,
     * and allCompleted ends the run by drawing the slots or reporting the first failure. The
     * callbacks reach the outer screen through HeroEquipmentDetailActivity.this.
     */
    private class RetrieveEquipmentInfoHelper {
        /**
         * Forwarded to AsyncHttpHelper.startAsyncRequest together with the other two limits.
         */
        private static final int MaxRetry = 3;
        /**
         * Created by the first updateProgress call and reset to null in allCompleted, so any later
         * call would create a fresh dialog.
         */
        private ProgressDialog pWait;

        /**
         * Returns the batch handle from AsyncHttpHelper. It returns null when no tasks were
         * prepared, and in that case showEquipments has already run before this method returns.
         */
        public AsyncHttpHelper.BatchTask start() {
            // Prepares the task list from the hero record; the false argument and fallenHero are
            // passed through unchanged.
            this.retrieveGearItemTaskList =
                    ArmoryDataManager.RetrieveHeroInfoTask.prepareRetrieveGearsInfoTasks(tagName,
                            tagNum,
                            region,
                            language,
                            heroInfo,
                            false,
                            fallenHero);

            AsyncHttpHelper.BatchTask result;
            // An empty list means nothing has to be fetched, so the else branch draws the slots
            // straight away.
            if (this.retrieveGearItemTaskList.size() > 0) {
                // The first updateProgress call creates and shows the dialog with its default
                // message, then immediately replaces that message with the download text.
                updateProgress(ThisApplicationBase.getInstance().
                        getResString("msg_download_gears_info"));

                // MaxRetry, 0 and 30000 are forwarded as given. The owner object below receives
                // per-task progress, exceptions and the final result.
                result = AsyncHttpHelper.startAsyncRequest(this.retrieveGearItemTaskList,
                        new AsyncHttpHelper.IRequestTaskOwner() {
                            @Override
                            public void updateProgress(AsyncHttpHelper.IRequestTask task, int reason, int retry) {
                                // The cast is unchecked, so every task in the batch must be a
                                // RetrieveGearItemTask. Each one carries resource keys for its
                                // progress text and its error text.
                                ArmoryDataManager.RetrieveGearItemTask rgit = (ArmoryDataManager.RetrieveGearItemTask)task;
                                // A completed task shows its progress label and a failed one shows
                                // its error label; any other reason code leaves the message
                                // unchanged.
                                if (reason == AsyncHttpHelper.IRequestTaskOwner.Reason_Completed) {
                                    RetrieveEquipmentInfoHelper.this.updateProgress(ThisApplicationBase.getInstance()
                                            .getResString(rgit.lbl_progressMessage));
                                }
                                else if (reason == AsyncHttpHelper.IRequestTaskOwner.Reason_Failed) {
                                    RetrieveEquipmentInfoHelper.this.updateProgress(ThisApplicationBase.getInstance()
                                            .getResString(rgit.lbl_potentialErrorMessage));
                                }
                            }
                            // Returns true for every exception and leaves updateRetry untouched.
                            @Override
                            public boolean onRequestException(AsyncHttpHelper.IRequestTask task, Throwable e, ByRef<Boolean> updateRetry) {
                                return true;
                            }
                            // Runs when the batch ends. It dismisses the progress dialog, then
                            // either draws the gear on full success or shows an error built from
                            // the first failed task.
                            @Override
                            public void allCompleted(ArrayList<AsyncHttpHelper.IRequestTask> errorTasks, boolean userCancel) {
                                if (RetrieveEquipmentInfoHelper.this.pWait != null) {
                                    // The dialog is dismissed only while the host is not
                                    // finishing, but pWait is cleared either way. This way the
                                    // field never points at a dialog from an ended run.
                                    if (HeroEquipmentDetailActivity.this != null &&
                                            HeroEquipmentDetailActivity.this.frameActivity != null &&
                                            !HeroEquipmentDetailActivity.this.frameActivity.isFinishing()) {
                                        RetrieveEquipmentInfoHelper.this.pWait.dismiss();
                                    }
                                    RetrieveEquipmentInfoHelper.this.pWait = null;
                                }
                                // Any failed task blocks drawing completely; partial results are
                                // never shown.
                                if (errorTasks.size() == 0) {
                                    //No error
                                    HeroEquipmentDetailActivity.this.showEquipments();
                                }
                                else {
                                    // Only the first failed task supplies a cause. With three
                                    // failures, the message names only the first one.
                                    ArmoryDataManager.RetrieveGearItemTask rgit = (ArmoryDataManager.RetrieveGearItemTask)errorTasks.get(0);
                                    String errorMessage = null;
                                    // A null or empty error key means no cause line is added.
                                    // Otherwise the message is the generic network text, then a
                                    // newline, the caused-by prefix and the resolved cause text.
                                    if (rgit.lbl_potentialErrorMessage != null && rgit.lbl_potentialErrorMessage.length() > 0) {
                                        errorMessage = ThisApplicationBase.getInstance()
                                                .getResString(rgit.lbl_potentialErrorMessage);
                                    }
                                    new ShowMessageDialog(HeroEquipmentDetailActivity.this.frameActivity,
                                            ThisApplicationBase.getInstance().getResString("dlg_title_error"),
                                            ThisApplicationBase.getInstance().getResString("msg_download_heroinfo_failed_pleasechecknetwork")+
                                                (errorMessage == null ? "" : "\n"+ThisApplicationBase.getInstance().getResString("msg_error_causedby")+errorMessage),
                                            new ShowMessageDialog.IOnUserSelect() {
                                                @Override
                                                public boolean onSelect(boolean positive) {
                                                    // Closing the error dialog leaves this screen
                                                    // through backAction, whichever button was pressed.
                                                    HeroEquipmentDetailActivity.this.backAction();
                                                    return true;
                                                }
                                            }).show();
                                }
                            }
                        }, MaxRetry, 0, 30000);
            }
            else {
                // Called synchronously, so the slots are filled before start returns null.
                HeroEquipmentDetailActivity.this.showEquipments();
                result = null;
            }
            return result;
        }

        private ArrayList<AsyncHttpHelper.IRequestTask> retrieveGearItemTaskList;
        /**
         * Creates and shows the wait dialog on first use, then replaces its message. Because
         * allCompleted clears pWait, a call made after it would open a new dialog.
         */
        private void updateProgress(String progress) {
            if(this.pWait == null) {
                this.pWait = new ProgressDialog(HeroEquipmentDetailActivity.this.frameActivity,
                        ThisApplicationBase.getInstance().getResString("dlg_title_pleasewait"),
                        ThisApplicationBase.getInstance().getResString("msg_prepare_heroinfo"));
                this.pWait.show();
            }

            this.pWait.setMessage(progress);
        }
    }

    /**
     * Fills every slot in turn and enables Share only if at least one slot had an item. Each
     * helper call sits on the left of || hasGears, so it always runs. With hasGears on the left,
     * short-circuit evaluation would skip drawing every slot after the first filled one.
     */
    private void showEquipments() {
        boolean hasGears = false;

        // The head image keeps its full width but only the top 96 pixel rows, so for createBitmap
        // to succeed the decoded source must be at least 96 pixels tall. A null decode stays null.
        hasGears = setEquipmentImageWithOneSlot(heroInfo.items.head,
                ivHead,
                ivHeadGem,
                false,
                new IImageRevise() {
                    @Override
                    public Bitmap revise(Bitmap imageBitmap) {
                        return imageBitmap == null ? null : Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), 96);
                    }
                }, Hero.Gear_Head) || hasGears;

        hasGears = setEquipmentImageWithoutSlot(heroInfo.items.shoulders, ivShoulders, false, null, Hero.Gear_Shoulders) || hasGears;
        // The torso crop starts 20 rows down and keeps 128 rows, that is rows 20 to 147 of the
        // source. The three gem images and containers are passed in socket order.
        hasGears = setEquipmentImageWithThreeSlot(heroInfo.items.torso,
                ivTorso,
                ivTorsoGem1,
                ivTorsoGem2,
                ivTorsoGem3,
                llTorsoGem1,
                llTorsoGem2,
                llTorsoGem3,
                false,
                new IImageRevise() {
                    @Override
                    public Bitmap revise(Bitmap imageBitmap) {
                        return imageBitmap == null ? null : Bitmap.createBitmap(imageBitmap, 0, 20, imageBitmap.getWidth(), 128);
                    }
                }, Hero.Gear_Torso) || hasGears;

        // The neck, both rings and the waist pass true. This switches their item background to the
        // _square variant, and the flag is also forwarded to the detail dialog.
        hasGears = setEquipmentImageWithOneSlot(heroInfo.items.neck, ivNeck, ivNeckGem, true, null, Hero.Gear_Neck) || hasGears;
        hasGears = setEquipmentImageWithoutSlot(heroInfo.items.hands, ivHands, false, null, Hero.Gear_Hands) || hasGears;
        hasGears = setEquipmentImageWithoutSlot(heroInfo.items.bracers, ivBracers, false, null, Hero.Gear_Bracers) || hasGears;

        // Ring images keep a fixed 40 by 40 square starting at x 14 and y 12, so the source must
        // be at least 54 pixels wide and 52 pixels tall.
        hasGears = setEquipmentImageWithOneSlot(heroInfo.items.leftFinger,
                ivLeftFinger,
                ivLeftFingerGem,
                true,
                new IImageRevise() {
                    @Override
                    public Bitmap revise(Bitmap imageBitmap) {
                        return imageBitmap == null ? null : Bitmap.createBitmap(imageBitmap, 14, 12, 40, 40);
                    }
                }, Hero.Gear_LeftFinger) || hasGears;
        // The waist keeps rows 18 to 49, a 32-row strip at full width.
        hasGears = setEquipmentImageWithoutSlot(heroInfo.items.waist,
                ivWaist,
                true,
                new IImageRevise() {
                    @Override
                    public Bitmap revise(Bitmap imageBitmap) {
                        return imageBitmap == null ? null : Bitmap.createBitmap(imageBitmap, 0, 18, imageBitmap.getWidth(), 32);
                    }
                }, Hero.Gear_Waist) || hasGears;
        hasGears = setEquipmentImageWithOneSlot(heroInfo.items.rightFinger,
                ivRightFinger,
                ivRightFingerGem,
                true,
                new IImageRevise() {
                    @Override
                    public Bitmap revise(Bitmap imageBitmap) {
                        return imageBitmap == null ? null : Bitmap.createBitmap(imageBitmap, 14, 12, 40, 40);
                    }
                }, Hero.Gear_RightFinger) || hasGears;

        // The main hand has a null reviser, so its image is shown uncropped.
        hasGears = setEquipmentImageWithTwoSlot(heroInfo.items.mainHand,
                ivMainHand,
                ivMainHandGem1,
                ivMainHandGem2,
                llMainHandGem1,
                llMainHandGem2,
                false,
                null, Hero.Gear_MainHand) || hasGears;
        // The legs keep rows 20 to 107, which is 88 rows at full width.
        hasGears = setEquipmentImageWithTwoSlot(heroInfo.items.legs,
                ivLegs,
                ivLegsGem1,
                ivLegsGem2,
                llLegsGem1,
                llLegsGem2,
                false,
                new IImageRevise() {
                    @Override
                    public Bitmap revise(Bitmap imageBitmap) {
                        return imageBitmap == null ? null : Bitmap.createBitmap(imageBitmap, 0, 20, imageBitmap.getWidth(), 88);
                    }
                }, Hero.Gear_Legs) || hasGears;
        // The off hand has a single gem view and no crop.
        hasGears = setEquipmentImageWithOneSlot(heroInfo.items.offHand, ivOffHand, ivOffHandGem, false, null, Hero.Gear_OffHand) || hasGears;
        // The feet keep rows 14 to 109, which is 96 rows at full width.
        hasGears = setEquipmentImageWithoutSlot(heroInfo.items.feet,
                ivFeet,
                false,
                new IImageRevise() {
                    @Override
                    public Bitmap revise(Bitmap imageBitmap) {
                        return imageBitmap == null ? null : Bitmap.createBitmap(imageBitmap, 0, 14, imageBitmap.getWidth(), 96);
                    }
                }, Hero.Gear_Feet) || hasGears;

        // False when every slot was empty or unresolved, so sharing is offered only for a hero
        // with at least one drawn item.
        btnShare.setEnabled(hasGears);
    }

    /**
     * Draws a slot that has no gem view and returns true only when equipment data was resolved. A
     * brief entry that is null, or whose tooltipParams is null or empty, counts as empty without
     * any lookup. Otherwise the translated data is requested by tooltipParams and the account
     * parameters, and a null result also counts as empty. Empty slots get the default background.
     * Filled slots get a click listener that opens EquipmentDetailDialog, a color background and
     * the decoded image, optionally passed through imageRevise.
     */
    private boolean setEquipmentImageWithoutSlot(Hero.Items.BriefEquipement briefEquipment,
                                                 ImageView ivEquipment,
                                                 boolean equipmentIconShapeSquare,
                                                 IImageRevise imageRevise, final int slot) {
        final EquipmentInfo equipment;
        if (briefEquipment == null ||
                briefEquipment.tooltipParams == null ||
                briefEquipment.tooltipParams.length() <= 0) {
            equipment = null;
        }
        else {
            equipment = ArmoryDataManager.getInstance().getTranslatedEquipmentInfo(
                    briefEquipment.tooltipParams,
                    tagName,
                    tagNum,
                    region,
                    language
            );
        }

        if (equipment == null) {
            ivEquipment.setVisibility(View.VISIBLE);
            ivEquipment.setBackgroundResource(R.drawable.item_default_bg);
            return false;
        }
        else {
            final EquipmentInfo showEquipment = equipment;

            ivEquipment.setVisibility(View.VISIBLE);
            ivEquipment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new EquipmentDetailDialog(frameActivity,
                            showEquipment,
                            equipmentIconShapeSquare,
                            heroInfo,
                            tagName,
                            tagNum,
                            region,
                            language,
                            slot,
                            compareGearActivityBackAction).show();
                }
            });
            // The background resource is looked up by name. A Color value c gives
            // drawable.item_c_bg, or drawable.item_c_bg_square when the square flag is set.
            ivEquipment.setBackgroundResource(
                    ThisApplicationBase.getInstance().R("drawable.item_"+equipment.Color+"_bg"+(equipmentIconShapeSquare ? "_square" : "")));
            // The image is decoded from the file that ArmoryDataManager maps from the file name in
            // ImageFileUri. When a reviser is given, the decoded bitmap goes through it before
            // display.
            if (imageRevise == null) {
                ivEquipment.setImageBitmap(
                        ImageHelper.decodeImageFile(ArmoryDataManager.getInstance().getItemImageFile(ArmoryDataManager.getFileNameFromUri(equipment.ImageFileUri)))
                );
            }
            else {
                ivEquipment.setImageBitmap(
                        imageRevise.revise(ImageHelper.decodeImageFile(ArmoryDataManager.getInstance().getItemImageFile(ArmoryDataManager.getFileNameFromUri(equipment.ImageFileUri))))
                );
            }
            return true;
        }
    }

    /**
     * Follows the same flow as setEquipmentImageWithoutSlot, plus one gem view that shows only the
     * first entry of GemSlotList; any further entries are ignored.
     */
    private boolean setEquipmentImageWithOneSlot(Hero.Items.BriefEquipement briefEquipment,
                                                 ImageView ivEquipment,
                                                 ImageView ivGem,
                                                 boolean equipmentIconShapeSquare,
                                                 IImageRevise imageRevise, final int slot) {
        final EquipmentInfo equipment;
        if (briefEquipment == null ||
                briefEquipment.tooltipParams == null ||
                briefEquipment.tooltipParams.length() <= 0) {
            equipment = null;
        }
        else {
            equipment = ArmoryDataManager.getInstance().getTranslatedEquipmentInfo(
                    briefEquipment.tooltipParams,
                    tagName,
                    tagNum,
                    region,
                    language
            );
        }

        if(equipment == null) {
            ivEquipment.setVisibility(View.VISIBLE);
            ivEquipment.setBackgroundResource(R.drawable.item_default_bg);
            // INVISIBLE keeps the gem view's space, so the layout does not shift around empty
            // slots.
            ivGem.setVisibility(View.INVISIBLE);
            return false;
        }
        else {
            final EquipmentInfo showEquipment = equipment;

            ivEquipment.setVisibility(View.VISIBLE);
            ivEquipment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new EquipmentDetailDialog(frameActivity,
                            showEquipment,
                            equipmentIconShapeSquare,
                            heroInfo,
                            tagName,
                            tagNum,
                            region,
                            language,
                            slot,
                            compareGearActivityBackAction).show();
                }
            });
            ivEquipment.setBackgroundResource(
                    ThisApplicationBase.getInstance().R("drawable.item_"+equipment.Color+"_bg"+(equipmentIconShapeSquare ? "_square" : "")));
            if (imageRevise == null) {
                ivEquipment.setImageBitmap(
                        ImageHelper.decodeImageFile(ArmoryDataManager.getInstance().getItemImageFile(ArmoryDataManager.getFileNameFromUri(equipment.ImageFileUri)))
                );
            }
            else {
                ivEquipment.setImageBitmap(
                        imageRevise.revise(ImageHelper.decodeImageFile(ArmoryDataManager.getInstance().getItemImageFile(ArmoryDataManager.getFileNameFromUri(equipment.ImageFileUri))))
                );
            }

            // A null or empty GemSlotList hides the gem view. Otherwise an empty socket shows the
            // shared empty_gem_slot drawable, and a filled one shows the gem bitmap for its
            // ImageFileUri.
            if(equipment.GemSlotList != null && equipment.GemSlotList.size() > 0) {
                ivGem.setVisibility(View.VISIBLE);

                if (equipment.GemSlotList.get(0).isEmpty()) {
                    ivGem.setImageDrawable(frameActivity.getResources().getDrawable(R.drawable.empty_gem_slot));
                }
                else {
                    // Unlike the item image, the gem image is fetched by passing the URI itself to
                    // getGemImageFile, which returns a Bitmap ready to display.
                    ivGem.setImageBitmap(
                            ArmoryDataManager.getInstance().getGemImageFile(
                                    equipment.GemSlotList.get(0).ImageFileUri));
                }
            }
            else {
                ivGem.setVisibility(View.INVISIBLE);
            }
            return true;
        }
    }

    /**
     * Two-socket variant in which each socket has a container and an image. Containers collapse
     * with GONE while images go INVISIBLE, so only the sockets the item actually has take up
     * space.
     */
    private boolean setEquipmentImageWithTwoSlot(Hero.Items.BriefEquipement briefEquipment,
                                                 ImageView ivEquipment,
                                                 ImageView ivGem1,
                                                 ImageView ivGem2,
                                                 LinearLayout llGem1,
                                                 LinearLayout llGem2,
                                                 boolean equipmentIconShapeSquare,
                                                 IImageRevise imageRevise, final int slot) {
        final EquipmentInfo equipment;
        if (briefEquipment == null ||
                briefEquipment.tooltipParams == null ||
                briefEquipment.tooltipParams.length() <= 0) {
            equipment = null;
        }
        else {
            equipment = ArmoryDataManager.getInstance().getTranslatedEquipmentInfo(
                    briefEquipment.tooltipParams,
                    tagName,
                    tagNum,
                    region,
                    language
            );
        }
        // Both containers are collapsed first and reopened only for sockets that exist, so every
        // path out of this method leaves missing sockets collapsed.
        llGem1.setVisibility(View.GONE);
        llGem2.setVisibility(View.GONE);
        if(equipment == null) {
            ivEquipment.setVisibility(View.VISIBLE);
            ivEquipment.setBackgroundResource(R.drawable.item_default_bg);
            ivGem1.setVisibility(View.INVISIBLE);
            ivGem2.setVisibility(View.INVISIBLE);
            return false;
        }
        else {
            final EquipmentInfo showEquipment = equipment;

            ivEquipment.setVisibility(View.VISIBLE);
            ivEquipment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new EquipmentDetailDialog(frameActivity,
                            showEquipment,
                            equipmentIconShapeSquare,
                            heroInfo,
                            tagName,
                            tagNum,
                            region,
                            language,
                            slot,
                            compareGearActivityBackAction).show();
                }
            });
            ivEquipment.setBackgroundResource(
                    ThisApplicationBase.getInstance().R("drawable.item_"+equipment.Color+"_bg"+(equipmentIconShapeSquare ? "_square" : "")));
            if (imageRevise == null) {
                ivEquipment.setImageBitmap(
                        ImageHelper.decodeImageFile(ArmoryDataManager.getInstance().getItemImageFile(ArmoryDataManager.getFileNameFromUri(equipment.ImageFileUri)))
                );
            }
            else {
                ivEquipment.setImageBitmap(
                        imageRevise.revise(ImageHelper.decodeImageFile(ArmoryDataManager.getInstance().getItemImageFile(ArmoryDataManager.getFileNameFromUri(equipment.ImageFileUri))))
                );
            }
            // A null list hides both gem images but still returns true, because the item itself
            // was drawn.
            if(equipment.GemSlotList == null) {
                ivGem1.setVisibility(View.INVISIBLE);
                ivGem2.setVisibility(View.INVISIBLE);
                return true;
            }
            else {
                // Socket i is shown when the list has more than i entries. One entry opens only
                // llGem1, two entries open both, and entries beyond the second are ignored.
                if(equipment.GemSlotList.size() > 0) {
                    llGem1.setVisibility(View.VISIBLE);
                    ivGem1.setVisibility(View.VISIBLE);
                    if (equipment.GemSlotList.get(0).isEmpty()) {
                        ivGem1.setImageDrawable(frameActivity.getResources().getDrawable(R.drawable.empty_gem_slot));
                    }
                    else {
                        ivGem1.setImageBitmap(
                                ArmoryDataManager.getInstance().getGemImageFile(
                                        equipment.GemSlotList.get(0).ImageFileUri));
                    }
                }
                else {
                    ivGem1.setVisibility(View.INVISIBLE);
                }

                if(equipment.GemSlotList.size() > 1) {
                    llGem2.setVisibility(View.VISIBLE);
                    ivGem2.setVisibility(View.VISIBLE);
                    if (equipment.GemSlotList.get(1).isEmpty()) {
                        ivGem2.setImageDrawable(frameActivity.getResources().getDrawable(R.drawable.empty_gem_slot));
                    }
                    else {
                        ivGem2.setImageBitmap(
                                ArmoryDataManager.getInstance().getGemImageFile(
                                        equipment.GemSlotList.get(1).ImageFileUri));
                    }
                }
                else {
                    ivGem2.setVisibility(View.INVISIBLE);
                }
                return true;
            }
        }
    }

    /**
     * Three-socket variant, used for the torso. It applies the rules of the two-socket helper,
     * extended to a third container and image.
     */
    private boolean setEquipmentImageWithThreeSlot(Hero.Items.BriefEquipement briefEquipment,
                                                   ImageView ivEquipment,
                                                   ImageView ivGem1,
                                                   ImageView ivGem2,
                                                   ImageView ivGem3,
                                                   LinearLayout llGem1,
                                                   LinearLayout llGem2,
                                                   LinearLayout llGem3,
                                                   boolean equipmentIconShapeSquare,
                                                   IImageRevise imageRevise, final int slot) {
        final EquipmentInfo equipment;
        if (briefEquipment == null ||
                briefEquipment.tooltipParams == null ||
                briefEquipment.tooltipParams.length() <= 0) {
            equipment = null;
        }
        else {
            equipment = ArmoryDataManager.getInstance().getTranslatedEquipmentInfo(
                    briefEquipment.tooltipParams,
                    tagName,
                    tagNum,
                    region,
                    language
            );
        }

        // Worked case: a GemSlotList of size 2 whose second socket is empty opens llGem1 and
        // llGem2. It shows the first gem's bitmap and the empty_gem_slot drawable, and leaves
        // llGem3 GONE with ivGem3 INVISIBLE.
        llGem1.setVisibility(View.GONE);
        llGem2.setVisibility(View.GONE);
        llGem3.setVisibility(View.GONE);
        if(equipment == null) {
            ivEquipment.setVisibility(View.VISIBLE);
            ivEquipment.setBackgroundResource(R.drawable.item_default_bg);
            ivGem1.setVisibility(View.INVISIBLE);
            ivGem2.setVisibility(View.INVISIBLE);
            ivGem3.setVisibility(View.INVISIBLE);
            return false;
        }
        else {
            final EquipmentInfo showEquipment = equipment;

            ivEquipment.setVisibility(View.VISIBLE);
            ivEquipment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new EquipmentDetailDialog(frameActivity,
                            showEquipment,
                            equipmentIconShapeSquare,
                            heroInfo,
                            tagName,
                            tagNum,
                            region,
                            language,
                            slot,
                            compareGearActivityBackAction).show();
                }
            });
            ivEquipment.setBackgroundResource(
                    ThisApplicationBase.getInstance().R("drawable.item_"+equipment.Color+"_bg"+(equipmentIconShapeSquare ? "_square" : "")));
            if (imageRevise == null) {
                ivEquipment.setImageBitmap(
                        ImageHelper.decodeImageFile(ArmoryDataManager.getInstance().getItemImageFile(ArmoryDataManager.getFileNameFromUri(equipment.ImageFileUri)))
                );
            }
            else {
                ivEquipment.setImageBitmap(
                        imageRevise.revise(ImageHelper.decodeImageFile(ArmoryDataManager.getInstance().getItemImageFile(ArmoryDataManager.getFileNameFromUri(equipment.ImageFileUri))))
                );
            }
            if(equipment.GemSlotList == null) {
                ivGem1.setVisibility(View.INVISIBLE);
                ivGem2.setVisibility(View.INVISIBLE);
                ivGem3.setVisibility(View.INVISIBLE);
                return true;
            }
            else {
                if(equipment.GemSlotList.size() > 0) {
                    llGem1.setVisibility(View.VISIBLE);
                    ivGem1.setVisibility(View.VISIBLE);
                    if (equipment.GemSlotList.get(0).isEmpty()) {
                        ivGem1.setImageDrawable(frameActivity.getResources().getDrawable(R.drawable.empty_gem_slot));
                    }
                    else {
                        ivGem1.setImageBitmap(
                                ArmoryDataManager.getInstance().getGemImageFile(
                                        equipment.GemSlotList.get(0).ImageFileUri));
                    }
                }
                else {
                    ivGem1.setVisibility(View.INVISIBLE);
                }

                if(equipment.GemSlotList.size() > 1) {
                    llGem2.setVisibility(View.VISIBLE);
                    ivGem2.setVisibility(View.VISIBLE);
                    if (equipment.GemSlotList.get(1).isEmpty()) {
                        ivGem2.setImageDrawable(frameActivity.getResources().getDrawable(R.drawable.empty_gem_slot));
                    }
                    else {
                        ivGem2.setImageBitmap(
                                ArmoryDataManager.getInstance().getGemImageFile(
                                        equipment.GemSlotList.get(1).ImageFileUri));
                    }
                }
                else {
                    ivGem2.setVisibility(View.INVISIBLE);
                }

                // The third socket appears only when the list has at least three entries.
                if(equipment.GemSlotList.size() > 2) {
                    llGem3.setVisibility(View.VISIBLE);
                    ivGem3.setVisibility(View.VISIBLE);
                    if (equipment.GemSlotList.get(2).isEmpty()) {
                        ivGem3.setImageDrawable(frameActivity.getResources().getDrawable(R.drawable.empty_gem_slot));
                    }
                    else {
                        ivGem3.setImageBitmap(
                                ArmoryDataManager.getInstance().getGemImageFile(
                                        equipment.GemSlotList.get(2).ImageFileUri));
                    }
                }
                else {
                    ivGem3.setVisibility(View.INVISIBLE);
                }
                return true;
            }
        }
    }

    /**
     * Back navigation returns to HeroSummaryActivity, passing the same six keys that onCreate read
     * so the summary opens for the same hero and account. Always returns true.
     */
    @Override
    public boolean backAction() {
        Bundle bundle = new Bundle();
        bundle.putString("Region", this.region);
        bundle.putString("Language", this.language);
        bundle.putString("TagName", this.tagName);
        bundle.putString("TagNum", this.tagNum);
        bundle.putString("HeroId", this.heroId);
        bundle.putBoolean("FallenHero", this.fallenHero);
        frameActivity.switchAcitity(HeroSummaryActivity.class, bundle);
        return true;
    }

    /**
     * A value snapshot of the screen parameters. As a static nested class it holds no reference to
     * the outer screen, only to the host, so dialogs can keep it without keeping this screen's
     * views alive.
     */
    private static class CompareGearActivityBackAction implements IActivitySwitchAction {
        private String region;
        private String language;
        private String tagName;
        private String tagNum;
        private String heroId;
        private boolean fallenHero;
        private EmbededHostActivity frameActivity;

        public CompareGearActivityBackAction(String heroId, String tagName, String tagNum,
                                             String region, String language, boolean fallenHero, EmbededHostActivity frameActivity) {
            this.region = region;
            this.language = language;
            this.tagName = tagName;
            this.tagNum = tagNum;
            this.heroId = heroId;
            this.fallenHero = fallenHero;
            this.frameActivity = frameActivity;
        }

        /**
         * Reopens HeroEquipmentDetailActivity with the captured keys, which match what onCreate
         * reads. The screen therefore rebuilds from scratch for the same hero and hero type.
         */
        @Override
        public boolean backAction() {
            Bundle bundle = new Bundle();
            bundle.putString("Region", this.region);
            bundle.putString("Language", this.language);
            bundle.putString("TagName", this.tagName);
            bundle.putString("TagNum", this.tagNum);
            bundle.putString("HeroId", this.heroId);
            bundle.putBoolean("FallenHero", this.fallenHero);
            frameActivity.switchAcitity(HeroEquipmentDetailActivity.class, bundle);
            return true;
        }

        @Override
        public EmbededHostActivity getHostActivity() {
            return this.frameActivity;
        }
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Uses the shared default menu, whose items onMenuSelected handles.
     */
    @Override
    public int getMenuResId() {
        return R.menu.menu_default;
    }

    /**
     * Dispatches on the item id, and ids not listed here do nothing. Recommend sends a plain-text
     * message through a chooser, Rating opens the market details page, and Preference and Widget
     * open their configuration dialogs.
     */
    @Override
    public void onMenuSelected(int menuId) {
        if(menuId == R.id.menuExit) {
            frameActivity.exitApp();
        }
        else if (menuId == R.id.menuRecommand) {
            String msg = ThisApplicationBase.getInstance().getResString("msg_recommendwords");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, msg);
            frameActivity.startActivity(Intent.createChooser(intent, ThisApplicationBase.getInstance().getResString("msg_pleasechoosesendmethod")));
        }
        else if (menuId == R.id.menuRating) {
            frameActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + ThisApplicationBase.getInstance().getPackageName())));
        }
        else if (menuId == R.id.menuPreference) {
            (new AppConfigDialog(frameActivity, false))
                    .show();
        }
        else if (menuId == R.id.menuConfigWidget) {
            (new WidgetConfigDialog(frameActivity)).show();
        }
    }

    /**
     * Leaves the menu unchanged before it is displayed.
     */
    @Override
    public void onPrepareMenu(Menu menu) {

    }
}
