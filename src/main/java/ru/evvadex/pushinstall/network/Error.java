/*
 * Holds an error message that a response handler returns in place of a result.
 */
package ru.evvadex.pushinstall.network;

public class Error {
	private String mMessage;

	public Error(String message) {
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}
}
