/*
 * Holds the fields both JSON log records serialize; each subclass constructor sets type, callType
 * starts as caller and resultCode as 200.
 */
package com.weldano.playrtc.util.log;

public class LogRecord {
	protected String channelId = "";
	protected String tokenId = "";
	protected String type = "";
	protected String callType = "caller";
	protected String resultCode = "200";
	protected long elapsedTime = 0;

	public final void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public final void setElapsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public final void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	/**
	 * Stored as callType, the key the JSON uses.
	 */
	public final void setRole(String callType) {
		this.callType = callType;
	}

	public final void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
}
