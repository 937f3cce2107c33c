/*
 * Launcher activity that decides where the app starts and holds static state for the whole app.
 * onCreate records whether a network is available and restores a pending forced-dispatch entry. If
 * a user id is saved in pref_delivery_rider, it fills the login statics from the keys Login writes
 * and opens MainActivity; otherwise it opens Login. Other screens read and write these statics
 * directly, so their values last only as long as the process.
 */
package com.norrino.rider;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * 앱 시작 화면(런처). 앱 전체가 함께 쓰는 서버 주소, 로그인 정보, 결제 상태를 static 으로 들고 있다.
 */
public class Intro extends Activity {

	/** 배차 서버 주소 (끝에 '/' 없음) */
	public static final String TUrl = "http://orders.delivery.example";
	/** 배차 중계 소켓 */
	public static final String SOCKET_HOST = "orders.delivery.example";
	public static final int SOCKET_PORT = 7500;

	public static boolean DEBUG_MODE = false;
	public static boolean LogChkeck = false;

	// 로그인 정보
	public static String LOGIN_ID = "";
	public static String LOGIN_NAME = "";
	public static String AGENCY_ID = "";
	/**
	 * "1" marks a rider as logged in. It is set here from saved preferences or by Login after the
	 * server answers.
	 */
	public static String Login_Check = "0";
	/**
	 * Stored with putInt and read back with getInt; Login parses them from text.
	 */
	public static int Login_STime = 0;
	public static int Login_ETime = 0;
	public static String MY_PHONE = "";
	public static String MyPhoneNumber = "";
	public static String KEY_GROUPS = "0";
	public static String KEY_GROUPS_C = "";
	public static String KEY_GROUPS_D = "";
	public static String DRIVER_ORDER_CANCEL = "0";
	public static int MaxOrderCnt = 0;
	public static String KEY_POINT_RATE = "0";

	// 화면 / 배차 상태
	public static int OrderType1_Call = 0;
	public static int MCurrentPage = 1;
	public static boolean NETWORT_Chk = false;
	public static String str_KEY_CheckCompulsion = "";
	public static String str_KEY_CheckCompulsion_uid = "";
	public static Double GPS_LAT = 0.0;
	public static Double GPS_LON = 0.0;
	public static String GPS_ADDR = "";
	/**
	 * Holds the name of the card screen in front. HeadSetBroadCastReceiver compares it against
	 * fixed names, and "" matches none.
	 */
	public static String CurrentPage = "";
	public static String AccountDate = "";

	// 카드 가맹점 정보
	public static String KEY_AGENCY_ID = "";
	public static String KEY_STORE_ID = "";
	public static String KEY_PointCardY = "";
	public static String KEY_CARD_USER_ID = "";
	public static String KEY_CARD_CATEGORY_CODE = "";
	public static String KEY_CARD_M_COM_UID = "";
	public static String KEY_CARD_COM_UID = "";
	public static String KEY_CARD_MCODE = "";
	public static String KEY_CARD_VAN_CODE = "";
	public static String KEY_CARD_CONFIRM_ID = "";
	public static String KEY_CARD_COMNUMBER = "";
	public static String KEY_CARD_COM_NAME = "";
	public static String KEY_CARD_TRAN_NO = "";

	// 결제 결과
	public static String badalResult_value = "";
	public static String badalResult_Pay = "";
	public static String badalResult_PayType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);

		// Computed once at start; true if either Wi-Fi or mobile data is available.
		NETWORT_Chk = NetworkInfo.IsWifiAvailable(this) || NetworkInfo.Is3GAvailable(this);

		// 처리 중이던 강제배차와 저장된 로그인 정보를 불러온다
		SharedPreferences pref = getSharedPreferences("pref_delivery_rider", MODE_PRIVATE);
		// Restored whether or not a login is saved.
		str_KEY_CheckCompulsion = pref.getString("str_KEY_CheckCompulsion", "");
		str_KEY_CheckCompulsion_uid = pref.getString("str_KEY_CheckCompulsion_uid", "");

		Intent i = new Intent(this, Login.class);
		// An empty or missing saved id sends the user to Login. Any other value counts as a login
		// without checking the password again.
		if (!pref.getString("str_KEY_USER_ID", "").equalsIgnoreCase("")) {
			// MainActivity 는 onCreate 에서 바로 LOGIN_ID 로 콜 목록을 부르므로 먼저 채워 둔다
			LOGIN_ID = pref.getString("str_KEY_USER_ID", "");
			LOGIN_NAME = pref.getString("str_KEY_NAME", "");
			AGENCY_ID = pref.getString("str_KEY_AGENCY_ID", "");
			Login_STime = pref.getInt("str_KEY_LOGIN_STIME", 0);
			Login_ETime = pref.getInt("str_KEY_LOGIN_ETIME", 0);
			MY_PHONE = pref.getString("str_MY_PHONE", "");
			// The defaults match the fields' initial values, so a missing key leaves that value as
			// on a fresh start.
			KEY_GROUPS = pref.getString("str_KEY_GROUPS", "0");
			KEY_GROUPS_C = pref.getString("str_KEY_GROUPS_C", "");
			KEY_GROUPS_D = pref.getString("str_KEY_GROUPS_D", "");
			DRIVER_ORDER_CANCEL = pref.getString("str_DRIVER_ORDER_CANCEL", "0");
			MaxOrderCnt = pref.getInt("str_MaxOrderCnt", 0);
			KEY_POINT_RATE = pref.getString("str_KEY_POINT_RATE", "0");
			Login_Check = "1";
			i = new Intent(this, MainActivity.class);
		}
		startActivity(i);
		// Finishing removes the launcher from the back stack, so Back does not return to it.
		finish();
	}
}
