/*
 * Shows a hint dialog whose only button dismisses it and starts LoginActivity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.talverio.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;

import com.pep.evaluation.R;
import com.talverio.view.BaseActivity;
import com.talverio.view.LoginActivity;

public class HintDialogs {

	public static void showHintDialog(final BaseActivity activity, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_DialogWhenLarge));
		builder.setTitle(R.string.hint);
		builder.setMessage(message);
		// Because the dialog is not cancelable, the back key cannot close it, so OK is the only
		// way out and always leads to login.
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				LoginActivity.startWithFlags(activity, Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
