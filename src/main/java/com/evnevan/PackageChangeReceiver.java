/*
 * Watches package broadcasts. Once the watched package arrives, it stops listening and moves the
 * launcher on, by its lock-file check, to the command step or the download step.
 */
package com.evnevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class PackageChangeReceiver extends BroadcastReceiver {

	private ticketlauncher activity;

	PackageChangeReceiver(ticketlauncher activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		Uri uri = intent.getData();
		// For a package: URI, the scheme-specific part is the package name.
		String packageName = uri.getSchemeSpecificPart();
		if (ticketlauncher.amPackageName.equals(packageName)) {
			this.activity.unregisterPackageReceiver();
			if (this.activity.hasLockFile()) {
				this.activity.updateState(ticketlauncher.STATE_UPGRADED);
			} else {
				this.activity.updateState(ticketlauncher.STATE_INSTALLED);
			}
		}
	}
}
