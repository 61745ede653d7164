package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * Fields every server answer carries: an error number (a TError number, 0 on success) and a message.
 */
public class MgBaseResponse {

	@SerializedName("error")
	private int iError;

	@SerializedName("message")
	private String iMessage;

	public int getError() {
		return iError;
	}

	public String getMessage() {
		return iMessage;
	}
}
