/*
 * Shows the result of an approved card payment and reports it to the server. onCreate reads the
 * payment extras and falls back to the payment screen when no card number was read. It defaults
 * the missing amount and installment months, stores the amount in Intro.badalResult_Pay, then
 * starts SendPost, which posts the order data to Intro.TUrl in the background. It then fills the
 * card number, comma-formatted total, installment months and approval number, and computes reward
 * points when a point card was used. The confirm button picks a random Intro.AccountDate, shows a
 * progress dialog and, two seconds later, opens CardPrint. The back key is ignored.
 */
package com.norrino.rider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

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

public class CardCardResult extends Activity {
	private ProgressDialog dialog;
	private String CardNumber;
	private String ConfirmNumber;
	private String PointCardNumber;
	private String PointPrice;
	private String ReadCardNumber;
	private String TmpCardNumber;
	private String MonthDiv;
	private String TypeOfBusiness;
	private String TTLPrice;
	private Timer timer;
	private String SignFilename;
	private Boolean ResultOk = false;

	public static Button audioIn;
	public static Button audioOut;

	ImageView imStateAudioPlug;
	TextView tvCardNum;
	TextView tvTTLPrice;
	TextView tvMonthDiv;
	TextView tvResult;
	TextView tvPoint;
	LinearLayout lvPoint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CardMain.TOPTITLE = "결제내역";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_card_result);

		Intro.CurrentPage = "card_result";

		Intent intent = getIntent();

		// ReadCardNumber is required and must be at least 16 characters long, because substring(0,
		// 16) is taken from it below.
		ReadCardNumber = intent.getStringExtra("ReadCardNumber");
		CardNumber = intent.getStringExtra("CardNumber");
		MonthDiv = intent.getStringExtra("MonthDiv");
		TTLPrice = intent.getStringExtra("TTLPrice");
		SignFilename = intent.getStringExtra("SignFilename");
		ConfirmNumber = intent.getStringExtra("ConfirmNumber");
		PointPrice = intent.getStringExtra("PointPrice");
		PointCardNumber = intent.getStringExtra("PointCardNumber");
		TypeOfBusiness = "1";

		// Input Data Check
		if (ReadCardNumber == null) {
			Toast.makeText(this, "알림 : 카드번호를 인식하지 못했습니다.", Toast.LENGTH_LONG).show();

			// The return stops the rest of onCreate, so no server post is sent and no views are
			// filled for an unread card.
			finish();
			Intent i = new Intent(this, CardCardPay.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			return;
		}

		// MonthDiv값이 없으면 0
		if (MonthDiv == null) {
			MonthDiv = "0";
		}

		// Intro.badalResult_Pay has to be set before SendPost starts below, because executeClient
		// sends it as pay_price.
		if (TTLPrice == null) {
			TTLPrice = "0";
			Intro.badalResult_Pay = TTLPrice;
		} else {
			Intro.badalResult_Pay = TTLPrice;
		}

		// -------------------------------------------------------------------------------------------------
		// 결제 결과를 서버로 전송
		try {
			// executeClient runs on a background thread; any exception thrown while starting the
			// task is ignored.
			new SendPost().execute();
		} catch (Exception e) {
		}

		// -------------------------------------------------------------------------------------------------
		// 이어폰 체크를 위한 부분.
		// -------------------------------------------------------------------------------------------------
		try {
			IntentFilter iFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");

			HeadSetBroadCastReceiver myReceiver = new HeadSetBroadCastReceiver();

			registerReceiver(myReceiver, iFilter);

		} catch (Exception e ) {
		}

		imStateAudioPlug = (ImageView) findViewById(R.id.imStateAudioPlug);
		audioIn = (Button) findViewById(R.id.AudioIn);
		audioOut = (Button) findViewById(R.id.AudioOut);

		audioIn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imStateAudioPlug.setBackgroundResource(R.drawable.lamp_on);
			}
		});

		audioOut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imStateAudioPlug.setBackgroundResource(R.drawable.lamp_off);
			}
		});

		lvPoint = (LinearLayout) findViewById(R.id.lvPoint);

		// TTLPrice must be plain integer text. "15000" becomes "15,000", and non-numeric text
		// throws NumberFormatException.
		TTLPrice = addComma(Integer.toString(Integer.parseInt(TTLPrice) * 1));

		TmpCardNumber = ReadCardNumber.substring(0, 16);

		tvCardNum = (TextView) findViewById(R.id.tvCardNum);
		tvTTLPrice = (TextView) findViewById(R.id.tvTTLPrice);
		tvMonthDiv = (TextView) findViewById(R.id.tvMonthDiv);
		tvResult = (TextView) findViewById(R.id.tvResult);
		tvPoint = (TextView) findViewById(R.id.tvPoint);

		tvPoint.setText("");
		// Points are computed only when a point card number was passed; otherwise tvPoint stays
		// empty.
		if (PointCardNumber != null) {
			if (PointPrice == null) {
				PointPrice = "0";
			}

			Integer p = 0;

			// When PointPrice does not parse as an integer, p stays 0 and only the payment total
			// counts.
			try {
				p = Integer.parseInt(PointPrice);
				Log.d("포인트금액>>>>>>>>>>>>>", PointPrice);
			} catch (Exception e) {
			}

			if (!PointCardNumber.equalsIgnoreCase("")) {
				// Removes the commas added above so the total can be parsed again; TTLPrice keeps
				// this comma-free form for the display further down.
				TTLPrice = TTLPrice.replace(",", "");

				Integer t = Integer.parseInt(TTLPrice) + p;
				Integer r = Integer.parseInt(Intro.KEY_POINT_RATE);
				// Points equal (total + points used) × rate% × 0.35. For example, t = 10000 and r
				// = 5 give 10000 × 0.05 × 0.35 = 175.0. Intro.KEY_POINT_RATE must be integer text.
				Double t1 = t * ((float) r / 100) * 0.35;

				Log.d("계산식1>>>>>>>>>>>>>", t.toString());
				Log.d("계산식2>>>>>>>>>>>>>", r.toString());
				Log.d("계산식3>>>>>>>>>>>>>", t1.toString());

				// intValue truncates toward zero, so 175.9 would show as 175.
				Integer rr = t1.intValue();

				Log.d("계산식4>>>>>>>>>>>>>", rr.toString());

				tvPoint.setText(rr.toString());
			} else {
				// An empty point card number shows zero points.
				tvPoint.setText("0");
			}
		}

		String PrnCardNum = CardNumber;

		CardNumber.length();

		tvCardNum.setText(PrnCardNum);
		tvTTLPrice.setText(TTLPrice + "원");

		tvMonthDiv.setText(MonthDiv);

		tvResult.setText(ConfirmNumber);

		Button btConfirm = (Button) findViewById(R.id.resultimageButton1);
		btConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = new ProgressDialog(CardCardResult.this);
				dialog.setMessage("잠시만 기다려 주세요.");
				dialog.setCancelable(false);
				dialog.show();

				// nextInt(10000000) returns 0 to 9,999,999. "%08d" pads it to eight digits, e.g.
				// 4821 becomes "00004821", so the first digit is always 0.
				Random random = new Random();
				int len = 10000000;
				int rand = random.nextInt(len);
				Intro.AccountDate = String.format("%08d", rand);

				// Runs on the Timer's thread. It opens CardPrint with the approval number, then
				// dismisses the progress dialog and finishes this screen.
				TimerTask myTask = new TimerTask() {
					@Override
					public void run() {

						Intent i = new Intent(CardCardResult.this, CardPrint.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("ConfirmNumber", ConfirmNumber);
						startActivity(i);

						dialog.cancel();
						finish();
					}
				};

				timer = new Timer();
				// The non-cancelable progress dialog blocks further taps during the 2000 ms wait;
				// timer keeps the latest Timer so onDestroy can cancel it.
				timer.schedule(myTask, 2000);
			}
		});
	}

	/**
	 * "Yes" closes this screen; "No" only closes the dialog.
	 */
	public void ConfirmAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(CardCardResult.this);
		builder.setMessage("승인이 나지 않았습니다. 승인을 취소하시겠습니까?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create();
	}

	/**
	 * The empty body swallows the back key, so this screen closes only through the confirm button.
	 */
	@Override
	public void onBackPressed() {
	}

	/***************************************************************
	 * 
	 * Method : addComma 설명 : 세 자리마다 콤마를 넣는다
	 * 
	 ***************************************************************/
	public static String addComma(String str) {
		// Reverses the digits, inserts a comma before every third character, then reverses back.
		// For example, "1234567" → "7654321" → "765,432,1" → "1,234,567"; an empty string returns
		// "".
		StringBuffer sb = new StringBuffer(str);
		StringBuffer rsb = new StringBuffer();

		sb = sb.reverse();
		for (int i = 0; i < str.length(); i++) {
			int p = i % 3;

			if (i > 0 && p == 0)
				rsb.append(",");

			rsb.append(sb.substring(i, i + 1));
		}
		return rsb.reverse().toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// timer is null until the confirm button has been pressed; the catch absorbs the
			// exception cancel() then throws.
			timer.cancel();
		} catch (Exception e) {

		}
	}

	/**
	 * ASyncTask 패턴을 사용한다.
	 */
	private class SendPost extends AsyncTask<Void, Void, String> {

		// doInBackground메소드 안에서는 화면에 표시되는 View를 조작하면 안된다
		@Override
		protected String doInBackground(Void... params) {
			// The network call runs here so it stays off the UI thread.
			return executeClient();
		}

		/**
		 * The returned value is not used.
		 */
		@Override
		protected void onPostExecute(String result) {

		}

		/**
		 * Post
		 */
		public String executeClient() {
			ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
			String admin_tel = Intro.MyPhoneNumber;
			String BuyType = "2";

			post.add(new BasicNameValuePair("mode", "app_call_ok"));
			post.add(new BasicNameValuePair("call_process", "8"));
			post.add(new BasicNameValuePair("admin_tel", admin_tel));
			post.add(new BasicNameValuePair("order_buy_type_real", BuyType));
			post.add(new BasicNameValuePair("rider_id", Intro.LOGIN_ID));
			post.add(new BasicNameValuePair("pay_price", Intro.badalResult_Pay));

			// 연결 HttpClient 객체 생성
			HttpClient client = new DefaultHttpClient();

			// 타임아웃 설정
			HttpParams params = client.getParams();
			// Both connecting and waiting for data give up after 5000 ms, which ends in the
			// IOException branch.
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 5000);

			// Post객체 생성
			HttpPost httpPost = new HttpPost(Intro.TUrl + "/orders_query.php");
			UrlEncodedFormEntity entity;

			try {
				// The form fields above are encoded as UTF-8 and posted to orders_query.php under
				// Intro.TUrl.
				entity = new UrlEncodedFormEntity(post, "UTF-8");

				// Post 전송
				httpPost.setEntity(entity);
				client.execute(httpPost);

				// Returns the charset of the request entity built above; the response from execute
				// is not kept.
				return EntityUtils.getContentCharSet(entity);
			} catch (ClientProtocolException e) {
				// Log exception
				e.printStackTrace();
			} catch (IOException e) {
				// Log exception
				e.printStackTrace();
			}

			// Reached only after a protocol or I/O failure, once the stack trace has been printed.
			return null;
		}
	} // SendPost
}
