/*
 * Collects a voucher code, and optionally a secret number, for the payment procedure passed in the
 * intent, then runs a two-step topup. The click handler sends a topup-initiation request on an
 * HTTP slot numbered 0 to 4 by procedure. OnComplete reads the transaction id from the reply and
 * uses the slot number to pick the next step: a third-party voucher payment through
 * JPaymentExecutor for slots 0 to 2, whose result comes back in onTransactionComplete, or an
 * express topup request on slot 5 or 6 for slots 3 and 4. The slot number is the only thing
 * linking each reply to its request.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.net.http.JHttpResponse;
import id.co.raltatec.android.net.http.JHttpTaskManager;
import id.co.raltatec.android.net.http.MHttpTaskManagerListener;
import id.co.raltatec.android.payment.IPaymentResult;
import id.co.raltatec.android.payment.JPaymentExecutor;
import id.co.raltatec.android.payment.PaymentProcedure;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.net.MgSdkRequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.MgBaseResponse;
import id.co.raltatec.android.sdk.core.net.response.TopupInitResponse;

public class TopupVoucherActivity extends BaseActivity implements IPaymentResult, MHttpTaskManagerListener {
	private final static String KTag = "TopupVoucherActivity";
	private final int mMainLayoutId = ViewUtil.getLayoutId("activity_topup_byvoucher");
	private final int mBtnContinueId = ViewUtil.getId("btnContinue");
	private Button btnContinue;
	private final int mEdtVoucherCodeId = ViewUtil.getId("edtVoucherCode");
	private EditText edtVoucherCode;
	private final int mEdtVoucherSecretNumId = ViewUtil.getId("edtVoucherSecretNum");
	private EditText edtVoucherSecretNum;
	private JHttpTaskManager mHttpManager;
	/**
	 * When this extra is true the secret number field is shown and must be filled; when it is
	 * false or missing the field is hidden and not checked.
	 */
	public final static String EXTRA_SHOW_INPUT_SECRET = "id.co.raltatec.android.sdk.ui.activity.TopupVoucherActivity.showInputSecret";
	
	private View.OnClickListener mClickHandler = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {			
			if (edtVoucherCode.getText().length()==0) {
				showStatusDialog(getString(lblAllFieldsRequired), false);
				return;
			}
			// A hidden secret field is skipped here, so only the voucher code is needed for
			// procedures that don't show it.
			if (edtVoucherSecretNum.getVisibility()==View.VISIBLE) {
				if (edtVoucherSecretNum.getText().length()==0) {
					showStatusDialog(getString(lblAllFieldsRequired), false);
					return;
				}
			}
			//call server to initiate the topup
			if ( mPaymentProcedure == PaymentProcedure.KVoucherSmartfren ) {
				//smartfren voucher
				mHttpManager.SetPckg(0, MgSdkRequestFactory.GetTopupInitiationRequestPckg(
						TopupVoucherActivity.this, 
						mServerId, 
						mPaymentProcedure, 
						getMgToken(),
						0));
				// The slot number chosen here is what OnComplete reads back, so slot 0 must stay
				// smartfren, 1 seven eleven, 2 XL, 3 Indomog and 4 the Raltatec voucher.
				mHttpManager.Execute(0, false);
				showLoadingDialog(getString(msgConnectingToRaltatec), false);
			} else if ( mPaymentProcedure == PaymentProcedure.KVoucherSevelin ) {
				//seven eleven voucher
				mHttpManager.SetPckg(1, MgSdkRequestFactory.GetTopupInitiationRequestPckg(
						TopupVoucherActivity.this, 
						mServerId, 
						mPaymentProcedure, 
						getMgToken(),
						0));
				mHttpManager.Execute(1, false);
				showLoadingDialog(getString(msgConnectingToRaltatec), false);
			}
			else if ( mPaymentProcedure == PaymentProcedure.KVoucherXl ) {
				//xl voucher
				mHttpManager.SetPckg(2, MgSdkRequestFactory.GetTopupInitiationRequestPckg(
						TopupVoucherActivity.this, 
						mServerId, 
						mPaymentProcedure, 
						getMgToken(),
						0));
				mHttpManager.Execute(2, false);
				showLoadingDialog(getString(msgConnectingToRaltatec), false);
			}
			else if ( mPaymentProcedure == PaymentProcedure.KVoucherIndomog ) {
				//followed by express topup
				mHttpManager.SetPckg(3, MgSdkRequestFactory.GetTopupInitiationRequestPckg(
						TopupVoucherActivity.this, 
						mServerId, 
						mPaymentProcedure, 
						getMgToken(),
						0));
				mHttpManager.Execute(3, false);
				showLoadingDialog(getString(msgConnectingToRaltatec), false);
			}
			else if ( mPaymentProcedure == PaymentProcedure.KVoucherRaltatec ) {
				//followed by express topup
				mHttpManager.SetPckg(4, MgSdkRequestFactory.GetTopupInitiationRequestPckg(
						TopupVoucherActivity.this, 
						mServerId, 
						mPaymentProcedure, 
						getMgToken(),
						0));
				mHttpManager.Execute(4, false);
				showLoadingDialog(getString(msgConnectingToRaltatec), false);
			}
			else {
				// An unmatched procedure sends nothing and shows no dialog, so the button appears
				// to do nothing.
				Log.d(KTag, "invalid payment procedure ");
			}
		}
	};
	
	/**
	 * Read from the intent in onCreate; it keeps its default of 0 when the intent carries no
	 * extras.
	 */
	private short mPaymentProcedure;
	/**
	 * Comes from the last saved game server and stays 0 if none was saved.
	 */
	private long mServerId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(KTag, "onCreate - created");
		setContentView(mMainLayoutId);
		Log.d(KTag, "onCreate - content view set");		
		Intent i = getIntent();
		
		edtVoucherCode = (EditText) findViewById(mEdtVoucherCodeId);
		edtVoucherSecretNum = (EditText) findViewById(mEdtVoucherSecretNumId);
		Log.d(KTag, "onCreate - component fetched");
		btnContinue = (Button) findViewById(mBtnContinueId);
		btnContinue.setOnClickListener(mClickHandler);
		Log.d(KTag, "onCreate - listener set");
		
		if ((i!=null)&&(i.getExtras()!=null)) {
			if (!i.getExtras().getBoolean(EXTRA_SHOW_INPUT_SECRET, false)) {
				edtVoucherSecretNum.setVisibility(View.INVISIBLE);
			} else {
				edtVoucherSecretNum.setVisibility(View.VISIBLE);
			}
			// getShort returns 0 when the operator key is absent.
			mPaymentProcedure = i.getExtras().getShort("id.co.raltatec.android.sdk.topup.operator");
		}
		Log.d(KTag, "onCreate - layout set");
		
		SGameServer gs;
		gs = SharedPreferencesManager.getInstance(this).loadLastServer();
		if (gs != null)
			mServerId = gs.getServerId();
		Log.d(KTag, "onCreate - mServerId set");
		
		displayUserName();
		Log.d(KTag, "onCreate - username set");
		
		// Seven slots, indices 0 to 6: 0 to 4 for initiation and 5 to 6 for express topup, since 3
		// + 2 = 5 and 4 + 2 = 6.
		mHttpManager = new JHttpTaskManager(7, this);
	}

	/**
	 * Called by JPaymentExecutor when a payment for slots 0 to 2 finishes, and hides the
	 * third-party wait dialog shown in OnComplete.
	 */
	@Override
	public void onTransactionComplete(TError aError, String aMessage) {
		Log.d(KTag, "onTransactionComplete - aError: " + aError.toString());
		Log.d(KTag, "onTransactionComplete - aMessage: " + aMessage);
		hideLoadingDialog();
		if (aError == TError.KErrNone) {
			showStatusDialog(getString(msgTransProcess), true);
		} else {
			showStatusDialog(SdkUtils.TranslateEnId(this, aMessage), true);
		}
	}

	@Override
	public void OnComplete(JHttpTaskManager aManager, int aIndex,
			JHttpResponse aResponse) {
		Log.d(KTag, "OnComplete");		
		if (!validateResponse(aResponse)) {
			hideLoadingDialog();
			return;
		}
		Log.d(KTag, "Response content: " + new String(aResponse.Content()));
		// Slots 5 and 6 carry express topup replies, which have no transaction id of their own, so
		// they are parsed with a different parser and end the flow here.
		if ( (aIndex==5) || (aIndex==6) ) {
			hideLoadingDialog();
			MgBaseResponse baseResponse = MgSdkResponseParser.ToExpressTopupResponse(aResponse.Content());
			if (baseResponse == null) {
				showStatusDialog(getString(msgUnrecognizedResponse), true);				
			} else if (baseResponse.getError() != TError.KErrNone.Number()){
				showStatusDialog(baseResponse.getMessage(), true);
			} else {
				showStatusDialog(getString(lblTxnSuccessStr), true);
			}
			return;
		}
		//ensure that txn id exist
		TopupInitResponse tiRsp = MgSdkResponseParser.ToTopupInitResponse(aResponse.Content());
		// A null result means the reply could not be parsed as an initiation response.
		if (tiRsp == null) {
			hideLoadingDialog();
			showStatusDialog(getString(msgUnrecognizedResponse), true);
			return;
		}
		String txnId = tiRsp.getTxnId();
		if (txnId == null) {
			hideLoadingDialog();
			showStatusDialog(getString(msgGetTransIdFailed), true);
			return;
		}
		// An empty id is treated the same as a missing one.
		if (txnId.length()==0) {
			hideLoadingDialog();
			showStatusDialog(getString(msgGetTransIdFailed), true);
			return;
		}
		// The connecting dialog is closed before dispatch, and each branch below opens its own
		// dialog.
		hideLoadingDialog();
		
		//Do stuff according to index
		if ( aIndex == 0) {
			//smartfren
			JPaymentExecutor.getInstance(ManifestData.isLiveProduct(this)).
				payUsingSmartfrenVoucher(
						this, 
						this, 
						getUsername(), 
						txnId, 
						ManifestData.getProductId(this),
						edtVoucherCode.getText().toString());
			// This dialog stays open until onTransactionComplete hides it.
			showLoadingDialog(getString(lblWaitThirdPartyStr), true);
		} 
		else if ( aIndex == 1) {
			//seven eleven
			JPaymentExecutor.getInstance(ManifestData.isLiveProduct(this)).
				payUsingSevelinVoucher(
						this, 
						this, 
						getUsername(), 
						txnId, 
						ManifestData.getProductId(this),
						edtVoucherCode.getText().toString());
			showLoadingDialog(getString(lblWaitThirdPartyStr), true);
		}
		else if ( aIndex == 2) {
			//xlaxiata
			JPaymentExecutor.getInstance(ManifestData.isLiveProduct(this)).
			payUsingXlVoucher(
					this, 
					this, 
					getUsername(), 
					txnId, 
					ManifestData.getProductId(this),
					edtVoucherCode.getText().toString());
			showLoadingDialog(getString(lblWaitThirdPartyStr), true);
		} else if (aIndex == 3 || aIndex == 4) {
			//Call Express Topup
			String token = SharedPreferencesManager.getInstance(this).loadMgToken();
			// The token is reloaded from preferences here, and a null or empty token ends the flow
			// before any express request is sent.
			if (token == null) {
				showStatusDialog(getString(msgInvalidToken), true);
				return;
			} else if (token.length() == 0) {
				showStatusDialog(getString(msgInvalidToken), true);
				return;
			}
			// Reuses the transaction id from the initiation reply. The secret field text is sent
			// as it stands even when the field is hidden, and the reply arrives on slot 5 or 6 and
			// is handled by the branch at the top of this method.
			mHttpManager.SetPckg(aIndex + 2, MgSdkRequestFactory.GetExpressTopupRequestPckg(
					TopupVoucherActivity.this,
					txnId,
					edtVoucherCode.getText().toString(),
					edtVoucherSecretNum.getText().toString(),
					null,
					token));
			mHttpManager.Execute(aIndex + 2, false);
			showLoadingDialog(getString(msgConnectingToRaltatec), true);
		}
	}

	/**
	 * Cancellation and progress events need no handling here.
	 */
	@Override
	public void OnCancelled(JHttpTaskManager aManager, int aIndex) {
	}

	@Override
	public void OnProgress(JHttpTaskManager aManager, int aIndex,
			double aPercentage) {
	}
}
