/*
 * Carries the server's numeric result code beside the message, for callers that need the code
 * rather than the text.
 */
package com.jalribex.achat.api;

/**
 * A result code other than 1 from the server; Request hands getCode() to onResult.
 */
public class ApiException extends Exception {

	private final int code;

	public ApiException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
