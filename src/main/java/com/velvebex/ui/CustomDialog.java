/*
 * Builds a simple dialog with a title, a message and one OK button from the custom_dialog layout.
 * Both constructors store the context and pass the title and message strings to createDialog, and
 * the OK button dismisses the dialog.
 */
package com.velvebex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * To generate the customised dialog box.
 *
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

	private Context context = null;
	private Button okButton = null;


	public CustomDialog(final Context context, final int titleResId, final int messageResId) {
		super(context);
		// This must be assigned before createDialog, which reads context to get the layout
		// inflater.
		this.context = context;
		Resources res = context.getResources();
		String title = res.getString(titleResId);
		String message = res.getString(messageResId);

		createDialog(title, message);
	}

	public CustomDialog(final Context context, final String title, final String message) {
		super(context);
		this.context = context;

		createDialog(title, message);

	}

	/**
	 * requestWindowFeature has to run before setContentView, as Android requires, so the framework
	 * title bar is dropped and the layout's own title view carries the title.
	 */
	private void createDialog(final String title, final String message) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

                LayoutInflater inflater = (LayoutInflater) context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popUpDlg = inflater.inflate(R.layout.custom_dialog, (ViewGroup) findViewById(R.id.llPopUpDialog));

		TextView tvTitle = (TextView) popUpDlg.findViewById(R.id.tvPopUpDlgTitle);
		tvTitle.setText(title);
		
		TextView tvMessage = (TextView) popUpDlg.findViewById(R.id.tvPopupDlgMessage);
		tvMessage.setText(message);

		setContentView(popUpDlg);

		okButton = (Button) findViewById(R.id.btnPopUpDlgOk);
		okButton.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		// Only the OK button dismisses; clicks from any other view routed here are ignored.
		if(v == okButton) {
			dismiss();
		}
	}
}
