package com.veldavia.gcld.channel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test stand-in for the engine's receiver of ChannelManager's native messages: keeps each ended message. */
@Implements(ChannelManager.class)
public class ShadowChannelManager {
	public static final List<Map<String, Object>> sMessages = new ArrayList<>();
	private static Map<String, Object> sOpen;

	@Implementation
	protected static void nativeMessageBegin() {
		sOpen = new LinkedHashMap<>();
	}

	@Implementation
	protected static void nativeMessageEnd() {
		sMessages.add(sOpen);
		sOpen = null;
	}

	@Implementation
	protected static void nativeAddInt(String aKey, int aValue) {
		sOpen.put(aKey, aValue);
	}

	@Implementation
	protected static void nativeAddString(String aKey, String aValue) {
		sOpen.put(aKey, aValue);
	}

	/** The last message whose action is aAction, or null. */
	public static Map<String, Object> last(String aAction) {
		for (int i = sMessages.size() - 1; i >= 0; i--)
			if (aAction.equals(sMessages.get(i).get("action")))
				return sMessages.get(i);
		return null;
	}
}
