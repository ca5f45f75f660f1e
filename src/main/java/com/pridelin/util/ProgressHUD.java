/*
 * A title-less dialog with a spinner and an optional message, shown through the static show
 * method. show builds it, sets the message and cancel behaviour, and displays it at once. The
 * caller keeps the returned dialog and dismisses it when the work ends.
 */
package com.pridelin.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pridelin.rif.R;

/**
 * A small dialog with a spinner and an optional message, shown while a call runs.
 */
public class ProgressHUD extends Dialog {

	public ProgressHUD(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is set here so show can look up R.id.message right after construction.
		setContentView(R.layout.progress_hud);
	}

	public static ProgressHUD show(Context context, CharSequence message,
			boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context);
		TextView text = (TextView) dialog.findViewById(R.id.message);
		text.setText(message);
		// A null or empty message hides the text view, leaving only the spinner.
		text.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
