package com.norrino.rider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.norrino.stubs.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: CardLogin, FreePayMain, Payment, FreePayCancel and CardSalesWebview (jobs J41-J46). */
@RunWith(RobolectricTestRunner.class)
public class FreePayTest {

	private static final String RIDER = "01012345678";

	@After
	public void tearDown() {
		// Runs after every test, so screens one test opened are closed before the next test
		// starts.
		Screens.closeAll();
	}

	@Before
	public void setUp() {
		// The stub server is started and then reset, so orders, stores and transactions that a
		// test changed do not leak into the next test.
		StandIns.start();
		StandIns.reset();
		// what the rider's login leaves in Intro
		Intro.LOGIN_ID = RIDER;
		Intro.MY_PHONE = RIDER;
		Intro.AGENCY_ID = "A01";
		Intro.Login_Check = "1";
		// The card fields start empty; CardLogin fills KEY_CARD_CONFIRM_ID and KEY_CARD_COM_NAME,
		// and the tests wait on the confirm id to know the store check has finished.
		Intro.KEY_CARD_USER_ID = "";
		Intro.KEY_CARD_VAN_CODE = "";
		Intro.KEY_CARD_CONFIRM_ID = "";
		Intro.KEY_CARD_COMNUMBER = "";
		Intro.KEY_CARD_COM_NAME = "";
		Intro.KEY_CARD_TRAN_NO = "";
		// Clearing MainActivity's statics keeps the back-to-orders test's OrderTypes check from
		// seeing a value left by another test.
		MainActivity.mContext = null;
		MainActivity.OrderTypes = 0;
	}

	// ---------------------------------------------------------------- J41 CardLogin

	@Test
	public void j41StoreCheckOpensFreePayMainWithMerchantData() {
		Activity login = cardLogin("0", "1004", "S02", "30000");
		// The idle after the wait lets the delayed start of FreePayMain run, so the next started
		// activity can be read.
		Screens.until(() -> !Intro.KEY_CARD_CONFIRM_ID.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

		Intent pay = shadowOf(login).getNextStartedActivity();
		assertEquals(FreePayMain.class.getName(), pay.getComponent().getClassName());
		assertEquals("S02", pay.getStringExtra("str_STORE_ID"));
		assertEquals("2118800002", pay.getStringExtra("str_COMNUMBER"));
		assertEquals("SMATRO", pay.getStringExtra("str_VAN_COM"));
		assertEquals("7000102", pay.getStringExtra("str_VAN_NUM"));
		assertEquals("30000", pay.getStringExtra("str_PRODUCT_FEE"));
		assertEquals("1004", pay.getStringExtra("str_Uid"));
		assertEquals("바다횟집", Intro.KEY_CARD_COM_NAME);
		assertTrue(login.isFinishing());
	}

	@Test
	public void j41StoreWithoutMerchantDataGetsToastAndCloses() {
		// Store S03 has no merchant record, so CardLogin closes with a toast instead of opening
		// FreePayMain.
		Activity login = cardLogin("0", "1010", "S03", "8000");
		Screens.until(login::isFinishing);
		assertEquals("가맹점 정보를 가져오지 못했습니다. 다시해주세요1", ShadowToast.getTextOfLatestToast());
		// Five seconds of idling gives any delayed start or alert a chance to appear, so the null
		// and not-showing checks below prove none came.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing()); // no alert over the closed screen
	}

	@Test
	public void j41BackLeavesToTheOrderList() {
		MainActivity main = Screens.login(RIDER, "1234");
		Activity login = cardLogin("0", "1004", "S02", "30000");
		// The stub state is shared with the server, so changes to it are made while holding its
		// lock.
		synchronized (StandIns.state()) {
			StandIns.state().order("1001").put("state", "5");
			StandIns.state().order("1001").put("rider", RIDER);
		}
		Screens.back(login);
		assertTrue(login.isFinishing());
		// Backing out of CardLogin sets OrderTypes to 1, which switches the order list to the tab
		// where the reassigned order 1001 should appear.
		assertEquals(1, (int) MainActivity.OrderTypes);
		Screens.until(() -> Screens.uids(main).contains("1003") && Screens.uids(main).contains("1001")); // 배차 now holds 1001
	}

	// ---------------------------------------------------------------- J42 FreePayMain payment

	@Test
	public void j42CardPaymentIsRecorded() {
		// A fee of 30000 opens the app at once; the link splits it into amount 27273 and surtax
		// 2727, which add up to the total.
		Activity pay = freePayMain("0", "1004", "S02", "30000");
		Intent app = freePayCall(pay);
		String link = app.getDataString();
		assertTrue(link, link.startsWith("smartroapp://freepaylink?mode=normal&amount=27273&trantype=card&"));
		assertTrue(link, link.contains("&surtax=2727&totalamount=30000&tranno=" + Intro.KEY_CARD_TRAN_NO
				+ "&businessno=2118800002&catid=7000102&receiptmode=1&dongletype=5"));

		// A result code of 0 with the faked reply books the sale: order 1004 moves to state 8 and
		// buy_type_real 2 for card.
		shadowOf(pay).receiveResult(app, 0, reply("30010003"));
		Screens.until(() -> "정상 처리되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(pay.isFinishing());
		Map<String, String> tx = Screens.tx("30010003");
		assertEquals("card", tx.get("type"));
		assertEquals("30000", tx.get("total"));
		assertEquals("1004", tx.get("uid"));
		Map<String, String> order = StandIns.state().order("1004");
		assertEquals("8", order.get("state"));
		assertEquals("2", order.get("buy_type_real"));
	}

	@Test
	public void j42CashReceiptLetsTheAppAskForTheId() {
		// Buy type "1" asks for a cash receipt; the link leaves out cashid so the FreePay app asks
		// the customer for it itself.
		Activity pay = freePayMain("1", "1005", "S01", "20000");
		Intent app = freePayCall(pay);
		String link = app.getDataString();
		assertTrue(link, link.startsWith("smartroapp://freepaylink?mode=normal&amount=18182&trantype=cash&cashtype=0&amount="));
		assertFalse(link, link.contains("cashid"));

		shadowOf(pay).receiveResult(app, 0, reply("30010004"));
		Screens.until(pay::isFinishing);
		assertEquals("cash", Screens.tx("30010004").get("type"));
		assertEquals("1", StandIns.state().order("1005").get("buy_type_real"));
	}

	@Test
	public void j42RefusedReplyAndRefusedRecordShowTheirMessages() {
		Activity pay = freePayMain("0", "1004", "S02", "30000");
		// Result code 1 is a refusal: only the toast appears, and transaction 30010005 is never
		// recorded.
		shadowOf(pay).receiveResult(freePayCall(pay), 1, reply("30010005"));
		Screens.until(() -> "거래 거절 (카드사 거절 등)".equals(ShadowToast.getTextOfLatestToast()));

		synchronized (StandIns.state()) {
			// Removing store S02 after the screen is open makes the booking of the next approved
			// reply fail, so the payment error toast appears and the screen stays open.
			StandIns.state().stores.removeIf(s -> "S02".equals(s.get("id")));
		}
		pay.findViewById(R.id.btnCredit).performClick();
		shadowOf(pay).receiveResult(freePayCall(pay), 0, reply("30010006"));
		Screens.until(() -> "결제 오류입니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());
		assertNull(Screens.tx("30010005"));
	}

	@Test
	public void j42NoAmountAsksForIt() {
		// With a fee of "0" no app call is made; the screen asks for an amount first.
		Activity pay = freePayMain("0", "1004", "S02", "0");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("결제할 금액이 없습니다. 결제할 금액을 입력하세요.", shadowOf(ask).getTitle().toString());
		assertNull(shadowOf(pay).getNextStartedActivityForResult());
		((EditText) shadowOf(ask).getView()).setText("15000");
		Screens.press(ask, AlertDialog.BUTTON_POSITIVE);
		// An entered 15000 is split as 13636 plus 1364, the same way the fee is split.
		assertTrue(freePayCall(pay).getDataString().contains("&amount=13636&surtax=1364&totalamount=15000&"));

		Activity other = freePayMain("0", "1004", "S02", "0");
		// Pressing the negative button on the amount prompt closes the screen without a payment.
		Screens.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(other.isFinishing());
	}

	// ---------------------------------------------------------------- J43 FreePayMain's other buttons

	@Test
	public void j43OtherButtonsCallTheAppAndShowTheReply() {
		int[] buttons = {R.id.btnCreditCancel, R.id.btnCashCancel, R.id.btnDongleReg, R.id.btnReprint, R.id.btnLastQuery};
		// Each expected link fragment pairs by index with the button above; the two cancel buttons
		// send the typed approval number and date.
		String[] calls = {"&trantype=card_cancel&authedno=30010001&autheddate=251216&",
				"&trantype=cash_cancel&cashtype=0&authedno=30010001&autheddate=251216&",
				"?mode=normal&donglecmd=0001&", "&trantype=reprint&",
				"&trantype=lastquery&authedno=30010001&autheddate=251216&subtran=card&"};
		for (int n = 0; n < buttons.length; n++) {
			Activity pay = freePayMain("0", "1007", "S02", "22000");
			// Opening FreePayMain with a fee already sends a sale call, so it is taken off the
			// queue before the button's own call is read.
			freePayCall(pay);
			((EditText) pay.findViewById(R.id.edtAuthNo)).setText("30010001");
			((EditText) pay.findViewById(R.id.edtAuthDate)).setText("251216");
			pay.findViewById(buttons[n]).performClick();
			Intent app = freePayCall(pay);
			assertTrue(app.getDataString(), app.getDataString().contains(calls[n]));
			ShadowToast.reset();
			// a cancel answers a new approval number; the others repeat the sale's
			String approval = n < 2 ? "3002000" + n : "30010002";
			shadowOf(pay).receiveResult(app, 0, reply(approval));
			assertTrue(((EditText) pay.findViewById(R.id.edtReceipt)).getText().toString()
					.contains("Key(approvalno) Value [" + approval + "]"));
			// Two toasts are expected per button, and the toast count is reset above so only this
			// round's toasts are counted.
			Screens.until(() -> ShadowToast.shownToastCount() == 2);
			assertEquals("정상 처리되었습니다.", ShadowToast.getTextOfLatestToast());
			assertEquals(2, StandIns.state().txs.size()); // no sale booked
			assertEquals(n < 2 ? "1" : "0", Screens.tx("30010002").get("cancelled"));
			// The stub state is reset at the end of each round because the cancel rounds change
			// sale 30010002.
			StandIns.reset();
		}
	}

	// ---------------------------------------------------------------- J44 Payment

	@Test
	public void j44PaymentListFreepayLinkOpensFreePayCancel() {
		ActivityController<Payment> c = payment();
		WebView web = c.get().findViewById(R.id.paymentWebView1);
		String page = Intro.TUrl + "/paylist/rider_order_list.php?rider_id=" + RIDER + "&htel=" + RIDER;
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// Pausing and resuming must reload the same list page, not another one.
		c.pause().resume();
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		// The freepay: link for sale 30010001 is taken from the list page the server returns, so
		// the test uses the link the rider would tap.
		String link = find(Screens.fetch(page), "href=\"(freepay:[^\"]*30010001[^\"]*)\"");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		Screens.until(() -> c.get().isFinishing());
		Intent cancel = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(FreePayCancel.class.getName(), cancel.getComponent().getClassName());
		assertEquals("card", cancel.getStringExtra("str_TRANTYPE"));
		assertEquals("18000", cancel.getStringExtra("str_PRODUCT_FEE"));
		assertEquals("30010001", cancel.getStringExtra("str_APPROVALNO"));
		assertEquals("S01", cancel.getStringExtra("str_STORE_ID"));
		assertEquals("7000101", cancel.getStringExtra("str_VAN_NUM"));
		// Following the link stores the sale's store id in Intro.KEY_CARD_USER_ID as well as
		// passing it in the intent.
		assertEquals("S01", Intro.KEY_CARD_USER_ID);
	}

	@Test
	public void j44BridgeCancelAndPrint() throws Exception {
		Payment pay = payment().get();
		WebView web = pay.findViewById(R.id.paymentWebView1);
		// The page reaches the app through the JavaScript object named "android"; its sendMessage
		// takes sixteen strings, and the first one selects the action.
		Object bridge = shadowOf(web).getJavascriptInterface("android");
		Method send = bridge.getClass().getMethod("sendMessage", String.class, String.class, String.class, String.class,
				String.class, String.class, String.class, String.class, String.class, String.class, String.class,
				String.class, String.class, String.class, String.class, String.class);
		// setAccessible lets the method be called even if the bridge class itself is not public.
		send.setAccessible(true);

		send.invoke(bridge, "cancel", "1006", "card", "16364", "1636", "18000", "0", "00", "30010001", "251216",
				"2118800001", "7000101", "A01", "S01", "SMATRO", "7000101");
		Screens.until(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent cancel = shadowOf(pay).getNextStartedActivity();
		assertEquals(FreePayCancel.class.getName(), cancel.getComponent().getClassName());
		assertEquals("30010001", cancel.getStringExtra("str_APPROVALNO"));
		assertEquals("18000", cancel.getStringExtra("str_PRODUCT_FEE"));

		// A "print" call carries the time, masked card number, amount and approval number, and it
		// opens CardReceiptPrint showing that card number.
		send.invoke(bridge, "print", "2026-12-16 10:52:10", "949012******1234", "18000", "30010001", "N", "", "", "",
				"", "", "", "", "", "", "");
		Screens.until(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Activity receipt = Screens.next(pay);
		assertTrue(receipt instanceof CardReceiptPrint);
		assertTrue(Screens.text(receipt).contains("949012******1234"));

		// Once the web view has a history entry, the same cancel call starts no screen.
		shadowOf(web).pushEntryToHistory("http://a.example/");
		send.invoke(bridge, "cancel", "1006", "card", "16364", "1636", "18000", "0", "00", "30010001", "251216",
				"2118800001", "7000101", "A01", "S01", "SMATRO", "7000101");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(pay).getNextStartedActivity());
	}

	@Test
	public void j44FreepayLinkWithEmptyVanIdAndStoreWithoutMerchantData() {
		synchronized (StandIns.state()) {
			// An empty van_num on store S01 should pass through unchanged as an empty str_VAN_NUM
			// extra.
			StandIns.state().store("S01").put("van_num", "");
		}
		ActivityController<Payment> c = payment();
		WebView web = c.get().findViewById(R.id.paymentWebView1);
		String link = find(Screens.fetch(shadowOf(web).getLastLoadedUrl()), "href=\"(freepay:[^\"]*30010001[^\"]*)\"");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		Screens.until(() -> c.get().isFinishing());
		Intent cancel = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(FreePayCancel.class.getName(), cancel.getComponent().getClassName());
		assertEquals("", cancel.getStringExtra("str_VAN_NUM"));

		ActivityController<Payment> d = payment();
		synchronized (StandIns.state()) {
			// The store is removed after the second Payment screen has loaded, so the link still
			// works but the store check behind it fails.
			StandIns.state().stores.removeIf(st -> "S01".equals(st.get("id")));
		}
		WebView other = d.get().findViewById(R.id.paymentWebView1);
		shadowOf(other).getWebViewClient().shouldOverrideUrlLoading(other, link);
		Screens.until(() -> d.get().isFinishing());
		assertEquals("가맹점 정보를 가져오지 못했습니다. 다시해주세요1", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(d.get()).getNextStartedActivity());
	}

	/** J44, J46: a page's tel: link opens the dialer, and a link that no app here takes leaves the page as it is. */
	@Test
	public void j44j46PhoneLinkDialsAndLinkWithoutAppIsDropped() {
		Payment pay = payment().get();
		Activity office = Screens.start(Office.class, new Intent());
		office.findViewById(R.id.imageButton7).performClick();
		Activity sales = Screens.next(office);
		WebView[] pages = {pay.findViewById(R.id.paymentWebView1), sales.findViewById(R.id.webView1)};
		for (WebView web : pages) {
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:0255501001"));
			// Both screens' dial intents are read from pay's shadow, because Robolectric records
			// every started activity in one shared list for the application.
			assertEquals(Intent.ACTION_DIAL, shadowOf(pay).getNextStartedActivity().getAction());
		}
		// From here, starting an activity that nothing can resolve throws, so an sms: link passes
		// only if the client catches that and still reports the URL as handled.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (WebView web : pages) {
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sms:0255501001"));
		}
	}

	// ---------------------------------------------------------------- J45 FreePayCancel

	@Test
	public void j45CancelIsRecorded() {
		Activity cancel = freePayCancel();
		Intent app = freePayCall(cancel);
		// The cancel link sends the original approval number and the date stored with the sale,
		// with 18000 split into 16364 and 1636.
		assertTrue(app.getDataString(), app.getDataString().startsWith("smartroapp://freepaylink?mode=normal&amount=16364"
				+ "&trantype=card_cancel&authedno=30010001&autheddate=" + Screens.tx("30010001").get("approvaldate")
				+ "&amount=16364&surtax=1636&totalamount=18000&tranno=" + Intro.KEY_CARD_TRAN_NO
				+ "&businessno=2118800001&catid=7000101&"));

		shadowOf(cancel).receiveResult(app, 0, reply("30010001"));
		Screens.until(() -> "정상 처리되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(cancel.isFinishing());
		assertEquals("1", Screens.tx("30010001").get("cancelled"));
		// A booked card cancel sets the order's buy_type_real to 3.
		assertEquals("3", StandIns.state().order("1006").get("buy_type_real"));
	}

	@Test
	public void j45RefusedCancelAndRefusedRecordShowTheirMessages() {
		Activity cancel = freePayCancel();
		shadowOf(cancel).receiveResult(freePayCall(cancel), 1, reply("30010001"));
		Screens.until(() -> "거래 거절 (카드사 거절 등)".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", Screens.tx("30010001").get("cancelled"));

		synchronized (StandIns.state()) {
			// Marking the sale cancelled in advance makes the server reject the second, approved
			// cancel, so the save error toast shows and the screen stays open.
			Screens.tx("30010001").put("cancelled", "1");
		}
		cancel.findViewById(R.id.btnCreditCancel).performClick();
		shadowOf(cancel).receiveResult(freePayCall(cancel), 0, reply("30010001"));
		Screens.until(() -> "결제 정보 저장 오류입니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cancel.isFinishing());
	}

	@Test
	public void j45CashCancelReplyWithoutCardNumberIsRecorded() {
		synchronized (StandIns.state()) {
			// Turning the sale into cash makes FreePayCancel send a cash_cancel instead of a
			// card_cancel.
			Screens.tx("30010001").put("type", "cash");
		}
		Activity cancel = freePayCancel();
		Intent app = freePayCall(cancel);
		assertTrue(app.getDataString(), app.getDataString().contains("&trantype=cash_cancel&"));
		Intent reply = reply("30010001");
		// A cash reply may come without a card number, and the cancel must still be recorded.
		reply.removeExtra("cardno");
		shadowOf(cancel).receiveResult(app, 0, reply);
		Screens.until(() -> "정상 처리되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", Screens.tx("30010001").get("cancelled"));
	}

	// ---------------------------------------------------------------- J46 CardSalesWebview

	@Test
	public void j46SalesPageReceiptAndBack() throws Exception {
		Activity office = Screens.start(Office.class, new Intent());
		office.findViewById(R.id.imageButton7).performClick();
		Activity sales = Screens.next(office);
		WebView web = sales.findViewById(R.id.webView1);
		String page = "http://service.example/point/check.html?htel=" + RIDER;
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		// The message is taken from the page source, where tabs are written as backslash-t;
		// replacing them gives the tab-separated text the JavaScript call would pass.
		String msg = find(Screens.fetch(page), "HybridApp.sendMessage\\('([^']*30010001)'\\)").replace("\\t", "\t");
		Object bridge = shadowOf(web).getJavascriptInterface("HybridApp");
		Method send = bridge.getClass().getMethod("sendMessage", String.class);
		send.setAccessible(true);
		send.invoke(bridge, msg);
		Activity receipt = Screens.next(sales);
		assertTrue(receipt instanceof CardReceiptPrint);
		assertTrue(Screens.text(receipt).contains("949012******1234"));
		assertTrue(Screens.text(receipt).contains("18000"));

		// With two history entries, the first back goes to the earlier page and leaves the screen
		// open; the second back closes it.
		shadowOf(web).pushEntryToHistory(page);
		shadowOf(web).pushEntryToHistory("http://service.example/point/other.html");
		Screens.back(sales);
		assertEquals(page, web.getUrl());
		assertFalse(sales.isFinishing());
		Screens.back(sales);
		assertTrue(sales.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	/** CardLogin as the order screens open it for card ("0") or cash receipt ("1"). */
	private Activity cardLogin(String buyType, String uid, String store, String fee) {
		Bundle extras = new Bundle();
		extras.putString("str_PRODUCT_FEE", fee);
		// The merchant number and tax are passed empty, as the order screens send them; CardLogin
		// fills them from the store check.
		extras.putString("str_COMNUMBER", "");
		extras.putString("str_PRODUCT_FEE_TAX", "");
		extras.putString("str_BuyType", buyType);
		extras.putString("str_Type", "1");
		extras.putString("str_AGENCY_ID", "A01");
		extras.putString("str_STORE_ID", store);
		extras.putString("str_Uid", uid);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CardLogin.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtras(extras);
		return Screens.start(CardLogin.class, i);
	}

	/** FreePayMain as CardLogin opens it once the store check is through. */
	private Activity freePayMain(String buyType, String uid, String store, String fee) {
		// The confirm id is cleared first so the wait below is for this login's store check, not
		// one done earlier.
		Intro.KEY_CARD_CONFIRM_ID = "";
		Activity login = cardLogin(buyType, uid, store, fee);
		Screens.until(() -> !Intro.KEY_CARD_CONFIRM_ID.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// Any for-result starts still queued are drained, so a later freePayCall reads a call made
		// by the screen being opened and not an earlier one.
		while (shadowOf(login).getNextStartedActivityForResult() != null) {
		}
		return Screens.next(login);
	}

	/** FreePayCancel as Payment opens it from the listed sale 30010001. */
	private Activity freePayCancel() {
		ActivityController<Payment> c = payment();
		WebView web = c.get().findViewById(R.id.paymentWebView1);
		String link = find(Screens.fetch(shadowOf(web).getLastLoadedUrl()), "href=\"(freepay:[^\"]*30010001[^\"]*)\"");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		Screens.until(() -> c.get().isFinishing());
		// The queue is drained here for the same reason as in freePayMain, before the new screen
		// is taken.
		while (shadowOf(c.get()).getNextStartedActivityForResult() != null) {
		}
		return Screens.next(c.get());
	}

	/** Payment as Office's 결제내역 button opens it. */
	private ActivityController<Payment> payment() {
		Activity office = Screens.start(Office.class, new Intent());
		office.findViewById(R.id.imageButton8).performClick();
		// Payment is built from the exact intent Office started, so it receives the same extras
		// the real button sends.
		return Robolectric.buildActivity(Payment.class, shadowOf(office).getNextStartedActivity()).setup();
	}

	/** The call to the FreePay app that a screen made last. */
	private static Intent freePayCall(Activity screen) {
		ShadowActivity.IntentForResult call = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, call.intent.getAction());
		assertTrue(call.intent.hasCategory(Intent.CATEGORY_BROWSABLE));
		return call.intent;
	}

	/** The FreePay app's answer: the extras the screens read. */
	private static Intent reply(String approvalNo) {
		// A resultval of "0000" with approval data is a normal approval; the tests choose approved
		// or refused through the result code instead.
		return new Intent().putExtra("resultval", "0000").putExtra("outmessage", "정상승인").putExtra("approvalno", approvalNo)
				.putExtra("approvaldate", "251216").putExtra("cardno", "949012******1234").putExtra("installment", "00")
				.putExtra("issuername", "한빛카드").putExtra("tranno", "0001");
	}

	private static String find(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		// The failure message shows the whole text when the pattern is not found.
		assertTrue(text, m.find());
		// Group 1 is the link or message itself; &amp; is turned back into & because the value
		// came from an HTML attribute.
		return m.group(1).replace("&amp;", "&");
	}
}
