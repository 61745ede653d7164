/*
 * Main activity of a cocos2d-x Lua game, connecting the native engine to the Raltatec SDK and the
 * channel layer. onCreate initialises PlatformManager, the message box and crash helpers,
 * ChannelManager and the SDK in that order, so later lifecycle callbacks find everything set up.
 * Lifecycle, intent, state and permission callbacks are forwarded to the SDK or ChannelManager.
 * Login results, whether from onActivityResult or onAuthenticated, are reported to native code as
 * a message with state 1, the channel id, action login and the member id.
 */
package com.veldavia.gcld;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.veldavia.common.platform.PlatformManager;
import com.veldavia.gcld.channel.ChannelManager;
import com.veldavia.gcld.helper.CrashHandler;
import com.veldavia.gcld.helper.MessageBox;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.core.manager.AuthenticationManagerListener;
import id.co.raltatec.android.sdk.core.manager.UpdateManagerListener;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.SUpdateInformation;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class gcld extends Cocos2dxActivity implements AuthenticationManagerListener, UpdateManagerListener{

    public static final String KTag = "InaRaltatec";
    /**
     * Most recently created instance, set in onCreate to give static access to the activity.
     */
    public static gcld ac;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ac = this;
        // Keeps the display on for as long as this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must come before Device.getUDID(String), which reads the activity from PlatformManager.
        PlatformManager.getInstance().init(this);
		MessageBox.setContext(getContext());
		MessageBox.setActivity(this);

		CrashHandler.setContext(getContext());
        // Creates the wrapped channel SDK; the ChannelManager calls in onResume, onPause and
        // onActivityResult depend on this having run.
        ChannelManager.getInstance().initChannelManager(this,getContext());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        }
        // The Raltatec SDK is created here, ahead of the lifecycle callbacks below that forward
        // to it.
        RaltatecAndroidSdk.getInstance(this).onCreate(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the navigation bar is drawn translucent over the game view.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // auto-rotate
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    static {
        // Loads the cocos2dlua native library when the class is initialised, before any instance
        // is created.
        System.loadLibrary("cocos2dlua");
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateGLSurfaceView() {
        // The engine base class takes its GL surface from here, so the game renders into a
        // LuaGLSurfaceView.
        return new LuaGLSurfaceView(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View decorView = getWindow().getDecorView();
        // Immersive full-screen flags are reapplied each time the window regains focus, and again
        // in onResume, so the system bars stay hidden after dialogs or app switches.
        if( hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChannelManager.getInstance().onResume();
		View decorView = getWindow().getDecorView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChannelManager.getInstance().onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The SDK is told the app is active after the base class starts, and in onStop it is told
        // before the base class stops, so the SDK's active span stays inside the visible period.
        RaltatecAndroidSdk.getInstance(this).events().onActivateApp(this);
    }

    @Override
    protected void onStop() {
        RaltatecAndroidSdk.getInstance(this).events().onDeactivateApp(this);
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        RaltatecAndroidSdk.getInstance(this).events().onSaveInstanceState(this, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        RaltatecAndroidSdk.getInstance(this).events().onRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        RaltatecAndroidSdk.getInstance(this).events().onNewIntent(this, intent);
    }

    @Override
    protected void onDestroy() {
        // The SDK is notified before the base class tears the activity down.
        RaltatecAndroidSdk.getInstance(this).events().onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);

        // Every result goes to the channel SDK first, whatever the request code, before the
        // Raltatec request codes below are matched.
        ChannelManager.getInstance().getChannelSdk().onActivityResult(aRequestCode, aResultCode, aData);

        Log.d(KTag, "aRequestCode aResultCode: " + aRequestCode + " " + aResultCode);
        // request codes: 1 = login, 4 = switch account, 3 = server selection
        if (aRequestCode == RaltatecAndroidSdk.KRequestLogin) {
            Log.d(KTag, "Coming from login()");
            if (aResultCode == Activity.RESULT_OK) {
                // IntentToMember may still return null with RESULT_OK, and that case only logs.
                SMember m = RaltatecAndroidSdk.IntentToMember(aData);
                if (m != null) {
                    Log.d(KTag, "member id: " + m.getId());
                    Log.d(KTag, "member username: " + m.getUsername());
                    Log.d(KTag, "member fullname: " + m.getFullname());

                    ChannelManager.nativeMessageBegin();
                    ChannelManager.nativeAddInt("state", 1);
                    ChannelManager.nativeAddString("channelId", ChannelManager.getInstance().getChannelId());
                    ChannelManager.nativeAddString("action", "login");
                    // The numeric member id is formatted with %d, so an id of 42 is sent as the
                    // string "42".
                    ChannelManager.nativeAddString("userId", String.format("%d", m.getId()));
                    ChannelManager.nativeMessageEnd();
                } else {
                    Log.d(KTag, "Member is null");
                }
            } else if (aResultCode == Activity.RESULT_CANCELED) {
                Log.d(KTag, "Operation is cancelled");
            }
        } else if (aRequestCode == 4) {
            Log.d(KTag, "Coming from switchAccount()");
            if (aResultCode == Activity.RESULT_OK) {
                SMember m = RaltatecAndroidSdk.IntentToMember(aData);
                if (m != null) {
                    Log.d(KTag, "member id: " + m.getId());
                    Log.d(KTag, "member username: " + m.getUsername());
                    Log.d(KTag, "member fullname: " + m.getFullname());
                } else {
                    Log.d(KTag, "Member is null");
                }
            } else if (aResultCode == Activity.RESULT_CANCELED) {
                Log.d(KTag, "Operation is cancelled");
            }
        } else if (aRequestCode == 3) {
            Log.d(KTag, "Coming from displayServerSelection()");
            if (aResultCode == Activity.RESULT_OK) {
                SGameServer gs = RaltatecAndroidSdk.IntentToServer(aData);
                if (gs != null) {
                    Log.d(KTag, "server id: " + gs.getId());
                    Log.d(KTag, "server name: " + gs.getName());
                    Log.d(KTag, "server address: " + gs.getAddress());
                    Log.d(KTag, "server base address: " + gs.getBaseAddress());
                } else {
                    Log.d(KTag, "Server is null");
                }
            } else if (aResultCode == Activity.RESULT_CANCELED) {
                Log.d(KTag, "Operation is cancelled");
            }
        }
    }

    @Override
    public void onAuthenticated(TError aError, String aMessage, SMember aMember) {
        Log.d(KTag, "onAuthenticated - start");

        // Success sends the same login message as a RESULT_OK login in onActivityResult.
        if (aError == TError.KErrNone) {
				ChannelManager.nativeMessageBegin();
				ChannelManager.nativeAddInt("state", 1);
				ChannelManager.nativeAddString("channelId", ChannelManager.getInstance().getChannelId());
				ChannelManager.nativeAddString("action", "login");
				ChannelManager.nativeAddString("userId", String.format("%d", aMember.getId()));
				ChannelManager.nativeMessageEnd();
        } else {
            Log.d(KTag, "onAuthenticated - error: "+aError.toString());
			// Any authentication error falls back to an interactive login through the channel SDK.
			ChannelManager.getInstance().login();
        }
    }

    @Override
    public void onUpdateInformationReceived(TError aError, SUpdateInformation aInfo) {
        Log.d(KTag, "onUpdateInformationReceived - start");
        // Cancellation and already-exists count as normal outcomes and are not logged as errors;
        // any other error is only logged.
        if (aError != TError.KErrNone
                && aError != TError.KErrCancel
                && aError != TError.KErrAlreadyExists) {
            Log.d(KTag, "onUpdateInformationReceived - error: "+aError.toString());
        }
    }

    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are handed to the SDK along with this activity.
        if (RaltatecAndroidSdk.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults, this, false, null)) {
        }
    }
}
