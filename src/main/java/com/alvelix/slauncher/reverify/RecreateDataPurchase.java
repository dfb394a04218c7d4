/*
 * Immutable record: the constructor sets all nine final fields once and the getters only read
 * them, so a queued purchase cannot change after it is built.
 */
package com.alvelix.slauncher.reverify;

/**
 * One purchase whose server check failed, as queued in DBHelper to be sent again.
 */
public class RecreateDataPurchase {
	private final int userId;
	private final String userName;
	private final int gameId;
	private final int partnerId;
	private final int refcode;
	private final int serverId;
	private final String apiName;
	private final String data;
	private final String sign;

	/**
	 * Four int parameters sit side by side (gameId, partnerId, refcode, serverId), so arguments
	 * passed in the wrong order still compile.
	 */
	public RecreateDataPurchase(int userId, String userName, int gameId, int partnerId, int refcode,
			int serverId, String apiName, String data, String sign) {
		this.userId = userId;
		this.userName = userName;
		this.gameId = gameId;
		this.partnerId = partnerId;
		this.refcode = refcode;
		this.serverId = serverId;
		this.apiName = apiName;
		this.data = data;
		this.sign = sign;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public int getGameId() {
		return gameId;
	}

	public int getPartnerId() {
		return partnerId;
	}

	public int getRefcode() {
		return refcode;
	}

	public int getServerId() {
		return serverId;
	}

	public String getApiName() {
		return apiName;
	}

	public String getData() {
		return data;
	}

	public String getSign() {
		return sign;
	}
}
