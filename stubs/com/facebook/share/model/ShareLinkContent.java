// Stand-in for the Facebook SDK's link content of the share dialog.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Carries only title, description, link and image; the SDK's link content also holds a quote,
 * hashtag and people ids.
 */
public final class ShareLinkContent {

	private final String iContentTitle;
	private final String iContentDescription;
	private final Uri iContentUrl;
	private final Uri iImageUrl;

	private ShareLinkContent(Builder aBuilder) {
		iContentTitle = aBuilder.iContentTitle;
		iContentDescription = aBuilder.iContentDescription;
		iContentUrl = aBuilder.iContentUrl;
		iImageUrl = aBuilder.iImageUrl;
	}

	public String getContentTitle() {
		return iContentTitle;
	}

	public String getContentDescription() {
		return iContentDescription;
	}

	public Uri getContentUrl() {
		return iContentUrl;
	}

	public Uri getImageUrl() {
		return iImageUrl;
	}

	public static final class Builder {
		private String iContentTitle;
		private String iContentDescription;
		private Uri iContentUrl;
		private Uri iImageUrl;

		public Builder setContentTitle(String aTitle) {
			iContentTitle = aTitle;
			return this;
		}

		public Builder setContentDescription(String aDescription) {
			iContentDescription = aDescription;
			return this;
		}

		public Builder setContentUrl(Uri aUrl) {
			iContentUrl = aUrl;
			return this;
		}

		public Builder setImageUrl(Uri aUrl) {
			iImageUrl = aUrl;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
