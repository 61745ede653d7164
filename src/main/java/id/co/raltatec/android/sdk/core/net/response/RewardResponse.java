/*
 * Reward answer: error and message plus the reward under "reward", null when the answer has none.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SReward;

public class RewardResponse extends MgBaseResponse {

	@SerializedName("reward")
	private SReward iReward;

	public SReward getReward() {
		return iReward;
	}
}
