/*
 * Shows a completion screen whose button text is refreshed with the latest address in
 * Intro.GPS_ADDR by a timer, set on the UI thread.
 */
package com.norrino.rider;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

public class OrderListFind extends Activity {
	Button btn1;

	private Timer mTimer;
	private TimerTask mTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_complete1);
		btn1 = (Button) findViewById(R.id.button1);
		
		mTask = new TimerTask() {

			@Override
			public void run() {
				// 뷰는 UI 스레드에서만 변경
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						btn1.setText(Intro.GPS_ADDR);
					}
				});
			}
		};
		mTimer = new Timer();
		// First run after 3000 ms, then every 5000 ms, for example at 3 s, 8 s and 13 s.
		mTimer.schedule(mTask, 3000, 5000);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further runs once the activity is destroyed.
		mTimer.cancel();
	}
}
