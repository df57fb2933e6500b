/*
 * Holds one push message built from a Bundle of extras: sender, title and body strings, plus a
 * type the caller supplies, all fixed at construction. NotificationSender reads the type, title
 * and body, and toString feeds its log line.
 */
package com.drametix.otg.gcm;

import android.os.Bundle;

public final class GcmMessage {

	private final String from;
	private final String title;
	private final String message;
	private final String type;

	/**
	 * A missing key leaves the matching field null, and a null extras Bundle makes this
	 * constructor throw.
	 */
	public GcmMessage(final Bundle extras, final String msgType) {

		this.from = extras.getString("from");
		this.title = extras.getString("title");
		this.message = extras.getString("message");
		this.type = msgType;
	}

	public final String getType() {

		return type;
	}

	public final String getTitle() {

		return title;
	}

	public final String getMessage() {

		return message;
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("GcmMessage [from=");
		builder.append(from);
		builder.append(", title=");
		builder.append(title);
		builder.append(", message=");
		builder.append(message);
		builder.append(", type=");
		builder.append(type);
		builder.append("]");
		return builder.toString();
	}

}
