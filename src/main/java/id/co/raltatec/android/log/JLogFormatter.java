package id.co.raltatec.android.log;

import id.co.raltatec.android.common.NDateTimeUtils;

import java.util.Map;

/**
 * Base for formatters. Holds the entry title and how the timestamp is rendered.
 */
public abstract class JLogFormatter {
	/** String formatter for unix time format */
	public static final String KFormatUnix = "unixformat";
	
	protected String iTitle;
	private String iTimestampFormat;
	
	/** Format params.
	 *  <ul>
	 *  <li> <b>unixformat</b>. Prints the time in Unix format.
	 *  <li> <b>Null</b>. Prints an empty string
	 *  </ul>
	 *  @see NDateTimeUtils#GetCurrentDateTime(String) 
	 * 
	 * @param aTitle The log title.
	 * @param aTimestampFormat Timestamp format in String.
	 * 
	 */
	public JLogFormatter(String aTitle, String aTimestampFormat) {
		iTitle = aTitle;
		iTimestampFormat = aTimestampFormat;
	}
	
	/**
	 * A null format gives "", which is what UnifiedLogChannel gets. "unixformat" matches in any
	 * case and gives the numeric time; any other value is passed on as a pattern.
	 */
	protected String getCurrentTimestamp() {
		return iTimestampFormat == null ? "" : iTimestampFormat.equalsIgnoreCase(KFormatUnix) ? 
				String.valueOf(NDateTimeUtils.GetCurrentDateTime()) : 
				NDateTimeUtils.GetCurrentDateTime(iTimestampFormat);
	}
	
	protected abstract String format(String aLevel, String aTag, String aContent);
	protected abstract String format(String aLevel, Map<String, String> aTextList);
}
