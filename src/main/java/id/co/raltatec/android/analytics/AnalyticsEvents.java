/*
 * Sends each game event on to a list of analytics channels. Every public method either forwards a
 * lifecycle call (activate, deactivate, flush) or logs a named TEvent through the channel's plain,
 * value or bundle form of log. Parameters travel as a Bundle of strings keyed by TEventParam
 * names. setChannels must run before events are sent; until then the list is empty and each call
 * does nothing.
 */
package id.co.raltatec.android.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's events: each one reaches every analytics channel.
 */
public class AnalyticsEvents {
	private Context mContext;
	/**
	 * Starts empty so that events sent before setChannels loop over nothing rather than failing;
	 * setChannels replaces this list with the one passed in.
	 */
	private List<BaseChannel> mChannels = new ArrayList<BaseChannel>();

	public void setChannels(Context aContext, List<BaseChannel> aChannels) {
		mContext = aContext;
		mChannels = aChannels;
	}

	/** Alternating TEventParam and value pairs as a bundle of strings. */
	private static Bundle params(Object... aPairs) {
		Bundle b = new Bundle();
		// The test i + 1 < length drops a trailing key that has no value, so with three arguments
		// only the first pair is stored; String.valueOf turns a null value into the text "null".
		for (int i = 0; i + 1 < aPairs.length; i += 2) {
			b.putString(aPairs[i].toString(), String.valueOf(aPairs[i + 1]));
		}
		return b;
	}

	private void log(TEvent aEvent, Bundle aParams) {
		// Each channel is given the context saved by setChannels, not one passed with the call.
		for (BaseChannel c : mChannels)
			c.log(mContext, aEvent.toString(), aParams);
	}

	private void flush() {
		for (BaseChannel c : mChannels)
			c.flush();
	}

	public void onActivateApp(Context aContext) {
		for (BaseChannel c : mChannels)
			c.activate(aContext);
	}

	public void onDeactivateApp(Context aContext) {
		for (BaseChannel c : mChannels)
			c.deactivate(aContext);
	}

	/**
	 * The save, restore, new-intent, destroy and pause hooks only flush the channels; their
	 * arguments are not read.
	 */
	public void onSaveInstanceState(Activity aActivity, Bundle aOutState) {
		flush();
	}

	public void onRestoreInstanceState(Activity aActivity, Bundle aSavedState) {
		flush();
	}

	public void onNewIntent(Activity aActivity, Intent aIntent) {
		flush();
	}

	public void onDestroy(Activity aActivity) {
		flush();
	}

	public void onPause(Activity aActivity) {
		flush();
	}

	public void onResume(Activity aActivity, String aScreen) {
		log(TEvent.KViewScreen, params(TEventParam.KScreen, aScreen));
	}

	public void onLogin(String aUsername, String aMethod) {
		log(TEvent.KLogin, params(TEventParam.KUsername, aUsername, TEventParam.KMethod, aMethod));
	}

	/**
	 * The level is sent as the event's numeric value, not as a parameter.
	 */
	public void onAchieveLevel(int aLevel) {
		for (BaseChannel c : mChannels)
			c.log(mContext, TEvent.KAchieveLevel.toString(), aLevel);
	}

	public void onCharacterCreation(String aClass, String aName) {
		log(TEvent.KCharacterCreation, params(TEventParam.KCharacterClass, aClass, TEventParam.KCharacterName, aName));
	}

	public void onCompleteTutorial() {
		for (BaseChannel c : mChannels)
			c.log(mContext, TEvent.KCompleteTutorial.toString());
	}

	public void onUnlockAchievement(String aId, String aType, String aName) {
		log(TEvent.KUnlockAchievement, params(TEventParam.KAchievementId, aId,
				TEventParam.KAchievementType, aType, TEventParam.KAchievementName, aName));
	}

	/**
	 * aValue is the event's numeric value, while aAmount and aCurrency travel as string
	 * parameters: for 5, 1.99 and "USD" the bundle holds KAmount "5" and KCurrency "USD".
	 */
	public void onTopup(int aAmount, double aValue, String aCurrency) {
		Bundle b = params(TEventParam.KAmount, aAmount, TEventParam.KCurrency, aCurrency);
		for (BaseChannel c : mChannels)
			c.log(mContext, TEvent.KTopup.toString(), aValue, b);
	}

	public void onInvite(String aUserId, String aChannel) {
		log(TEvent.KInvite, params(TEventParam.KUserId, aUserId, TEventParam.KChannel, aChannel));
	}

	public void onInvited(String aUserId, String aChannel) {
		log(TEvent.KInvited, params(TEventParam.KUserId, aUserId, TEventParam.KChannel, aChannel));
	}
}
