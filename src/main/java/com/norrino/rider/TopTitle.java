/*
 * A title bar that inflates topmenu into itself, sets its label and wires two buttons. The home
 * button starts MainActivity when MainActivity.TOPTITLE is anything but Main, and finishes the
 * current activity when it is Main. The work button calls setGotowork on the activity held in
 * MainActivity.mContext. Screens such as Support set TOPTITLE in their onCreate, and that value
 * decides which branch the home button takes.
 */
package com.norrino.rider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TopTitle extends LinearLayout {
	
	Button btnWork;
	
	/*******************************************************
	 * @param Context, AttributeSet
	 *******************************************************/		
	public TopTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();	
	}

	/*******************************************************
	 * 상단 타이틀을 inflate하고 버튼을 연결
	 *******************************************************/	
	private void init(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.topmenu, this, true);
		ImageButton btn1 = (ImageButton)findViewById(R.id.imageButton1t);
		btn1.setOnClickListener(btnHomeOnClickListener);

		btnWork = (Button)findViewById(R.id.imageButton2t);
		btnWork.setOnClickListener(btnWorkOnClickListener);
		
		TextView titletext = (TextView)findViewById(R.id.textView1t);
		titletext.setText("Courier 기사용");
		
			// CheckWork is only logged here; the button label is set to the same text whatever its
			// value.
			Log.d("출퇴근>>>", "" + MainActivity.CheckWork);
			btnWork.setText("다시\n출근");
	}	

	private final View.OnClickListener btnHomeOnClickListener = new Button.OnClickListener() {			  
		@Override				
		public void onClick(View arg0) {
			// 메인이 아니면 메인으로 이동, 메인이면 현재 Activity 종료
			if(!MainActivity.TOPTITLE.equalsIgnoreCase("Main")){
				 // TOPTITLE is reset before the start, so the main screen's title bar sees Main
				 // and its home button finishes instead of restarting.
				 MainActivity.TOPTITLE = "Main";
				 Intent i = new Intent(getContext(),MainActivity.class);
				 // With CLEAR_TOP, if MainActivity is already in the task, the activities above it
				 // are closed and that instance comes to the front.
				 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 i.putExtra("TOPTITLE","Main");
				 getContext().startActivity(i);
			}else{
				
				Activity activity = (Activity) getContext();
				activity.finish();	
			}
		}
	};

	private final View.OnClickListener btnCallOnClickListener = new Button.OnClickListener() {			  
		@Override				
		public void onClick(View arg0) {
			// ACTION_CALL places the call without opening the dialer first, and it needs the
			// CALL_PHONE permission.
			Intent in=new Intent(Intent.ACTION_CALL, Uri.parse("tel:0200000000"));
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			getContext().startActivity(in);
		}
	};


	/**
	 * MainActivity.mContext must hold a MainActivity; if it holds any other context, the cast
	 * throws.
	 */
	private final View.OnClickListener btnWorkOnClickListener = new Button.OnClickListener() {			  
		@Override				
		public void onClick(View arg0) {
			((MainActivity)MainActivity.mContext).setGotowork();
		}
	};

}
