// Stand-in for the third-party operator billing (credit and voucher payments): answers unpaid unless a test calls SetPaid(true).
package id.co.raltatec.android.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import id.co.raltatec.android.common.TError;

public final class JPaymentExecutor {

	private static final JPaymentExecutor iInstance = new JPaymentExecutor();
	private static volatile boolean iPaid = false;

	private JPaymentExecutor() {
	}

	public static JPaymentExecutor getInstance(boolean aLive) {
		return iInstance;
	}

	/** The only way to make the operator pay: a test's own call. */
	public static void SetPaid(boolean aPaid) {
		iPaid = aPaid;
	}

	public void payUsingEsiaCredit(Activity aActivity, IPaymentResult aResult, String aTxnId, String aProductId,
			String aItem, int aValue) {
		Answer(aResult);
	}

	public void payUsingIndosatCredit(Activity aActivity, IPaymentResult aResult, String aTxnId, String aProductId,
			String aItem, int aValue) {
		Answer(aResult);
	}

	public void payUsingSmartfrenVoucher(Activity aActivity, IPaymentResult aResult, String aUsername, String aTxnId,
			String aProductId, String aVoucherCode) {
		Answer(aResult);
	}

	public void payUsingSevelinVoucher(Activity aActivity, IPaymentResult aResult, String aUsername, String aTxnId,
			String aProductId, String aVoucherCode) {
		Answer(aResult);
	}

	public void payUsingXlVoucher(Activity aActivity, IPaymentResult aResult, String aUsername, String aTxnId,
			String aProductId, String aVoucherCode) {
		Answer(aResult);
	}

	/** Posts the operator's answer to the main thread, as the result of the payment made now. */
	private void Answer(final IPaymentResult aResult) {
		final boolean paid = iPaid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (paid) {
					aResult.onTransactionComplete(TError.KErrNone, "Transaction success");
				} else {
					aResult.onTransactionComplete(TError.KErrAccessDenied, "Payment was not completed");
				}
			}
		});
	}
}
