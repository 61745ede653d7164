// Stand-in for Google Cloud Messaging's client: tells the type of a received message intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static final String KExtraMessageType = "message_type";

	private GoogleCloudMessaging() {
	}

	public static GoogleCloudMessaging getInstance(Context aContext) {
		return new GoogleCloudMessaging();
	}

	/** The intent's "message_type" extra; a plain message when absent. */
	public String getMessageType(Intent aIntent) {
		String type = aIntent.getStringExtra(KExtraMessageType);
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
