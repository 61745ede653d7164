/*
 * Drives ChannelManager the way the game does and checks the effects: analytics entries counted in
 * the app's log file, activities started with or without a result, messages captured by
 * ShadowChannelManager, and saved preferences. Each test begins from a freshly started test server
 * and a newly built gcld activity with the captured messages cleared. Share and invite outcomes
 * are fed back through onActivityResult, and calls that reach the server are followed by
 * TestServer.settle before anything is checked.
 */
package com.veldavia.gcld.channel;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.facebook.CallbackManager;
import com.facebook.applinks.AppLinkData;
import com.veldavia.gcld.gcld;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.ui.activity.WebviewActivity;
import id.co.raltatec.server.SdkServerStandIn;
import id.co.raltatec.server.TestServer;

import com.raltatec.android.c3k.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

/** ChannelManager's game calls (transform, customAction, updatePlayerInfo, showAccountCenter) and the Facebook results. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
	/**
	 * The store page that both the rating prompt and RateAtGP are expected to open.
	 */
	private static final String KStore = "https://play.google.com/store/apps/details?id=com.raltatec.android.c3k";
	private SdkServerStandIn iServer;
	private gcld iGame;
	/**
	 * The same process-wide instance serves every test and every activity restart inside a test.
	 */
	private final ChannelManager iCm = ChannelManager.getInstance();

	@Before
	public void setUp() {
		iServer = TestServer.start();
		iGame = start(null);
	}

	private gcld start(Intent aIntent) {
		// Messages from a previous start are dropped, so last() finds only messages sent after
		// this start.
		ShadowChannelManager.sMessages.clear();
		return Robolectric.buildActivity(gcld.class, aIntent).setup().get();
	}

	/** How many analytics entries of that event the log file holds. */
	private int logged(String aEvent) throws Exception {
		File f = new File(iGame.getFilesDir(), "com.raltatec.android.c3k.log");
		// A missing log file counts as no entries.
		String log = f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
		// Counts the quoted event name: with limit -1 trailing empty parts are kept, so the part
		// count is one more than the matches, e.g. two occurrences give 3 parts and a count of 2.
		// The quotes keep "KInvite" from matching inside "KInvited".
		return log.split("\"" + aEvent + "\"", -1).length - 1;
	}

	private Intent nextForResult(int aRequestCode) {
		// Takes the next start-for-result not yet checked and checks its request code before
		// handing back the intent.
		ShadowActivity.IntentForResult r = shadowOf(iGame).getNextStartedActivityForResult();
		assertEquals(aRequestCode, r.requestCode);
		return r.intent;
	}

	@Test
	public void playerLevelLogsTheLevelAndSkipsANonNumericOne() throws Exception {
		iCm.transform("playerLevel", "12");
		// A non-numeric level is dropped, so only one level entry is logged, with 12 written as
		// 12.0.
		iCm.transform("playerLevel", "twelve");
		assertEquals(1, logged("KAchieveLevel"));
		assertEquals(1, logged("12.0"));
	}

	@Test
	public void achievementOpensPlayGamesAchievements() {
		iCm.transform("achievement", "");
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(iGame).getNextStartedActivity().getAction());
	}

	@Test
	public void shareShowsCaptionAsTitleAndReportsItsOutcome() {
		String json = "{'name':'N','description':'D','caption':'C','url':'https://g.example/p','picurl':'https://g.example/i.png'}";
		iCm.transform("share", json);
		// The caption becomes the share title, and the description is passed as the description.
		Intent i = nextForResult(CallbackManager.KRequestShare);
		assertEquals("C", i.getStringExtra(CallbackManager.KExtraTitle));
		assertEquals("D", i.getStringExtra(CallbackManager.KExtraDescription));
		// RESULT_OK reports shareSucceed; a second share cancelled with no data reports
		// shareFailed.
		iGame.onActivityResult(CallbackManager.KRequestShare, RESULT_OK, new Intent());
		assertNotNull(ShadowChannelManager.last("shareSucceed"));
		iCm.transform("share", json);
		iGame.onActivityResult(CallbackManager.KRequestShare, RESULT_CANCELED, null);
		assertNotNull(ShadowChannelManager.last("shareFailed"));
		shadowOf(iGame).clearNextStartedActivities();
		// A share without a caption starts nothing, and neither does like, so no start-for-result
		// remains.
		iCm.transform("share", "{'name':'N','description':'D','url':'u','picurl':'p'}");
		iCm.transform("like", "");
		assertNull(shadowOf(iGame).getNextStartedActivityForResult());
	}

	@Test
	public void updatePlayerInfoSavesTheServer() {
		iCm.transform("updatePlayerInfo", "{'playerId':'p1','level':'3','nickName':'Ana','serverId':'7','vipLevel':'1'}");
		// serverId arrives as the text '7' and is saved as the long 7 in the last server.
		assertEquals(7, SharedPreferencesManager.getInstance(iGame).loadLastServer().getServerId());
	}

	@Test
	public void inviteOpensTheDialogLogsAndReportsItsOutcome() throws Exception {
		iCm.transform("invite", "{'id':'p1','url':'https://fb.me/app'}");
		// The invite's url is passed to the dialog as the app link url, and opening the dialog
		// logs one KInvite entry.
		assertEquals("https://fb.me/app", nextForResult(CallbackManager.KRequestInvite).getStringExtra(CallbackManager.KExtraAppLinkUrl));
		assertEquals(1, logged("KInvite"));
		iGame.onActivityResult(CallbackManager.KRequestInvite, RESULT_OK, new Intent());
		assertNotNull(ShadowChannelManager.last("inviteSucceed"));
		iGame.onActivityResult(CallbackManager.KRequestInvite, RESULT_CANCELED, null);
		assertNotNull(ShadowChannelManager.last("inviteFailed"));
	}

	@Test
	public void updatePlayerInfoCountsAReferralFromTheAppLinkOrTheDeferredOne() throws Exception {
		// An app link bundle on the launching intent carries the referral inside its target url.
		Bundle link = new Bundle();
		link.putString("target_url", "https://fb.me/app?referral=p9");
		iGame = start(new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", link));
		iCm.updatePlayerInfo("42", "p1", "3", "Ana", "7");
		// The referral from the app link yields one KInvited entry.
		assertEquals(1, logged("KInvited"));
		iGame = start(null);
		// After a fresh start without the link, a deferred link set after startup is still picked
		// up by the next updatePlayerInfo.
		AppLinkData.SetDeferredTargetUri(Uri.parse("https://fb.me/app?referral=p9"));
		iCm.updatePlayerInfo("42", "p1", "3", "Ana", "7");
		assertEquals(2, logged("KInvited"));
		// A third call with the same data adds no KInvited entry.
		iCm.updatePlayerInfo("42", "p1", "3", "Ana", "7");
		assertEquals(2, logged("KInvited"));
	}

	@Test
	public void customActionsReachTheirEvents() throws Exception {
		iCm.customAction("CreateRole", "{'characterClass':'mage','characterName':'Ana'}");
		iCm.customAction("LevelUp", "5");
		iCm.customAction("EnterWorld", "");
		iCm.customAction("VipLevelUp", "{'playerLv':'5','vipLv':'2'}");
		iCm.customAction("Recharge", "100");
		// Each of the five events is logged exactly once after the five calls.
		for (String e : new String[] {"KCharacterCreation", "KAchieveLevel", "KCompleteTutorial", "KUnlockAchievement", "KTopup"})
			assertEquals(e, 1, logged(e));
		// The VIP level from VipLevelUp appears in the log as VIP2.
		assertEquals(1, logged("VIP2"));
	}

	@Test
	public void enterMainCityAsksToRateAndRateAtGpOpensTheStore() {
		// EnterMainCity shows an alert whose positive button leads to the store page.
		iCm.customAction("EnterMainCity", "10");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle runs any pending main-thread tasks before the started activity is checked.
		shadowOf(getMainLooper()).idle();
		assertEquals(KStore, shadowOf(iGame).getNextStartedActivity().getDataString());
		iCm.customAction("RateAtGP", "");
		Intent i = shadowOf(iGame).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(KStore, i.getDataString());
	}

	@Test
	public void notifyRewardFindsTheRewardUntilItIsClaimed() throws Exception {
		// The test server gets a member and an install reward for them, and the member is signed
		// in before the reward is asked for.
		iServer.addMember("ana01", "secret1", "ana@example.com", "Ana");
		iServer.addReward("ana01", "install", "R1", "GIFT", "Welcome gift");
		TestServer.signIn("ana01", "secret1");
		iCm.customAction("notifyReward", "d1");
		// settle lets the server request finish, so canGetReward has been sent before it is read.
		TestServer.settle();
		Map<String, Object> m = ShadowChannelManager.last("canGetReward");
		assertEquals("R1", m.get("rewardId"));
		assertEquals("GIFT", m.get("rewardCode"));
		assertEquals("Welcome gift", m.get("rewardMessage"));
		// Finishing the reward claims it, after which a second notifyReward must send no
		// canGetReward.
		iCm.customAction("notifyRewardFinished", "{'aCharId':'c1','aRewardType':'install','aRewardId':'R1'}");
		TestServer.settle();
		// Old messages are cleared, so last() can only find a canGetReward sent in answer to the
		// new request.
		ShadowChannelManager.sMessages.clear();
		iCm.customAction("notifyReward", "d1");
		TestServer.settle();
		assertNull(ShadowChannelManager.last("canGetReward"));
	}

	@Test
	public void showAccountCenterOpensTheSdkHomePage() {
		iCm.showAccountCenter();
		Intent i = shadowOf(iGame).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), i.getComponent().getClassName());
		// The started intent is built into the web activity to check which page its web view
		// loads.
		WebviewActivity w = Robolectric.buildActivity(WebviewActivity.class, i).setup().get();
		assertEquals("http://sdk-home.example", shadowOf((WebView) w.findViewById(R.id.wvTopupOther)).getLastLoadedUrl());
	}

	@Test
	public void facebookLoginResultSendsUidAndToken() {
		// A login result carrying user_id and access_token extras reaches the game as uid and
		// accessToken.
		iGame.onActivityResult(CallbackManager.KRequestLogin, RESULT_OK,
				new Intent().putExtra("user_id", "fb7").putExtra("access_token", "tok7"));
		Map<String, Object> m = ShadowChannelManager.last("login");
		assertEquals("fb7", m.get("uid"));
		assertEquals("tok7", m.get("accessToken"));
	}

	@Test
	public void permissionsGrantedOrDeniedKeepTheGameOpen() {
		String[] p = {"android.permission.READ_PHONE_STATE"};
		// A one-element array, so the lambda can set a flag that the test then reads.
		boolean[] ran = {false};
		// A granted result makes the call return true and run the given callback; a denied one
		// makes it return false.
		assertTrue(RaltatecAndroidSdk.getInstance(iGame).onRequestPermissionsResult(123, p,
				new int[] {PackageManager.PERMISSION_GRANTED}, iGame, false, () -> ran[0] = true));
		assertTrue(ran[0]);
		assertFalse(RaltatecAndroidSdk.getInstance(iGame).onRequestPermissionsResult(123, p,
				new int[] {PackageManager.PERMISSION_DENIED}, iGame, false, null));
		// A denied result delivered to the activity itself must not finish it.
		iGame.onRequestPermissionsResult(123, p, new int[] {PackageManager.PERMISSION_DENIED});
		assertFalse(iGame.isFinishing());
	}
}
