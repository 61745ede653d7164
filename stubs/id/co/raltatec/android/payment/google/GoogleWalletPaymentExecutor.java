// Stand-in for Google Play in-app billing: opens the store's purchase screen and reads its result; unpaid unless a test supplies that result.
package id.co.raltatec.android.payment.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.Purchase;

import id.co.raltatec.android.common.TError;

import org.json.JSONException;

public class GoogleWalletPaymentExecutor {

	public static final byte KStateSetup = 0;
	public static final byte KStateQueryInventory = 1;
	public static final byte KStateLaunchPurchaseFlow = 2;
	public static final byte KStateConsume = 3;
	public static final byte KStatePurchaseAvailable = 4;

	public static final int KRequestCode = 10001;
	public static final String KActionPurchase = "com.android.vending.billing.PURCHASE";
	public static final String KExtraSku = "sku";
	public static final String KExtraDevPayload = "developerPayload";
	public static final String KExtraPurchaseData = "INAPP_PURCHASE_DATA";
	public static final String KExtraSignature = "INAPP_DATA_SIGNATURE";
	private static final String KItemTypeInApp = "inapp";

	private final Activity iActivity;
	private final String iSku;
	private final String iDevPayload;
	private IGoogleWalletPaymentListener iListener;

	private GoogleWalletPaymentExecutor(Activity aActivity, String aSku, String aDevPayload,
			IGoogleWalletPaymentListener aListener) {
		iActivity = aActivity;
		iSku = aSku;
		iDevPayload = aDevPayload;
		iListener = aListener;
	}

	/**
	 * aLicenseKey is ignored: Google Play billing checks the purchase signature against the app's
	 * license key, while this stub accepts any signature a test puts in the result.
	 */
	public static GoogleWalletPaymentExecutor getInstance(Activity aActivity, String aLicenseKey, String aSku,
			String aDevPayload, IGoogleWalletPaymentListener aListener) {
		return new GoogleWalletPaymentExecutor(aActivity, aSku, aDevPayload, aListener);
	}

	/** Sets up and queries (asynchronously, on the main thread, as the store's service binds), then opens the purchase screen. */
	public void execute() {
		// Binds no billing service and queries no inventory: setup and query always report success
		// here, where Google Play billing can fail them.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (iListener == null) {
					return; // disposed before the setup finished
				}
				Report(KStateSetup, TError.KErrNone, null);
				Report(KStateQueryInventory, TError.KErrNone, null);
				iActivity.startActivityForResult(new Intent(KActionPurchase)
						.putExtra(KExtraSku, iSku)
						.putExtra(KExtraDevPayload, iDevPayload), KRequestCode);
				Report(KStateLaunchPurchaseFlow, TError.KErrNone, null);
			}
		});
	}

	public boolean handleActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		if (aRequestCode != KRequestCode) {
			return false;
		}
		String data = aData != null ? aData.getStringExtra(KExtraPurchaseData) : null;
		String signature = aData != null ? aData.getStringExtra(KExtraSignature) : null;
		if (aResultCode != Activity.RESULT_OK || data == null || signature == null) {
			Report(KStateConsume, TError.KErrCancel, null);
			return true;
		}
		Purchase purchase;
		try {
			purchase = new Purchase(KItemTypeInApp, data, signature);
		} catch (JSONException e) {
			Report(KStateConsume, TError.KErrGeneral, null);
			return true;
		}
		Report(KStateConsume, TError.KErrNone, purchase);
		return true;
	}

	/** Drops the listener: later reports are ignored. */
	public void dispose() {
		iListener = null;
	}

	private void Report(byte aState, TError aError, Purchase aPurchase) {
		if (iListener != null) {
			iListener.onPaymentState(this, aState, aError, aPurchase);
		}
	}
}
