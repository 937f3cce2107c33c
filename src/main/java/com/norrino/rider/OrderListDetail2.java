/*
 * Shows one delivery order, received through the launching Intent, and lets the rider act on it:
 * pickup, payment, arrival estimate or delay, dispatch cancel, map, and phone calls. Button
 * handlers first set shared static fields (CallProcess, EndMsg, BuyType, pay_price, callTime) and
 * instance flags. Then they start one of three AsyncTasks that POST a form to Intro.TUrl +
 * "/orders_query.php". After a post goes through, each task sends a pipe-separated "MESG|..."
 * string through MainActivity.mContext and may reload its list; SendPost and SendPostCancel then
 * close the screen. Card and cash-receipt payments instead hand off to other activities, and the
 * static onActivityResult(int) takes a payment result back into the same statics.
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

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

/**
 * The tasks read the fields and statics below when they run rather than taking arguments, so every
 * handler must set them before calling execute().
 */
public class OrderListDetail2 extends Activity {
	/**
	 * onActivityResult(int) acts only when it is passed this request code.
	 */
	private static final int SECOND_ACTIVITY = 2;
	
	/**
	 * The call_process value SendPost posts and then broadcasts as the message code; this screen
	 * sets "6" (pickup cancel), "7" (pickup) or "8" (payment done). It is static, so one value is
	 * shared by every instance of the screen and by onActivityResult.
	 */
	private static String CallProcess = "";
	private static String EndMsg = "";
	/**
	 * Set to ITEM_PRODUCT_FEE for cash and online payment, or to Intro.badalResult_Pay in
	 * onActivityResult.
	 */
	private static String pay_price = ""; //결제금액
	/**
	 * A new task is built in each onCreate, because the static onActivityResult cannot create the
	 * inner, non-static SendPost by itself. An AsyncTask instance runs only once, so this one
	 * serves one payment result per onCreate.
	 */
	private static SendPost paymentPost; 
	/**
	 * Static so that the static onActivityResult can enable the payment button again.
	 */
	private static Button  btn2;
	
	/**
	 * Posted as order_buy_type_real. The payment dialog maps its choices to "0", "3", "1" and "4",
	 * and SendPost replaces it with "-1" for pickup codes.
	 */
	private static String BuyType = "0";
	/**
	 * Posted as order_speed by SendPostSpeed: minutes "5" to "30" from the fast dialog, "2" for a
	 * delay and "0" to cancel a delay.
	 */
	private static String callTime = ""; //5:5분
	


	String ITEM_AGENCY_ID ;
	String ITEM_STORE_ID;
	String ITEM_STORE_NM ;
	String ITEM_DELIVERY_FEE ;
	String ITEM_ORDER_LENGTH ;
	String ITEM_ORDER_SECTION ;
	String ITEM_ORDER_SECTION_KR ;
	String ITEM_PRODUCT_FEE ;
	String ITEM_WDATE ;
	String ITEM_WTIME ;
	String ITEM_START_CUSTOM ;
	String ITEM_COMTEL = "";
	String ITEM_METHOD_TYPE ;
	String ITEM_METHOD_TYPE_KR;
	String ITEM_ARRIVE_CUSTOM;
	String ITEM_ARRIVE_CUSTOM_ADDR;
	String ITEM_UID ;
	String ITEM_START_CUSTOM_ADDR ;
	String ITEM_EM_TEL;
	String ITEM_START_CUSTOM_POSITION;
	String ITEM_ARRIVE_CUSTOM_POSITION ;
	String ITEM_ORDER_PRODUCT ;
	String ITEM_ORDER_STATE ;
	
	String ITEM_ARRIVE_CUSTOM_DETAIL_INFO;
	String ITEM_START_CUSTOM_DETAIL_INFO;
	String ITEM_RIDER_ID;
	String ITEM_ORDER_BUY_TYPE;
	String ITEM_ORDER_BUY_TYPE_KR;
	String ITEM_GROUP_ORDER="";
	String ITEM_STORE_CARD="";
	String ITEM_ORDER_SPEED="";
	String ITEM_STORE_MEMO="";
	String ITEM_OPERATING_TIME="";
	String ITEM_COMNUMBER="";
	String ITEM_DELIVERY_MEMO="";
	String ITEM_POINTCARDY = "";
	String ITEM_VAN_COM;
	String ITEM_VAN_NUM = "";
	/**
	 * SpeedType picks the broadcast code in SendPostSpeed ("1" gives 14, "2" gives 15, "0" gives
	 * 16). SpeedType01 and SpeedType02 are "1" or "" flags for the fast and slow buttons.
	 */
	String SpeedType = "";
	String SpeedType01 = "";
	String SpeedType02 = "";
	/**
	 * "1" while the order counts as picked up (state 7); btn1 reads and flips it to choose between
	 * pickup and pickup cancel.
	 */
	String orderState7= "";

	TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10, tv11, tv12, tv13;
	
	Button btn1, btn3, btn4, btnFast, btnSlow, btncall,btncall2, btncancel;
	ImageButton btnmap1;
	ImageButton btnmap2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.TOPTITLE = "OrderListDetail2";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_order3);
		// Rebuilt on every onCreate so onActivityResult always has an unused task for the screen
		// made last.
		paymentPost = new SendPost();

		tv1 = (TextView) findViewById(R.id.textView1);
		tv2 = (TextView) findViewById(R.id.textView2);
		tv3 = (TextView) findViewById(R.id.textView3);
		tv4 = (TextView) findViewById(R.id.textView4);
		tv5 = (TextView) findViewById(R.id.textView5);
		tv6 = (TextView) findViewById(R.id.textView6);
		tv7 = (TextView) findViewById(R.id.textView7);
		tv8 = (TextView) findViewById(R.id.textView8);
		tv9 = (TextView) findViewById(R.id.textView9);
		tv10 = (TextView) findViewById(R.id.textView10);
		tv11 = (TextView) findViewById(R.id.textView11);
		tv12 = (TextView) findViewById(R.id.textView12);
		tv13 = (TextView) findViewById(R.id.textView13);
		
		btn1 = (Button) findViewById(R.id.order_button1);
		btn2 = (Button) findViewById(R.id.order_button2);
		btn3 = (Button) findViewById(R.id.order_button3);
		btn4 = (Button) findViewById(R.id.order_button4);
		btnFast = (Button) findViewById(R.id.order_btnFast);
		btnSlow = (Button) findViewById(R.id.order_btnSlow);
		btncall = (Button) findViewById(R.id.btncall);
		btncall2 = (Button) findViewById(R.id.btncall2);
		btncancel = (Button) findViewById(R.id.btncancel);
		
		btnmap1 = (ImageButton) findViewById(R.id.btnmap1);
		btnmap2 = (ImageButton) findViewById(R.id.btnmap2);

		// intent 값을 가져온다.
		Intent i = getIntent();
		// The launching Intent must carry ITEM_ORDER_BUY_TYPE, ITEM_GROUP_ORDER, ITEM_STORE_CARD,
		// ITEM_ORDER_SPEED and ITEM_ORDER_STATE, because they are compared with equalsIgnoreCase
		// below without a null check. getStringExtra returns null for a missing key, which also
		// replaces the "" defaults of the fields.
		ITEM_UID = i.getStringExtra("ITEM_UID");
		ITEM_WDATE = i.getStringExtra("ITEM_WDATE");

		ITEM_WTIME = i.getStringExtra("ITEM_WTIME");
		ITEM_ORDER_SECTION = i.getStringExtra("ITEM_ORDER_SECTION");
		ITEM_ORDER_SECTION_KR = i.getStringExtra("ITEM_ORDER_SECTION_KR");
		ITEM_AGENCY_ID = i.getStringExtra("ITEM_AGENCY_ID");
		ITEM_STORE_ID = i.getStringExtra("ITEM_STORE_ID");
		ITEM_STORE_NM = i.getStringExtra("ITEM_STORE_NM");
		ITEM_START_CUSTOM = i.getStringExtra("ITEM_START_CUSTOM");
		ITEM_METHOD_TYPE = i.getStringExtra("ITEM_METHOD_TYPE");
		ITEM_METHOD_TYPE_KR = i.getStringExtra("ITEM_METHOD_TYPE_KR");
		
		ITEM_ARRIVE_CUSTOM = i.getStringExtra("ITEM_ARRIVE_CUSTOM");
		ITEM_ORDER_LENGTH = i.getStringExtra("ITEM_ORDER_LENGTH");
		ITEM_EM_TEL = i.getStringExtra("ITEM_EM_TEL");
		ITEM_START_CUSTOM_POSITION = i.getStringExtra("ITEM_START_CUSTOM_POSITION");
		ITEM_ARRIVE_CUSTOM_POSITION = i.getStringExtra("ITEM_ARRIVE_CUSTOM_POSITION");
		
		ITEM_PRODUCT_FEE = i.getStringExtra("ITEM_PRODUCT_FEE");
		ITEM_ARRIVE_CUSTOM_ADDR = i.getStringExtra("ITEM_ARRIVE_CUSTOM_ADDR");
		ITEM_ARRIVE_CUSTOM_DETAIL_INFO = i.getStringExtra("ITEM_ARRIVE_CUSTOM_DETAIL_INFO");
		ITEM_START_CUSTOM_ADDR = i.getStringExtra("ITEM_START_CUSTOM_ADDR");
		ITEM_START_CUSTOM_DETAIL_INFO = i.getStringExtra("ITEM_START_CUSTOM_DETAIL_INFO");
		ITEM_RIDER_ID = i.getStringExtra("ITEM_RIDER_ID");
		ITEM_COMTEL = i.getStringExtra("ITEM_COMTEL");
		ITEM_ORDER_STATE = i.getStringExtra("ITEM_ORDER_STATE");
		ITEM_ORDER_PRODUCT = i.getStringExtra("ITEM_ORDER_PRODUCT");
		ITEM_DELIVERY_FEE = i.getStringExtra("ITEM_DELIVERY_FEE");
		ITEM_ORDER_BUY_TYPE = i.getStringExtra("ITEM_ORDER_BUY_TYPE");
		ITEM_ORDER_BUY_TYPE_KR = i.getStringExtra("ITEM_ORDER_BUY_TYPE_KR");
		ITEM_GROUP_ORDER = i.getStringExtra("ITEM_GROUP_ORDER");
		ITEM_STORE_CARD = i.getStringExtra("ITEM_STORE_CARD");
		ITEM_ORDER_SPEED = i.getStringExtra("ITEM_ORDER_SPEED");
		ITEM_STORE_MEMO = i.getStringExtra("ITEM_STORE_MEMO");
		ITEM_OPERATING_TIME = i.getStringExtra("ITEM_OPERATING_TIME");
		ITEM_COMNUMBER = i.getStringExtra("ITEM_COMNUMBER");
		ITEM_DELIVERY_MEMO = i.getStringExtra("ITEM_DELIVERY_MEMO");
		ITEM_POINTCARDY = i.getStringExtra("ITEM_POINTCARDY");
		ITEM_VAN_COM = i.getStringExtra("ITEM_VAN_COM");
		ITEM_VAN_NUM = i.getStringExtra("ITEM_VAN_NUM");
		
		tv3.setText(ITEM_STORE_NM);
		tv1.setText(ITEM_COMTEL);
		tv2.setText(ITEM_EM_TEL);

		tv4.setText(ITEM_ARRIVE_CUSTOM);
		tv5.setText(ITEM_START_CUSTOM_ADDR);
		tv6.setText(ITEM_ARRIVE_CUSTOM_ADDR);
		tv7.setText(ITEM_DELIVERY_MEMO);
		tv8.setText(ITEM_PRODUCT_FEE);
		tv12.setText(ITEM_DELIVERY_FEE);
		
		// Distance is shown as sent, with the unit appended; for example "3.2" becomes "3.2Km".
		tv13.setText(ITEM_ORDER_LENGTH + "Km");
		
		//ITEM_ORDER_BUY_TYPE 결제타입 
		//ITEM_GROUP_ORDER 묶음 주문
		//ITEM_STORE_CARD 상점 카드결제기 유무
		
		if(ITEM_ORDER_BUY_TYPE.equalsIgnoreCase("1")){
			// Buy types "1", "2" and "3" each pick one notice for tv9; any other value clears it.
			tv9.setText("현금결제를 요청하였습니다.");
		}else if(ITEM_ORDER_BUY_TYPE.equalsIgnoreCase("2")){
			tv9.setText("카드결제를 요청하였습니다.");
		}else if(ITEM_ORDER_BUY_TYPE.equalsIgnoreCase("3")){
			tv9.setText("온라인결제 되었습니다.");
		}else{
			tv9.setText("");
		}
		
		
		// "1" shows a red group-order notice and "0" clears it; any other value leaves tv10
		// untouched.
		if(ITEM_GROUP_ORDER.equalsIgnoreCase("0")){
			tv10.setText("");
		}else if(ITEM_GROUP_ORDER.equalsIgnoreCase("1")){
			tv10.setTextColor(Color.RED);
			tv10.setText("묶음주문입니다.");
		}
		
		// Same rule for the store card-reader flag in tv11.
		if(ITEM_STORE_CARD.equalsIgnoreCase("0")){
			tv11.setText("");
		}else if(ITEM_STORE_CARD.equalsIgnoreCase("1")){
			tv11.setTextColor(Color.RED);
			tv11.setText("상점 카드결제기");
		}
		
		//ITEM_ORDER_SPEED
		if(ITEM_ORDER_SPEED.equalsIgnoreCase("1") || ITEM_ORDER_SPEED.equalsIgnoreCase("5") || ITEM_ORDER_SPEED.equalsIgnoreCase("10") || ITEM_ORDER_SPEED.equalsIgnoreCase("15") || ITEM_ORDER_SPEED.equalsIgnoreCase("20") || ITEM_ORDER_SPEED.equalsIgnoreCase("25") || ITEM_ORDER_SPEED.equalsIgnoreCase("30")){
			// Any minute value (1, 5, 10 … 30) marks the fast button and sets SpeedType01. "2"
			// marks the slow button and sets SpeedType02, so with ORDER_SPEED "2" the first
			// btnSlow tap sends "0", a delay cancel, instead of a new delay.
			btnFast.setTextColor(Color.RED);
			btnSlow.setTextColor(Color.WHITE);
			SpeedType01 = "1";
		}else if(ITEM_ORDER_SPEED.equalsIgnoreCase("2")){
			btnSlow.setTextColor(Color.RED);
			btnFast.setTextColor(Color.WHITE);
			SpeedType02 = "1";
		}else{
			btnFast.setTextColor(Color.WHITE);
			btnSlow.setTextColor(Color.WHITE);
		}
		
		//ITEM_ORDER_STATE
		if(ITEM_ORDER_STATE.equalsIgnoreCase("7")){
			// State "7" sets orderState7, so the first tap on btn1 sends "6" (pickup cancel)
			// rather than "7".
			btn1.setTextColor(Color.RED);
			orderState7 	= "1";
		}
		
		
		
		if(!Intro.DRIVER_ORDER_CANCEL.toString().equals("1")){
			// INVISIBLE hides the button but keeps its space in the layout; it stays visible only
			// when Intro.DRIVER_ORDER_CANCEL is "1".
			btncancel.setVisibility(View.INVISIBLE);
		}		
		
		
		btncancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dispatch cancel is posted only after the rider confirms in goCancelAlert.
				goCancelAlert("배차취소", "배차취소 하시겠습니까?");
				
			}
		});	
		
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggle: with orderState7 "1" the tap sends "6" and clears the flag; otherwise it
				// sends "7" and sets it. The flag flips before the post, and
				// SendPost.onPostExecute restores it if the post fails.
				if(orderState7.equalsIgnoreCase("1")){
					orderState7		= "";
					CallProcess 	= "6";
					EndMsg 			= "픽업취소 처리되었습니다.";
					btn1.setTextColor(Color.RED);
				}else{
					orderState7 	= "1";
					CallProcess 	= "7";
					EndMsg 			= "픽업처리되었습니다.";
					btn1.setTextColor(Color.WHITE);
				}
				
				try {
					// A fresh task each tap, because an AsyncTask instance can be executed only
					// once.
					new SendPost().execute();
				} catch (Exception e) {
				}
			}
		});
		
		btn2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(final View v){
				try{
					// The choice index maps to BuyType: 0 gives "0", 1 gives "3", 2 gives "1" and
					// 3 gives "4".
					final CharSequence[] items = {"현금", "카드결제", "현금영수증", "온라인결제"};
					
					AlertDialog.Builder builder = new AlertDialog.Builder(OrderListDetail2.this);
					builder.setTitle("결제방법을 선택하세요")
					.setItems(items, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int index) {
					    	
					    	
					    	// Clears any earlier payment amount before a new choice is handled.
					    	Intro.badalResult_Pay = "";
					    	if (index == 0) {
								BuyType = "0"; //현금
					    	}else if (index == 1) {
								BuyType = "3"; //카드결제
					    	}else if (index == 2) {
								BuyType = "1"; //현금영수증
					    	}else if (index == 3) {
								pay_price = ITEM_PRODUCT_FEE;
								BuyType = "4"; //온라인결제
					    	}else{
					    		BuyType = "0"; //현금
					    	}
					    	
					    	// An empty store id stops every payment path with a toast.
					    	if((ITEM_STORE_ID).equalsIgnoreCase("")){
					    		  Toast.makeText(getBaseContext(),"상점아이디가 없습니다." ,Toast.LENGTH_LONG).show();
					    	}else{
					    		
						    	if(BuyType.equalsIgnoreCase("2")){ 
						    		/************카드결제************/
						    		
						    		String str_BuyType 	= "0";
						    		if(BuyType.equalsIgnoreCase("1")){
						    			str_BuyType 	= "1";
						    		}						    		
						    		String strType 		= Integer.toString(2);
						    		Intro.KEY_AGENCY_ID 		= "";
						    		Intro.KEY_STORE_ID 		= "";
						    		Intro.KEY_PointCardY 		= "";
						    		Intent i 			= new Intent(OrderListDetail2.this, CardCardPay.class);
						    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									i.putExtra("str_AGENCY_ID", 	ITEM_AGENCY_ID);
									i.putExtra("str_STORE_ID", 		ITEM_STORE_ID);
									i.putExtra("str_COMNUMBER", 	ITEM_COMNUMBER);
									i.putExtra("str_PRODUCT_FEE", 	ITEM_PRODUCT_FEE);
									i.putExtra("str_BuyType", 		str_BuyType);
									i.putExtra("str_Type", 			strType);
									i.putExtra("str_Uid",			ITEM_UID);
									i.putExtra("str_PointCardY",	ITEM_POINTCARDY);						//적립유무
									i.putExtra("str_VAN_COM",		ITEM_VAN_COM);
									i.putExtra("str_VAN_NUM",		ITEM_VAN_NUM);

						            startActivity(i);
						            finish();
							
					    		}else if(BuyType.equalsIgnoreCase("1") || BuyType.equalsIgnoreCase("3")){
					    			
					    			// Reached for cash receipt ("1") or card ("3"). str_BuyType
					    			// becomes "1" for cash receipt and "0" for card; for example,
					    			// index 1 gives BuyType "3" and so str_BuyType "0". strType is
					    			// always "2".
					    			String str_BuyType 	= "0";
						    		if(BuyType.equalsIgnoreCase("1")){
						    			str_BuyType 	= "1";
						    		}						    		
						    		String strType 		= Integer.toString(2);
						    		// These Intro keys are cleared before leaving for the payment
						    		// screen.
						    		Intro.KEY_AGENCY_ID 		= "";
						    		Intro.KEY_STORE_ID 		= "";
						    		Intro.KEY_PointCardY 		= "";
						    		
						    		Log.d("ITEM_VAN_COM", ""+ITEM_VAN_COM);
						    		// The hand-off is blocked with a toast only when ITEM_VAN_COM
						    		// is present and does not contain the one accepted VAN name; a
						    		// null VAN passes through to CardLogin.
						    		if (ITEM_VAN_COM != null && !ITEM_VAN_COM.matches(".*SMATRO.*")) { 
						    			Toast.makeText(OrderListDetail2.this, "사용할 수 없는 VAN사입니다.", Toast.LENGTH_SHORT).show();
						    		} else {
						    			Intent i 			= new Intent(OrderListDetail2.this, CardLogin.class);
							    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							    		i.putExtra("str_AGENCY_ID", 	ITEM_AGENCY_ID);
							    		i.putExtra("str_STORE_ID", 		ITEM_STORE_ID);
										i.putExtra("str_COMNUMBER", 	ITEM_COMNUMBER);
										i.putExtra("str_PRODUCT_FEE", 	ITEM_PRODUCT_FEE);
										i.putExtra("str_PRODUCT_FEE_TAX", 	"");
										i.putExtra("str_BuyType", 		str_BuyType);
										i.putExtra("str_Type", 			strType);
										i.putExtra("str_Uid",			ITEM_UID);

							            startActivity(i);
							            // This screen closes right after starting CardLogin.
							            finish();
						    		}
					    			
					    		}else{
					    			// Cash ("0") and online ("4") payments post call_process "8"
					    			// directly, with the product fee as pay_price, and need no
					    			// other screen.
					    			CallProcess = "8";
									EndMsg = "결제가 완료되었습니다.";
									Intro.badalResult_Pay = "";
									pay_price = ITEM_PRODUCT_FEE;
									try {
										new SendPost().execute();
									} catch (Exception e) {
									}
									
					    		}
					    	}	
					    	
					    }
					});
					AlertDialog dialog = builder.create();
						dialog.show();
					
				}catch(Exception e){
					Log.d("버튼 : ","버튼을 두번 클릭했네요~");
			        // The view is enabled again if building or showing the dialog throws.
			        v.setEnabled(true);
				}
				
			}
	    });
		
		btnmap1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A position string of 10 characters or fewer counts as having no GPS data and
				// shows an alert instead of the map.
				if (ITEM_START_CUSTOM_POSITION.length() > 10) {
					Intent i = new Intent(OrderListDetail2.this, DaumMap.class);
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
				// Same check as btnmap1, for the arrival point.
				if (ITEM_ARRIVE_CUSTOM_POSITION.length() > 10) {
					Intent i = new Intent(OrderListDetail2.this, DaumMap.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("ITEM_GPS", ITEM_ARRIVE_CUSTOM_POSITION);
					i.putExtra("ITEM_MSG", ITEM_ARRIVE_CUSTOM_ADDR);
					startActivity(i);
				} else {
					goAlert("도찾기 지도 보기", " GPS 정보가 존재하지 않습니다.");
				}
			}
		});

		btn3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does the same as btnmap2: opens the arrival position.
				if (ITEM_ARRIVE_CUSTOM_POSITION.length() > 10) {
					Intent i = new Intent(OrderListDetail2.this, DaumMap.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("ITEM_GPS", ITEM_ARRIVE_CUSTOM_POSITION);
					i.putExtra("ITEM_MSG", ITEM_ARRIVE_CUSTOM_ADDR);
					startActivity(i);
				} else {
					goAlert("도찾기 지도 보기", " GPS 정보가 존재하지 않습니다.");
				}
			}
		});
		
		btn4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the screen without posting anything.
				finish();
			}
		});	
		
		btnFast.setOnClickListener(new OnClickListener() {

			
			
			@Override
			public void onClick(final View v) {
				
				try{
					// Index 0 to 5 maps to callTime "5" to "30" minutes; any other index falls
					// back to "15".
					final CharSequence[] items = {"5분", "10분", "15분", "20분", "25분", "30분"};
					
					AlertDialog.Builder builder = new AlertDialog.Builder(OrderListDetail2.this);
					builder.setTitle("상점도착 예정시간")
					.setItems(items, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int index) {
					    	// Choosing a time clears the slow flag, so the next slow tap starts a
					    	// new delay instead of cancelling one.
					    	SpeedType01 	= "1";
					    	SpeedType02 	= "";
					    	SpeedType 		= "1";
					    	btnFast.setTextColor(Color.RED);
							btnSlow.setTextColor(Color.WHITE);
					    	if (index == 0) {
								callTime = "5";
					    	}else if (index == 1) {
								callTime = "10";
					    	}else if (index == 2) {
								callTime = "15";
					    	}else if (index == 3) {
								callTime = "20";
					    	}else if (index == 4) {
								callTime = "25";
					    	}else if (index == 5) {
								callTime = "30";
					    	}else{
					    		callTime = "15";
					    	}
					    	
					    	try {
								new SendPostSpeed().execute();
							} catch (Exception e) {
							}
							
					    }
					});
					AlertDialog dialog = builder.create();
						dialog.show();
					
				}catch(Exception e){
					Log.d("버튼 : ","버튼을 두번 클릭했네요~");
			        v.setEnabled(true);
				}
			}
	    });
		
		btnSlow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				SpeedType 		= "2";
				// Toggle: with SpeedType02 empty the tap sends a delay (callTime "2", SpeedType
				// "2", code 15). With it set, the tap sends a delay cancel (callTime "0",
				// SpeedType "0", code 16) and clears the flag.
				if (SpeedType02.equalsIgnoreCase("")) {
					SpeedType 		= "2";
					SpeedType02 		= "1";
					callTime = "2"; 
					btnSlow.setTextColor(Color.RED);
					btnFast.setTextColor(Color.WHITE);
				} else {
					callTime = "0";
					SpeedType 		= "0";
					SpeedType02 		= "";
					btnSlow.setTextColor(Color.WHITE);
					btnFast.setTextColor(Color.WHITE);
				}
				try {
					// The post runs for both branches, so each tap sends exactly one update.
					new SendPostSpeed().execute();
				} catch (Exception e) {
				}
			}
		});
		
		btncall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL dials at once without a confirm step, and the app must hold the
				// CALL_PHONE permission.
				startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + ITEM_EM_TEL)));
			}
		});

		btncall2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + ITEM_COMTEL)));
			}
		});	
	}

	/**
	 * Not the Activity callback, because the signature differs, so other code must call it
	 * directly. It reads the payment result from Intro statics and uses the btn2 and paymentPost
	 * of the screen created last.
	 */
	protected static void onActivityResult(int requestCode) {
		
		if (requestCode == SECOND_ACTIVITY) { 
			// 카드결제 확인 처리
			String str = Intro.badalResult_value;
			// Intro.badalResult_value, badalResult_Pay and badalResult_PayType must be non-null,
			// since they are read and compared without checks.
			pay_price = Intro.badalResult_Pay.toString();
			String ptype = Intro.badalResult_PayType;
			
			Log.d("SECOND_ACTIVITY 결제 결과", "==>" + str +"," + pay_price +"," + ptype);
			
			// Only result codes "010", "030" and "040" are handled; any other code leaves every
			// field unchanged.
			if(str.equalsIgnoreCase("010") || str.equalsIgnoreCase("030") || str.equalsIgnoreCase("040")){
				BuyType = ptype;
				// For pay type "3" nothing is posted: CallProcess is cleared and btn2 is enabled
				// again, and with "040" BuyType also goes back to "0".
				if(ptype.equalsIgnoreCase("3")){
					if(str.equalsIgnoreCase("040")){
						
						BuyType	= "0";
					}
					CallProcess = "";
					btn2.setEnabled(true);
				}else{
					//결재 완료
					CallProcess = "8";
					EndMsg = "결제가 완료되었습니다.";
					try {
						// 결과값 저장하기
						paymentPost.execute();
					} catch (Exception e) {						
					}
				}
			}
		}
	}
	
	
	/**
	 * Posts call_process 12 (dispatch cancel); once it went through, broadcasts and closes the screen.
	 */
	private class SendPostCancel extends AsyncTask<Void, Void, String> {
		Boolean CheckProcess = false;
		@Override
		protected String doInBackground(Void ... unused) {
			return executeClient();
		}
		@Override
		protected void onPostExecute( String result ) { 
			// A failed or timed-out post is not shown as done: no message, no toast, no finish.
			if (result == null) {
				return;
			}
			try{
				// First broadcast: code 13 with the rider's login id. Sending errors are
				// swallowed, so the toast and finish still happen.
				String msg = "MESG" ;
				msg += "|" + ITEM_STORE_ID;
				msg += "|" + "ALL";
				msg += "|" + "13";
				msg += "|" + Intro.LOGIN_ID;
				msg += "|" + ITEM_UID;
				msg += "|" + Intro.AGENCY_ID;
				msg += "|" + Intro.KEY_GROUPS_D;
				((MainActivity)MainActivity.mContext).sendMessage(msg); 
				
			} catch (Exception e) {
			}
			Toast.makeText(OrderListDetail2.this, "배차취소 되었습니다.", Toast.LENGTH_LONG).show();
			// Reload rule, shared by all three tasks: OrderTypes below 3 reloads at once.
			// Otherwise it reloads only when Intro.MCurrentPage is 4, first setting OrderTypes to
			// 3; for example OrderTypes 5 on page 2 reloads nothing.
			if(MainActivity.OrderTypes < 3){
				((MainActivity)MainActivity.mContext).btnReload(); 
			}else if(Intro.MCurrentPage==4){
				MainActivity.OrderTypes = 3;
				((MainActivity)MainActivity.mContext).btnReload();
			}
			
			
			try{
				// Second broadcast: code 4, with the store id in the slot where the first message
				// has the rider id.
				String msg = "MESG" ;
				msg += "|" + ITEM_STORE_ID;
				msg += "|" + "ALL";
				msg += "|" + "4";
				msg += "|" + ITEM_STORE_ID;
				msg += "|" + ITEM_UID;
				msg += "|" + Intro.AGENCY_ID;
				msg += "|" + Intro.KEY_GROUPS_D;
				((MainActivity)MainActivity.mContext).sendMessage(msg); 
			} catch (Exception e) {
			}
			
			
			// The screen closes only when the post went through, since a null result returned
			// earlier.
			finish();
		}

		public String executeClient()
		{
			ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
			String admin_tel = Intro.MyPhoneNumber;
			
			post.add(new BasicNameValuePair("mode", "app_call_ok" ) );
			post.add(new BasicNameValuePair("uid", 				ITEM_UID ) );
			post.add(new BasicNameValuePair("rider_id", 		Intro.LOGIN_ID ) );
			post.add(new BasicNameValuePair("call_process", 	"12" ) );		//배차취소
			
			HttpClient client = new DefaultHttpClient();
			
			HttpParams httpParams = client.getParams();
			// A 5-second connect timeout and a 5-second read timeout; going past either throws
			// IOException, so the method returns null.
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000); 
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			
			String s_url = Intro.TUrl + "/orders_query.php";
			Log.d("저장 경로", s_url+post.toString());
			
			HttpPost httpPost = new HttpPost(s_url);
			try {
				// This form is encoded as EUC-KR, while SendPost encodes its form as UTF-8.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(post, "euc-kr");
				httpPost.setEntity(entity);
				// The reply is never read; only an exception counts as failure, so any HTTP status
				// counts as success.
				client.execute(httpPost);
				// Returns the charset of the request form, not the server's reply. Any exception
				// returns null, and onPostExecute then stops at once.
				return EntityUtils.getContentCharSet(entity);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Sends the rider's arrival estimate or delay as order_speed; once it went through, broadcasts it.
	 */
	private class SendPostSpeed extends AsyncTask<Void, Void, String> {
		Boolean CheckProcess = false;
		@Override
		protected String doInBackground(Void ... unused) {
			return executeClient();
		}
	
		@Override
		protected void onPostExecute( String result ) {
			// A failed or timed-out post is not shown as sent: no toast, no message.
			if (result == null) {
				return;
			}
			String msg ;
			String txtFast ="";
			// SpeedType sets the broadcast code and the toast. Any value other than "1", "2" or
			// "0", such as the initial "", sends the message with an empty code and shows no
			// toast.
			if(SpeedType.equalsIgnoreCase("1")){
				txtFast = "14";
				Toast.makeText(OrderListDetail2.this, "상점에 도착예정 시간을 전송하였습니다.", Toast.LENGTH_LONG).show();
			}else if(SpeedType.equalsIgnoreCase("2")){
				txtFast = "15";
				Toast.makeText(OrderListDetail2.this, "상점에 지연을 전송하였습니다.", Toast.LENGTH_LONG).show();
			}else if(SpeedType.equalsIgnoreCase("0")){
				txtFast = "16";
				Toast.makeText(OrderListDetail2.this, "상점에 지연 취소를 전송하였습니다.", Toast.LENGTH_LONG).show();
			}
			
			
			// The rider's login id fills the second field here, and the store id comes fourth.
			msg = "MESG" ;
			msg += "|" + Intro.LOGIN_ID;
			msg += "|" + "ALL";
			msg += "|" + txtFast;
			msg += "|" + ITEM_STORE_ID;
			msg += "|" + ITEM_UID;
			msg += "|" + Intro.AGENCY_ID;
			msg += "|" + Intro.KEY_GROUPS_D;
			((MainActivity)MainActivity.mContext).sendMessage(msg); 
			
			if(MainActivity.OrderTypes < 3){
				((MainActivity)MainActivity.mContext).btnReload(); 
			}else if(Intro.MCurrentPage==4){
				MainActivity.OrderTypes = 3;
				((MainActivity)MainActivity.mContext).btnReload();
			}
		}

		public String executeClient()
		{
			ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
			String admin_tel = Intro.MyPhoneNumber;
			
			post.add(new BasicNameValuePair("mode", "app_call_ok" ) );
			post.add(new BasicNameValuePair("uid", 				ITEM_UID ) );
			post.add(new BasicNameValuePair("rider_id", 		Intro.LOGIN_ID ) );
			// callTime must already be set by the fast dialog or btnSlow when this runs on the
			// background thread.
			post.add(new BasicNameValuePair("order_speed", 		callTime ) );
			
		
			HttpClient client = new DefaultHttpClient();
			
			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000); 
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			
			String s_url = Intro.TUrl + "/orders_query.php";
			Log.d("저장 경로", s_url+post.toString());
			
			HttpPost httpPost = new HttpPost(s_url);
			try {
				// EUC-KR form, like SendPostCancel.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(post, "euc-kr");
				httpPost.setEntity(entity);
				// Success means only that execute returned without an exception.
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
	
	/**
	 * Posts CallProcess with the payment fields; once it went through, broadcasts CallProcess as the
	 * message code, shows EndMsg and closes the screen.
	 */
	private class SendPost extends AsyncTask<Void, Void, String> {
		Boolean CheckProcess = false;
		@Override
		protected String doInBackground(Void ... unused) {
			return executeClient();
		}
		@Override
		protected void onPostExecute( String result ) { 
			// A failed or timed-out post is not shown as done and keeps the screen open; a pickup
			// or pickup cancel is set back so the next tap sends it again.
			if (result == null) {
				if (CallProcess.equalsIgnoreCase("6") || CallProcess.equalsIgnoreCase("7")) {
					// For example, a failed pickup ("7") puts orderState7 back to "", so the next
					// btn1 tap sends "7" again instead of "6".
					orderState7 = CallProcess.equalsIgnoreCase("7") ? "" : "1";
				}
				return;
			}
			String msg = "MESG" ;
			msg += "|" + Intro.LOGIN_ID;
			msg += "|" + "ALL";
			// The message code is the CallProcess that was posted, for example "8" after a
			// payment.
			msg += "|" + CallProcess;
			msg += "|" + ITEM_STORE_ID;
			msg += "|" + ITEM_UID;
			msg += "|" + Intro.AGENCY_ID;
			msg += "|" + Intro.KEY_GROUPS_D;
			((MainActivity)MainActivity.mContext).sendMessage(msg); 
			// CheckProcess is true only when execute returned, so this log always shows true here.
			Log.d("저장하고 결과>>>", "" +CheckProcess );
			Toast.makeText(OrderListDetail2.this, EndMsg , Toast.LENGTH_LONG).show();
			if(MainActivity.OrderTypes < 3){
				((MainActivity)MainActivity.mContext).btnReload(); 
			}else if(Intro.MCurrentPage==4){
				MainActivity.OrderTypes = 3;
				((MainActivity)MainActivity.mContext).btnReload();
			}
			// The screen closes after every post that went through, pickup and payment alike.
			finish();
		}

		public String executeClient()
		{
			ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
			String uid = ITEM_UID;
			String admin_tel = Intro.MyPhoneNumber;
			
			// Pickup codes post "-1" as the payment type; this overwrites the static BuyType.
			if(CallProcess.equalsIgnoreCase("6") || CallProcess.equalsIgnoreCase("7")){
				BuyType = "-1";
			}
			
			post.add(new BasicNameValuePair("mode", "app_call_ok" ) );
			post.add(new BasicNameValuePair("uid", uid ) );
			post.add(new BasicNameValuePair("call_process", CallProcess ) );
			post.add(new BasicNameValuePair("admin_tel", admin_tel ) );
			post.add(new BasicNameValuePair("rider_id", Intro.LOGIN_ID ) );
			
			post.add(new BasicNameValuePair("order_buy_type_real", BuyType ) );	//결제 타입
			post.add(new BasicNameValuePair("pay_price", pay_price ) );			//결제금액
			
			// Builds a query-string form only for the log; the real request sends these values in
			// the POST body.
			Log.d("저장시키는 값>>>", ""+new StringBuffer()
				.append(Intro.TUrl)
				.append("/orders_query.php")
				.append("?mode=app_call_ok")
				.append("&uid=").append(uid)
				.append("&call_process=").append(CallProcess)
				.append("&admin_tel=").append(admin_tel)
				.append("&rider_id=").append(Intro.LOGIN_ID)
				.append("&pay_price=").append(pay_price)
				.append("&order_buy_type_real=").append(BuyType)
				.toString()
				);
			
			HttpClient client = new DefaultHttpClient();
			
			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000); 
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			
			HttpPost httpPost = new HttpPost(Intro.TUrl+ "/orders_query.php");
			try {
				// UTF-8 form, unlike the EUC-KR used by the other two tasks.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(post, HTTP.UTF_8);
				httpPost.setEntity(entity);
				client.execute(httpPost);
				// Set only after execute returned; the catch blocks below set it back to false.
				CheckProcess = true;
				return EntityUtils.getContentCharSet(entity);
			} catch (ClientProtocolException e) {
				CheckProcess = false;
				e.printStackTrace();
			} catch (IOException e) {
				CheckProcess = false;
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * A confirm dialog that only the buttons can close, because setCancelable(false) ignores the
	 * back key. "확인" dismisses it and starts SendPostCancel; "취소" only dismisses it.
	 */
	private void goCancelAlert(String strTitle,  String strMsg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(strTitle);
		alert.setMessage(strMsg);
		alert.setCancelable(false);
		alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				try {
					new SendPostCancel().execute();
				} catch (Exception e) {
				}
			}
		}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		alert.show();
	}
	
	/**
	 * A message dialog with a single close button; the back key does not close it.
	 */
	private void goAlert(String strTitle,  String strMsg) {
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
}
