/*
 * Shows a full-width, untitled dialog with a title and a message, where the message can be
 * replaced while the dialog is visible.
 */
package info.obteto.android.apps.d3armory;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class ProgressDialog extends Dialog {
	private TextView tvTitle;
	private TextView tvMessageBody;
	
	public ProgressDialog(Context context, String title, String message) {
		super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog);
        // Widens the window to the full screen width.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(p);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        tvMessageBody = (TextView)findViewById(R.id.tvMessageBody);
        tvMessageBody.setText(message);
        
        // The back key cannot close it, so the caller must dismiss it when the work ends.
        setCancelable(false);
	}
	
	public void setMessage(String message) {
        tvMessageBody.setText(message);
	}
}
