/*
 * Builds signed HTTP requests for the SDK server's member, game, billing and reward endpoints.
 * Each public builder puts its fields into a LinkedHashMap in a fixed order and passes the map to
 * SignParams. SignParams adds app_id, timestamp and an MD5 sign to that same map. Most builders
 * then hand the map to constructPostRequest or constructGetRequest, which wrap it and attach
 * default headers through assignDefaultHeaders. Every builder reads the clock when it runs, so a
 * request should be built just before it is sent.
 */
package id.co.raltatec.android.sdk.core.net;

import android.content.Context;
import android.util.Log;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NCryptoUtils;
import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NNetUtils;
import id.co.raltatec.android.net.http.JHttpGetRequest;
import id.co.raltatec.android.net.http.JHttpPostRequest;
import id.co.raltatec.android.net.http.JHttpRequest;
import id.co.raltatec.android.sdk.common.ManifestData;

import java.util.LinkedHashMap;
import java.util.Map;

public class MgSdkRequestFactory {

	/**
	 * Log tag for every debug and error line written by this class.
	 */
	private static final String				KTag = "MgSdkRequestFactory";
	
	/**
	 * Version code sent in the MGSDK-Version header; it is fixed in code, not read from the app.
	 */
	private static final int				KVersionCode = 29;
	
	private static final String				KVersionName = "1.13.0";
	
	private static final String				KContentTypeHeader = "Content-Type";
	
	private static final String				KVersionHeaderName = "MGSDK-Version";
	
	/**
	 * With the constants above this produces "versionName=1.13.0; versionCode=29".
	 */
	private static final String				KVersionHeaderTemplate = "versionName=%s; versionCode=%d";
	
	/**
	 * Form encoding for POST bodies; assignDefaultHeaders sets it only on POST requests.
	 */
	private static final String				KContentTypeValue = "application/x-www-form-urlencoded";
	
	// The system property "raltatec.sdk.host" points the SDK at another server, e.g. one on this machine.
	private static final String				KHost = System.getProperty("raltatec.sdk.host", "https://api.provider.example/v1");
	
	/**
	 * All endpoint URLs are joined to KHost once, when the class loads. Setting the system
	 * property after that has no effect on them.
	 */
	public static final String				KMgAuthenticationUrl = KHost + "/member/auth";
	
	public static final String				KMgTokenAuthenticationUrl = KHost + "/member";
	
	public static final String				KFbAuthenticationUrl = KHost + "/member/facebook";
	
	public static final String				KGpAuthenticationUrl = KHost + "/member/googleplus";
	
	public static final String				KRegistrationUrl = KHost + "/member/register";
	
	public static final String				KServerListUrl = KHost + "/game/server/list";
	
	public static final String				KServerSelectionUrl = KHost + "/game/server/login";
	
	public static final String				KClientUpdateCheckUrl = KHost + "/game/client/update";
	
	public static final String				KPasswordResetRequestUrl = KHost + "/member/forgotpassword";
	
	public static final String				KTopupInitiationRequestUrl = KHost + "/billing/topup/init";
	
	public static final String				KExpressTopupRequestUrl = KHost + "/billing/topup/express";
	
	public static final String				KBillingRatesRequestUrl = KHost + "/billing/rates";
	
	public static final String				KTopupOtherWebUrl = KHost + "/billing/product/other";
	
	public static final String				KRewardCheckUrl = KHost + "/reward/check";
	
	public static final String				KRewardNotifyUrl = KHost + "/reward/notify";
	
	/**
	 * Private constructor; the class is used only through its static methods.
	 */
	private MgSdkRequestFactory()
	{
	}
	
	/**
	 * The header text comes only from the two constants, and aContext is not read. If formatting
	 * throws, the method returns null and assignDefaultHeaders leaves the version header out.
	 */
	protected static String constructVersionHeader(Context aContext)
    {
        String version = "";
        try
        {
        	version = String.format(KVersionHeaderTemplate, KVersionName, KVersionCode);
        }
        catch (Exception ex)
        {
            Log.e(KTag, "Failed to extract version from manifest.", ex);
            version = null;
        }
        return version;
    }
	
	/**
	 * Wraps the signed parameters in a POST request, adds the Content-Type and version headers,
	 * and logs the target URL.
	 */
	private static JHttpPostRequest constructPostRequest(Context aContext, String aUrl, Map<String, String> aParams)
	{
		JHttpPostRequest req = new JHttpPostRequest(aUrl, aParams);
		assignDefaultHeaders(aContext, req);
		Log.d(MgSdkRequestFactory.KTag, "POST request - " + req.Url());
		return req;
	}
	
	/**
	 * Same as constructPostRequest, but for GET, so assignDefaultHeaders adds no Content-Type.
	 * This method writes no log line.
	 */
	private static JHttpGetRequest constructGetRequest(Context aContext, String aUrl, Map<String, String> aParams)
	{
		JHttpGetRequest get = new JHttpGetRequest(aUrl, aParams);
		assignDefaultHeaders(aContext, get);
		return get;
	}
	
	/**
	 * Collects the default headers in a LinkedHashMap so they keep a stable order in the log line.
	 * It then copies them into the request's AdditionalHeaders map.
	 */
	private static void assignDefaultHeaders(Context aContext, JHttpRequest aReq)
	{
		final Map<String, String> defaultHeaders = new LinkedHashMap<String, String>();

		if(aReq instanceof JHttpPostRequest)
			defaultHeaders.put(KContentTypeHeader, KContentTypeValue);
		
        // A null result means formatting failed; the request is then sent without MGSDK-Version.
        final String version = constructVersionHeader(aContext);
        if (version != null)
            defaultHeaders.put(KVersionHeaderName, version);
        
        Log.d(MgSdkRequestFactory.KTag, "Request headers - "+defaultHeaders.toString());
        
        aReq.AdditionalHeaders().putAll(defaultHeaders);
	}
	
	/**
	 * Username and password travel as form fields. Both also go into the signed content, in that
	 * order.
	 */
	public static JHttpPostRequest GetMgAuthenticationRequestPckg(Context aContext, String aUsername, String aPassword)
	{
		LinkedHashMap<String, String> reqParam = new LinkedHashMap<String, String>();
    	reqParam.put("username", aUsername);
    	reqParam.put("password", aPassword);
    	// SignParams adds its fields to reqParam and returns that same map, so both names refer to
    	// one object.
    	LinkedHashMap<String, String> reqParamFinal = SignParams(aContext, reqParam);	//signed
		return constructPostRequest(aContext, MgSdkRequestFactory.KMgAuthenticationUrl, reqParamFinal);
	}
	
	public static JHttpPostRequest GetMgTokenAuthenticationRequestPckg(Context aContext, String aMgToken)
	{
		LinkedHashMap<String, String> reqParam = new LinkedHashMap<String, String>();
    	reqParam.put("token", aMgToken);
    	LinkedHashMap<String, String> reqParamFinal = SignParams(aContext, reqParam);	//signed
		return constructPostRequest(aContext, MgSdkRequestFactory.KMgTokenAuthenticationUrl, reqParamFinal);
	}
	
	/**
	 * Facebook login sends the access token together with the product id taken from the manifest.
	 */
	public static JHttpPostRequest GetFbAuthenticationRequestPckg(Context aContext, String aAccessToken)
	{
		LinkedHashMap<String, String> reqParam = new LinkedHashMap<String, String>();
    	reqParam.put("access_token", aAccessToken);
    	reqParam.put("ref_product", ManifestData.getProductId(aContext));
    	LinkedHashMap<String, String> reqParamFinal = SignParams(aContext, reqParam);	//signed
		return constructPostRequest(aContext, MgSdkRequestFactory.KFbAuthenticationUrl, reqParamFinal);
	}
	
	/**
	 * Builds the same fields as GetFbAuthenticationRequestPckg; only the target URL differs.
	 */
	public static JHttpPostRequest getGpAuthenticationRequestPckg(Context aContext, String aAccessToken)
	{
		LinkedHashMap<String, String> reqParam = new LinkedHashMap<String, String>();
    	reqParam.put("access_token", aAccessToken);
    	reqParam.put("ref_product", ManifestData.getProductId(aContext));
    	LinkedHashMap<String, String> reqParamFinal = SignParams(aContext, reqParam);	//signed
		return constructPostRequest(aContext, MgSdkRequestFactory.KGpAuthenticationUrl, reqParamFinal);
	}

	
	public static JHttpPostRequest GetRegistrationRequestPckg(Context aContext, String aUsername, String aPassword, String aEmail)
	{
		LinkedHashMap<String, String> reqParam = new LinkedHashMap<String, String>();
    	reqParam.put("username", aUsername);
    	reqParam.put("password", aPassword);
    	reqParam.put("email", aEmail);
    	reqParam.put("ref_product", ManifestData.getProductId(aContext));	
    	LinkedHashMap<String, String> reqParamFinal = SignParams(aContext, reqParam);	//signed
		return constructPostRequest(aContext, MgSdkRequestFactory.KRegistrationUrl, reqParamFinal);
	}
	
	public static JHttpPostRequest GetServerListRequestPckg(Context aContext, String aToken)
	{
		LinkedHashMap<String, String> reqParam = new LinkedHashMap<String, String>();
    	reqParam.put("product_id", ManifestData.getProductId(aContext));
    	reqParam.put("token", aToken);
    	LinkedHashMap<String, String> reqParamFinal = SignParams(aContext, reqParam);	//signed
		return constructPostRequest(aContext, MgSdkRequestFactory.KServerListUrl, reqParamFinal);
	}
	
	/**
	 * The server id is written as a decimal string, for example 42 becomes "42".
	 */
	public static JHttpPostRequest GetServerSelectionRequestPckg(Context aContext, long aServerId, String aToken)
	{
		LinkedHashMap<String, String> reqParam = new LinkedHashMap<String, String>();
    	reqParam.put("server_id", String.valueOf(aServerId));
    	reqParam.put("product_id", ManifestData.getProductId(aContext));
    	reqParam.put("token", aToken);
    	LinkedHashMap<String, String> reqParamFinal = SignParams(aContext, reqParam);	//signed
		return constructPostRequest(aContext, MgSdkRequestFactory.KServerSelectionUrl, reqParamFinal);
	}
	
	public static JHttpPostRequest GetClientUpdateCheckRequestPckg(Context aContext)
	{
		LinkedHashMap<String, String> reqParam = new LinkedHashMap<String, String>();
    	reqParam.put("platform", String.valueOf(1));	//android
    	// Sends the host app's own version code from NAppUtils, not the SDK's KVersionCode.
    	reqParam.put("version", String.valueOf(NAppUtils.GetVersionCode(aContext)));
    	reqParam.put("product_id", ManifestData.getProductId(aContext));
    	LinkedHashMap<String, String> reqParamFinal = SignParams(aContext, reqParam);	//signed
		return constructPostRequest(aContext, MgSdkRequestFactory.KClientUpdateCheckUrl, reqParamFinal);
	}
	
	public static JHttpPostRequest GetPasswordResetRequestPckg(Context aContext, String aEmail)
	{
		LinkedHashMap<String, String> reqParam = new LinkedHashMap<String, String>();
    	reqParam.put("email", aEmail);
    	LinkedHashMap<String, String> reqParamFinal = SignParams(aContext, reqParam);	//signed
		return constructPostRequest(aContext, MgSdkRequestFactory.KPasswordResetRequestUrl, reqParamFinal);
	}
	
	/**
	 * aValue is sent under the key rate_id. aPaymentChannelId is sent under channel_id.
	 */
	public static JHttpPostRequest GetTopupInitiationRequestPckg(Context aContext, long aServerId
			, short aPaymentChannelId, String aToken, int aValue)
	{
		String ipAddr = NNetUtils.GetIpAddress();
		LinkedHashMap<String, String> reqParam = new LinkedHashMap<String, String>();
    	reqParam.put("product_id", ManifestData.getProductId(aContext));
    	reqParam.put("server_id", String.valueOf(aServerId));
    	reqParam.put("channel_id", String.valueOf(aPaymentChannelId));
    	reqParam.put("token", aToken);
    	// When no IP address is found, the field is left out, and the signature covers only the
    	// values that are present.
    	if(ipAddr != null)
    		reqParam.put("ip_address", ipAddr);
    	reqParam.put("rate_id", String.valueOf(aValue));
    	LinkedHashMap<String, String> reqParamFinal = SignParams(aContext, reqParam);	//signed
		return constructPostRequest(aContext, MgSdkRequestFactory.KTopupInitiationRequestUrl, reqParamFinal);
	}
	
	public static JHttpPostRequest GetExpressTopupRequestPckg(Context aContext, String aTxnId
			, String aVoucherSerialNo, String aVoucherPin, String aReference, String aToken)
	{
		LinkedHashMap<String, String> reqParam = new LinkedHashMap<String, String>();
    	reqParam.put("txn_id", aTxnId);
    	// Serial number, PIN and reference are each optional. Those that are null are left out of
    	// both the form and the signed content, while txn_id and token are always added.
    	if(aVoucherSerialNo != null)
    		reqParam.put("sno", aVoucherSerialNo);
    	if(aVoucherPin != null)
    		reqParam.put("pin", aVoucherPin);
    	if(aReference != null)
    		reqParam.put("reference", aReference);
    	reqParam.put("token", aToken);
    	LinkedHashMap<String, String> reqParamFinal = SignParams(aContext, reqParam);	//signed
		return constructPostRequest(aContext, MgSdkRequestFactory.KExpressTopupRequestUrl, reqParamFinal);
	}
	
	/**
	 * This builder creates the POST itself instead of going through constructPostRequest. No
	 * Content-Type or MGSDK-Version header is attached to it.
	 */
	public static JHttpPostRequest GetBillingRates(Context aContext, short aPaymentChannelId, String aToken)
	{
		LinkedHashMap<String, String> reqParam = new LinkedHashMap<String, String>();
    	reqParam.put("product_id", ManifestData.getProductId(aContext));
    	reqParam.put("channel_id", String.valueOf(aPaymentChannelId));
    	reqParam.put("token", aToken);
    	LinkedHashMap<String, String> reqParamFinal = SignParams(aContext, reqParam);	//signed
    	JHttpPostRequest req = new JHttpPostRequest(MgSdkRequestFactory.KBillingRatesRequestUrl, reqParamFinal);
    	Log.d(KTag, req.Url());
		return req;
	}
	
	/**
	 * The only GET builder. The signed map, token included, is passed to JHttpGetRequest as its
	 * parameters.
	 */
	public static JHttpGetRequest GetTopupOtherWebUrl(Context aContext, long aServerId, String aToken)
	{
		LinkedHashMap<String, String> reqParam = new LinkedHashMap<String, String>();
    	reqParam.put("product_id", ManifestData.getProductId(aContext));
    	reqParam.put("server_id", String.valueOf(aServerId));
    	reqParam.put("token", aToken);
    	LinkedHashMap<String, String> reqParamFinal = SignParams(aContext, reqParam);	//signed
		return constructGetRequest(aContext, MgSdkRequestFactory.KTopupOtherWebUrl, reqParamFinal);
	}
	
	public static JHttpPostRequest GetRewardCheckRequestPckg(Context aContext, String aData, String aType, String aToken)
	{
		LinkedHashMap<String, String> reqParam = new LinkedHashMap<String, String>();
    	reqParam.put("data", aData);
    	reqParam.put("type", aType);
    	reqParam.put("token", aToken);
    	LinkedHashMap<String, String> reqParamFinal = SignParams(aContext, reqParam);	//signed
		return constructPostRequest(aContext, MgSdkRequestFactory.KRewardCheckUrl, reqParamFinal);
	}
	
	public static JHttpPostRequest GetRewardNotifyRequestPckg(Context aContext, String aCharId, String aRewardType, String aRewardId, String aToken)
	{
		LinkedHashMap<String, String> reqParam = new LinkedHashMap<String, String>();
    	reqParam.put("char_id", aCharId);
    	reqParam.put("reward_type", aRewardType);
    	reqParam.put("reward_id", aRewardId);
    	reqParam.put("token", aToken);
    	LinkedHashMap<String, String> reqParamFinal = SignParams(aContext, reqParam);	//signed
		return constructPostRequest(aContext, MgSdkRequestFactory.KRewardNotifyUrl, reqParamFinal);
	}
	
	/**
	 * Returns null for a null map. Otherwise it changes the caller's map in place and returns it,
	 * so a map must not be signed twice.
	 */
	private static LinkedHashMap<String, String> SignParams(Context aContext, LinkedHashMap<String, String> aParams)
    {
    	if(aParams == null)
    		return null;
    	long milliTs = NDateTimeUtils.GetCurrentDateTime();
        // Milliseconds are rounded to the nearest second, not cut off. For example, 12345499 ms
        // gives 12345 and 12345500 ms gives 12346.
        long secTs = Math.round(milliTs/1000d);	//unit in seconds
        final String KTimestamp = String.valueOf(secTs);
        Log.d(MgSdkRequestFactory.KTag, "timestamp: "+KTimestamp);
        // sign = md5(all param values in insertion order + timestamp + app secret)
        String appSigningContent = "";
        // Values are joined with no separator and without their keys, so only the order of
        // insertion sets the signed string. A null value adds the text "null", because that is how
        // Java string concatenation treats null. For example, values "alice" and "pw" with
        // timestamp "12345" give "alicepw12345", and the app secret is appended before hashing.
        for (Map.Entry<String, String> entry : aParams.entrySet() )
        	appSigningContent += entry.getValue();
        appSigningContent += KTimestamp;
        final String KSign = NCryptoUtils.Md5(appSigningContent+ManifestData.getAppSecret(aContext));
        // app_id, timestamp and sign are added after the hash is computed, so none of them is part
        // of the signed content.
        aParams.put("app_id", ManifestData.getAppId(aContext));
        //use same param instance, no need to re-assign it to old ref
        aParams.put("timestamp", KTimestamp);
        aParams.put("sign", KSign);
        return aParams;
    }
}
