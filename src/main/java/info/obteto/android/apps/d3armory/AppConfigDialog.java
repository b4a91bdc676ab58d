/*
 * Shows a two-page wizard for editing AppConfig: page one picks the profile-update interval with
 * four radio buttons, and page two holds two checkboxes. Every control writes straight into a
 * private copy of the stored config, and only the OK press on page two hands that copy to
 * ArmoryDataManager. If saving fails, an uncancellable error dialog closes the app. currentStep (0
 * or 1) decides what the Previous and Next/OK buttons do. With forceUserSet, Cancel is disabled
 * and the back key cannot dismiss the dialog.
 */
package info.obteto.android.apps.d3armory;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import info.obteto.android.application.ThisApplicationBase;

public class AppConfigDialog extends Dialog {

	/**
	 * Needed only to exit the app when saving the settings fails.
	 */
	private EmbededHostActivity frameActivity;
	private LinearLayout llConfigPage1;
	private RadioGroup rgProfileUpdateInterval;
	private RadioButton rbProfileUpdateIntervalAlways;
	private RadioButton rbProfileUpdateInterval12Hours;
	private RadioButton rbProfileUpdateInterval72Hours;
	private RadioButton rbProfileUpdateIntervalNever;
	private LinearLayout llConfigPage2;
	private CheckBox cbUpdateHeroInfoWithGearsInfo;
	private CheckBox cbScheduleRegularUpdate;
	private Button btnPrevious;
	private Button btnNextOk;
	private Button btnCancel;
	/**
	 * 0 while page one is shown and 1 on page two; both button handlers read it to decide what a
	 * press means.
	 */
	private int currentStep;

	/**
	 * One listener is shared by all four radio buttons; it reads the interval from the tag of
	 * whichever button fired.
	 */
	private final ChechProfileUpdateRadioButtonOnCheckedChangeListener chechProfileUpdateRadioButtonOnCheckedChangeListener = new ChechProfileUpdateRadioButtonOnCheckedChangeListener();
	private AppConfig appConfig;

	public AppConfigDialog(EmbededHostActivity frameActivity, boolean forceUserSet) {
		super(frameActivity);
		constructorImpl(frameActivity, forceUserSet);
	}

	private void constructorImpl(EmbededHostActivity frameActivity, boolean forceUserSet) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_config_dialog);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// FILL_PARENT width stretches the dialog across the screen instead of wrapping its
		// content.
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(params);

		this.frameActivity = frameActivity;
		currentStep = 0;
		llConfigPage1 = (LinearLayout) findViewById(R.id.llConfigPage1);

		rgProfileUpdateInterval = (RadioGroup) findViewById(R.id.rgProfileUpdateInterval);
		rbProfileUpdateIntervalAlways = (RadioButton) findViewById(R.id.rbProfileUpdateIntervalAlways);
		rbProfileUpdateInterval12Hours = (RadioButton) findViewById(R.id.rbProfileUpdateInterval12Hours);
		rbProfileUpdateInterval72Hours = (RadioButton) findViewById(R.id.rbProfileUpdateInterval72Hours);
		rbProfileUpdateIntervalNever = (RadioButton) findViewById(R.id.rbProfileUpdateIntervalNever);
		// Each tag carries the button's AppConfig constant, which the shared listener copies into
		// CheckProfileUpdate when that button becomes checked.
		rbProfileUpdateIntervalAlways.setTag(AppConfig.CheckProfileUpdate_Alwasy);
		rbProfileUpdateIntervalAlways.setOnCheckedChangeListener(chechProfileUpdateRadioButtonOnCheckedChangeListener);
		rbProfileUpdateInterval12Hours.setTag(AppConfig.CheckProfileUpdate_12Hours);
		rbProfileUpdateInterval12Hours.setOnCheckedChangeListener(chechProfileUpdateRadioButtonOnCheckedChangeListener);
		rbProfileUpdateInterval72Hours.setTag(AppConfig.CheckProfileUpdate_72Hours);
		rbProfileUpdateInterval72Hours.setOnCheckedChangeListener(chechProfileUpdateRadioButtonOnCheckedChangeListener);
		rbProfileUpdateIntervalNever.setTag(AppConfig.CheckProfileUpdate_Never);
		rbProfileUpdateIntervalNever.setOnCheckedChangeListener(chechProfileUpdateRadioButtonOnCheckedChangeListener);

		llConfigPage2 = (LinearLayout) findViewById(R.id.llConfigPage2);
		llConfigPage2.setVisibility(View.GONE);
		cbUpdateHeroInfoWithGearsInfo = (CheckBox) findViewById(R.id.cbUpdateHeroInfoWithGearsInfo);
		cbUpdateHeroInfoWithGearsInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				appConfig.UpdateHeroInfoWithGears = isChecked;
			}
		});
		cbScheduleRegularUpdate = (CheckBox) findViewById(R.id.cbScheduleRegularUpdate);
		cbScheduleRegularUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				appConfig.ScheduleRegularUpdate = isChecked;
			}
		});

		// The config is loaded after the listeners are attached but before the setChecked calls
		// below. The listeners those calls fire therefore write into this copy and never into a
		// null field.
		appConfig = ArmoryDataManager.getInstance().getAppConfig();
		if (appConfig == null)
			appConfig = new AppConfig(AppConfig.CheckProfileUpdate_Never, false, true);
		else // a copy, so that Cancel leaves the current settings in force
			appConfig = new AppConfig(appConfig.CheckProfileUpdate, appConfig.UpdateHeroInfoWithGears, appConfig.ScheduleRegularUpdate);
		// Example: a stored value of 3 checks the 72-hours button, which fires the shared listener
		// and sets CheckProfileUpdate to 3 again.
		if (appConfig.CheckProfileUpdate == AppConfig.CheckProfileUpdate_Alwasy)
			rbProfileUpdateIntervalAlways.setChecked(true);
		else if (appConfig.CheckProfileUpdate == AppConfig.CheckProfileUpdate_12Hours)
			rbProfileUpdateInterval12Hours.setChecked(true);
		else if (appConfig.CheckProfileUpdate == AppConfig.CheckProfileUpdate_72Hours)
			rbProfileUpdateInterval72Hours.setChecked(true);
		else {
			rbProfileUpdateIntervalNever.setChecked(true); // fall back to "never" for any unknown value.
			// This assignment is needed because setChecked(true) fires no change event if the
			// layout already had this button checked. In that case the listener would not replace
			// an unknown value such as 7.
			appConfig.CheckProfileUpdate = AppConfig.CheckProfileUpdate_Never;
		}
		cbUpdateHeroInfoWithGearsInfo.setChecked(appConfig.UpdateHeroInfoWithGears);
		cbScheduleRegularUpdate.setChecked(appConfig.ScheduleRegularUpdate);

		btnPrevious = (Button) findViewById(R.id.btnPrevious);
		btnPrevious.setEnabled(false);
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (currentStep == 1) {
					llConfigPage1.setVisibility(View.VISIBLE);
					llConfigPage2.setVisibility(View.GONE);
					btnNextOk.setText(ThisApplicationBase.getInstance().getResString("btn_next"));
					btnPrevious.setEnabled(false);
					currentStep--;
				}
			}
		});

		btnNextOk = (Button) findViewById(R.id.btnNextOk);
		btnNextOk.setText(ThisApplicationBase.getInstance().getResString("btn_next"));
		btnNextOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (currentStep == 0) {
					llConfigPage1.setVisibility(View.GONE);
					llConfigPage2.setVisibility(View.VISIBLE);
					btnNextOk.setText(ThisApplicationBase.getInstance().getResString("btn_ok"));
					btnPrevious.setEnabled(true);
					currentStep++;
				} else if (currentStep >= 1) {
					// The dialog closes before saving, so a failure is reported in a separate
					// message dialog.
					dismiss();
					if(! ArmoryDataManager.getInstance().setAppConfig(appConfig)){
						ShowMessageDialog msgDlg = new ShowMessageDialog(getContext(), 
								ThisApplicationBase.getInstance().getResString("dlg_title_error"), 
								ThisApplicationBase.getInstance().getResString("msg_setpreferences_failed"),
								new ShowMessageDialog.IOnUserSelect(){
							@Override
							public boolean onSelect(boolean okSelected) {
								// Either choice exits the app, since the settings could not be
								// stored.
								frameActivity.exitApp();
								return true;
							}
						});
						// Not cancellable, so the back key cannot skip the exit.
						msgDlg.setCancelable(false);
						msgDlg.show();
					}
				}
			}
		});

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closing without calling setAppConfig leaves the stored settings unchanged,
				// because every edit went only to the copy.
				dismiss();
			}
		});
		if (forceUserSet) {
			btnCancel.setEnabled(false);
			setCancelable(false);
		}
	}

	private class ChechProfileUpdateRadioButtonOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				// Unchecks any other checked child of the group by hand so that exactly one
				// interval stays selected; the cast expects every child of the group to be a
				// RadioButton.
				for (int i = 0; i < rgProfileUpdateInterval.getChildCount(); i++) { // always only one is checked.
					RadioButton rb = (RadioButton) rgProfileUpdateInterval.getChildAt(i);
					if (rb != buttonView) { // the radio button that user click on.
						if (rb.isChecked()) {
							rb.setChecked(false); // causes this listener to be called again with isChecked false.
						}
					}
				}
				// Only the button that was just checked reaches this line, so the field ends up
				// holding that button's tag.
				appConfig.CheckProfileUpdate = (Integer) buttonView.getTag();
			}
		}
	};
}
