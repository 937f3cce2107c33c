/*
 * Shows one delivery order to a rider from the intent extras and lets the rider claim it, call the
 * store or open the start and arrival points on a map. On creation a background lookup of the
 * order's state runs; if the order is no longer open, the screen closes. The claim button posts
 * call_process 6 to the server through SendPost, and a completed request broadcasts a MESG line
 * through MainActivity, reloads its list and closes this screen. The flags CallProcessChk and
 * CallProcess are shared between the click handler and SendPost.
 */
package com.norrino.rider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListDetail extends Activity {

	TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv11, tv12, tv13,
			tv14;
	ImageButton btncall, btnmap1, btnmap2;
	Button btncallprocess, btncallwait;
	CheckBox cb05, cb06, cb07, cb08, cb09;

	/**
	 * Filled once in onCreate from the extras of the same names and read afterwards by the click
	 * handlers and both background tasks.
	 */
	String ITEM_UID, ITEM_WDATE, ITEM_WTIME, ITEM_ORDER_SECTION_KR,
			ITEM_ORDER_SECTION, ITEM_STORE_ID, ITEM_STORE_NM, ITEM_START_CUSTOM,
			ITEM_METHOD_TYPE_KR, ITEM_METHOD_TYPE, ITEM_ARRIVE_CUSTOM,
			ITEM_ORDER_LENGTH, ITEM_EM_TEL, ITEM_START_CUSTOM_POSITION,
			ITEM_START_CUSTOM_ADDR, ITEM_START_CUSTOM_DETAIL_INFO,
			ITEM_ARRIVE_CUSTOM_POSITION, ITEM_ARRIVE_CUSTOM_ADDR,
			ITEM_ARRIVE_CUSTOM_DETAIL_INFO, ITEM_PRODUCT_FEE, ITEM_COMTEL,
			ITEM_ORDER_PRODUCT, ITEM_DELIVERY_FEE, ITEM_ORDER_BUY_TYPE,
			ITEM_ORDER_BUY_TYPE_KR;

	/**
	 * These start as "" but onCreate overwrites each with getStringExtra, so the empty default
	 * does not survive when an extra is absent.
	 */
	String ITEM_VAN_NUM = "", ITEM_GROUP_ORDER = "", ITEM_STORE_CARD = "",
			ITEM_ORDER_SPEED = "", ITEM_STORE_MEMO = "",
			ITEM_OPERATING_TIME = "", ITEM_DELIVERY_MEMO = "";
	String ITEM_VAN_COM;

	/**
	 * Set to "6" by the claim button before SendPost starts; executeClient sends it as the
	 * call_process field.
	 */
	String CallProcess = "";
	boolean CallProcessChk = false;
	boolean CallProcessVeiw = false;

	/**
	 * Holds the CallList array from the last detail lookup.
	 */
	JSONArray jName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Records this screen's name in a static field shared with MainActivity.
		MainActivity.TOPTITLE = "OrderListDetail";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_order2);
		tv1 = (TextView) findViewById(R.id.textView1);
		tv2 = (TextView) findViewById(R.id.textView2);
		tv3 = (TextView) findViewById(R.id.textView3);
		tv4 = (TextView) findViewById(R.id.textView4);
		tv5 = (TextView) findViewById(R.id.textView5);
		tv6 = (TextView) findViewById(R.id.textView6);
		tv7 = (TextView) findViewById(R.id.textView7);
		tv8 = (TextView) findViewById(R.id.textView8);
		tv9 = (TextView) findViewById(R.id.textView9);
		tv11 = (TextView) findViewById(R.id.quicktextView11);
		tv12 = (TextView) findViewById(R.id.quicktextView12);
		tv13 = (TextView) findViewById(R.id.quicktextView13);
		tv14 = (TextView) findViewById(R.id.textView14);
		btncallprocess = (Button) findViewById(R.id.btncallprocess);
		btncallwait = (Button) findViewById(R.id.btncallwait);
		btncall = (ImageButton) findViewById(R.id.btncall);
		btnmap1 = (ImageButton) findViewById(R.id.btnmap1);
		btnmap2 = (ImageButton) findViewById(R.id.btnmap2);

		Intent i = this.getIntent();

		// 인텐트로 전달된 주문 정보 읽기
		ITEM_UID = i.getStringExtra("ITEM_UID");
		ITEM_WDATE = i.getStringExtra("ITEM_WDATE");
		ITEM_WTIME = i.getStringExtra("ITEM_WTIME");
		ITEM_ORDER_SECTION = i.getStringExtra("ITEM_ORDER_SECTION");
		ITEM_ORDER_SECTION_KR = i.getStringExtra("ITEM_ORDER_SECTION_KR");
		ITEM_STORE_ID = i.getStringExtra("ITEM_STORE_ID");
		ITEM_STORE_NM = i.getStringExtra("ITEM_STORE_NM");
		ITEM_START_CUSTOM = i.getStringExtra("ITEM_START_CUSTOM");
		ITEM_METHOD_TYPE = i.getStringExtra("ITEM_METHOD_TYPE");
		ITEM_METHOD_TYPE_KR = i.getStringExtra("ITEM_METHOD_TYPE_KR");
		ITEM_ARRIVE_CUSTOM = i.getStringExtra("ITEM_ARRIVE_CUSTOM");
		ITEM_ORDER_LENGTH = i.getStringExtra("ITEM_ORDER_LENGTH");
		ITEM_EM_TEL = i.getStringExtra("ITEM_EM_TEL");
		ITEM_START_CUSTOM_POSITION = i
				.getStringExtra("ITEM_START_CUSTOM_POSITION");
		ITEM_ARRIVE_CUSTOM_POSITION = i
				.getStringExtra("ITEM_ARRIVE_CUSTOM_POSITION");
		ITEM_PRODUCT_FEE = i.getStringExtra("ITEM_PRODUCT_FEE");
		ITEM_ARRIVE_CUSTOM_ADDR = i.getStringExtra("ITEM_ARRIVE_CUSTOM_ADDR");
		ITEM_ARRIVE_CUSTOM_DETAIL_INFO = i
				.getStringExtra("ITEM_ARRIVE_CUSTOM_DETAIL_INFO");
		ITEM_START_CUSTOM_ADDR = i.getStringExtra("ITEM_START_CUSTOM_ADDR");
		ITEM_START_CUSTOM_DETAIL_INFO = i
				.getStringExtra("ITEM_START_CUSTOM_DETAIL_INFO");
		ITEM_COMTEL = i.getStringExtra("ITEM_COMTEL");
		ITEM_ORDER_PRODUCT = i.getStringExtra("ITEM_ORDER_PRODUCT");
		ITEM_DELIVERY_FEE = i.getStringExtra("ITEM_DELIVERY_FEE");
		ITEM_ORDER_BUY_TYPE = i.getStringExtra("ITEM_ORDER_BUY_TYPE");
		ITEM_ORDER_BUY_TYPE_KR = i.getStringExtra("ITEM_ORDER_BUY_TYPE_KR");
		ITEM_GROUP_ORDER = i.getStringExtra("ITEM_GROUP_ORDER");
		ITEM_STORE_CARD = i.getStringExtra("ITEM_STORE_CARD");
		ITEM_ORDER_SPEED = i.getStringExtra("ITEM_ORDER_SPEED");
		ITEM_STORE_MEMO = i.getStringExtra("ITEM_STORE_MEMO");
		ITEM_OPERATING_TIME = i.getStringExtra("ITEM_OPERATING_TIME");
		ITEM_DELIVERY_MEMO = i.getStringExtra("ITEM_DELIVERY_MEMO");
		ITEM_VAN_COM = i.getStringExtra("ITEM_VAN_COM");
		ITEM_VAN_NUM = i.getStringExtra("ITEM_VAN_NUM");

		try {
			// The lookup starts before the views are filled, but its onPostExecute runs on the UI
			// thread only after onCreate returns, so it may close a screen that has already been
			// shown.
			new JSONParseCallView().execute();
		} catch (Exception e) {
		}
		// 데이터 셋팅 부분
		Log.d("======>", "===>" + ITEM_START_CUSTOM_POSITION + "------------------" + ITEM_ARRIVE_CUSTOM_POSITION);
		tv3.setText(ITEM_WTIME); // 오더 넣은 시간
		tv1.setText(ITEM_STORE_NM); // 상호명
		tv2.setText(ITEM_START_CUSTOM_ADDR); // 발송지 주소
		tv4.setText(ITEM_ARRIVE_CUSTOM_ADDR); // 도착지 주소
		// The distance gets a unit suffix, for example "3.2" shows as "3.2Km".
		tv5.setText(ITEM_ORDER_LENGTH + "Km"); // 총거리
		tv6.setText(ITEM_PRODUCT_FEE); // 라이더요금

		tv11.setText(ITEM_ORDER_PRODUCT); // 배달(거래) 내용
		tv12.setText(ITEM_DELIVERY_MEMO); // 요구사항
		tv14.setText(ITEM_DELIVERY_FEE); // 총합계요금

		// Payment codes 1, 2 and 3 select the cash, card and online messages; any other code
		// blanks the line. These comparisons call methods on the extras directly, so the caller
		// must supply each of them.
		if (ITEM_ORDER_BUY_TYPE.equalsIgnoreCase("1")) {
			tv7.setText("현금결제를 요청하였습니다.");
		} else if (ITEM_ORDER_BUY_TYPE.equalsIgnoreCase("2")) {
			tv7.setText("카드결제를 요청하였습니다.");
		} else if (ITEM_ORDER_BUY_TYPE.equalsIgnoreCase("3")) {
			tv7.setText("온라인결제 되었습니다.");
		} else {
			tv7.setText("");
		}
		// Only "0" and "1" are handled; any other value leaves tv8 as the layout set it.
		if (ITEM_GROUP_ORDER.equalsIgnoreCase("0")) {
			tv8.setText("");
		} else if (ITEM_GROUP_ORDER.equalsIgnoreCase("1")) {
			tv8.setTextColor(Color.RED);
			tv8.setText("묶음주문입니다.");
		}
		if (ITEM_STORE_CARD.equalsIgnoreCase("0")) {
			tv9.setText("");
		} else if (ITEM_STORE_CARD.equalsIgnoreCase("1")) {
			tv9.setTextColor(Color.RED);
			tv9.setText("상점 카드결제기");
		}
		// "0" shows the immediate marker. Any other non-empty value gets a minutes suffix, for
		// example "15" becomes "15분", and an empty value is shown empty.
		if (ITEM_OPERATING_TIME.equalsIgnoreCase("0")) {
			tv13.setText("즉");
		} else {
			if (!ITEM_OPERATING_TIME.equalsIgnoreCase("")) {
				ITEM_OPERATING_TIME = ITEM_OPERATING_TIME + "분";
			}
			tv13.setText(ITEM_OPERATING_TIME);
		}

		// CallProcessChk is set before the request and cleared only when the request fails, so
		// repeated taps send one request only and a failed request can be sent again.
		btncallprocess.setOnClickListener(new OnClickListener() { // 콜처리 요청 (call_process 6)
			@Override
			public void onClick(View v) {
				// 한 번만 전송
				if (!CallProcessChk) {
					btncallprocess.setEnabled(true);
					CallProcessChk = true;
					// The same code 6 is also written directly into the broadcast built in
					// SendPost.onPostExecute.
					CallProcess = "6";
					Log.d("======>", "===>Intro.NETWORT_Chk------------------" + Intro.NETWORT_Chk);
					
					try {
						new SendPost().execute();
					} catch (Exception e) {
					}

				}
			}
		});
		// Closes the screen without sending any request.
		btncallwait.setOnClickListener(new OnClickListener() { // 화면 닫기
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btncall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL dials the store number at once rather than opening the dialer, which
				// needs the CALL_PHONE permission.
				startActivity(new Intent("android.intent.action.CALL", Uri
						.parse("tel:" + ITEM_COMTEL.toString())));
			}
		});
		btnmap1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A position of ten characters or fewer is treated as having no GPS data, so an
				// alert is shown instead of the map.
				if (ITEM_START_CUSTOM_POSITION.length() > 10) {
					Intent i = new Intent(OrderListDetail.this, DaumMap.class);
					// CLEAR_TOP reuses an existing DaumMap already in the task instead of stacking
					// a second one.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("ITEM_GPS", ITEM_START_CUSTOM_POSITION);
					i.putExtra("ITEM_MSG", ITEM_START_CUSTOM_ADDR);
					startActivity(i);
				} else {
					goAlert("도찾기 지도 보기", " GPS 정보가 존재하지 않습니다.");
				}
			}
		});

		btnmap2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ITEM_ARRIVE_CUSTOM_POSITION.length() > 10) {
					Intent i = new Intent(OrderListDetail.this, DaumMap.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("ITEM_GPS", ITEM_ARRIVE_CUSTOM_POSITION);
					i.putExtra("ITEM_MSG", ITEM_ARRIVE_CUSTOM_ADDR);
					startActivity(i);
				} else {
					goAlert("도찾기 지도 보기", " GPS 정보가 존재하지 않습니다.");
				}
			}
		});

	}

	/**
	 * Shows a dialog that cannot be dismissed by back or outside taps; only its Close button
	 * dismisses it.
	 */
	private void goAlert(String strTitle, String strMsg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(strTitle);
		alert.setMessage(strMsg);
		alert.setCancelable(false);
		alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		alert.show();
	}

	/**
	 * Sends the claim request off the UI thread and, once it completes, notifies other clients and
	 * closes the screen.
	 */
	private class SendPost extends AsyncTask<Void, Void, String> {
		/**
		 * Holds the reply body. It stays empty when the request fails or times out.
		 */
		String result_call = "";

		/**
		 * Runs on a worker thread; its return value is handed to onPostExecute on the UI thread.
		 */
		protected String doInBackground(Void... unused) {
			return executeClient();
		}

		protected void onPostExecute(String result) {
			// A failed or timed-out request keeps the screen open, so the rider can claim again.
			if (result == null) {
				CallProcessChk = false;
				return;
			}
			// The broadcast is sent whatever the server replied. For example, rider r1, store
			// s9, order 123, agency a1 and groups g give "MESG|r1|ALL|6|s9|123|a1|g".
			String msg = "MESG";

			msg += "|" + Intro.LOGIN_ID;
			msg += "|ALL";
			msg += "|" + "6";
			msg += "|" + ITEM_STORE_ID;
			msg += "|" + ITEM_UID;
			msg += "|" + Intro.AGENCY_ID;
			msg += "|" + Intro.KEY_GROUPS_D;

			((MainActivity) MainActivity.mContext).sendMessage(msg);
			// 이미 다른 기사분이 콜처리 했습니다. ////////////////////
			if (result_call.equalsIgnoreCase("NO")) {
				// "NO" means another rider claimed the order and "NO2" that it was cancelled; any
				// other reply shows no toast but still closes the screen.
				Toast.makeText(OrderListDetail.this, "이미 다른 기사분이 콜처리 했습니다.",
						Toast.LENGTH_LONG).show();
			} else if (result_call.equalsIgnoreCase("NO2")) {
				Toast.makeText(OrderListDetail.this, "이미 취소처리 되었습니다.",
						Toast.LENGTH_LONG).show();
			}
			// Resets the list type to 0 and reloads MainActivity's list so the claimed order is
			// refreshed before this screen closes.
			MainActivity.OrderTypes = 0;
			((MainActivity) MainActivity.mContext).btnReload();
			finish();
		}

		public String executeClient() {
			// Form fields: the mode, order uid, call_process code, this phone's number and the
			// rider's login id.
			ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
			String uid = ITEM_UID;
			String admin_tel = Intro.MyPhoneNumber;
			post.add(new BasicNameValuePair("mode", "app_call_ok"));
			post.add(new BasicNameValuePair("uid", uid));
			post.add(new BasicNameValuePair("call_process", CallProcess));
			post.add(new BasicNameValuePair("admin_tel", admin_tel));
			post.add(new BasicNameValuePair("rider_id", Intro.LOGIN_ID));

			// Logs the same fields in query-string form.
			Log.d("저장시키는 값>>>",
					new StringBuffer().append("mode=app_call_ok").append("&uid=")
							.append(uid).append("&call_process=")
							.append(CallProcess).append("&admin_tel=")
							.append(admin_tel).append("&rider_id=")
							.append(Intro.LOGIN_ID).toString());

			HttpClient client = new DefaultHttpClient();

			HttpParams params = client.getParams();
			// Both the connect and read limits are 5000 ms; exceeding either raises an
			// IOException, which ends in a null result.
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 5000);

			HttpPost httpPost = new HttpPost(Intro.TUrl + "/orders_query.php");

			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(post,
						HTTP.UTF_8);
				httpPost.setEntity(entity);

				HttpResponse httpresponse = client.execute(httpPost);
				HttpEntity resEntity = httpresponse.getEntity();
				// The reply body goes into result_call, which onPostExecute reads after
				// doInBackground has finished.
				result_call = EntityUtils.toString(resEntity).toString();
				Log.d("결과값2==>", "==============");
				// Returns the charset of the request form entity, not the reply; onPostExecute
				// only checks it for null to tell a completed request from a failed one.
				return EntityUtils.getContentCharSet(entity);
			} catch (ClientProtocolException e) {
				Log.d("결과값에러1==>", "" + e);
				e.printStackTrace();

			} catch (IOException e) {
				Log.d("결과값에러2==>", "" + e);
				e.printStackTrace();

			}
			// Reached only after an exception, which signals failure to onPostExecute.
			return null;
		}
	}

	/**************************************************************************
	 * JSON 조회
	 ***************************************************************************/
	private class JSONParseCallView extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Fetches the order's current detail as JSON; onPostExecute closes the screen when the
		 * order is no longer in state 4.
		 */
		@Override
		protected JSONObject doInBackground(String... args) {
			JSONParser jParser = new JSONParser();
			// The base URL already ends in "?", so order 123 gives
			// ".../orders_2_call_j01_detail.php?&order_uid=123".
			String s_url = Intro.TUrl+ "/xml/orders_2_call_j01_detail.php?";
			s_url = s_url + "&order_uid=" + ITEM_UID;

			return jParser.getJSONFromUrl(s_url);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			CallProcessVeiw = false;
			// A null result leaves the screen open with the data from the extras.
			if (json != null) {
				try {
					jName = json.getJSONArray("CallList");

					for (int i = 0; i < jName.length(); i++) { // order_state가 4가 아니면
																// 이미 처리된 주문
						if (!jName
								.getJSONObject(i)
								.getString("order_state")
								.trim()
								.equalsIgnoreCase("4")) {
							// The first entry whose trimmed state is not "4" closes the screen;
							// for example " 5 " trims to "5" and triggers it, while " 4 " does
							// not.
							CallProcessVeiw = false;
							try {
								// Any exception from reloading the list is ignored, so the toast
								// and finish still run.
								MainActivity.OrderTypes = 0;
								((MainActivity) MainActivity.mContext)
										.btnReload();
							} catch (Exception e) {
							}

							Toast.makeText(OrderListDetail.this,
									"이미 다른 기사분이 콜처리 했습니다.",
									Toast.LENGTH_LONG).show();
							finish();
							return;

						}
					}
				} catch (JSONException e) {
					// A parse error is only logged; the screen stays open.
					e.printStackTrace();
					Log.e("JSON Parser", "Error parsing data [" + e.getMessage() + "] " + json);
				}
			}
		}
	}

}
