package id.co.raltatec.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.veldavia.gcld.channel.ChannelManager;
import com.veldavia.gcld.gcld;

import id.co.raltatec.android.payment.JPaymentExecutor;
import id.co.raltatec.android.payment.google.GoogleWalletSignatureVerification;
import id.co.raltatec.android.sdk.resources.R;
import id.co.raltatec.android.sdk.ui.activity.PhoneNumberQueryActivity;
import id.co.raltatec.android.sdk.ui.activity.TopupDenominationSelectionActivity;
import id.co.raltatec.android.sdk.ui.activity.TopupVoucherActivity;
import id.co.raltatec.server.SdkServerStandIn;
import id.co.raltatec.server.TestServer;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Top-up from the game's pay call and the SDK's top-up screens, against the server and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TopupTest {
	/**
	 * Extra key for the operator number; the screens read it as a short, so every put and read
	 * here uses short.
	 */
	private static final String OP = "id.co.raltatec.android.sdk.topup.operator";
	private static final String EXPRESS = "/v1/billing/topup/express";
	private SdkServerStandIn server;

	@Before
	public void setUp() {
		server = TestServer.start();
		server.addMember("gamer1", "secret1", "g@x.id", "Gamer One");
	}

	@After
	public void tearDown() {
		// SetPaid is static, so it is reset after each test to keep a true value from leaking into
		// the next.
		JPaymentExecutor.SetPaid(false);
	}

	@Test
	public void payFromGameListsRatesAndNeedsLicenceKey() throws Exception {
		// Operator 15 gets rate id 3, which the init request must name later.
		server.addRate((short) 15, 3, "gems100", "100 Gems", 15000);
		TestServer.signIn("gamer1", "secret1");
		gcld g = Robolectric.buildActivity(gcld.class).setup().get();
		ChannelManager.getInstance().pay("u1", "p1", "Hero", "1", "{bad");
		ChannelManager.getInstance().pay("u1", "p1", "Hero", "1", "{\"vipLv\":\"1\"}");
		// Neither the malformed JSON nor the JSON without playerLv starts a screen; only the call
		// that carries playerLv opens the top-up screen.
		assertNull(shadowOf(g).getNextStartedActivity());
		ChannelManager.getInstance().pay("u1", "p1", "Hero", "1", "{\"playerLv\":\"12\"}");
		Intent i = shadowOf(g).getNextStartedActivity();
		assertEquals(15, i.getShortExtra(OP, (short) 0));
		Activity t = Robolectric.buildActivity(TopupDenominationSelectionActivity.class, i).setup().get();
		TestServer.settle();
		GridView grid = t.findViewById(R.id.gvNominal);
		assertEquals(1, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("100 Gems", ((TextView) cell.findViewById(R.id.txtItem)).getText().toString());
		tap(t);
		assertEquals("3", server.requests("/v1/billing/topup/init").get(0).get("rate_id"));
		// Tapping the rate sends an init with its rate id, then shows the licence-key message.
		assertEquals(str(R.string.mg_app_no_op_perm), dialog());
	}

	@Test
	public void operatorsGoToTheirPayment() throws Exception {
		TestServer.signIn("gamer1", "secret1");
		Robolectric.buildActivity(gcld.class).setup();
		// The update stores server id 42, which the later init requests must carry.
		ChannelManager.getInstance().transform("updatePlayerInfo",
				"{\"playerId\":\"p1\",\"level\":\"12\",\"nickName\":\"Hero\",\"serverId\":\"42\",\"vipLevel\":\"1\"}");
		// Each of operators 6, 7, 9 and 10 gets one rate whose id is the operator number.
		for (int op : new int[] {6, 7, 9, 10})
			server.addRate((short) op, op, "sku" + op, "Credit " + op, 5000);
		// With SetPaid false, both of these operators report that the payment was not completed.
		for (int op : new int[] {7, 6}) {
			tap(open(TopupDenominationSelectionActivity.class, op, false));
			assertEquals("Payment was not completed", dialog());
		}
		assertEquals("42", server.requests("/v1/billing/topup/init").get(0).get("server_id"));
		JPaymentExecutor.SetPaid(true);
		// With payment switched on, operator 7 now completes.
		tap(open(TopupDenominationSelectionActivity.class, 7, false));
		assertEquals(str(R.string.label_transaction_success), dialog());
		for (int op : new int[] {9, 10}) {
			Activity a = open(TopupDenominationSelectionActivity.class, op, false);
			tap(a);
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(PhoneNumberQueryActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(op, i.getShortExtra(OP, (short) 0));
			// Operators 7, 6 and 7 made the first three inits, so operator 9 gives 9 - 5 = 4 and
			// operator 10 gives 5.
			assertEquals("TXN" + (op - 5), i.getStringExtra("id.co.raltatec.android.sdk.topup.txnid")); // the 4th and 5th initiations
		}
		Activity a = open(TopupDenominationSelectionActivity.class, 6, false);
		// The channel is dropped after the screen loaded its rates, so the tap finds the method
		// unsupported.
		server.dropChannel((short) 6);
		tap(a);
		assertEquals(str(R.string.mg_method_not_supported), dialog());
		// Operator 8 has no rate, so opening its screen alone shows the no-options dialog.
		open(TopupDenominationSelectionActivity.class, 8, false);
		assertEquals(str(R.string.mg_no_topup_options), dialog());
	}

	@Test
	public void phoneNumberSendsExpressTopup() throws Exception {
		TestServer.signIn("gamer1", "secret1");
		server.addRate((short) 9, 1, "sku9", "Credit", 5000);
		Activity d = open(TopupDenominationSelectionActivity.class, 9, false);
		tap(d);
		Activity p = Robolectric.buildActivity(PhoneNumberQueryActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		View ok = p.findViewById(R.id.btnContinue);
		ok.performClick();
		// An empty number is refused before any express request is sent.
		assertEquals(str(R.string.label_all_fields_required), dialog());
		((EditText) p.findViewById(R.id.edtPhoneNumber)).setText("0812-3456");
		ok.performClick();
		TestServer.settle();
		// "0812-3456" is sent as "628123456": the dash is removed and the leading 0 becomes 62.
		assertEquals("628123456", server.requests(EXPRESS).get(0).get("reference"));
		assertEquals("Payment not received", dialog());
		server.markPaid("628123456");
		ok.performClick();
		TestServer.settle();
		assertEquals(str(R.string.mg_sms_sent), dialog());
	}

	@Test
	public void voucherNeedsAllFieldsAndSignIn() throws Exception {
		server.addChannel((short) 3);
		// Operator 2 with an empty code and operator 1 with an empty secret are both refused as
		// incomplete.
		assertEquals(str(R.string.label_all_fields_required), voucher(2, "", ""));
		assertEquals(str(R.string.label_all_fields_required), voucher(1, "V1", ""));
		// No saved token: the initiation gives a transaction, the express top-up is not sent.
		assertEquals(str(R.string.mg_invalid_token), voucher(3, "V3", "123"));
		assertEquals(0, server.requests(EXPRESS).size());
	}

	@Test
	public void voucherPaysThroughOperatorOrServer() throws Exception {
		TestServer.signIn("gamer1", "secret1");
		// Operators 2, 4 and 5 pay through the payment executor; operators 1 and 3 send an express
		// top-up with a serial and PIN.
		for (int op = 1; op <= 5; op++)
			server.addChannel((short) op);
		for (int op : new int[] {2, 4, 5})
			assertEquals("Payment was not completed", voucher(op, "V" + op, ""));
		JPaymentExecutor.SetPaid(true);
		assertEquals(str(R.string.mg_trans_process), voucher(2, "V2", ""));
		for (int op : new int[] {1, 3})
			assertEquals("Payment not received", voucher(op, "S" + op, "123"));
		// The first express request is operator 1's: the code goes as sno and the secret as pin.
		assertEquals("S1", server.requests(EXPRESS).get(0).get("sno"));
		assertEquals("123", server.requests(EXPRESS).get(0).get("pin"));
		server.markPaid("S3");
		assertEquals(str(R.string.label_transaction_success), voucher(3, "S3", "123"));
	}

	@Test
	public void purchaseSignatureIsCheckedAgainstTheKey() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair k = gen.generateKeyPair();
		// The key is given to verify as Base64 of the public key's encoded form.
		String key = Base64.getEncoder().encodeToString(k.getPublic().getEncoded());
		String json = "{\"orderId\":\"ORD1\",\"productId\":\"gems100\"}";
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(k.getPrivate());
		s.update(json.getBytes(StandardCharsets.UTF_8));
		String sig = Base64.getEncoder().encodeToString(s.sign());
		assertTrue(GoogleWalletSignatureVerification.verify(key, json, sig));
		// A changed payload and an empty key must both fail verification, the latter without
		// throwing.
		assertFalse(GoogleWalletSignatureVerification.verify(key, json.replace("ORD1", "ORD9"), sig));
		assertFalse(GoogleWalletSignatureVerification.verify("", json, sig));
	}

	private static <T extends Activity> T open(Class<T> aClass, int aOp, boolean aSecret) throws Exception {
		T a = Robolectric.buildActivity(aClass, new Intent(RuntimeEnvironment.getApplication(), aClass)
				.putExtra(OP, (short) aOp).putExtra(TopupVoucherActivity.EXTRA_SHOW_INPUT_SECRET, aSecret)).setup().get();
		// Settling after setup lets a screen's rate loading finish before the caller checks its
		// grid or dialog.
		TestServer.settle();
		return a;
	}

	private static void tap(Activity aActivity) throws Exception {
		((GridView) aActivity.findViewById(R.id.gvNominal)).performItemClick(null, 0, 0);
		TestServer.settle();
	}

	/** Fills the voucher screen of operator aOp (secret field shown for 1 and 3), continues, and gives the dialog's text. */
	private static String voucher(int aOp, String aCode, String aSecret) throws Exception {
		// Operators 1 and 3 show the secret field, which the express top-up cases fill with a PIN.
		Activity v = open(TopupVoucherActivity.class, aOp, aOp == 1 || aOp == 3);
		((EditText) v.findViewById(R.id.edtVoucherCode)).setText(aCode);
		((EditText) v.findViewById(R.id.edtVoucherSecretNum)).setText(aSecret);
		v.findViewById(R.id.btnContinue).performClick();
		TestServer.settle();
		return dialog();
	}

	private static String dialog() {
		// Only the latest dialog is read, so each check must come right after the step that shows
		// its dialog.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtLabel)).getText().toString();
	}

	private static String str(int aId) {
		return RuntimeEnvironment.getApplication().getString(aId);
	}
}
