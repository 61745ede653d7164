/*
 * Callback through which an update check hands back its TError outcome and the update details.
 */
package id.co.raltatec.android.sdk.core.manager;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.model.SUpdateInformation;

public interface UpdateManagerListener {
	public void onUpdateInformationReceived(TError aError, SUpdateInformation aInfo);
}
