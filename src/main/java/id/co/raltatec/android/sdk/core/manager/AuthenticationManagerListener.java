package id.co.raltatec.android.sdk.core.manager;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.model.SMember;

public interface AuthenticationManagerListener {
	/** aMember is set only when aError is TError.KErrNone. */
	public void onAuthenticated(TError aError, String aMessage, SMember aMember);
}
