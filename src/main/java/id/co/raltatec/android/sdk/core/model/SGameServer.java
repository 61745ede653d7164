/*
 * A game server entry; Gson maps its fields by the SerializedName names, both for any JSON parsing
 * and when SharedPreferencesManager saves and restores the last server.
 */
package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SGameServer implements Serializable {

	@SerializedName("id")
	private long iId;

	@SerializedName("name")
	private String iName;

	@SerializedName("address")
	private String iAddress;

	@SerializedName("base_address")
	private String iBaseAddress;

	/**
	 * server_id is separate from id; in the tests updatePlayerInfo stores it, and getServerId
	 * reads it back.
	 */
	@SerializedName("server_id")
	private long iServerId;

	public SGameServer(long aId, String aName, String aAddress, String aBaseAddress, long aServerId) {
		iId = aId;
		iName = aName;
		iAddress = aAddress;
		iBaseAddress = aBaseAddress;
		iServerId = aServerId;
	}

	public long getId() {
		return iId;
	}

	public String getName() {
		return iName;
	}

	public String getAddress() {
		return iAddress;
	}

	public String getBaseAddress() {
		return iBaseAddress;
	}

	public long getServerId() {
		return iServerId;
	}
}
