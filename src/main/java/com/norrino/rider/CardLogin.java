/*
 * Passes an incoming payment request on to the card payment screen once the server has confirmed
 * the merchant. onCreate copies the request extras into static fields and Intro keys, then picks
 * the next card transaction number. onStart shows a non-cancelable progress dialog, starts
 * CallLogin in the background and schedules a check 1.5 seconds later. CallLogin stores the
 * merchant record in Intro and posts 0 or 1 to cHandler, which sets m_bnLogin. The delayed checks
 * read that flag, retry once after 3 more seconds, and then either open FreePayMain with the
 * merchant and payment data or show a closing alert.
 */
package com.norrino.rider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardLogin extends Activity {
	
	//카드단말기 연동을 위한 변수선언
    public static Activity AActivity;
	/**
	 * Request values are kept in static fields so they outlive this instance; onCreate overwrites
	 * them each time, with null for any extra the caller did not send.
	 */
	public static String str_AGENCY_ID ="";		// 프랜차이즈 업체코드
	public static String str_STORE_ID ="";		// 가맹점ID
	public static String str_COMNUMBER ="";		// 사업자번호
	public static String str_PRODUCT_FEE ="";
	public static String str_PRODUCT_FEE_TAX ="";  //부가세 제외 금액
	public static String str_BuyType =""; 			// 할부여부
	public static String str_Type ="";
	public static String str_ORDER_UID ="";			// 거래일련번호
	public static String str_PointCardY =""; 		// 포인트 사용유무 Y
	public static boolean WDATE_DDAY=false;
	Context context;
	
	private ProgressDialog dialogShow;
	JSONArray db_record = null;
	/**
	 * Login result flag, written only by cHandler and read by both delayed checks; it stays false
	 * until CallLogin's result message has been handled.
	 */
	private Boolean m_bnLogin=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);

		//카드단말기 연동을 위한 부분
		AActivity = this;
		Intent i = getIntent();
		str_AGENCY_ID = i.getStringExtra("str_AGENCY_ID");
		str_STORE_ID = i.getStringExtra("str_STORE_ID");
		str_COMNUMBER = i.getStringExtra("str_COMNUMBER");
		str_PRODUCT_FEE = i.getStringExtra("str_PRODUCT_FEE");
		str_PRODUCT_FEE_TAX = i.getStringExtra("str_PRODUCT_FEE_TAX");
		str_BuyType = i.getStringExtra("str_BuyType");
		str_Type = i.getStringExtra("str_Type");
		// The order number arrives under the key str_Uid and is forwarded under the same key.
		str_ORDER_UID = i.getStringExtra("str_Uid");
		str_PointCardY = i.getStringExtra("str_PointCardY");

		Intro.KEY_AGENCY_ID =str_AGENCY_ID;
		Intro.KEY_STORE_ID = str_STORE_ID;
		Intro.KEY_PointCardY = str_PointCardY;

		// The transaction number starts from the current time as an hour-minute number and must
		// move past the stored one. At 14:05 with 1410 stored, ct is 1405, which is not greater,
		// so 1411 is used. A stored 9999 wraps to 1, and an empty stored value counts as 0, so the
		// time is used.
		java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat ("HHmm", Locale.KOREA);
		Date currentTime = new Date ();
		String card_tranno = formatter.format (currentTime);				// 거래번호 초기값
		String cardTranno = Intro.KEY_CARD_TRAN_NO;				// 거래번호 초기값

		if(cardTranno.equalsIgnoreCase("")){
			cardTranno = "0";
		}

		// Both values must be numeric text; otherwise parseInt throws NumberFormatException, which
		// onCreate does not catch.
		int ct = Integer.parseInt(card_tranno);
		int ct2 = Integer.parseInt(cardTranno );

		if(ct<=ct2){
			ct2 = ct2 + 1;
			if(ct2>9999){
				ct2=1;
			}
			card_tranno = String.valueOf(ct2);
		}

		// The chosen number is written back so the next request starts from it.
		Intro.KEY_CARD_TRAN_NO = card_tranno;
	}
	
	// ===== 정보 가져 오기 ======= //
	@Override
	protected void onStart() {
		super.onStart();
		
	    // showDialogPopup does nothing while a dialog is still open, so a repeated onStart keeps
	    // the existing dialog rather than stacking another.
	    showDialogPopup("가맹점 정보를 확인중 입니다\n잠시만 기다려 주세요");
		startDelayTimer(1500);
		try{
			new CallLogin().execute();
		}catch(Exception e){ }
	}
	
	 /**
	  * Only one progress dialog exists at a time: while one is showing, further calls are ignored,
	  * message included, until dismissDialogPopup clears the reference.
	  */
	 public void showDialogPopup(String _strMessage){
			if(dialogShow== null){
				dialogShow = new ProgressDialog(CardLogin.this);
				dialogShow.setMessage(_strMessage);
				dialogShow.setCancelable(false);
				dialogShow.show();
			}
		}
		public void dismissDialogPopup(){
			if(dialogShow != null){
				dialogShow.dismiss();
				dialogShow = null;
			}
		}

	/** 로그인 결과를 기다렸다가 결제 화면으로 이동, 아직 결과가 없으면 한 번 더 기다린다 */
	private void startDelayTimer(int nTime) {
		// The Handler is bound to the calling thread's looper, here the main thread, so run
		// executes on the UI thread after nTime ms.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				try{
				// If no result has arrived yet, one more check is scheduled 3 s later, giving the
				// server about 4.5 s in total before the failure alert.
				if (!m_bnLogin) {
			    	startDelayTimer2(3000);
				}else{
					
					dismissDialogPopup();
					
					Intent i = new Intent(CardLogin.this, FreePayMain.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    /* 카드 로그인 정보  */
					i.putExtra("str_AGENCY_ID", Intro.AGENCY_ID);
					// The store ID passed on is the comid returned by the server, not the one from
					// the incoming intent; the VAN code and number come from the same record.
					i.putExtra("str_STORE_ID", Intro.KEY_CARD_USER_ID);
				    i.putExtra("str_COMNUMBER", Intro.KEY_CARD_COMNUMBER);
				    i.putExtra("str_PRODUCT_FEE", str_PRODUCT_FEE);
				    i.putExtra("str_PRODUCT_FEE_TAX", str_PRODUCT_FEE_TAX);
				    i.putExtra("str_BuyType", str_BuyType);
				    i.putExtra("str_Type", str_Type);
				    i.putExtra("str_Uid", str_ORDER_UID);
				    i.putExtra("str_VAN_COM", Intro.KEY_CARD_VAN_CODE);
				    i.putExtra("str_VAN_NUM", Intro.KEY_CARD_CONFIRM_ID);
					startActivity(i);
					finish();
				}
				}catch(Exception e){
					goAlertDel("알림", "로그인 정보를 가져오지 못했습니다. \n "
							+"확인 후 다시 접속해 주세요.");
				}
			}
			
		}, nTime);
	}

	/**
	 * Final check. It always removes the progress dialog, then either alerts and closes or
	 * proceeds exactly as startDelayTimer does.
	 */
	private void startDelayTimer2(int nTime) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				try{
				dismissDialogPopup();
				if (!m_bnLogin) {
					goAlertDel("알림", "인터넷 연결이 원할하지 않아 로그인 정보를 가져오지 못헸습니다. \n "
							+"확인 후 다시 접속해 주세요.");
				}else {

					dismissDialogPopup();

					Intent i = new Intent(CardLogin.this, FreePayMain.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					/* 카드 로그인 정보  */
					i.putExtra("str_AGENCY_ID", Intro.AGENCY_ID);
					i.putExtra("str_STORE_ID", Intro.KEY_CARD_USER_ID);
					i.putExtra("str_COMNUMBER", Intro.KEY_CARD_COMNUMBER);
					i.putExtra("str_PRODUCT_FEE", str_PRODUCT_FEE);
					i.putExtra("str_PRODUCT_FEE_TAX", str_PRODUCT_FEE_TAX);
					i.putExtra("str_BuyType", str_BuyType);
					i.putExtra("str_Type", str_Type);
					i.putExtra("str_Uid", str_ORDER_UID);
					i.putExtra("str_VAN_COM", Intro.KEY_CARD_VAN_CODE);
					i.putExtra("str_VAN_NUM", Intro.KEY_CARD_CONFIRM_ID);
					startActivity(i);
					finish();

				}
				}catch(Exception e){
					goAlertDel("알림", "로그인 정보를 가져오지 못했습니다. \n "
							+"확인 후 다시 접속해 주세요.");
					}

			}
		}, nTime);
	}

	private void goAlertDel(String strTitle, String strMsg) {		
		// When CallLogin has already called finish after a failed lookup, isFinishing is true and
		// the alert is skipped, so the user sees only the toast.
		if (isFinishing()) return;
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(strTitle);
		alert.setMessage(strMsg);
		alert.setCancelable(false);
		// Closing the alert also finishes the activity, so the alert path always ends this screen.
		alert.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				finish();
			}
		});
		alert.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and asks MainActivity to reload with OrderTypes set to 1. Any
		// exception there, such as mContext not being a MainActivity, is ignored, and returning
		// false leaves the key to default handling as well.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:// 뒤로 키
				finish(); // 액티비티를 종료한다.
				try{
					MainActivity.OrderTypes = 1;
					((MainActivity) MainActivity.mContext).btnReload();;
				}catch(Exception e){
					
				}
				break;
			}
		}
		return false;
	}

	/**
	 * Fetches the merchant record for str_STORE_ID off the main thread. onPostExecute then runs on
	 * the main thread, fills Intro's card keys and reports the outcome to cHandler.
	 */
	private class CallLogin extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... args) {

			JSONParser jParser = new JSONParser();
			String s_url ="";
			// Getting JSON from URL
			s_url = Intro.TUrl + "/json/login_json.php?comid="+str_STORE_ID;
			Log.d("Login_Chk", "===>"+s_url );
			return jParser.getJSONFromUrl(s_url);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			int nLogin=0;
			String company_category="";
			String company_m_comuid="";
			String company_comuid="";
			String company_comid="";
			String company_mcode="";
			String company_checkno="";
			String company_comnumber="";
			String company_comname="";

			try {
				
				// Getting JSON Array from URL
				db_record = json.getJSONArray("login_check");

				// Every record overwrites the same Intro keys, so with several records the last
				// one wins.
				for (int i = 0; i < db_record.length(); i++) {
					JSONObject c = db_record.getJSONObject(i);
					
					// Storing values in vairable
					company_category = c.getString("category");
					company_category= company_category.trim();
					
					company_m_comuid =c.getString("m_comuid");
					company_m_comuid= company_m_comuid.trim();
					
					company_comuid = c.getString("comuid");
					company_comuid = company_comuid.trim();
					
					company_comid = c.getString("comid");
					company_comid= company_comid.trim();
					
					// The merchant name is decoded with the single-argument URLDecoder.decode,
					// which uses the platform default charset.
					company_comname = URLDecoder.decode(c.getString("comname").trim());
					
					company_mcode = c.getString("van_com");
					company_mcode = company_mcode.trim();
					
					company_checkno = c.getString("van_num");
					company_checkno = company_checkno.trim();
					
					company_comnumber = c.getString("comnumber");
					company_comnumber = company_comnumber.trim();
					
					String company_cardtranno = c.getString("card_tranno");
					company_cardtranno = company_cardtranno.trim();

					Intro.KEY_CARD_USER_ID = company_comid;
					Intro.KEY_CARD_CATEGORY_CODE = company_category;
					Intro.KEY_CARD_M_COM_UID = company_m_comuid;
					Intro.KEY_CARD_MCODE = company_mcode;
					// KEY_CARD_MCODE and KEY_CARD_VAN_CODE receive the same van_com value.
					Intro.KEY_CARD_VAN_CODE = company_mcode;
					Intro.KEY_CARD_COM_NAME = company_comname;
					Intro.KEY_CARD_COM_UID = company_comuid;
					Intro.KEY_CARD_CONFIRM_ID = company_checkno;
					Intro.KEY_CARD_COMNUMBER = company_comnumber;

				}
				
				// Failure means either no records, or "0" as comid, comuid, van_com or van_num in
				// the last record. On failure the request fields are cleared, a toast is shown and
				// the activity finishes.
				if(db_record.length() == 0 || company_comid.equalsIgnoreCase("0")||company_comuid.equalsIgnoreCase("0")||company_mcode.equalsIgnoreCase("0")||company_checkno.equalsIgnoreCase("0")){
					str_STORE_ID = "";
					str_PRODUCT_FEE = "";
					str_BuyType = "";
					Toast.makeText(CardLogin.this, "가맹점 정보를 가져오지 못했습니다. 다시해주세요1", Toast.LENGTH_LONG).show();
					nLogin = 1;
					finish();
				}
				
			}catch (Exception e) {
				str_STORE_ID = "";
				str_PRODUCT_FEE = "";
				str_BuyType = "";
				Toast.makeText(CardLogin.this, "가맹점 정보를 가져오지 못했습니다. 다시해주세요2", Toast.LENGTH_LONG).show();
				nLogin =1;
				finish();
			}
			
			// The result is posted in every case: message 0 marks success and 1 marks failure.
			Message msg = new Message();
			msg.what = nLogin;
			cHandler.sendMessage(msg);
			
		}
	}
	
	/**
	 * Created during construction on the main thread, so messages are handled there; message 0
	 * sets the flag to true and anything else sets it to false.
	 */
	Handler cHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				m_bnLogin = true;
			}
			else 
				m_bnLogin= false;
			}
	};
}
