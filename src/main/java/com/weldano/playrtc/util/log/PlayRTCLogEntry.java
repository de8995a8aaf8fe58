package com.weldano.playrtc.util.log;

/**
 * Defaults describe a wired, local-candidate call with audio and video both "Y" until the setters
 * change them.
 */
public final class PlayRTCLogEntry extends LogRecord {
	private long connectTime = 0;
	private String networkType = "wired";
	private String candidate = "local";
	private String audioYn = "Y";
	private String videoYn = "Y";

	public PlayRTCLogEntry() {
		type = "p2p";
	}

	/**
	 * connectTime is written unquoted as a number. Every other field is quoted, with values
	 * inserted as they are.
	 */
	public final String toJson() {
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
		data.append("\"}");

		return data.toString();
	}

	public final void setConnectTime(long connectTime) {
		this.connectTime = connectTime;
	}

	public final void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public final void setCandidate(String candidate) {
		this.candidate = candidate;
	}

	public final void setAudioYn(String audioYn) {
		this.audioYn = audioYn;
	}

	public final void setVideoYn(String videoYn) {
		this.videoYn = videoYn;
	}
}
