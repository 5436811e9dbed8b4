/*
 * Handles the yes button. While the launcher reports the app as missing or outdated, it opens the
 * store page and starts listening for the package being added or changed. It then moves the
 * launcher to its waiting state. If no activity can open the store link, it shows a dialog whose
 * OK button or cancel closes the launcher.
 */
package com.evnevan;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import com.acrodea.freeticket.amglobal.cricket.R;

final class MarketButtonClickListener implements View.OnClickListener {

	private ticketlauncher activity;

	MarketButtonClickListener(ticketlauncher activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		// In any other state the click does nothing.
		switch (this.activity.state) {
		case ticketlauncher.STATE_NOT_INSTALLED:
		case ticketlauncher.STATE_OLD_VERSION:
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(ticketlauncher.marketUrl));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The receiver is set up only after the store launch succeeds, so a failed launch
			// leaves no listener behind.
			try {
				this.activity.startActivity(intent);

				IntentFilter filter = new IntentFilter(
						Intent.ACTION_PACKAGE_ADDED);
				filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
				filter.addDataScheme("package");
				// A new intent can show the buttons again while waiting, so drop any earlier receiver.
				this.activity.unregisterPackageReceiver();
				this.activity.packageReceiver = new PackageChangeReceiver(
						this.activity);
				this.activity.registerReceiver(this.activity.packageReceiver,
						filter);
				// Hides the buttons until a new intent shows them again.
				this.activity.updateState(ticketlauncher.STATE_WAIT_FOR_APP);
			} catch (Exception e) {
				(new AlertDialog.Builder(this.activity))
						.setIcon(R.drawable.icon)
						.setTitle(R.string.app_name)
						.setMessage(R.string.msg_no_market)
						.setPositiveButton(R.string.label_ok,
								new FinishOnClickListener(this.activity))
						.setOnCancelListener(
								new FinishOnCancelListener(this.activity))
						.show();
			}
		}
	}
}
