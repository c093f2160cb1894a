/*
 * Calls AccountAgent's HTTP methods directly against an AccountServer on a dual-SIM phone. It
 * covers token-signed requests, form posts, an encrypted post, the conversion of server errors and
 * connection failures into NearMeException, and which SIM's IMSI goes into the ext-system value.
 */
package com.nearme.oauth.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import accountserver.AccountServer;

import com.nearme.Device;
import com.nearme.oauth.log.NearMeException;
import com.nearme.oauth.model.AccessToken;
import com.nearme.oauth.model.AccountParams;
import com.nearme.oauth.model.UserInfo;
import com.nearme.oauth.open.AccountAgent;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseClientTest {

	private AccountServer server;
	private final AccountAgent agent = AccountAgent.getInstance();

	@Before
	public void setUp() throws Exception {
		server = new AccountServer().start();
		Device.phone("860000000000001", new String[] { "460001111111111", "13800000001" },
				new String[] { "460002222222222", "13800000002" });
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void getSendsTheSignedTokenAndReturnsThatUser() throws Exception {
		AccountServer.User u = server.addUser("alice", "secret1", "NORMAL");
		String json = agent.getGCUserInfo(Device.app(), new AccessToken(server.issueToken(u)));
		UserInfo info = new UserInfo(json);
		assertEquals(u.id, info.id);
		assertEquals("alice", info.username);
		// A percent sign in the username checks that the value survives the trip to the server and
		// back unaltered.
		AccountServer.User p = server.addUser("50%off", "secret1", "NORMAL");
		json = agent.getGCUserInfo(Device.app(), new AccessToken(server.issueToken(p)));
		assertEquals("50%off", new UserInfo(json).username);
	}

	@Test
	public void formPostCarriesFieldsAndExtSystemAndRepliesWithAToken() throws Exception {
		AccountServer.User u = server.addUser("bob", "secret2", "NORMAL");
		AccessToken at = new AccessToken(agent.getXauthAccessToken(Device.app(), "bob", "secret2"));
		assertEquals(u.id, new UserInfo(agent.getGCUserInfo(Device.app(), at)).id);
		// The ext-system value begins with the IMEI, the slot-0 IMSI and 1.6.7, joined by slashes;
		// the message argument shows the actual value on failure.
		assertTrue(server.lastExtSystem, server.lastExtSystem.startsWith("860000000000001/460001111111111/1.6.7/"));
	}

	@Test
	public void encryptedPostIsDecryptedByTheServer() throws Exception {
		AccountServer.User u = server.addUser("carol", "secret3", "NORMAL");
		AccessToken at = new AccessToken(server.issueToken(u));
		// The text is 192 bytes (42 + 150 x characters), longer than one 117-byte RsaCoder block;
		// the server keeps only the fields before note.
		String text = "gameId=g1&service=2&role=r9&grade=30&note=" + new String(new char[150]).replace('\0', 'x');
		agent.submitExtendInfo(Device.app(), at, text);
		assertEquals("gameId=g1&service=2&role=r9&grade=30", u.extendInfo);
	}

	@Test
	public void serverErrorsAndUnreachableServerBecomeNearMeException() throws Exception {
		server.addUser("dave", "secret4", "NORMAL");
		AccountParams p = new AccountParams();
		p.add("x_auth_username", "dave");
		try {
			// A name the server already holds gives status 3002 and the server's message. Once the
			// server is stopped, the IOException becomes the cause, with status -1.
			agent.regByPwd(Device.app(), null, p);
			fail();
		} catch (NearMeException e) {
			assertEquals(3002, e.getStatusCode());
			assertEquals("用户名已存在", e.errorMsg);
		}
		server.stop();
		try {
			agent.getXauthAccessToken(Device.app(), "dave", "secret4");
			fail();
		} catch (NearMeException e) {
			assertEquals(-1, e.getStatusCode());
			assertTrue(e.getCause() instanceof IOException);
		}
		server.start();
	}

	@Test
	public void slotImsiIsSentForOnePostOnly() throws Exception {
		AccountParams p = new AccountParams();
		p.add("mobile", "13800000002");
		// Slot 1 reports the second SIM's IMSI for that post only; the next call without a slot
		// goes back to slot 0's IMSI.
		agent.getRegSetNewPwdInfo(Device.app(), null, p, 1);
		assertEquals("460002222222222", server.lastExtSystem.split("/")[1]);
		agent.sdkSwitchFlag(Device.app(), null, new AccountParams());
		assertEquals("460001111111111", server.lastExtSystem.split("/")[1]);
	}
}
