/*
 * Robolectric tests that drive the rider app from its launcher through login and the main screen,
 * using the Screens helper for activity steps and StandIns for the server-side state and relay
 * lines. setUp restarts and resets StandIns, resets every static field the tests read on Intro and
 * MainActivity, and nulls the DataIO, Maneger and UserData singletons by reflection, so no test
 * sees another's login or connection. Tests change StandIns.state() only while holding its
 * monitor. tick and idle advance the paused main looper and also wait real time for work done off
 * the main thread. tearDown, also reached mid-test through closeAll, closes all screens and ends
 * the DataIO connection.
 */
package com.norrino.rider;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.norrino.applserver.comunity.DataIO;
import com.norrino.applserver.comunity.Maneger;
import com.norrino.applserver.data.UserData;
import com.norrino.stubs.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: login and the main screen (jobs J1-J15), from the launcher against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginAndMainTest.DeviceGeocoder.class)
public class LoginAndMainTest {

	/** The device's geocoder: the address of the fix. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Every reverse lookup returns this one address, whatever the coordinates; j12 expects
		 * gps_appr to be this address line without its first word.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address a = new Address(Locale.KOREA);
			a.setAddressLine(0, "대한민국 서울특별시 중구 세종대로 110");
			a.setLocality("서울특별시");
			return Collections.singletonList(a);
		}
	}

	/**
	 * Rider id, password-paired in the tests with "1234", also reported as the device's line
	 * number in setUp.
	 */
	private static final String ID = "01012345678";
	private Context app;

	@Before
	public void setUp() throws Exception {
		// start comes before reset so the reset acts on the running StandIns.
		StandIns.start();
		StandIns.reset();
		app = RuntimeEnvironment.getApplication();
		// The telephony shadow reports ID as this device's number.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(ID);
		// These statics outlive a single test in the same JVM, so each is put back to its start
		// value here; without it, a login from one test would carry into the next.
		Intro.LOGIN_ID = "";
		Intro.LOGIN_NAME = "";
		Intro.AGENCY_ID = "";
		Intro.Login_Check = "0";
		Intro.Login_STime = 0;
		Intro.Login_ETime = 0;
		Intro.MY_PHONE = "";
		Intro.KEY_GROUPS = "0";
		Intro.KEY_GROUPS_C = "";
		Intro.MaxOrderCnt = 0;
		Intro.OrderType1_Call = 0;
		Intro.NETWORT_Chk = false;
		Intro.str_KEY_CheckCompulsion = "";
		Intro.str_KEY_CheckCompulsion_uid = "";
		// KEY_NOTICE_CHKECK starts at "1"; j11 waits for it to become "12" after the notice poll.
		MainActivity.KEY_NOTICE_CHKECK = "1";
		MainActivity.OTimerCnt2 = 0;
		MainActivity.int_d_money = 0;
		MainActivity.callCount = false;
		MainActivity.socketLIVE = true;
		MainActivity.playSoundChk = false;
		MainActivity.strCompulsion = "";
		MainActivity.CheckCompulsion_uid = "";
		MainActivity.CheckCompulsion_storeId = "";
		MainActivity.sound_pool = null;
		MainActivity.str_e_comid = null;
		MainActivity.str_e_comname = null;
		// Ends the connection of the current DataIO instance before the reflective clear below
		// drops that instance.
		DataIO.getInstance(app).endCon();
		// Nulling the singleton fields makes the next getInstance call build a fresh object for
		// this test.
		clear(DataIO.class, "_instance");
		clear(Maneger.class, "_instance");
		clear(UserData.class, "data");
	}

	@After
	public void tearDown() {
		// Removes the SecurityManager that j3 installs to catch System.exit, so later tests are
		// not blocked by it.
		if (System.getSecurityManager() != null) {
			System.setSecurityManager(null);
		}
		// Also called mid-test through closeAll, so a test can relaunch from a state with no open
		// screens.
		Screens.closeAll();
		DataIO.getInstance(app).endCon();
	}

	// ------------------------------------------------------------------ J1, J2: launcher and login

	@Test
	public void j1_launcherOpensLoginThenMainOnceLoggedIn() {
		// next returns the activity that launch started; with no stored login that is Login.
		Activity first = Screens.next(Screens.launch());
		assertTrue(first instanceof Login);

		// The rider map is read by other threads, so it is changed only while holding the state's
		// monitor.
		synchronized (StandIns.state()) {
			// Checked at the end: MaxOrderCnt must come back as 2 from this value.
			StandIns.state().rider(ID).put("max_order_cnt", "2");
		}
		Screens.login(first, ID, "1234");
		// After closing, the statics are cleared so the second launch must restore them from what
		// the first login saved.
		closeAll();
		Intro.LOGIN_ID = "";
		Intro.AGENCY_ID = "";
		Intro.Login_Check = "0";
		Intro.KEY_GROUPS = "0";
		Intro.DRIVER_ORDER_CANCEL = "0";
		Intro.MaxOrderCnt = 0;
		// These saved values are expected back in Intro after the relaunch, e.g. the uid "1010"
		// checked below.
		app.getSharedPreferences("pref_delivery_rider", 0).edit().putString("str_KEY_CheckCompulsion", "1")
				.putString("str_KEY_CheckCompulsion_uid", "1010").commit();
		// With a stored login the launcher goes straight to MainActivity, skipping Login.
		Activity again = Screens.next(Screens.launch());
		assertTrue(again instanceof MainActivity);
		assertEquals(ID, Intro.LOGIN_ID);
		assertEquals("A01", Intro.AGENCY_ID);
		assertEquals("G01", Intro.KEY_GROUPS);
		assertEquals("1", Intro.DRIVER_ORDER_CANCEL);
		assertEquals(2, Intro.MaxOrderCnt);
		assertEquals("1010", Intro.str_KEY_CheckCompulsion_uid);
	}

	@Test
	public void j2_loginRefusesEmptyAndBadInputAndStoresWhatTheAppReads() {
		Activity login = Screens.next(Screens.launch());
		// An empty id gives a toast and no request; the next call covers an empty password.
		Screens.type(login, "", "1234");
		assertEquals("아이디를 입력하십시오.", ShadowToast.getTextOfLatestToast());
		Screens.type(login, ID, "");
		assertEquals("비밀번호를 입력하십시오.", ShadowToast.getTextOfLatestToast());
		Screens.type(login, ID, "9999");
		// A wrong password is answered asynchronously, so the test waits for the dialog before
		// reading it.
		Screens.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("아이디 또는 비밀번호가 맞지 않습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// After the refusal Login stays open and starts nothing.
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());

		// A second rider; the expected agency, groups, MaxOrderCnt 3 and cancel flag "0" are that
		// rider's values in StandIns.
		Screens.login(login, "01087654321", "5678");
		assertEquals("01087654321", app.getSharedPreferences("pref_delivery_rider", 0).getString("str_KEY_USER_ID", ""));
		assertEquals("A01", app.getSharedPreferences("pref_delivery_rider", 0).getString("str_KEY_AGENCY_ID", ""));
		assertEquals("1", Intro.Login_Check);
		assertEquals("G01", Intro.KEY_GROUPS);
		assertEquals("D01", Intro.KEY_GROUPS_D);
		assertEquals(3, Intro.MaxOrderCnt);
		assertEquals("0", Intro.DRIVER_ORDER_CANCEL);
		assertEquals("01087654321", Intro.MY_PHONE);
	}

	// ------------------------------------------------------------------ J3: session guards, remote shutdown

	@Test
	public void j3_mainWithoutStoredLoginOpensLogin() {
		// Built like the app's own home intent, but with nothing stored, so MainActivity finishes
		// itself and starts Login.
		Intent intent = new Intent(app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("TOPTITLE", "Main");
		MainActivity main = Screens.start(MainActivity.class, intent);
		Screens.until(main::isFinishing);
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("<로그인을 다시 해주세요>", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j3_remoteShutdownWindowEndsTheApp() {
		// With these two rider values, the app finishes itself between 30 and 32 seconds after
		// login.
		synchronized (StandIns.state()) {
			StandIns.state().rider(ID).put("login_stime", "1");
			StandIns.state().rider(ID).put("login_etime", "2359");
		}
		MainActivity main = Screens.login(ID, "1234");
		// An array so the anonymous SecurityManager can record the status it sees.
		final int[] exit = { -1 };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Records the status and throws so the JVM keeps running; the exception goes back
				// into the app's code.
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		// 30 seconds are not enough; two more seconds make the main screen finish and exit with
		// status 0.
		tick(30);
		assertFalse(main.isFinishing());
		tick(2);
		assertTrue(main.isFinishing());
		assertEquals(0, exit[0]);
	}

	// ------------------------------------------------------------------ J4, J5, J6: work start and end

	@Test
	public void j4_startWorkYesPostsAndStoresTodayNoEndsTheApp() {
		// Login leaves the start-of-work question as the latest dialog.
		Screens.login(ID, "1234");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("출근하시겠습니까?", shadowOf(ask).getMessage());
		Screens.press(ask, DialogInterface.BUTTON_POSITIVE);
		Screens.until(() -> "출근처리  되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", lastWork().get("wtype"));
		Calendar cal = Calendar.getInstance();
		// Stored without zero padding, e.g. month 3, day 5 ends in "-3-5".
		assertEquals(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE),
				app.getSharedPreferences("pref_delivery_date", 0).getString("KEY_TODAY", ""));

		// the same day the question is not asked again
		closeAll();
		// Reset so a null dialog proves the question was not asked again on the same day.
		ShadowAlertDialog.reset();
		Screens.next(Screens.launch());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// another day: asked again, and no ends the app
		app.getSharedPreferences("pref_delivery_date", 0).edit().putString("KEY_TODAY", "2000-1-1").commit();
		closeAll();
		MainActivity main = (MainActivity) Screens.next(Screens.launch());
		// No to the start-of-work question finishes the screen and kills the process.
		Screens.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void j4_startWorkTheServerDoesNotAnswerIsToldAndNotStored() {
		Screens.login(ID, "1234");
		// While this thread holds the state monitor, StandIns work that needs it waits, so the
		// app's request runs past its limit and fails.
		synchronized (StandIns.state()) { // the server answers later than the app's 5 s
			Screens.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
			Screens.until(() -> "요청이 실패하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
		}
		// A failed start of work leaves KEY_TODAY unset.
		assertEquals("", app.getSharedPreferences("pref_delivery_date", 0).getString("KEY_TODAY", ""));
	}

	@Test
	public void j5_topTitleRestartsWorkAndGoesHome() {
		MainActivity main = Screens.login(ID, "1234");
		// topbtn opens Office, whose first button opens RiderInfo and sets TOPTITLE.
		main.findViewById(R.id.topbtn).performClick();
		Activity office = Screens.next(main);
		office.findViewById(R.id.imageButton1).performClick();
		Activity info = Screens.next(office);
		assertEquals("RiderInfo", MainActivity.TOPTITLE);

		// The start-of-work button on RiderInfo posts wtype "1" again.
		info.findViewById(R.id.imageButton2t).performClick();
		Screens.until(() -> "출근처리  되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", lastWork().get("wtype"));

		// The first press starts MainActivity with TOPTITLE "Main" and stays open; a second press
		// finishes RiderInfo.
		info.findViewById(R.id.imageButton1t).performClick();
		Intent home = shadowOf(info).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("Main", home.getStringExtra("TOPTITLE"));
		assertFalse(info.isFinishing());
		info.findViewById(R.id.imageButton1t).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void j6_backTwiceAsksEndOfWorkRefusedWithCallsClosedGoesHome() {
		MainActivity main = Screens.login(ID, "1234");
		// The first back press only shows a toast; after one tick the second press asks the end
		// question.
		Screens.back(main);
		assertEquals("'뒤로'버튼을 한번더 클릭 하시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
		tick(1);
		Screens.back(main);
		AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("종료하시겠습니까?", shadowOf(end).getTitle());
		// Yes is refused because ID has calls in progress (the three dispatched orders counted in
		// j7), and the process lives on.
		Screens.press(end, DialogInterface.BUTTON_POSITIVE);
		assertEquals("진행중인 콜이 있습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

		// A single back press now asks again; No sends the app to the home screen without
		// finishing it.
		Screens.back(main);
		Screens.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		Intent home = shadowOf(main).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(main.isFinishing());
	}

	@Test
	public void j6_endOfWorkPostsAndEndsTheApp() {
		// A non-empty value, so the check below (default "?") proves end of work overwrites it
		// with "".
		app.getSharedPreferences("pref_delivery_date", 0).edit().putString("KEY_TODAY", "x").commit();
		MainActivity main = Screens.login("01055550000", "0000");
		Screens.back(main);
		tick(1);
		Screens.back(main);
		Screens.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// The end-of-work post is asynchronous; the kill is the last step, so waiting for it
		// covers the post and toast.
		Screens.until(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals("2", lastWork().get("wtype"));
		assertEquals("01055550000", lastWork().get("d_id"));
		assertEquals("퇴근처리  되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("", app.getSharedPreferences("pref_delivery_date", 0).getString("KEY_TODAY", "?"));
		assertTrue(main.isFinishing());
	}

	// ------------------------------------------------------------------ J7, J8: lists, refresh, sounds

	@Test
	public void j7_tabsListTheOrdersWithCountsAndBalance() {
		MainActivity main = Screens.login(ID, "1234");
		// Tab titles carry counts from StandIns: 3 new, 3 dispatched, 1 done; the new list starts
		// on 1001, 1002, 1010.
		assertEquals("신규(3)", MainActivity.tv1.getText().toString());
		assertEquals("배차(3)", MainActivity.tv2.getText().toString());
		assertEquals("완료(1)", MainActivity.tv3.getText().toString());
		assertEquals("[1001, 1002, 1010]", Screens.uids(main).toString());
		// Balance shown with thousands separator; white for this rider, red for 01055550000 in
		// j13, yellow after j8's change.
		assertEquals("잔액 : 35,000원", MainActivity.d_money.getText().toString());
		assertEquals(Color.WHITE, MainActivity.d_money.getCurrentTextColor());

		// Switching tabs reloads the list asynchronously, so the test waits for the expected uids.
		MainActivity.tabHost.getTabWidget().getChildTabViewAt(1).performClick();
		Screens.until(() -> Screens.uids(main).toString().equals("[1003, 1004, 1005]"));
		MainActivity.tabHost.getTabWidget().getChildTabViewAt(2).performClick();
		Screens.until(() -> Screens.uids(main).toString().equals("[1006]"));
	}

	@Test
	public void j8_pollRefreshesOnNewOrderWithSoundAndCancelSound() {
		MainActivity main = Screens.login(ID, "1234");
		// the relay would refresh as well: off, so that only the appl-server poll (7111) is seen
		main.findViewById(R.id.BtnSocketAlert).performClick();
		tick(2);
		// Waits until the first poll has stored its counts, then clears played sounds so only the
		// changes below are counted.
		Screens.until(() -> "1".equals(UserData.getInstance().m_BeforeBeachaCancelCount));
		shadowOf(MainActivity.sound_pool).clearPlayed();

		// addOrder returns the uid of the new order.
		String uid = StandIns.addOrder(Map.of("store_id", "S01"));
		tick(1);
		Screens.until(() -> Screens.uids(main).contains(uid));
		assertEquals("신규(4)", MainActivity.tv1.getText().toString());
		assertTrue(shadowOf(MainActivity.sound_pool).wasResourcePlayed(R.raw.doorbell));
		assertFalse(shadowOf(MainActivity.sound_pool).wasResourcePlayed(R.raw.ordercancel));

		// Cancelling a dispatched order takes the dispatched count from 3 to 2 and plays the
		// cancel sound.
		StandIns.cancelOrder("1003");
		tick(1);
		Screens.until(() -> "배차(2)".equals(MainActivity.tv2.getText().toString()));
		assertTrue(shadowOf(MainActivity.sound_pool).wasResourcePlayed(R.raw.ordercancel));
	}

	@Test
	public void j8_minuteRefreshShowsWhatThePollDoesNotSee() {
		Screens.login(ID, "1234");
		tick(2);
		// The new-order count must be recorded before the balance changes, so the later refresh is
		// the only change.
		Screens.until(() -> "3".equals(UserData.getInstance().m_BeforeNewOrderCount));
		synchronized (StandIns.state()) {
			StandIns.state().rider(ID).put("balance", "25000");
		}
		// 50 more ticks plus 500 ms of real time still show the old balance: the poll does not
		// refresh it.
		tick(50);
		idle(500);
		assertEquals("잔액 : 35,000원", MainActivity.d_money.getText().toString());
		// Twelve more ticks bring the periodic refresh that shows 25,000 in yellow.
		tick(12);
		Screens.until(() -> "잔액 : 25,000원".equals(MainActivity.d_money.getText().toString()));
		assertEquals(Color.YELLOW, MainActivity.d_money.getCurrentTextColor());
	}

	// ------------------------------------------------------------------ J9, J10: forced dispatch, relay

	@Test
	public void j9_forcedDispatchIsAcknowledgedAndBroadcast() {
		MainActivity main = Screens.login(ID, "1234");

		// relay code 11
		StandIns.force("1010", ID);
		Screens.until(() -> StandIns.relayLines().contains("MESG|" + ID + "|ALL|6|S03|1010|A01"));
		assertEquals(ID, order("1010").get("rider"));
		assertEquals("5", order("1010").get("state"));
		assertEquals("1010", app.getSharedPreferences("pref_delivery_rider", 0).getString("str_KEY_CheckCompulsion_uid", ""));
		assertEquals("1", app.getSharedPreferences("pref_delivery_rider", 0).getString("str_KEY_CheckCompulsion", ""));

		// relay code 12: taken over from another rider, who is told with code 13
		StandIns.relaySend("MESG|S02|ALL|12|01087654321>" + ID + "|1002|A01");
		Screens.until(() -> StandIns.relayLines().contains("MESG|01087654321|ALL|13|S02|1002|A01"));
		assertEquals(ID, order("1002").get("rider"));

		// the appl-server poll (7111), relay off
		main.findViewById(R.id.BtnSocketAlert).performClick();
		StandIns.force("1001", ID);
		tick(2);
		Screens.until(() -> ID.equals(order("1001").get("rider")));
		assertEquals("1001", app.getSharedPreferences("pref_delivery_rider", 0).getString("str_KEY_CheckCompulsion_uid", ""));
	}

	@Test
	public void j10_relayConnectsPingsAndReconnectsOnKill() {
		MainActivity main = Screens.login(ID, "1234");
		// Connecting to the relay is part of login.
		assertTrue(StandIns.relayLines().contains("CONN|" + ID));

		// After 32 ticks a LIVE ping has been sent, and socketLIVE is set again once it is
		// answered.
		tick(32);
		Screens.until(() -> StandIns.relayLines().contains("LIVE|LIVE|ALL|6|" + ID + "|0"));
		Screens.until(() -> MainActivity.socketLIVE);

		// A KILL line makes the app send DISC, connect again (a second CONN) and rejoin the relay
		// clients without closing the screen.
		StandIns.relaySend("SYS|KILL|" + ID);
		Screens.until(() -> StandIns.relayLines().stream().filter(("CONN|" + ID)::equals).count() >= 2);
		assertTrue(StandIns.relayLines().contains("DISC|" + ID));
		Screens.until(() -> StandIns.relayClients().contains(ID));
		assertFalse(main.isFinishing());

		// a closed main screen leaves the relay and stays off it
		long connects = StandIns.relayLines().stream().filter(("CONN|" + ID)::equals).count();
		closeAll();
		Screens.until(() -> !StandIns.relayClients().contains(ID));
		idle(1000);
		assertEquals(connects, StandIns.relayLines().stream().filter(("CONN|" + ID)::equals).count());
		assertFalse(StandIns.relayClients().contains(ID));
	}

	@Test
	public void j10_relayCodesRefreshTheListWithTheirSounds() {
		MainActivity main = Screens.login(ID, "1234");
		shadowOf(MainActivity.sound_pool).clearPlayed();

		// 4: a new order of my agency
		String uid = StandIns.addOrder(Map.of("store_id", "S02"));
		Screens.until(() -> Screens.uids(main).contains(uid));
		assertTrue(shadowOf(MainActivity.sound_pool).wasResourcePlayed(R.raw.doorbell));

		// 9: a new order cancelled, not mine: refresh, no sound
		shadowOf(MainActivity.sound_pool).clearPlayed();
		StandIns.cancelOrder("1001");
		Screens.until(() -> !Screens.uids(main).contains("1001"));
		assertFalse(shadowOf(MainActivity.sound_pool).wasResourcePlayed(R.raw.doorbell));
		assertFalse(shadowOf(MainActivity.sound_pool).wasResourcePlayed(R.raw.ordercancel));

		// 13: my order taken away: cancel sound
		StandIns.cancelOrder("1004");
		Screens.until(() -> "배차(2)".equals(MainActivity.tv2.getText().toString()));
		assertTrue(shadowOf(MainActivity.sound_pool).wasResourcePlayed(R.raw.ordercancel));

		// 5: refresh only
		synchronized (StandIns.state()) {
			StandIns.state().order("1002").put("state", "9");
		}
		StandIns.relaySend("MESG|S02|ALL|5|S02|1002|A01");
		Screens.until(() -> !Screens.uids(main).contains("1002"));
	}

	// ------------------------------------------------------------------ J11, J12: notices, position

	@Test
	public void j11_changedNoticeValueShowsTheNotices() {
		Screens.login(ID, "1234");
		// The first notice check changes KEY_NOTICE_CHKECK from "1" to "12" and shows an alert.
		tick(12);
		Screens.until(() -> "12".equals(MainActivity.KEY_NOTICE_CHKECK));
		assertEquals("확인하십시오!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		shadowOf(MainActivity.sound_pool).clearPlayed();

		// A new notice changes the checked value, so the next 12 ticks show its text with the
		// doorbell sound.
		StandIns.addNotice("ALL", "내일은 안전교육이 있습니다.");
		tick(12);
		Screens.until(() -> "내일은 안전교육이 있습니다.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals("공지사항", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(shadowOf(MainActivity.sound_pool).wasResourcePlayed(R.raw.doorbell));
	}

	@Test
	public void j12_locationFixPostsThePosition() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Provider and permissions are set before login, when the main screen starts.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Screens.login(ID, "1234");
		// The fix is posted with its coordinates as given and the address from DeviceGeocoder.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5663);
		fix.setLongitude(126.9779);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		Screens.until(() -> !gps().isEmpty());
		Map<String, String> g = gps().get(0);
		assertEquals(ID, g.get("d_id"));
		assertEquals("37.5663", g.get("gps_lat"));
		assertEquals("126.9779", g.get("gps_lon"));
		assertEquals("서울특별시 중구 세종대로 110", g.get("gps_appr"));
	}

	// ------------------------------------------------------------------ J13, J14, J15: taps, groups, menu

	@Test
	public void j13_tappingANewCallOpensItsDetailOrTheBalanceOrCountAlert() {
		MainActivity main = Screens.login(ID, "1234");
		// For ID, the first new-list row is 1001, which opens its detail with uid and store name
		// as extras.
		tapRow(main, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderListDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("ITEM_UID"));
		assertEquals("행복치킨 역삼점", detail.getStringExtra("ITEM_STORE_NM"));
		logOut();

		// This rider's balance is shown red, and tapping a call gives the balance alert and starts
		// nothing.
		main = Screens.login("01055550000", "0000");
		assertEquals(Color.RED, MainActivity.d_money.getCurrentTextColor());
		tapRow(main, 0);
		assertEquals("충전금 부족", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(main).getNextStartedActivity());
		logOut();

		// Gives 01087654321 two more dispatched orders, reaching the MaxOrderCnt of 3 that j2
		// showed for that rider.
		synchronized (StandIns.state()) {
			for (String u : new String[] { "1001", "1002" }) {
				StandIns.state().order(u).put("state", "6");
				StandIns.state().order(u).put("rider", "01087654321");
			}
		}
		main = Screens.login("01087654321", "5678");
		tapRow(main, 0);
		// At that count a tap shows the count suggestion instead of opening the order.
		assertEquals("배차콜수를 3개로 제안합니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void j14_groupPickerSetsTheCallCentreGroup() {
		MainActivity main = Screens.login(ID, "1234");
		main.findViewById(R.id.btn_addr).performClick();
		// The popup opens only after an asynchronous lookup, so the test waits for the started
		// intent.
		Screens.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Activity popup = Screens.next(main);
		assertTrue(popup instanceof PopupEnterpriseGroup);
		ListView list = popup.findViewById(R.id.listView1);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(Screens.text(popup).contains("한빛 강남지사"));
		// Picking the only group stores its id "A01" in KEY_GROUPS_C and closes the popup.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("A01", Intro.KEY_GROUPS_C);
		assertTrue(popup.isFinishing());
	}

	@Test
	public void j14_agencyWithoutGroupIsTold() {
		synchronized (StandIns.state()) {
			// group "0" makes btn_addr show a message instead of the popup.
			StandIns.state().rider(ID).put("group", "0");
		}
		MainActivity main = Screens.login(ID, "1234");
		// Clears the start-of-work dialog from login so the wait below sees only the new one.
		ShadowAlertDialog.reset();
		main.findViewById(R.id.btn_addr).performClick();
		Screens.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("묶음대리점이 아닙니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void j15_officeMenuOpensTheRiderScreens() {
		MainActivity main = Screens.login(ID, "1234");
		main.findViewById(R.id.topbtn).performClick();
		Activity office = Screens.next(main);
		assertTrue(office instanceof Office);
		// Parallel arrays: button n on Office must start screens[n].
		int[] ids = { R.id.imageButton1, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4, R.id.imageButton5,
				R.id.imageButton6, R.id.imageButton7, R.id.imageButton8 };
		Class<?>[] screens = { RiderInfo.class, TodayState.class, Setup.class, Support.class, OrderListFind.class,
				CardMain.class, CardSalesWebview.class, Payment.class };
		for (int n = 0; n < ids.length; n++) {
			office.findViewById(ids[n]).performClick();
			assertEquals(screens[n].getName(), shadowOf(office).getNextStartedActivity().getComponent().getClassName());
		}
	}

	// ------------------------------------------------------------------ helpers

	/** A new start with no saved login. */
	private void logOut() {
		// Clears saved prefs and login statics so the next Screens.login starts like a fresh
		// install.
		closeAll();
		app.getSharedPreferences("pref_delivery_rider", 0).edit().clear().commit();
		Intro.LOGIN_ID = "";
		Intro.Login_Check = "0";
	}

	private void closeAll() {
		// tearDown also removes any SecurityManager and ends the DataIO connection; statics are
		// not reset here.
		tearDown();
	}

	/**
	 * Lets seconds pass on the main looper, one at a time (the main screen's 1-second runnable), each with a little
	 * real time for the answers of the stand-ins; an answer to the LIVE ping is awaited (up to 2 s), as the app awaits
	 * it for 5 ticks before it reconnects.
	 */
	private static void tick(int seconds) {
		// Each second advances the looper clock by one second, runs what came due, then gives 50
		// ms of real time; if socketLIVE is false it waits up to 2 s more for the ping answer.
		for (int i = 0; i < seconds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			idle(50);
			long end = System.currentTimeMillis() + 2000;
			while (!MainActivity.socketLIVE && System.currentTimeMillis() < end) {
				idle(20);
			}
		}
	}

	/** Runs what is due on the main looper for some real milliseconds. */
	private static void idle(long millis) {
		// Alternates running due main-looper tasks with 5 ms sleeps until the real time is up; an
		// interrupt fails the test.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static void tapRow(MainActivity main, int position) {
		ListView list = main.findViewById(R.id.listView2);
		// Clicks through the list's own listener with the adapter's row view, using the position
		// also as id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static Map<String, String> order(String uid) {
		synchronized (StandIns.state()) {
			// A copy taken under the lock, so assertions read a stable snapshot; Map.copyOf throws
			// on null keys or values.
			return Map.copyOf(StandIns.state().order(uid));
		}
	}

	private static Map<String, String> lastWork() {
		synchronized (StandIns.state()) {
			List<Map<String, String>> w = StandIns.state().work;
			// Empty work gives an empty map, so a get on it returns null and the assertion fails.
			return w.isEmpty() ? Map.of() : w.get(w.size() - 1);
		}
	}

	private static List<Map<String, String>> gps() {
		synchronized (StandIns.state()) {
			// A copy under the lock, so the caller may read it while other threads keep adding
			// positions.
			return new ArrayList<Map<String, String>>(StandIns.state().gps);
		}
	}

	private static void clear(Class<?> c, String name) throws Exception {
		// Looks up the private static field and sets it to null; the null target works only for
		// static fields.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}
}
