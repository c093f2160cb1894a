/*
 * Runs the game's proxy layer against the game centre SDK and the account server that the
 * inherited test base supplies. Each test starts the SDK through the activity stub's
 * applicationInit, seeds accounts on the server with addUser and save, then acts as the game
 * would. It then checks what reaches the game through three channels: the login callback, the
 * logout listener and the game window. The login callback collects users into a list that
 * waitForUser polls, and the logout listener writes "logout" into the inherited results, which
 * tests read after waitForResult.
 */
package com.torberio.game.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import accountserver.AccountServer;

import android.view.View;
import android.view.WindowManager;

import com.nearme.GameTest;
import com.nearme.gamecenter.open.api.GameCenterSDK;
import com.nearme.gamecenter.open.api.GameCenterSettings;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.oauth.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProxyTest extends GameTest {

	private final XMActivityStubImpl stub = new XMActivityStubImpl();
	private final List<XMUser> users = new ArrayList<XMUser>();
	/**
	 * Stores each delivered user, so a test can poll the list rather than block inside the
	 * callback.
	 */
	private final XMLoginCallBack loginCallBack = new XMLoginCallBack() {
		public void onSuccess(XMUser user) {
			users.add(user);
		}
	};

	@Before
	public void listen() {
		// Registered before every test, so any logout the SDK raises lands in results; the sprite
		// and ext-data tests expect it at index 0.
		XMUserManagerImpl.getInstance().setLogoutListener(new XMUserManagerImpl.LogoutListener() {
			public void onLogout() {
				results.add("logout");
			}
		});
	}

	/** The SDK as the game's proxy layer starts it. */
	@Override
	protected void init(String appKey) {
		// The appKey argument is unused here; the SDK gets its configuration from the game through
		// the stub instead.
		stub.applicationInit(game);
	}

	private View sprite() {
		// Gives null once the sprite is gone, which the pause step asserts.
		return game.getWindow().getDecorView().findViewWithTag("nmgc_sprite");
	}

	private boolean keepsScreenOn() {
		// True only while FLAG_KEEP_SCREEN_ON is set on the game window, which the resume and
		// pause steps toggle.
		return (game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void applicationInitHandsTheGameConfigToTheSdk() {
		stub.applicationInit(game);
		assertEquals("example-app-key", GCInternal.getInstance().getmGameCenterSettings().app_key);
		assertEquals("example-app-secret", Constants.APP_SECRET);
		assertEquals("10", GameCenterSettings.rate);
		assertTrue(GameCenterSettings.isOritationPort);
		assertFalse(GameCenterSettings.isDebugModel || GameCenterSettings.proInnerSwitcher);
	}

	@Test
	public void resumeShowsTheSpriteThatSwitchesAccountAndPauseRemovesIt() throws Exception {
		save(server.addUser("alice", "secret1", "NORMAL"), true);
		stub.onResume(game);
		assertTrue(keepsScreenOn());
		sprite().performClick();
		// Item 0 of the sprite's dialog leads to a logout rather than a new login.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitForResult();
		assertEquals("logout", results.get(0));
		stub.onPause(game);
		assertFalse(keepsScreenOn());
		assertNull(sprite());
	}

	private XMUser waitForUser() throws Exception {
		// Only the first delivered user is returned, so later deliveries go unchecked.
		waitFor(() -> !users.isEmpty());
		return users.get(0);
	}

	@Test
	public void loginOnAFreshDeviceGivesTheGameAnXMUser() throws Exception {
		stub.applicationInit(game);
		new XMLoginerImpl().login(game, loginCallBack, "ch");
		open();
		advance(1000);
		XMUser user = waitForUser();
		String id = GCInternal.getInstance().getAccountManager().getCurrentLoginAccount().getId();
		// The game's id is the channel passed to login, an underscore, then the SDK account id;
		// channel "ch" and account 10001 give "ch_10001".
		assertEquals("ch_" + id, user.getId());
		assertEquals("ch", user.getChannelId());
		// The token reaching the game is the base16 form of the SDK access token's bytes, not the
		// raw token.
		assertEquals(XMUtils.getBase16String(GameCenterSDK.getInstance().doGetAccessToken().getBytes()), user.getToken());
		assertEquals(server.user(id).username, user.getUsername());
		assertEquals("88001", user.getProductCode());
	}

	@Test
	public void reloginChoosesAnAccountThenLogsInAgain() throws Exception {
		stub.applicationInit(game);
		AccountServer.User u = server.addUser("bob", "secret2", "NORMAL");
		save(u, true);
		new XMLoginerImpl().relogin(game, loginCallBack, "ch");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The account chooser starts an activity; the test waits for it, then opens it and
		// advances time before the user arrives.
		waitFor(() -> startedActivity() != null);
		open();
		advance(4000);
		assertEquals("ch_" + u.id, waitForUser().getId());
	}

	@Test
	public void extDataReachesTheServer() throws Exception {
		stub.applicationInit(game);
		AccountServer.User u = server.addUser("carol", "secret3", "NORMAL");
		save(u, true);
		XMExtDataListenerImpl ext = new XMExtDataListenerImpl();
		ext.setExtData(game, "{\"roleId\":\"r9\",\"zoneId\":\"2\",\"roleLevel\":\"30\"}");
		// roleId becomes role, zoneId becomes service and roleLevel becomes grade, with gameId
		// fixed at 2001.
		waitFor(() -> "gameId=2001&service=2&role=r9&grade=30".equals(u.extendInfo));
		ext.setExtData(game, "[1]");
		// Data that is not a role object still reaches the server, with service 123, role 123 and
		// grade 1 in its place.
		waitFor(() -> "gameId=2001&service=123&role=123&grade=1".equals(u.extendInfo));

		// With its tokens revoked, the account's next report is refused, and the proxy reacts with
		// a logout.
		server.revokeTokens(u);
		ext.setExtData(game, "{\"roleId\":\"r9\",\"zoneId\":\"2\",\"roleLevel\":\"31\"}");
		waitForResult();
		assertEquals("logout", results.get(0));
	}
}
