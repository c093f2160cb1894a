/*
 * Robolectric test that drives ExampleGame end to end. It starts the account server, grants
 * permissions, gives the phone a device id and launches the game, then the screen the game starts.
 * It waits for login, taps the floating button and picks the first listed account, waits for one
 * more game log line, and prints the ExampleGame and XM log lines.
 */
package com.torberio.example;

import static org.robolectric.Shadows.shadowOf;

import accountserver.AccountServer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the example game on a phone under Robolectric, against the account-server stand-in that it
 * starts, and prints what the game receives: mvn -B test -Dtest=RunExample
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

	@Test
	public void run() throws Exception {
		AccountServer server = new AccountServer().start();
		Application app = RuntimeEnvironment.getApplication();
		// The phone-state and accounts permissions are granted before any activity starts, so the
		// screens can read the device id and accounts.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");

		ActivityController<ExampleGame> game = Robolectric.buildActivity(ExampleGame.class).setup();
		// Robolectric records activities that are started but does not run them, so the screen the
		// game opened is built here from its own intent, extras included.
		Intent logo = shadowOf(app).getNextStartedActivity();
		Robolectric.buildActivity(Class.forName(logo.getComponent().getClassName()).asSubclass(Activity.class), logo)
				.setup();
		play(() -> ShadowLog.getLogsForTag("XM").size() > 0);

		// The player taps the floating button and picks the account again: the game hears a logout.
		game.get().getWindow().getDecorView().findViewWithTag("nmgc_sprite").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The game's first log line is the login's "user id=" line, so waiting for more than one
		// means a further event, here the logout, has reached the game.
		play(() -> ShadowLog.getLogsForTag(ExampleGame.TAG).size() > 1);
		game.pause();

		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.equals(ExampleGame.TAG) || item.tag.equals("XM")) {
				System.out.println(item.tag + ": " + item.msg);
			}
		}
		server.stop();
	}

	private static void play(java.util.concurrent.Callable<Boolean> until) throws Exception {
		// Each round moves the main looper's clock forward 100 ms and sleeps 10 ms of real time so
		// worker threads can post their results. After 500 rounds, about 50 s of looper time, it
		// gives up without failing.
		for (int i = 0; i < 500 && !until.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}
}
