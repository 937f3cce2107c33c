/*
 * Runs the rider's main screen, a TabHost whose first three tabs share one ListView of calls and
 * whose fourth hosts the OrderType4 activity. JSONParseCallList fetches the list for the tab in
 * OrderTypes and refreshes the counts, the balance button and the UserData snapshots. A one-second
 * Handler loop (sRunnable) uses counters to drive the rest: LIVE keepalives over a raw text
 * socket, notice polls, a timed shutdown window, a one-minute list refresh, and a per-tick 7111
 * check that compares UserData against those snapshots. Socket lines are read on chatThread,
 * handed to the UI thread through cHandler, and parsed by logger into list refreshes, sounds or
 * forced dispatches, which go through btnCompulsion. Clock-in and clock-out are posted by
 * SendPostWork and recorded as a date string in the "pref_delivery_date" preferences. Much of the
 * state lives in public static fields, so it can be read without an instance.
 */
package com.norrino.rider;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.norrino.applserver.comunity.Maneger;
import com.norrino.applserver.data.UserData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ActivityGroup is used so the TabHost can embed OrderType4 as a child activity through
 * getLocalActivityManager; the three list tabs all point at the same ListView and differ only in
 * the URL JSONParseCallList builds from OrderTypes.
 */
public class MainActivity extends ActivityGroup {
	/**
	 * Set in onCreate and read by the tab-change listener, which recolours every tab widget child
	 * on each switch.
	 */
	public static TabHost tabHost;
	/**
	 * tv1 to tv3 are the titles of the first three tabs, rewritten with counts such as "(3)" on
	 * each successful call-list fetch; tv4 is fetched but not changed here.
	 */
	public static TextView toptv, tv1, tv2, tv3, tv4;
	public static Button topbtn, btnCompulsion, btnWork, btnSocketConnect,
			btnSocketAlert, btnSocketSend, d_money;
	Button btn_addr;
	/**
	 * CheckWork becomes true once the rider is clocked in for today, and it decides the wtype
	 * posted by SendPostWork. CheckCompulsion is set true by both compulsion checks and selects
	 * the message branch in SendCompulsionWork.onPostExecute.
	 */
	public static Boolean CheckWork = false, CheckCompulsion = false;
	/**
	 * Filled from fields of parsed socket messages or from UserData.m_KangJeBeacha just before
	 * btnCompulsion.performClick(), and sent on by SendCompulsionWork in its POST and its socket
	 * broadcast.
	 */
	public static String CheckCompulsion_uid = "", CheckCompulsion_storeId = "",
			CheckCompulsion_riderId = "";
	/**
	 * Loaded from the "pref_delivery_rider_set" preferences by getPreferencesSet. KEY_VALUE_001
	 * defaults to "17", and KEY_VALUE_023 defaults to "UP" and chooses the sound set in initSound.
	 */
	public static String TOPTITLE = "", KEY_VALUE_001 = "", KEY_VALUE_002 = "",
			KEY_VALUE_003 = "", KEY_VALUE_004 = "", KEY_VALUE_005 = "",
			KEY_VALUE_006 = "", KEY_VALUE_007 = "", KEY_VALUE_008 = "",
			KEY_VALUE_009 = "", KEY_VALUE_010 = "", KEY_VALUE_011 = "",
			KEY_VALUE_012 = "", KEY_VALUE_013 = "";
	public static String KEY_VALUE_014 = "", KEY_VALUE_015 = "",
			KEY_VALUE_016 = "";
	public static String KEY_VALUE_017 = "", KEY_VALUE_018 = "",
			KEY_VALUE_019 = "";
	public static String KEY_VALUE_020 = "", KEY_VALUE_021 = "",
			KEY_VALUE_022 = "", KEY_VALUE_023 = "";
	/**
	 * KEY_TODAY holds the stored clock-in date in the same unpadded year-month-day form as
	 * strToday, so a plain string comparison tells whether today is already clocked in.
	 * KEY_NOTICE_CHKECK starts at "1", which makes the first notice poll record the server value
	 * silently.
	 */
	public static String KEY_TODAY, KEY_CALL_CHKECK = "", KEY_NOTICE_CHKECK = "1";
	/**
	 * Parallel arrays of the same length, filled by JSONParseEnterpriseGroup just before
	 * PopupEnterpriseGroup is started.
	 */
	public static String[] str_e_comid, str_e_comname;
	private static final String TAG = MainActivity.class.toString();
	public static Context context, mContext;
	public static String ProjectID = "YOUR_GCM_PROJECT_ID";
	/**
	 * The pool is created once by initSound and shared; playSound("1") plays sound_beep and
	 * playSound("2") plays sound_beep2.
	 */
	public static SoundPool sound_pool;
	public static int sound_beep, sound_beep_2, sound_beep2;
	/**
	 * Static, so both URLs are built from Intro.TUrl when the class is first loaded; a later
	 * change to TUrl does not affect them.
	 */
	private static String callChkUrl = Intro.TUrl
			+ "/callData/", noticeChkUrl = Intro.TUrl + "/noticeData/";
	/**
	 * True while the last call-list response reported a non-zero ecnt; while it is true the
	 * clock-out button in WorkEndCheck refuses to clock out.
	 */
	public static boolean callCount = false;
	/**
	 * A tab-0 call opens only when int_d_money is at least int_d_money_limit. With the limit of
	 * 5000, a balance of 4999 shows the low-balance alert and 5000 passes.
	 */
	public static Integer int_d_money = 0, int_d_money_limit = 5000;
	/**
	 * "1" means a plain forced dispatch (CompulsionCheck) and "2" means a reassignment from
	 * another rider (CompulsionCheck2); btnCompulsion's click handler branches on it.
	 */
	public static String strCompulsion = "";
	public static String strToday;
	public static String sContent = "";
	public static String socketMsg = "";
	/**
	 * socketLIVE is false from the moment a LIVE ping is sent until logger sees a LIVE echo; if it
	 * is still false about five ticks later, the loop reconnects. playSoundChk suppresses the
	 * count-based beep on the next list fetch, because a sound was already handled by the socket
	 * path.
	 */
	public static boolean socketLoginDel = false, socketLIVE = true,
			playSoundChk = false;
	/**
	 * OTimerCnt2 counts seconds since the last list fetch started, and every fetch resets it.
	 * OrderTypes is the current tab index, 0 to 3.
	 */
	public static Integer OTimerCnt2 = 0, OrderTypes = 0;// 오더리스트 불러오기
															// 카운트 갱신
	private AlertDialog KangjeBechaPopup;

	// ProgressDialog 선언...
	ProgressDialog loagindDialog;

	String myResult;
	String mAddressStr = "";
	String myResult2;
	String regId;
	/**
	 * Set to "1" on both exit paths, the refused clock-in and the clock-out.
	 */
	String gcm_ok = "0";
	String message = null;

	JSONArray db_record = null;
	JSONArray db_record2 = null;
	private CustomBaseAdapter adapter;

	/**
	 * Stays false until a CntTimer started by the first back press finishes one second later. From
	 * then on it stays true, so every later back press opens the exit dialog.
	 */
	private boolean isTwoClickBack = false;
	// 샤용자가 HOME키를 눌렀는지 구분하는 flag
	boolean HOMEClick = false;

	// 소켓 관련
	public Socket cSocket = null;
	/**
	 * Socket endpoint taken from Intro once, when the activity is constructed.
	 */
	private String server = Intro.SOCKET_HOST;
	private int port = Intro.SOCKET_PORT;
	/**
	 * streamOut, streamIn and cSocket are swapped under the activity's monitor in connect and
	 * disconnect, and sendMessage takes the same lock, so writes do not race with a reconnect.
	 */
	public PrintWriter streamOut = null;
	public BufferedReader streamIn = null;
	/**
	 * The reader thread for the current socket; disconnect sets its flag before closing, so the
	 * reader does not treat its own shutdown as a server drop.
	 */
	public chatThread cThread = null;

	// 콜 목록 응답값
	JSONArray jCallList = null;
	JSONArray jCallChk = null;
	String str_d_money = "";
	/**
	 * Holds the assigned-call count (ordercnt2) from the last fetch; it is compared with
	 * Intro.MaxOrderCnt before a new call may be opened.
	 */
	private int m_nOrderCnt2 = 0;

	// 뒤로가기시 종료버튼을 두번 누르면 종료되록 함
	class CntTimer extends CountDownTimer {
		/**
		 * Used only for the back-key double press: onKeyDown starts it with a one-second total and
		 * a one-millisecond tick, and only onFinish does anything.
		 */
		public CntTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Runs one second after the first back press and arms the exit dialog for the next one.
		 */
		public void onFinish() {
			isTwoClickBack = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * onCreate's order matters: the StrictMode and empty-service setup come before super.onCreate,
	 * the work date is checked before the clock-in prompt, and the preferences and ListView are
	 * set before the first fetch at the end.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets the thread and VM policies; on SDK above 9 the thread policy is replaced a few
		// lines below with permitAll, while the VM policy, which kills the process on a leaked
		// SQLite object, stays.
		openStrictModeByVersion();
		// Starts the foreground EmptyService only on SDK below 18.
		startEmptyService();
		TOPTITLE = "Main";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_main);

		MainActivity.context = getApplicationContext();
		MainActivity.mContext = this;
		// Keeps the display on while this activity is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// permitAll lets the main thread do network and disk work, which this class does in
		// sendMessage, disconnect and the per-tick 7111 call.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		try {
			// Month is zero-based in Calendar, hence the +1, and neither month nor day is padded,
			// so a month index of 2 with day 5 ends the string in "-3-5"; the stored KEY_TODAY
			// must use the same form to compare equal.
			Calendar cal = Calendar.getInstance();
			StringBuffer sb = new StringBuffer().append(cal.get(Calendar.YEAR))
					.append("-").append(cal.get(Calendar.MONTH) + 1)
					.append("-").append(cal.get(Calendar.DATE));
			strToday = sb.toString();
			// If a date is stored and it equals today, the rider is already clocked in. A date
			// from an earlier day is cleared and clock-in is asked again. KEY_TODAY is never null
			// after getPreferencesWork, because the read defaults to "".
			if (getPreferencesWork()) {
				if (strToday.equals(KEY_TODAY)) {
					CheckWork = true;
				} else {
					SharedPreferences pref = getSharedPreferences(
							"pref_delivery_date", MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("KEY_TODAY", "");
					editor.commit();
					CheckWork = false;
				}
			} else {
				CheckWork = false;
			}
		} catch (Exception e1) {

			// Any exception while reading the date sends the user back to Login and finishes this
			// activity, but the rest of onCreate still runs.
			Toast.makeText(this, "로그인을 다시 해주세요.", Toast.LENGTH_LONG).show();
			Intent i = new Intent(this, Login.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}

		try {
			// getLine1Number may return null or a short string; either makes substring throw, and
			// the catch shows an alert whose button ends the process.
			TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			Intro.MyPhoneNumber = telManager.getLine1Number();
			String tmpP1 = Intro.MyPhoneNumber.substring(0, 1);
			int tmpLen = Intro.MyPhoneNumber.length();
			String tmpP2 = Intro.MyPhoneNumber.substring(3, tmpLen);
			// A number of the form "+82XXXXXXXXXX" keeps everything from the fourth character on
			// and gets a leading "0". The three-character prefix is assumed and is not checked.
			if (tmpP1.matches("\\+")) {
				Intro.MyPhoneNumber = "0" + tmpP2;
			}

		} catch (Exception e1) {
			goAlertEnd("전화번호 찾기", "전화번호를 가져올 수 없습니다. 다시 로그인 하세요");
		}
		// Starts Login when the shared flag is not "1", but does not finish this activity, so
		// onCreate continues.
		if (!Intro.Login_Check.equalsIgnoreCase("1")) {
			Intent i = new Intent(this, Login.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}

		if (Intro.LogChkeck) {
			Log.d("출근", "" + CheckWork);
		}
		// Asks for clock-in unless today is already recorded or socketLoginDel is set.
		if (!CheckWork && !socketLoginDel) {
			WorkCheck();
		}

		// Tab
		tabHost = (TabHost) findViewById(R.id.tab_host);
		// setup with the local activity manager is required before adding the tab whose content is
		// an Intent (Tab4).
		tabHost.setup(this.getLocalActivityManager());

		// Tab1

		tabHost.addTab(tabHost
				.newTabSpec("Tab1")
				.setIndicator("신규",
						getResources().getDrawable(R.drawable.menu_btn02))
				.setContent(R.id.listView2));

		// Tab2
		tabHost.addTab(tabHost
				.newTabSpec("Tab2")
				.setIndicator("배차",
						getResources().getDrawable(R.drawable.menu_btn01))
				.setContent(R.id.listView2));

		// Tab3
		tabHost.addTab(tabHost
				.newTabSpec("Tab3")
				.setIndicator("완료",
						getResources().getDrawable(R.drawable.menu_btn03))
				.setContent(R.id.listView2));

		// Tab4
		tabHost.addTab(tabHost
				.newTabSpec("Tab4")
				.setIndicator("조회",
						getResources().getDrawable(R.drawable.menu_btn04))
				.setContent(
						new Intent(this, OrderType4.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

		// No change listener is installed yet, so this switch does not trigger a fetch; the final
		// switch back to tab 0 at the end of onCreate does.
		tabHost.setCurrentTab(3);

		tv1 = (TextView) tabHost.getTabWidget().getChildAt(0)
				.findViewById(android.R.id.title);
		tv2 = (TextView) tabHost.getTabWidget().getChildAt(1)
				.findViewById(android.R.id.title);
		tv3 = (TextView) tabHost.getTabWidget().getChildAt(2)
				.findViewById(android.R.id.title);
		tv4 = (TextView) tabHost.getTabWidget().getChildAt(3)
				.findViewById(android.R.id.title);

		// Restyles all tabs, records the new OrderTypes, clears the list and refetches for tabs 0
		// to 2; tab 3 shows its own activity and needs no fetch here.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onTabChanged(String arg0) {

				// Both arrays are indexed by tab position and must follow the order in which the
				// four tabs were added.
				int menu_off[] = { R.drawable.menu_btn02,
						R.drawable.menu_btn01, R.drawable.menu_btn03,
						R.drawable.menu_btn04 };
				int menu_on[] = { R.drawable.menu_btn02_on,
						R.drawable.menu_btn01_on, R.drawable.menu_btn03_on,
						R.drawable.menu_btn04_on };

				// First resets every tab to the unselected look, then the selected tab is restyled
				// below, so exactly one tab shows the "on" icon.
				for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
					tabHost.getTabWidget().getChildAt(i)
							.setBackgroundColor(Color.parseColor("#ffffff")); // unselected
					TextView tv = (TextView) tabHost.getTabWidget()
							.getChildAt(i).findViewById(android.R.id.title);
					tv.setTextColor(Color.parseColor("#7c736e"));

					ImageView iv = (ImageView) tabHost.getTabWidget()
							.getChildAt(i).findViewById(android.R.id.icon);
					iv.setImageDrawable(getResources()
							.getDrawable(menu_off[i]));

				}

				tabHost.getTabWidget()
						.getChildAt(tabHost.getCurrentTab())
						.setBackgroundColor(Color.parseColor("#ffffff")); // selected
																			// 탭선택
				TextView tv = (TextView) tabHost.getTabWidget()
						.getChildAt(tabHost.getCurrentTab())
						.findViewById(android.R.id.title);
				tv.setTextColor(Color.parseColor("#782c00"));

				ImageView iv = (ImageView) tabHost.getTabWidget()
						.getChildAt(tabHost.getCurrentTab())
						.findViewById(android.R.id.icon);
				iv.setImageDrawable(getResources().getDrawable(
						menu_on[tabHost.getCurrentTab()]));

				// The list is cleared before the fetch so the previous tab's rows are not shown,
				// even briefly, under the new tab; for tab 3 it simply stays empty.
				OrderTypes = tabHost.getCurrentTab();
				Log.e("", "====>" + tabHost.getCurrentTab());

				if (mCallList != null) {
					mCallList.clear();
				}
				if (OrderTypes < 3) {
					new JSONParseCallList().execute();
				}
			}
		});

		btn_addr = (Button) findViewById(R.id.btn_addr);
		d_money = (Button) findViewById(R.id.d_money);
		// Fetches the agency group list, which shows PopupEnterpriseGroup or an alert when the
		// rider has no group.
		btn_addr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new JSONParseEnterpriseGroup().execute();
			}

		});
		// Must run before the first onResume, because initSound reads KEY_VALUE_023 to choose
		// which sound files to load.
		getPreferencesSet();
		setLayout();
		// mListView comes from setLayout just above, so that call must stay before setAdapter. The
		// adapter wraps mCallList itself, and JSONParseCallList fills that same list and calls
		// notifyDataSetChanged.
		mCallList = new ArrayList<MainActivityInfoClass>();
		adapter = new CustomBaseAdapter(this, mCallList);
		mListView.setAdapter(adapter);
		// A tapped row opens a detail screen chosen by the current tab, and all row fields are
		// passed as string extras.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 리스트 아이템을 터치 했을때 이벤트 발생
				if (Intro.LogChkeck) {
					Log.d("로그인 아이디", Intro.LOGIN_ID);
				}
				ListView listView = (ListView) parent;
				MainActivityInfoClass item = (MainActivityInfoClass) listView
						.getItemAtPosition(position);

				try {
					Intent i = null;
					// For new calls, the balance check comes first and then the cap on assigned
					// calls; a MaxOrderCnt of 0 disables the cap. With MaxOrderCnt 3, a rider
					// holding 3 assigned calls gets the alert and no screen opens.
					if (OrderTypes == 0) {
						// 충전금이 부족하면 배차화면으로 가지 않음
						if (int_d_money < int_d_money_limit) {
							goAlert("충전금 부족", " 충전금이 부족합니다. 충전해주세요");
							return;
						} else if (Intro.MaxOrderCnt > 0
								&& m_nOrderCnt2 >= Intro.MaxOrderCnt) {
							goAlert("예시배송", "배차콜수를 " + Intro.MaxOrderCnt
									+ "개로 제안합니다.");
							return;
						} else {
							i = new Intent(MainActivity.this,
									OrderListDetail.class);
						}
					} else if (OrderTypes == 1) {
						i = new Intent(MainActivity.this,
								OrderListDetail2.class);
					} else if (OrderTypes == 2) {
						i = new Intent(MainActivity.this,
								OrderProgressDetail.class);
					} else if (OrderTypes == 3) {
						i = new Intent(MainActivity.this,
								OrderProgressDetail.class);
					}

					// Every field is read with toString, so a null field throws and the empty
					// catch below drops the tap without opening anything.
					if (i != null) {
						i.putExtra("ITEM_UID", item.str2_uid.toString());// 오더유아이디
						i.putExtra("ITEM_WDATE", item.str2_wdate.toString());// 오더날짜
						i.putExtra("ITEM_WTIME", item.str2_wtime.toString());// 오더시간
						i.putExtra("ITEM_ORDER_SECTION",
								item.str2_order_section.toString());
						i.putExtra("ITEM_ORDER_SECTION_KR",
								item.str2_order_section_kr.toString());
						i.putExtra("ITEM_AGENCY_ID",
								item.str2_agency_id.toString());// 에이전시 아이디
						i.putExtra("ITEM_STORE_ID",
								item.str2_store_id.toString());// 대리점아이디
						i.putExtra("ITEM_STORE_NM",
								item.str2_store_nm.toString());// 대리점명
						i.putExtra("ITEM_START_CUSTOM",
								item.str2_start_custom.toString());// 출발지
						i.putExtra("ITEM_METHOD_TYPE",
								item.str2_method_type.toString());// 송금방법
						i.putExtra("ITEM_METHOD_TYPE_KR",
								item.str2_method_type_kr.toString());// 송금방법
						i.putExtra("ITEM_ARRIVE_CUSTOM",
								item.str2_arrive_custom.toString());// 도착지
						i.putExtra("ITEM_ORDER_LENGTH",
								item.str2_order_length.toString());// 거리
						i.putExtra("ITEM_EM_TEL", item.str2_em_tel.toString());// 비상연락망
						i.putExtra("ITEM_START_CUSTOM_POSITION",
								item.str2_start_custom_position.toString());// 출발지
																			// 좌표
						i.putExtra("ITEM_ARRIVE_CUSTOM_POSITION",
								item.str2_arrive_custom_position.toString());// 도착지
																				// 좌표
						i.putExtra("ITEM_PRODUCT_FEE",
								item.str2_product_fee.toString());// 상품가격
						i.putExtra("ITEM_ARRIVE_CUSTOM_ADDR",
								item.str2_arrive_custom_addr.toString());// 도착지
																			// 상세주소
						i.putExtra("ITEM_ARRIVE_CUSTOM_DETAIL_INFO",
								item.str2_arrive_custom_detail_info.toString());// 도착지
																				// 주소

						i.putExtra("ITEM_START_CUSTOM_ADDR",
								item.str2_start_custom_addr.toString());// 출발지
																		// 상세주소
						i.putExtra("ITEM_START_CUSTOM_DETAIL_INFO",
								item.str2_start_custom_detail_info.toString());// 출발지
																				// 주소

						i.putExtra("ITEM_RIDER_ID",
								item.str2_rider_id.toString());// 배달ID
						i.putExtra("ITEM_COMTEL", item.str2_comtel.toString());// 대표전화
						i.putExtra("ITEM_ORDER_STATE",
								item.str2_order_state.toString());// 주문상태
						i.putExtra("ITEM_STATE_KR",
								item.str2_order_state_kr.toString());
						i.putExtra("ITEM_ORDER_PRODUCT",
								item.str2_order_product.toString());// 상품명
						i.putExtra("ITEM_DELIVERY_FEE",
								item.str2_delivery_fee.toString());// 배달비용
						i.putExtra("ITEM_ORDER_BUY_TYPE",
								item.str2_order_buy_type.toString());// 주문 결제수단

						i.putExtra("ITEM_ORDER_BUY_TYPE_KR",
								item.str2_order_buy_type_kr.toString());

						i.putExtra("ITEM_DELIVERY_MEMO",
								item.str2_delivery_memo.toString());// 배달 메모 상세
																	// 내용
						i.putExtra("ITEM_GROUP_ORDER",
								item.str2_group_order.toString());// 단체주문
						i.putExtra("ITEM_GROUP_ORDER_KR",
								item.str2_group_order_kr.toString());

						i.putExtra("ITEM_STORE_CARD",
								item.str2_store_card.toString());// 등급(VIP,
																	// 기본)
						i.putExtra("ITEM_ORDER_SPEED",
								item.str2_order_speed.toString());// 급행
																	// 일반

						i.putExtra("ITEM_STORE_MEMO",
								item.str2_store_memo.toString());// 가맹점특이사항

						i.putExtra("ITEM_OPERATING_TIME",
								item.str2_operating_time.toString());// 영업시간
						i.putExtra("ITEM_ORDER_BUY_TYPE_REAL",
								item.str2_order_buy_type_real.toString());// 실제 결제수단
						i.putExtra("ITEM_COMNUMBER",
								item.str2_comnumber.toString());// 사업자번호
						i.putExtra("ITEM_POINTCARDY",
								item.str2_pointCardY.toString());// 멤버십 적립유무

						MainActivity.this.startActivity(i);
					}
				} catch (Exception e) {
				}

			};
		});

		// The loop body runs once per second. Each counter is checked first and then incremented,
		// so a test "> N" fires on tick N+2 after start and then every N+1 ticks after its own
		// reset.
		sRunnable = new Runnable() {
			// When LOGIN_ID is null or empty, run does nothing and does not re-post itself, so the
			// one-second loop stops for good.
			@Override
			public void run() {
				// ---------------------------------------------//
				if (Intro.LOGIN_ID == null || Intro.LOGIN_ID.length() == 0)
					;
				else {
					// TimerCnt5 is reset when a LIVE ping goes out; on the fifth tick afterwards,
					// a still-false socketLIVE means no echo arrived, and the socket is rebuilt
					// through appSocketDel.
					if (TimerCnt5 > 4) {
						if (socketLIVE == false) {

							if (isOnline()) {
								logger("appSocketDel=====> 4",
										"1 +++++socketLIVE++++>" + socketLIVE);
								appSocketDel();
							}
							socketLIVE = true;
							TimerCnt = 0;
						}
						TimerCnt5 = 0;
					}

					// TimerCnt reaches 31 about every 31 seconds, and then a LIVE ping is sent.
					if (TimerCnt > 30) {
						TimerCnt = 0;
						TimerCnt5 = 0;
						if (isOnline()) {
							// Sends the ping "LIVE|LIVE|ALL|6|<login>|0"; logger treats any
							// incoming line whose second field is LIVE as the echo.
							String msg = "LIVE";
							msg += "|LIVE";
							msg += "|ALL";
							msg += "|" + 6;
							msg += "|" + Intro.LOGIN_ID;
							msg += "|0";
							Log.d("=>socketMsg", "=>>>" + msg);

							// socketLIVE is cleared before sending, so an echo that arrives
							// immediately still sets it back to true.
							socketLIVE = false;
							sendMessage(msg);

						}
						if (Intro.LOGIN_ID.equalsIgnoreCase("")) {
							getPreferences();
						}
					}
					if (TimerCnt2 > 10) {
						TimerCnt2 = 0;

						try {

							// Notice polls wait until NETWORT_Chk is true, which a successful
							// call-list fetch or isCheckConnect sets; they fire about every 11
							// seconds.
							if (Intro.NETWORT_Chk) {

								if (isOnline()) {
									new JSONParseNotice().execute();
								}
							}
						} catch (Exception e) {
						}
					}

					// 설정된 시간대가 되면 원격으로 앱을 종료
					if (TimerCnt4 > 30) {
						TimerCnt4 = 0;
						// The current time is compared as an HHmm integer, so 23:05 becomes 2305.
						// With Login_STime 2300 and Login_ETime 2359 the process exits, and a
						// value of 0 in either bound disables the check. Because both comparisons
						// must hold, a window whose start is after its end never matches.
						if (Intro.Login_STime != 0 && Intro.Login_ETime != 0) {
							if (isOnline()) {
								Calendar cal = Calendar.getInstance();
								Integer now = 0;
								// Zero padding keeps 09:07 as "0907", which parses to 907 and
								// compares correctly with stored HHmm values.
								String timeToString = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)); 
					            String minuteToString = String.format("%02d", cal.get(Calendar.MINUTE));
					            String htime=timeToString+minuteToString;
					            Integer timeInteger=Integer.parseInt(htime);

								if (Intro.Login_STime <= timeInteger
									&& Intro.Login_ETime >= timeInteger) {
									try {
										// finish is followed by System.exit, so the killProcess
										// call after it is only reached if exit returns.
										finish();
										System.exit(0);
										android.os.Process
												.killProcess(android.os.Process
														.myPid());
									} catch (Exception e) {

									}
								}
							}
						}
					}

					// 1분 마다 신규콜 리스트 새로 가지고 오기
					if (OTimerCnt2 > 59) {
						// Every fetch resets OTimerCnt2, so this refresh happens only after 60
						// seconds with no other fetch.
						OTimerCnt2 = 0;
						if (OrderTypes < 3) {
							new JSONParseCallList().execute();
						}
					}

					// 7111 시그널을 주기적으로 받아서 처리합니다.
					if (TimerCntApplServerCheck > 0) {
						// The counter is reset to 0 and incremented to 1 on the same tick, so this
						// check runs on every one-second tick; the call is made on the UI thread
						// and its return value is not used.
						TimerCntApplServerCheck = 0;
						if (sendMessageApplServer("7111", "") == 0) {

						}
						
						if (Intro.LOGIN_ID.equalsIgnoreCase("")) {
							getPreferences();
						}
					}

					// ---------------------------------------------//
					TimerCnt2++;
					// Incremented after all checks; the loop re-posts itself only while
					// sHandlerChk is true.
					OTimerCnt2++;
					TimerCntApplServerCheck++;
					TimerCnt++;
					TimerCnt4++;
					TimerCnt5++;

					// The loop posts through the sHandler field, so if btnCompulsion replaces
					// sHandler, the next tick is posted on the new Handler.
					if (sHandlerChk) {
						sHandler.postDelayed(sRunnable, 1000);
					}
				}
			}
		};
		// 핸들러 생성 및 시작!
		sHandler = new Handler();
		// First tick one second after onCreate.
		sHandler.postDelayed(sRunnable, 1000);

		try {

			// One notice poll at start-up, only if a previous successful fetch already set
			// NETWORT_Chk.
			if (Intro.NETWORT_Chk) {
				new JSONParseNotice().execute();
			}

		} catch (Exception e) {
		}

		btnCompulsion = (Button) findViewById(R.id.BtnCompulsion);
		btnSocketConnect = (Button) findViewById(R.id.BtnSocketConnect);
		btnSocketAlert = (Button) findViewById(R.id.BtnSocketAlert);
		toptv = (TextView) findViewById(R.id.toptv);
		topbtn = (Button) findViewById(R.id.topbtn);

		// Opens the Office screen.
		topbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, Office.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);

			}
		});

		// Clicked mainly through performClick from logger and checkApplServerMsg after they fill
		// strCompulsion and the CheckCompulsion_* ids. It repeats sound "1" every 1.5 seconds
		// while sHandlerChk2 stays true, then dispatches on strCompulsion.
		btnCompulsion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Each run checks the flag before playing, so clearing sHandlerChk2 stops the
					// chime at the next 1.5-second step.
					sRunnable2 = new Runnable() {
						@Override
						public void run() {
							if (sHandlerChk2) {
								playSound("1");
								sHandler.postDelayed(sRunnable2, 1500);
							}
						}
					};

					sHandlerChk2 = true;
					// Replaces the shared Handler; both sRunnable and sRunnable2 post through this
					// field from now on.
					sHandler = new Handler();
					sHandler.postDelayed(sRunnable2, 1500);
					// When strCompulsion is "1" or "2", the check called below runs
					// CompulsionCheckStop, which clears sHandlerChk2 before the first 1.5-second
					// run, and that run then ends without a sound.
					Intro.str_KEY_CheckCompulsion_uid = CheckCompulsion_uid;
					if (strCompulsion.equalsIgnoreCase("1")) {
						CompulsionCheck();
					} else if (strCompulsion.equalsIgnoreCase("2")) {
						CompulsionCheck2();
					}

					// CompulsionCheckStop has just cleared Intro.str_KEY_CheckCompulsion, so for
					// kinds "1" and "2" this branch writes the current kind and uid back to
					// "pref_delivery_rider".
					if (Intro.str_KEY_CheckCompulsion.equalsIgnoreCase("")) {
						SharedPreferences pref = getSharedPreferences(
								"pref_delivery_rider", MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("str_KEY_CheckCompulsion",
								strCompulsion);
						editor.putString("str_KEY_CheckCompulsion_uid",
								CheckCompulsion_uid);
						editor.commit();
						Intro.str_KEY_CheckCompulsion = strCompulsion;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		// Connects only when no socket is held; connect works on its own thread, so both log lines
		// are written before the connection is made.
		btnSocketConnect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cSocket == null) {
					logger("접속중...","1");
					connect(server, port);
					logger("서버에 접속 완료...", "1");
				}
			}
		});

		// Sends DISC and closes the socket; nothing reconnects until onStart, appSocketDel or the
		// connect button.
		btnSocketAlert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				disconnect();
			}
		});

		try {
			// Switching from tab 3 to tab 0 fires the change listener, which starts one fetch, and
			// the next line starts a second one.
			OrderTypes = 0;
			tabHost.setCurrentTab(0);
			new JSONParseCallList().execute();
		} catch (Exception e) {
		}
	}

	/**
	 * Starts a fresh call-list fetch for the current OrderTypes.
	 */
	public void btnReload() {
		try {
			new JSONParseCallList().execute();
		} catch (Exception e) {
		}
	}

	/**
	 * Must run before the adapter is attached in onCreate.
	 */
	private void setLayout() {
		mListView = (ListView) findViewById(R.id.listView2);
	}

	/**
	 * Second counters for the one-second loop: TimerCnt for the LIVE ping, TimerCnt2 for notices,
	 * TimerCnt4 for the shutdown window and TimerCnt5 for the echo timeout.
	 */
	private Integer TimerCnt = 0, TimerCnt2 = 0, TimerCnt4 = 0, TimerCnt5 = 0;
	private Integer TimerCntApplServerCheck = 0; 
	private Handler sHandler;

	private Runnable sRunnable;
	private Runnable sRunnable2;
	/**
	 * sHandlerChk keeps the main loop running; sHandlerChk2 keeps the forced-dispatch chime
	 * running and is cleared by CompulsionCheckStop, WorkEndCheck and onDestroy.
	 */
	private boolean sHandlerChk = true, sHandlerChk2 = true;
	
	/**
	 * Rebuilds the socket after a KILL message, a missed LIVE echo, a server close or a read
	 * timeout. When online it resets the page, refreshes the list and reconnects, and connect
	 * closes the old socket once the new one is up. When offline it only disconnects.
	 */
	private void appSocketDel() {

		if (isOnline()) {
			try {
				// Called from chatThread as well as the UI thread, so everything here must
				// tolerate a background caller.
				Intro.MCurrentPage = 1;

				if (OrderTypes < 3) {
					new JSONParseCallList().execute();
				}

			} catch (Exception e) {
			}
			try {
				logger("appSocketDel 접속중입니다...","1");
				// Returns at once; the connection is made on its own thread, so cSocket may still
				// hold the old socket when this method ends.
				connect(server, port);
				logger("appSocketDel 서버에 접속되었습니다...", "1");

			} catch (Exception e) {
			}
			isCheckConnect();

		} else {
			// The same message is logged before and after disconnect; logger with type "1" only
			// writes it to the log.
			logger("appSocketDel 핑접속 오류로 소켓제거 중입니다...","1");
			disconnect();
			logger("appSocketDel 핑접속 오류로 소켓제거 중입니다...","1");
		}
	}

	/**
	 * Restores the login identity and shutdown window from "pref_delivery_rider". It is called
	 * whenever LOGIN_ID is found empty, and any exception is swallowed, leaving the fields as they
	 * were.
	 */
	private void getPreferences() {
		try {
			SharedPreferences pref = getSharedPreferences(
					"pref_delivery_rider", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();

			// Missing keys default to "" or 0, and an empty user id leads to the alert below that
			// ends the process.
			Intro.LOGIN_ID = pref.getString("str_KEY_USER_ID", "");
			Intro.LOGIN_NAME = pref.getString("str_KEY_NAME", "");
			Intro.AGENCY_ID = pref.getString("str_KEY_AGENCY_ID", "");

			// Both bounds default to 0, which disables the shutdown check in the one-second loop.
			Intro.Login_STime = pref.getInt("str_KEY_LOGIN_STIME", 0);
			Intro.Login_ETime = pref.getInt("str_KEY_LOGIN_ETIME", 0);

			if (!Intro.LOGIN_ID.equalsIgnoreCase("")) {
				Intro.Login_Check = "1";
			} else {
				goAlertEnd("로그인 정보", "로그인 정보를 가져오지 못했습니다. 다시 로그인 해주세요.");
			}

			// Cached phone first, then the telephony number; a null number becomes the string
			// "null", which has length 4, so it falls through to the fixed value below.
			if (Intro.MY_PHONE == null || Intro.MY_PHONE.length() == 0) {
				Intro.MY_PHONE = pref.getString("str_MY_PHONE", "");

				if (Intro.MY_PHONE == null || Intro.MY_PHONE.length() == 0) {
					TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					Intro.MY_PHONE = "" + telManager.getLine1Number();

					// Same "+" prefix rule as in onCreate: the first three characters are replaced
					// by "0".
					String tmpP1 = Intro.MY_PHONE.substring(0, 1);
					int tmpLen = Intro.MY_PHONE.length();
					String tmpP2 = Intro.MY_PHONE.substring(3, tmpLen);
					if (tmpP1.matches("\\+")) {
						Intro.MY_PHONE = "0" + tmpP2;
					}
					// Any result shorter than five characters is replaced with a fixed
					// eleven-digit value before it is stored.
					if (Intro.MY_PHONE.length() < 5)
						Intro.MY_PHONE = "01000000000";
				}
				if (Intro.MY_PHONE != null && Intro.MY_PHONE.length() > 0) {
					editor.putString("str_MY_PHONE", Intro.MY_PHONE);
					editor.commit();
				}
			}
		} catch (Exception e1) {
		}
	}

	/**
	 * Copies all 23 settings into the static fields. It returns true when KEY_VALUE_001 is
	 * non-empty, which holds unless an empty value was stored, because the default is "17".
	 */
	private boolean getPreferencesSet() {
		boolean cBool = false;
		try {
			SharedPreferences pref = getSharedPreferences(
					"pref_delivery_rider_set", MODE_PRIVATE);
			KEY_VALUE_001 = pref.getString("KEY_VALUE_001", "17");
			KEY_VALUE_002 = pref.getString("KEY_VALUE_002", "");
			KEY_VALUE_003 = pref.getString("KEY_VALUE_003", "");
			KEY_VALUE_004 = pref.getString("KEY_VALUE_004", "");
			KEY_VALUE_005 = pref.getString("KEY_VALUE_005", "");
			KEY_VALUE_006 = pref.getString("KEY_VALUE_006", "");
			KEY_VALUE_007 = pref.getString("KEY_VALUE_007", "");
			KEY_VALUE_008 = pref.getString("KEY_VALUE_008", "");
			KEY_VALUE_009 = pref.getString("KEY_VALUE_009", "");
			KEY_VALUE_010 = pref.getString("KEY_VALUE_010", "");
			KEY_VALUE_011 = pref.getString("KEY_VALUE_011", "");
			KEY_VALUE_012 = pref.getString("KEY_VALUE_012", "");
			KEY_VALUE_013 = pref.getString("KEY_VALUE_013", "");
			KEY_VALUE_014 = pref.getString("KEY_VALUE_014", "");
			KEY_VALUE_015 = pref.getString("KEY_VALUE_015", "");
			KEY_VALUE_016 = pref.getString("KEY_VALUE_016", "");
			KEY_VALUE_017 = pref.getString("KEY_VALUE_017", "");
			KEY_VALUE_018 = pref.getString("KEY_VALUE_018", "");
			KEY_VALUE_019 = pref.getString("KEY_VALUE_019", "");
			KEY_VALUE_020 = pref.getString("KEY_VALUE_020", "");
			KEY_VALUE_021 = pref.getString("KEY_VALUE_021", "");
			KEY_VALUE_022 = pref.getString("KEY_VALUE_022", "");
			// The sound-set key; initSound recognises "UP", "CENTER_UP", "CENTER_DOWN" and "DOWN",
			// and "UP" is the default.
			KEY_VALUE_023 = pref.getString("KEY_VALUE_023", "UP");

		} catch (Exception e1) {
		}
		if (KEY_VALUE_001.length() > 0) {
			cBool = true;
		}
		return cBool;
	}

	/**
	 * Reads the stored clock-in date into KEY_TODAY and returns true when one exists.
	 */
	private boolean getPreferencesWork() {
		boolean cBool = false;
		try {
			SharedPreferences pref = getSharedPreferences("pref_delivery_date",
					MODE_PRIVATE);
			KEY_TODAY = pref.getString("KEY_TODAY", "");
		} catch (Exception e1) {
		}
		if (KEY_TODAY.length() > 0) {
			cBool = true;
		}
		return cBool;
	}

	/**
	 * Sounds are loaded on every resume so a changed KEY_VALUE_023 takes effect; the adapter is
	 * told to redraw in case the list changed while paused.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initSound();
		adapter.notifyDataSetChanged();
	}

	// 메시지 타이틀, 메시지, 그리고 확인 버튼을 가진 알림창
	private void goAlert(String strTitle, String strMsg) {
		// A non-cancelable dialog with a single close button.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(strTitle);
		alert.setMessage(strMsg);
		alert.setCancelable(false);
		alert.setPositiveButton(" 닫 기 ",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		alert.show();
	}

	// 메시지 타이틀, 메시지, 그리고 확인 버튼을 가진 알림창
	private void goAlertEnd(String strTitle, String strMsg) {
		// A non-cancelable dialog whose close button sends the task back and kills the process, so
		// it ends the app rather than just the dialog.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(strTitle);
		alert.setMessage(strMsg);
		alert.setCancelable(false);
		// Ok 버튼을 누르면 현재 엑티비티를 종료한다.
		alert.setPositiveButton(" 닫 기 ",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						moveTaskToBack(true);
						finish();
						android.os.Process.killProcess(android.os.Process
								.myPid());
						dialog.dismiss();
					}
				});
		alert.show();
	}

	// 강제배차 처리
	private void CompulsionCheck() {
		// Stops the chime and clears the stored pending compulsion first, then posts the
		// acceptance when a uid is known; an empty uid shows a failure alert and nothing is sent.
		CompulsionCheckStop();
		if (Intro.LogChkeck) {
			Log.d("로그인 에러", "로그인 정보가 존재하지 않습니다.");
		}
		// Set before SendCompulsionWork runs, so its POST sends compulsion_return "1" and its
		// broadcast uses code 6.
		CheckCompulsion = true;
		if (CheckCompulsion_uid.equalsIgnoreCase("")) {
			goAlert("강제배차 실패", "강제배차 기본정보를 가져오지 못했습니다. 다시 요청하세요");
		} else {
			try {
				new SendCompulsionWork().execute();
			} catch (Exception e) {
			}
		}
	}

	// 강제배차 변경 처리
	private void CompulsionCheck2() {
		// Same steps as CompulsionCheck for a reassignment (strCompulsion "2"); SendCompulsionWork
		// adds a second, code-13 message to the previous rider.
		CompulsionCheckStop();
		if (Intro.LogChkeck) {
			Log.d("AlertDialog", "Positive");
		}
		CheckCompulsion = true;
		if (CheckCompulsion_uid.equalsIgnoreCase("")) {
			goAlert("강제배차변경 실패", "강제배차 기본정보를 가져오지 못했습니다. 다시 요청하세요");
		} else {
			try {
				new SendCompulsionWork().execute();
			} catch (Exception e) {
			}
		}
		// Dropping the popup reference lets checkApplServerMsg show the next forced-dispatch
		// notice.
		KangjeBechaPopup = null;
	}

	/**
	 * Marks clock-in and posts it.
	 */
	public void setGotowork() {
		CheckWork = true;
		new SendPostWork().execute();
	}

	/**
	 * A non-cancelable clock-in prompt. Yes sets CheckWork before SendPostWork, so the post
	 * carries wtype "1". No disconnects, moves to the background and kills the process without
	 * posting anything.
	 */
	private void WorkCheck() {
		new AlertDialog.Builder(this)
				.setCancelable(false).setTitle("확인하십시오!")
				.setMessage("출근하시겠습니까?")
				.setPositiveButton("예", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Intro.LogChkeck) {
							Log.d("AlertDialog", "Positive");
						}
						// CheckWork must be true before execute, because executeClient reads it on
						// the background thread.
						CheckWork = true;
						try {
							if (Intro.LOGIN_ID.equalsIgnoreCase("")) {
								getPreferences();
							}
							new SendPostWork().execute();
						} catch (Exception e) {
						}
					}
				})
				.setNegativeButton("아니오",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (Intro.LogChkeck) {
									Log.d("AlertDialog", "Negative");
								}
								// Pauses the UI thread for 800 ms between moving to the background
								// and killing the process.
								gcm_ok = "1";
								disconnect();
								try {
									moveTaskToBack(true);
									Thread.sleep(800);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								finish();
								android.os.Process
										.killProcess(android.os.Process.myPid());
							}
						}).show();

	}

	/**
	 * Read in SendPostWork.onPostExecute; when true, the process ends after the clock-out reply,
	 * whether or not the post succeeded.
	 */
	Boolean WorkEndCheck = false;

	// 퇴근체크인가.
	private void WorkEndCheck() {
		// The exit dialog shown by the second back press. One button clocks out and quits, and the
		// other only goes to the home screen.
		new AlertDialog.Builder(this)
				.setTitle("종료하시겠습니까?")
				.setMessage(
						"종료시 퇴근을 동시에 할 경우 [퇴근] 그냥 종료를 하실 경우 [닫기]를 선택하십시오.")
				.setPositiveButton("퇴근", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Intro.LogChkeck) {
							Log.d("AlertDialog", "Positive");
						}
						// Both buttons stop any forced-dispatch chime.
						sHandlerChk2 = false;
						// Clock-out is refused while the last fetch reported calls in progress.
						if (callCount) {
							goAlert("퇴근처리 안됨!", "진행중인 콜이 있습니다.");
						} else {
							// CheckWork is cleared before SendPostWork, so the post carries wtype
							// "2", and WorkEndCheck makes its onPostExecute end the process.
							gcm_ok = "1";
							CheckWork = false;
							WorkEndCheck = true;
							disconnect();

							try {
								stopService();
							} catch (Exception e) {
							}
							try {
								if (Intro.LOGIN_ID.equalsIgnoreCase("")) {
									getPreferences();
								}
							} catch (Exception e) {
							}
							try {
								new SendPostWork().execute();
							} catch (Exception e) {

								goAlertEnd("퇴근처리 안됨!",
										"비정상 종료로 재로그인 후 퇴근처리 해주세요.");
							}
							try {
								// Sleeps 500 ms on the UI thread; SendPostWork.onPostExecute
								// cannot run until this handler returns.
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
					}
				})
				.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (Intro.LogChkeck) {
							Log.d("AlertDialog", "Negative");
						}
						sHandlerChk2 = false;

						try {
							// Sends the user to the home screen; the activity, the socket and the
							// one-second loop keep running.
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_HOME);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);

						} catch (Exception e) {
						}
					}
				}).show();

	}
	
	// ----------------------------------------------------------------------
	// 통합 Server 전송
	// ----------------------------------------------------------------------
	public int sendMessageApplServer(String strSeviceCode, String MSG) {
		// Only "7111" is handled; any other code returns 0 with no work. A non-zero result from
		// C7111_order_dong becomes 99, and on zero the UserData values are compared by
		// checkApplServerMsg.
		int iResponse = 0;

		if (strSeviceCode.equalsIgnoreCase("7111")) {
			// Called on the UI thread once per tick of the one-second loop.
			iResponse = Maneger.getInstance(this).C7111_order_dong();
			if (iResponse != 0) {
				iResponse = 99;
				Log.e("DEVLOG", "Data.FAILURE");
			} else {
				Log.w("DEVLOG", "Data.SUCCESS");

				checkApplServerMsg();

			}
		}

		return iResponse;
	}

	// 신규오더 체크	
	private void checkApplServerMsg() {
		// Compares the counts and comma-separated uid lists in UserData with the "Before" copies,
		// which JSONParseCallList.onPostExecute updates only after a non-null response. A
		// difference therefore starts a fetch on every tick until one succeeds.
		UserData userData = UserData.getInstance();

		Boolean bnSendJSON = false;

		// 신규콜 추가 1개 이상 체크
		if (userData.m_NewOrderCount
				.equalsIgnoreCase(userData.m_BeforeNewOrderCount) == false) // 신규콜
																			// 추가
		{
			// A change in the new-call count is enough; the uid lists are then not compared.
			new JSONParseCallList().execute();

			bnSendJSON = true;
		} else if (userData.m_BeforeNewOrderUID != null) {
			// With equal counts, a uid in the new list that is missing from the old one still
			// triggers a fetch: "10,11,12" against "10,11,13" finds 12 missing. Removals alone are
			// not detected.
			String[] tmpUID = userData.m_NewOrderUID.split(",");
			String[] tmpBeforeUID = userData.m_BeforeNewOrderUID.split(",");
			for (int i = 0; i < tmpUID.length; i++) {
				Boolean bnTmp = false;
				for (int j = 0; j < tmpBeforeUID.length; j++) {
					if (tmpUID[i].equalsIgnoreCase(tmpBeforeUID[j])) {
						bnTmp = true;
						break;
					}
				}
				if (bnTmp == false) {
					new JSONParseCallList().execute();
					bnSendJSON = true;
					break;
				}
			}
		}

		// 배차 추가 1개 이상 체크
		if (bnSendJSON == false) {
			// Assigned calls are checked only if no fetch was started for new calls, so at most
			// one fetch starts here per tick.
			if (userData.m_BeachaCount
					.equalsIgnoreCase(userData.m_BeforeBeachaCount) == false) // 배차
																				// 추가
			{
				new JSONParseCallList().execute();
			} else if (userData.m_BeforeBeachaUID != null) {
				String[] tmpUID = userData.m_BeachaUID.split(",");
				String[] tmpBeforeUID = userData.m_BeforeBeachaUID.split(",");
				for (int i = 0; i < tmpUID.length; i++) {
					Boolean bnTmp = false;
					for (int j = 0; j < tmpBeforeUID.length; j++) {
						if (tmpUID[i].equalsIgnoreCase(tmpBeforeUID[j])) {
							bnTmp = true;
							break;
						}
					}
					if (bnTmp == false) {
						new JSONParseCallList().execute();
						break;
					}
				}
			}
		}

		// 강제배차 팝업 보기
		if (userData.m_KangJeBeacha.length() > 0) {
			// Shows a forced dispatch when the server reports one that differs from the snapshot
			// and no popup is held. It fills the uid, sets kind "1" and goes through
			// btnCompulsion, whose SendCompulsionWork later refreshes the list and so the
			// snapshot.
			if (( (KangjeBechaPopup == null) 
					&& (userData.m_BeforeKangJeBeacha
					.equalsIgnoreCase(userData.m_KangJeBeacha) == false))) {
				OTimerCnt2 = 0;
				strCompulsion = "1";
				CheckCompulsion_uid = userData.m_KangJeBeacha;

				// 강제 배차 코드 변경
				btnCompulsion.performClick();
			}
		}
		// 강제배차 팝업 끄기
		else {
			// When the server no longer reports a forced dispatch, a shown popup is stopped and
			// dismissed.
			if (KangjeBechaPopup != null) {
				CompulsionCheckStop();
				KangjeBechaPopup.dismiss();
				KangjeBechaPopup = null;
			}
		}
		
		// 긴급배차회수
		int nBeforeBeachaCancelCount = Integer.parseInt(userData.m_BeforeBeachaCancelCount);
		// Both counts must parse as integers, and there is no catch here. The sound plays only
		// when the previous count is positive and differs: previous 2 and current 3 beep once and
		// store 3, while a previous 0 never beeps.
		int nBeachaCancelCount = Integer.parseInt(userData.m_BeachaCancelCount);
		if ( (nBeforeBeachaCancelCount > 0) && ( nBeforeBeachaCancelCount != nBeachaCancelCount ) ) {
			MainActivity.playSound("2");
			userData.m_BeforeBeachaCancelCount = userData.m_BeachaCancelCount;
		}
	}

	/**
	 * Opens a fresh connection off the UI thread with a 5000 ms connect timeout, installs it,
	 * announces "CONN|<login>" and starts a new reader.
	 */
	public void connect(final String server, final int port) {
		// 접속은 UI 스레드를 막지 않도록 별도 스레드에서 한다. 실패하면 cSocket 은 null 로 남는다.
		new Thread() {
			public void run() {
				try {
					Socket socket = new Socket();
					socket.connect(new InetSocketAddress(server, port), 5000);
					// The old socket, if any, is closed here, after the new one has connected, so
					// a failed attempt leaves the current connection in place.
					disconnect();
					synchronized (MainActivity.this) {
						cSocket = socket;
						// Auto-flush is on, so every println in sendMessage goes out at once; no
						// charset is given, so the platform default is used.
						streamOut = new PrintWriter(socket.getOutputStream(), true);
						streamIn = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					}
					// CONN is sent after the lock is released; sendMessage takes the lock itself.
					sendMessage("CONN|" + Intro.LOGIN_ID);
					cThread = new chatThread();
					cThread.start();
				} catch (Exception e) {
					logger("접속이 제대로 이루어 지지 않았습니다. " + e, "1");
				}
			}
		}.start();
	}

	/**
	 * Marks the reader as stopping first, so the end-of-stream caused by close is not reported as
	 * a server drop, then sends "DISC|<login>" while the stream is still open, closes, and clears
	 * every socket field.
	 */
	public synchronized void disconnect() {
		if (cSocket == null) {
			return;
		}
		if (cThread != null) {
			cThread.flag = true;
		}
		sendMessage("DISC|" + Intro.LOGIN_ID);
		try {
			cSocket.close();
		} catch (IOException e) {
		}
		cSocket = null;
		streamOut = null;
		streamIn = null;
		cThread = null;
	}

	/**
	 * Does nothing when no socket is held; synchronized so a send cannot interleave with a swap in
	 * connect or disconnect.
	 */
	public synchronized void sendMessage(String MSG) {
		if (streamOut != null) {
			streamOut.println(MSG);
		}
	}

	/**
	 * Reads one line at a time and posts each, even a null at end of stream, to cHandler as what
	 * 0, so parsing runs on the UI thread.
	 */
	class chatThread extends Thread {
		/**
		 * volatile because disconnect sets it from another thread.
		 */
		private volatile boolean flag = false;

		public void run() {
			try {
				while (!flag) { // 계속 도는부분
					Message msg = new Message();
					msg.what = 0;
					// Reads the streamIn field on each pass; after disconnect has cleared it, the
					// next pass throws, and the catch ends the thread.
					String msgs = streamIn.readLine();
					msg.obj = msgs;
					cHandler.sendMessage(msg); 
					// cHandler 호출
					// 서버가 접속을 끊음 (disconnect 로 끊은 경우는 제외)
					if (msgs == null && !flag) {
						logger("appSocketDel=====> 2", "1");
						flag = true;
						appSocketDel();
					}
				}
			} catch (Exception e) {
				Log.e("Thread 에러:", e.toString());

				// Only this exact timeout text triggers a reconnect; any other exception just ends
				// the reader.
				if (e.toString().equalsIgnoreCase(
						"java.net.SocketException: recvfrom failed: ETIMEDOUT (Connection timed out)")) {
					flag = true;
					logger("appSocketDel=====> 3","1");
					appSocketDel();
				}

			}
		}
	}

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there.
	 */
	Handler cHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					try {
						logger(msg.obj.toString(), "0");
					} catch (Exception e) {
						// 아무 처리 안함.
					}
					break;

				// Closes and forgets the socket directly; this skips disconnect, so no DISC is
				// sent and the reader is not flagged.
				case 1:
					try {
						cSocket.close();
						cSocket = null;
						logger("접속이 끊어졌습니다.xx", "1");
					} catch (Exception e) {
						logger("접속이 이미 끊겨 있습니다.xx"+ e.getMessage(), "1");
					}

					break;
				}
			} catch (Exception e) {
				logger("서버 Handler 오류.xx>>" + e.getMessage(), "1");
			}
		}
	};

	/**
	 * Central handler for socket text. MType "1" lines are only logged. Other lines longer than
	 * five characters are split on "|", and field 3 picks the action: 4, 5 and 6 refresh, 11 and
	 * 12 start a forced dispatch, and 13 and 9 play sounds and refresh.
	 */
	public void logger(String MSG, String MType) {
		try {
			// Lines are URL-decoded as EUC-KR, so a "+" in a message becomes a space. Only an
			// unsupported charset is caught here.
			MSG = URLDecoder.decode(MSG, "EUC-KR");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if (Intro.LogChkeck) {
			Log.d("소켓에서 읽어온값", MSG);
		}

		// 길이가 5가 넘고 MType이 "1"이 아닌 메시지만 처리
		if ((MSG.length() > 5) && (!MType.equalsIgnoreCase("1"))) {
			// Any error below, such as a line with too few fields, is caught and logged through
			// logger with type "1", which cannot recurse again.
			try {
				if (!MSG.equalsIgnoreCase("")) {

					if (Intro.LogChkeck) {
						Log.d("=>socketMsg", "<<<=" + MSG);
					}
					// 데이터
					String[] tmp = MSG.split("[|]");

					// String.split drops trailing empty fields, so a line ending in "||" has fewer
					// elements than it appears to.
					if (tmp.length > 2) {
						if (tmp[1].equalsIgnoreCase("KILL")
								&& tmp[2].equalsIgnoreCase(Intro.LOGIN_ID)) {
							logger("appSocketDel=====> 1", "1");
							appSocketDel();
						} else {
							if (tmp[1].equalsIgnoreCase("LIVE")
									&& socketLIVE == false) {
								if (Intro.LogChkeck) {
									Log.d("=>socketMsg", "<<<=socketLIVE++++>"
											+ socketLIVE);
								}
								socketLIVE = true;
							}
							// Lines whose first field is CLOS only update the LIVE state above.
							if (!tmp[0].equalsIgnoreCase("CLOS")) {

								// 브로드캐스트시
								// 4 콜본사 관련 정보 요청
								// 5 콜본사 배치 본사관련 위치 업데이트 처리
								// 6 그외 다른 위치 업데이트 처리
								// 11 강제배차처리 관련 param4 가 11이면 이건 순수하게 강제배차
								// 12 강제배차처리 관련 param4 가 12이면 이건 출근한 라이더를 변경하는 강제배차
								// 13 강제배차 존재여부 즉 진입위치에서 노티일경우 처리

								if (Intro.LogChkeck) {
									Log.d("playSound=>", "playSound=>playSoundChk0-=-=->"
											+ tmp[3]);
								}

								// Codes 4, 5 and 6 refresh the list on tabs 0 to 2 and set
								// playSoundChk, so that fetch does not also beep on a rising
								// count.
								if (tmp[3].equalsIgnoreCase("4")
										|| tmp[3].equalsIgnoreCase("5")
										|| tmp[3].equalsIgnoreCase("6")) {
									OTimerCnt2 = 0;
									if (OrderTypes < 3) {
										playSoundChk = true;
										
										new JSONParseCallList().execute();
										
										if (Intro.LogChkeck) {
											Log.d("playSound=>", "playSound=>playSoundChk1"
													+ "true");
										}
									}
								} else if (tmp[3].equalsIgnoreCase("11")) {
									// 1:1 : 강제배차 처리
									if (tmp[4].equalsIgnoreCase(Intro.LOGIN_ID)) {
										// A code-11 line addressed to this rider in field 4, such
										// as "MESG|S1|ALL|11|R7|900|A1" for login R7, stores uid
										// 900 and store S1 and clicks btnCompulsion with kind "1".
										OTimerCnt2 = 0;
										strCompulsion = "1";
										CheckCompulsion_uid = tmp[5];
										CheckCompulsion_storeId = tmp[1];

										// 강제 배차 코드 변경
										btnCompulsion.performClick();
									}
								} else if (tmp[3].equalsIgnoreCase("12")) {
									// 배차변경 처리
									String[] tmp2 = tmp[4]
											.split("[>]");
									// Field 4 holds "previous>new"; for "R1>R7" received by R7, R1
									// becomes CheckCompulsion_riderId and kind "2" is used, so R1
									// is told by the code-13 message that SendCompulsionWork
									// sends.
									if (tmp2[1]
											.equalsIgnoreCase(Intro.LOGIN_ID)) {
										OTimerCnt2 = 0;
										strCompulsion = "2";
										CheckCompulsion_riderId = tmp2[0];
										CheckCompulsion_uid = tmp[5];
										CheckCompulsion_storeId = tmp[1];

										// 강제 배차 코드 변경
										btnCompulsion.performClick();
									}
								} else if (tmp[3].equalsIgnoreCase("13")
										|| tmp[3].equalsIgnoreCase("9")) {
									// 1:1 : 강제배차 이동 처리
									OTimerCnt2 = 0;

									// The rider named in field 1 or field 4 hears sound "2" and
									// records the uid; others hear sound "1" only for code 13.
									// Every rider on tabs 0 to 2 refreshes.
									if (tmp[1]
											.equalsIgnoreCase(Intro.LOGIN_ID)
											|| tmp[4]
													.equalsIgnoreCase(Intro.LOGIN_ID)) {
										playSound("2");

										CheckCompulsion_uid = tmp[5];
									} else {
										if (tmp[3].equalsIgnoreCase("13")) {
											playSound("1");
										}
									}
									if (OrderTypes < 3) {
										playSoundChk = true;
										new JSONParseCallList().execute();
									}
								}
								if (tmp[3].equalsIgnoreCase("4")) {
									// Code 4 also beeps when field 6 matches this rider's group.
									// When KEY_GROUPS_C is empty the agency id is compared,
									// otherwise only KEY_GROUPS_C is; a match on the other value
									// is ignored.
									if (tmp[6].equalsIgnoreCase(Intro.AGENCY_ID)
											|| tmp[6]
													.equalsIgnoreCase(Intro.KEY_GROUPS_C)) {

										String soundChk = "";
										if (Intro.KEY_GROUPS_C
												.equalsIgnoreCase("")) {
											if (tmp[6]
													.equalsIgnoreCase(Intro.AGENCY_ID)) {
												soundChk = "1";
											}
										} else {
											if (tmp[6]
													.equalsIgnoreCase(Intro.KEY_GROUPS_C)) {
												soundChk = "1";
											}
										}

										if (soundChk.equalsIgnoreCase("1")) {
											OTimerCnt2 = 0;
											if (OrderTypes < 3) {
												// 콜 목록 갱신 시 알림음이 중복으로 나지 않도록 처리
												playSoundChk = true;
                                                Log.d("DEVLOG", "[DB서버]정보요청6");
												new JSONParseCallList()
														.execute();
											}
											playSound("1");
											if (Intro.LogChkeck) {
												Log.d("playSound=>",
														"playSound=>playSoundChk3"
																+ "true");
											}
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				logger("서버 Handler 오류." + e.getMessage(), "1");
			}
		}
	}

	/**
	 * Prints each element with its index to standard output, for debugging.
	 */
	public static void dumpArray(String[] array) {
		for (int ix = 0; ix < array.length; ix++) {
			System.out.format("array[%d] = %s%n", ix, array[ix]);
		}
	}

	// -----------------------------------공지 체크----------------------------------------
	private class JSONParseNotice extends
			AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Fetches a per-login text file, "noticechk_<login>.txt", from noticeChkUrl; any failure
		 * yields null, and onPostExecute then does nothing.
		 */
		@Override
		protected JSONObject doInBackground(String... args) {
			JSONParser jParser = new JSONParser();
			String s_url=noticeChkUrl + "noticechk_" + Intro.LOGIN_ID + ".txt";
			JSONObject json = null;
			// Getting JSON from URL
			try{
				json = jParser.getJSONFromUrl(s_url);
			} catch (Exception e ) {
				
			}
			return json;
		}

		/**
		 * Each C1 entry's K1 is compared with the last seen value. The first change away from the
		 * initial "1" is only recorded; later changes beep and open the board. Starting from "1",
		 * a server value of 5 is stored silently, and a later 6 beeps, fetches the board and
		 * stores 6.
		 */
		@Override
		protected void onPostExecute(JSONObject json) {
			Integer record_cnt = 0;
			if (json != null) {
				try {
					db_record2 = json.getJSONArray("C1");
					record_cnt = db_record2.length();

					for (int i = 0; i < db_record2.length(); i++) {
						String cnt = db_record2.getJSONObject(i)
								.getString("K1");

						if (!KEY_NOTICE_CHKECK.equalsIgnoreCase(cnt)) {
							if (!KEY_NOTICE_CHKECK.equalsIgnoreCase("1")) {
								playSound("1");
								try {

									if (Intro.NETWORT_Chk) {
										new JSONParse().execute();
									}

								} catch (Exception e) {
								}
							}
							KEY_NOTICE_CHKECK = cnt;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// ------------------------------------------------------------------------------------------------
	// 대리점그룹뽑기
	// ------------------------------------------------------------------------------------------------
	private class JSONParseEnterpriseGroup extends
			AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * A KEY_GROUPS value of "0" means no agency group: an alert is shown on the UI thread and
		 * null is returned, so onPostExecute skips the popup.
		 */
		@Override
		protected JSONObject doInBackground(String... args) {

			JSONParser jParser = new JSONParser();
			JSONObject json=null;
			// The group id is appended after a "?" already in the URL, giving "?&a_group_id=".
			String str_KEY_GROUPS =Intro.KEY_GROUPS;
			String s_url = Intro.TUrl + "/json/enterpriseGroup.php?";
			// 대리점이 가지고 있는 0이 아니면 그룹핑을 뽑아
			if (!Intro.KEY_GROUPS.equalsIgnoreCase("0")) {
				s_url += "&a_group_id="	+ str_KEY_GROUPS;
				if (Intro.LogChkeck) {
					Log.d("JSONParseEnterpriseGroup","MainActivity===> " + s_url);
				}
				try{
					 json = jParser.getJSONFromUrl(s_url);
				} catch ( Exception e ) {
					
				}
			} else {
				// UI 작업은 메인 스레드에서 처리
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						goAlert("대리점", "묶음대리점이 아닙니다.");
					}
				});
			}
			return json;
		}

		/**
		 * The arrays are filled from the "eGroup" entries, decoding each value as EUC-KR. The
		 * popup opens for any non-null response, even when parsing stopped early and the arrays
		 * are only partly filled.
		 */
		@Override
		protected void onPostExecute(JSONObject json) {

			Integer record_cnt = 0;

			if (json != null) {
				try {

					// json name
					db_record2 = json.getJSONArray("eGroup");

					// record count
					record_cnt = db_record2.length();

					// data array
					str_e_comid = new String[record_cnt];
					str_e_comname = new String[record_cnt];

					for (int i = 0; i < db_record2.length(); i++) {
						JSONObject c = db_record2.getJSONObject(i);
						str_e_comid[i] = URLDecoder.decode(c.getString("comid").trim(), "EUC-KR");
						str_e_comname[i] = URLDecoder.decode(c.getString("comname").trim(), "EUC-KR");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Intent i = new Intent(MainActivity.this,
						PopupEnterpriseGroup.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		}
	}

	// -----------------------------------Publc
	// Board----------------------------------------
	private class JSONParse extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Loads the notice board for this login; a null result means no dialogs.
		 */
		@Override
		protected JSONObject doInBackground(String... args) {
			JSONParser jParser = new JSONParser();
			String s_url = Intro.TUrl + "/json/nitice_json.php?ntype=1&" + "comid=" + Intro.LOGIN_ID;

			JSONObject json=null;
			// Getting JSON from URL
			try{
				json = jParser.getJSONFromUrl(s_url);
			} catch ( Exception e ) {
				
			}
			return json;
		}

		/**
		 * Every app_notice whose decoded content is longer than four characters gets its own
		 * dialog, so several notices stack up on the screen.
		 */
		@Override
		protected void onPostExecute(JSONObject json) {

			Integer record_cnt = 0;
			if (json != null) {
				try {

					// json name
					db_record = json.getJSONArray("app_notice");

					// record count
					record_cnt = db_record.length();

					for (int i = 0; i < db_record.length(); i++) {
						JSONObject c = db_record.getJSONObject(i);

						String strContent = "";
						try {
							strContent = URLDecoder.decode(c.getString("app_content").trim(), "EUC-KR");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						if (strContent.length() > 4) {
							goAlert("공지사항", strContent);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// -------------------------------------------------------------------------------------------------------
	// 강제배차 처리 서버 전송
	// -------------------------------------------------------------------------------------------------------
	private class SendCompulsionWork extends AsyncTask<Void, Void, String> {

		/**
		 * Posts the forced-dispatch acceptance, then tells the other socket clients about it and
		 * refreshes the list.
		 */
		@Override
		protected String doInBackground(Void... unused) {
			return executeClient();
		}

		/**
		 * The socket messages and the refresh go out whatever the POST returned.
		 */
		@Override
		protected void onPostExecute(String result) {
			try {
				String msg = "";
				// The acceptance is broadcast as "MESG|<login>|ALL|6|<store>|<uid>|<agency>"; a
				// reassignment also sends code 13 under the previous rider's id, which logger on
				// that device matches in field 1.
				if (CheckCompulsion) {
					msg = "MESG";
					msg += "|" + Intro.LOGIN_ID;
					msg += "|" + "ALL";
					msg += "|" + 6;
					msg += "|" + CheckCompulsion_storeId;
					msg += "|" + CheckCompulsion_uid;
					msg += "|" + Intro.AGENCY_ID;
					sendMessage(msg);

					if (strCompulsion.equalsIgnoreCase("2")) {
						msg = "MESG";
						msg += "|" + CheckCompulsion_riderId;
						msg += "|" + "ALL";
						msg += "|" + 13;
						msg += "|" + CheckCompulsion_storeId;
						msg += "|" + CheckCompulsion_uid;
						msg += "|" + Intro.AGENCY_ID;
						sendMessage(msg);
					}

				} else {
					// With CheckCompulsion false, a code-4 message is sent under the store id
					// instead.
					msg = "MESG";
					msg += "|" + CheckCompulsion_storeId;
					msg += "|" + "ALL";
					msg += "|" + 4;
					msg += "|" + CheckCompulsion_storeId;
					msg += "|" + CheckCompulsion_uid;
					msg += "|" + Intro.AGENCY_ID;
					sendMessage(msg);
				}
				// This fetch ends by updating the UserData snapshots, which stops
				// checkApplServerMsg from repeating the same forced dispatch.
				new JSONParseCallList().execute();
			} catch (Exception e) {
			}
		}

		/**
		 * Builds the POST from LOGIN_ID, AGENCY_ID and the order uid, reloading the login
		 * preferences first if the id is empty.
		 */
		public String executeClient() {
			if (Intro.LOGIN_ID.equalsIgnoreCase("")) {
				getPreferences();
			}
			ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
			post.add(new BasicNameValuePair("mod", "us"));
			post.add(new BasicNameValuePair("d_id", Intro.LOGIN_ID));

			post.add(new BasicNameValuePair("admin_id", Intro.AGENCY_ID));
			post.add(new BasicNameValuePair("orders_uid", CheckCompulsion_uid));

			// compulsion_return is "1" after either compulsion check and "2" otherwise.
			if (CheckCompulsion) {
				post.add(new BasicNameValuePair("compulsion_return", "1"));
			} else {
				post.add(new BasicNameValuePair("compulsion_return", "2"));
			}

			// Connection Time Out
			try {
				// A 5000 ms limit applies to both connecting and reading.
				HttpClient client = new DefaultHttpClient();
				HttpParams params = client.getParams();
				int timeout = 5000;
				HttpConnectionParams.setConnectionTimeout(params, timeout);
				HttpConnectionParams.setSoTimeout(params, timeout);

				String s_url = Intro.TUrl + "/xml/m_gotoCompulsion_u.php";

				if (Intro.LogChkeck) {
					Log.d("강제 배차 저장 경로", s_url + "?" + post.toString());
				}
				HttpPost httpPost = new HttpPost(s_url);
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(post,
						"euc-kr");
				httpPost.setEntity(entity);
				client.execute(httpPost);

				// The returned charset is read from the request entity built here, not from the
				// reply, so a non-null value only means execute returned without an I/O or
				// protocol exception.
				return EntityUtils.getContentCharSet(entity);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	// -------------------------------------------------------------------------------------------------------
	// 출퇴근 서버 전송
	// -------------------------------------------------------------------------------------------------------
	private class SendPostWork extends AsyncTask<Void, Void, String> {

		/**
		 * Posts clock-in or clock-out; the callers set CheckWork and WorkEndCheck before executing
		 * it.
		 */
		@Override
		protected String doInBackground(Void... unused) {
			return executeClient();
		}

		@Override
		protected void onPostExecute(String result) {
			// executeClient returns null when the post failed: the stored date is left as it was.
			if (result == null) {
				UISettings.toastRequestFail(MainActivity.this);
			} else if (CheckWork) {
				// On success, a clock-in stores today's date so the next onCreate skips the
				// prompt, and a clock-out clears it.
				SharedPreferences pref = getSharedPreferences(
						"pref_delivery_date", MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("KEY_TODAY", strToday);
				editor.commit();
				Toast.makeText(MainActivity.this, "출근처리  되었습니다.",
						Toast.LENGTH_LONG).show();

			} else {
				SharedPreferences pref = getSharedPreferences(
						"pref_delivery_date", MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("KEY_TODAY", "");
				editor.commit();
				
				Toast.makeText(MainActivity.this, "퇴근처리  되었습니다.",
						Toast.LENGTH_LONG).show();
			}

			// After a clock-out from the exit dialog the process ends here, even when the post
			// failed and only the failure toast was shown.
			if (WorkEndCheck) {
				moveTaskToBack(true);
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}

		}

		/**
		 * CheckWork is read here on the background thread, so it must already hold the intended
		 * state when execute is called.
		 */
		public String executeClient() {
			ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
			post.add(new BasicNameValuePair("mod", "i"));
			post.add(new BasicNameValuePair("d_id", Intro.LOGIN_ID));
			// The rider's own id is sent as both d_id and admin_id.
			post.add(new BasicNameValuePair("admin_id", Intro.LOGIN_ID));

			// wtype "1" is clock-in and "2" is clock-out.
			if (CheckWork) {
				post.add(new BasicNameValuePair("wtype", "1"));
			} else {
				post.add(new BasicNameValuePair("wtype", "2"));
			}

			// Connection Time Out
			try {
				HttpClient client = new DefaultHttpClient();
				HttpParams params = client.getParams();
				int timeout = 5000;
				HttpConnectionParams.setConnectionTimeout(params, timeout);
				HttpConnectionParams.setSoTimeout(params, timeout);

				String s_url = Intro.TUrl + "/xml/m_gotowork_i.php";

				if (Intro.LogChkeck) {
					Log.d("저장 경로", s_url);
				}
				HttpPost httpPost = new HttpPost(s_url);
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(post,
						"euc-kr");
				httpPost.setEntity(entity);
				client.execute(httpPost);

				// As in SendCompulsionWork, this is the request's charset and marks only that
				// execute did not throw.
				return EntityUtils.getContentCharSet(entity);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	// /콜수 카운트
	private class JSONParseCallList extends
			AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Builds the list URL for the current tab. Tabs 0, 1 and 2 ask for order_state 4, 5 and 8,
		 * and only tab 0 adds the agency. For OrderTypes 3 no state is added.
		 */
		@Override
		protected JSONObject doInBackground(String... args) {
			// Reset when the fetch starts, which pushes the one-minute refresh back a full minute.
			OTimerCnt2 = 0;
			JSONObject json=null;
			// With no login id there is no request: Login is started on the UI thread and this
			// activity finishes, and null is returned.
			if (Intro.LOGIN_ID != null && Intro.LOGIN_ID.length() > 0) {
				JSONParser jParser = new JSONParser();
				String s_url = Intro.TUrl + "/xml/orders_3_call_j.php?";

				// Tab1
				if (OrderTypes == 0) {
					// OrderTypes is read on the background thread, so a tab switch during the
					// request can pair this response with a different tab.
					s_url += "&order_state=" + 4;
					s_url += "&a_id=" + Intro.AGENCY_ID;
				} else if (OrderTypes == 1) {
					s_url += "&order_state=" + 5;
				} else if (OrderTypes == 2) {
					s_url += "&order_state=" + 8;
				}

				// Group filters are added only when set: KEY_GROUPS other than "0" and
				// KEY_GROUPS_C non-empty.
				if (!Intro.KEY_GROUPS.equalsIgnoreCase("0")) {
					s_url += "&a_group_id=" + Intro.KEY_GROUPS;
				}
				
				if (!Intro.KEY_GROUPS_C.equalsIgnoreCase("")) { // 콜본사 배차
					s_url += "&a_group_c=" + Intro.KEY_GROUPS_C;
				}
				// rider_id is always appended last.
				s_url += "&rider_id=" + Intro.LOGIN_ID;
				if (Intro.LogChkeck) {
					Log.d("JSONParseCallList", "MainActivity===> " + s_url);
				}
				// Getting JSON from URL
				try {
					json = jParser.getJSONFromUrl(s_url);
				} catch (Exception e) {

				}
			} else {
				// UI 작업은 메인 스레드에서 처리
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MainActivity.this, "<로그인을 다시 해주세요>",
								Toast.LENGTH_LONG).show();
						Intent i = new Intent(MainActivity.this, Login.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						MainActivity.this.finish();
					}
				});
			}
			return json;
		}

		/**
		 * A null response leaves the list, counts, balance and UserData snapshots unchanged.
		 */
		@Override
		protected void onPostExecute(JSONObject json) {
			// The list is cleared as soon as a response arrives; if parsing fails partway, it
			// keeps only the rows added before the error and the adapter is not notified.
			if (json != null) {
				if (mCallList != null) {
					mCallList.clear();
				}
				try {
					// Both arrays are required; a missing key throws, and the catch logs the whole
					// response.
					jCallList = json.getJSONArray("CallList");
					jCallChk = json.getJSONArray("CallChk");


					String str_ecnt = "0", str_ordercnt1 = "0", str_ordercnt2 = "0", str_ordercnt3 = "0";
					// Parsing the fetched Json String
					for (int temp = 0; temp < jCallChk.length(); temp++) {
						JSONObject c = jCallChk.getJSONObject(temp);
						str_d_money = c.getString("d_money").trim();
						str_ecnt = c.getString("ecnt").trim();
						str_ordercnt1 = c.getString("ordercnt1").trim();
						str_ordercnt2 = c.getString("ordercnt2").trim();
						str_ordercnt3 = c.getString("ordercnt3").trim();
						try {
							m_nOrderCnt2 = Integer.parseInt(str_ordercnt2);
						} catch (Exception e) {
						}
						if (Intro.LogChkeck) {
							Log.d("넘어온값", str_d_money);
						}

					}
					// Tab titles show the counts as text, so a missing count shows the initial
					// "0".
					tv1.setText("신규(" + str_ordercnt1 + ")");
					tv2.setText("배차(" + str_ordercnt2 + ")");
					tv3.setText("완료(" + str_ordercnt3 + ")");

					// Any ecnt other than "0" blocks clock-out in WorkEndCheck.
					if (str_ecnt.equalsIgnoreCase("0")) {
						callCount = false;
					} else {
						callCount = true;
					}

					// A non-numeric value leaves int_d_money at its previous value, and an empty
					// d_money sets it to 0.
					int ordercnt1 = 0;
					try {
						ordercnt1 = Integer.parseInt(str_ordercnt1);
						if (str_d_money.length() != 0) {
							int_d_money = Integer.parseInt(str_d_money);
						} else {
							int_d_money = 0;
						}
					} catch (Exception e) {
					}
					// Groups thousands in the default locale; a balance of 25000 shows as "25,000"
					// where commas are the separator, with the currency word around it.
					NumberFormat nf = NumberFormat.getInstance();
					nf.setMaximumIntegerDigits(15);
					String str_point = nf.format(int_d_money);

					str_point = "잔액 : " + str_point + "원";
					d_money.setText(str_point);

					// Balances below 10000 show red, below 30000 yellow, and otherwise white.
					if (int_d_money < 10000) {
						MainActivity.d_money.setTextColor(Color.RED);
					} else if (int_d_money < 30000) {
						MainActivity.d_money.setTextColor(Color.YELLOW);
					} else {
						MainActivity.d_money.setTextColor(Color.WHITE);
					}

					// Parsing the fetched Json String
					for (int temp = 0; temp < jCallList.length(); temp++) {
						// Rows with an empty uid are skipped. Every other field is trimmed and
						// URL-decoded as EUC-KR, so a missing key throws and the rows after it are
						// not added.
						JSONObject c = jCallList.getJSONObject(temp);
						String uid = c.getString("uid").trim();

						if (!uid.equalsIgnoreCase("")) {
							mCallList.add(new MainActivityInfoClass(
									URLDecoder.decode(c.getString("uid").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("wdate").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("wtime").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("order_section").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("order_section_kr").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("agency_id").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("store_id").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("store_nm").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("start_custom").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("method_type").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("method_type_kr").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("arrive_custom").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("order_length").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("em_tel").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("start_custom_position").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("arrive_custom_position").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("product_fee").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("arrive_custom_addr").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("arrive_custom_detail_info").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("start_custom_addr").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("start_custom_detail_info").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("rider_id").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("comtel").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("order_state").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("order_state_kr").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("order_product").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("delivery_fee").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("order_buy_type").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("order_buy_type_kr").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("ingtime").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("group_order").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("group_order_kr").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("store_card").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("order_speed").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("store_memo").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("operating_time").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("order_buy_type_real").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("order_buy_type_real_kr").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("comnumber").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("delivery_memo").trim(), "euc-kr"),
									URLDecoder.decode(c.getString("pointCardY").trim(), "euc-kr")));
						}
					}
					// The adapter holds mCallList itself, so this redraw shows the rows just
					// added.
					adapter.notifyDataSetChanged();
					try {
						// Beeps only when the new-call count rose since the last fetch and no
						// socket handler already claimed the sound: going from 2 to 3 beeps, going
						// from 3 to 2 does not.
						if (playSoundChk == false) {
							// 현재 접수 콜수가 늘어난 경우만 알림음 적용
							if (Intro.OrderType1_Call < ordercnt1) {
								playSound("1");
							}
						}

						playSoundChk = false;
						// Stored for the next fetch; playSoundChk is cleared even when no beep was
						// due.
						Intro.OrderType1_Call = Integer.parseInt(str_ordercnt1);
					} catch (Exception e) {
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("JSON Parser", "Error parsing data [" + e.getMessage()
							+ "] " + json);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				try {
					OTimerCnt2 = 0;
					// Any non-null response turns on the notice and GPS uploads that wait for
					// NETWORT_Chk.
					Intro.NETWORT_Chk = true;
				} catch (Exception e) {
				}

				// These "Before" copies are what checkApplServerMsg compares against; updating
				// them only after a successful fetch means a change keeps triggering fetches until
				// one succeeds.
				UserData userData = UserData.getInstance();
				userData.m_BeforeKangJeBeacha = userData.m_KangJeBeacha;
				userData.m_BeforeNewOrderCount = userData.m_NewOrderCount;
				userData.m_BeforeNewOrderUID = userData.m_NewOrderUID;
				userData.m_BeforeBeachaCount = userData.m_BeachaCount;
				userData.m_BeforeBeachaUID = userData.m_BeachaUID;
				userData.m_BeforeBeachaCancelCount = userData.m_BeachaCancelCount;
			}
		}
	}

	/**
	 * mCallList is created in onCreate and shared with the adapter; mListView is set in setLayout.
	 */
	private ArrayList<MainActivityInfoClass> mCallList = null;
	private ListView mListView = null;

	// GPS 연결
	private LocationManager mLocMan;
	/**
	 * True while GPS fixes are arriving; while it is true, network fixes are ignored unless the
	 * last GPS fix is over 30 seconds old.
	 */
	private boolean isGpsReceived;

	/**
	 * Chooses between GPS and network fixes, stores the chosen coordinates in Intro, then
	 * reverse-geocodes them. When no fix is chosen, loc stays null and the second try does
	 * nothing.
	 */
	public void updateWithNewLocation(Location location, String _provider) {
		Location loc = null;
		try {
			if (isGpsReceived) {
				if ("gps".equals(_provider)) {
					loc = location;
				} else {
					// getLastKnownLocation can return null, and then the catch leaves loc null and
					// this network fix is ignored.
					long gpsGenTime = mLocMan.getLastKnownLocation("gps")
							.getTime();
					long curTime = System.currentTimeMillis();

					// A GPS fix 45 seconds old lets the network fix through and clears
					// isGpsReceived, so later network fixes are used until GPS reports again.
					if (curTime - gpsGenTime > 30000) {
						loc = location;
						isGpsReceived = false;
					}
				}
			} else {
				loc = location;
			}
		} catch (Exception e) {
		}

		try {
			Intro.GPS_LAT = loc.getLatitude();
			Intro.GPS_LON = loc.getLongitude();

			getAddress();
		} catch (Exception e) {
		}
	}

	/**
	 * Turns the stored coordinates into a short street address and uploads it with SendGPS once
	 * NETWORT_Chk is set. An empty or failed lookup leaves GPS_ADDR unchanged and sends nothing.
	 */
	public void getAddress() {
		Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());

		// Get the current location from the input parameter list
		// Create a list to contain the result address
		List<Address> list = null;
		try {
			// Asks for at most one result; on an IOException the list stays null, and list.get
			// then throws inside the next try.
			list = geocoder.getFromLocation(Intro.GPS_LAT, Intro.GPS_LON, 1);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			// Joining the first address line and the locality with ", " guarantees a comma, so the
			// cut below always finds one.
			Address address = list.get(0);
			String result = address.getAddressLine(0) + ", "
					+ address.getLocality();
			// A fixed country-name prefix is removed before the cut.
			result = result.replaceAll("대한민국 ", "");
			// Keeps the text before the first comma: "Main St 12, Town" becomes "Main St 12", and
			// a comma inside the address line cuts there instead.
			int commaAt = result.indexOf(",");
			String make_address = result.substring(0, commaAt);
			Intro.GPS_ADDR = make_address.trim();
			if (Intro.NETWORT_Chk) {
				new SendGPS().execute();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Registers both providers only when GPS is enabled, each asking for updates at least 30
	 * seconds and 10 metres apart; with GPS off, no location updates are requested. It runs on
	 * every onStart.
	 */
	private void onGPSCheck() {
		isGpsReceived = false;
		mLocMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		try {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			boolean statusOfGPS = manager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			if (statusOfGPS) {
				// The numbers are minimum time in milliseconds and minimum distance in metres.
				mLocMan.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						30000, // 30초.
						10, gpsListener);

				mLocMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
						30000, // 30초.
						10, netListener);

				Log.d("GPS ON ======>", "GPS On!!");
			} else {
				Log.d("GPS Off ======>", "GPS Off!!");
			}
		} catch (Exception e) {
			Log.e("GPS ERROR ======>", "GPS Err!!");
		}
	}

	/**
	 * Sets isGpsReceived before updating, so the update takes the GPS branch.
	 */
	LocationListener gpsListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			isGpsReceived = true;
			updateWithNewLocation(location, LocationManager.GPS_PROVIDER);

		}
	};
	/**
	 * Network fixes pass through updateWithNewLocation, which drops them while recent GPS fixes
	 * exist.
	 */
	LocationListener netListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			updateWithNewLocation(location, LocationManager.NETWORK_PROVIDER);

		}
	};

	/**
	 * Uploads the last position; the result is not used.
	 */
	private class SendGPS extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... unused) {
			return executeClient();
		}

		@Override
		protected void onPostExecute(String result) {

		}

		/**
		 * Sends the coordinates and address stored in Intro; toString on the coordinate fields
		 * means they must not be null when this runs.
		 */
		public String executeClient() {
			ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();

			String gps_lat = Intro.GPS_LAT.toString();
			String gps_lon = Intro.GPS_LON.toString();
			String gps_appr = Intro.GPS_ADDR.toString();

			post.add(new BasicNameValuePair("mod", "u"));
			post.add(new BasicNameValuePair("d_id", Intro.LOGIN_ID));
			post.add(new BasicNameValuePair("gps_lat", gps_lat));
			post.add(new BasicNameValuePair("gps_lon", gps_lon));
			post.add(new BasicNameValuePair("gps_appr", gps_appr));

			// Connection Time Out
			try {
				HttpClient client = new DefaultHttpClient();
				HttpParams params = client.getParams();
				int timeout = 5000;
				HttpConnectionParams.setConnectionTimeout(params, timeout);
				HttpConnectionParams.setSoTimeout(params, timeout);

				String s_url = Intro.TUrl + "/xml/m_gps_u.php";

				if (Intro.LogChkeck) {
					Log.d("저장 경로", s_url + "?" + post.toString());
				}
				HttpPost httpPost = new HttpPost(s_url);
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(post,
						"euc-kr");
				httpPost.setEntity(entity);
				client.execute(httpPost);

				return EntityUtils.getContentCharSet(entity);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	// Service
	ComponentName mService;

	/**
	 * On every start the login is restored if needed, a connection is started if none is held, and
	 * location updates are requested; all of this comes before super.onStart.
	 */
	@Override
	protected void onStart() {
		if (Intro.LOGIN_ID.equalsIgnoreCase("")) {
			getPreferences();
		}
		// connect returns before it connects, so cSocket is still null right after this call.
		if (cSocket == null) {
			logger("접속중입니다...","1");
			connect(server, port);
			logger("서버에 접속되었습니다...", "1");
		}

		startService();
		onGPSCheck();
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Keeps the ComponentName that startService returns so stopService can target it later.
	 */
	private void startService() {
		mService = startService(new Intent(this, MainActivity.class));
		Log.d("Service", "mService started.\n");
	}

	/**
	 * Does nothing unless startService recorded a component; stopService returns false when
	 * nothing was running.
	 */
	private void stopService() {
		if (mService == null) {
			Log.d("Service", "No requested service.\n");
			return;
		}

		Intent i = new Intent();
		i.setComponent(mService);
		if (stopService(i)) {
			Log.d("Service", "mService. is stopped.\n");
		} else {
			Log.d("Service", "mService is alrady stopped.\n");
		}
	}

	/**
	 * Sets the flag that lets notice polls and GPS uploads run.
	 */
	public void isCheckConnect() {
		Intro.NETWORT_Chk = true;
	}

	/**
	 * Online means an active network that is connected or connecting; any error counts as offline.
	 */
	public Boolean isOnline() {
		try {
			ConnectivityManager CManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo NInfo = CManager.getActiveNetworkInfo();

			if (NInfo != null && NInfo.isConnectedOrConnecting()) {
				return true;
			}
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
		}

		return false;
	}

	// SDK 18 미만에서 빈 서비스를 동작시키도록 처리
	private Intent emptyService;

	/**
	 * Started only below SDK 18; it puts itself in the foreground with a blank Notification and
	 * uses startId as the notification id.
	 */
	public static class EmptyService extends Service {
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onStart(final Intent intent, final int startId) {
			super.onStart(intent, startId);
			startForeground(startId, new Notification());
		}

		@Override
		public void onDestroy() {
			stopForeground(true);
			super.onDestroy();
		}
	}

	/**
	 * A running EmptyService is stopped before a new one starts, so only one Intent is tracked.
	 */
	public void startEmptyService() {
		if (Build.VERSION.SDK_INT < 18) {
			if (emptyService != null) {
				stopEmptyService();
			}

			emptyService = new Intent(this, EmptyService.class);

			startService(emptyService);
		}
	}

	/**
	 * Below SDK 18, stops the tracked service and forgets it; on newer versions it does nothing.
	 */
	public void stopEmptyService() {
		if (Build.VERSION.SDK_INT < 18) {
			if (emptyService != null) {
				stopService(emptyService);
			}
			emptyService = null;
		}
	}

	/**
	 * Handles only the back key; every other key, and the first back press, returns false, leaving
	 * the event unconsumed.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Armed one second after a previous press by CntTimer, and it stays armed.
				if (isTwoClickBack) {
					WorkEndCheck();
					return true;
				} else {
					Toast.makeText(this,
							"'뒤로'버튼을 한번더 클릭 하시면 종료됩니다.", Toast.LENGTH_SHORT)
							.show();
					// Counts down one second, ticking every millisecond with an empty onTick, then
					// arms the exit dialog.
					CntTimer timer = new CntTimer(1000 * 1, 1);
					timer.start();
				}
				break;
			}
		}
		return false;
	}

	/**
	 * Stops the forced-dispatch chime and clears the pending compulsion kind and uid in both Intro
	 * and the "pref_delivery_rider" preferences.
	 */
	private void CompulsionCheckStop() {
		sHandlerChk2 = false;
		Intro.str_KEY_CheckCompulsion = "";

		SharedPreferences pref = getSharedPreferences("pref_delivery_rider", MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();

		editor.putString("str_KEY_CheckCompulsion", "");
		editor.putString("str_KEY_CheckCompulsion_uid", "");
		editor.commit();
	}

	// 시스템 정보 버전작업
	private void openStrictModeByVersion() {
		final float android_version;

		android_version = (float) 3.0;
		if (android_version > 2.3) {
			StrictMode
					.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
							.detectDiskReads().detectDiskWrites()
							.detectNetwork() // or .detectAll() for all
												// detectable problems
							.penaltyLog().build());
			// penaltyDeath ends the process on the first leaked SQLite object.
			StrictMode
					.setVmPolicy(new StrictMode.VmPolicy.Builder()
							.detectLeakedSqlLiteObjects()
							.penaltyLog() // 스트릭트 관련 내용을 로그로 남깁니다.
							.penaltyDeath().build());
		}
	}

	/**
	 * onUserLeaveHint runs just before onPause when the user leaves, so HOMEClick is true only
	 * between those two callbacks.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if (HOMEClick) {
			HOMEClick = false;
		}
	}

	/**
	 * Marks that the user is leaving by choice, for example with the home key; onPause clears the
	 * mark right away.
	 */
	@Override
	protected void onUserLeaveHint() {
		Log.d("홈", "HOME Click!!");
		super.onUserLeaveHint();
		HOMEClick = true;
	}

	// ///////////////////////////////////////////////////////////////////////
	// 사운드 관련 소스
	// ///////////////////////////////////////////////////////////////////////
	private void initSound() {

		// The pool is created once with up to five streams and then reused; loads happen on each
		// onResume.
		if (sound_pool == null) {
			// maxStreams: 입체 음향 스트림의 최대 갯수
			// streamType: 입체음향 스트림 타입(일반적으로 STREAM_MUSIC)
			// srcQuality: 샘플링 변환기의 품질({0 == 기본값}, 보장된 품질은 현재 없음)
			sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		}
		// pool: SoundPool 객체
		// context:
		// resId: 리그 resource 식별자
		// priority: 부여되는 우선 순위(현재는 사용하지 않음)

		if (KEY_VALUE_023.equalsIgnoreCase("UP")) {
			// Each KEY_VALUE_023 value loads its own set of three sounds. Any other value loads
			// nothing and leaves the ids as they were, so playSound plays either older samples or
			// nothing.
			sound_beep = sound_pool.load(getApplicationContext(),
					R.raw.doorbell, 1);
			sound_beep_2 = sound_pool.load(getApplicationContext(),
					R.raw.order, 1);
			sound_beep2 = sound_pool.load(getApplicationContext(),
					R.raw.ordercancel, 1);
		} else if (KEY_VALUE_023.equalsIgnoreCase("CENTER_UP")) {
			sound_beep = sound_pool.load(getApplicationContext(),
					R.raw.doorbell10, 1);
			sound_beep_2 = sound_pool.load(getApplicationContext(),
					R.raw.order10, 1);
			sound_beep2 = sound_pool.load(getApplicationContext(),
					R.raw.ordercancel10, 1);
		} else if (KEY_VALUE_023.equalsIgnoreCase("CENTER_DOWN")) {
			sound_beep = sound_pool.load(getApplicationContext(),
					R.raw.doorbell20, 1);
			sound_beep_2 = sound_pool.load(getApplicationContext(),
					R.raw.order20, 1);
			sound_beep2 = sound_pool.load(getApplicationContext(),
					R.raw.ordercancel20, 1);
		} else if (KEY_VALUE_023.equalsIgnoreCase("DOWN")) {
			sound_beep = sound_pool.load(getApplicationContext(),
					R.raw.doorbell30, 1);
			sound_beep_2 = sound_pool.load(getApplicationContext(),
					R.raw.order30, 1);
			sound_beep2 = sound_pool.load(getApplicationContext(),
					R.raw.ordercancel30, 1);
		}
	}

	/**
	 * Static, so socket and list code can call it without an instance. "1" plays the beep and "2"
	 * plays the cancel sound at full volume, once, at normal rate. A null pool or any other error
	 * is ignored.
	 */
	public static void playSound(String pt) {
		try {

			if (pt.equalsIgnoreCase("1")) {
				sound_pool.play(sound_beep, 1, 1, 0, 0, 1);
			} else if (pt.equalsIgnoreCase("2")) {
				sound_pool.play(sound_beep2, 1, 1, 0, 0, 1);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stops the chime and removes both runnables from the current sHandler, stops the services and
	 * disconnects the socket before the framework teardown.
	 */
	@Override
	protected void onDestroy() {
		sHandlerChk2 = false;
		if (sRunnable != null) {
			// Only callbacks on the current sHandler are removed; if btnCompulsion replaced it,
			// runnables already queued on the old Handler are not removed.
			sHandler.removeCallbacks(sRunnable);
		}
		if (sRunnable2 != null) {
			sHandler.removeCallbacks(sRunnable2);
		}

		stopEmptyService();
		stopService();
		try {
			disconnect();
		} catch (Exception e) {

		}
		super.onDestroy();
	}
}
