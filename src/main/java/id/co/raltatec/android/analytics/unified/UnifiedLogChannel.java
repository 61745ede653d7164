/*
 * Turns analytics events into TRACE-level JSON log entries that are appended to a local file and
 * uploaded in batches. The constructor reads and validates settings from the init Bundle. It then
 * builds a JFileBasedLogger over a JHttpLogRotator, which writes, rotates and uploads the file,
 * and over a JJsonLogFormatter, which serialises each entry. The log overloads build either a
 * tag-only entry or a string map holding the event name, an optional value and the bundle params,
 * and activate and deactivate log fixed events.
 */
package id.co.raltatec.android.analytics.unified;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import id.co.raltatec.android.analytics.BaseChannel;
import id.co.raltatec.android.analytics.TEvent;
import id.co.raltatec.android.analytics.TEventParam;
import id.co.raltatec.android.log.JFileBasedLogger;
import id.co.raltatec.android.log.JHttpLogRotator;
import id.co.raltatec.android.log.JJsonLogFormatter;

import java.util.HashMap;
import java.util.Map;

public class UnifiedLogChannel extends BaseChannel {
	/**
	 * Init-Bundle keys; SERVICE_URL must be present, while the other three fall back to the
	 * defaults set in initContext.
	 */
	public static final String APP_ID = "id.co.raltatec.android.analytics.unified.APP_ID";
	public static final String LOG_FILE_SIZE = "id.co.raltatec.android.analytics.unified.LOG_SIZE";
	public static final String MAX_SAVE_FILE = "id.co.raltatec.android.analytics.unified.MAX_SAVE_FILE";
	public static final String SERVICE_URL = "id.co.raltatec.android.analytics.unified.SERVICE_URL";
	
	private static final String TAG = "UnifiedLogChannel";	
	
	private Context mContext;
	private JFileBasedLogger mLogger;
	private String mLogFilename;
	private int mMaxSaveFile;
	private int mLogFileSize;
	private String mAppID;
	private String mServiceURL;
	
	/** Creates a new instance of this Unified log channel.
	 * 
	 * @param appContext Application context.
	 * @param initContext Initialization context. Note: if the context misses any of the required key(s), or
	 * holds an invalid value, an IllegalArgumentException is thrown. The required keys are:
	 * <ul>
	 * <li>UnifiedLogChannel.SERVICE_URL</li>
	 * </ul>
	 */
	public UnifiedLogChannel(Context appContext, Bundle initContext) {
		super(appContext, initContext);
		mContext = appContext;
		// Must run before the logger is built, since the rotator and formatter take the fields it
		// sets; it throws IllegalArgumentException on an invalid value, so no logger is created
		// then.
		initContext(initContext);
		
		// The formatter gets the app ID as its title and a null timestamp format, so every entry
		// carries an empty timestamp.
		mLogger = new JFileBasedLogger(
			new JHttpLogRotator(appContext, mLogFilename, mLogFileSize, mMaxSaveFile, mServiceURL), 
			new JJsonLogFormatter(mAppID, null)
		);
	}
	
	private void initContext(Bundle initContext) {
		// Defaults keep one rotated file and rotate once the live file exceeds 10 * 1024 = 10240
		// bytes.
		mMaxSaveFile = 1;
		mLogFileSize = 10 * 1024;
		mAppID = mContext.getPackageName();
		// The filename is copied from the package name before APP_ID is read, so a custom APP_ID
		// changes the entry title but not the file name.
		mLogFilename = mAppID;
		
		if (initContext.containsKey(APP_ID)) {
			mAppID = initContext.getString(APP_ID);
			Log.d(TAG, String.format("Assigned APP_ID %s from init context.", mAppID));
		}
		
		if (initContext.containsKey(LOG_FILE_SIZE)) {
			mLogFileSize = initContext.getInt(LOG_FILE_SIZE);
			Log.d(TAG, String.format("Assigned LOG_FILE_SIZE %d from init context.", mLogFileSize));
		}
		
		if (initContext.containsKey(MAX_SAVE_FILE)) {
			mMaxSaveFile = initContext.getInt(MAX_SAVE_FILE);
			Log.d(TAG, String.format("Assigned MAX_SAVE_FILE %d from init context.", mMaxSaveFile));
		}
		
		if(initContext.containsKey(SERVICE_URL)) {
			mServiceURL = initContext.getString(SERVICE_URL);
			Log.d(TAG, String.format("Assigned SERVICE_URL %s from init context.", mServiceURL));
		}

		// Validation runs after all overrides, so a Bundle value of 0 or below for MAX_SAVE_FILE
		// or LOG_FILE_SIZE is rejected here.
		if (mMaxSaveFile <= 0) {			
			String msg = String.format("Max save file value %d is invalid.", mMaxSaveFile);
			Log.e(TAG, msg);
			throw new IllegalArgumentException(msg);
		}
		
		if (mLogFileSize <= 0) {			
			String msg = String.format("Log file size value %d is invalid.", mLogFileSize);
			Log.e(TAG, msg);
			throw new IllegalArgumentException(msg);
		}
		
		if (mAppID == null || mAppID.isEmpty()) {			
			String msg = "App ID is null or invalid.";
			Log.e(TAG, msg);
			throw new IllegalArgumentException(msg);
		}
		
		if (mLogFilename == null || mLogFilename.isEmpty()) {			
			String msg = "Log filename is null or invalid.";
			Log.e(TAG, msg);
			throw new IllegalArgumentException(msg);
		}
		
		// SERVICE_URL has no default, so a Bundle without that key always fails here.
		if(mServiceURL == null || mServiceURL.isEmpty()) {
			String msg = "Service URL is null or invalid.";
			Log.e(TAG, msg);
			throw new IllegalArgumentException(msg);	
		}
	}
	
	/** Activates the Unified log channel by logging the app activation event. 
	 */
	@Override
	public void activate(Context context) {
		log(context, TEvent.KActivateApp.toString());
	}
	
	@Override
	public void deactivate(Context context) {
		log(context, TEvent.KDeactivateApp.toString());
	}
	
	/**
	 * Entries are appended to the file inside each log call, so nothing is buffered in this class.
	 */
	@Override
	public void flush() {
	}
	
	@Override
	public void log(Context context, String event) {
		Log.d(TAG, String.format("log - event: %s  package: %s", event, mContext.getPackageName()));
		// In the tag-only form the event name becomes the tag and the content is empty.
		mLogger.Log(JFileBasedLogger.LEVEL_TRACE, event, "");
	}

	@Override
	public void log(Context context, String event, Bundle params) {
		Log.d(TAG, String.format("log - event: %s  package: %s", event, mContext.getPackageName()));
		Map<String, String> mapped = mapBundleToStringMap(params);
		// Put after mapping, so the event name overwrites any param stored under the same key.
		mapped.put(TEventParam.KEvent.toString(), event);
		
		mLogger.Log(JFileBasedLogger.LEVEL_TRACE, mapped);
	}

	@Override
	public void log(Context context, String event, double value) {
		Log.d(TAG, String.format("log - event: %s  value: %f package: %s", event, value, mContext.getPackageName()));
		Map<String, String> mapped = new HashMap<String, String>();
		mapped.put(TEventParam.KEvent.toString(), event);
		// The double is stored as its string form, e.g. 3 becomes "3.0".
		mapped.put(TEventParam.KValue.toString(), String.valueOf(value));
		
		mLogger.Log(JFileBasedLogger.LEVEL_TRACE, mapped);
	}

	@Override
	public void log(Context context, String event, double value, Bundle params) {
		Log.d(TAG, String.format("log - event: %s  value: %f package: %s", event, value, mContext.getPackageName()));
		Map<String, String> mapped = mapBundleToStringMap(params);
		mapped.put(TEventParam.KEvent.toString(), event);
		mapped.put(TEventParam.KValue.toString(), String.valueOf(value));
		
		mLogger.Log(JFileBasedLogger.LEVEL_TRACE, mapped);
	}
}
