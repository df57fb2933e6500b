/*
 * Mutable holder pairing a ResultCode with an optional text message; both stay null until their
 * setters are called.
 */
package com.drametix.otg.gcm;

public final class Result {

	private String message = null;
	private ResultCode code = null;

	public final String getMessage() {
		return message;
	}

	public final void setCode(ResultCode code) {
		this.code = code;
	}

	public final void setMessage(String message) {
		this.message = message;
	}

	public final ResultCode getCode() {
		return code;
	}

}
