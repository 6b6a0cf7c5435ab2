/*
 * A ProgressDialog with a static factory that applies title, message, progress style,
 * cancelability and cancel listener, then shows it.
 */
package com.ixvirio.hotspot.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SimpleProgressDialog extends ProgressDialog {

	public SimpleProgressDialog(Context context) {
		super(context);
	}

	public static SimpleProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener onCancel) {
		SimpleProgressDialog dialog = new SimpleProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(onCancel);
		// show() comes last, so the dialog appears with every setting applied, and the caller
		// keeps the returned dialog to dismiss it.
		dialog.show();
		return dialog;
	}
}
