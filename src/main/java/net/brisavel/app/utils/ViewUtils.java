package net.brisavel.app.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The wait dialog shown while a request or a copy runs.
 */
public class ViewUtils {

	public static ProgressDialog getTaskProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	public static void dismissProgressDialog(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
