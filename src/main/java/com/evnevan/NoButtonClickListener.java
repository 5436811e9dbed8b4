/*
 * Handles the no button: it closes the launcher only while the app is reported missing or
 * outdated, and ignores clicks in other states.
 */
package com.evnevan;

import android.view.View;

final class NoButtonClickListener implements View.OnClickListener {

	private ticketlauncher activity;

	NoButtonClickListener(ticketlauncher activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		switch (this.activity.state) {
		case ticketlauncher.STATE_NOT_INSTALLED:
			this.activity.finish();
			break;
		case ticketlauncher.STATE_OLD_VERSION:
			this.activity.finish();
			break;
		}
	}
}
