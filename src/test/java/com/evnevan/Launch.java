package com.evnevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.acrodea.freeticket.amglobal.cricket.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches ticketlauncher as a phone's launcher does, on a Robolectric device set up
 * by -Dcompanion.version=N (companion app installed with that version code) and
 * -Dcompanion.lock=true (the lock file exists), then prints what the app shows and starts.
 * Run with: mvn -B -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String version = System.getProperty("companion.version");
		// Without the property no companion is installed, so the app sees it as missing; a
		// non-numeric value makes parseInt throw.
		if (version != null) {
			TicketLauncherTest.installCompanion(Integer.parseInt(version));
		}
		// True only when the property is set to "true", ignoring case.
		if (Boolean.getBoolean("companion.lock")) {
			TicketLauncherTest.createLockFile();
		}

		// Resolves the launcher activity from the manifest, as a home screen does, instead of
		// naming a class here.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();

		// Null when the activity started nothing.
		Intent started = shadowOf(activity).getNextStartedActivity();
		System.out.println("screen: " + ((TextView) activity.findViewById(R.id.text_field)).getText());
		System.out.println("buttons: " + (activity.findViewById(R.id.button_field).getVisibility()
				== View.VISIBLE ? "shown" : "hidden"));
		System.out.println("started: " + (started == null ? "none" : started.getData()));
		System.out.println("finished: " + (activity.isFinishing() ? "yes" : "no"));
	}
}
