// Stand-in for the Facebook SDK's access token of a signed-in user.
package com.facebook;

public final class AccessToken {

	private final String iToken;
	private final String iUserId;

	public AccessToken(String aToken, String aUserId) {
		iToken = aToken;
		iUserId = aUserId;
	}

	public String getToken() {
		return iToken;
	}

	public String getUserId() {
		return iUserId;
	}
}
