package id.co.raltatec.android.sdk.common;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.model.SReward;

public interface NotifyRewardListener {
	/** aReward is set only when aError is TError.KErrNone. */
	public void onFinished(TError aError, SReward aReward);
}
