/*
 * Shows a dialog where the user picks one region and one language with radio buttons, starting
 * from the codes passed in, and hands the chosen codes to a callback when OK is pressed. The
 * constructor inflates the layout, widens the window, and attaches one of two shared listeners to
 * each button. The region listener unchecks the other buttons in the region container, and the
 * language listener does the same in the language group, so one button stays checked in each set.
 * OK reads the selection through getRegion and getLanguage and passes the dialog itself to the
 * callback without dismissing it, while Cancel only dismisses.
 */
package info.obteto.android.apps.d3armory;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class ChangeRegionLanguageDialog extends Dialog
{
    public interface IInputCompleted
    {
    	public void onCompleted(String region, String language, ChangeRegionLanguageDialog dialog);
    }
    
    /**
     * The region and language arguments are dereferenced with equals, so both must be non-null;
     * the callback may be null.
     */
    public ChangeRegionLanguageDialog(Context context, String region, String language, IInputCompleted inputCompleted)
    {
    	super(context);
    	this.inputCompleted = inputCompleted;
    	
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.change_region_language_dialog);
    	
    	// Only the width is changed here, so the dialog spans the screen horizontally while
    	// keeping its own height.
    	WindowManager.LayoutParams params = getWindow().getAttributes();    	 
    	params.width = WindowManager.LayoutParams.FILL_PARENT;    	 
    	getWindow().setAttributes(params);
    	
    	// The region listener casts every child of this container to RadioButton, so the layout
    	// must keep only radio buttons in it.
    	this.llRegionContainer = (LinearLayout)this.findViewById(R.id.llRegionContainer);
    	this.rUsa = (RadioButton)this.findViewById(R.id.rUsa);
    	// The listener fields are initialized by field initializers, which run before this
    	// constructor body, so they are already non-null here.
    	this.rUsa.setOnCheckedChangeListener(this.checkRegionRadioButtonOnCheckedChangeListener);
    	this.rEu = (RadioButton)this.findViewById(R.id.rEu);
    	this.rEu.setOnCheckedChangeListener(this.checkRegionRadioButtonOnCheckedChangeListener);
    	this.rAsia = (RadioButton)this.findViewById(R.id.rAsia);
    	this.rAsia.setOnCheckedChangeListener(this.checkRegionRadioButtonOnCheckedChangeListener);
    	
    	// Although this is a RadioGroup, the shared language listener unchecks the siblings
    	// itself, and it casts every child of the group to RadioButton.
    	this.rgLanguage = (RadioGroup)this.findViewById(R.id.rgLanguage);
    	this.rEn = (RadioButton)this.findViewById(R.id.rEn);
    	this.rEn.setOnCheckedChangeListener(this.checkLanguageRadioButtonOnCheckedChangeListener);
    	this.rZh = (RadioButton)this.findViewById(R.id.rZh);
    	this.rZh.setOnCheckedChangeListener(this.checkLanguageRadioButtonOnCheckedChangeListener);
    	this.rDe = (RadioButton)this.findViewById(R.id.rDe);
    	this.rDe.setOnCheckedChangeListener(this.checkLanguageRadioButtonOnCheckedChangeListener);
    	this.rEs = (RadioButton)this.findViewById(R.id.rEs);
    	this.rEs.setOnCheckedChangeListener(this.checkLanguageRadioButtonOnCheckedChangeListener);
    	this.rFr = (RadioButton)this.findViewById(R.id.rFr);
    	this.rFr.setOnCheckedChangeListener(this.checkLanguageRadioButtonOnCheckedChangeListener);
    	this.rIt = (RadioButton)this.findViewById(R.id.rIt);
    	this.rIt.setOnCheckedChangeListener(this.checkLanguageRadioButtonOnCheckedChangeListener);
    	this.rKo = (RadioButton)this.findViewById(R.id.rKo);
    	this.rKo.setOnCheckedChangeListener(this.checkLanguageRadioButtonOnCheckedChangeListener);
    	this.rPl = (RadioButton)this.findViewById(R.id.rPl);
    	this.rPl.setOnCheckedChangeListener(this.checkLanguageRadioButtonOnCheckedChangeListener);
    	this.rRu = (RadioButton)this.findViewById(R.id.rRu);
    	this.rRu.setOnCheckedChangeListener(this.checkLanguageRadioButtonOnCheckedChangeListener);
    	
    	// Calling setChecked fires the listener attached above, which clears any other checked
    	// region. Both "tw" and "kr" select the Asia button, and getRegion maps it back to "tw",
    	// so passing "kr" and pressing OK yields "tw". A code that matches no branch leaves all
    	// region buttons unchecked.
    	if(region.equals("us"))
    		this.rUsa.setChecked(true);
    	else if(region.equals("eu"))
    		this.rEu.setChecked(true);
    	else if(region.equals("tw") || region.equals("kr"))
    		this.rAsia.setChecked(true);
    	
    	// A language code that matches none of these leaves every language button unchecked, and
    	// getLanguage then throws on OK unless the user picks one.
    	if(language.equals("en"))
    		this.rEn.setChecked(true);
    	else if(language.equals("zh"))
    		this.rZh.setChecked(true);
    	else if(language.equals("de"))
    		this.rDe.setChecked(true);
    	else if(language.equals("es"))
    		this.rEs.setChecked(true);
    	else if(language.equals("fr"))
    		this.rFr.setChecked(true);
    	else if(language.equals("it"))
    		this.rIt.setChecked(true);
    	else if(language.equals("ko"))
    		this.rKo.setChecked(true);
    	else if(language.equals("pl"))
    		this.rPl.setChecked(true);
    	else if(language.equals("ru"))
    		this.rRu.setChecked(true);
    	
    	this.btnOk = (Button)this.findViewById(R.id.btnOk);
    	this.btnOk.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				// With no callback, OK does nothing and the dialog stays open; getRegion and
				// getLanguage may throw here if a set has nothing checked.
				if(ChangeRegionLanguageDialog.this.inputCompleted != null)
					ChangeRegionLanguageDialog.this.inputCompleted.onCompleted(getRegion(), getLanguage(), ChangeRegionLanguageDialog.this);
			}
		});
    	
    	this.btCancel = (Button)this.findViewById(R.id.btnCancel);
    	this.btCancel.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v)
			{
				// Cancel closes the dialog without calling the callback.
				ChangeRegionLanguageDialog.this.dismiss();
			}
		});
    }
    
    private IInputCompleted inputCompleted;
    private LinearLayout llRegionContainer;
    private RadioButton rUsa;
    private RadioButton rEu;
    private RadioButton rAsia;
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
    
    /**
     * Tests the buttons in a fixed order and returns the code of the first checked one; the Asia
     * button always reports "tw". If no region is checked it throws a RuntimeException.
     */
    private String getRegion()
    {
    	if(this.rUsa.isChecked())
    		return "us";
    	else if(this.rEu.isChecked())
    		return "eu";
    	else if(this.rAsia.isChecked())
    		return "tw";
    	else
    		throw new RuntimeException("Unknow region.");
    }
    
    /**
     * Maps the checked language button to its two-letter code, testing the buttons in the same
     * order as the constructor, and throws a RuntimeException when none is checked.
     */
    private String getLanguage()
    {
    	if(this.rEn.isChecked())
    		return "en";
    	else if(this.rZh.isChecked())
    		return "zh";
    	else if(this.rDe.isChecked())
    		return "de";
    	else if(this.rEs.isChecked())
    		return "es";
    	else if(this.rFr.isChecked())
    		return "fr";
    	else if(this.rIt.isChecked())
    		return "it";
    	else if(this.rKo.isChecked())
    		return "ko";
    	else if(this.rPl.isChecked())
    		return "pl";
    	else if(this.rRu.isChecked())
    		return "ru";
    	else
    		throw new RuntimeException("Unknow language.");
    }
    
    /**
     * Unchecking a sibling fires this listener again with isChecked false, and that call does
     * nothing, so clearing the siblings does not recurse.
     */
    private class CheckRegionRadioButtonOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if(isChecked)
			{
				for(int i = 0 ; i < ChangeRegionLanguageDialog.this.llRegionContainer.getChildCount() ; i++)
				{
					RadioButton rb = (RadioButton)ChangeRegionLanguageDialog.this.llRegionContainer.getChildAt(i);
					if(rb != buttonView && rb.isChecked())
						rb.setChecked(false);
				}
			}
		}
	}
    
    /**
     * Works like the region listener but walks the children of the language group.
     */
    private class CheckLanguageRadioButtonOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if(isChecked)
			{
				for(int i = 0 ; i < ChangeRegionLanguageDialog.this.rgLanguage.getChildCount() ; i++)
				{
					RadioButton rb = (RadioButton)ChangeRegionLanguageDialog.this.rgLanguage.getChildAt(i);
					if(rb != buttonView && rb.isChecked())
						rb.setChecked(false);
				}
			}
		}
	}
    
    private final CheckRegionRadioButtonOnCheckedChangeListener checkRegionRadioButtonOnCheckedChangeListener = new CheckRegionRadioButtonOnCheckedChangeListener();
    private final CheckLanguageRadioButtonOnCheckedChangeListener checkLanguageRadioButtonOnCheckedChangeListener = new CheckLanguageRadioButtonOnCheckedChangeListener();
}
