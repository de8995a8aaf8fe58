/*
 * Builds the JSON for a peer-to-peer connection log from the inherited fields plus connection
 * details, defaulting to wired, local, Y and Y when the setters are not called.
 */
package com.weldano.playrtc.util.log;

public final class PlayRTCLogEntry extends LogRecord {
	private long connectTime = 0;
	private String networkType = "wired";
	private String candidate = "local";
	private String audioYn = "Y";
	private String videoYn = "Y";
	private String peerId = "";
	private String uid = "";

	public PlayRTCLogEntry() {
		type = "p2p";
	}

	/**
	 * Only connectTime is written as a bare number; every other value is quoted as given, so
	 * values must hold no quotes or backslashes to stay valid JSON.
	 */
	public final String build() {
		StringBuilder data = new StringBuilder();

		data.append("{\"channelId\":\"");
		data.append(channelId);
		data.append("\",\"tokenId\":\"");
		data.append(tokenId);
		data.append("\",\"type\":\"");
		data.append(type);
		data.append("\",\"callType\":\"");
		data.append(callType);
		data.append("\",\"resultCode\":\"");
		data.append(resultCode);
		data.append("\",\"connectTime\":");
		data.append(connectTime);
		data.append(",\"networkType\":\"");
		data.append(networkType);
		data.append("\",\"candidate\":\"");
		data.append(candidate);
		data.append("\",\"audioYn\":\"");
		data.append(audioYn);
		data.append("\",\"videoYn\":\"");
		data.append(videoYn);
		data.append("\",\"peerId\":\"");
		data.append(peerId);
		data.append("\",\"uid\":\"");
		data.append(uid);
		data.append("\"}");

		return data.toString();
	}

	/**
	 * Fills connectTime, which build writes under that key.
	 */
	public final void setDuration(long connectTime) {
		this.connectTime = connectTime;
	}

	public final void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public final void setCandidate(String candidate) {
		this.candidate = candidate;
	}

	/**
	 * Takes the flag string as given; build quotes it, so any text is emitted, not only the
	 * default Y.
	 */
	public final void setAudioEnabled(String audioYn) {
		this.audioYn = audioYn;
	}

	public final void setVideoEnabled(String videoYn) {
		this.videoYn = videoYn;
	}

	public final void setPeerId(String peerId) {
		this.peerId = peerId;
	}

	public final void setUid(String uid) {
		this.uid = uid;
	}
}
