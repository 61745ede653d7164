/*
 * Gson model for one tag and content pair, written as the JSON keys tag and content; it is the
 * element type of the messages array in SJsonLogItem.
 */
package id.co.raltatec.android.log.model;

import com.google.gson.annotations.SerializedName;

public class SJsonLogMsg {

	@SerializedName("tag")
	private String iTag;
	
	@SerializedName("content")
	private String iContent;

	public SJsonLogMsg(String aTag, String aContent) {
		iTag = aTag;
		iContent = aContent;
	}
	
	public void setTag(String aTag) {
		iTag = aTag;
	}
	
	public void setContent(String aContent) {
		iContent = aContent;
	}
	
	public String getTag() {
		return iTag;
	}
	
	public String getContent() {
		return iContent;
	}
}
