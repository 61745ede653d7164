/*
 * Starts the test server, then takes the gcld activity through create, start and resume, and
 * checks that the platform and channel singletons were wired to it; ShadowLog sends Android log
 * calls to standard output.
 */
package com.veldavia.gcld;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.veldavia.common.platform.PlatformManager;
import com.veldavia.gcld.channel.ChannelManager;

import id.co.raltatec.server.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The README's start command: the launcher activity created, started and resumed, its log on stdout. */
@RunWith(RobolectricTestRunner.class)
public class GcldStartTest {
	@Test
	public void startsWithPlatformChannelAndSdk() {
		ShadowLog.stream = System.out;
		TestServer.start();
		gcld a = Robolectric.buildActivity(gcld.class).setup().get();
		assertSame(a, PlatformManager.getInstance().getActivity());
		assertSame(a, gcld.ac);
		// The channel SDK object and its callback manager are already in place once setup returns,
		// before any game call.
		assertNotNull(ChannelManager.getInstance().getChannelSdk());
		assertNotNull(ChannelManager.getInstance().getChannelSdk().callbackManager);
	}
}
