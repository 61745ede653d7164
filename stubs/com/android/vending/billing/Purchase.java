// Stand-in for Google Play billing's purchase record: the fields of a signed purchase JSON.
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	private final String iOriginalJson;
	private final String iSignature;
	private final String iOrderId;
	private final String iSku;
	private final String iDeveloperPayload;
	private final String iToken;

	/**
	 * Ignores aItemType; the Play billing sample's Purchase keeps it for getItemType.
	 */
	public Purchase(String aItemType, String aJsonPurchaseInfo, String aSignature) throws JSONException {
		iOriginalJson = aJsonPurchaseInfo;
		iSignature = aSignature;
		JSONObject o = new JSONObject(aJsonPurchaseInfo);
		iOrderId = o.optString("orderId");
		iSku = o.optString("productId");
		iDeveloperPayload = o.optString("developerPayload");
		iToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return iSku;
	}

	public String getOrderId() {
		return iOrderId;
	}

	public String getDeveloperPayload() {
		return iDeveloperPayload;
	}

	public String getToken() {
		return iToken;
	}

	public String getOriginalJson() {
		return iOriginalJson;
	}

	public String getSignature() {
		return iSignature;
	}
}
