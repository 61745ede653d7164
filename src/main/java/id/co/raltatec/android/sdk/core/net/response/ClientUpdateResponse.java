/*
 * Client update answer: error and message plus the update details under "update", null when the
 * answer omits them.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SUpdateInformation;

public class ClientUpdateResponse extends MgBaseResponse {

	@SerializedName("update")
	private SUpdateInformation iUpdate;

	public SUpdateInformation getUpdate() {
		return iUpdate;
	}
}
