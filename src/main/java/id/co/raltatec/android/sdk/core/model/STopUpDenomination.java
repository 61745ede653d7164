/*
 * One entry of the topup rate list; TopupDenominationAdapter shows item as the label and value as
 * a number. value is an int, so a JSON value outside int range makes the parser give null.
 */
package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class STopUpDenomination implements Serializable {

	@SerializedName("id")
	private long iId;

	@SerializedName("sku")
	private String iSku;

	@SerializedName("item")
	private String iItem;

	@SerializedName("value")
	private int iValue;

	public STopUpDenomination(long aId, String aSku, String aItem, int aValue) {
		iId = aId;
		iSku = aSku;
		iItem = aItem;
		iValue = aValue;
	}

	public long getId() {
		return iId;
	}

	public String getSku() {
		return iSku;
	}

	public String getItem() {
		return iItem;
	}

	public int getValue() {
		return iValue;
	}
}
