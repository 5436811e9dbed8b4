/*
 * Robolectric tests that drive the ticketlauncher activity through each companion-app state and
 * check the result. State is set up first: installCompanion adds a fake package with a chosen
 * version code, and createLockFile makes a lock file on external storage. Then launch() runs the
 * activity through create, start and resume. Checks read the text field, the visibility of the
 * button row, the queue of started intents and the count of registered receivers. Setup has to
 * come before launch(), because the status is read during setup. The only way to re-read it later
 * is a new intent or a package-added broadcast.
 */
package com.evnevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.acrodea.freeticket.amglobal.cricket.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TicketLauncherTest {

	/**
	 * Same application instance that the activity under test uses, so its shadow records every
	 * intent started and every receiver registered during a test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Also used by Launch to set up its device. */
	static void installCompanion(int versionCode) {
		// Only the package name and version code are set; the tests show that 1012 gets the update
		// prompt and 1013 counts as current.
		PackageInfo companion = new PackageInfo();
		companion.packageName = ticketlauncher.amPackageName;
		companion.versionCode = versionCode;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(companion);
	}

	static void createLockFile() throws Exception {
		File lock = new File(Environment.getExternalStorageDirectory(), "AcrodeaKisekae/"
				+ RuntimeEnvironment.getApplication().getString(R.string.content_id) + "/.lock");
		// mkdirs runs first because createNewFile fails with an IOException when the content_id
		// folder does not exist yet.
		lock.getParentFile().mkdirs();
		// createNewFile returns false if the file is already there, so calling this twice in one
		// test fails the assertion.
		assertTrue(lock.createNewFile());
	}

	/**
	 * setup() runs the full lifecycle up to resume, so any redirect or finish has already happened
	 * when this returns.
	 */
	private ActivityController<ticketlauncher> launch() {
		return Robolectric.buildActivity(ticketlauncher.class).setup();
	}

	private static String screen(ticketlauncher activity) {
		return ((TextView) activity.findViewById(R.id.text_field)).getText().toString();
	}

	private static boolean buttonsShown(ticketlauncher activity) {
		return activity.findViewById(R.id.button_field).getVisibility() == View.VISIBLE;
	}

	/**
	 * getNextStartedActivity removes the intent it returns from the queue, so each call sees the
	 * next one, or null once the queue is empty.
	 */
	private Uri nextStarted() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent == null ? null : intent.getData();
	}

	/**
	 * Counts receivers registered through the application; the wait state is expected to hold
	 * exactly one.
	 */
	private int receivers() {
		return shadowOf(app).getRegisteredReceivers().size();
	}

	private static void press(ticketlauncher activity, int button) {
		activity.findViewById(button).performClick();
	}

	/** Launches with the companion missing and presses Yes, dropping the market intent. */
	private ActivityController<ticketlauncher> waitForCompanion() {
		ActivityController<ticketlauncher> controller = launch();
		press(controller.get(), R.id.button_yes);
		// Removes the market intent from the queue so that later calls to nextStarted() return
		// what the activity starts after the wait.
		nextStarted();
		return controller;
	}

	private void companionBroadcast(String packageName) {
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
		// Idling the main looper delivers the broadcast before the caller makes its assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String command() {
		return "ackisekaecommandam://set?contentid=" + app.getString(R.string.content_id);
	}

	@Test
	public void missingCompanionShowsDownloadPrompt() {
		ticketlauncher activity = launch().get();
		assertEquals(app.getString(R.string.msg_dl_app, app.getString(R.string.theme_name)), screen(activity));
		assertTrue(buttonsShown(activity));
	}

	@Test
	public void oldCompanionShowsUpdatePrompt() {
		installCompanion(1012);
		ticketlauncher activity = launch().get();
		assertEquals(app.getString(R.string.msg_update_app, app.getString(R.string.theme_name)), screen(activity));
		assertTrue(buttonsShown(activity));
	}

	@Test
	public void currentCompanionWithLockFileGetsContentId() throws Exception {
		installCompanion(1013);
		createLockFile();
		ticketlauncher activity = launch().get();
		assertEquals(Uri.parse(command()), nextStarted());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void currentCompanionWithoutLockFileOpensDownloadPage() {
		installCompanion(1013);
		ticketlauncher activity = launch().get();
		assertEquals(Uri.parse(app.getString(R.string.download_url)), nextStarted());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void yesOpensMarketAndWaitsWithOneReceiver() {
		ActivityController<ticketlauncher> controller = launch();
		ticketlauncher activity = controller.get();
		press(activity, R.id.button_yes);
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=" + ticketlauncher.amPackageName), market.getData());
		// The intent carries FLAG_ACTIVITY_NEW_TASK, so the market opens in its own task.
		assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(app.getString(R.string.msg_wait_for_app), screen(activity));
		assertFalse(buttonsShown(activity));
		// A second Yes while waiting must start nothing, and a new intent must not add another
		// receiver, so the count stays at 1.
		press(activity, R.id.button_yes);
		assertNull(nextStarted());
		assertEquals(1, receivers());
		controller.newIntent(new Intent());
		press(activity, R.id.button_yes);
		assertEquals(1, receivers());
	}

	@Test
	public void yesWithoutMarketShowsDialogThatFinishes() {
		// With checkActivities on, an intent that no activity can handle throws instead of being
		// recorded; that is how a device without a market is simulated.
		shadowOf(app).checkActivities(true);
		ticketlauncher ok = launch().get();
		press(ok, R.id.button_yes);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.msg_no_market), shadowOf(dialog).getMessage().toString());
		assertEquals(0, receivers());
		// Runs the OK button, then idles the looper so the queued dismiss-and-finish work has run
		// before isFinishing is checked.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ok.isFinishing());

		// Same prompt, but the dialog is cancelled instead of confirmed; that path must finish the
		// activity too.
		ticketlauncher cancelled = launch().get();
		press(cancelled, R.id.button_yes);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void noOnEitherPromptFinishes() {
		ticketlauncher download = launch().get();
		press(download, R.id.button_no);
		assertTrue(download.isFinishing());

		installCompanion(1012);
		ticketlauncher update = launch().get();
		press(update, R.id.button_no);
		assertTrue(update.isFinishing());
	}

	@Test
	public void companionBroadcastEndsTheWait() throws Exception {
		ticketlauncher download = waitForCompanion().get();
		// A broadcast for another package must leave the wait untouched: one receiver remains and
		// the activity stays open.
		companionBroadcast("com.example.other");
		assertEquals(1, receivers());
		assertFalse(download.isFinishing());
		companionBroadcast(ticketlauncher.amPackageName);
		assertEquals(0, receivers());
		assertEquals(Uri.parse(app.getString(R.string.download_url)), nextStarted());
		assertTrue(download.isFinishing());

		ticketlauncher command = waitForCompanion().get();
		// The lock file is created after the wait starts, so the lock check is made again when the
		// broadcast arrives, not only at launch.
		createLockFile();
		companionBroadcast(ticketlauncher.amPackageName);
		assertEquals(Uri.parse(command()), nextStarted());
		assertTrue(command.isFinishing());
	}

	@Test
	public void newIntentRechecksStatus() {
		installCompanion(1012);
		ActivityController<ticketlauncher> controller = launch();
		// The version is raised after launch, so only the status check made by newIntent can see
		// 1013 and redirect.
		installCompanion(1013);
		controller.newIntent(new Intent());
		assertEquals(Uri.parse(app.getString(R.string.download_url)), nextStarted());
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void destroyWhileWaitingUnregistersReceiver() {
		ActivityController<ticketlauncher> controller = waitForCompanion();
		assertEquals(1, receivers());
		// destroy() must unregister the receiver added during the wait.
		controller.destroy();
		assertEquals(0, receivers());
	}
}
