/*
 * Builds the JSON for a data-transfer log: inherited fields as quoted strings, then the received
 * size and inherited elapsed time as bare numbers under fileRcvSize and fileRcvTime. Values must
 * hold no quotes or backslashes to stay valid JSON.
 */
package com.weldano.playrtc.util.log;

public final class DataLogRecord extends LogRecord {
	private long fileRcvSize = 0;

	public DataLogRecord() {
		type = "data";
	}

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
		data.append("\",\"fileRcvSize\":");
		data.append(fileRcvSize);
		data.append(",\"fileRcvTime\":");
		data.append(elapsedTime);
		data.append("}");

		return data.toString();
	}

	public final void setFileRcvSize(long fileRcvSize) {
		this.fileRcvSize = fileRcvSize;
	}
}
