package com.veldavia.common;

/**
 * The calls that the game's native code makes on its channel manager.
 */
public interface IChannelManager {
	public void login();

	public void autoRegist();

	public void logout();

	public void pay(String uid, String playerId, String playerName, String serverId, String orderInfo);

	public void customAction(String act, String data);

	public void showAccountCenter();
}
