package info.obteto.android.apps.d3armory;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * The ShowMessageDialog provides API to show information to user and confirm user has seen the information.
 */
public class ShowMessageDialog extends Dialog {
	
	/** The tv title. */
	private TextView tvTitle;
	
	/** The tv message body. */
	private TextView tvMessageBody;
	
	/** The btn ok. */
	private Button btnOk;
	
	/** The user select. */
	private IOnUserSelect userSelect;
	
	/**
	 * Instantiates a new show message dialog.
	 * 
	 * @param context the context
	 * @param title the title
	 * @param messageText the message text
	 */
	public ShowMessageDialog(Context context, String title, String messageText) {
		super(context);
		constructorImple(title, messageText, null);
	}
	
	/**
	 * Instantiates a new show message dialog.
	 * 
	 * @param context the context
	 * @param title the title
	 * @param messageText the message text
	 * @param onOk the on ok
	 */
	public ShowMessageDialog(Context context, String title, String messageText, IOnUserSelect onOk) {
		super(context);
		constructorImple(title, messageText, onOk);
	}

	/**
	 * Constructor implement
	 */
	private void constructorImple(String title, String messageText, IOnUserSelect onOk) {
		// A null onOk means the OK button always dismisses the dialog.
		userSelect = onOk;
		
		// This must come before setContentView, because Android rejects window feature requests
		// once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.showmessage_dialog);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(params);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		tvMessageBody = (TextView) findViewById(R.id.tvMessageBody);
		tvMessageBody.setText(messageText);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs first, and the dialog closes only if it returns true, so the
				// callback can keep the dialog open. It always receives true because OK is the
				// only button.
				if (userSelect == null || userSelect.onSelect(true)) {
					ShowMessageDialog.this.dismiss();
				}
			}
		});
	}
	
	/**
	 * The Interface IOnUserSelect.
	 */
	public interface IOnUserSelect {
		
		/**
		 * On select.
		 * 
		 * @param okButton the ok button
		 * 
		 * @return true, if the dialog should be dismissed
		 */
		boolean onSelect(boolean okButton);
	}
}
