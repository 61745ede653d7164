/*
 * Gives screens a shared Activity base with a custom action-bar header (a back control and a
 * welcome text), session values read from SharedPreferencesManager, three kinds of popup (status,
 * yes/no and loading), and a check for HTTP responses. Each popup has a private builder that
 * touches views and a protected wrapper that posts it through runOnUiThread, so subclasses can
 * call the wrappers from any thread. A single loading dialog is kept in mHeaderView's sibling
 * field mLoadingDialog and shared by the show and hide calls. setupHeader runs inside onCreate, so
 * subclasses must call super.onCreate before setUserName or displayUserName, which read
 * mHeaderView.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.net.http.JHttpResponse;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.resources.R;

/**
 * Subclasses inherit the header, the dialog helpers and validateResponse; the activity's theme
 * must supply an ActionBar, since setupHeader configures getActionBar() without checking it.
 */
public class BaseActivity extends Activity {

	/**
	 * Callback run by PopupOnOkListener after the yes/no dialog has been dismissed by its OK
	 * button.
	 */
	public interface IOnOkListener {
		public void onOk();
	}

	private static final String KTag = "BaseActivity";

	/**
	 * Layout, view and animation ids are resolved by resource name through ViewUtil once, when the
	 * class is initialized, and every instance shares them.
	 */
	private static final int mHeaderId = ViewUtil.getLayoutId("header");
	private static final int mHeaderBackLayoutId = ViewUtil.getId("layoutBack");
	private static final int mHeaderUserTextId = ViewUtil.getId("txtUser");

	private static final int mPopupStatusId = ViewUtil
			.getLayoutId("popup_raltatec_status");
	private static final int mPopupLoadingId = ViewUtil
			.getLayoutId("popup_raltatec_loading");
	private static final int mPopupYesnoId = ViewUtil
			.getLayoutId("popup_raltatec_yes_no");

	private static final int mButtonOkId = ViewUtil.getId("btnOk");
	private static final int mButtonCancelId = ViewUtil.getId("btnCancel");
	private static final int mLabelStatusId = ViewUtil.getId("txtLabel");

	private static final int mLoadingImageId = ViewUtil.getId("imgRefreshGif");
	private static final int mLoadingAnimId = ViewUtil
			.getAnimId("loading_rotate");

	/**
	 * String ids are looked up against this R class and are public so subclasses can pass them to
	 * getString, as validateResponse and setUserName do.
	 */
	private static final Class<?> mResourceClass = R.class;
	public static final int lblSuccessfulResetPassword = ViewUtil
			.getStringId(mResourceClass, "label_successful_reset_password");
	public static final int lblCantSaveLoginStatus = ViewUtil.getStringId(
			mResourceClass, "label_cant_save_login_status");
	public static final int lblCantSaveLoginStatus2 = ViewUtil.getStringId(
			mResourceClass, "label_cant_save_login_status2");
	public static final int lblWaitThirdPartyStr = ViewUtil.getStringId(
			mResourceClass, "label_waiting_third_party");
	public static final int lblTxnSuccessStr = ViewUtil.getStringId(
			mResourceClass, "label_transaction_success");
	public static final int lblConfrTopupStr = ViewUtil.getStringId(
			mResourceClass, "label_confirmation_topup");
	public static final int lblCantReceiveMessage = ViewUtil.getStringId(
			mResourceClass, "label_cannot_receive_a_message_from_server");
	public static final int lblConnectionProblem = ViewUtil.getStringId(
			mResourceClass, "label_problem_with_connection");
	public static final int lblCantReadMessage = ViewUtil.getStringId(
			mResourceClass, "label_cant_read_a_message_from_server");
	public static final int lblWelcomingMessage = ViewUtil.getStringId(
			mResourceClass, "label_welcoming_message");
	public static final int lblPleaseEnterAnEmail = ViewUtil.getStringId(
			mResourceClass, "label_please_enter_an_email");
	public static final int lblEmailIsNotValid = ViewUtil.getStringId(
			mResourceClass, "label_email_is_not_valid");
	public static final int lblAllFieldsRequired = ViewUtil.getStringId(
			mResourceClass, "label_all_fields_required");
	public static final int lblPasswordDoNotMatch = ViewUtil.getStringId(
			mResourceClass, "label_password_do_not_match");
	public static final int lblUsernameAlreadyExist = ViewUtil.getStringId(
			mResourceClass, "label_username_already_exist");
	public static final int lblUsernameOrPasswordTooShort = ViewUtil
			.getStringId(mResourceClass, "label_username_or_password_too_short");
	public static final int lblUsernameOrPasswordTooLong = ViewUtil
			.getStringId(mResourceClass, "label_username_or_password_too_long");
	public static final int lblUsernameOrPasswordNotAllowed = ViewUtil
			.getStringId(mResourceClass,
					"label_username_or_password_not_allowed");

	public static final int msgErrorServer = ViewUtil.getStringId(
			mResourceClass, "mg_error_from_server");
	public static final int msgBlankUsernamePassword = ViewUtil.getStringId(
			mResourceClass, "mg_blank_username_and_password");
	public static final int msgEmailAlreadyUsed = ViewUtil.getStringId(
			mResourceClass, "mg_email_already_used");

	public static final int msgConnectingToRaltatec = ViewUtil.getStringId(
			mResourceClass, "mg_connecting_to_raltatec");
	public static final int msgWrongUsernameOrPassword = ViewUtil.getStringId(
			mResourceClass, "mg_wrong_password");
	public static final int msgUnknownProblem = ViewUtil.getStringId(
			mResourceClass, "mg_unknown_problem");
	public static final int msgConnectingToFb = ViewUtil.getStringId(
			mResourceClass, "mg_connect_fb");
	public static final int msgConnectingToGoogle = ViewUtil.getStringId(
			mResourceClass, "mg_connect_google");
	public static final int msgInvalidToken = ViewUtil.getStringId(
			mResourceClass, "mg_invalid_token");
	public static final int msgExpiredToken = ViewUtil.getStringId(
			mResourceClass, "mg_expired_token");
	public static final int msgFailAccessServer = ViewUtil.getStringId(
			mResourceClass, "mg_fail_access_server");
	public static final int msgNoServerAvailable = ViewUtil.getStringId(
			mResourceClass, "mg_no_server_available");
	public static final int msgServerNotSelected = ViewUtil.getStringId(
			mResourceClass, "mg_server_not_selected");
	public static final int msgInvalidServerResponse = ViewUtil.getStringId(
			mResourceClass, "mg_invalid_server_response");
	public static final int msgTransNotFound = ViewUtil.getStringId(
			mResourceClass, "mg_trans_not_found");
	public static final int msgTransCancelled = ViewUtil.getStringId(
			mResourceClass, "mg_trans_cancelled");
	public static final int msgFailConnectFb = ViewUtil.getStringId(
			mResourceClass, "mg_facebook_connect_fail");
	public static final int msgFailConnectGoogle = ViewUtil.getStringId(
			mResourceClass, "mg_google_connect_fail");
	public static final int msgTransInvalid = ViewUtil.getStringId(
			mResourceClass, "mg_trans_invalid");
	public static final int msgTransVerifyFail = ViewUtil.getStringId(
			mResourceClass, "mg_trans_verification_failed");
	public static final int msgCantExecTrans = ViewUtil.getStringId(
			mResourceClass, "mg_cant_exec_trans");
	public static final int msgNoTopupOptions = ViewUtil.getStringId(
			mResourceClass, "mg_no_topup_options");
	public static final int msgAppNoOpPerm = ViewUtil.getStringId(
			mResourceClass, "mg_app_no_op_perm");
	public static final int msgSmsSent = ViewUtil.getStringId(mResourceClass,
			"mg_sms_sent");
	public static final int msgSmsSendFail = ViewUtil.getStringId(
			mResourceClass, "mg_sms_send_fail");
	public static final int msgUnrecognizedResponse = ViewUtil.getStringId(
			mResourceClass, "mg_unrecognized_response");
	public static final int msgTransProcess = ViewUtil.getStringId(
			mResourceClass, "mg_trans_process");
	public static final int msgGetTransIdFailed = ViewUtil.getStringId(
			mResourceClass, "mg_get_trans_id_fail");
	public static final int msgMethodNotSupported = ViewUtil.getStringId(
			mResourceClass, "mg_method_not_supported");

	public static final int msgSmsCharges = ViewUtil.getStringId(
			mResourceClass, "mg_sms_charges");
	public static final int msgSmsSending = ViewUtil.getStringId(
			mResourceClass, "mg_sms_sending");
	public static final int msgSmsInstruction = ViewUtil.getStringId(
			mResourceClass, "mg_sms_instruction");
	public static final int msgSmsXLInstruction = ViewUtil.getStringId(
			mResourceClass, "mg_sms_xl_instruction");

	public static final int msgLogoutConfirm = ViewUtil.getStringId(
			mResourceClass, "mg_logout_confirm");
	public static final int msgReloginConfirm = ViewUtil.getStringId(
			mResourceClass, "mg_relogin_confirm");

	/**
	 * Set by setupHeader during onCreate; mHeaderView is null until then.
	 */
	private ActionBar mActionBar;
	private View mHeaderView;
	/**
	 * Cached session values; a null or empty value means getUsername, getFullname or getMgToken
	 * re-reads the preferences on the next call.
	 */
	private String mUsername;
	private String mFullname;
	private String mMgToken;

	/**
	 * At most one loading dialog is tracked; showLoadingDialogPrivate replaces it and
	 * hideLoadingDialogPrivate dismisses it, but the reference is never cleared.
	 */
	private Dialog mLoadingDialog;

	/**
	 * Reads the preferences only when the cache is null or empty, so a stored empty username is
	 * re-read on every call while a non-empty one is read once and then served from the field.
	 */
	protected String getUsername() {
		if (mUsername == null) {
			mUsername = SharedPreferencesManager.getInstance(this)
					.loadLastUsername();
		} else if (mUsername.length() == 0) {
			mUsername = SharedPreferencesManager.getInstance(this)
					.loadLastUsername();
		}
		return mUsername;
	}

	/**
	 * Same lazy rule as getUsername, applied to the stored full name.
	 */
	protected String getFullname() {
		if (mFullname == null) {
			mFullname = SharedPreferencesManager.getInstance(this)
					.loadLastFullname();
		} else if (mFullname.length() == 0) {
			mFullname = SharedPreferencesManager.getInstance(this)
					.loadLastFullname();
		}
		return mFullname;
	}

	/**
	 * Same lazy rule, applied to the stored token; displayUserName treats a non-empty token as a
	 * signed-in session.
	 */
	protected String getMgToken() {
		if (mMgToken == null) {
			mMgToken = SharedPreferencesManager.getInstance(this)
					.loadMgToken();
		} else if (mMgToken.length() == 0) {
			mMgToken = SharedPreferencesManager.getInstance(this)
					.loadMgToken();
		}
		return mMgToken;
	}

	/**
	 * The header is built straight after super.onCreate, so it is in place before a subclass's own
	 * onCreate code runs past its super call.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupHeader();
	}

	private void setupHeader() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent because the ActionBar hosts it as its custom view below.
		mHeaderView = inflater.inflate(mHeaderId, null);

		mActionBar = getActionBar();
		// Hiding the home icon and title while enabling the custom view leaves the inflated header
		// as the only action-bar content.
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(mHeaderView);

		// set onClicklistener
		View backLayout = mHeaderView.findViewById(mHeaderBackLayoutId);
		// A tap on the back area reaches mClickHandler, which finishes this activity.
		backLayout.setOnClickListener(mClickHandler);
	}

	/**
	 * The name is passed as the format argument of lblWelcomingMessage; mHeaderView must already
	 * exist, so this works only after onCreate.
	 */
	protected void setUserName(String userName) {
		TextView textView = (TextView) mHeaderView
				.findViewById(mHeaderUserTextId);
		textView.setText(getString(lblWelcomingMessage, userName));
	}

	/**
	 * Unlike the lazy getters, this always re-reads all three values and overwrites the caches.
	 * The name is shown only when the token is non-empty, with the full name preferred and the
	 * username as fallback: token "t", full name "" and username "ana" shows "ana"; an empty token
	 * leaves the header text unchanged.
	 */
	protected void displayUserName() {

		mUsername = SharedPreferencesManager.getInstance(this)
				.loadLastUsername();
		mFullname = SharedPreferencesManager.getInstance(this)
				.loadLastFullname();
		mMgToken = SharedPreferencesManager.getInstance(this)
				.loadMgToken();

		if (mMgToken != null && mMgToken.length() > 0) {
			if (mFullname != null) {
				if (mFullname.length() > 0) {
					setUserName(mFullname);
				} else if (mUsername != null && mUsername.length() > 0) {
					setUserName(mUsername);
				}
			} else {
				if (mUsername != null && mUsername.length() > 0) {
					setUserName(mUsername);
				}
			}
		}
	}

	/**
	 * One listener is shared by the header views; the id check limits finishing to the back
	 * layout.
	 */
	private OnClickListener mClickHandler = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// mHeaderBackLayoutId is the same id used to find the view in setupHeader, so this
			// matches only that view.
			if (v.getId() == mHeaderBackLayoutId) {
				finish();
			}
		}
	};

	/**
	 * Builds a new dialog on each call and must run on the UI thread; showStatusDialog guarantees
	 * that.
	 */
	private void showStatusDialogPrivate(String aMessage,
			final boolean aExitActivityWhenClicked) {
		final Dialog popupDialog = new Dialog(BaseActivity.this);
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(mPopupStatusId);
		popupDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		Button btnOk = (Button) popupDialog.findViewById(mButtonOkId);
		TextView tvStatus = (TextView) popupDialog.findViewById(mLabelStatusId);
		tvStatus.setText(aMessage);

		// Pressing OK always dismisses; finishing the activity as well depends on the flag
		// captured when the dialog was built.
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupDialog.dismiss();
				if (aExitActivityWhenClicked) {
					finish();
				}
			}
		});

		// Only outside touches are blocked; the dialog is still cancelable, whereas the loading
		// dialog also sets setCancelable(false).
		popupDialog.setCanceledOnTouchOutside(false);
		popupDialog.show();
	}

	/**
	 * Posts the build to the UI thread so network or worker code can report a status; on the UI
	 * thread itself runOnUiThread runs it at once.
	 */
	protected void showStatusDialog(final String aMessage,
			final boolean aExitActivityWhenClicked) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showStatusDialogPrivate(aMessage, aExitActivityWhenClicked);
			}
		});
	}

	/**
	 * OK dismisses the dialog and runs aOnOk through PopupOnOkListener; Cancel dismisses it and
	 * finishes the activity only when aExitActivityIfNo is true.
	 */
	private void showYesNoDialogPrivate(String aMessage, IOnOkListener aOnOk,
			final boolean aExitActivityIfNo) {
		final Dialog popupDialog = new Dialog(this);
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(mPopupYesnoId);
		popupDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		Button btnOk = (Button) popupDialog.findViewById(mButtonOkId);
		Button btnCancel = (Button) popupDialog.findViewById(mButtonCancelId);
		TextView tvStatus = (TextView) popupDialog.findViewById(mLabelStatusId);
		tvStatus.setText(aMessage);

		// aOnOk is called without a null check, so callers pass a listener.
		btnOk.setOnClickListener(new PopupOnOkListener(popupDialog, aOnOk));
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupDialog.dismiss();
				if (aExitActivityIfNo) {
					finish();
				}
			}
		});

		popupDialog.setCanceledOnTouchOutside(false);
		popupDialog.show();
	}

	/**
	 * Being static, it keeps only the dialog and the listener rather than the enclosing activity;
	 * it dismisses before calling onOk.
	 */
	private static class PopupOnOkListener implements OnClickListener {
		private final Dialog mDialog;
		private final IOnOkListener mListener;

		public PopupOnOkListener(Dialog aDialog, IOnOkListener aListener) {
			mDialog = aDialog;
			mListener = aListener;
		}

		@Override
		public void onClick(View v) {
			mDialog.dismiss();
			mListener.onOk();
		}
	}

	/**
	 * UI-thread wrapper for showYesNoDialogPrivate, with the same threading rule as
	 * showStatusDialog.
	 */
	protected void showYesNoDialog(final String aMessage,
			final IOnOkListener aOnOk, final boolean aExitActivityIfNo) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showYesNoDialogPrivate(aMessage, aOnOk, aExitActivityIfNo);
			}
		});
	}

	/**
	 * @param message
	 * @param interruptIfExists
	 * @return TError.KErrNone if loading dialog has been shown. TError.KErrInUse if
	 *         loading dialog has been shown and @param interruptIfExists is false.
	 *         If @param interruptIfExists is true, current loading dialog is
	 *         interrupted.
	 */
	private TError showLoadingDialogPrivate(String message,
			boolean interruptIfExists) {
		// Three cases: a showing dialog with interruptIfExists false returns KErrInUse and stays
		// as it is; a showing dialog with true is dismissed; a hidden one is dismissed too. In the
		// last two cases a new dialog replaces the old one, so a second call with true swaps the
		// message.
		if (mLoadingDialog != null) {
			if (mLoadingDialog.isShowing() && !interruptIfExists) {
				return TError.KErrInUse;
			} else if (mLoadingDialog.isShowing() && interruptIfExists) {
				mLoadingDialog.dismiss();
			} else {
				mLoadingDialog.dismiss();
			}
		}

		// A new dialog is built every time rather than reusing the old one, so the text and
		// animation always start fresh.
		mLoadingDialog = new Dialog(this);
		mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mLoadingDialog.setContentView(mPopupLoadingId);

		ImageView loadingImg = (ImageView) mLoadingDialog
				.findViewById(mLoadingImageId);
		Animation rotation = AnimationUtils.loadAnimation(this,
				mLoadingAnimId);
		// An infinite repeat keeps the spinner turning until the dialog is dismissed.
		rotation.setRepeatCount(Animation.INFINITE);
		loadingImg.startAnimation(rotation);

		mLoadingDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		TextView tvStatus = (TextView) mLoadingDialog
				.findViewById(mLabelStatusId);
		tvStatus.setText(message);

		mLoadingDialog.setCanceledOnTouchOutside(false);
		// Neither back nor outside touch closes it; only hideLoadingDialog or a replacing call
		// removes it.
		mLoadingDialog.setCancelable(false);
		mLoadingDialog.show();

		return TError.KErrNone;
	}

	/**
	 * Shows the loading dialog on the UI thread. If a loading dialog is
	 * already shown and interruptIfExists is false, nothing changes;
	 * otherwise the current loading dialog is replaced.
	 */
	protected void showLoadingDialog(final String message,
			final boolean interruptIfExists) {
		// The TError from the private method is dropped here, so callers cannot tell when
		// KErrInUse left the old dialog in place.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showLoadingDialogPrivate(message, interruptIfExists);
			}
		});
	}

	/**
	 * Does nothing if no dialog was ever created or it is already hidden, so extra hide calls are
	 * harmless.
	 */
	private void hideLoadingDialogPrivate() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Posted to the UI thread like the show call; posts run in order, so a show followed by a hide
	 * from one thread ends with the dialog hidden.
	 */
	protected void hideLoadingDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				hideLoadingDialogPrivate();
			}
		});
	}

	/**
	 * 
	 * @param aResponse
	 * @return false if the response doesn't pass next requirements:
	 * 		1. not null.
	 * 		2. Has no connection problem (status code not negative).
	 * 		3. Contains content from server.
	 */
	protected boolean validateResponse(JHttpResponse aResponse) {
		// Checks run in order, and the first failure shows one status dialog that does not exit
		// and returns false. A status of -1 shows lblConnectionProblem; a status of 500 with
		// content passes, because only negative codes are rejected.
		boolean aValid = false;
		if (aResponse == null) {
			Log.d(KTag, "aResponse==null");
			showStatusDialog(getString(lblCantReceiveMessage), false);

		} else {
			int aResponseCode = aResponse.StatusCode();
			Log.d(KTag, "aResponseCode - status code: " + aResponseCode);
			// A negative status code marks a connection-level failure rather than an HTTP status
			// from the server.
			if (aResponseCode < 0) {
				showStatusDialog(getString(lblConnectionProblem), false);

			} else {
				byte[] content = aResponse.Content();
				if (content == null) {
					Log.d(KTag, "content==null");
					showStatusDialog(getString(lblCantReadMessage), false);

				} else {
					// Decodes the body with the platform default charset purely for the debug log;
					// aValid is set only after content is known to be non-null.
					Log.d(KTag, "content: " + new String(content));
					aValid = true;
				}
			}
		}
		return aValid;
	}
}
