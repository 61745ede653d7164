/*
 * Runs a registration form that checks its fields on the device, then sends one registration
 * request through slot 0 of a JHttpTaskManager. OnComplete parses the answer and maps server error
 * codes to messages. On success it stores the member's details the way login does, then finishes
 * with RESULT_OK and a login result intent. The loading-dialog overrides keep the register button
 * disabled while the request is pending.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.net.http.JHttpResponse;
import id.co.raltatec.android.net.http.JHttpTaskManager;
import id.co.raltatec.android.net.http.MHttpTaskManagerListener;
import id.co.raltatec.android.sdk.common.MgSdkIntentFactory;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.net.MgSdkRequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.MgRegistrationResponse;

public class RaltatecRegistrationActivity extends BaseActivity implements MHttpTaskManagerListener {
	private static final String KTag = "RaltatecRegistrationActivity";
	
	/**
	 * Created with 1 and this activity as listener. Only slot 0 is used, so every OnComplete
	 * result is a registration response.
	 */
	JHttpTaskManager mHttpManager;
	
	private final int mRegistrationActivityLayoutId = ViewUtil.getLayoutId("activity_register");
	private final int mButtonRegisterId = ViewUtil.getId("btnRegister");
	private final int mEditUsernameId = ViewUtil.getId("edtUsername");
	private final int mEditPasswordId = ViewUtil.getId("edtPassword");
	private final int mEditPasswordConfId = ViewUtil.getId("edtPasswordConf");
	private final int mEditEmailId = ViewUtil.getId("edtEmail");

    /**
     * Kept as a field so the loading-dialog overrides can toggle it. It is assigned in onCreate
     * right after setContentView.
     */
    private Button mBtnRegister;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(KTag, "onCreate - created");
        
        mHttpManager = new JHttpTaskManager(1, this);
        
        setContentView(mRegistrationActivityLayoutId);
        mBtnRegister = (Button)findViewById(mButtonRegisterId);
        
        final EditText edtUsername = (EditText)findViewById(mEditUsernameId);
        final EditText edtPassword = (EditText)findViewById(mEditPasswordId);
        final EditText edtPasswordConf = (EditText)findViewById(mEditPasswordConfId);
        final EditText edtEmail = (EditText)findViewById(mEditEmailId);
		
		mBtnRegister.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				final String uname = edtUsername.getText().toString();
				final String pwd = edtPassword.getText().toString();
				final String pwdConf = edtPasswordConf.getText().toString();
				final String email = edtEmail.getText().toString();
				
				// Checks run in order and the first failure wins. With all fields filled, an
				// invalid email and mismatched passwords, only the email message appears.
				// Whitespace-only fields count as filled.
				if(uname.isEmpty() || pwd.isEmpty() || pwdConf.isEmpty() || email.isEmpty()){
					showStatusDialog(getString(lblAllFieldsRequired), false);
				} else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
					showStatusDialog(getString(lblEmailIsNotValid), false);
				} else if(pwd.compareTo(pwdConf) != 0){
					showStatusDialog(getString(lblPasswordDoNotMatch), false);
				} else {					
					showLoadingDialog(getString(msgConnectingToRaltatec), true);
					register(uname, pwd, email);
				}
			}
		});
    }
    
	private void register(String aUsername, String aPassword, String aEmail) 
	{
		mHttpManager.SetPckg(0, MgSdkRequestFactory.GetRegistrationRequestPckg(RaltatecRegistrationActivity.this, aUsername, aPassword, aEmail));
		mHttpManager.Execute(0, true);
	}

	@Override
	public void OnComplete(JHttpTaskManager aManager, int aIndex, JHttpResponse aResponse) {
		Log.d(KTag, "OnComplete");
		
		// When validateResponse fails, only the loading dialog is hidden here and nothing is
		// parsed.
		boolean valid = validateResponse(aResponse);
		if(!valid){
			hideLoadingDialog();
		} else {
			MgRegistrationResponse regResponse = MgSdkResponseParser.ToRegistrationResponse(aResponse.Content());
			if(regResponse == null){
				Log.d(KTag, "regResponse==null");
				hideLoadingDialog();
				showStatusDialog(getString(lblCantReadMessage), false);
			} else {
				Log.d(KTag, "MHttpTaskManagerListener::OnComplete - error: " + regResponse.getError());
				Log.d(KTag, "MHttpTaskManagerListener::OnComplete - message: " + regResponse.getMessage());
				
				int err = regResponse.getError();
				// Each error branch first hides the loading dialog, which re-enables the register
				// button, then maps the code to one message. A code not listed gets the generic
				// problem text.
				if(err != TError.KErrNone.Number()){
					hideLoadingDialog();
					// -40, -50, -51 and -52 are registration-specific server error codes
					if(err == TError.KErrAlreadyExists.Number()){
						showStatusDialog(getString(lblUsernameAlreadyExist), false);
					} else if(err == TError.KErrAccessDenied.Number()){
						showStatusDialog(getString(msgWrongUsernameOrPassword), false);
					} else if(err == TError.KErrUnknown.Number()){
						showStatusDialog(getString(msgErrorServer), false);
					} else if(err == -40){
						showStatusDialog(getString(lblUsernameOrPasswordTooLong), false);
					} else if(err == -50){
						showStatusDialog(getString(lblUsernameOrPasswordTooShort), false);
					} else if(err == -51){
						showStatusDialog(getString(lblUsernameOrPasswordNotAllowed), false);
					} else if(err == -52){
						showStatusDialog(getString(msgEmailAlreadyUsed), false);
					} else {
						showStatusDialog(getString(msgUnknownProblem), false);
					}
				} else {
					SMember m = regResponse.getMember();
					// A success code without a member cannot be stored, so it is reported as a
					// failure and the activity stays open.
					if(m == null){
						Log.d(KTag, "member==null");
						hideLoadingDialog();
						showStatusDialog(getString(lblCantSaveLoginStatus), false);
					} else {
						Log.d(KTag, "MHttpTaskManagerListener::OnComplete - member.id: " + m.getId());
						
						// Stored through the same SharedPreferencesManager calls as after a login,
						// so the login screen later prefills this username.
						SharedPreferencesManager.getInstance(this).saveLastUsername(m.getUsername());
						SharedPreferencesManager.getInstance(this).saveLastFullname(m.getFullname());
						SharedPreferencesManager.getInstance(this).saveMgToken(m.getToken());
						
				 		hideLoadingDialog();
						// Finishes with the same login result intent as RaltatecLoginActivity, so
						// the caller gets id, username, full name and token. Unlike login, no
						// onLogin event is reported here.
						Intent i = MgSdkIntentFactory.GetLoginResultIntent(m.getId(), m.getUsername(), m.getFullname(), m.getToken());
						setResult(RESULT_OK, i);
						finish();
					}
				}
			}
		}
	}

	@Override
	public void OnCancelled(JHttpTaskManager aManager, int aIndex) {}
	
	@Override
	public void showLoadingDialog(String aMessage, boolean aInterruptIfExists) {
		// Disabled while a request is pending and re-enabled in hideLoadingDialog, so a second tap
		// cannot start another registration.
		mBtnRegister.setEnabled(false);
		super.showLoadingDialog(aMessage, aInterruptIfExists);
	}

	@Override
	public void hideLoadingDialog() {
		mBtnRegister.setEnabled(true);
		super.hideLoadingDialog();
	}

	@Override
	public void OnProgress(JHttpTaskManager aManager, int aIndex, double aPercentage) {

	}

}
