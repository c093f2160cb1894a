/*
 * Tests the login flow that doLogin starts from the logo screen. It covers visitor sign-up,
 * routing to registration, name-and-password login, auto-login, the saved-account choice, uids
 * from older logins, the daily visitor prompt, cancelling with back and the test-app-key warning.
 * Each test drives the UI through resource ids looked up by name, then checks the recorded
 * results, toasts, dialogs and server users.
 */
package com.nearme.gamecenter.open.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import accountserver.AccountServer;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Editable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.nearme.Device;
import com.nearme.GameTest;
import com.nearme.gamecenter.open.api.GameCenterSDK;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.util.Util;
import com.nearme.gamecenter.open.core.view.AutoLoginDialog;
import com.nearme.gamecenter.open.core.view.InputBar;
import com.nearme.oauth.provider.URLProvider;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LogoActivityTest extends GameTest {

	/**
	 * Replaces the whole text of the InputBar's field, so a second call overwrites instead of
	 * appending; RegistrationTest reuses this helper.
	 */
	static void type(Activity a, String id, String text) {
		Editable e = ((InputBar) a.findViewById(GetResource.getIdResource(id))).getInputText();
		e.replace(0, e.length(), text);
	}

	/**
	 * Returns the same activity so a test can retry on that screen after a failed attempt.
	 */
	private static Activity loginAs(Activity login, String name, String pwd) {
		type(login, "login_account_input", name);
		type(login, "login_password_input", pwd);
		login.findViewById(GetResource.getIdResource("nmgc_login_btn")).performClick();
		return login;
	}

	private static void click(Dialog d, String id) {
		d.findViewById(GetResource.getIdResource(id)).performClick();
	}

	@Test
	public void freshDeviceGetsAVisitorAccount() throws Exception {
		login();
		waitForResult();
		assertEquals(Collections.singletonList("ok 1001"), results);
		// The visitor account is looked up on the server by the name the SDK shows, which confirms
		// it was registered with the phone's IMEI.
		AccountServer.User u = server.findUser(GCInternal.getInstance().getAccountManager().getCurrentLoginAccount()
				.getShowAccountName());
		assertEquals("VISITOR", u.status);
		assertEquals("860000000000001", u.imei);
		assertEquals(1, GCInternal.getInstance().doGetAccountCount());
	}

	@Test
	public void switchOnSendsNewPlayersToRegistration() throws Exception {
		server.sdkSwitch = "true";
		login();
		waitFor(() -> "com.nearme.gamecenter.open.core.RegistActivity".equals(startedActivity()));
		open();
		waitFor(() -> "com.nearme.gamecenter.open.core.FastRegActivity".equals(startedActivity()));
	}

	@Test
	public void withoutImeiTheLoginScreenLogsInByNameAndPassword() throws Exception {
		// With an empty IMEI, the test expects a toast and then the name-and-password screen
		// instead of a visitor account.
		Device.phone("", new String[] { "460001111111111", "13800000001" });
		server.addUser("alice", "secret1", "NORMAL");
		login();
		waitForToast("无法获取设备标识，请使用帐号登录");
		Activity screen = loginAs(open(), "alice", "wrong00");
		waitForToast("用户名或密码错误");
		// A wrong password must leave the callback silent so the player can retry on the same
		// screen.
		assertTrue(results.isEmpty());
		loginAs(screen, "alice", "secret1");
		waitForResult();
		assertEquals(Collections.singletonList("ok 1001"), results);
	}

	@Test
	public void rememberedAccountLogsInAfterThreeSeconds() throws Exception {
		AccountServer.User u = server.addUser("bob", "secret2", "NORMAL");
		save(u, true);
		login();
		// A remembered account shows AutoLoginDialog immediately, and three seconds of looper time
		// let it log in.
		assertTrue(ShadowDialog.getLatestDialog() instanceof AutoLoginDialog);
		advance(3000);
		waitForResult();
		assertEquals(u.id, GCInternal.getInstance().getAccountManager().getCurrentLoginAccount().getId());
	}

	@Test
	public void unknownTokenAndSwitchLeadToTheAccountChoice() throws Exception {
		AccountServer.User u = server.addUser("bob", "secret2", "NORMAL");
		save(u, true);
		// Revoking the saved token makes the auto-login fail on the server, so a toast and an
		// account choice follow.
		server.revokeTokens(u);
		login();
		advance(3000);
		waitForToast("token无效,请选择帐号");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// The reset ensures getLatestAlertDialog sees only the new choice. The toast count then
		// proves that confirming the dialog stops the delayed auto-login from toasting or
		// reporting.
		ShadowAlertDialog.reset();
		int toasts = ShadowToast.shownToastCount();
		login();
		click(ShadowDialog.getLatestDialog(), "nmgc_dialog_btn_confirm");
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(choice.isShowing());
		// Advancing past the delay, sleeping for worker threads and idling again gives any stray
		// auto-login time to surface.
		advance(3000);
		Thread.sleep(300);
		advance(0);
		assertTrue(results.isEmpty());
		assertEquals(toasts, ShadowToast.shownToastCount());
		// Only backing out of the choice ends the login, with fail 1008.
		choice.onBackPressed();
		advance(0);
		assertEquals(Collections.singletonList("fail 1008"), results);
	}

	@Test
	public void accountChoiceLogsInASavedOrAnotherAccount() throws Exception {
		AccountServer.User u = server.addUser("carol", "secret3", "NORMAL");
		// Without remember, the saved account is listed first in a choice dialog, followed by an
		// entry for another account.
		save(u, false);
		login();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("carol", "其他帐号"), Arrays.asList(shadowOf(choice).getItems()));
		shadowOf(choice).clickOnItem(0);
		waitForResult();
		assertEquals(Collections.singletonList("ok 1001"), results);

		results.clear();
		server.addUser("dave", "secret4", "NORMAL");
		login();
		// Item 1, the second entry, opens the login screen for a different account.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		loginAs(open(), "dave", "secret4");
		waitForResult();
		// The sleep and the extra idle let any late second callback arrive, so the single-element
		// assertion also rules out a duplicate report.
		Thread.sleep(100);
		advance(0);
		assertEquals(Collections.singletonList("ok 1001"), results);
		assertEquals("dave", GCInternal.getInstance().getAccountManager().getCurrentLoginAccount().getShowAccountName());
	}

	@Test
	public void uidFromAnOlderSdkOrTheUserCentreLogsIn() throws Exception {
		AccountServer.User u = server.addUser("erin", "secret5", "NORMAL");
		init("app-key");
		// A uid stored under pre.old_login_uid logs that user in. The second half clears
		// preferences and instead adds a system account of USER_CENTER_ACCOUNT_TYPE named by the
		// uid.
		GCInternal.getInstance().getSharedPreferences().edit().putString("pre.old_login_uid", u.id).commit();
		login();
		waitForResult();
		assertEquals(u.id, GCInternal.getInstance().getAccountManager().getCurrentLoginAccount().getId());

		GCInternal.getInstance().getSharedPreferences().edit().clear().commit();
		AccountServer.User f = server.addUser("frank", "secret6", "NORMAL");
		shadowOf(android.accounts.AccountManager.get(Device.app()))
				.addAccount(new Account(f.id, Util.USER_CENTER_ACCOUNT_TYPE));
		results.clear();
		login();
		waitForResult();
		assertEquals(f.id, GCInternal.getInstance().getAccountManager().getCurrentLoginAccount().getId());
	}

	private Dialog visitorNextDay(String status) throws Exception {
		// Back-dates pre.need_show_bind_daily by 86,400,000 ms (24 × 3600 × 1000), then waits
		// until the auto-login dialog has given way to another dialog, which it returns.
		save(server.addUser("游客1", "", status), true);
		GCInternal.getInstance().saveLongPreByTag("pre.need_show_bind_daily",
				System.currentTimeMillis() - 24 * 3600 * 1000L);
		login();
		advance(3000);
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof AutoLoginDialog));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void visitorOnALaterDayIsAskedToCompleteOrBind() throws Exception {
		Dialog d = visitorNextDay("VISITOR");
		// For a VISITOR, confirming opens a WebView at GC_WEB_COMPETE_INFO with the token; success
		// is reported only after leaving that page.
		assertEquals("完善资料", ((TextView) d.findViewById(GetResource.getIdResource("nmgc_dialog_title")))
				.getText().toString());
		click(d, "nmgc_dialog_btn_confirm");
		Activity web = open();
		String token = GCInternal.getInstance().getAccountManager().getCurrentLoginAccount().getTokenKey();
		assertEquals(URLProvider.GC_WEB_COMPETE_INFO + "?token=" + token,
				shadowOf((WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
		assertTrue(results.isEmpty());
		web.onBackPressed();
		assertEquals(Collections.singletonList("ok 1001"), results);

		results.clear();
		// For VISITOR_UNBOUND, the title changes, and cancelling reports success at once.
		d = visitorNextDay("VISITOR_UNBOUND");
		assertEquals("绑定帐号", ((TextView) d.findViewById(GetResource.getIdResource("nmgc_dialog_title")))
				.getText().toString());
		click(d, "nmgc_dialog_btn_cancel");
		assertEquals(Collections.singletonList("ok 1001"), results);
	}

	@Test
	public void thirdBackPressCancelsTheLogin() throws Exception {
		init("YOUR_TEST_APP_KEY");
		GameCenterSDK.getInstance().doLogin(callback, game);
		Activity logo = open();
		// Without any looper advance, the second back press only toasts; the third reports fail
		// 1008 and finishes the activity.
		logo.onBackPressed();
		logo.onBackPressed();
		assertEquals("网络较慢，再按一次返回将取消登录", ShadowToast.getTextOfLatestToast());
		assertTrue(results.isEmpty());
		logo.onBackPressed();
		assertEquals(Collections.singletonList("fail 1008"), results);
		assertTrue(logo.isFinishing());
		// After cancelling, one second of looper time must open no dialog.
		advance(1000);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void testAppKeyIsWarnedAboutFirst() throws Exception {
		// With this app key, a warning alert appears after one second and holds the login: two
		// more seconds pass with no result, and dismissing the alert lets the login finish.
		init("YOUR_TEST_APP_KEY");
		GameCenterSDK.getInstance().doLogin(callback, game);
		open();
		advance(1000);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("警告", shadowOf(warning).getTitle().toString());
		advance(2000);
		assertTrue(results.isEmpty());
		warning.dismiss();
		waitForResult();
		assertEquals(Collections.singletonList("ok 1001"), results);
	}
}
