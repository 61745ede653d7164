// Stand-in for the Facebook SDK's sharer: the result type of the share dialog.
package com.facebook.share;

public interface Sharer {

	final class Result {

		public Result() {
		}
	}
}
