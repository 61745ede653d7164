/*
 * Gson model for one log record: the SerializedName annotations map the fields to the JSON keys
 * level, timestamp, title and messages, each message being an SJsonLogMsg. The constructor and
 * setters store the messages array by reference, so later changes to that array show in the
 * record.
 */
package id.co.raltatec.android.log.model;

import com.google.gson.annotations.SerializedName;

public class SJsonLogItem {
	
	@SerializedName("level")
	private String iLevel;

	@SerializedName("timestamp")
	private String iTimestamp;
	
	@SerializedName("title")
	private String iTitle;
	
	@SerializedName("messages")
	private SJsonLogMsg[] iMsg;
	
	public SJsonLogItem(
			String aLevel,
			String aTimestamp,
			String aTitle,
			SJsonLogMsg[] aMsg) {
		iLevel = aLevel;
		iTimestamp = aTimestamp;
		iTitle = aTitle;
		iMsg = aMsg;
	}
	
	public void setLevel(String aLevel) {
		iLevel = aLevel;
	}
	
	public void setTimestamp(String aTimestamp) {
		iTimestamp = aTimestamp;
	}

	public void setTitle(String aTitle) {
		iTitle = aTitle;
	}

	public void setMessages(SJsonLogMsg[] aMsg) {
		iMsg = aMsg;
	}
	
	public String getLevel() {
		return iLevel;
	}
	
	public String getTimestamp() {
		return iTimestamp;
	}

	public String getTitle() {
		return iTitle;
	}
	
	public SJsonLogMsg[] getMessages() {
		return iMsg;
	}
}
