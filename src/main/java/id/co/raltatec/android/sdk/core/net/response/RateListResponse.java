/*
 * Rate list answer: error and message plus the denominations under "rates", in JSON order; null
 * when the answer has no rates.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.STopUpDenomination;

import java.util.List;

public class RateListResponse extends MgBaseResponse {

	@SerializedName("rates")
	private List<STopUpDenomination> iRates;

	public List<STopUpDenomination> getRates() {
		return iRates;
	}
}
