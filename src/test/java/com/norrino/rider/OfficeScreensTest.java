/*
 * Robolectric tests that open each screen from the Office menu the way a rider would, then check
 * what it shows, saves or sends to the backend in StandIns. setUp resets that backend and fills
 * the static login fields the screens read. Each test calls open(), which builds Office, clicks
 * one of its buttons and returns the activity that click started. Screens load their data
 * asynchronously, so most checks wait with Screens.until. Blocks synchronized on StandIns.state()
 * keep the backend from answering while they hold it.
 */
package com.norrino.rider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.norrino.stubs.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the rider's screens opened from the Office menu (jobs J26-J31). */
@RunWith(RobolectricTestRunner.class)
public class OfficeScreensTest {

	@After
	public void tearDown() {
		// Closing every screen after each test keeps activities, and the static state they hold,
		// from reaching the next test.
		Screens.closeAll();
	}

	@Before
	public void setUp() {
		StandIns.start();
		// Returns the shared records to their seeded values, so edits such as the one to order
		// 1005 below don't carry into later tests.
		StandIns.reset();
		// the fields Login sets for rider 01012345678
		Intro.LOGIN_ID = "01012345678";
		Intro.LOGIN_NAME = "김민수";
		Intro.AGENCY_ID = "A01";
		Intro.MY_PHONE = "01012345678";
		Intro.Login_Check = "1";
		Intro.GPS_ADDR = "";
		// Support keeps its coordinates in static fields, so they are cleared here; otherwise a
		// lookup from an earlier test would be sent again.
		Support.S_LON = Support.S_LAT = Support.E_LON = Support.E_LAT = "";
		Support.FindSection = 0;
		// Cleared so the setup test waits on the sound pool that its own launch of MainActivity
		// creates.
		MainActivity.sound_pool = null;
	}

	@Test
	public void riderInfoShowsTheRidersRecord() {
		Activity info = open(R.id.imageButton1);
		// ids and expected are parallel arrays: expected[n] is the text view ids[n] must show.
		int[] ids = { R.id.textView3, R.id.textView1, R.id.textView2, R.id.textView4, R.id.textView5,
				R.id.textView6, R.id.textView7, R.id.textView8, R.id.textView9, R.id.textView10 };
		String[] expected = { "한빛 강남지사", "김민수", "R-101", "01012345678", "0212345678", "35000", "대여중",
				"PDA-07", "2024-01-02", "0" };
		// textView10 is the last field in the arrays; once it has text the record is taken as
		// loaded and all ten are compared.
		Screens.until(() -> text(info, R.id.textView10).length() > 0);
		for (int n = 0; n < ids.length; n++) {
			assertEquals(expected[n], text(info, ids[n]));
		}
	}

	@Test
	public void todayStateShowsTodaysFigures() {
		// the rider completes 1005 today in cash: 1006 (card, today) and 1005 count, 1007 (yesterday) does not
		synchronized (StandIns.state()) {
			// Edited under the state lock so the backend never reads a half-changed order.
			Map<String, String> o = StandIns.state().order("1005");
			o.put("state", "8");
			o.put("done_date", LocalDate.now().toString());
			o.put("buy_type_real", "0");
			o.put("pay_price", "20000");
			o.put("charge", "300");
		}
		Activity today = open(R.id.imageButton2);
		Screens.until(() -> text(today, R.id.textV1).length() > 0);
		// 38000 is 1005's 20000 set above plus 18000, the total of card order 1006; 1007 is left
		// out.
		assertEquals("38000", text(today, R.id.textV1));
		assertEquals("18000", text(today, R.id.textV2));
		// 35000 is the same figure the rider info screen shows in textView6.
		assertEquals("35000", text(today, R.id.textV3));
		// 300 is the charge set on order 1005 above.
		assertEquals("300", text(today, R.id.textV4));
	}

	@Test
	public void setupShowsSavesAndAppliesTheSettings() {
		// saved by an earlier visit, loaded by the main screen as it starts
		Context app = RuntimeEnvironment.getApplication();
		// Saved before login, so MainActivity loads these values as it starts.
		app.getSharedPreferences("pref_delivery_rider_set", 0).edit().putString("KEY_VALUE_001", "20")
				.putString("KEY_VALUE_003", "RED").putString("KEY_VALUE_009", "BLUE").putString("KEY_VALUE_023", "DOWN")
				.commit();
		Screens.login("01012345678", "1234");

		Setup setup = (Setup) open(R.id.imageButton3);
		// Lets Setup finish filling its views before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("20", ((EditText) setup.findViewById(R.id.value_001)).getText().toString());
		// The spinners map RED to position 1, BLUE to 2 and DOWN to 3.
		assertEquals(1, ((Spinner) setup.findViewById(R.id.value_003)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) setup.findViewById(R.id.value_009)).getSelectedItemPosition());
		assertEquals(3, ((Spinner) setup.findViewById(R.id.value_023)).getSelectedItemPosition());

		// the rider changes the text size, the new-call colour and the sound level, then goes back
		((EditText) setup.findViewById(R.id.value_001)).setText("22");
		((Spinner) setup.findViewById(R.id.value_003)).setSelection(3);
		((Spinner) setup.findViewById(R.id.value_023)).setSelection(1);
		// Runs the spinners' selection handling before the screen is left.
		shadowOf(Looper.getMainLooper()).idle();
		// Leaving the screen is what saves the settings; the preferences are read only after this.
		Screens.back(setup);
		assertTrue(setup.isFinishing());
		SharedPreferences pref = app.getSharedPreferences("pref_delivery_rider_set", 0);
		assertEquals("22", pref.getString("KEY_VALUE_001", null));
		// Spinner position 3 of value_003 saves GREEN, and position 1 of value_023 saves
		// CENTER_UP.
		assertEquals("GREEN", pref.getString("KEY_VALUE_003", null));
		// value_009 was not touched, so it keeps BLUE.
		assertEquals("BLUE", pref.getString("KEY_VALUE_009", null));
		assertEquals("CENTER_UP", pref.getString("KEY_VALUE_023", null));

		// applied: started again, the app opens the main screen; its new calls show in the colour and text size set,
		// and a new call plays the new-call sound of the level set
		Screens.closeAll();
		// Every screen is closed first, so the launch starts the app afresh and must load the
		// saved settings itself.
		MainActivity main = (MainActivity) Screens.next(Screens.launch());
		Screens.until(() -> !Screens.uids(main).isEmpty());
		ListView list = main.findViewById(R.id.listView2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(Color.GREEN, ((ColorDrawable) row.findViewById(R.id.listView01).getBackground()).getColor());
		// The text size of 22 sp is turned into pixels with the device metrics before it is
		// compared, within 0.01.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, app.getResources().getDisplayMetrics()),
				((TextView) row.findViewById(R.id.item_arrive_custom)).getTextSize(), 0.01);
		// The new order is added only after the relay knows this rider, so its notice can reach
		// the app.
		Screens.until(() -> StandIns.relayClients().contains("01012345678"));
		StandIns.addOrder(Map.of("store_id", "S02"));
		Screens.until(() -> shadowOf(MainActivity.sound_pool).wasResourcePlayed(R.raw.doorbell10));
	}

	@Test
	public void supportLooksUpBothAddressesAndSendsTheRequest() {
		Intro.GPS_ADDR = "서울 강남구 테헤란로 152";
		Support support = (Support) open(R.id.imageButton4);
		((EditText) support.findViewById(R.id.editText2)).setText("바다횟집&포차 서울 서초구 서초대로 396");
		((EditText) support.findViewById(R.id.editText3)).setText("짐이 많아요");
		// Holding the lock keeps the start lookup unanswered while the destination lookup is
		// asked, so the two overlap; both coordinate pairs must still arrive.
		synchronized (StandIns.state()) { // the start is still being looked up when the destination is asked for
			support.findViewById(R.id.button2).performClick();
			support.findViewById(R.id.button3).performClick();
		}
		Screens.until(() -> Support.S_LAT.length() > 0 && Support.E_LAT.length() > 0);
		support.findViewById(R.id.button1).performClick();
		Screens.until(support::isFinishing);
		assertEquals("지원요청되었습니다.", ShadowToast.getTextOfLatestToast());
		Map<String, String> req;
		synchronized (StandIns.state()) {
			// Exactly one request is stored; duplicate sends would fail here.
			assertEquals(1, StandIns.state().support.size());
			req = StandIns.state().support.get(0);
		}
		assertEquals("app_insert", req.get("mode"));
		assertEquals("01012345678", req.get("rider_id"));
		assertEquals("37.5000", req.get("s_lat"));
		assertEquals("127.0364", req.get("s_lon"));
		assertEquals("서울 강남구 테헤란로 152", req.get("s_addr"));
		assertEquals("37.4918", req.get("e_lat"));
		assertEquals("127.0078", req.get("e_lon"));
		assertEquals("바다횟집&포차 서울 서초구 서초대로 396", req.get("e_addr"));
		assertEquals("짐이 많아요", req.get("comments"));

		// opened again: no coordinates of the last request, nor of a start changed after its lookup
		Intro.GPS_ADDR = "서울 강남구 역삼동 823";
		Support again = (Support) open(R.id.imageButton4);
		again.findViewById(R.id.button2).performClick();
		Screens.until(() -> "37.4996".equals(Support.S_LAT));
		((EditText) again.findViewById(R.id.editText1)).setText("서울 강남구 역삼로 180");
		// The start was edited after its lookup and the destination never looked up, so both
		// coordinates must be sent empty.
		again.findViewById(R.id.button1).performClick();
		Screens.until(again::isFinishing);
		synchronized (StandIns.state()) {
			req = StandIns.state().support.get(1);
		}
		assertEquals("", req.get("s_lat"));
		assertEquals("", req.get("e_lat"));
	}

	@Test
	public void supportTellsARequestTheServerDoesNotAnswerAndStays() {
		Support support = (Support) open(R.id.imageButton4);
		// The lock is held past the app's timeout, and the wait runs inside it, so the failure
		// toast appears before the server can answer.
		synchronized (StandIns.state()) { // the server answers later than the app's 5 s
			support.findViewById(R.id.button1).performClick();
			Screens.until(() -> "요청이 실패하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertFalse(support.isFinishing());
	}

	@Test
	public void supportRefusesAnEmptyAddress() {
		Support support = (Support) open(R.id.imageButton4);
		// The toasts are checked at once, with no wait, since empty fields are refused before any
		// lookup.
		support.findViewById(R.id.button2).performClick();
		assertEquals("출발지를 입력하십시오.", ShadowToast.getTextOfLatestToast());
		support.findViewById(R.id.button3).performClick();
		assertEquals("도착지를 입력하십시오.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orderListFindShowsAndRefreshesTheAddress() {
		Intro.GPS_ADDR = "서울 강남구 역삼동 823";
		Activity find = open(R.id.imageButton5);
		try {
			// button1's text follows Intro.GPS_ADDR; the second wait shows that it refreshes after
			// the address changes.
			Screens.until(() -> text(find, R.id.button1).equals("서울 강남구 역삼동 823"));
			Intro.GPS_ADDR = "서울 서초구 서초동 1303";
			Screens.until(() -> text(find, R.id.button1).equals("서울 서초구 서초동 1303"));
		} finally {
			// Destroyed in finally so the screen ends even when a wait throws.
			InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(find);
		}
	}

	@Test
	public void printSettingsFromOfficeReachThePrintScreen() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CardReceiptPrint.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("getWdate", "2026-01-01 10:52:10");
		i.putExtra("getCardNum", "949012******1234");
		i.putExtra("getPrice", "18000");
		i.putExtra("ConfirmNumber", "30010001");
		Activity print = Screens.start(CardReceiptPrint.class, i);
		print.findViewById(R.id.imageButton4).performClick();
		// Before the print server is set, printing only shows this toast.
		assertEquals("이용안내 - 환경설정 에서 IP와 PORT를 설정해 주세요", ShadowToast.getTextOfLatestToast());

		Office office = office();
		office.findViewById(R.id.imageButton9).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view holds the IP field as child 0 and the port field as child 1.
		ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
		((EditText) fields.getChildAt(0)).setText(StandIns.address().getHostAddress());
		((EditText) fields.getChildAt(1)).setText(""); // an empty port is saved as the default 9090
		Screens.press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("저장되었습니다.", ShadowToast.getTextOfLatestToast());

		print.findViewById(R.id.imageButton4).performClick();
		// The same screen now reaches the print server, which records the confirm number.
		Screens.until(() -> StandIns.printed().contains("30010001"));
	}

	// ------------------------------------------------------------------ helpers

	private static Office office() {
		// as MainActivity's topbtn builds it
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Office.class);
		// CLEAR_TOP matches the intent the main screen builds.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return Screens.start(Office.class, i);
	}

	private static Activity open(int button) {
		Office office = office();
		office.findViewById(button).performClick();
		// Screens.next returns the activity that the click started.
		return Screens.next(office);
	}

	private static String text(Activity a, int id) {
		// Assumes the view with that id is a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
