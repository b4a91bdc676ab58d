/*
 * Collects a tag, a region and a language from the user in a title-less, full-width dialog and
 * passes them to a completion callback. The constructor builds every view through init. Two shared
 * listeners uncheck sibling buttons, so at most one region and one language stay checked. On OK,
 * text without a '#' shows an error message. Otherwise getRegion and getLanguage turn the checked
 * buttons into short codes for the callback. Only Cancel dismisses the dialog; a successful OK
 * leaves it open and hands the dialog to the callback.
 */
package info.obteto.android.apps.d3armory;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import info.obteto.android.application.ThisApplicationBase;

public class InputTagDialog extends Dialog
{
	/**
	 * Receives the raw tag text, the region and language codes, and this dialog, since OK does not
	 * close it.
	 */
	public interface IInputCompleted
	{
		void onCompleted(String tag, String region, String language, InputTagDialog dialog);
	}
	
	/**
	 * One instance serves all three region buttons, and the next field's instance serves all nine
	 * language buttons.
	 */
	private final CheckRegionRadioButtonOnCheckedChangeListener checkRegionRadioButtonOnCheckedChangeListener = new CheckRegionRadioButtonOnCheckedChangeListener();
	private final CheckLanguageRadioButtonOnCheckedChangeListener checkLanguageRadioButtonOnCheckedChangeListener = new CheckLanguageRadioButtonOnCheckedChangeListener();
	
	/**
	 * Field initializers, including both listeners, run after super(context) and before this body,
	 * so they already exist when init wires them up.
	 */
	public InputTagDialog(Context context, IInputCompleted l)
	{
		super(context);
		inputCompleted = l;
		init();
	}
	
	/**
	 * May be null; then a valid OK click does nothing at all.
	 */
	private IInputCompleted inputCompleted;
	private EditText etNewTag;
	/**
	 * Every child must be a RadioButton, because the region listener casts each child without
	 * checking.
	 */
	private LinearLayout llRegionContainer;
	private RadioButton rUsa;
	private RadioButton rEu;
	private RadioButton rAsia;
	/**
	 * Its children are cast to RadioButton by the language listener, so it too must hold only
	 * RadioButtons.
	 */
	private RadioGroup rgLanguage;
	private RadioButton rEn;
	private RadioButton rZh;
	private RadioButton rDe;
	private RadioButton rEs;
	private RadioButton rFr;
	private RadioButton rIt;
	private RadioButton rKo;
	private RadioButton rPl;
	private RadioButton rRu;
	private Button btnOk;
	private Button btCancel;
	
	private void init()
	{
		// requestWindowFeature has to come before setContentView, otherwise Android throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input_tag_dialog);
		// The attributes are read, widened to the parent's width and set back, so the change
		// reaches the window.
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();   
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(layoutParams);
		
		etNewTag = (EditText)findViewById(R.id.etNewTag);
		etNewTag.setText("");
		llRegionContainer = (LinearLayout)findViewById(R.id.llRegionContainer);
		rUsa = (RadioButton)findViewById(R.id.rUsa);
		rUsa.setOnCheckedChangeListener(checkRegionRadioButtonOnCheckedChangeListener);
		rEu = (RadioButton)findViewById(R.id.rEu);
		rEu.setOnCheckedChangeListener(checkRegionRadioButtonOnCheckedChangeListener);
		rAsia = (RadioButton)findViewById(R.id.rAsia);
		rAsia.setOnCheckedChangeListener(checkRegionRadioButtonOnCheckedChangeListener);
		rgLanguage = (RadioGroup)findViewById(R.id.rgLanguage);
		rEn = (RadioButton)findViewById(R.id.rEn);
		rEn.setOnCheckedChangeListener(checkLanguageRadioButtonOnCheckedChangeListener);
		rZh = (RadioButton)findViewById(R.id.rZh);
		rZh.setOnCheckedChangeListener(checkLanguageRadioButtonOnCheckedChangeListener);
		rDe = (RadioButton)findViewById(R.id.rDe);
		rDe.setOnCheckedChangeListener(checkLanguageRadioButtonOnCheckedChangeListener);
		rEs = (RadioButton)findViewById(R.id.rEs);
		rEs.setOnCheckedChangeListener(checkLanguageRadioButtonOnCheckedChangeListener);
		rFr = (RadioButton)findViewById(R.id.rFr);
		rFr.setOnCheckedChangeListener(checkLanguageRadioButtonOnCheckedChangeListener);
		rIt = (RadioButton)findViewById(R.id.rIt);
		rIt.setOnCheckedChangeListener(checkLanguageRadioButtonOnCheckedChangeListener);
		rKo = (RadioButton)findViewById(R.id.rKo);
		rKo.setOnCheckedChangeListener(checkLanguageRadioButtonOnCheckedChangeListener);
		rPl = (RadioButton)findViewById(R.id.rPl);
		rPl.setOnCheckedChangeListener(checkLanguageRadioButtonOnCheckedChangeListener);
		rRu = (RadioButton)findViewById(R.id.rRu);
		rRu.setOnCheckedChangeListener(checkLanguageRadioButtonOnCheckedChangeListener);
		
		btnOk = (Button)findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String newTag = etNewTag.getText().toString();
				// Only the presence of '#' is tested: "Name#1234" and even "#" alone pass, while
				// "Name" shows the error and keeps the dialog open.
				int poundPos = newTag.indexOf('#');
				if(poundPos < 0)
					new ShowMessageDialog(getContext(), ThisApplicationBase.getInstance().getResString("dlg_title_error"), ThisApplicationBase.getInstance().getResString("msg_input_wrong_tag")).show();
				else if(inputCompleted != null)
					inputCompleted.onCompleted(newTag, getRegion(), getLanguage(), InputTagDialog.this);
			}
		});
		btCancel = (Button)findViewById(R.id.btnCancel);
		btCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}

	/**
	 * Tests USA, EU and Asia in that order; Asia yields "tw". With none checked it throws out of
	 * the OK click handler, so one region must be checked before OK.
	 */
	private String getRegion()
	{
		String region;
		if(rUsa.isChecked())
			region = "us";
		else if(rEu.isChecked())
			region = "eu";
		else if(rAsia.isChecked())
			region = "tw";
		else
			throw new RuntimeException("Unknow region.");
		
		return region;
	}

	/**
	 * Same scheme over the nine language buttons, returning two-letter codes; with none checked it
	 * likewise throws out of the OK handler.
	 */
	private String getLanguage()
	{
		String language;
		if(rEn.isChecked())
			language = "en";
		else if(rZh.isChecked())
			language = "zh";
		else if(rDe.isChecked())
			language = "de";
		else if(rEs.isChecked())
			language = "es";
		else if(rFr.isChecked())
			language = "fr";
		else if(rIt.isChecked())
			language = "it";
		else if(rKo.isChecked())
			language = "ko";
		else if(rPl.isChecked())
			language = "pl";
		else if(rRu.isChecked())
			language = "ru";
		else
			throw new RuntimeException("Unknow language.");
		
		return language;
	}
	
	/**
	 * Makes the region buttons exclusive by hand, since their container is a plain LinearLayout.
	 */
	private class CheckRegionRadioButtonOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			// Acts only on becoming checked. The setChecked(false) calls below re-enter this
			// listener with isChecked false and stop here, which prevents endless recursion.
			if(isChecked)
			{
				for(int childIndex = 0; childIndex < llRegionContainer.getChildCount(); ++childIndex)
				{
					RadioButton rb = (RadioButton)llRegionContainer.getChildAt(childIndex);
					if(rb != buttonView && rb.isChecked())
						rb.setChecked(false);
				}
			}
		}
	}
	
	private class CheckLanguageRadioButtonOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if(isChecked)
			{
				// Example: checking rDe while rEn is checked finds rEn in the loop and clears it.
				// The nested callback for rEn sees false and returns, leaving only rDe checked.
				for(int childIndex = 0; childIndex < rgLanguage.getChildCount(); ++childIndex)
				{
					RadioButton rb = (RadioButton)rgLanguage.getChildAt(childIndex);
					if(rb != buttonView && rb.isChecked())
						rb.setChecked(false);
				}
			}
		}
	}
}
