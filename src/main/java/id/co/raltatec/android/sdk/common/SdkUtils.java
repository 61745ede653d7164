package id.co.raltatec.android.sdk.common;

import android.content.Context;

import java.util.Locale;

public final class SdkUtils {

	private SdkUtils() {
	}

	/**
	 * A message may carry both languages as "English|Indonesian". Gives the Indonesian part when
	 * the context's language is Indonesian ("in" or "id"), else the English part. A message
	 * without '|' (or null) is given back as is.
	 */
	@SuppressWarnings("deprecation")
	public static String TranslateEnId(Context aContext, String aMessage) {
		if (aMessage == null)
			return null;
		int sep = aMessage.indexOf('|');
		if (sep < 0)
			return aMessage;
		Locale locale = aContext.getResources().getConfiguration().locale;
		String lang = locale == null ? "" : locale.getLanguage();
		if (lang.equals("in") || lang.equals("id"))
			return aMessage.substring(sep + 1);
		return aMessage.substring(0, sep);
	}
}
