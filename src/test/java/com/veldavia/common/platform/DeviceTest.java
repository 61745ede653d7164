/*
 * Checks Device's id lookup under Robolectric: an ANDROID_ID gives a name-based UUID of its text,
 * the first answer is kept for the process, and an excluded or null ANDROID_ID falls back to the
 * Wi-Fi MAC. Each test first starts the test server and the gcld activity, and androidId clears
 * the kept value before changing the setting so that the next lookup reads it.
 */
package com.veldavia.common.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.veldavia.gcld.gcld;

import id.co.raltatec.server.TestServer;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** The device id that the game's native code asks for: ANDROID_ID, else the Wi-Fi MAC; kept for the process. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	private gcld iGame;

	@Before
	public void setUp() {
		TestServer.start();
		iGame = Robolectric.buildActivity(gcld.class).setup().get();
	}

	private void androidId(String aId) {
		// Clearing the static uuid field drops the kept answer; without it, an id from an earlier
		// test or step would still be returned.
		ReflectionHelpers.setStaticField(Device.class, "uuid", null);
		Settings.Secure.putString(iGame.getContentResolver(), Settings.Secure.ANDROID_ID, aId);
	}

	private static String nameUuid(String aName) {
		// The expected form: a version 3, MD5-based UUID of the UTF-8 bytes, as nameUUIDFromBytes
		// makes it.
		return UUID.nameUUIDFromBytes(aName.getBytes(StandardCharsets.UTF_8)).toString();
	}

	@Test
	public void androidIdGivesNameUuidKeptForProcess() {
		androidId("a1b2c3d4e5f60718");
		assertEquals(nameUuid("a1b2c3d4e5f60718"), Device.getUDID("com.veldavia.gcld"));
		// The setting changes without clearing the kept value, so both overloads must still give
		// the first id.
		Settings.Secure.putString(iGame.getContentResolver(), Settings.Secure.ANDROID_ID, "ffff000011112222");
		assertEquals(nameUuid("a1b2c3d4e5f60718"), Device.getUDID(iGame, "com.veldavia.gcld"));
		assertEquals(nameUuid("a1b2c3d4e5f60718"), Device.getUDID("com.veldavia.gcld"));
		// Only after clearing does the new setting show through.
		androidId("ffff000011112222");
		assertEquals(nameUuid("ffff000011112222"), Device.getUDID(iGame, "com.veldavia.gcld"));
	}

	@Test
	public void nullOrExcludedAndroidIdFallsToWifiMac() {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("02:1a:2b:3c:4d:5e");
		shadowOf((WifiManager) iGame.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// The test expects this value to be skipped like a missing one, so the MAC set above is
		// used.
		androidId("9774d56d682e549c");
		assertEquals(nameUuid("02:1a:2b:3c:4d:5e"), Device.getUDID("com.veldavia.gcld"));
		androidId(null);
		assertEquals(nameUuid("02:1a:2b:3c:4d:5e"), Device.getUDID(iGame, "com.veldavia.gcld"));
	}
}
