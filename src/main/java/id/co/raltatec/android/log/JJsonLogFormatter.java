/*
 * Serialises each entry with Gson as an SJsonLogItem carrying level, timestamp, title and an array
 * of SJsonLogMsg key/value pairs.
 */
package id.co.raltatec.android.log;

import com.google.gson.Gson;

import id.co.raltatec.android.log.model.SJsonLogItem;
import id.co.raltatec.android.log.model.SJsonLogMsg;

import java.util.Map;

public class JJsonLogFormatter extends JLogFormatter {
	
	public JJsonLogFormatter(String aTitle, String aTimestampFormat) {
		super(aTitle, aTimestampFormat);
	}
	
	@Override
	public String format(String aLevel, String aTag, String aContent) {
		// The tag form yields exactly one pair, tag to content.
		SJsonLogMsg[] jsonMsg = {
			new SJsonLogMsg(aTag, aContent)	
		};
		
		SJsonLogItem jsonItem = new SJsonLogItem(aLevel, getCurrentTimestamp(), iTitle, jsonMsg);
		return new Gson().toJson(jsonItem);
	}

	@Override
	public String format(String aLevel, Map<String, String> aTextList) {
		// converts a map of strings into flat json
		SJsonLogMsg[] jsonMsg = new SJsonLogMsg[aTextList.size()];
		
		int i = 0;
		for (Map.Entry<String, String> entry : aTextList.entrySet()) {
			jsonMsg[i++] = new SJsonLogMsg(entry.getKey(), entry.getValue());
		}
		
		SJsonLogItem jsonItem = new SJsonLogItem(aLevel, getCurrentTimestamp(), iTitle, jsonMsg);
		return new Gson().toJson(jsonItem);
	}
}
