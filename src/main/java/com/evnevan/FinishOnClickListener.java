/*
 * Ends the launcher activity when a dialog button is pressed, whichever button it was.
 */
package com.evnevan;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
	
	private ticketlauncher activity;
	FinishOnClickListener(ticketlauncher activity) {
		this.activity = activity;
	}
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
