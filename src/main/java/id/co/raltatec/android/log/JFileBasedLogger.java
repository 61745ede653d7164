package id.co.raltatec.android.log;

import java.util.Map;

/** Base class of file-based logger.
*
*/
public class JFileBasedLogger {
	// log level
	public static final byte LEVEL_FATAL = 0x00;
	/**
	 * Levels run from 0 (most severe) to 5. LEVEL_OFF (6) suppresses output.
	 */
	public static final byte LEVEL_ERROR = 0x01;
	public static final byte LEVEL_WARN = 0x02;
	public static final byte LEVEL_INFO = 0x03;
	public static final byte LEVEL_DEBUG = 0x04;
	public static final byte LEVEL_TRACE = 0x05;
	public static final byte LEVEL_OFF = 0x06;
	
	/** current log processor */
	protected MLogProcessor iProcessor;
	/** current log formatter */
	protected JLogFormatter iFormatter;
	
	/** Translates a log level from an integer to a string.
	 * 
	 * @param aLevel The log level in integer.
	 * @return The log level in string. Returns an empty string if the specified level is unknown. 
	 */
	private String getLevel(byte aLevel) {
		// Unknown levels map to an empty string rather than failing.
		String level = "";
		
		switch (aLevel) {		
		case LEVEL_FATAL:
			level = "FATAL";
			break;
		case LEVEL_ERROR:
			level = "ERROR";
			break;
		case LEVEL_WARN:
			level = "WARN";
			break;
		case LEVEL_INFO:
			level = "INFO";
			break;
		case LEVEL_DEBUG:
			level = "DEBUG";
			break;
		case LEVEL_TRACE:
			level = "TRACE";
			break;
		case LEVEL_OFF:
			level = "OFF";
			break;
		}
		
		return level;
	}
	
	/** Creates a new instance of JFileBasedLogger
	 * 
	 * @param aProcessor The log processor for this logger.
	 * @param aFormatter The formatter for this logger.
	 */
	public JFileBasedLogger(MLogProcessor aProcessor, JLogFormatter aFormatter) {
		iProcessor = aProcessor;
		iFormatter = aFormatter;
	}
	
	/** Log a string with specific log level.
	 * 
	 * @param aLevel The log level.
	 * @param aTag The log category.
	 * @param aContent The log content.
	 */
	public void Log(byte aLevel, String aTag, String aContent) {
		// Only LEVEL_OFF is dropped. Any other byte, even an unknown one, is written with its
		// mapped level text.
		if (aLevel != LEVEL_OFF)
			iProcessor.process(iFormatter.format(getLevel(aLevel), aTag, aContent));
	}
	
	/** Log a map of strings with specific log level.
	 * 
	 * @param aLevel The log level.
	 * @param aTextList The text list.
	 */
	public void Log(byte aLevel, Map<String, String> aTextList) {
		if (aLevel != LEVEL_OFF)
			iProcessor.process(iFormatter.format(getLevel(aLevel), aTextList));
	}
}
