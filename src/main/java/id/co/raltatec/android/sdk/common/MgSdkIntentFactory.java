/*
 * Builds the result intent the login and registration screens hand back, putting the member's id,
 * username, full name and token under the public extra names that receivers use to read them.
 */
package id.co.raltatec.android.sdk.common;

import android.content.Intent;

public final class MgSdkIntentFactory {

	/**
	 * The id is put as a long extra, so readers must use getLongExtra.
	 */
	public static final String KExtraMemberId = "id.co.raltatec.android.sdk.member.id";
	public static final String KExtraMemberUsername = "id.co.raltatec.android.sdk.member.username";
	public static final String KExtraMemberFullname = "id.co.raltatec.android.sdk.member.fullname";
	public static final String KExtraMemberToken = "id.co.raltatec.android.sdk.member.token";

	private MgSdkIntentFactory() {
	}

	/** The result intent of the login and registration screens. */
	public static Intent GetLoginResultIntent(long aId, String aUsername, String aFullname, String aToken) {
		Intent i = new Intent();
		i.putExtra(KExtraMemberId, aId);
		i.putExtra(KExtraMemberUsername, aUsername);
		i.putExtra(KExtraMemberFullname, aFullname);
		i.putExtra(KExtraMemberToken, aToken);
		return i;
	}
}
