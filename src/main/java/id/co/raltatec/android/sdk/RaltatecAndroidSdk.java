/*
 * A process-wide singleton that stands between the game and the SDK's screens, its server and its
 * analytics. Screen calls (login, user center, top-up, rating) start activities on the last
 * activity given to getInstance or onCreate. Each server call stores its request in one of four
 * fixed slots of a JHttpTaskManager and waits for OnComplete, which picks the listener by slot
 * index and parses the answer. The session token is kept in SharedPreferencesManager: authenticate
 * reads it and saves a new one on success, logout blanks it, and the reward calls send it.
 * onCreate should run first, since it sets up the analytics channels and the update check.
 */
package id.co.raltatec.android.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import id.co.raltatec.android.analytics.AnalyticsEvents;
import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.unified.UnifiedLogChannel;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.net.http.JHttpRequest;
import id.co.raltatec.android.net.http.JHttpResponse;
import id.co.raltatec.android.net.http.JHttpTaskManager;
import id.co.raltatec.android.net.http.MHttpTaskManagerListener;
import id.co.raltatec.android.payment.PaymentProcedure;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.MgSdkIntentFactory;
import id.co.raltatec.android.sdk.common.NotifyRewardListener;
import id.co.raltatec.android.sdk.core.manager.AuthenticationManagerListener;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.manager.UpdateManagerListener;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.net.MgSdkRequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.AuthenticationResponse;
import id.co.raltatec.android.sdk.core.net.response.ClientUpdateResponse;
import id.co.raltatec.android.sdk.core.net.response.MgBaseResponse;
import id.co.raltatec.android.sdk.core.net.response.RewardResponse;
import id.co.raltatec.android.sdk.resources.R;
import id.co.raltatec.android.sdk.ui.activity.RaltatecLoginActivity;
import id.co.raltatec.android.sdk.ui.activity.TopupDenominationSelectionActivity;
import id.co.raltatec.android.sdk.ui.activity.WebviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's front: sign-in, session, update check, top-up, rewards and the analytics events.
 */
public class RaltatecAndroidSdk implements MHttpTaskManagerListener {

	/**
	 * Told whether a saved session existed when logout ran.
	 */
	public interface ILogoutListener {
		public void onLogoutResult(boolean result);
	}

	private static final String KTag = "RaltatecAndroidSdk";

	/** Request codes that the game's onActivityResult reads: 1 login. */
	public static final int KRequestLogin = 1;

	/**
	 * Intent extra that holds a selected game server as a Serializable; IntentToServer reads it
	 * back.
	 */
	public static final String KExtraServer = "id.co.raltatec.android.sdk.server";

	/** The system property "raltatec.analytics.url" points the log upload at another server. */
	private static final String KAnalyticsUrlProperty = "raltatec.analytics.url";

	/**
	 * Slot indexes in mHttpManager: each kind of server call has its own slot, so a new call
	 * replaces the stored request of its kind, and OnComplete tells the answers apart by index.
	 */
	private static final int KTaskUpdateCheck = 0;
	private static final int KTaskAuthenticate = 1;
	private static final int KTaskCheckReward = 2;
	private static final int KTaskNotifyReward = 3;

	/**
	 * Created by the first getInstance and kept for the life of the process; each later call
	 * refreshes its contexts.
	 */
	private static RaltatecAndroidSdk sInstance;

	private Context mContext;
	private Activity mActivity;
	private final AnalyticsEvents mEvents = new AnalyticsEvents();
	/**
	 * Four slots, one for each KTask constant; this object is the listener, so every answer comes
	 * back to OnComplete on the main thread.
	 */
	private final JHttpTaskManager mHttpManager = new JHttpTaskManager(4, this);
	/**
	 * Each listener is set by the call that starts its request and is read in OnComplete; a second
	 * call made before the answer arrives replaces it, so only the latest caller hears back.
	 */
	private UpdateManagerListener mUpdateListener;
	private AuthenticationManagerListener mAuthListener;
	private NotifyRewardListener mRewardListener;

	public static synchronized RaltatecAndroidSdk getInstance(Context aContext) {
		if (sInstance == null)
			sInstance = new RaltatecAndroidSdk();
		// The application context is kept for preferences and requests; an Activity argument also
		// becomes the activity that screens are started from.
		sInstance.mContext = aContext.getApplicationContext();
		if (aContext instanceof Activity)
			sInstance.mActivity = (Activity) aContext;
		return sInstance;
	}

	/**
	 * Builds the analytics channels from the manifest's meta-data, and runs the client update check
	 * when the activity listens for it.
	 */
	public void onCreate(Activity aActivity) {
		mActivity = aActivity;
		List<BaseChannel> channels = new ArrayList<BaseChannel>();
		Bundle meta = ManifestData.getMetaData(mContext);
		// The unified log channel is added only when the manifest meta-data names its service URL;
		// otherwise the list stays empty and events go nowhere.
		if (meta != null && meta.containsKey(UnifiedLogChannel.SERVICE_URL)) {
			// Working on a copy lets the override below change the URL without altering the
			// manifest's bundle.
			Bundle init = new Bundle(meta);
			String url = System.getProperty(KAnalyticsUrlProperty);
			if (url != null)
				init.putString(UnifiedLogChannel.SERVICE_URL, url);
			channels.add(new UnifiedLogChannel(mContext, init));
		}
		// Replaces any channels set by an earlier onCreate, even when the new list is empty.
		mEvents.setChannels(mContext, channels);

		// The update check runs only when the activity implements UpdateManagerListener, and this
		// is the only place mUpdateListener is set, so the slot 0 answer always has a listener.
		if (aActivity instanceof UpdateManagerListener) {
			mUpdateListener = (UpdateManagerListener) aActivity;
			execute(KTaskUpdateCheck, MgSdkRequestFactory.GetClientUpdateCheckRequestPckg(mContext));
		}
	}

	public AnalyticsEvents events() {
		return mEvents;
	}

	public void login() {
		// The login screen's result comes back to the game's onActivityResult under KRequestLogin,
		// and IntentToMember reads the member from it.
		mActivity.startActivityForResult(new Intent(mActivity, RaltatecLoginActivity.class), KRequestLogin);
	}

	/** Ends the saved session; the listener hears true when there was one. */
	public void logout(ILogoutListener aListener) {
		SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(mContext);
		String token = prefs.loadMgToken();
		// The session is ended by saving an empty token locally; no server request is made.
		prefs.saveMgToken("");
		// True only when a non-empty token had been saved.
		aListener.onLogoutResult(token != null && token.length() > 0);
	}

	/** Signs in again with the saved token. */
	public void authenticate(AuthenticationManagerListener aListener) {
		String token = SharedPreferencesManager.getInstance(mContext).loadMgToken();
		// Without a token no request is sent, and the listener hears KErrNotFound at once, on the
		// calling thread.
		if (token == null || token.length() == 0) {
			aListener.onAuthenticated(TError.KErrNotFound, "No saved session", null);
			return;
		}
		// Stored before the request so that OnComplete answers this caller.
		mAuthListener = aListener;
		execute(KTaskAuthenticate, MgSdkRequestFactory.GetMgTokenAuthenticationRequestPckg(mContext, token));
	}

	/** Opens the SDK's home page. */
	public void displayUserCenter() {
		mActivity.startActivity(new Intent(mActivity, WebviewActivity.class));
	}

	public void purchase(int playerLv, String playerId) {
		Log.d(KTag, "purchase - player: " + playerId + " level: " + playerLv);
		Intent i = new Intent(mActivity, TopupDenominationSelectionActivity.class);
		// Only the in-app purchase operator is passed to the top-up screen; the player level and
		// id go only to the log.
		i.putExtra("id.co.raltatec.android.sdk.topup.operator", PaymentProcedure.KGoogleInAppPurchase);
		mActivity.startActivity(i);
	}

	public void openGPGSAchievements() {
		try {
			// Started with an implicit intent; if no app on the device handles it, the
			// ActivityNotFoundException is logged and otherwise ignored.
			mActivity.startActivity(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
		} catch (ActivityNotFoundException e) {
			Log.e(KTag, "openGPGSAchievements - Google Play Games is not installed");
		}
	}

	/** Saves the game server the player is on; the top-up screens read it back. */
	public void setServerInfo(long serverId, String playerId, String nickName, long level, long vipLevel) {
		Log.d(KTag, String.format("setServerInfo - server: %d player: %s %s level: %d vip: %d",
				serverId, playerId, nickName, level, vipLevel));
		// Only the server id is kept, passed as both the first and the last SGameServer argument
		// with nulls in between; the player id, name and levels go only to the log.
		SharedPreferencesManager.getInstance(mContext).saveLastServer(
				new SGameServer(serverId, null, null, null, serverId));
	}

	public void checkReward(Activity aActivity, String aData, String aType, NotifyRewardListener aListener) {
		mRewardListener = aListener;
		// Sends the saved token with the reward query; the answer arrives in the reward branch of
		// OnComplete.
		execute(KTaskCheckReward, MgSdkRequestFactory.GetRewardCheckRequestPckg(aActivity, aData, aType,
				SharedPreferencesManager.getInstance(aActivity).loadMgToken()));
	}

	public void notifyRewardSuccess(Activity aActivity, String aCharId, String aRewardType, String aRewardId) {
		// No listener is involved: the answer is only logged, in the last branch of OnComplete.
		execute(KTaskNotifyReward, MgSdkRequestFactory.GetRewardNotifyRequestPckg(aActivity, aCharId, aRewardType,
				aRewardId, SharedPreferencesManager.getInstance(aActivity).loadMgToken()));
	}

	/** Asks the player to rate the game; yes opens the game's store page. */
	public void openRatingDialog(int aLevel) {
		Log.d(KTag, "openRatingDialog - level: " + aLevel);
		// Captured as a final local so the click handler uses the activity that showed the dialog,
		// even if mActivity changes later.
		final Activity activity = mActivity;
		new AlertDialog.Builder(activity)
				.setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface aDialog, int aWhich) {
						// The store page address is built from this app's package name.
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
								"https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
					}
				})
				.setNegativeButton(R.string.rate_no, null)
				.show();
	}

	/**
	 * @return true when every asked permission was granted; then aOnGranted runs. When one was
	 * denied and aExitIfDenied is set, the activity finishes.
	 */
	public boolean onRequestPermissionsResult(int aRequestCode, String[] aPermissions, int[] aGrantResults,
			Activity aActivity, boolean aExitIfDenied, Runnable aOnGranted) {
		// An empty result array counts as denied; the platform returns one when the permission
		// request was interrupted.
		boolean granted = aGrantResults.length > 0;
		// The &= keeps granted true only if every entry equals PERMISSION_GRANTED: for the results
		// {0, -1} it ends false.
		for (int r : aGrantResults)
			granted &= r == PackageManager.PERMISSION_GRANTED;
		Log.d(KTag, "onRequestPermissionsResult - request: " + aRequestCode + " granted: " + granted);
		if (granted && aOnGranted != null)
			aOnGranted.run();
		else if (!granted && aExitIfDenied)
			aActivity.finish();
		return granted;
	}

	/** The member that MgSdkIntentFactory.GetLoginResultIntent wrote, or null. */
	public static SMember IntentToMember(Intent aData) {
		// The member id extra marks a login result; without it, null is returned.
		if (aData == null || !aData.hasExtra(MgSdkIntentFactory.KExtraMemberId))
			return null;
		// The 0 here is only getLongExtra's fallback, since hasExtra above has already confirmed
		// the id is present.
		return new SMember(aData.getLongExtra(MgSdkIntentFactory.KExtraMemberId, 0),
				aData.getStringExtra(MgSdkIntentFactory.KExtraMemberUsername),
				aData.getStringExtra(MgSdkIntentFactory.KExtraMemberFullname),
				aData.getStringExtra(MgSdkIntentFactory.KExtraMemberToken));
	}

	public static SGameServer IntentToServer(Intent aData) {
		// The cast throws ClassCastException if the extra holds some other Serializable type.
		return aData == null ? null : (SGameServer) aData.getSerializableExtra(KExtraServer);
	}

	private void execute(int aIndex, JHttpRequest aRequest) {
		// Runs with aCancelRunning set to false, so an older request of the same kind that is
		// still running is not cancelled and still reports to OnComplete.
		mHttpManager.SetPckg(aIndex, aRequest);
		mHttpManager.Execute(aIndex, false);
	}

	/** The TError of the answer's error number; KErrGeneral for an unreadable answer or an unknown number. */
	private static TError toError(MgBaseResponse aResponse) {
		// Matches the error number against the TError values: -34 gives KErrCouldNotConnect, and a
		// number that is not listed, such as -7, gives KErrGeneral.
		if (aResponse != null)
			for (TError e : TError.values())
				if (e.Number() == aResponse.getError())
					return e;
		return TError.KErrGeneral;
	}

	@Override
	public void OnComplete(JHttpTaskManager aManager, int aIndex, JHttpResponse aResponse) {
		// An answer counts as connected only if it exists, has a non-negative status code and has
		// content; otherwise content stays null and the parsers receive null.
		boolean connected = aResponse != null && aResponse.StatusCode() >= 0 && aResponse.Content() != null;
		byte[] content = connected ? aResponse.Content() : null;
		Log.d(KTag, "OnComplete - task " + aIndex + " connected: " + connected);
		if (aIndex == KTaskUpdateCheck) {
			ClientUpdateResponse r = MgSdkResponseParser.ToClientUpdateResponse(content);
			// A failed connection is reported as KErrCouldNotConnect; otherwise the server's own
			// error number decides, and the update information is passed along whenever the answer
			// parsed.
			mUpdateListener.onUpdateInformationReceived(!connected ? TError.KErrCouldNotConnect
					: toError(r), r == null ? null : r.getUpdate());
		} else if (aIndex == KTaskAuthenticate) {
			AuthenticationResponse r = MgSdkResponseParser.ToAuthenticationResponse(content);
			// Success needs a parsed answer, error number 0 and a member; only then are the names
			// and the new token saved, so later authenticate and reward calls use that token.
			if (r != null && r.getError() == TError.KErrNone.Number() && r.getMember() != null) {
				SMember m = r.getMember();
				SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(mContext);
				prefs.saveLastUsername(m.getUsername());
				prefs.saveLastFullname(m.getFullname());
				prefs.saveMgToken(m.getToken());
				mAuthListener.onAuthenticated(TError.KErrNone, r.getMessage(), m);
			} else {
				// On failure the listener gets no member, and the saved token is left as it was.
				mAuthListener.onAuthenticated(!connected ? TError.KErrCouldNotConnect
						: toError(r), r == null ? null : r.getMessage(), null);
			}
		} else if (aIndex == KTaskCheckReward) {
			RewardResponse r = MgSdkResponseParser.ToRewardResponse(content);
			// Here a failed connection is not reported as KErrCouldNotConnect: the listener gets
			// whatever toError makes of the parsed answer, and no reward.
			if (r != null && r.getError() == TError.KErrNone.Number() && r.getReward() != null)
				mRewardListener.onFinished(TError.KErrNone, r.getReward());
			else
				mRewardListener.onFinished(toError(r), null);
		} else {
			// The answer to the reward notification, from slot 3, only goes to the log.
			Log.d(KTag, "notifyRewardSuccess - answer: " + (content == null ? null : new String(content)));
		}
	}

	@Override
	public void OnProgress(JHttpTaskManager aManager, int aIndex, double aPercentage) {
		Log.d(KTag, "OnProgress - task " + aIndex + ": " + aPercentage);
	}

	@Override
	public void OnCancelled(JHttpTaskManager aManager, int aIndex) {
		Log.d(KTag, "OnCancelled - task " + aIndex);
	}
}
