/*
 * Bridges the game's channel calls to the Raltatec SDK. A single shared instance wraps a Raltatec
 * object that initChannelManager creates, and most methods forward straight to it, so
 * initChannelManager must run before login, pay, lifecycle or account calls. updatePlayerInfo and
 * customAction report analytics events through RaltatecAndroidSdk, keyed by action strings sent
 * from the game. Results flow back to native code through the static native methods, as a message
 * opened by nativeMessageBegin, filled with typed key/value pairs, and closed by nativeMessageEnd.
 */
package com.veldavia.gcld.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import bolts.AppLinks;

import com.facebook.applinks.AppLinkData;
import com.veldavia.common.IChannelManager;
import com.veldavia.gcld.channel.sdk.Constants;
import com.veldavia.gcld.channel.sdk.Raltatec;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.NotifyRewardListener;
import id.co.raltatec.android.sdk.core.model.SReward;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelManager implements IChannelManager {
	/**
	 * Eagerly built single instance that gcld and the SDK callbacks reach through getInstance.
	 */
	private static final ChannelManager instance = new ChannelManager();
    private Context context;
    private Activity activity;
    private final String TAG = "ChannelManager";
    public int channelId = 0;
    private Raltatec channelSdk;
	public ChannelManager() {

	}
	
	public static ChannelManager getInstance(){
		return instance;
	}
	
	/**
	 * Stores the activity and context that updatePlayerInfo and customAction use later, then
	 * creates and initialises the wrapped SDK object; calling it again replaces that object.
	 */
	public void initChannelManager(Activity role,Context cxt){
		context = cxt;
		activity = role;

		channelSdk = new Raltatec();
		channelSdk.initSDK(activity, context);
	}
	
	/**
	 * Returns the build-time channel constant, which is the value sent as channelId in every
	 * native message.
	 */
	public String getChannelId(){
		return Constants.channel;
	}
	
	public Raltatec getChannelSdk(){
		return channelSdk;
	}
	
    public void initSDK(){

    }
    
    public void login(){
		Log.e(TAG,"@@@ user login ");
		channelSdk.userLogin();
    }
	public void loginWithSdkId(int a_id)
	{
	}

    public void autoRegist() {
        channelSdk.guestLogin();
    }

    public void logout(){
		channelSdk.userLogout();
    }

    public void destorySDK(){
		channelSdk.destorySdk();
    }
	public void transform(String strCode,String percentage) {
		channelSdk.transform(strCode,percentage);
	}
	/**
	 * Only uid is used; the other fields are just logged. If the inbound app link carries a
	 * referral query parameter, an invitation is reported for uid. Without an inbound link, the
	 * deferred app link is fetched asynchronously and checked the same way. A link without that
	 * parameter reports nothing.
	 */
	public void updatePlayerInfo(final String uid,final String playerId,String level,final String nickName,final String serverId){
		Log.e(TAG,uid +" "+ playerId +" "+level +" "+ nickName +" "+ serverId);
		Uri targetUrl =
				AppLinks.getTargetUrlFromInboundIntent(activity, activity.getIntent());
		if (targetUrl != null) {

			String refCode = targetUrl.getQueryParameter("referral");
			Log.i("Activity", "Referral Code: " + refCode);
			if( refCode != null ) {
				RaltatecAndroidSdk.getInstance(activity).events().onInvited(uid, "Facebook App Invites");
			}
		} else {
			Log.e("Activity","Referral Code == null ");
			AppLinkData.fetchDeferredAppLinkData(activity,
					new AppLinkData.CompletionHandler() {
						@Override
						public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
							if( appLinkData != null ) {
								Uri targetUri = appLinkData.getTargetUri();
								if( targetUri != null ) {
									String refCode = targetUri.getQueryParameter("referral");
									Log.i("Activity", "Referral Code: " + refCode);
									if (refCode != null) {
										RaltatecAndroidSdk.getInstance(activity).events().onInvited(uid, "Facebook App Invites");
									}
								}
							}
						}
					});
		}
	}
    public void pay(String uid,String playerId,String playerName,String serverId,String orderInfo){
		channelSdk.pay(uid,playerId,playerName,serverId,orderInfo);

    }

    public void onResume() {
		channelSdk.onResume();
    }
    
    public void onPause() {
		channelSdk.onPause();
    }
    
    /**
     * Dispatches on the exact, case-sensitive action name, and unknown names do nothing. The JSON
     * payload branches catch parse errors, but LevelUp, Recharge and EnterMainCity parse data as
     * an integer directly, so non-numeric data throws NumberFormatException out of this method.
     */
    public void customAction(String act, String data) {
		Log.v("customActioncustomActioncustomActioncustomAction",String.format("act:%s,data:%s",act,data));
		if( act.equals("CreateRole") ) {
			Log.v("customAction",String.format("act:%s,data:%s",act,data));
			try {
				JSONObject tmp = new JSONObject(data);

				String aClass = tmp.getString("characterClass");
				String aName = tmp.getString("characterName");

				RaltatecAndroidSdk.getInstance(activity).events().onCharacterCreation(aClass, aName);

				Log.v("CustomAction",String.format("act:%s,data:%s",act,data));
			}
			catch( JSONException e ) {
				e.printStackTrace();
			}
		}
		else if( act.equals("LevelUp") ) {
			int aLevel = Integer.parseInt(data);
			RaltatecAndroidSdk.getInstance(activity).events().onAchieveLevel(aLevel);
			Log.v("CustomAction",String.format("act:%s,data:%s",act,data));
		}
		else if( act.equals("EnterWorld") ) {
			RaltatecAndroidSdk.getInstance(activity).events().onCompleteTutorial();
			Log.v("CustomAction",String.format("act:%s,data:%s",act,data));
		}
		else if( act.equals("VipLevelUp") ) {
			try {
				JSONObject tmp = new JSONObject(data);

				// The playerLv value is discarded, but parsing it means a non-integer level throws
				// NumberFormatException before any event is sent, and the JSONException handler
				// does not catch that.
				Integer.parseInt(tmp.getString("playerLv"));
				// vipLv is parsed to an int before use, so {"vipLv":"05"} yields the id VIP5 and
				// the name Achieve VIP 5.
				String aAchievementId = "VIP"+Integer.parseInt(tmp.getString("vipLv"));
				String aAchievementName = "Achieve VIP "+Integer.parseInt(tmp.getString("vipLv"));

				RaltatecAndroidSdk.getInstance(activity).events().onUnlockAchievement(aAchievementId,"vip",aAchievementName);
				Log.v("CustomAction",String.format("act:%s,data:%s",act,data));
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if( act.equals("Recharge") ) {
			RaltatecAndroidSdk.getInstance(activity).events().onTopup(Integer.parseInt(data), 250.0, "IDR");
			Log.v("CustomAction",String.format("act:%s,data:%s",act,data));
		}
		else if( act.equals("EnterMainCity") ) {
			RaltatecAndroidSdk.getInstance(activity).openRatingDialog(Integer.parseInt(data));
			Log.v("CustomAction",String.format("act:%s,data:%s",act,data));
		}
		else if( act.equals("RateAtGP") ) {
			// Opens the store page for this package through an implicit VIEW intent, started from
			// the activity stored at init.
			String aURL = "https://play.google.com/store/apps/details?id=com.raltatec.android.c3k";
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(aURL));
			activity.startActivity(intent);
		}
		else if( act.equals("notifyReward") ) {
			// Checks reward eligibility for the code in data. Only a result with no error sends a
			// canGetReward message to native code; errors produce no message at all.
			RaltatecAndroidSdk.getInstance(activity).checkReward(activity, data,"install",new NotifyRewardListener() {
				@Override
				public void onFinished(TError aError, SReward aReward) {
					if( aError == TError.KErrNone ) {
						System.out.println("Reward - id:"+aReward.getRewardId()+", code:"+aReward.getRewardCode()+", msg:"+aReward.getRewardMessage());
                        // Follows the same begin, add fields, end sequence that gcld uses for
                        // login messages, carrying state 1, the channel id and the reward fields.
                        ChannelManager.nativeMessageBegin();
                        ChannelManager.nativeAddInt("state", 1);
                        ChannelManager.nativeAddString("channelId", ChannelManager.getInstance().getChannelId());
                        ChannelManager.nativeAddString("rewardId", aReward.getRewardId());
                        ChannelManager.nativeAddString("rewardCode", aReward.getRewardCode());
                        ChannelManager.nativeAddString("rewardMessage", aReward.getRewardMessage());
                        ChannelManager.nativeAddString("action", "canGetReward");
                        ChannelManager.nativeMessageEnd();

					}
				}
			});

			Log.v("CustomAction",String.format("act:%s,data:%s",act,data));
		}
		else if( act.equals("notifyRewardFinished") ) {

			try {
				JSONObject tmp = new JSONObject(data);

				// All three keys are required; a missing one raises JSONException, which is
				// printed and stops the success notification.
				String aCharId = tmp.getString("aCharId");
				String aRewardType = tmp.getString("aRewardType");
				String aRewardId = tmp.getString("aRewardId");

				RaltatecAndroidSdk.getInstance(activity).notifyRewardSuccess(activity,aCharId,aRewardType,aRewardId);

				Log.v("CustomAction",String.format("act:%s,data:%s",act,data));
			}
			catch( JSONException e ) {
				e.printStackTrace();
			}
		}
    }
    
    public void showAccountCenter(){
		channelSdk.showAccountCenter();
    }

    public native static void nativeMessageBegin();

    public native static void nativeMessageEnd();

    public native static void nativeAddInt(String key, int value);

    public native static void nativeAddString(String key, String value);

    public native static void nativeAddFloat(String key, float value);

    public native static void nativeAddBoolean(String key, boolean value);

}
