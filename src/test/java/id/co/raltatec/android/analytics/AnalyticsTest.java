package id.co.raltatec.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonStreamParser;
import com.veldavia.gcld.channel.ChannelManager;
import com.veldavia.gcld.gcld;

import id.co.raltatec.android.analytics.unified.UnifiedLogChannel;
import id.co.raltatec.android.log.JFileBasedLogger;
import id.co.raltatec.android.log.JJsonLogFormatter;
import id.co.raltatec.server.SdkServerStandIn;
import id.co.raltatec.server.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Analytics: SDK events reach UnifiedLogChannel's log file; rotated logs upload to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private final Context iContext = RuntimeEnvironment.getApplication();

	/**
	 * The live log has an empty suffix, and rotated copies carry ".1", ".2" and so on, which is
	 * how the rotation tests read them.
	 */
	private File file(String aSuffix) {
		return new File(iContext.getFilesDir(), "com.raltatec.android.c3k.log" + aSuffix);
	}

	private static String read(File aFile) throws Exception {
		// Reads the whole file as UTF-8 and throws if the file is absent, so callers only read
		// files that the test expects to exist.
		return new String(Files.readAllBytes(aFile.toPath()), "UTF-8");
	}

	/** The log file's entries; each message as "tag=content". */
	private List<String> messages() throws Exception {
		List<String> out = new ArrayList<>();
		// The file holds JSON objects one after another with no enclosing array, so a stream
		// parser walks them; each one must be a TRACE entry with title c3k.
		JsonStreamParser p = new JsonStreamParser(read(file("")));
		while (p.hasNext()) {
			JsonObject e = p.next().getAsJsonObject();
			assertEquals("TRACE", e.get("level").getAsString());
			assertEquals("c3k", e.get("title").getAsString());
			// Each element of an entry's messages array becomes its own string, so one entry can
			// add several; for example, tag KEvent with content KAchieveLevel gives
			// "KEvent=KAchieveLevel".
			e.getAsJsonArray("messages").forEach(m -> out.add(m.getAsJsonObject().get("tag").getAsString()
					+ "=" + m.getAsJsonObject().get("content").getAsString()));
		}
		return out;
	}

	/** Settings that rotate past 40 bytes and post to the stand-in, from a device with Android id a1b2c3. */
	private Bundle uploadSettings() {
		Settings.Secure.putString(iContext.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		Bundle b = new Bundle();
		b.putString(UnifiedLogChannel.SERVICE_URL, System.getProperty("raltatec.analytics.url"));
		// With a 40-byte limit the second log call already passes it, so every upload test forces
		// a rotation with only a few short entries.
		b.putInt(UnifiedLogChannel.LOG_FILE_SIZE, 40);
		return b;
	}

	@Test
	public void gcldStartAndStopAreLogged() throws Exception {
		TestServer.start();
		Robolectric.buildActivity(gcld.class).setup().stop();
		List<String> m = messages();
		// Activation is logged with empty content, and deactivation must come later in the file
		// because stop() runs after setup().
		assertTrue(m.toString(), m.contains("KActivateApp="));
		assertTrue(m.toString(), m.indexOf("KDeactivateApp=") > m.indexOf("KActivateApp="));
	}

	@Test
	public void levelUpIsLoggedWithItsValue() throws Exception {
		TestServer.start();
		Robolectric.buildActivity(gcld.class).setup();
		// The string "7" is expected back as KValue=7.0, so the value is logged as a
		// floating-point number.
		ChannelManager.getInstance().customAction("LevelUp", "7");
		List<String> m = messages();
		assertTrue(m.toString(), m.contains("KEvent=KAchieveLevel") && m.contains("KValue=7.0"));
	}

	@Test
	public void rotatedLogIsUploadedAndDeletedOrKeptOnError() throws Exception {
		SdkServerStandIn server = TestServer.start();
		Bundle b = uploadSettings();
		UnifiedLogChannel c = new UnifiedLogChannel(iContext, b);
		// The &, % and + characters check that the upload's form encoding keeps the file's bytes,
		// since the posted file_contents is compared to the file read just before rotation.
		c.log(iContext, "KFirst & 50% more+1");
		String first = read(file(""));
		c.log(iContext, "KSecond");	// passes LOG_SIZE: rotates to .log.1 and posts it
		TestServer.settle();
		// Exactly one post: the first file was rotated to .log.1, posted, accepted and then
		// deleted.
		assertEquals(1, server.uploadedLogs().size());
		assertEquals(first, server.uploadedLogs().get(0).get("file_contents"));
		assertEquals("a1b2c3", server.uploadedLogs().get(0).get("unique_id"));
		assertFalse(file(".1").exists());

		Settings.Secure.putString(iContext.getContentResolver(), Settings.Secure.ANDROID_ID, "");
		c.log(iContext, "KThird");	// the stand-in answers {"error":1}
		TestServer.settle();
		assertEquals(2, server.uploadedLogs().size());
		// The refused file is the one that the KThird rotation moved to .log.1, and it holds the
		// KSecond entry.
		assertTrue(read(file(".1")).contains("KSecond"));
	}

	@Test
	public void answerFromBeforeTheLatestRotationDeletesNothing() throws Exception {
		SdkServerStandIn server = TestServer.start();
		Bundle b = uploadSettings();
		// Three saved files let the second rotation keep both .log.1 and .log.2.
		b.putInt(UnifiedLogChannel.MAX_SAVE_FILE, 3);
		UnifiedLogChannel c = new UnifiedLogChannel(iContext, b);
		c.log(iContext, "KFirst");
		c.log(iContext, "KSecond");	// .log.1 is posted and accepted; the answer waits on the main thread
		// The acceptance of .log.1 is left waiting, so it is handled only after the next rotation
		// has renamed that file to .log.2; the test then checks that this stale answer deletes
		// nothing.
		TestServer.awaitAnswers();
		Settings.Secure.putString(iContext.getContentResolver(), Settings.Secure.ANDROID_ID, "");
		c.log(iContext, "KThird");	// renames .log.1 to .log.2; both are posted and refused
		TestServer.settle();
		// The three posts are the accepted one and the two refused ones. .log.2 still holding
		// KFirst shows that the stale acceptance did not delete the renamed file.
		assertEquals(3, server.uploadedLogs().size());
		assertTrue(read(file(".2")).contains("KFirst"));
		assertTrue(read(file(".1")).contains("KSecond"));
	}

	@Test
	public void channelRejectsMissingUrlAndZeroSizes() {
		String[] keys = { UnifiedLogChannel.SERVICE_URL, UnifiedLogChannel.MAX_SAVE_FILE, UnifiedLogChannel.LOG_FILE_SIZE };
		// Each round starts from a bundle with a valid URL and breaks exactly one setting: it
		// removes the URL or sets one size to 0.
		for (String k : keys) {
			Bundle b = new Bundle();
			b.putString(UnifiedLogChannel.SERVICE_URL, "http://127.0.0.1:1/log");
			if (k.equals(UnifiedLogChannel.SERVICE_URL))
				b.remove(k);
			else
				b.putInt(k, 0);
			try {
				new UnifiedLogChannel(iContext, b);
				// Reached only if the constructor accepted the broken bundle; the message names
				// the setting that slipped through.
				fail(k);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void loggerDropsLevelOffAndWritesOneMessagePerMapEntry() {
		List<String> out = new ArrayList<>();
		// The logger hands each formatted line to the list's add method, so the test reads its
		// output with no file involved.
		JFileBasedLogger l = new JFileBasedLogger(out::add, new JJsonLogFormatter("t", null));
		Map<String, String> map = new LinkedHashMap<>();
		map.put("a", "1");
		map.put("b", "2");
		l.Log(JFileBasedLogger.LEVEL_OFF, "tag", "x");
		l.Log(JFileBasedLogger.LEVEL_OFF, map);
		// LEVEL_OFF drops both the single tag/message form and the map form.
		assertTrue(out.isEmpty());
		l.Log(JFileBasedLogger.LEVEL_INFO, map);
		// One map gives one line whose messages array keeps the map's insertion order, a then b;
		// the timestamp is empty in this output.
		assertEquals("{\"level\":\"INFO\",\"timestamp\":\"\",\"title\":\"t\",\"messages\":"
				+ "[{\"tag\":\"a\",\"content\":\"1\"},{\"tag\":\"b\",\"content\":\"2\"}]}", out.get(0));
	}
}
