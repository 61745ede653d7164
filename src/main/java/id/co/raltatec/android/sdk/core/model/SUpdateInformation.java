/*
 * Update details read from the "update" member of a client update answer: an int version_code and
 * a url string.
 */
package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SUpdateInformation implements Serializable {

	@SerializedName("version_code")
	private int iVersionCode;

	@SerializedName("url")
	private String iUrl;

	public SUpdateInformation(int aVersionCode, String aUrl) {
		iVersionCode = aVersionCode;
		iUrl = aUrl;
	}

	public int getVersionCode() {
		return iVersionCode;
	}

	public String getUrl() {
		return iUrl;
	}
}
