package id.co.raltatec.android.payment;

import id.co.raltatec.android.common.TError;

/** Result of a third-party payment, given on the main thread. */
public interface IPaymentResult {
	public void onTransactionComplete(TError aError, String aMessage);
}
