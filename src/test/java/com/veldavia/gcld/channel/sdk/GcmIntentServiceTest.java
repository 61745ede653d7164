/*
 * Checks that a push-message intent aimed at GcmIntentService resolves through the package
 * manager, so the manifest declares the service, and that the service's onHandleIntent takes a gcm
 * message extra without throwing.
 */
package com.veldavia.gcld.channel.sdk;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push message service that the manifest declares handles a message intent. */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
	@Test
	public void handlesPushMessage() {
		Intent push = new Intent(RuntimeEnvironment.getApplication(), GcmIntentService.class)
				.putExtra("message_type", "gcm").putExtra("message", "Your troops are ready");
		// resolveService returns null when no manifest entry matches the intent, so the test fails
		// here before the handler ever runs.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveService(push, 0));
		Robolectric.buildIntentService(GcmIntentService.class, push).create().get().onHandleIntent(push);
	}
}
