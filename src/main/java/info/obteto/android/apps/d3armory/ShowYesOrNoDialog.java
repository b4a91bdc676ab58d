/*
 * Builds its views from the showyesorno_dialog layout in the constructor; both buttons go through
 * select, which hands the answer to the callback and closes the dialog depending on what the
 * callback returns.
 */
package info.obteto.android.apps.d3armory;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * The ShowYesOrNoDialog shows a question to user and passes the answer, yes or no, to the caller.
 */
public class ShowYesOrNoDialog extends Dialog {

	private TextView tvTitle;
	private TextView tvMessageBody;
	private Button btnYes;
	private Button btnNo;
	private IOnUserSelect userSelect;

	public ShowYesOrNoDialog(Context context, String title, String messageText, IOnUserSelect onSelect) {
		super(context);
		userSelect = onSelect;

		// Must come before setContentView, because Android refuses window features once content is
		// set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.showyesorno_dialog);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Sets the window to the parent's width after the content is set, replacing the dialog's
		// default width.
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(params);

		// These ids must exist in the layout, because findViewById gives null otherwise and the
		// following setText throws.
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		tvMessageBody = (TextView) findViewById(R.id.tvMessageBody);
		tvMessageBody.setText(messageText);
		btnYes = (Button) findViewById(R.id.btnYes);
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(true);
			}
		});
		btnNo = (Button) findViewById(R.id.btnNo);
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(false);
			}
		});
	}

	/**
	 * The dialog closes only if the callback returns true.
	 */
	private void select(boolean yesClicked) {
		// With no callback, either button closes the dialog; a callback that returns false keeps
		// it open.
		if (userSelect == null || userSelect.onSelect(yesClicked)) {
			ShowYesOrNoDialog.this.dismiss();
		}
	}

	/**
	 * The Interface IOnUserSelect.
	 */
	public interface IOnUserSelect {

		/**
		 * @param yesClicked true if Yes was clicked, false if No
		 * @return true, if the dialog should be dismissed
		 */
		boolean onSelect(boolean yesClicked);
	}
}
