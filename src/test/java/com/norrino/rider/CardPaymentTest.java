package com.norrino.rider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norrino.card.AudioMonitor;
import com.norrino.card.CardRead;
import com.norrino.stubs.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J32-J36: the card menu, the audio card reader, the card payment page, its result, and the approval cancel. */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {

	/** Track 2 of the test card, and of the card of seed sale 30010001 (949012******1234). */
	static final String CARD = ";4111111111111111=25121011234567890?";
	static final String SEED_CARD = ";9490120000001234=26051011234567890?";

	private final List<Tape> tapes = new ArrayList<>();
	private final Map<AudioRecord, Tape> recordings = new IdentityHashMap<>();

	@Before
	public void setUp() {
		StandIns.start();
		StandIns.reset();
		Screens.workStartedToday();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01012345678");
		ShadowAudioRecord.setSourceProvider(rec -> { // asked at every read: one tape per recording
			synchronized (tapes) {
				if (!recordings.containsKey(rec)) {
					recordings.put(rec, new Tape());
					tapes.add(recordings.get(rec));
				}
				return recordings.get(rec);
			}
		});
		Intro.LOGIN_ID = "";
		Intro.MY_PHONE = "";
		Intro.Login_Check = "0";
		Intro.KEY_CARD_MCODE = "";
		Intro.KEY_CARD_COM_NAME = "";
		Intro.CurrentPage = "";
		CardRead.dongleReady = false;
		CardRead.decoded = false;
		AudioMonitor._audioRecord = null;
		MainActivity.mContext = null;
	}

	@After
	public void tearDown() {
		Screens.closeAll();
		ShadowAudioRecord.clearSource();
	}

	// ------------------------------------------------------------------ jobs

	/** J32: Office opens CardMain, which shows the merchant; card pay and approval cancel open their screens. */
	@Test
	public void cardMenuFromOffice() {
		Screens.login("01012345678", "1234");
		Intro.KEY_CARD_COM_NAME = "행복치킨 역삼점"; // as CardLogin leaves it after the store look-up of S01
		Intro.KEY_CARD_MCODE = "SMATRO";
		Activity office = Screens.start(Office.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)); // MainActivity's topbtn
		office.findViewById(R.id.imageButton6).performClick();
		Activity menu = Screens.next(office);
		assertTrue(menu instanceof CardMain);
		assertTrue(Screens.text(menu).contains("행복치킨 역삼점"));

		menu.findViewById(R.id.imageButton_card_pay).performClick();
		assertEquals(CardCardPay.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.imageButton_ApprovalCancel).performClick();
		assertEquals(CardCancelSale.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertEquals("승인취소", CardMain.TOPTITLE);
	}

	/** J32: a phone whose merchant VAN code came back as null gets the "not registered" toast and the menu closes. */
	@Test
	public void unregisteredPhoneGetsToast() {
		Intro.MY_PHONE = "01012345678";
		Intro.KEY_CARD_MCODE = "null";
		Activity menu = Screens.start(CardMain.class, new Intent());
		menu.findViewById(R.id.imageButton_card_pay).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("등록되어있지 않는 휴대폰 입니다."));
		assertTrue(menu.isFinishing());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	/** J33: plugging the reader lights the lamp and starts listening after calibration; unplugging stops it. */
	@Test
	public void plugStartsAndStopsListening() {
		Activity pay = payScreen();
		plug(1);
		assertEquals(R.drawable.lamp_on, lamp(pay));
		Tape tape = listening();
		Screens.until(() -> tape.reads >= 2); // the two calibration reads
		AudioRecord rec = AudioMonitor._audioRecord;
		assertEquals(AudioRecord.RECORDSTATE_RECORDING, rec.getRecordingState());

		plug(0);
		assertEquals(R.drawable.lamp_off, lamp(pay));
		assertNull(AudioMonitor._audioRecord);
		assertEquals(AudioRecord.STATE_UNINITIALIZED, rec.getState());
		assertFalse(CardRead.dongleReady);
	}

	/**
	 * J34: after a store check, the card menu's card pay asks for the amount and is authorised; a swipe is handed to
	 * the page, and the page's success gives the toast, the MESG, the result screen and a sale without an order.
	 */
	@Test
	public void cardPayment() throws Exception {
		Screens.login("01012345678", "1234");
		CardCardPay pay = payScreen();
		WebView web = pay.findViewById(R.id.webView);
		Screens.until(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("pay_form.php"));
		String token;
		synchronized (StandIns.state()) {
			token = StandIns.state().auths.keySet().iterator().next();
		}
		assertEquals(Intro.TUrl + "/daou_card/pay_form.php?ORDERNO=&DAOUTRX=" + token
				+ "&AMOUNT=30000&store_id=S02&rider_id=01012345678", shadowOf(web).getLastLoadedUrl());

		plug(1);
		swipe(CARD);
		untilTimed(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
		assertEquals("javascript:SetCardNum('4111111111111111','4111\\u002d\\u0020\\u002a\\u002a\\u002a\\u002a\\u0020"
				+ "\\u002d\\u0020\\u002a\\u002a\\u002a\\u002a\\u0020\\u002d1111', '202512')", shadowOf(web).getLastLoadedUrl());

		// the page posts its form, then calls the bridge as the answer page's script does
		Screens.fetch(Intro.TUrl + "/daou_card/pay_ok.php?DAOUTRX=" + token + "&card_no=4111111111111111");
		bridge(pay, "11");
		assertEquals("정상 결제되었습니다.", ShadowToast.getTextOfLatestToast());
		Screens.until(() -> StandIns.relayLines().contains("MESG|01012345678|ALL|8|S02||A01|D01"));
		assertTrue(pay.isFinishing());
		Intent result = shadowOf(pay).getNextStartedActivity();
		assertEquals(CardCardResult.class.getName(), result.getComponent().getClassName());
		assertEquals("4111111111111111=25121011234567890", result.getStringExtra("ReadCardNumber").trim());
		assertEquals("4111111111111111", result.getStringExtra("CardNumber"));
		assertEquals("30000", result.getStringExtra("TTLPrice"));
		assertEquals("", result.getStringExtra("ConfirmNumber"));
		synchronized (StandIns.state()) {
			Map<String, String> sale = StandIns.state().txs.get(StandIns.state().txs.size() - 1);
			assertEquals("S02", sale.get("store"));
			assertEquals("", sale.get("uid"));
			assertEquals("30000", sale.get("total"));
			assertEquals("6", StandIns.state().order("1004").get("state"));
		}
	}

	/** J34: the page's other answers: 0 reads again and clears the card, 10 alerts and closes. */
	@Test
	public void pageAnswersReadAgainAndError() throws Exception {
		CardCardPay pay = payScreen();
		WebView web = pay.findViewById(R.id.webView);
		plug(1);
		swipe(CARD);
		untilTimed(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
		Tape swiped = lastTape();
		bridge(pay, "0");
		untilTimed(() -> lastTape() != swiped); // listening again on a new recording

		bridge(pay, "10");
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("결제 오류입니다. 재실행 하여 주십시오.", shadowOf(alert).getMessage().toString());
		Screens.press(alert, DialogInterface.BUTTON_POSITIVE);
		assertTrue(pay.isFinishing());
		assertNull(shadowOf(pay).getNextStartedActivity());
	}

	/** J34: the card menu's card pay without a store check is not authorised, whatever the amount. */
	@Test
	public void cardPayWithoutStoreCheckFailsAuth() {
		Intro.LOGIN_ID = "01012345678";
		Intro.KEY_CARD_USER_ID = "";
		Activity pay = cardPay();
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("결제할 금액이 없습니다. 결제할 금액을 입력하세요.", shadowOf(prompt).getTitle().toString());
		((EditText) shadowOf(prompt).getView()).setText("15000");
		Screens.press(prompt, DialogInterface.BUTTON_POSITIVE);
		WebView web = pay.findViewById(R.id.webView);
		Screens.until(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("/daou_card/auth_error.php"));
		synchronized (StandIns.state()) {
			assertTrue(StandIns.state().auths.isEmpty());
		}
	}

	/** J34: a swipe too short to be a card, or without '=' and the expiry, is not handed to the page; reading starts again. */
	@Test
	public void badSwipeReadsAgain() {
		CardCardPay pay = payScreen();
		WebView web = pay.findViewById(R.id.webView);
		plug(1);
		Tape swiped = swipe(";1234=5678?");
		untilTimed(() -> lastTape() != swiped); // listening again on a new recording
		Tape unseparated = swipe(";4111111111111111?");
		untilTimed(() -> lastTape() != unseparated);
		assertFalse(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
	}

	/** J34, J36: a microphone that fails while listening gets the restart toast, on the pay and the cancel screen. */
	@Test
	public void failingMicrophoneGetsRestartToast() {
		payScreen();
		plug(1);
		listening().fails = true;
		untilTimed(() -> "어플 재시작 후 다시 시도 부탁드립니다.".equals(ShadowToast.getTextOfLatestToast()));
		Tape failed = lastTape();

		Screens.closeAll();
		ShadowToast.reset();
		Screens.start(CardCancelSale.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		plug(1);
		untilTimed(() -> lastTape() != failed);
		lastTape().fails = true;
		untilTimed(() -> "어플 재시작 후 다시 시도 부탁드립니다.".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** J34: a card swiped backwards defeats AudioDecode; AudioDecode2 (CardDataParser) reads it and hands it on. */
	@Test
	public void backwardSwipeReadByFallbackDecoder() {
		CardCardPay pay = payScreen();
		WebView web = pay.findViewById(R.id.webView);
		plug(1);
		short[] forward = signal(CARD);
		short[] backward = new short[forward.length];
		for (int i = 0; i < forward.length; i++) {
			backward[i] = forward[forward.length - 1 - i];
		}
		swipe(backward);
		untilTimed(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:SetCardNum('4111111111111111',"));
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(", '202512')"));
	}

	/** J35: the result screen shows the payment, posts the completion by card, and goes on to the receipt. */
	@Test
	public void cardResult() {
		Intro.LOGIN_ID = "01012345678";
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CardCardResult.class);
		i.putExtra("ReadCardNumber", "4111111111111111=25121011234567890   ");
		i.putExtra("CardNumber", "4111111111111111");
		i.putExtra("MonthDiv", "");
		i.putExtra("TTLPrice", "30000");
		i.putExtra("SignFilename", (String) null);
		Activity result = Screens.start(CardCardResult.class, i);
		String shown = Screens.text(result);
		assertTrue(shown, shown.contains("4111111111111111"));
		assertTrue(shown, shown.contains("30,000원"));
		Screens.until(() -> {
			synchronized (StandIns.state()) {
				return StandIns.state().cardPosts.stream().anyMatch(p -> "2".equals(p.get("order_buy_type_real"))
						&& "30000".equals(p.get("pay_price")) && "01012345678".equals(p.get("rider_id")));
			}
		});

		result.findViewById(R.id.resultimageButton1).performClick();
		Screens.until(result::isFinishing);
		Intent print = shadowOf(result).getNextStartedActivity();
		assertEquals(CardPrint.class.getName(), print.getComponent().getClassName());
	}

	/** J35: a result without the read card (the page said 11 after a read-again) goes back to the payment screen. */
	@Test
	public void resultWithoutCardGoesBackToPayment() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CardCardResult.class);
		i.putExtra("ReadCardNumber", (String) null);
		i.putExtra("CardNumber", (String) null);
		i.putExtra("MonthDiv", "");
		i.putExtra("TTLPrice", "30000");
		Activity result = Screens.start(CardCardResult.class, i);
		assertEquals("알림 : 카드번호를 인식하지 못했습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(result.isFinishing());
		assertEquals(CardCardPay.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}

	/** J36: a swiped card lists its sale; picking it and answering 예 cancels it: toast, cancel receipt, record. */
	@Test
	public void approvalCancel() {
		Screens.login("01012345678", "1234");
		Activity sale = Screens.start(CardCancelSale.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		plug(1);
		swipe(SEED_CARD);
		EditText field = sale.findViewById(R.id.edCardNum);
		untilTimed(() -> field.getText().toString().equals("9490- **** - **** -1234"));
		sale.findViewById(R.id.btSearch).performClick();
		ListView list = ((CardCancelSale) sale).getListView();
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).populateItems();
		assertTrue(Screens.text(sale).contains("30010001"));
		shadowOf(list).performItemClick(0);
		Activity confirm = Screens.next(sale);
		assertTrue(confirm instanceof CardCancelConfirm);
		assertEquals("18000", ((TextView) confirm.findViewById(R.id.edCancelPrice)).getText().toString());

		confirm.findViewById(R.id.imageButton1).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("정말로 취소 하시겠습니까?", shadowOf(ask).getMessage().toString());
		Screens.press(ask, DialogInterface.BUTTON_POSITIVE);
		assertEquals("정상 취소 되었습니다.", ShadowToast.getTextOfLatestToast());
		Screens.until(confirm::isFinishing);
		Activity receipt = Screens.next(confirm);
		assertTrue(receipt instanceof CardCancelPrint);
		Screens.until(() -> {
			synchronized (StandIns.state()) {
				return "1".equals(StandIns.state().txs.get(0).get("cancelled"));
			}
		});
	}

	/** J36: a typed number with no sale gets "거래정보가 존재하지 않습니다". */
	@Test
	public void typedNumberWithoutSales() {
		Intro.MY_PHONE = "01012345678";
		Activity sale = Screens.start(CardCancelSale.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		EditText field = sale.findViewById(R.id.edCardNum);
		field.setText("1111222233334444");
		sale.findViewById(R.id.btSearch).performClick();
		assertEquals("거래정보가 존재하지 않습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((CardCancelSale) sale).getListView().getCount());
	}

	/** J36: a typed card number lists its sale, and the cancel goes on with the listed card. */
	@Test
	public void typedNumberCancelsTheListedCard() {
		Intro.MY_PHONE = "01012345678";
		Activity sale = Screens.start(CardCancelSale.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		((EditText) sale.findViewById(R.id.edCardNum)).setText("9490120000001234");
		sale.findViewById(R.id.btSearch).performClick();
		ListView list = ((CardCancelSale) sale).getListView();
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		Activity confirm = Screens.next(sale);
		assertEquals("949012******1234", ((TextView) confirm.findViewById(R.id.edCardNumber)).getText().toString());
	}

	// ------------------------------------------------------------------ helpers

	/** CardCardPay as the card menu's card pay button opens it. */
	private Activity cardPay() {
		Activity menu = Screens.start(CardMain.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)); // Office's button
		menu.findViewById(R.id.imageButton_card_pay).performClick();
		return Screens.next(menu);
	}

	/** CardCardPay as a rider reaches it: a store check, then the card menu's card pay, with 30000 typed at its prompt. */
	private CardCardPay payScreen() {
		if (Intro.LOGIN_ID.isEmpty()) {
			Intro.LOGIN_ID = "01012345678";
		}
		Intro.KEY_CARD_USER_ID = "";
		Bundle order = new Bundle(); // CardLogin as the order screen opens it for card order 1004
		order.putString("str_STORE_ID", "S02");
		order.putString("str_Uid", "1004");
		order.putString("str_PRODUCT_FEE", "30000");
		Activity login = Screens.start(CardLogin.class, new Intent().putExtras(order));
		Screens.until(() -> "S02".equals(Intro.KEY_CARD_USER_ID));
		idle(1500); // the store check opens FreePayMain; the rider goes to the card menu instead
		assertEquals(FreePayMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		CardCardPay pay = (CardCardPay) cardPay();
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(prompt).getView()).setText("30000");
		Screens.press(prompt, DialogInterface.BUTTON_POSITIVE);
		return pay;
	}

	/** The headset-plug broadcast (state 1 = plugged in, with a microphone as the reader has). */
	private void plug(int state) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
				.putExtra("state", state).putExtra("microphone", 1).putExtra("name", "card reader"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the listening that plugging posts 500 ms later; returns the tape of the new recording. */
	private Tape listening() {
		idle(600);
		Screens.until(() -> {
			synchronized (tapes) {
				return !tapes.isEmpty() && AudioMonitor._audioRecord != null;
			}
		});
		synchronized (tapes) {
			return tapes.get(tapes.size() - 1);
		}
	}

	/** Swipes a card once the reader listens and has calibrated; returns the tape of that recording. */
	private Tape swipe(String track) {
		return swipe(signal(track));
	}

	private Tape swipe(short[] signal) {
		Tape tape = listening();
		Screens.until(() -> tape.reads >= 2);
		tape.card = signal;
		return tape;
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Screens.until, letting the main looper's clock run on (the decoders are posted with delays). */
	private void untilTimed(BooleanSupplier condition) {
		Screens.until(() -> {
			idle(100);
			return condition.getAsBoolean();
		});
	}

	private Tape lastTape() {
		synchronized (tapes) {
			return tapes.get(tapes.size() - 1);
		}
	}

	private static int lamp(Activity screen) {
		Drawable d = screen.findViewById(R.id.imStateAudioPlug).getBackground();
		return shadowOf(d).getCreatedFromResId();
	}

	/** Calls the page bridge "android" as the page's script would. */
	private static void bridge(Activity pay, String code) throws Exception {
		WebView web = pay.findViewById(R.id.webView);
		Object bridge = shadowOf(web).getJavascriptInterface("android");
		Method m = bridge.getClass().getMethod("setMessage", String.class);
		m.setAccessible(true);
		m.invoke(bridge, code);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A swipe of a track-2 card through the reader, 44.1 kHz 16-bit: F2F (a flux change at each bit cell and in the
	 * middle of a 1), 5-bit characters LSB first with odd parity, the LRC after '?', 20 clocking zeros either side.
	 */
	static short[] signal(String track) {
		List<Integer> bits = new ArrayList<>();
		for (int i = 0; i < 20; i++) {
			bits.add(0);
		}
		int lrc = 0;
		for (char ch : track.toCharArray()) {
			lrc ^= ch - '0';
			character(bits, ch - '0');
		}
		character(bits, lrc);
		for (int i = 0; i < 20; i++) {
			bits.add(0);
		}
		int cell = 30;
		List<Integer> changes = new ArrayList<>();
		int at = cell;
		for (int b : bits) {
			changes.add(at);
			if (b == 1) {
				changes.add(at + cell / 2);
			}
			at += cell;
		}
		changes.add(at);
		double[] y = new double[at + 2 * cell];
		int sign = 1;
		for (int c : changes) {
			for (int k = -12; k <= 12; k++) {
				y[c + k] += sign * 8000 * Math.exp(-k * k / 18.0);
			}
			sign = -sign;
		}
		short[] s = new short[y.length];
		for (int i = 0; i < y.length; i++) {
			s[i] = (short) Math.round(y[i]);
		}
		return s;
	}

	private static void character(List<Integer> bits, int v) {
		int ones = 0;
		for (int i = 0; i < 4; i++) {
			bits.add((v >> i) & 1);
			ones += (v >> i) & 1;
		}
		bits.add(ones % 2 == 0 ? 1 : 0);
	}

	/** What the microphone of one recording hears: quiet noise, and a card once one is swiped. */
	static final class Tape implements ShadowAudioRecord.AudioRecordSource {
		final Random noise = new Random(7);
		volatile int reads;
		volatile short[] card;
		volatile boolean fails;

		@Override
		public int readInShortArray(short[] a, int offset, int size, boolean blocking) {
			if (fails) {
				throw new IllegalStateException("microphone failed");
			}
			for (int i = 0; i < size; i++) {
				a[offset + i] = (short) Math.round(noise.nextGaussian() * 30);
			}
			short[] c = card;
			if (c != null && size > c.length + 2000) {
				card = null;
				for (int i = 0; i < c.length; i++) {
					a[offset + 1000 + i] += c[i];
				}
			} else if (c == null) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			reads++;
			return size;
		}
	}
}
