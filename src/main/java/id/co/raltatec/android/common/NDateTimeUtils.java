package id.co.raltatec.android.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class NDateTimeUtils {

	private NDateTimeUtils() {}

	/** Milliseconds since the epoch. */
	public static long GetCurrentDateTime() {
		return System.currentTimeMillis();
	}

	/** The current date and time in aPattern (SimpleDateFormat). */
	public static String GetCurrentDateTime(String aPattern) {
		return new SimpleDateFormat(aPattern, Locale.US).format(new Date());
	}
}
