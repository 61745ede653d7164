/*
 * Topup start answer: error and message plus the transaction id under "txn_id".
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

public class TopupInitResponse extends MgBaseResponse {

	@SerializedName("txn_id")
	private String iTxnId;

	public String getTxnId() {
		return iTxnId;
	}
}
