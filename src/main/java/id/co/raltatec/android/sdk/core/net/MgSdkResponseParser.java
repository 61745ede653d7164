/*
 * Turns raw server answer bytes into typed response objects. Every public method hands off to one
 * generic parse, which decodes the bytes as UTF-8, reads them first as a plain JSON tree to check
 * for an object with an "error" member, and only then binds that tree to the requested class. Any
 * failure is logged with the target class name and reported as null, so callers must test for null
 * before reading getError.
 */
package id.co.raltatec.android.sdk.core.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import id.co.raltatec.android.sdk.core.net.response.AuthenticationResponse;
import id.co.raltatec.android.sdk.core.net.response.ClientUpdateResponse;
import id.co.raltatec.android.sdk.core.net.response.MgBaseResponse;
import id.co.raltatec.android.sdk.core.net.response.MgRegistrationResponse;
import id.co.raltatec.android.sdk.core.net.response.RateListResponse;
import id.co.raltatec.android.sdk.core.net.response.ResetPasswordResponse;
import id.co.raltatec.android.sdk.core.net.response.RewardResponse;
import id.co.raltatec.android.sdk.core.net.response.TopupInitResponse;

import java.nio.charset.StandardCharsets;

/**
 * Reads the server's JSON answers. Each method gives null when the bytes are null or are not a
 * JSON object with an "error" number of the expected shape.
 */
public final class MgSdkResponseParser {

	private static final String KTag = "MgSdkResponseParser";

	/**
	 * One shared Gson for every parse; Gson instances are thread-safe, so concurrent parses may
	 * use it.
	 */
	private static final Gson KGson = new Gson();

	private MgSdkResponseParser() {
	}

	private static <T extends MgBaseResponse> T parse(byte[] aContent, Class<T> aClass) {
		if (aContent == null)
			return null;
		try {
			// Decoding as UTF-8 explicitly keeps the result independent of the device's default
			// charset.
			JsonElement root = KGson.fromJson(new String(aContent, StandardCharsets.UTF_8), JsonElement.class);
			// Requiring "error" means a valid object such as {"message":"x"} gives null instead of
			// a response whose error would default to 0, the success number.
			if (root == null || !root.isJsonObject() || !root.getAsJsonObject().has("error"))
				return null;
			// Binds from the tree already parsed rather than reading the text again; a value of
			// the wrong kind, such as "error":"abc", raises a JsonParseException caught below.
			return KGson.fromJson(root, aClass);
		} catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
			Log.e(KTag, "parse - unreadable " + aClass.getSimpleName(), e);
			return null;
		}
	}

	public static AuthenticationResponse ToAuthenticationResponse(byte[] aContent) {
		return parse(aContent, AuthenticationResponse.class);
	}

	public static ResetPasswordResponse ToResetPasswordRequestResponse(byte[] aContent) {
		return parse(aContent, ResetPasswordResponse.class);
	}

	public static MgRegistrationResponse ToRegistrationResponse(byte[] aContent) {
		return parse(aContent, MgRegistrationResponse.class);
	}

	/**
	 * The express topup answer carries nothing beyond error and message, so it binds to the base
	 * class.
	 */
	public static MgBaseResponse ToExpressTopupResponse(byte[] aContent) {
		return parse(aContent, MgBaseResponse.class);
	}

	public static RateListResponse ToRateListResponse(byte[] aContent) {
		return parse(aContent, RateListResponse.class);
	}

	public static TopupInitResponse ToTopupInitResponse(byte[] aContent) {
		return parse(aContent, TopupInitResponse.class);
	}

	public static ClientUpdateResponse ToClientUpdateResponse(byte[] aContent) {
		return parse(aContent, ClientUpdateResponse.class);
	}

	public static RewardResponse ToRewardResponse(byte[] aContent) {
		return parse(aContent, RewardResponse.class);
	}
}
