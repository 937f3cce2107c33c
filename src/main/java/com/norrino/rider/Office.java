/*
 * Rider menu screen. BTN_ID and BTN_CLASS are parallel arrays, so button n opens the screen at
 * index n with CLEAR_TOP. A null class opens printSetting instead. printSetting edits the print
 * server IP and port in the printSetting preferences, stored as strings with 9090 as the default
 * port.
 */
package com.norrino.rider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * 기사 메뉴. 버튼 순서대로 각 화면을 열고, 마지막 버튼은 프린트 서버 IP/PORT 를 설정한다.
 */
public class Office extends Activity {

	/**
	 * Must keep the same length and order as BTN_CLASS, since the loop indexes both arrays by n.
	 */
	private static final int[] BTN_ID = { R.id.imageButton1, R.id.imageButton2, R.id.imageButton3,
			R.id.imageButton4, R.id.imageButton5, R.id.imageButton6, R.id.imageButton7, R.id.imageButton8,
			R.id.imageButton9 };
	// null = 프린터설정 (화면 대신 설정창)
	private static final Class<?>[] BTN_CLASS = { RiderInfo.class, TodayState.class, Setup.class,
			Support.class, OrderListFind.class, CardMain.class, CardSalesWebview.class, Payment.class, null };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.office);

		for (int n = 0; n < BTN_ID.length; n++) {
			// Copied into a final local so each listener keeps its own target.
			final Class<?> target = BTN_CLASS[n];
			Button btn = (Button) findViewById(BTN_ID[n]);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (target == null) {
						printSetting();
					} else {
						Intent i = new Intent(Office.this, target);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
				}
			});
		}
	}

	// 네트워크 프린트 서버 설정 (CardPrint, CardCancelPrint, CardReceiptPrint 가 읽는다)
	private void printSetting() {
		final SharedPreferences pref = getSharedPreferences("printSetting", MODE_PRIVATE);
		final EditText edIp = new EditText(this);
		final EditText edPort = new EditText(this);
		edIp.setHint("IP");
		edIp.setText(pref.getString("SET_ip", ""));
		edPort.setHint("PORT");
		// Gives a number-only keyboard, but the value is still stored as a string.
		edPort.setInputType(InputType.TYPE_CLASS_NUMBER);
		edPort.setText(pref.getString("SET_port", "9090"));
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(edIp);
		ll.addView(edPort);

		new AlertDialog.Builder(this).setTitle("프린터설정").setView(ll)
				.setPositiveButton("저장", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 포트는 정수로 읽히므로 비어 있으면 기본값
						String port = edPort.getText().toString().trim();
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("SET_ip", edIp.getText().toString().trim());
						// For example, an empty field saves 9090, and 9100 is saved as typed. The
						// IP is saved as typed, even if empty.
						editor.putString("SET_port", port.equalsIgnoreCase("") ? "9090" : port);
						editor.commit();
						Toast.makeText(Office.this, "저장되었습니다.", Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton("취소", null).show();
	}
}
