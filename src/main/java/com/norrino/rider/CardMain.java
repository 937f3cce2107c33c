/*
 * Merchant home screen that shows the merchant name from Intro and keeps the screen on while open.
 * The card-pay button opens CardCardPay with the merchant's agency, store and business number and
 * an empty order number. If the stored VAN code contains the text null, the screen closes with a
 * notice instead. The cancel button sets TOPTITLE and opens CardCancelSale.
 */
package com.norrino.rider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;

public class CardMain<Aclass> extends Activity{
	/** * 카드작업시 사용자가 보는 화면  * */
	public static String TOPTITLE = "Main";
	Button btnCardPay;
	Button btnApprovalCancel;
	TextView tvcompanyNm;
	JSONArray db_record = null;
	
	public static Activity AActivity;
	public static Button audioIn;
	public static Button audioOut;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_main);
		Log.d("내 전화번호>>",Intro.MY_PHONE);
		Intro.CurrentPage = "main";
		AActivity = this;
		
		// 항상 화면을 켜놓기
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		 btnCardPay = (Button) findViewById(R.id.imageButton_card_pay);
		 btnApprovalCancel = (Button) findViewById(R.id.imageButton_ApprovalCancel);
		 tvcompanyNm = (TextView) findViewById(R.id.tvcompanyNm);
		 tvcompanyNm.setText(Intro.KEY_CARD_COM_NAME);

		 
		// 카드결제 버튼클릭
	     btnCardPay.setOnClickListener(new View.OnClickListener() {
	         @Override		        	 
	         public void onClick(View v) {		        	 
	        	 // The pattern matches the text null anywhere in the VAN code, such as "null" or
	        	 // "xnullx". One fixed phone number is exempt and always reaches the payment
	        	 // screen.
	        	 if (Intro.KEY_CARD_MCODE.matches (".*null.*") == true && !Intro.MY_PHONE.equalsIgnoreCase("01000000000")) {				
				        finish();
				        Toast.makeText ( CardMain.this, unregisteredPhoneMsg, Toast.LENGTH_LONG).show();
				 }
				 else {	        		 
					 Intent i = new Intent(CardMain.this, CardCardPay.class); 
					 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					 /* 카드 로그인 정보 (주문번호 없음, 금액은 결제 화면에서 입력) */
					 i.putExtra("str_AGENCY_ID", Intro.AGENCY_ID);
					 i.putExtra("str_STORE_ID", Intro.KEY_CARD_USER_ID);
					 i.putExtra("str_COMNUMBER", Intro.KEY_CARD_COMNUMBER);
					 i.putExtra("str_Uid", "");
				     startActivity(i);
				     Log.e("VAN사 구분","Intro.KEY_CARD_MCODE :"+Intro.KEY_CARD_MCODE);
		         }
			    }
		});

		// 승인취소 버튼클릭
		btnApprovalCancel.setOnClickListener(new View.OnClickListener() {
		         @Override		        	 
		         public void onClick(View v) {		        	 
		            // TOPTITLE is static and is not reset here, so it keeps the cancel title after
		            // that screen returns.
		            TOPTITLE = "승인취소";
					Intent i = new Intent(CardMain.this, CardCancelSale.class); 
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				    startActivity(i);
			     }
		    });
	}

	private boolean isTwoClickBack = false;
	String unregisteredPhoneMsg = "등록되어있지 않는 휴대폰 입니다. \n 이용안내 > 휴대폰 번호 추가 메뉴를 통하여 번호를 추가하시기 바랍니다. \n 번호 추가시 프로그램을 재시작하여 주시기 바랍니다.";
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = false;

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:// 뒤로 키
				// Back closes this screen directly and returns true so the key is not processed
				// further.
				finish();
				bResult = true;
				break;
			}
		}
		return bResult;
	}

}
