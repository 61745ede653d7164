/*
 * Runs a login screen that sends a username and password to the server and lets the user ask for a
 * password reset by email. Both requests go through one JHttpTaskManager: slot 0 for login and
 * slot 1 for reset. OnComplete routes each result by slot index to its handler. A successful login
 * saves the member's username, full name and token, reports a login event, and finishes with
 * RESULT_OK and a result intent. The loading-dialog overrides keep the login button disabled while
 * a request is pending.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.net.http.JHttpResponse;
import id.co.raltatec.android.net.http.JHttpTaskManager;
import id.co.raltatec.android.net.http.MHttpTaskManagerListener;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.MgSdkIntentFactory;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.net.MgSdkRequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.AuthenticationResponse;
import id.co.raltatec.android.sdk.core.net.response.ResetPasswordResponse;

public class RaltatecLoginActivity extends BaseActivity implements MHttpTaskManagerListener {
	private static final String KTag = "RaltatecLoginActivity";
	
	/**
	 * Created in onCreate with 2 and this activity as listener. Results come back through
	 * OnComplete with the slot index that was executed.
	 */
	JHttpTaskManager mHttpManager;
	
	private final int mActivityLoginLayoutId = ViewUtil.getLayoutId("activity_login");
	private final int mButtonLoginId = ViewUtil.getId("btnLogin");
	private final int mButtonOkId = ViewUtil.getId("btnOk");
	private final int mEditUsernameId = ViewUtil.getId("edtUsername");
	private final int mEditPasswordId = ViewUtil.getId("edtPassword");
	private final int mPopupForgetPasswordId = ViewUtil.getLayoutId("popup_raltatec_email");
	private final int mTextForgetPasswordId = ViewUtil.getId("txtForgotPassword");
	
    /**
     * Kept as a field so the loading-dialog overrides can toggle it. It is assigned in onCreate,
     * so those overrides must not run before then.
     */
    private Button mBtnLogin;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(KTag, "onCreate - created");
        
        mHttpManager = new JHttpTaskManager(2, this);
        
        setContentView(mActivityLoginLayoutId);
        
        final EditText edtUsername = (EditText)findViewById(mEditUsernameId);
        final EditText edtPassword = (EditText)findViewById(mEditPasswordId);
		TextView txtForgetPassword = (TextView)findViewById(mTextForgetPasswordId);
		
		// Prefills the last username saved after a successful login. A null or empty value leaves
		// the field as the layout defines it.
		String lastUsername = SharedPreferencesManager.getInstance(this).loadLastUsername();
		if(lastUsername != null && lastUsername.length() > 0){
			edtUsername.setText(lastUsername);
		}
		
		mBtnLogin = (Button)findViewById(mButtonLoginId);
		mBtnLogin.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
                String uname = edtUsername.getText().toString();
                String pwd = edtPassword.getText().toString();
                
                // Only empty strings are rejected, so whitespace-only input counts as filled and
                // is sent.
                if(uname.isEmpty() || pwd.isEmpty()){
                	showStatusDialog(getString(msgBlankUsernamePassword), false);
                } else {
					// Showing the dialog first disables the button, so a second tap cannot start
					// another authentication while this one is pending.
					showLoadingDialog(getString(msgConnectingToRaltatec), true);
					authenticateRaltatec(uname, pwd);
                }
			}
		});
		
		txtForgetPassword.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				showForgetPasswordDialog();
			}
		});
    }
    
    /**
     * Loads the authentication package into slot 0 and runs it; the answer arrives later in
     * OnComplete with index 0.
     */
    private void authenticateRaltatec(String aUsername, String aPassword){
		mHttpManager.SetPckg(0, MgSdkRequestFactory.GetMgAuthenticationRequestPckg(RaltatecLoginActivity.this, aUsername, aPassword));
		mHttpManager.Execute(0, true);
	}
	
	private void resetPassword(String aEmail) 
	{
		mHttpManager.SetPckg(1, MgSdkRequestFactory.GetPasswordResetRequestPckg(RaltatecLoginActivity.this, aEmail));
		mHttpManager.Execute(1, true);
	}
	
	/**
	 * Builds a new untitled dialog on each call, sized to its content and closed by a touch
	 * outside it.
	 */
	public void showForgetPasswordDialog(){
		
		final Dialog popupDialog = new Dialog(this);
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(mPopupForgetPasswordId);
		popupDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		final Button btnOk = (Button)popupDialog.findViewById(mButtonOkId);
		final EditText edtEmail = (EditText)popupDialog.findViewById(mEditUsernameId);
		
		btnOk.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{

				String email = edtEmail.getText().toString();
				// Empty is checked before the Android email pattern. The popup stays open on
				// either failure and is dismissed only once a reset request is sent.
				if(email.isEmpty()){
					showStatusDialog(getString(lblPleaseEnterAnEmail), false);
				} else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
					showStatusDialog(getString(lblEmailIsNotValid), false);
				} else {
					popupDialog.dismiss();
					showLoadingDialog(getString(msgConnectingToRaltatec), true);
					resetPassword(email);
				}
			}
		});

		popupDialog.setCanceledOnTouchOutside(true);
		popupDialog.show();
	}
    
    /**
     * Picks a message by error code. For example, KErrAccessDenied shows the wrong-credentials
     * text, KErrUnknown the server error, and any other non-KErrNone code the generic problem
     * text. Each branch hides the loading dialog before showing a message or finishing.
     */
    private void handleLoginRequest(JHttpResponse aResponse)
    {
    	AuthenticationResponse authResponse = MgSdkResponseParser.ToAuthenticationResponse(aResponse.Content());
		if (authResponse == null) {
			Log.d(KTag, "authResponse==null");
			hideLoadingDialog();
			showStatusDialog(getString(lblCantReadMessage), false);
		} else {
			int err = authResponse.getError();
			if(err != TError.KErrNone.Number()){
				hideLoadingDialog();
				if(err == TError.KErrAccessDenied.Number()){
					showStatusDialog(getString(msgWrongUsernameOrPassword), false);
				} else if(err == TError.KErrUnknown.Number()){
					showStatusDialog(getString(msgErrorServer), false);
				} else {
					showStatusDialog(getString(msgUnknownProblem), false);
				}
			} else {
				Log.d(KTag, "MHttpTaskManagerListener::OnComplete - error: " + authResponse.getError());
				Log.d(KTag, "MHttpTaskManagerListener::OnComplete - message: " + authResponse.getMessage());
				
				SMember m = authResponse.getMember();
				// A success code without a member counts as a failure, since the saved state and
				// the result intent both need its fields.
				if(m == null){
					Log.d(KTag, "member==null");
					hideLoadingDialog();
					showStatusDialog(getString(lblCantSaveLoginStatus), false);
				} else {
					Log.d(KTag, "MHttpTaskManagerListener::OnComplete - member.id: " + m.getId());
					
					// The username stored is the one the server returned, and onCreate prefills it
					// on the next launch.
					SharedPreferencesManager.getInstance(this).saveLastUsername(m.getUsername());
					SharedPreferencesManager.getInstance(this).saveLastFullname(m.getFullname());
					SharedPreferencesManager.getInstance(this).saveMgToken(m.getToken());
					
					RaltatecAndroidSdk.getInstance(this).events().onLogin(m.getUsername(), "Platform");
					
					Log.d(KTag, "OnComplete - finishing");
					
					hideLoadingDialog();
					Intent i = MgSdkIntentFactory.GetLoginResultIntent(m.getId(), m.getUsername(), m.getFullname(), m.getToken());
					setResult(RESULT_OK, i);
					finish();
				}
			}
		}
    }
    
    private void handleResetPasswordRequest(JHttpResponse aResponse)
    {
		// Hidden before parsing because every branch below ends the pending state, including the
		// one that opens a web view.
		hideLoadingDialog();
		ResetPasswordResponse resetPwResponse = MgSdkResponseParser.ToResetPasswordRequestResponse(aResponse.Content());
		if (resetPwResponse== null) {
			Log.d(KTag, "emailResetResponse==null");
			showStatusDialog(getString(lblCantReadMessage), false);
		} else {
			Log.d(KTag, "MHttpTaskManagerListener::OnComplete - error: " + resetPwResponse.getError());
			Log.d(KTag, "MHttpTaskManagerListener::OnComplete - message: " + resetPwResponse.getMessage());
			Log.d(KTag, "MHttpTaskManagerListener::OnComplete - message: " + resetPwResponse.getUrl());
			int err = resetPwResponse.getError();
			if(err == TError.KErrNone.Number()){
				Log.d(KTag, "password reset");
				showStatusDialog(getString(lblSuccessfulResetPassword), false);
			} else if(err == TError.KErrAccessDenied.Number()){
				Log.d(KTag, "opening webview");
				Intent i = new Intent(RaltatecLoginActivity.this, WebviewActivity.class);
				i.putExtra("id.co.raltatec.android.sdk.webview.url", resetPwResponse.getUrl());
				startActivity(i);
			} else {
				Log.d(KTag, "error unknown");
				showStatusDialog(getString(msgUnknownProblem), false);
			}
		}
    }

	@Override
	public void OnComplete(JHttpTaskManager aManager, int aIndex, JHttpResponse aResponse) {
		Log.d(KTag, "OnComplete");
		
		// When validateResponse fails, only the loading dialog is hidden here and neither handler
		// runs. An index other than 0 or 1 leaves the loading dialog shown.
		boolean valid = validateResponse(aResponse);
		if(!valid){
			hideLoadingDialog();
		} else if(aIndex == 0){
			handleLoginRequest(aResponse);
		} else if(aIndex == 1){
			handleResetPasswordRequest(aResponse);
		}
	}

	@Override
	public void OnCancelled(JHttpTaskManager aManager, int aIndex) {}

	@Override
	public void showLoadingDialog(String aMessage, boolean aInterruptIfExists) {
		// Button state follows the dialog, so every path that ends a request must call
		// hideLoadingDialog to make the button usable again.
		mBtnLogin.setEnabled(false);
		super.showLoadingDialog(aMessage, aInterruptIfExists);
	}

	@Override
	public void hideLoadingDialog() {
		mBtnLogin.setEnabled(true);
		super.hideLoadingDialog();
	}

	@Override
	public void OnProgress(JHttpTaskManager aManager, int aIndex, double aPercentage) {
		Log.d(KTag, "OnProgress - aPercentage: " + aPercentage);
	}
}
