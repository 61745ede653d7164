package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SMember;

public class MgRegistrationResponse extends MgBaseResponse {

	@SerializedName("member")
	private SMember iMember;

	public SMember getMember() {
		return iMember;
	}
}
