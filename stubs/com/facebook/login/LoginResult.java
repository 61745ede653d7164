// Stand-in for the Facebook SDK's sign-in result.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {

	private final AccessToken iAccessToken;

	public LoginResult(AccessToken aAccessToken) {
		iAccessToken = aAccessToken;
	}

	public AccessToken getAccessToken() {
		return iAccessToken;
	}
}
