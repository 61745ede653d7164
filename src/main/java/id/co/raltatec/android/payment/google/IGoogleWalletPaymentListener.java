package id.co.raltatec.android.payment.google;

import com.android.vending.billing.Purchase;

import id.co.raltatec.android.common.TError;

/**
 * States reported by GoogleWalletPaymentExecutor: 0 setup, 1 query inventory, 2 launch purchase
 * flow, 3 consume, 4 purchase available. aPurchase is set for the consume state.
 */
public interface IGoogleWalletPaymentListener {
	public void onPaymentState(GoogleWalletPaymentExecutor aGwExecutor, byte aGwState, TError aError, Purchase aPurchase);
}
