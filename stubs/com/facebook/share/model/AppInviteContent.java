// Stand-in for the Facebook SDK's content of the app invite dialog.
package com.facebook.share.model;

public final class AppInviteContent {

	private final String iApplinkUrl;

	private AppInviteContent(Builder aBuilder) {
		iApplinkUrl = aBuilder.iApplinkUrl;
	}

	public String getApplinkUrl() {
		return iApplinkUrl;
	}

	public static final class Builder {
		private String iApplinkUrl;

		public Builder setApplinkUrl(String aUrl) {
			iApplinkUrl = aUrl;
			return this;
		}

		public AppInviteContent build() {
			return new AppInviteContent(this);
		}
	}
}
