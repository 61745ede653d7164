/*
 * Implements the game's channel interface on top of the Raltatec SDK, plus Facebook login, link
 * sharing and app invites. initSDK stores the activity and sets up Facebook, which creates one
 * CallbackManager that the login manager, the share dialog and every invite dialog register with.
 * The host activity must forward onActivityResult here so that those Facebook callbacks fire.
 * Native code sends commands either as direct calls (login, logout, pay) or as key/value pairs
 * through transform, whose JSON values are parsed into SDK or Facebook calls. Outcomes come back
 * asynchronously from listeners and callbacks, never as return values.
 */
package com.veldavia.gcld.channel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.veldavia.common.IChannelSdk;
import com.veldavia.gcld.channel.ChannelManager;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.core.manager.AuthenticationManagerListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges game calls to the Raltatec SDK and Facebook. Results go back to native code as
 * ChannelManager messages, each framed by nativeMessageBegin and nativeMessageEnd.
 */
public class Raltatec implements IChannelSdk {

    Activity activity;
    /**
     * Log tag used by most log calls in this class; transform and its playerInfo branch log under
     * their own tags.
     */
    public String TAG = "InaRaltatec";
    LoginManager loginManager;
    /**
     * Shared by the login, share and invite callbacks; it stays null until initSDK has run
     * initFacebook, so onActivityResult fails before that.
     */
    public CallbackManager callbackManager;
    /**
     * Created once in initFacebook and reused by every share call.
     */
    ShareDialog shareDialog;

    @Override
    public void initSDK(Activity gameActivity, Context context) {
        // Every other method hands this activity to RaltatecAndroidSdk.getInstance, so initSDK
        // must run before any of them.
        activity = gameActivity;
        // Logs one debug line per signing key hash; an empty list logs nothing.
        List<String> keyHashes = NAppUtils.GetKeyHash(activity);
        for(String key : keyHashes){
            Log.d(TAG, "Keyhash: " + key);
        }

        // Runs after the activity field is set, and uses the same activity for the Facebook SDK
        // and the share dialog.
        initFacebook(gameActivity, context);

    }

    @Override
    public void destorySdk() {

    }

    public void showAccountCenter()
    {
        RaltatecAndroidSdk.getInstance(activity).displayUserCenter();
    }
    @Override
    public void userLogin() {
        // runOnUiThread runs the login at once when already on the UI thread and otherwise posts
        // it, so this method can return before login starts.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RaltatecAndroidSdk.getInstance(activity).login();
            }
        });

    }

    @Override
    public void userLogout() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RaltatecAndroidSdk.getInstance(activity).logout(new RaltatecAndroidSdk.ILogoutListener() {
                    @Override
                    public void onLogoutResult(boolean result) {
                        // Only a successful logout sends a message; a false result reaches native
                        // code as silence.
                        if (result) {
                            ChannelManager.nativeMessageBegin();
                            ChannelManager.nativeAddInt("state", 1);
                            ChannelManager.nativeAddString("channelId", ChannelManager.getInstance().getChannelId());
                            ChannelManager.nativeAddString("action", "logout");
                            ChannelManager.nativeMessageEnd();
                        }
                    }
                });
            }
        });

    }

    @Override
    public void guestLogin() {

        // The activity must implement AuthenticationManagerListener, or this cast throws
        // ClassCastException; unlike login and logout, the call is not moved to the UI thread.
        RaltatecAndroidSdk.getInstance(activity).authenticate((AuthenticationManagerListener)activity);
    }


    @Override
    public void pay(String uid, String playerId, String playerName, String serverId, String args ){
        // Each argument is logged at error level; only playerId and the level parsed from args
        // reach purchase.
        Log.e(TAG,"aaaaa "+uid);
        Log.e(TAG,"bbbbb "+playerId);
        Log.e(TAG,"ccccc "+playerName);
        Log.e(TAG,"ddddd "+serverId);
        Log.e(TAG,"eeeee "+args);



        try {
            // args must be a JSON object with a numeric playerLv, e.g. {"playerLv":"12"} gives
            // purchase(12, playerId). Bad JSON or a missing key is caught and nothing is bought,
            // but a non-numeric level throws NumberFormatException, which is not caught here and
            // goes to the caller.
            JSONObject object = new JSONObject(args);
            int playerLv = Integer.parseInt(object.getString("playerLv"));
            Log.e(TAG,"player level: "+args);
            RaltatecAndroidSdk.getInstance(activity).purchase(playerLv, playerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }



    }

    /**
     * @param key 操作类型，决定了 value 的解析方式
     * @param value 参数，其含义由 key 决定
     */
    public void transform(String key, String value) {
        // Keys are checked by separate if statements with no else; since the keys differ, at most
        // one branch runs. A null key throws at the first equals, and an unknown key does nothing
        // beyond this log line.
        Log.v("transform", String.format("%s,%s", key, value));
        if (key.equals("playerLevel")) {
            try {
                // Here the value is a plain integer string, not JSON: "35" gives
                // onAchieveLevel(35). The broad catch also absorbs NumberFormatException.
                RaltatecAndroidSdk.getInstance(activity).events().onAchieveLevel(Integer.parseInt(value));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if(key.equals("achievement")){
            RaltatecAndroidSdk.getInstance(activity).openGPGSAchievements();
        }

        if (key.equals("share")) {
            try {
                // Expects name, description, caption, url and picurl; any missing key throws
                // JSONException, so no dialog opens and no share message is sent.
                JSONObject object = new JSONObject(value);
                String name = object.getString("name");
                String description = object.getString("description");
                String caption = object.getString("caption");
                String link = object.getString("url");
                String picture = object.getString("picurl");

                share(name, caption, description, link, picture);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(key.equals("updatePlayerInfo")){
            try {
                JSONObject object = new JSONObject(value);
                String playerId = object.getString("playerId");
                String level = object.getString("level");
                String nickName = object.getString("nickName");
                String serverId = object.getString("serverId");
                String vipLevel = object.getString("vipLevel");

                // serverId, level and vipLevel must be numeric strings, e.g.
                // {"serverId":"3","level":"20","vipLevel":"1",...} gives setServerInfo(3,
                // playerId, nickName, 20, 1). A non-numeric one throws NumberFormatException,
                // which escapes this JSONException catch.
                RaltatecAndroidSdk.getInstance(activity).setServerInfo(Long.parseLong(serverId),playerId,nickName,Long.parseLong(level),Long.parseLong(vipLevel));
                Log.v("updatePlayerInfo", String.format("%s,%s,%s,%s,%s",vipLevel, playerId, level, nickName, serverId));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(key.equals("invite")) {
            try {
                JSONObject object = new JSONObject(value);
                // id is reported to the SDK's invite event and url becomes the app link of the
                // invite.
                String referralId = object.getString("id");
                String referralDataUrl = object.getString("url");

                inviteFriends(referralId, referralDataUrl);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(key.equals("like")) {

        }

    }

    public void onResume(){
        // Both lifecycle hooks pass the stored activity to the SDK event tracker, so they need
        // initSDK to have run.
        RaltatecAndroidSdk.getInstance(activity).events().onResume(activity, "MainActivity");
    }

    public void onPause(){
        RaltatecAndroidSdk.getInstance(activity).events().onPause(activity);
    }

    private void initFacebook(Activity gameActivity, Context context){
        // The Facebook SDK is initialized before LoginManager and ShareDialog are used.
        FacebookSdk.sdkInitialize(gameActivity);

        loginManager = LoginManager.getInstance();
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(gameActivity);

        // A successful login sends a login message with the Facebook user id and access token;
        // cancel and error are only logged, so native code gets no message for them.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                ChannelManager.nativeMessageBegin();
                ChannelManager.nativeAddInt("state", 1);
                ChannelManager.nativeAddString("channelId", ChannelManager.getInstance().getChannelId());

                ChannelManager.nativeAddString("action", "login");
                ChannelManager.nativeAddString("uid", loginResult.getAccessToken().getUserId());
                ChannelManager.nativeAddString("accessToken", loginResult.getAccessToken().getToken());

                ChannelManager.nativeMessageEnd();

            }

            @Override
            public void onCancel() {
                Log.e(TAG, "onCancel");
            }

            @Override
            public void onError(FacebookException e) {
                Log.e(TAG, "onError");
            }
        });
        // Success reports shareSucceed, while cancel and error both report shareFailed; state is 1
        // in all three messages, so the action string is what tells them apart.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.e(TAG, "Sharer onSuccess");
                ChannelManager.nativeMessageBegin();
                ChannelManager.nativeAddInt("state", 1);
                ChannelManager.nativeAddString("channelId", ChannelManager.getInstance().getChannelId());
                ChannelManager.nativeAddString("action", "shareSucceed");
                ChannelManager.nativeMessageEnd();
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "Sharer onCancel");
                ChannelManager.nativeMessageBegin();
                ChannelManager.nativeAddInt("state", 1);
                ChannelManager.nativeAddString("channelId", ChannelManager.getInstance().getChannelId());
                ChannelManager.nativeAddString("action", "shareFailed");
                ChannelManager.nativeMessageEnd();
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "Sharer onError");
                ChannelManager.nativeMessageBegin();
                ChannelManager.nativeAddInt("state", 1);
                ChannelManager.nativeAddString("channelId", ChannelManager.getInstance().getChannelId());
                ChannelManager.nativeAddString("action", "shareFailed");
                ChannelManager.nativeMessageEnd();
            }
        });
    }



    public void share(String name, String caption, String description, String link, String picture) {
        // When the platform can't show a link share, nothing is shown and no share message is
        // sent.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // The caption becomes the content title; link and picture go through Uri.parse.
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(caption)
                    .setContentDescription(
                            description
                    )
                    .setContentUrl(Uri.parse(link))
                    .setImageUrl(Uri.parse(picture))
                    .build();
            Log.e(TAG,"picture "+picture);
            shareDialog.show(linkContent);
        }

    }

    public void inviteFriends(String userId, String referralDataUrl)
    {
        // When invites can't be shown, the method does nothing: no dialog, no SDK event and no
        // message.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(referralDataUrl)
                    .build();
            // Each call builds a new dialog and registers it on the shared callbackManager, so
            // results arrive through onActivityResult like the other Facebook flows.
            AppInviteDialog appInviteDialog = new AppInviteDialog(activity);
            appInviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onSuccess(AppInviteDialog.Result result) {
                    Log.e(TAG, "AppInviteDialog onSuccess"+result.getData().toString());
                    ChannelManager.nativeMessageBegin();
                    ChannelManager.nativeAddInt("state", 1);
                    ChannelManager.nativeAddString("channelId", ChannelManager.getInstance().getChannelId());
                    ChannelManager.nativeAddString("action", "inviteSucceed");
                    ChannelManager.nativeMessageEnd();

                }

                @Override
                public void onCancel() {
                    Log.e(TAG, "AppInviteDialog onCancel");
                    ChannelManager.nativeMessageBegin();
                    ChannelManager.nativeAddInt("state", 1);
                    ChannelManager.nativeAddString("channelId", ChannelManager.getInstance().getChannelId());
                    ChannelManager.nativeAddString("action", "inviteFailed");
                    ChannelManager.nativeMessageEnd();

                }

                @Override
                public void onError(FacebookException e) {
                    Log.e(TAG, "AppInviteDialog onError");
                    ChannelManager.nativeMessageBegin();
                    ChannelManager.nativeAddInt("state", 1);
                    ChannelManager.nativeAddString("channelId", ChannelManager.getInstance().getChannelId());
                    ChannelManager.nativeAddString("action", "inviteFailed");
                    ChannelManager.nativeMessageEnd();

                }
            });
            appInviteDialog.show(content);
            // The invite event is sent as soon as the dialog is shown, before the user finishes it
            // and whatever the outcome.
            RaltatecAndroidSdk.getInstance(activity).events().onInvite(userId,"Facebook App Invites");
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returns whether the CallbackManager handled this request; the host activity must call
        // this from its own onActivityResult.
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
