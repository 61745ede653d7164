/*
 * Password reset answer: error and message plus a url string under "url".
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

public class ResetPasswordResponse extends MgBaseResponse {

	@SerializedName("url")
	private String iUrl;

	public String getUrl() {
		return iUrl;
	}
}
