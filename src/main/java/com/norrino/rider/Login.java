/*
 * Handles rider sign-in. The button checks that both fields are non-empty and starts CallLogin,
 * which fetches the login JSON off the UI thread. onPostExecute reads the first rider_login entry,
 * copies its fields into Intro's statics, and saves them under the keys Intro reads at the next
 * start. It then starts the app-server login on another thread, opens MainActivity and finishes. A
 * null response, a missing field or a parse error shows one failure alert, and nothing is written
 * to preferences.
 */
package com.norrino.rider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norrino.applserver.comunity.Maneger;
import com.norrino.applserver.data.UserData;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 기사 로그인. 성공하면 로그인 정보를 pref_delivery_rider 와 Intro 에 저장하고 메인 화면으로 간다.
 */
public class Login extends Activity {

	EditText edId, edPw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		edId = (EditText) findViewById(R.id.editText1);
		edPw = (EditText) findViewById(R.id.editText2);

		Button btnLogin = (Button) findViewById(R.id.button1);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both values are trimmed, so spaces around the id or password are dropped before
				// sending.
				String id = edId.getText().toString().trim();
				String pw = edPw.getText().toString().trim();
				if (id.equalsIgnoreCase("")) {
					Toast.makeText(Login.this, "아이디를 입력하십시오.", Toast.LENGTH_SHORT).show();
				} else if (pw.equalsIgnoreCase("")) {
					Toast.makeText(Login.this, "비밀번호를 입력하십시오.", Toast.LENGTH_SHORT).show();
				} else {
					new CallLogin().execute(id, pw);
				}
			}
		});
	}

	// 메시지 타이틀, 메시지, 그리고 확인 버튼을 가진 알림창
	private void goAlert(String strTitle, String strMsg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(strTitle);
		alert.setMessage(strMsg);
		alert.setCancelable(false);
		alert.setPositiveButton(" 닫 기 ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		alert.show();
	}

	private class CallLogin extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... args) {
			// The id and password go in the query string, encoded by the one-argument
			// URLEncoder.encode, which uses the platform default charset.
			String s_url = Intro.TUrl + "/json/rider_login.php?rider_id=" + URLEncoder.encode(args[0])
					+ "&rider_pw=" + URLEncoder.encode(args[1]);
			Log.d("Login", "===>" + s_url);
			// Returns null on any network or parse failure, and onPostExecute handles that case.
			return new JSONParser().getJSONFromUrl(s_url);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			try {
				// Runs on the UI thread. A null json throws here and takes the catch path to the
				// failure alert.
				JSONObject c = json.getJSONArray("rider_login").getJSONObject(0);
				// result 0 = 아이디/비밀번호 불일치
				if (!c.getString("result").trim().equalsIgnoreCase("1")) {
					goAlert("로그인 실패", "아이디 또는 비밀번호가 맞지 않습니다.");
					return;
				}
				Intro.LOGIN_ID = c.getString("rider_id").trim();
				// The name arrives URL-encoded and is decoded as UTF-8 before it is stored.
				Intro.LOGIN_NAME = URLDecoder.decode(c.getString("rider_name").trim(), "UTF-8");
				Intro.AGENCY_ID = c.getString("agency_id").trim();
				Intro.MY_PHONE = c.getString("htel").trim();
				// The times arrive as text and must parse as integers, or the whole login takes
				// the failure path.
				Intro.Login_STime = Integer.parseInt(c.getString("login_stime").trim());
				Intro.Login_ETime = Integer.parseInt(c.getString("login_etime").trim());
				Intro.KEY_GROUPS = c.getString("key_groups").trim();
				Intro.KEY_GROUPS_C = c.getString("key_groups_c").trim();
				Intro.KEY_GROUPS_D = c.getString("key_groups_d").trim();
				Intro.DRIVER_ORDER_CANCEL = c.getString("driver_order_cancel").trim();
				Intro.MaxOrderCnt = Integer.parseInt(c.getString("max_order_cnt").trim());
				Intro.KEY_POINT_RATE = c.getString("point_rate").trim();
				// This is the last statement in the try, so it runs only after every field above
				// has been read and parsed.
				Intro.Login_Check = "1";
			} catch (Exception e) {
				goAlert("로그인 실패", "로그인 정보를 가져오지 못했습니다. 다시 시도하십시오.");
				return;
			}

			// Intro 와 MainActivity.getPreferences 가 다시 읽는 값 (시간은 getInt 로 읽는다)
			SharedPreferences pref = getSharedPreferences("pref_delivery_rider", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("str_KEY_USER_ID", Intro.LOGIN_ID);
			editor.putString("str_KEY_NAME", Intro.LOGIN_NAME);
			editor.putString("str_KEY_AGENCY_ID", Intro.AGENCY_ID);
			editor.putInt("str_KEY_LOGIN_STIME", Intro.Login_STime);
			editor.putInt("str_KEY_LOGIN_ETIME", Intro.Login_ETime);
			editor.putString("str_MY_PHONE", Intro.MY_PHONE);
			editor.putString("str_KEY_GROUPS", Intro.KEY_GROUPS);
			editor.putString("str_KEY_GROUPS_C", Intro.KEY_GROUPS_C);
			editor.putString("str_KEY_GROUPS_D", Intro.KEY_GROUPS_D);
			editor.putString("str_DRIVER_ORDER_CANCEL", Intro.DRIVER_ORDER_CANCEL);
			editor.putInt("str_MaxOrderCnt", Intro.MaxOrderCnt);
			editor.putString("str_KEY_POINT_RATE", Intro.KEY_POINT_RATE);
			// commit writes synchronously before MainActivity starts, so a later start through
			// Intro sees these values.
			editor.commit();

			// 앱서버 로그인 (설정/지역 정보)
			UserData.getInstance().phone = Intro.MY_PHONE;
			// The app-server login runs on its own thread and is not awaited. A failure is only
			// logged and does not stop the move to MainActivity.
			new Thread() {
				public void run() {
					try {
						Maneger.getInstance(getApplicationContext()).C7001_login();
					} catch (Exception e) {
						Log.e("Login", "C7001_login " + e.toString());
					}
				}
			}.start();

			Intent i = new Intent(Login.this, MainActivity.class);
			// CLEAR_TOP reuses a MainActivity already in the task and closes the screens above it.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
	}
}
