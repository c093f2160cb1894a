/*
 * Immutable value for the logged-in player. The constructor sets the id, channel id, token,
 * username and product code once, and the getters only read them back.
 */
package com.torberio.game.proxy;

/**
 * The player as the game sees it after login.
 */
public class XMUser {

	private final String id;
	private final String channelId;
	private final String token;
	private final String username;
	private final String productCode;

	public XMUser(String id, String channelId, String token, String username, String productCode) {
		this.id = id;
		this.channelId = channelId;
		this.token = token;
		this.username = username;
		this.productCode = productCode;
	}

	public String getId() {
		return id;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getToken() {
		return token;
	}

	public String getUsername() {
		return username;
	}

	public String getProductCode() {
		return productCode;
	}
}
