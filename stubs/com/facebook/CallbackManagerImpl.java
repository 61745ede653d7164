// Stand-in for the Facebook SDK's callback manager implementation: request code -> callback and how to read its result.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

	/** Builds the success result of a screen from its result intent (which may be null). */
	public interface MResultReader<T> {
		T Read(Intent aData);
	}

	private static final class TEntry<T> {
		private final FacebookCallback<T> iCallback;
		private final MResultReader<T> iReader;

		TEntry(FacebookCallback<T> aCallback, MResultReader<T> aReader) {
			iCallback = aCallback;
			iReader = aReader;
		}

		void Deliver(int aResultCode, Intent aData) {
			if (aResultCode != Activity.RESULT_OK) {
				iCallback.onCancel();
				return;
			}
			String error = aData != null ? aData.getStringExtra(KExtraError) : null;
			if (error != null) {
				iCallback.onError(new FacebookException(error));
			} else {
				iCallback.onSuccess(iReader.Read(aData));
			}
		}
	}

	private final Map<Integer, TEntry<?>> iEntries = new HashMap<Integer, TEntry<?>>();

	/** The manager as this implementation; throws as the real SDK does for a foreign one. */
	public static CallbackManagerImpl From(CallbackManager aManager) {
		if (!(aManager instanceof CallbackManagerImpl)) {
			throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
		}
		return (CallbackManagerImpl) aManager;
	}

	/** A later registration for the same request code replaces the earlier one. */
	public <T> void Register(int aRequestCode, FacebookCallback<T> aCallback, MResultReader<T> aReader) {
		iEntries.put(aRequestCode, new TEntry<T>(aCallback, aReader));
	}

	@Override
	public boolean onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		TEntry<?> entry = iEntries.get(aRequestCode);
		if (entry == null) {
			return false;
		}
		entry.Deliver(aResultCode, aData);
		return true;
	}
}
