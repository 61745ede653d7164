// Stand-in for the Facebook SDK's result callback of sign-in and dialogs.
package com.facebook;

public interface FacebookCallback<T> {

	void onSuccess(T aResult);

	void onCancel();

	void onError(FacebookException aError);
}
