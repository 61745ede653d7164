package com.veldavia.gcld.helper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import com.raltatec.android.c3k.R;
import com.veldavia.gcld.gcld;

import id.co.raltatec.server.TestServer;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The crash screen that the engine opens after a native crash: report (LogTask) and close. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	private gcld iGame;

	/** gcld set up, then the engine's call: the crash screen built from the intent that it starts. */
	private CrashHandler open() {
		TestServer.start();
		iGame = Robolectric.buildActivity(gcld.class).setup().get();
		CrashHandler.onNativeCrashed();
		Intent i = shadowOf(iGame).getNextStartedActivity();
		assertEquals(CrashHandler.class.getName(), i.getComponent().getClassName());
		CrashHandler c = Robolectric.buildActivity(CrashHandler.class, i).setup().get();
		assertEquals(c.getString(R.string.crash_title), c.getTitle().toString());
		assertEquals(c.getString(R.string.crash_tip), ((TextView) c.findViewById(R.id.crashText)).getText().toString());
		return c;
	}

	@Test
	public void reportSendsDeviceInfoAndLogThroughChooser() throws Exception {
		CrashHandler c = open();
		c.findViewById(R.id.report).performClick();
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(pd.isShowing());
		assertEquals(c.getString(R.string.getting_log), shadowOf(pd).getMessage().toString());
		TestServer.settle();
		assertFalse(pd.isShowing());
		Intent chooser = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		String report = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(report, report.contains("MODEL="));
		// After the device info: the device's log where this machine has logcat, else the note that there is none.
		assertFalse(report, report.substring(report.lastIndexOf("<br/>\n") + 6).trim().isEmpty());
		// The 3-second check finds the task finished: no error dialog.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertSame(pd, ShadowDialog.getLatestDialog());
	}

	@Test
	public void unfinishedLogAfterThreeSecondsShowsFailure() throws Exception {
		CrashHandler c = open();
		CountDownLatch hold = new CountDownLatch(1);
		// Keeps the serial executor busy so that LogTask cannot finish in time.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
		try {
			c.findViewById(R.id.report).performClick();
			Dialog pd = ShadowDialog.getLatestDialog();
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertFalse(pd.isShowing());
			AlertDialog a = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(c.getString(R.string.get_log_faild), shadowOf(a).getMessage().toString());
		} finally {
			hold.countDown();
		}
		TestServer.settle();
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void closeFinishesScreen() {
		CrashHandler c = open();
		c.findViewById(R.id.close).performClick();
		assertTrue(c.isFinishing());
	}
}
