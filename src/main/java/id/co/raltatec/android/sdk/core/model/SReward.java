/*
 * A reward read from the "reward" member of a reward answer and handed to NotifyRewardListener on
 * success; in the tests its id, code and message reach the game as rewardId, rewardCode and
 * rewardMessage.
 */
package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SReward implements Serializable {

	@SerializedName("reward_id")
	private String iRewardId;

	@SerializedName("reward_code")
	private String iRewardCode;

	@SerializedName("reward_message")
	private String iRewardMessage;

	public SReward(String aRewardId, String aRewardCode, String aRewardMessage) {
		iRewardId = aRewardId;
		iRewardCode = aRewardCode;
		iRewardMessage = aRewardMessage;
	}

	public String getRewardId() {
		return iRewardId;
	}

	public String getRewardCode() {
		return iRewardCode;
	}

	public String getRewardMessage() {
		return iRewardMessage;
	}
}
