/*
 * Ends the launcher activity when a dialog is cancelled, for example by the back key or a touch
 * outside it.
 */
package com.evnevan;

import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
	
	private ticketlauncher activity;

	FinishOnCancelListener(ticketlauncher activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
