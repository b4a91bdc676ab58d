/*
 * Confirm dialog built from the updatealltags_confirm_dialog layout: OK closes it and passes the
 * check box's state to the callback, while Cancel closes it without calling back.
 */
package info.obteto.android.apps.d3armory;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

/**
 * Asks to confirm the update of all tags, and whether heroes not cached yet are to be downloaded too.
 */
public class UpdateAllTagsConfirmDialog extends Dialog {

	private CheckBox cbIncludeNotcachedHeroInfo;
	private Button btnOk;
	private Button btnCancel;
	private IOnUserSelect userSelect;

	/**
	 * onOk must not be null, because OK calls it with no check.
	 */
	public UpdateAllTagsConfirmDialog(Context context, IOnUserSelect onOk) {
		super(context);
		userSelect = onOk;

		// The feature request comes before setContentView, as Android requires, and the width is
		// then set to fill the parent.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.updatealltags_confirm_dialog);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(params);

		// The title, the message and the check box's text come with the layout.
		cbIncludeNotcachedHeroInfo = (CheckBox) findViewById(R.id.cbIncludeNotcachedHeroInfo);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed first, so the callback runs after the dialog is already closed.
				UpdateAllTagsConfirmDialog.this.dismiss();
				// The box is read at click time, so the answer is its state when OK is pressed.
				userSelect.onSelect(cbIncludeNotcachedHeroInfo.isChecked());
			}
		});
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel never calls the callback.
				UpdateAllTagsConfirmDialog.this.dismiss();
			}
		});
	}

	/**
	 * The Interface IOnUserSelect.
	 */
	public interface IOnUserSelect {

		/**
		 * Called when OK is clicked.
		 *
		 * @param includeNotcachedHeroInfo true if heroes not cached yet are to be downloaded too
		 */
		void onSelect(boolean includeNotcachedHeroInfo);
	}
}
