package id.co.raltatec.server;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.EditText;

import id.co.raltatec.android.sdk.resources.R;
import id.co.raltatec.android.sdk.ui.activity.RaltatecLoginActivity;

import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

/** Starts the server stand-in once on the port that the build's settings name, and clears it for each test. */
public final class TestServer {
	private static final SdkServerStandIn sServer = new SdkServerStandIn("c3k-android", "c3k-dev-secret");

	public static SdkServerStandIn start() {
		sServer.start(URI.create(System.getProperty("raltatec.sdk.host")).getPort());
		sServer.reset();
		return sServer;
	}

	/** Waits until the requests in flight have their answers; the answers still wait for the main thread. */
	public static void awaitAnswers() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(10, TimeUnit.SECONDS);
	}

	/** Lets the requests in flight, and those that their answers start, finish and report on the main thread. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 3; i++) {
			awaitAnswers();
			shadowOf(getMainLooper()).idle();
		}
	}

	/** Signs a member in through the real login screen, which saves the session. */
	public static void signIn(String aUsername, String aPassword) throws InterruptedException {
		Activity l = Robolectric.buildActivity(RaltatecLoginActivity.class).setup().get();
		((EditText) l.findViewById(R.id.edtUsername)).setText(aUsername);
		((EditText) l.findViewById(R.id.edtPassword)).setText(aPassword);
		l.findViewById(R.id.btnLogin).performClick();
		settle();
	}
}
