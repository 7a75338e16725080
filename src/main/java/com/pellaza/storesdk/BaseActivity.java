package com.pellaza.storesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Activity with the progress dialog and the alerts the SDK shows while it checks the store.
 */
public class BaseActivity extends Activity {

	private ProgressDialog progressDialog;

	/**
	 * Shows a progress dialog with the message, replacing the one shown.
	 */
	public void showDialog(String message) {
		// Dismissing first keeps a single progress dialog on screen and the field pointing at it.
		hideDialog();
		// Indeterminate and not cancelable, so the user cannot close it; hideDialog removes it.
		progressDialog = ProgressDialog.show(this, "", message, true, false);
	}

	public void hideDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = null;
	}

	/**
	 * Shows an alert with the message; its OK button finishes the activity when finish is true.
	 */
	public void createAlertInfo(Context ctx, String message, final boolean finish) {
		new AlertDialog.Builder(ctx)
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// When finish is false, OK only closes the alert.
				if (finish)
					finish();
			}
		})
		.show();
	}
}
