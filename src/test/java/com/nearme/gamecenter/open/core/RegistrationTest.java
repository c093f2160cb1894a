/*
 * Tests the registration screens the logo flow opens when the server switch is on. It covers
 * one-key SMS registration on single- and dual-SIM phones and its failures, phone registration
 * with an SMS code, registration by name, the tab screen, a non-JSON reply and cancelling with
 * back. SMS delivery is completed by hand through ShadowSmsManager and the server's receiveSms.
 * Passwords are checked on the server's user records.
 */
package com.nearme.gamecenter.open.core;

import static com.nearme.gamecenter.open.core.LogoActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import accountserver.AccountServer;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.nearme.Device;
import com.nearme.GameTest;
import com.nearme.gamecenter.open.core.framework.GCInternal;
import com.nearme.gamecenter.open.core.util.GetResource;
import com.nearme.gamecenter.open.core.view.AccountExistAlertDialog;
import com.nearme.gamecenter.open.core.view.ChosePhoneNumDialog;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends GameTest {

	private static final String SIM1 = "460001111111111", SIM2 = "460002222222222";

	/** RegistActivity as the logo screen opens it, then the screen it routes to. */
	private Activity registration() throws Exception {
		// Clearing preferences drops any account an earlier call saved, so each call starts as a
		// new player. The first waitFor catches RegistActivity, which starts the screen that is
		// returned.
		server.sdkSwitch = "true";
		init("app-key");
		GCInternal.getInstance().getSharedPreferences().edit().clear().commit();
		login();
		waitFor(() -> startedActivity() != null);
		open();
		waitFor(() -> startedActivity() != null);
		return open();
	}

	private static void click(Activity a, String id) {
		a.findViewById(GetResource.getIdResource(id)).performClick();
	}

	private static String text(Activity a, String id) {
		return ((TextView) a.findViewById(GetResource.getIdResource(id))).getText().toString();
	}

	/** The network takes the SMS that was sent: it reaches the gateway from this mobile, with the given reports. */
	private ShadowSmsManager.TextSmsParams network(SmsManager sms, String mobile, int sent, int delivered)
			throws Exception {
		// Checks that the last SMS went to the gateway and hands its text to the server as if sent
		// from the given mobile. It then fires the sent PendingIntent and, unless delivered is 0,
		// the delivery one with the given result codes.
		ShadowSmsManager.TextSmsParams p = shadowOf(sms).getLastSentTextMessageParams();
		assertEquals(AccountServer.GATEWAY, p.getDestinationAddress());
		server.receiveSms(mobile, p.getText());
		p.getSentIntent().send(sent);
		if (delivered != 0) {
			p.getDeliveryIntent().send(delivered);
		}
		// Idling runs whatever the fired intents triggered on the main looper.
		advance(0);
		return p;
	}

	private Activity setPassword(String mobile, String pwd) throws Exception {
		waitFor(() -> "com.nearme.gamecenter.open.core.OneKeyRegSuccessActivity".equals(startedActivity()));
		Activity success = open();
		assertEquals(mobile, text(success, "nmgc_user_name"));
		type(success, "nmgc_reset_psw", pwd);
		click(success, "nmgc_start_game");
		return success;
	}

	@Test
	public void oneKeyRegistrationOnASingleSimPhone() throws Exception {
		Device.phone("860000000000001", new String[] { SIM1, "13800000001" });
		click(registration(), "nmgc_one_key_reg_root");
		// One-key registration texts the SIM's IMSI to the gateway.
		assertEquals(SIM1, network(SmsManager.getDefault(), "13800000001", Activity.RESULT_OK, Activity.RESULT_OK)
				.getText());
		// A three-character password is rejected: the success view stays GONE, a toast appears,
		// and after 200 ms the server still has no user for the number.
		Activity success = setPassword("13800000001", "123");
		assertEquals(View.GONE, success.findViewById(GetResource.getIdResource("nmgc_update_account_success"))
				.getVisibility());
		assertEquals("密码须为6-16位，不含空格", ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		assertNull(server.findUser("13800000001"));
		type(success, "nmgc_reset_psw", "secret1");
		click(success, "nmgc_start_game");
		waitForResult();
		assertEquals(Collections.singletonList("ok 1001"), results);
		assertEquals("secret1", server.findUser("13800000001").password);
	}

	@Test
	public void dualSimPhoneRegistersTheChosenCard() throws Exception {
		// With two SIMs, the SDK asks which card to use. Back does not close the choice, and its
		// cancel button picks the second card, whose SMS goes through subscription 2 (slot 1 + 1).
		Device.phone("860000000000001", new String[] { SIM1, "13800000001" }, new String[] { SIM2, "13800000002" });
		click(registration(), "nmgc_one_key_reg_root");
		Dialog choice = ShadowDialog.getLatestDialog();
		assertTrue(choice instanceof ChosePhoneNumDialog);
		choice.onBackPressed();
		assertTrue(choice.isShowing());
		choice.findViewById(GetResource.getIdResource("nmgc_dialog_btn_cancel")).performClick();
		assertEquals(SIM2, network(SmsManager.getSmsManagerForSubscriptionId(2), "13800000002", Activity.RESULT_OK,
				Activity.RESULT_OK).getText());
		setPassword("13800000002", "secret2");
		waitForResult();
		assertEquals("secret2", server.findUser("13800000002").password);
	}

	@Test
	public void oneKeyRegistrationFailures() throws Exception {
		// The cast makes sims a one-element array holding null, so the phone has one empty slot
		// and one-key registration only toasts.
		Device.phone("860000000000001", (String[]) null);
		click(registration(), "nmgc_one_key_reg_root");
		assertEquals("未检测到SIM卡", ShadowToast.getTextOfLatestToast());

		// With this SIM, the routed screen is the phone-code one, recognised by its
		// get_verify_code button.
		Device.phone("860000000000001", new String[] { "310260000000001", "15550000001" });
		assertNotNull(registration().findViewById(GetResource.getIdResource("get_verify_code")));

		Device.phone("860000000000001", new String[] { SIM1, "13800000001" });
		// A number the server already holds makes one-key registration end in
		// AccountExistAlertDialog.
		server.addUser("13800000001", "old0001", "NORMAL");
		Activity fast = registration();
		click(fast, "nmgc_one_key_reg_root");
		network(SmsManager.getDefault(), "13800000001", Activity.RESULT_OK, Activity.RESULT_OK);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AccountExistAlertDialog);

		click(fast, "nmgc_one_key_reg_root");
		// Result code 1 is not RESULT_OK and no delivery report follows, so a send-failure toast
		// appears; 31 seconds later, no further toast may have been shown.
		network(SmsManager.getDefault(), "13800000001", 1, 0);
		assertEquals("短信发送失败，请检查短信权限", ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		advance(31000);
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	private Activity phoneScreen() throws Exception {
		Device.phone("860000000000001", new String[] { "310260000000001", "15550000001" });
		return registration();
	}

	/** Fills in the mobile, asks for the code and types the one the server sent. */
	private void getCode(Activity a, String mobile, String nextId) throws Exception {
		type(a, "phone_num_input_area", mobile);
		click(a, "get_verify_code");
		waitForToast("验证码已发送");
		// The code comes from the server's record of what it sent to that mobile. After nextId,
		// the page must show the mobile as the user name; the password is typed but not submitted.
		type(a, "verify_code_input_area", server.sentCode(mobile));
		click(a, nextId);
		assertEquals(mobile, text(a, "nmgc_user_name"));
		type(a, "set_password_input_area", "secret3");
	}

	@Test
	public void phoneRegistrationWithAnSmsCode() throws Exception {
		Activity a = phoneScreen();
		getCode(a, "13900000009", "nmgc_next_step");
		click(a, "nmgc_start_game");
		waitForResult();
		assertEquals(Collections.singletonList("ok 1001"), results);
		assertEquals("secret3", server.findUser("13900000009").password);
	}

	@Test
	public void phoneRegistrationRejectsAWrongCodeOrATakenNumber() throws Exception {
		Activity a = phoneScreen();
		getCode(a, "13900000008", "nmgc_next_step");
		// Overwriting the code with 000000 after the page moved on makes the submit fail, and the
		// pager root must stay visible.
		type(a, "verify_code_input_area", "000000");
		click(a, "nmgc_start_game");
		waitForToast("短信验证码错误");
		assertEquals(View.VISIBLE, a.findViewById(GetResource.getIdResource("phone_reg_pager_root")).getVisibility());

		server.addUser("13900000007", "old0001", "NORMAL");
		// The same activity is reused for a number the server already holds, ending in
		// AccountExistAlertDialog with no callback.
		getCode(a, "13900000007", "nmgc_next_step");
		click(a, "nmgc_start_game");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AccountExistAlertDialog);
		assertTrue(results.isEmpty());
	}

	@Test
	public void nameRegistration() throws Exception {
		server.addUser("taken1", "secret4", "NORMAL");
		// A taken name toasts and keeps the form; retrying with a free name on the same form
		// registers it with the password already typed.
		click(phoneScreen(), "nmgc_regist_another_way");
		Activity a = open();
		type(a, "account_input_area", "taken1");
		type(a, "password_input_area", "secret4");
		click(a, "account_register_usr");
		waitForToast("用户名已存在");
		type(a, "account_input_area", "newname1");
		click(a, "account_register_usr");
		waitForResult();
		assertEquals(Collections.singletonList("ok 1001"), results);
		assertEquals("secret4", server.findUser("newname1").password);
	}

	private Activity tabs() throws Exception {
		Device.phone("860000000000001", new String[] { SIM1, "13800000001" });
		click(registration(), "nmgc_regist_another_way");
		return open();
	}

	@Test
	public void nameAndPhoneTabs() throws Exception {
		Activity a = tabs();
		ViewPager pager = (ViewPager) a.findViewById(GetResource.getIdResource("vPager"));
		click(a, "phone_num_reg");
		// The phone tab is page 1 of the ViewPager. The name tab is checked on a fresh screen
		// after clearing results.
		assertEquals(1, pager.getCurrentItem());
		getCode(a, "13900000006", "account_register_phone");
		click(a, "nmgc_start_game");
		waitForResult();
		assertEquals("secret3", server.findUser("13900000006").password);

		results.clear();
		a = tabs();
		click(a, "usr_name_reg");
		type(a, "account_input_area", "tabname1");
		type(a, "password_input_area", "secret5");
		click(a, "account_register_usr");
		waitForResult();
		assertEquals(Collections.singletonList("ok 1001"), results);
		assertEquals("secret5", server.findUser("tabname1").password);
	}

	@Test
	public void phoneTabShowsAReplyThatIsNotJsonAsANetworkError() throws Exception {
		Activity a = tabs();
		click(a, "phone_num_reg");
		getCode(a, "13900000005", "account_register_phone");
		// A captive portal takes the server's place and answers every request with a web page.
		server.stop();
		// The portal binds the port from the nearme.server property and answers every path with
		// the 13-byte body "<html></html>".
		HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1",
				URI.create(System.getProperty("nearme.server")).getPort()), 0);
		portal.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 13);
			ex.getResponseBody().write("<html></html>".getBytes());
			ex.close();
		});
		portal.start();
		try {
			// The toast reset makes the second waitForToast need a new toast rather than matching
			// the first one.
			click(a, "nmgc_start_game");
			waitForToast("网络异常，注册失败");
			ShadowToast.reset();
			click(a, "get_verify_code");
			waitForToast("网络异常，注册失败");
			assertTrue(results.isEmpty());
		} finally {
			portal.stop(0);
			// Restarting the AccountServer leaves it running for the @After stop.
			server.start();
		}
	}

	@Test
	public void backCancelsRegistration() throws Exception {
		Device.phone("860000000000001", new String[] { SIM1, "13800000001" });
		// Back on either the one-key screen or the phone-code screen cancels the login with fail
		// 1008.
		registration().onBackPressed();
		assertEquals(Collections.singletonList("fail 1008"), results);
		results.clear();
		phoneScreen().onBackPressed();
		assertEquals(Collections.singletonList("fail 1008"), results);
	}
}
