/*
 * Lets the user pick a top-up denomination for the payment procedure named in the launching
 * intent, then starts that payment. onCreate asks the server for the rate list on task slot 5, and
 * OnComplete fills the grid with it. A tap sends a top-up initiation request on the slot mapped
 * from the procedure (0 to 4). The transaction id in that response goes to a phone-number screen,
 * to the payment executor, or into a Google Play purchase. Purchase stages arrive at mGwListener,
 * which checks SKU, payload and signature before confirming to the server on slot 6, sharing the
 * selected SKU, top-up and transaction id fields along the way.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.vending.billing.Purchase;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.net.http.JHttpPostRequest;
import id.co.raltatec.android.net.http.JHttpResponse;
import id.co.raltatec.android.net.http.JHttpTaskManager;
import id.co.raltatec.android.net.http.MHttpTaskManagerListener;
import id.co.raltatec.android.payment.IPaymentResult;
import id.co.raltatec.android.payment.JPaymentExecutor;
import id.co.raltatec.android.payment.PaymentProcedure;
import id.co.raltatec.android.payment.google.GoogleWalletPaymentExecutor;
import id.co.raltatec.android.payment.google.GoogleWalletSignatureVerification;
import id.co.raltatec.android.payment.google.IGoogleWalletPaymentListener;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.STopUpDenomination;
import id.co.raltatec.android.sdk.core.net.MgSdkRequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.MgBaseResponse;
import id.co.raltatec.android.sdk.core.net.response.RateListResponse;
import id.co.raltatec.android.sdk.core.net.response.TopupInitResponse;
import id.co.raltatec.android.sdk.ui.adapter.TopupDenominationAdapter;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class TopupDenominationSelectionActivity extends BaseActivity
		implements AdapterView.OnItemClickListener, IPaymentResult, MHttpTaskManagerListener {

	private static final String KTag = "TopupDenominationSelectionActivity";

	// 0 - 4 reserved for operator
	private static final int KHttpTaskIndexTelkomsel = 0;
	private static final int KHttpTaskIndexXl = 1;
	private static final int KHttpTaskIndexEsia = 2;
	private static final int KHttpTaskIndexIndosat = 3;
	private static final int KHttpTaskIndexGoogle = 4;

	/**
	 * Slots 5 and 6 sit after the operator slots 0 to 4, so one task manager sized for seven slots
	 * serves every request the activity makes.
	 */
	private static final int KHttpTaskGetItems = 5;
	private static final int KHttpTaskConfirmGplayTransaction = 6;

	/**
	 * Resolved from resource names at construction, so the layout and grid must exist under these
	 * names in the host app.
	 */
	private final int mDenominationLayoutId = ViewUtil.getLayoutId("activity_topup_denomination");
	private final int mGvNominalId = ViewUtil.getId("gvNominal");
	
	/**
	 * Read from the intent in onCreate and compared against PaymentProcedure constants in
	 * onItemClick to choose the task slot; without extras it keeps the default 0.
	 */
	private short mPaymentProcedure;
	/**
	 * Taken from the last saved game server; stays 0 when none has been saved.
	 */
	private long mServerId;

	/**
	 * Set only after a non-empty transaction id arrives, and reused by the Google Play
	 * confirmation request.
	 */
	private String mTxnId;
	/**
	 * Captured on each tap and later compared with the SKU that the purchase reports back.
	 */
	private String mSelectedSku;
	private STopUpDenomination mSelectedTopup;

	/**
	 * Shared with the adapter, which renders this same list; rate responses are appended to it, so
	 * the adapter must be notified after each change.
	 */
	private List<STopUpDenomination> rates = new ArrayList<STopUpDenomination>();
	private TopupDenominationAdapter ratesAdapterList;

	private GridView gvDenomination;
	private JHttpTaskManager mHttpManager;

	private SecureRandom mRandom = new SecureRandom();

	private GoogleWalletPaymentExecutor mGoogleWallet;
	private String mGoogleLicenseKey;
	/**
	 * Regenerated for every Google purchase and compared with the payload returned in the
	 * completed purchase.
	 */
	private String mGoogleDevPayload;
	private String mPackageName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mDenominationLayoutId);

		Log.d(KTag, "onCreate - created");

		// Retrieve intent
		Intent i = getIntent();
		if (i != null && i.getExtras() != null) {
			mPaymentProcedure = i.getExtras().getShort("id.co.raltatec.android.sdk.topup.operator");
		}

		// Retrieve package name from the application context
		mPackageName = getApplicationContext().getPackageName();

		// The adapter is attached before any rates arrive, so the grid starts empty and fills once
		// the rate request completes.
		gvDenomination = (GridView) findViewById(mGvNominalId);

		ratesAdapterList = new TopupDenominationAdapter(this, rates);
		gvDenomination.setAdapter(ratesAdapterList);

		gvDenomination.setOnItemClickListener(this);
		
		// The server id is needed later by the initiation request, not by the rate request.
		SGameServer gs = SharedPreferencesManager.getInstance(this).loadLastServer();
		if (gs != null) {
			mServerId = gs.getServerId();
		}

		// Display username info
		displayUserName();

		// Seven slots cover indices 0 to 6; this activity receives every callback for them.
		mHttpManager = new JHttpTaskManager(7, this);
		// The rate request is built with the procedure code, so a missing intent extra sends 0
		// here.
		mHttpManager.SetPckg(KHttpTaskGetItems, MgSdkRequestFactory.GetBillingRates(this, mPaymentProcedure, getMgToken()));
		mHttpManager.Execute(KHttpTaskGetItems, false);

		showLoadingDialog(getString(msgConnectingToRaltatec), true);
	}

	@Override
	public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
		// A null item aborts with a status dialog before any request is made.
		STopUpDenomination topUp = (STopUpDenomination) aParent.getItemAtPosition(aPosition);
		if (topUp == null) {
			showStatusDialog(getString(msgCantExecTrans), false);
		} else {
			// Reads by the same position from rates; this matches the clicked item because the
			// adapter was built over this list.
			mSelectedSku = rates.get(aPosition).getSku();

			Log.d(KTag, "topup value: " + topUp.getValue() + " - sku: " + mSelectedSku);

			int protoIndex = -1;

			// Map the payment procedure code to its HTTP task index
			if (mPaymentProcedure == PaymentProcedure.KCreditTelkomsel) {
				protoIndex = KHttpTaskIndexTelkomsel;
			} else if (mPaymentProcedure == PaymentProcedure.KCreditXl) {
				protoIndex = KHttpTaskIndexXl;
			} else if (mPaymentProcedure == PaymentProcedure.KCreditEsia) {
				protoIndex = KHttpTaskIndexEsia;
			} else if (mPaymentProcedure == PaymentProcedure.KCreditIndosat) {
				protoIndex = KHttpTaskIndexIndosat;
			} else if (mPaymentProcedure == PaymentProcedure.KGoogleInAppPurchase) {
				protoIndex = KHttpTaskIndexGoogle;
			} else {
				// Unknown procedure codes make the tap do nothing, with no dialog.
				return;
			}

			if (protoIndex >= KHttpTaskIndexTelkomsel && protoIndex <= KHttpTaskIndexGoogle) {
				// Kept so the initiation response handler can pass the denomination on.
				mSelectedTopup = topUp;
				
				// The denomination id is narrowed to int for the request.
				mHttpManager.SetPckg(protoIndex, MgSdkRequestFactory.GetTopupInitiationRequestPckg(
						this, mServerId, mPaymentProcedure, getMgToken(), (int) rates.get(aPosition).getId()));
				mHttpManager.Execute(protoIndex, false);

				showLoadingDialog(getString(msgConnectingToRaltatec), true);
			}
		}
	}

	@Override
	public void onTransactionComplete(TError aError, String aMessage) {
		Log.d(KTag, "onTransactionComplete - aError: " + aError.toString());
		Log.d(KTag, "onTransactionComplete - aMessage: " + aMessage);

		hideLoadingDialog();

		// An abort result shows no dialog at all; any other error shows the executor's message.
		if (aError == TError.KErrNone) {
			showStatusDialog(getString(lblTxnSuccessStr), true);
		} else if (aError != TError.KErrAbort) {
			showStatusDialog(aMessage, false);
		}
	}

	@Override
	public void OnCancelled(JHttpTaskManager aManager, int aIndex) {
	}

	@Override
	public void OnComplete(JHttpTaskManager aManager, int aIndex, JHttpResponse aResponse) {
		Log.d(KTag, "OnComplete");

		hideLoadingDialog();

		// Invalid responses are dropped here without touching rates or starting a payment.
		boolean valid = validateResponse(aResponse);

		if (valid) {
			Log.d(KTag, "JHttpTask Index: " + aIndex + "," + "Response content: " + new String(aResponse.Content()));

			// Responses are routed by slot index: 6 is the Google confirmation, 5 the rate list,
			// and 0 to 4 are initiations.
			if (aIndex == KHttpTaskConfirmGplayTransaction) {
				Log.d(KTag, "Google Play topup transaction response");
				MgBaseResponse resp = MgSdkResponseParser.ToExpressTopupResponse(aResponse.Content());
				// The server's error code selects the dialog: 0-equivalent KErrNone means success,
				// -405 means the method is unsupported, anything else is invalid.
				if (resp.getError() == TError.KErrNone.Number()) {
					showStatusDialog(getString(lblTxnSuccessStr), true);
				} else if (resp.getError() == -405) {
					showStatusDialog(getString(msgMethodNotSupported), true);
				} else {
					showStatusDialog(getString(msgTransInvalid), true);
				}
			} else if (aIndex == KHttpTaskGetItems) {
				RateListResponse resp = MgSdkResponseParser.ToRateListResponse(aResponse.Content());
				if (resp != null) {
					// A parsed response without rates means there is nothing to offer, which
					// differs from an unparsable response below.
					if (resp.getRates() != null) {
						rates.addAll(resp.getRates());
						ratesAdapterList.notifyDataSetChanged();
					} else {
						showStatusDialog(getString(msgNoTopupOptions), true);
					}
				} else {
					showStatusDialog(getString(msgInvalidServerResponse), true);
				}
			} else {
				/* topup initiation */
				TopupInitResponse topUp = MgSdkResponseParser.ToTopupInitResponse(aResponse.Content());
				if (topUp == null) {
					showStatusDialog(getString(msgInvalidServerResponse), false);
				} else if (topUp.getError() == -405) {
					showStatusDialog(getString(msgMethodNotSupported), true);
				} else {
					// A null and an empty transaction id both end the flow with the not-found
					// message.
					String txnId = topUp.getTxnId();
					if (txnId == null) {
						hideLoadingDialog();
						showStatusDialog(getString(msgTransNotFound), false);
					} else {
						if (txnId.length() == 0) {
							hideLoadingDialog();
							showStatusDialog(getString(msgTransNotFound), false);
						} else {
							mTxnId = new String(txnId);

							// Telkomsel and XL continue on a phone-number screen that carries the
							// chosen denomination, operator and transaction id; the second
							// if-chain below handles the other three slots.
							if (aIndex == KHttpTaskIndexTelkomsel) {
								Intent i = new Intent(this, PhoneNumberQueryActivity.class);
								i.putExtra("id.co.raltatec.android.sdk.topup.denomination", mSelectedTopup)
										.putExtra("id.co.raltatec.android.sdk.topup.operator", PaymentProcedure.KCreditTelkomsel)
										.putExtra("id.co.raltatec.android.sdk.topup.txnid", txnId)
										.putExtra("id.co.raltatec.android.sdk.phone.sanitizeNumber", true);

								startActivity(i);
							} else if (aIndex == KHttpTaskIndexXl) {
								Intent i = new Intent(this, PhoneNumberQueryActivity.class);
								i.putExtra("id.co.raltatec.android.sdk.topup.denomination", mSelectedTopup)
										.putExtra("id.co.raltatec.android.sdk.topup.operator", PaymentProcedure.KCreditXl)
										.putExtra("id.co.raltatec.android.sdk.topup.txnid", txnId)
										.putExtra("id.co.raltatec.android.sdk.phone.sanitizeNumber", true);

								startActivity(i);
							}

							// Esia and Indosat pay through the shared executor, whose result comes
							// back through onTransactionComplete.
							if (aIndex == KHttpTaskIndexEsia) {
								JPaymentExecutor.getInstance(ManifestData.isLiveProduct(this))
										.payUsingEsiaCredit(this, this, txnId, ManifestData.getProductId(this),
												mSelectedTopup.getItem(), mSelectedTopup.getValue());
								showLoadingDialog(getString(lblWaitThirdPartyStr), true);
							} else if (aIndex == KHttpTaskIndexIndosat) {
								JPaymentExecutor.getInstance(ManifestData.isLiveProduct(this))
										.payUsingIndosatCredit(this, this, txnId, ManifestData.getProductId(this),
												mSelectedTopup.getItem(), mSelectedTopup.getValue());
								showLoadingDialog(getString(lblWaitThirdPartyStr), true);
							} else if (aIndex == KHttpTaskIndexGoogle) {
								// Without a license key from the manifest, no Google purchase is
								// started.
								mGoogleLicenseKey = ManifestData.getGplusLicenseKey(this);
								if (mGoogleLicenseKey == null) {
									showStatusDialog(getString(msgAppNoOpPerm), false);
								} else {
									mGoogleDevPayload = genGoogleDevPayload();
									Log.d(KTag, String.format("Executing Google Wallet payment - SKU: %s  Dev Payload: %s  License: %s",
											mSelectedSku, mGoogleDevPayload, mGoogleLicenseKey));
									// The listener field is passed in, so every purchase stage is
									// reported to mGwListener below.
									mGoogleWallet = GoogleWalletPaymentExecutor.getInstance(this, mGoogleLicenseKey,
											mSelectedSku, mGoogleDevPayload, mGwListener);
									mGoogleWallet.execute();
									showLoadingDialog(getString(lblWaitThirdPartyStr), true);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Receives Google purchase stages by numeric code: 0 setup, 1 inventory query, 2 purchase flow
	 * launch, 3 consume, 4 purchase available; only the consume stage sends anything to the
	 * server.
	 */
	private IGoogleWalletPaymentListener mGwListener = new IGoogleWalletPaymentListener() {
		@Override
		public void onPaymentState(GoogleWalletPaymentExecutor aGwExecutor, byte aGwState, TError aError, Purchase aPurchase) {
			boolean proceed = true;

			switch (aGwState) {
				// Setup and inventory failures only close the loading dialog; no status dialog is
				// shown.
				case 0: { // setup
					Log.d(KTag, "EGwStateSetup - err: " + aError.toString());
					if (aError != TError.KErrNone) {
						hideLoadingDialog();
					}
					break;
				}
				
				case 1: { // query inventory
					Log.d(KTag, "EGwStateQueryInventory - err: " + aError.toString());
					if (aError != TError.KErrNone) {
						hideLoadingDialog();
					}
					break;
				}

				case 2: { // launch purchase flow
					Log.d(KTag, "EGwStateLaunchPurchaseFlow - err: " + aError.toString());
					// The loading dialog is closed whether or not the launch succeeded, since the
					// purchase screen takes over.
					hideLoadingDialog();
					break;
				}

				case 3: { // consume
					Log.d(KTag, "EGwStateConsume - err: " + aError.toString());
					// An already-owned purchase also proceeds, which lets a purchase that was
					// never confirmed be sent to the server again.
					if (aError == TError.KErrNone
							|| aError == TError.KErrAlreadyExists) {
						String sku = aPurchase.getSku();
						String orderId = aPurchase.getOrderId();
						String devPayload = aPurchase.getDeveloperPayload();
						String purchaseToken = aPurchase.getToken();

						Log.d(KTag, String.format(
								"SKU: %s  order id: %s  payload: %s  purchaseToken: %s",
								sku, orderId, devPayload, purchaseToken));

						// The SKU and payload comparison applies only to a fresh purchase; an
						// already-owned one skips it but still needs a valid signature.
						if (aError == TError.KErrNone
								&& (mSelectedSku.compareTo(sku) != 0 || mGoogleDevPayload.compareTo(devPayload) != 0)) {
							Log.e(KTag, "Mismatched SKU or dev payload.");
							proceed = false;
							showStatusDialog(getString(msgTransInvalid), true);
						} else {
							String receipt = aPurchase.getOriginalJson();
							String signature = aPurchase.getSignature();

							// The receipt JSON is verified against the app's license key before
							// any confirmation is sent.
							boolean validSignature = GoogleWalletSignatureVerification.verify(mGoogleLicenseKey, receipt, signature);
							if (!validSignature) {
								Log.e(KTag, "Google Wallet transaction response signature mismatch");
								proceed = false;
								showStatusDialog(getString(msgTransVerifyFail), true);
							} else if (aError == TError.KErrNone) {
								showStatusDialog(getString(msgConnectingToRaltatec), false);
							}
						}

						// proceed turns false only on a mismatch or a bad signature; every other
						// consume result reaches the server.
						if (proceed) {
							Log.d(KTag, "Sending topup request to server...");

							// Fields are joined with pipes, for example
							// "sku|order|payload|token|package", and sent with the saved
							// transaction id.
							String pstring = String.format("%s|%s|%s|%s|%s",
									aPurchase.getSku(),
									aPurchase.getOrderId(),
									aPurchase.getDeveloperPayload(),
									aPurchase.getToken(),
									mPackageName);

							JHttpPostRequest task = MgSdkRequestFactory.GetExpressTopupRequestPckg(
									TopupDenominationSelectionActivity.this, mTxnId, null, null,
									pstring, getMgToken());

							mHttpManager.SetPckg(KHttpTaskConfirmGplayTransaction, task);
							mHttpManager.Execute(KHttpTaskConfirmGplayTransaction, false);
						}
					}
					break;
				}

				case 4: { // purchase available
					Log.d(KTag, "EGwStatePurchaseAvailable - err: " + aError.toString());
					break;
				}
			}
		}
	};

	/**
	 * 130 random bits written in base 32 give a string of at most 26 characters, since each
	 * base-32 digit carries 5 bits.
	 */
	private String genGoogleDevPayload() {
		return new BigInteger(130, mRandom).toString(32);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Closes any loading dialog left open while a third-party screen was in front.
		hideLoadingDialog();
		Log.d(KTag, "onResume is called");
	}

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		// The wallet executor is asked first; only results it does not handle reach the base
		// class.
		boolean handled = mGoogleWallet.handleActivityResult(aRequestCode, aResultCode, aData);

		if (handled) {
			if (aResultCode == Activity.RESULT_OK) {
				Log.d(KTag, "Transaction Successful");
			} else {
				Log.d(KTag, "Transaksi gagal - msg: " + aResultCode);
			}
		} else {
			super.onActivityResult(aRequestCode, aResultCode, aData);
		}
	}

	@Override
	public void OnProgress(JHttpTaskManager aManager, int aIndex, double aPercentage) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when no Google purchase was started in this activity.
		if (mGoogleWallet != null) {
			mGoogleWallet.dispose();
		}
	}

}
