/*
 * Robolectric tests that drive the order screens from MainActivity's tabs. Each test logs in,
 * opens one order's detail through open(tab, uid), taps its buttons or dialog items, and checks
 * the order record in StandIns.state(), the toasts, the started intents and the lines seen by the
 * relay. setUp resets the backend and the Intro and MainActivity statics, so nothing carries over
 * between tests, and tearDown closes every screen. Replies arrive asynchronously, so checks wait
 * with Screens.until. serverStalls holds the state lock to make the server answer after the app
 * has given up.
 */
package com.norrino.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrino.stubs.StandIns;

import java.util.Calendar;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Order screens (jobs J16-J25): each opened from MainActivity's tabs as a rider would, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {

	/**
	 * Used both to log in and as the sender expected in relay lines.
	 */
	private static final String RIDER = "01012345678";
	/**
	 * Set by each test's login; open and tab read it.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		StandIns.start();
		StandIns.reset();
		Screens.workStartedToday();
		// These statics outlive a screen, so each test starts from blank login, page and settings
		// values.
		Intro.LOGIN_ID = "";
		Intro.Login_Check = "0";
		Intro.MCurrentPage = 1;
		Intro.NETWORT_Chk = false;
		Intro.OrderType1_Call = 0;
		Intro.MY_PHONE = "";
		MainActivity.OrderTypes = 0;
		MainActivity.int_d_money = 0;
		MainActivity.CheckWork = false;
		MainActivity.KEY_VALUE_001 = MainActivity.KEY_VALUE_003 = MainActivity.KEY_VALUE_004 = "";
		MainActivity.KEY_VALUE_005 = MainActivity.KEY_VALUE_018 = "";
	}

	@After
	public void tearDown() {
		Screens.closeAll();
	}

	@Test
	public void j16_acceptNewCall() {
		main = Screens.login(RIDER, "1234");
		OrderListDetail detail = (OrderListDetail) open(0, "1002");
		// jName is set once the detail screen has loaded the order, so the claim is tapped only
		// after that.
		Screens.until(() -> detail.jName != null);
		detail.findViewById(R.id.btncallprocess).performClick();
		Screens.until(detail::isFinishing);
		// A claimed order goes to state 6 and records the claiming rider.
		assertEquals("6", order("1002").get("state"));
		assertEquals(RIDER, order("1002").get("rider"));
		// The dispatch tab's label shows the new count, 4.
		Screens.until(() -> MainActivity.tv2.getText().toString().equals("배차(4)"));
		// Relay line fields, in order: MESG, the sender, ALL, the new state, the store, the order
		// uid, then A01 and D01.
		Screens.until(() -> StandIns.relayLines().contains("MESG|" + RIDER + "|ALL|6|S02|1002|A01|D01"));
	}

	@Test
	public void j16_takenOrCancelledCallIsRefused() {
		main = Screens.login(RIDER, "1234");
		// taken by another rider before it is opened: the check on open closes the screen
		synchronized (StandIns.state()) {
			// Changed under the lock so the backend never serves a half-updated order.
			order("1001").put("state", "6");
			order("1001").put("rider", "01087654321");
		}
		OrderListDetail stale = (OrderListDetail) open(0, "1001");
		Screens.until(stale::isFinishing);
		assertEquals("이미 다른 기사분이 콜처리 했습니다.", ShadowToast.getTextOfLatestToast());

		// cancelled by the office after it was opened: the claim is answered NO2
		OrderListDetail cancelled = (OrderListDetail) open(0, "1010");
		Screens.until(() -> cancelled.jName != null);
		assertFalse(cancelled.isFinishing());
		// Cancelled only after the screen has loaded, so the refusal must come from the claim
		// itself.
		StandIns.cancelOrder("1010");
		cancelled.findViewById(R.id.btncallprocess).performClick();
		Screens.until(() -> "이미 취소처리 되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
		Screens.until(cancelled::isFinishing);

		// taken by another rider after it was opened: the claim is answered NO
		OrderListDetail taken = (OrderListDetail) open(0, "1002");
		Screens.until(() -> taken.jName != null);
		// The first case showed this same text, so the old toast is cleared; otherwise the wait
		// below would pass at once.
		ShadowToast.reset();
		synchronized (StandIns.state()) {
			order("1002").put("state", "6");
			order("1002").put("rider", "01087654321");
		}
		taken.findViewById(R.id.btncallprocess).performClick();
		Screens.until(() -> "이미 다른 기사분이 콜처리 했습니다.".equals(ShadowToast.getTextOfLatestToast()));
		Screens.until(taken::isFinishing);
		// The refused claim leaves the other rider on the order.
		assertEquals("01087654321", order("1002").get("rider"));
	}

	@Test
	public void j17_pickupAndUndoPickup() {
		main = Screens.login(RIDER, "1234");
		Activity detail = open(1, "1004");
		// On 1004 order_button1 picks up (state 7); on 1005, already picked up, the same button
		// undoes it and sets state 6.
		detail.findViewById(R.id.order_button1).performClick();
		Screens.until(detail::isFinishing);
		assertEquals("픽업처리되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("7", order("1004").get("state"));
		Screens.until(() -> StandIns.relayLines().contains("MESG|" + RIDER + "|ALL|7|S02|1004|A01|D01"));

		Activity picked = open(1, "1005");
		picked.findViewById(R.id.order_button1).performClick();
		Screens.until(picked::isFinishing);
		assertEquals("픽업취소 처리되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("6", order("1005").get("state"));
		// 1005 belongs to store S01, so that store appears in its relay line.
		Screens.until(() -> StandIns.relayLines().contains("MESG|" + RIDER + "|ALL|6|S01|1005|A01|D01"));
	}

	@Test
	public void j16_j17_j24_timedOutPostIsNotShownAsDone() {
		main = Screens.login(RIDER, "1234");
		OrderListDetail claim = (OrderListDetail) open(0, "1002");
		Screens.until(() -> claim.jName != null);
		// Each tap is held past the app's timeout; each screen must stay open and show no toast at
		// all.
		serverStalls(() -> claim.findViewById(R.id.btncallprocess).performClick());
		assertFalse(claim.isFinishing());
		Activity pickup = open(1, "1004");
		serverStalls(() -> pickup.findViewById(R.id.order_button1).performClick());
		assertFalse(pickup.isFinishing());
		Activity done = open(2, "1006");
		serverStalls(() -> pay(done, R.id.button1, 0));
		assertFalse(done.isFinishing());
		assertNull(ShadowToast.getLatestToast());

		// the rider taps again once the server answers
		claim.findViewById(R.id.btncallprocess).performClick();
		Screens.until(claim::isFinishing);
		pickup.findViewById(R.id.order_button1).performClick();
		Screens.until(pickup::isFinishing);
		assertEquals("픽업처리되었습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j18_completeByCashOrOnline() {
		main = Screens.login(RIDER, "1234");
		Activity cash = open(1, "1004");
		// Item 0, cash, completes at once: state 8, buy_type_real 0, and pay_price set to the
		// order's 30000.
		pay(cash, R.id.order_button2, 0);
		Screens.until(cash::isFinishing);
		assertEquals("결제가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("8", order("1004").get("state"));
		assertEquals("0", order("1004").get("buy_type_real"));
		assertEquals("30000", order("1004").get("pay_price"));
		Screens.until(() -> StandIns.relayLines().contains("MESG|" + RIDER + "|ALL|8|S02|1004|A01|D01"));

		Activity online = open(1, "1005");
		// Item 3, online payment, is stored as buy_type_real 4, not 3.
		pay(online, R.id.order_button2, 3);
		Screens.until(online::isFinishing);
		assertEquals("8", order("1005").get("state"));
		assertEquals("4", order("1005").get("buy_type_real"));
		assertEquals("20000", order("1005").get("pay_price"));
	}

	@Test
	public void j19_cardOrCashReceiptOpensCardLogin() {
		main = Screens.login(RIDER, "1234");
		Activity card = open(1, "1004");
		pay(card, R.id.order_button2, 1);
		// Card payment is not completed here; the screen hands the order to CardLogin and closes.
		Intent i = shadowOf(card).getNextStartedActivity();
		assertEquals(CardLogin.class.getName(), i.getComponent().getClassName());
		assertEquals("A01", i.getStringExtra("str_AGENCY_ID"));
		assertEquals("S02", i.getStringExtra("str_STORE_ID"));
		assertEquals("2118800002", i.getStringExtra("str_COMNUMBER"));
		assertEquals("30000", i.getStringExtra("str_PRODUCT_FEE"));
		assertEquals("", i.getStringExtra("str_PRODUCT_FEE_TAX"));
		assertEquals("0", i.getStringExtra("str_BuyType"));
		// For card payment str_BuyType is 0 and str_Type is 2; the cash-receipt case below sends
		// str_BuyType 1.
		assertEquals("2", i.getStringExtra("str_Type"));
		assertEquals("1004", i.getStringExtra("str_Uid"));
		assertTrue(card.isFinishing());

		Activity receipt = open(1, "1005");
		pay(receipt, R.id.order_button2, 2);
		i = shadowOf(receipt).getNextStartedActivity();
		assertEquals(CardLogin.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("str_BuyType"));
		assertEquals("1005", i.getStringExtra("str_Uid"));
		// The card hand-off did not complete 1004; it is still state 6.
		assertEquals("6", order("1004").get("state"));
	}

	@Test
	public void j20_etaDelayAndCancelDelay() {
		main = Screens.login(RIDER, "1234");
		Activity detail = open(1, "1004");
		detail.findViewById(R.id.order_btnFast).performClick();
		// Item 2 of the arrival-time list is stored as speed 15, and the fast button turns red.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Screens.until(() -> "상점에 도착예정 시간을 전송하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("15", order("1004").get("speed"));
		assertEquals(Color.RED, ((TextView) detail.findViewById(R.id.order_btnFast)).getCurrentTextColor());

		detail.findViewById(R.id.order_btnSlow).performClick();
		// order_btnSlow toggles: the first tap sends a delay (speed 2), the second cancels it
		// (speed 0).
		Screens.until(() -> "상점에 지연을 전송하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", order("1004").get("speed"));

		detail.findViewById(R.id.order_btnSlow).performClick();
		Screens.until(() -> "상점에 지연 취소를 전송하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", order("1004").get("speed"));
		assertFalse(detail.isFinishing());
		// The arrival time, the delay and its cancel go out as relay types 14, 15 and 16.
		Screens.until(() -> StandIns.relayLines().contains("MESG|" + RIDER + "|ALL|14|S02|1004|A01|D01")
				&& StandIns.relayLines().contains("MESG|" + RIDER + "|ALL|15|S02|1004|A01|D01")
				&& StandIns.relayLines().contains("MESG|" + RIDER + "|ALL|16|S02|1004|A01|D01"));
	}

	@Test
	public void j21_cancelDispatch() {
		main = Screens.login(RIDER, "1234");
		Activity detail = open(1, "1004");
		View cancel = detail.findViewById(R.id.btncancel);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		cancel.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("배차취소 하시겠습니까?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.until(detail::isFinishing);
		assertEquals("배차취소 되었습니다.", ShadowToast.getTextOfLatestToast());
		// Cancelling returns the order to new (state 4) and clears its rider; the new-calls tab
		// then counts 4.
		assertEquals("4", order("1004").get("state"));
		assertEquals("", order("1004").get("rider"));
		Screens.until(() -> MainActivity.tv1.getText().toString().equals("신규(4)"));
		// Two lines are sent from store S02: type 13 carrying the rider's id, and type 4 for the
		// order's return to new.
		Screens.until(() -> StandIns.relayLines().contains("MESG|S02|ALL|13|" + RIDER + "|1004|A01|D01")
				&& StandIns.relayLines().contains("MESG|S02|ALL|4|S02|1004|A01|D01"));
	}

	@Test
	public void j21_noCancelButtonWithoutThePermission() {
		// This rider's login has no right to cancel, so the button is hidden though the order is
		// shown.
		main = Screens.login("01087654321", "5678");
		Activity detail = open(1, "1008");
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.btncancel).getVisibility());
	}

	@Test
	public void j22_callCustomerAndStore() {
		main = Screens.login(RIDER, "1234");
		Activity detail = open(1, "1004");
		detail.findViewById(R.id.btncall).performClick();
		Intent customer = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, customer.getAction());
		// The customer's and the store's numbers are dialled with ACTION_CALL, not just shown.
		assertEquals("tel:01066667777", customer.getDataString());
		detail.findViewById(R.id.btncall2).performClick();
		Intent store = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, store.getAction());
		assertEquals("tel:0255502002", store.getDataString());
	}

	@Test
	public void j23_mapOfStartAndArrival() {
		main = Screens.login(RIDER, "1234");
		Activity detail = open(1, "1004");
		detail.findViewById(R.id.btnmap1).performClick();
		Activity start = Screens.next(detail);
		// The map screen lists the address with its latitude and longitude.
		assertTrue(Screens.text(start).contains("서울 서초구 서초대로 396 (37.4918, 127.0078)"));
		detail.findViewById(R.id.btnmap2).performClick();
		Activity arrival = Screens.next(detail);
		assertTrue(Screens.text(arrival).contains("서울 서초구 반포동 20 (37.5045, 126.992)"));
	}

	@Test
	public void j23_shortPositionShowsAlert() {
		main = Screens.login(RIDER, "1234");
		// pos "0" gives the new order too short a position, so the arrival map shows an alert and
		// starts no screen.
		String uid = StandIns.addOrder(Map.of("store_id", "S01", "pos", "0"));
		Activity detail = open(0, uid);
		detail.findViewById(R.id.btnmap2).performClick();
		assertEquals(" GPS 정보가 존재하지 않습니다.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void j24_paymentStatusAndCompleteAgain() {
		synchronized (StandIns.state()) {
			// Set before login, so the detail shows the cancelled-payment message from its first
			// load.
			order("1006").put("buy_type_real", "3");
		}
		main = Screens.login(RIDER, "1234");
		Activity detail = open(2, "1006");
		String shown = Screens.text(detail);
		assertTrue(shown.contains("결제취소되었습니다. 다시 결제해주세요"));
		assertEquals("카드", ((TextView) detail.findViewById(R.id.imageButton1)).getText().toString());
		pay(detail, R.id.button1, 0);
		Screens.until(detail::isFinishing);
		assertEquals("완료처리되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("0", order("1006").get("buy_type_real"));
		assertEquals("18000", order("1006").get("pay_price"));
		Screens.until(() -> StandIns.relayLines().contains("MESG|" + RIDER + "|ALL|8|S01|1006|A01|D01"));
	}

	@Test
	public void j25_searchByDateOnColdStart() {
		// Setup's colours as saved in an earlier run; the process starts cold (statics empty). The OrderType4 made
		// during MainActivity.onCreate copies the colours before they are loaded, but tapping the tab re-creates it
		// (its intent has CLEAR_TOP), so the rows the rider sees must carry Setup's colours.
		RuntimeEnvironment.getApplication().getSharedPreferences("pref_delivery_rider_set", 0).edit()
				.putString("KEY_VALUE_001", "20").putString("KEY_VALUE_003", "YELLOW").putString("KEY_VALUE_004", "CYAN")
				.putString("KEY_VALUE_005", "GREEN").putString("KEY_VALUE_018", "BLUE").commit();
		main = Screens.login(RIDER, "1234");
		// Tab 3 is tapped so OrderType4 is rebuilt; the instance is fetched only after the tap.
		MainActivity.tabHost.getTabWidget().getChildTabViewAt(3).performClick();
		OrderType4 search = (OrderType4) main.getLocalActivityManager().getActivity("Tab4");
		// The first search lists 4 orders.
		Screens.until(() -> search.lvList2.getAdapter() != null && search.lvList2.getAdapter().getCount() == 4);

		search.findViewById(R.id.ibtnDate1).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DATE));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// The start date has changed once the two date buttons differ.
		Screens.until(() -> !search.btnDate1.getText().toString().equals(search.btnDate2.getText().toString()));
		synchronized (StandIns.state()) {
			// Changed before the search so the search's refresh of the balance shows the new
			// figure.
			StandIns.state().rider(RIDER).put("balance", "9000");
		}
		search.findViewById(R.id.btnSearch).performClick();
		// With yesterday included the list grows from 4 to 5, adding 1007.
		Screens.until(() -> search.lvList2.getAdapter().getCount() == 5);

		// GREEN and BLUE match KEY_VALUE_005 and KEY_VALUE_018 saved above.
		assertEquals(Color.GREEN, rowColour(search.lvList2, "1005"));
		assertEquals(Color.BLUE, rowColour(search.lvList2, "1006"));
		assertEquals(Color.MAGENTA, rowColour(search.lvList2, "1007"));
		assertEquals("잔액 : 9,000원", MainActivity.d_money.getText().toString());
		// The balance is shown as 9,000 and in red.
		assertEquals(Color.RED, MainActivity.d_money.getCurrentTextColor());

		// Opening a completed order from the search starts OrderProgressDetail, which shows how it
		// was paid.
		search.lvList2.performItemClick(null, row(search.lvList2, "1006"), 0);
		Activity detail = Screens.next(search);
		assertEquals(OrderProgressDetail.class, detail.getClass());
		assertTrue(Screens.text(detail).contains("카드결제를 하였습니다."));
	}

	// ------------------------------------------------------------------ helpers

	/** Taps while the dispatch server holds its answer past the app's 5 s read timeout, then runs the app's reply. */
	private static void serverStalls(Runnable tap) {
		// While the lock is held the backend can't answer, so the app's request waits through the
		// sleep.
		synchronized (StandIns.state()) {
			tap.run();
			try {
				// 8000 ms is 3 s past the app's 5 s read timeout.
				Thread.sleep(8000);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Runs the app's reply to the timeout on the main looper before the caller checks the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row of order uid in tab 0-2 of MainActivity and starts the screen it asks for. */
	private Activity open(int tab, String uid) {
		ListView list = tab(tab, uid);
		list.performItemClick(null, row(list, uid), 0);
		return Screens.next(main);
	}

	/** Taps tab 0-2 of MainActivity and waits until its list shows order uid. */
	private ListView tab(int tab, String uid) {
		// Clicks only when another tab is showing.
		if (MainActivity.tabHost.getCurrentTab() != tab) {
			MainActivity.tabHost.getTabWidget().getChildTabViewAt(tab).performClick();
		}
		ListView list = (ListView) main.findViewById(R.id.listView2);
		// Waits until the uid appears, since the list loads asynchronously.
		Screens.until(() -> row(list, uid) >= 0);
		return list;
	}

	private static int row(ListView list, String uid) {
		// Rechecks the adapter on each pass, so a list with no adapter yet gives -1.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Items of type MainActivityInfoClass carry their uid; for any other item the uid is
			// read from the row's item_uid view.
			String rowUid = item instanceof MainActivityInfoClass ? ((MainActivityInfoClass) item).str2_uid
					: ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_uid)).getText().toString();
			if (uid.equals(rowUid)) {
				return i;
			}
		}
		// -1 means no row; tab() waits until this is 0 or more.
		return -1;
	}

	private static int rowColour(ListView list, String uid) {
		// Builds the row's view afresh and reads the background colour of its listView01.
		View v = list.getAdapter().getView(row(list, uid), null, list);
		return ((ColorDrawable) v.findViewById(R.id.listView01).getBackground()).getColor();
	}

	/** Opens the payment dialog of a detail screen and picks 현금 0, 카드결제 1, 현금영수증 2 or 온라인결제 3. */
	private static void pay(Activity detail, int button, int index) {
		detail.findViewById(button).performClick();
		// index is the item's position in the dialog's list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
	}

	private static Map<String, String> order(String uid) {
		// Callers edit the returned map under the state lock.
		return StandIns.state().order(uid);
	}
}
