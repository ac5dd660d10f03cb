/*
 * Shows a two-button prompt that asks the user to rate the app; only the Rate button writes
 * rate_complete to the default shared preferences and then opens the store page for this package.
 */
package com.talrovel.videodownload.free.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Asks the user to rate the app. Rating sets rate_complete, which stops the prompt for good.
 */
public class RateDialog {
	Context mContext;

	public RateDialog(Context context) {
		mContext = context;
	}

	public void show() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
		dlg.setMessage("Do you like this app? Please rate it.");
		dlg.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The flag is committed before the store opens, so it is already saved if that
				// activity takes the user away from this app.
				PreferenceManager.getDefaultSharedPreferences(mContext).edit()
						.putBoolean("rate_complete", true).commit();
				mContext.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + mContext.getPackageName())));
			}
		});
		// Later only closes the dialog, so rate_complete is left as it was.
		dlg.setNegativeButton("Later", null);
		dlg.show();
	}
}
