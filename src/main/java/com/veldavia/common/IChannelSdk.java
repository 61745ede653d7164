/*
 * Declares the calls that drive a publisher channel's SDK: set-up with the game activity,
 * teardown, account sign-in, sign-out, guest sign-in and payment.
 */
package com.veldavia.common;

import android.app.Activity;
import android.content.Context;

/**
 * A publisher channel's SDK as ChannelManager drives it.
 */
public interface IChannelSdk {
	public void initSDK(Activity gameActivity, Context context);

	public void destorySdk();

	public void userLogin();

	public void userLogout();

	public void guestLogin();

	public void pay(String uid, String playerId, String playerName, String serverId, String args);
}
