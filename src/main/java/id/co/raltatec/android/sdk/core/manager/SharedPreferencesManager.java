/*
 * Keeps the last username and full name, the token and the last chosen game server in one private
 * preferences file. An instance holds only the SharedPreferences handle, so a value written
 * through one instance is read back through any other. Writes use apply, which updates the
 * in-memory values at once and writes to disk later. The server is stored as a Gson JSON string.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import id.co.raltatec.android.sdk.core.model.SGameServer;

/**
 * The SDK's saved state in the preferences file "id.co.raltatec.android.sdk". Each getInstance
 * call gives a new, light wrapper; all of them share the same preferences.
 */
public class SharedPreferencesManager {

	private static final String KTag = "SharedPreferencesManager";
	private static final String KPrefsName = "id.co.raltatec.android.sdk";
	private static final String KKeyLastUsername = "last_username";
	private static final String KKeyLastFullname = "last_fullname";
	private static final String KKeyMgToken = "mg_token";
	private static final String KKeyLastServer = "last_server";

	private final SharedPreferences iPrefs;

	private SharedPreferencesManager(Context aContext) {
		// MODE_PRIVATE makes the file belong to this application's user id.
		iPrefs = aContext.getSharedPreferences(KPrefsName, Context.MODE_PRIVATE);
	}

	public static SharedPreferencesManager getInstance(Context aContext) {
		return new SharedPreferencesManager(aContext);
	}

	private void save(String aKey, String aValue) {
		// apply gives no failure result, so save cannot report a write error.
		iPrefs.edit().putString(aKey, aValue).apply();
	}

	public String loadLastUsername() {
		return iPrefs.getString(KKeyLastUsername, null);
	}

	public void saveLastUsername(String aUsername) {
		save(KKeyLastUsername, aUsername);
	}

	public String loadLastFullname() {
		return iPrefs.getString(KKeyLastFullname, null);
	}

	public void saveLastFullname(String aFullname) {
		save(KKeyLastFullname, aFullname);
	}

	public String loadMgToken() {
		// Unlike the name getters, a missing token gives an empty string rather than null.
		return iPrefs.getString(KKeyMgToken, "");
	}

	public void saveMgToken(String aToken) {
		save(KKeyMgToken, aToken);
	}

	/** Null when no server was saved or the saved one can't be read. */
	public SGameServer loadLastServer() {
		String json = iPrefs.getString(KKeyLastServer, null);
		if (json == null)
			return null;
		try {
			// Gson maps the JSON back through SGameServer's SerializedName names; text that is not
			// a server object ends in the catch below.
			return new Gson().fromJson(json, SGameServer.class);
		} catch (JsonParseException e) {
			Log.e(KTag, "loadLastServer - unreadable: " + json, e);
			return null;
		}
	}

	public void saveLastServer(SGameServer aServer) {
		// Saving null passes null to putString, which SharedPreferences treats as removing the
		// key, so the next loadLastServer gives null.
		save(KKeyLastServer, aServer == null ? null : new Gson().toJson(aServer));
	}
}
