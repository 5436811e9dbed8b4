/*
 * Checks whether a required companion package is installed at a minimum version, and acts through
 * a single state value. If the package is current, it opens a command URI (when a lock file
 * exists) or the download URL, then finishes. Otherwise it shows a prompt whose button listeners
 * read state. After a store visit, PackageChangeReceiver or a new intent drives updateState again.
 */
package com.evnevan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.acrodea.freeticket.amglobal.cricket.R;

import java.io.File;

public class ticketlauncher extends Activity {
	private static final int CLF_ID = 0;
	private static final int AM_ID = 1;
	private static final int KS_ID = 2;
	/**
	 * Each table holds one entry per ID above, but outside the static blocks only the AM_ID entry
	 * is read.
	 */
	private static final String[] packageNames = new String[3];
	static {
		packageNames[CLF_ID] = "com.acrodea.evnevan";
		packageNames[AM_ID] = "com.acrodea.evnevan.am";
		packageNames[KS_ID] = "com.acrodea.evnevan.ks";
	}
	static final String amPackageName = packageNames[AM_ID];
	private static final String[] marketUrls = new String[3];
	static {
		marketUrls[CLF_ID] = "auonemkt://details?id=8532700000001";
		marketUrls[AM_ID] = "market://details?id="
				+ packageNames[AM_ID];
		marketUrls[KS_ID] = "samsungapps://ProductDetail/"
				+ packageNames[KS_ID];
	}
	static final String marketUrl = marketUrls[AM_ID];
	private static final String[] commandPrefixes = new String[3];
	static {
		commandPrefixes[CLF_ID] = "ackisekaecommand://set?contentid=";
		commandPrefixes[AM_ID] = "ackisekaecommandam://set?contentid=";
		commandPrefixes[KS_ID] = "ackisekaecommand://set?contentid=";
	}
	private static final String commandPrefix = commandPrefixes[AM_ID];
	private static final int[] versionCodes = new int[3];
	static {
		versionCodes[CLF_ID] = 2000;
		versionCodes[AM_ID] = 1013;
		versionCodes[KS_ID] = 3000;
	}
	private static final int minVersionCode = versionCodes[AM_ID];
	static final int STATE_NOT_INSTALLED = 0;
	static final int STATE_OLD_VERSION = 1;
	static final int STATE_INSTALLED = 2;
	static final int STATE_WAIT_FOR_APP = 3;
	static final int STATE_UPGRADED = 4;

	/**
	 * -1 matches no state constant, so the first updateState call always applies its case.
	 */
	int state = -1;
	BroadcastReceiver packageReceiver;
	private String contentId;
	private String downloadUrl;
	private String themeName;

	private View.OnClickListener yesListener = new MarketButtonClickListener(
			this);
	private View.OnClickListener noListener = new NoButtonClickListener(this);

	/**
	 * Applies a change only when newState differs from the current state, then records newState.
	 * The installed and upgraded cases launch an intent and finish instead of changing the screen.
	 */
	final void updateState(int newState) {
		TextView text = findViewById(R.id.text_field);
		LinearLayout button_field = findViewById(R.id.button_field);

		if (state != newState) {
			switch (newState) {
			case STATE_INSTALLED:
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(downloadUrl));
				// A failed launch is ignored, and the activity finishes either way.
				try {
					startActivity(intent);
				} catch (Exception e) {
				}
				state = STATE_UPGRADED;
				finish();
				break;
			case STATE_UPGRADED:
				String command = commandPrefix + contentId;
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(command));
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
				}
				finish();
				break;
			case STATE_NOT_INSTALLED:
				text.setText(getString(R.string.msg_dl_app, themeName));
				button_field.setVisibility(View.VISIBLE);

				break;
			case STATE_OLD_VERSION:
				text.setText(getString(R.string.msg_update_app, themeName));
				button_field.setVisibility(View.VISIBLE);

				break;
			case STATE_WAIT_FOR_APP:
				text.setText(getString(R.string.msg_wait_for_app));
				button_field.setVisibility(View.GONE);

				break;
			default:
				break;

			}
		}
		this.state = newState;
	}

	private void checkStatus() {
		PackageManager manager = getPackageManager();
		try {
			PackageInfo appInfo = manager.getPackageInfo(amPackageName, PackageManager.GET_META_DATA);
			int versionCode = appInfo.versionCode;
			// Example: an installed version code of 1012 is below the minimum of 1013, so the
			// old-version prompt is shown. A code of 1013 or higher goes on to the lock-file
			// check.
			if (versionCode < minVersionCode) {
				updateState(STATE_OLD_VERSION);
			} else if (hasLockFile()) {
				updateState(STATE_UPGRADED);
			} else {
				updateState(STATE_INSTALLED);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package throws, and that exception is how the not-installed state is
			// reached.
			updateState(STATE_NOT_INSTALLED);
		}
	}

	final void unregisterPackageReceiver() {
		// Exceptions, such as the one for a receiver that is not registered, are swallowed, so
		// this can be called whether or not a receiver was registered.
		try {
			unregisterReceiver(packageReceiver);
		} catch (Exception e) {
		}
	}

	final boolean hasLockFile() {
		String lockFile = "%1$s/AcrodeaKisekae/%2$s/.lock";

		File sdcard = Environment.getExternalStorageDirectory();

		// Joins the external storage directory, a fixed folder, the content id and .lock into one
		// path; only whether that file exists is checked.
		String path = String.format(lockFile, sdcard, contentId);
		File lock = new File(path);
		return lock.exists();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		contentId = getString(R.string.content_id);
		downloadUrl = getString(R.string.download_url);
		themeName = getString(R.string.theme_name);

		Button yes_button = findViewById(R.id.button_yes);
		Button no_button = findViewById(R.id.button_no);
		yes_button.setOnClickListener(yesListener);
		no_button.setOnClickListener(noListener);

		// Reset before the check so that updateState treats any state as new.
		this.state = -1;
		checkStatus();
	}

	protected void onDestroy() {
		unregisterPackageReceiver();
		super.onDestroy();
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Rechecks the package, which can show the buttons again after the waiting state.
		checkStatus();
	}
}
