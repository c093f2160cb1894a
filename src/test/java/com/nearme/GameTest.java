/*
 * Base class for SDK login tests. Before each test it starts an AccountServer, sets up a
 * single-SIM phone and creates a plain Activity that plays the game; after each test it stops the
 * server. Helpers initialise the SDK, start doLogin, build whichever activity the SDK started and
 * drive the main looper. The results list collects what the game's ApiCallback heard, so tests can
 * assert on it. waitFor alternates idling the looper with short sleeps because the SDK's server
 * calls finish off the main thread.
 */
package com.nearme;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import accountserver.AccountServer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.nearme.gamecenter.open.api.ApiCallback;
import com.nearme.gamecenter.open.api.GameCenterSDK;
import com.nearme.gamecenter.open.api.GameCenterSettings;
import com.nearme.gamecenter.open.core.framework.AccountManager;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.oauth.model.AccessToken;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A game that starts the SDK's login, against the account-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

	protected AccountServer server;
	protected Activity game;
	/** What the game's callback heard: "ok CODE" or "fail CODE". */
	protected final List<String> results = new ArrayList<String>();
	protected final ApiCallback callback = new ApiCallback() {
		public void onSuccess(String content, int code) {
			results.add("ok " + code);
		}

		public void onFailure(String content, int code) {
			results.add("fail " + code);
		}
	};

	@Before
	public void startServer() throws Exception {
		server = new AccountServer().start();
		// The default phone has IMEI 860000000000001 and one SIM in slot 0; tests that need a
		// different phone call Device.phone again.
		Device.phone("860000000000001", new String[] { "460001111111111", "13800000001" });
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void init(String appKey) {
		// A forced relogin is recorded as "relogin" in results, so it shows up in the same list as
		// the callback outcomes.
		GameCenterSDK.init(new GameCenterSettings(appKey, "secret") {
			public void onForceReLogin() {
				results.add("relogin");
			}

			public void onForceUpgradeCancel() {
			}
		}, game);
	}

	/** doLogin as a game calls it; returns the logo screen after its first second. */
	protected Activity login() {
		init("app-key");
		GameCenterSDK.getInstance().doLogin(callback, game);
		Activity logo = open();
		// One second of main-looper time lets the logo screen's delayed steps run before the test
		// looks at dialogs.
		advance(1000);
		return logo;
	}

	/** Creates the activity that was started last. */
	protected Activity open() {
		Intent it = shadowOf(Device.app()).getNextStartedActivity();
		try {
			// The started Intent is passed on so the activity gets its extras; setup runs it
			// through create, start and resume.
			return Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	protected String startedActivity() {
		Intent it = shadowOf(Device.app()).peekNextStartedActivity();
		return it == null ? null : it.getComponent().getShortClassName();
	}

	protected void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper while the SDK's workers talk to the server, until cond holds. */
	protected void waitFor(Callable<Boolean> cond) throws Exception {
		// 300 rounds with a 20 ms sleep each give at least 6 seconds before the test fails.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	protected void waitForResult() throws Exception {
		waitFor(() -> !results.isEmpty());
	}

	protected void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The account saved on the device, as an earlier login left it. */
	protected AccountManager.AccountInfo save(AccountServer.User u, boolean remember) throws Exception {
		// Stores a server-issued token and the user's JSON as the SDK's current login account, as
		// an earlier successful login would have left it; remember goes to setNeedRemPwd.
		AccessToken at = new AccessToken(server.issueToken(u));
		AccountManager.AccountInfo info = new AccountManager.AccountInfo("{\"id\":\"" + u.id + "\",\"username\":\""
				+ u.username + "\",\"status\":\"" + u.status + "\"}");
		info.setTokenKey(at.getToken());
		info.setTokenSecret(at.getSecret());
		info.setNeedRemPwd(remember);
		init("app-key");
		GCInternal.getInstance().getAccountManager().setCurrentLoginAccount(info, true);
		return info;
	}
}
