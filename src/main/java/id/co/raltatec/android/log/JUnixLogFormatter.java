/*
 * Formats log entries as Unix-style text lines of the form [level][timestamp] title - tag :
 * content, each ending in a newline. The map overload emits one such line per entry, in map
 * iteration order, and joins them; an empty map gives an empty string.
 */
package id.co.raltatec.android.log;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class JUnixLogFormatter extends JLogFormatter {
	
	private static final String KLogFormat = "[%s][%s] %s - %s : %s\n";
	
	public JUnixLogFormatter(String aTitle, String aTimestampFormat) {
		super(aTitle, aTimestampFormat);
	}

	@Override
	public String format(String aLevel, String aTag, String aContent) {
		return String.format(KLogFormat, aLevel, getCurrentTimestamp(), iTitle, aTag, aContent);
	}

	@Override
	public String format(String aLevel, Map<String, String> aTextList) {
		String totalLog = "";
		Iterator<Entry<String, String>> it 
			= aTextList.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			String currentLog = format(aLevel, entry.getKey(), entry.getValue());
			totalLog += currentLog;
		}

		return totalLog;
	}
}
