package id.co.raltatec.android.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the analytics channels that the SDK's events feed.
 */
public abstract class BaseChannel {

	public BaseChannel(Context appContext, Bundle initContext) {
	}

	public abstract void activate(Context context);

	public abstract void deactivate(Context context);

	public abstract void flush();

	public abstract void log(Context context, String event);

	public abstract void log(Context context, String event, Bundle params);

	public abstract void log(Context context, String event, double value);

	public abstract void log(Context context, String event, double value, Bundle params);

	/** Each bundle entry as its string value; an empty map for a null bundle. */
	protected Map<String, String> mapBundleToStringMap(Bundle params) {
		Map<String, String> mapped = new HashMap<String, String>();
		if (params != null) {
			for (String key : params.keySet()) {
				mapped.put(key, String.valueOf(params.get(key)));
			}
		}
		return mapped;
	}
}
