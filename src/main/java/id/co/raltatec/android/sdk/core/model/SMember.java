/*
 * A member as the authentication and registration answers carry it under "member"; Gson fills the
 * fields by their SerializedName names. Its id, username, full name and token correspond to the
 * extras of the login result intent.
 */
package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SMember implements Serializable {

	@SerializedName("id")
	private long iId;

	@SerializedName("username")
	private String iUsername;

	@SerializedName("fullname")
	private String iFullname;

	@SerializedName("token")
	private String iToken;

	public SMember(long aId, String aUsername, String aFullname, String aToken) {
		iId = aId;
		iUsername = aUsername;
		iFullname = aFullname;
		iToken = aToken;
	}

	public long getId() {
		return iId;
	}

	public String getUsername() {
		return iUsername;
	}

	public String getFullname() {
		return iFullname;
	}

	public String getToken() {
		return iToken;
	}
}
