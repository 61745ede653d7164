/*
 * Collects a phone number and sends it in an express topup request for a transaction id that the
 * starting intent supplies. onCreate reads the operator, the transaction id and the normalize flag
 * from extras, picks the instruction text and wires the continue button. The button's handler
 * checks the number, shows a loading dialog and queues one request at index 0 of a single-task
 * HTTP manager. OnComplete then hides the dialog and turns the parsed answer into a status dialog:
 * success, the server's message, or a generic failure text.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.net.http.JHttpResponse;
import id.co.raltatec.android.net.http.JHttpTaskManager;
import id.co.raltatec.android.net.http.MHttpTaskManagerListener;
import id.co.raltatec.android.payment.PaymentProcedure;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.net.MgSdkRequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.MgBaseResponse;

/**
 * Asks for the phone number that pays a Telkomsel or XL credit topup, then sends it as the
 * express topup's reference for the transaction the denomination screen initiated.
 */
public class PhoneNumberQueryActivity extends BaseActivity implements MHttpTaskManagerListener {
	private static final String KTag = "PhoneNumberQueryActivity";
	/**
	 * Resource ids are resolved by name when the instance is built; ViewUtil gives 0 for a name it
	 * cannot find.
	 */
	private final int mMainLayoutId = ViewUtil.getLayoutId("activity_phone_number");
	private final int mTxtInstructionId = ViewUtil.getId("txtInstruction");
	private final int mEdtPhoneNumberId = ViewUtil.getId("edtPhoneNumber");
	private final int mBtnContinueId = ViewUtil.getId("btnContinue");
	private EditText edtPhoneNumber;
	private JHttpTaskManager mHttpManager;
	/**
	 * Read from the intent and sent unchanged with the request; it is null when the starter passes
	 * no such extra.
	 */
	private String mTxnId;
	/**
	 * When true, the click handler normalizes the number before testing it for emptiness.
	 */
	private boolean mSanitizeNumber;

	private View.OnClickListener mClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String number = edtPhoneNumber.getText().toString();
			// Normalizing runs before the empty check, so input with no digits at all, such as "-
			// -", is rejected as empty.
			if (mSanitizeNumber)
				number = sanitize(number);
			if (number.length() == 0) {
				showStatusDialog(getString(lblAllFieldsRequired), false);
				return;
			}
			Log.d(KTag, "onClick - number: " + number);
			showLoadingDialog(getString(msgSmsSending), true);
			// Index 0 matches the single task the manager was created with in onCreate; the
			// request carries the transaction id from the intent, the entered number and the token
			// from getMgToken.
			mHttpManager.SetPckg(0, MgSdkRequestFactory.GetExpressTopupRequestPckg(
					PhoneNumberQueryActivity.this, mTxnId, null, null, number, getMgToken()));
			mHttpManager.Execute(0, true);
		}
	};

	/** Keeps digits only; a leading "0" becomes the country code "62". */
	private static String sanitize(String aNumber) {
		// Strips every non-digit, then swaps one leading zero for 62: "0812-345 678" becomes
		// "0812345678" and then "62812345678", while "+62 812" becomes "62812" and keeps no
		// leading zero to replace.
		String digits = aNumber.replaceAll("[^0-9]", "");
		return digits.startsWith("0") ? "62" + digits.substring(1) : digits;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(KTag, "onCreate - created");
		setContentView(mMainLayoutId);
		displayUserName();

		Intent i = getIntent();
		// Missing extras read as 0, null and false; only the operator value KCreditXl selects the
		// XL instruction text below.
		short operator = i.getShortExtra("id.co.raltatec.android.sdk.topup.operator", (short) 0);
		mTxnId = i.getStringExtra("id.co.raltatec.android.sdk.topup.txnid");
		mSanitizeNumber = i.getBooleanExtra("id.co.raltatec.android.sdk.phone.sanitizeNumber", false);
		Log.d(KTag, "onCreate - operator: " + operator + ", txn id: " + mTxnId);

		TextView txtInstruction = (TextView) findViewById(mTxtInstructionId);
		txtInstruction.setText(getString(operator == PaymentProcedure.KCreditXl ? msgSmsXLInstruction : msgSmsInstruction));
		edtPhoneNumber = (EditText) findViewById(mEdtPhoneNumberId);
		((Button) findViewById(mBtnContinueId)).setOnClickListener(mClickHandler);

		// One task slot, with this activity receiving OnComplete, OnCancelled and OnProgress; a
		// click reaches it only after onCreate has returned.
		mHttpManager = new JHttpTaskManager(1, this);
	}

	@Override
	public void OnComplete(JHttpTaskManager aManager, int aIndex, JHttpResponse aResponse) {
		Log.d(KTag, "OnComplete");
		// Hidden before any check, so the dialog closes whether or not the response passes
		// validateResponse.
		hideLoadingDialog();
		if (!validateResponse(aResponse))
			return;
		MgBaseResponse r = MgSdkResponseParser.ToExpressTopupResponse(aResponse.Content());
		// Null means the parser found no readable object with an "error" member.
		if (r == null) {
			showStatusDialog(getString(msgUnrecognizedResponse), false);
		} else if (r.getError() == TError.KErrNone.Number()) {
			showStatusDialog(getString(msgSmsSent), true);
		} else {
			// The server's message, when present, replaces the generic send-failure text.
			showStatusDialog(r.getMessage() != null ? r.getMessage() : getString(msgSmsSendFail), false);
		}
	}

	@Override
	public void OnCancelled(JHttpTaskManager aManager, int aIndex) {
	}

	@Override
	public void OnProgress(JHttpTaskManager aManager, int aIndex, double aPercentage) {
	}
}
