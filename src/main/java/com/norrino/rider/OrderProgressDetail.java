/*
 * Shows one in-progress order passed in through Intent extras, lets the rider phone the store, and
 * records how the order was paid. The finish button opens a payment-method dialog. The card and
 * cash-receipt choices hand off to CardLogin with the amount and ids, while the cash and online
 * choices post the status change at once through SendPost. Payment state is kept in static fields
 * so the static onActivityResult can read the results held in Intro and resume the post. After a
 * post completes, SendPost sends a pipe-delimited message through MainActivity, may reload its
 * list, and closes this screen.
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
import android.widget.Button;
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
import org.apache.http.util.EntityUtils;

public class OrderProgressDetail extends Activity {

	/**
	 * Order values copied from the launching Intent's extras in onCreate; the click listeners and
	 * SendPost read them later to build the post and the message.
	 */
	String ITEM_UID;
	String ITEM_WDATE;
	String ITEM_WTIME;

	String ITEM_ORDER_SECTION;
	String ITEM_ORDER_SECTION_KR;
	String ITEM_AGENCY_ID;
	String ITEM_STORE_ID;
	String ITEM_STORE_NM;

	String ITEM_START_CUSTOM;
	String ITEM_METHOD_TYPE;
	String ITEM_METHOD_TYPE_KR;
	String ITEM_ARRIVE_CUSTOM;
	String ITEM_ORDER_LENGTH;
	String ITEM_EM_TEL;
	String ITEM_START_CUSTOM_POSITION;//시작고객위치    
	String ITEM_ARRIVE_CUSTOM_POSITION;//최종목적지 위치
	String ITEM_PRODUCT_FEE;
	String ITEM_ARRIVE_CUSTOM_ADDR;
	String ITEM_ARRIVE_CUSTOM_DETAIL_INFO;
	String ITEM_START_CUSTOM_ADDR;
	String ITEM_START_CUSTOM_DETAIL_INFO;
	String ITEM_RIDER_ID;//라이더id
	String ITEM_COMTEL;
	String ITEM_ORDER_PRODUCT;//구매내역
	String ITEM_DELIVERY_FEE;//심부름비용
	/**
	 * The empty-string initializers do not survive onCreate, which reassigns each of these from
	 * getStringExtra.
	 */
	String ITEM_ORDER_BUY_TYPE_KR = "";
	String ITEM_ORDER_BUY_TYPE = "";
	String ITEM_GROUP_ORDER = "";
	String ITEM_STORE_CARD = "";
	String ITEM_ORDER_SPEED = "";
	String ITEM_STORE_MEMO = "";
	String ITEM_OPERATING_TIME = "";
	String ITEM_ORDER_BUY_TYPE_REAL = "";
	String ITEM_COMNUMBER = "";
	String ITEM_POINTCARDY = "";   
	
    TextView tv1 ,tv2,tv3,tv4,tv5,tv6,tv7;
	Button btn1,btncall;
	/**
	 * Static so the static onActivityResult can re-enable it without an instance; it points at the
	 * button of the most recently created screen.
	 */
	private static Button btn_finish;
	/**
	 * Status code sent as call_process and inside the MESG message; "8" marks a completed payment,
	 * and "" follows a returned card result of type 3.
	 */
	private static String CallProcess="";
	private static String EndMsg="";
	/**
	 * Request code that onActivityResult compares against; no other value triggers any handling
	 * there.
	 */
	private static final int SECOND_ACTIVITY = 1;
	/**
	 * Amount posted as pay_price; it comes from ITEM_PRODUCT_FEE for cash and online, or from
	 * Intro.badalResult_Pay when a result comes back.
	 */
	private static String pay_price="";
	/**
	 * Payment code posted as order_buy_type_real; the dialog sets it to 0 for cash, 3 for card, 1
	 * for cash receipt or 4 for online.
	 */
	private static String BuyType="0";
	/**
	 * Static so onActivityResult can start it; as an inner-class task it toasts and finishes on
	 * the activity instance that created it.
	 */
	private static SendPost paymentPost;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.TOPTITLE="OrderProgressDetail";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_progress1);
		// A fresh task for each onCreate; an AsyncTask executes only once, so a second execute on
		// this instance throws IllegalStateException, which the catch blocks in onActivityResult
		// absorb.
		paymentPost = new SendPost();
		tv1 = (TextView) findViewById(R.id.textView1);
		tv2 = (TextView) findViewById(R.id.textView2);
		tv3 = (TextView) findViewById(R.id.textView3);
		tv4 = (TextView) findViewById(R.id.textView4);
		tv5 = (TextView) findViewById(R.id.textView5);
		tv6 = (TextView) findViewById(R.id.textView6);
		tv7 = (TextView) findViewById(R.id.textView7);
		btn1 = (Button)findViewById(R.id.imageButton1);
		btncall = (Button)findViewById(R.id.btncall);
		btn_finish = (Button)findViewById(R.id.button1);

		Intent i = getIntent();

		// getStringExtra returns null for any key the sender did not put in the Intent.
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
		ITEM_ORDER_PRODUCT = i.getStringExtra("ITEM_ORDER_PRODUCT");
		ITEM_DELIVERY_FEE = i.getStringExtra("ITEM_DELIVERY_FEE");
		ITEM_ORDER_BUY_TYPE = i.getStringExtra("ITEM_ORDER_BUY_TYPE");
		ITEM_ORDER_BUY_TYPE_KR = i.getStringExtra("ITEM_ORDER_BUY_TYPE_KR");
		ITEM_GROUP_ORDER = i.getStringExtra("ITEM_GROUP_ORDER");
		ITEM_STORE_CARD = i.getStringExtra("ITEM_STORE_CARD");
		ITEM_ORDER_SPEED = i.getStringExtra("ITEM_ORDER_SPEED");
		ITEM_STORE_MEMO = i.getStringExtra("ITEM_STORE_MEMO");
		ITEM_OPERATING_TIME = i.getStringExtra("ITEM_OPERATING_TIME");
		ITEM_ORDER_BUY_TYPE_REAL = i.getStringExtra("ITEM_ORDER_BUY_TYPE_REAL");
		ITEM_COMNUMBER = i.getStringExtra("ITEM_COMNUMBER");
		ITEM_POINTCARDY = i.getStringExtra("ITEM_POINTCARDY");


	     tv3.setText(ITEM_WTIME);
	     tv1.setText(ITEM_STORE_NM);
	     tv2.setText(ITEM_START_CUSTOM_ADDR);
	     tv4.setText(ITEM_ARRIVE_CUSTOM_ADDR);
	     // Distance is shown with a Km suffix, e.g. 3.2 becomes 3.2Km.
	     tv5.setText(ITEM_ORDER_LENGTH + "Km");
	     tv6.setText(ITEM_PRODUCT_FEE);

	     
	     // Label on btn1 for the ordered payment type: 1 is cash, 2 is card and 4 is online; any
	     // other code, including 0, falls back to cash.
	     if (ITEM_ORDER_BUY_TYPE.equalsIgnoreCase("1")){
	    	 btn1.setText("현금");    	 
	     }else if (ITEM_ORDER_BUY_TYPE.equalsIgnoreCase("2")){
	    	 btn1.setText("카드");
	     }else 	   if (ITEM_ORDER_BUY_TYPE.equalsIgnoreCase("4")){
	    	 btn1.setText("온라인");	    	
	     }else{
	    	 btn1.setText("현금");    	 
	     }

			 Log.d("ITEM_ORDER_BUY_TYPE >>",""+ITEM_ORDER_BUY_TYPE);
			 Log.d("ITEM_ORDER_BUY_TYPE_REAL >>",""+ITEM_ORDER_BUY_TYPE_REAL);
	     
	    	// Red status line for the payment actually recorded: 0 cash, 1 cash receipt, 2 card, 3
	    	// cancelled and to be paid again, 4 online, 5 the store's card terminal; any other
	    	// code reads as no payment information.
	    	tv7.setTextColor(Color.RED);
			 if (ITEM_ORDER_BUY_TYPE_REAL.equalsIgnoreCase("1")){
				 tv7.setText("현금영수증 결제를 하였습니다.");  	 
			 }else 	   if (ITEM_ORDER_BUY_TYPE_REAL.equalsIgnoreCase("2")){
				 tv7.setText("카드결제를 하였습니다.");  	 
			 }else 	   if (ITEM_ORDER_BUY_TYPE_REAL.equalsIgnoreCase("0")){
				 tv7.setText("현금결제를 하였습니다.");  	 
			 }else 	   if (ITEM_ORDER_BUY_TYPE_REAL.equalsIgnoreCase("3")){
			 tv7.setText("결제취소되었습니다. 다시 결제해주세요");  	 
		 }else 	   if (ITEM_ORDER_BUY_TYPE_REAL.equalsIgnoreCase("4")){
			 tv7.setText("온라인 결제를 하였습니다.");
		 }else 	   if (ITEM_ORDER_BUY_TYPE_REAL.equalsIgnoreCase("5")){
			 tv7.setText("상점카드결제기를 이용하여 결제되었습니다");
		 }else{
				 tv7.setText("결제정보가 없습니다."); 
			 }

	    
		btncall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, which needs
				// the CALL_PHONE permission.
				startActivity(new Intent("android.intent.action.CALL",
						Uri.parse("tel:"+ITEM_COMTEL.toString())));

			}

		});     
		
		
		
		btn_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final  View v) {
				try {
                	// The dialog index maps to BuyType in a different order from the labels: 0
                	// cash gives "0", 1 card gives "3", 2 cash receipt gives "1", and 3 online
                	// gives "4".
                	CharSequence[] items = {"현금", "카드결제","현금영수증","온라인결제"};
                	AlertDialog.Builder builder = new AlertDialog.Builder(OrderProgressDetail.this);
                	builder.setTitle("결제방법을 선택하세요")
								   .setItems(items, new DialogInterface.OnClickListener()
								   {
								       public void onClick(DialogInterface dialog, int index)
								       {

										   // Clears the shared card-payment amount before a new
										   // choice is processed.
										   Intro.badalResult_Pay="";

										   if (index ==0){
											   OrderProgressDetail.BuyType ="0";
										   }else if (index ==1){
											   OrderProgressDetail.BuyType ="3";
										   }else if (index ==2){
											   OrderProgressDetail.BuyType ="1";
										   }else if (index ==3){

											   // The online choice sets pay_price here, and the
											   // cash and online branch below sets it again from
											   // the same fee.
											   pay_price = ITEM_PRODUCT_FEE;
											   OrderProgressDetail.BuyType ="4";
										   }else{
											   OrderProgressDetail.BuyType ="0";
										   }

										   // An empty store id stops both payment paths and only
										   // shows a toast.
										   if (ITEM_STORE_ID.equalsIgnoreCase("")) {
											   Toast.makeText(OrderProgressDetail.this.getBaseContext(),
											"상점아이디가 없습니다.", Toast.LENGTH_LONG)
												   .show();

									     		 }else{

										   	// Card ("3") and cash receipt ("1") go to CardLogin,
										   	// while cash ("0") and online ("4") post straight
										   	// away.
										   	if (OrderProgressDetail.BuyType.equalsIgnoreCase("1") || OrderProgressDetail.BuyType.equalsIgnoreCase("3") )
											{

		 				 			    //현금영수증, 카드결제는 카드 로그인 화면에서 처리
														 String tmp_BuyType  =  "1";
														 String tmp_tax  =  "" ;
														 String tmp_Type  =  Integer.toString(1) ;
														 // The shared agency, store and point-card keys in
														 // Intro are cleared, and the ids travel to CardLogin
														 // in the extras instead.
														 Intro.KEY_AGENCY_ID   = "";
														 Intro.KEY_STORE_ID   = ""; 
														 Bundle extras = new Bundle();
														 // CardLogin gets its own type code, 1 for cash
														 // receipt and 0 for card; e.g. picking card (index
														 // 1) sets BuyType to 3 and str_BuyType to 0.
														 if (OrderProgressDetail.BuyType.equalsIgnoreCase("1")){
															 tmp_BuyType ="1";
														 }else{
															 tmp_BuyType = "0";
														 }
														 
														 Intro.KEY_PointCardY  =  "" ;						
														Intent intent2 = new Intent(OrderProgressDetail.this, CardLogin.class);
														 // CLEAR_TOP removes any activities above an existing
														 // CardLogin in the task, and finish below closes
														 // this screen once CardLogin has started.
														 intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								 						extras.putString("str_PRODUCT_FEE", ITEM_PRODUCT_FEE);
								 						extras.putString("str_COMNUMBER",  ITEM_COMNUMBER);  
														extras.putString("str_PRODUCT_FEE_TAX",  tmp_tax);  
														extras.putString("str_BuyType",  tmp_BuyType);  
														extras.putString("str_Type",  tmp_Type );  
															extras.putString("str_AGENCY_ID",  ITEM_AGENCY_ID);  
															extras.putString("str_STORE_ID",   ITEM_STORE_ID );
															extras.putString("str_Uid",   ITEM_UID );

														 intent2.putExtras(extras);
														 startActivity(intent2);
														  finish();

										  } //if
										     else{
										     	//현금, 온라인 결제
												   {

										     	 	// Cash and online mark the order as status 8 and
										     	 	// post with a new SendPost rather than paymentPost,
										     	 	// so this path can run more than once.
										     	 	OrderProgressDetail.CallProcess ="8";
										     	 	OrderProgressDetail.EndMsg = "결제가 완료되었습니다.";
													   Intro.badalResult_Pay="";	
													   pay_price  = ITEM_PRODUCT_FEE;
										     	 	 try {
										                 new SendPost().execute();
										                 } catch (Exception e) {
										                }

													}  
										    } //else
									     		} 

								       }
								   });
                	
                	AlertDialog dialog = builder.create();
        			dialog.show();

				} catch (Exception e) {
					// Any exception while building or showing the dialog is logged, and the
					// pressed view is re-enabled.
					Log.d("버튼 : ", "버튼을 두번 클릭했네요~");
					v.setEnabled(true);
				}
			}
		});

	   }

    /**
     * Static handler fed by Intro's shared result fields rather than an Intent; it works on the
     * static state left by the screen and starts that screen's paymentPost.
     */
    protected static void onActivityResult(int requestCode) {

       if (requestCode == SECOND_ACTIVITY) {
	         String returnedResult   = Intro.badalResult_value;
	         pay_price  = Intro.badalResult_Pay.toString();
	         String returnedbuyType   = Intro.badalResult_PayType;
	         Log.d("SECOND_ACTIVITY 결제 결과", "==>"+returnedResult+","+pay_price+","+returnedbuyType);

	         // Only result codes 010, 030 and 040 lead to a post; any other code posts nothing,
	         // though pay_price has already been overwritten above.
	         if (returnedResult.equalsIgnoreCase("010") || 
	        	returnedResult.equalsIgnoreCase("030") || 
	        	returnedResult.equalsIgnoreCase("040"))	 
			  {
				   BuyType  = returnedbuyType;
				   // Returned type 3 posts with an empty CallProcess and re-enables the finish
				   // button; with result 040 the type is forced to 0, so 040 with type 3 posts
				   // order_buy_type_real 0.
				   if (returnedbuyType.equalsIgnoreCase("3")){
					   if (returnedResult.equalsIgnoreCase("040"))	{
						   BuyType = "0";
					   }
					   CallProcess ="";
					   btn_finish.setEnabled(true);

					   try {
							paymentPost.execute();
						} catch (Exception e) {
						}
				   }else{
					   // Any other accepted type posts status 8 with the returned type.
					   CallProcess = "8";
					   EndMsg = "결제가 완료되었습니다.";
					   try {
						   paymentPost.execute();
					   } catch (Exception e) {
					   }
				   }

		  }
      
         }     
    } //onActivityResult

	/**
	 * Posts the status change off the main thread, then reports it and closes the screen on the
	 * main thread.
	 */
	private class SendPost extends AsyncTask<Void, Void, String> {

        protected String doInBackground(Void... unused) {

        	return executeClient();
        }



        @Override
        protected void onPostExecute(String result) {
        	// A failed or timed-out post is not shown as done: no message, no toast, no finish.
        	if (result == null) {
        		return;
        	}
        	// Builds MESG|login|ALL|status|store|uid|agency|KEY_GROUPS_D; e.g. rider r1, status 8,
        	// store S1, order 100, agency A1 and group value G1 give MESG|r1|ALL|8|S1|100|A1|G1.
        	String strResult = "MESG";
        strResult = strResult + "|" + Intro.LOGIN_ID;
		// 주문상태변경
		strResult = strResult + "|ALL";
		strResult = strResult + "|" + CallProcess;
		strResult = strResult + "|" + ITEM_STORE_ID;
        strResult = strResult + "|" + ITEM_UID;
        strResult = strResult + "|" + Intro.AGENCY_ID;
        strResult = strResult + "|" + Intro.KEY_GROUPS_D;
             
            ((MainActivity) MainActivity.mContext).sendMessage(strResult);
            Toast.makeText(OrderProgressDetail.this, "완료처리되었습니다.", Toast.LENGTH_LONG).show(); 
	    
        // MainActivity reloads when OrderTypes is below 3; otherwise it reloads only when
        // MCurrentPage is 4, after OrderTypes is switched to 3.
        if  (MainActivity.OrderTypes < 3){
	    	((MainActivity) MainActivity.mContext).btnReload();		    	
	    }	else{	
            if  (Intro.MCurrentPage ==4) 
            {
            		 MainActivity.OrderTypes = 3; 
		    	((MainActivity) MainActivity.mContext).btnReload();		    	
		    	} 
            	}
  
	     // finish runs after every successful post, whether or not a reload happened.
	     finish();  
        }   
        
        /**
         * Posts the status change with 5-second connect and read timeouts. Returns the charset of
         * the posted form, or null on a protocol or I/O error. On null onPostExecute sends no
         * message, shows no toast and does not finish.
         */
        public String executeClient() {
            // CallProcess, BuyType and pay_price are read from the static state at the moment the
            // task runs, not when the task was created.
            ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
            String  uid =	 ITEM_UID;
            String  admin_tel =	 Intro.MyPhoneNumber;
            
            post.add(new BasicNameValuePair("mode",   "app_call_ok"));
            post.add(new BasicNameValuePair("uid", uid));
            post.add(new BasicNameValuePair("call_process", CallProcess));            
            post.add(new BasicNameValuePair("admin_tel",  admin_tel));
            post.add(new BasicNameValuePair("order_buy_type_real",  BuyType));
            post.add(new BasicNameValuePair("rider_id",  Intro.LOGIN_ID));
            post.add(new BasicNameValuePair("pay_price",  pay_price));
            
            HttpClient client = new DefaultHttpClient();
            HttpParams httpParameters = client.getParams();
            // Both limits are 5000 ms: one for establishing the connection and one for the wait
            // between reads.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
        	HttpConnectionParams.setSoTimeout(httpParameters, 5000);
            Log.d("whichButton==>", Intro.TUrl+"/orders_query.php"+post.toString());
            HttpPost httpPost = new HttpPost(Intro.TUrl+"/orders_query.php");
            try {
                // Add your data
                UrlEncodedFormEntity entity = null;
                entity = new UrlEncodedFormEntity(post, "UTF-8");
                httpPost.setEntity(entity);
                // Execute HTTP Post Request
                client.execute(httpPost);
                // The server's response body is never read, and the charset comes from the form
                // entity built with UTF-8, so any request that completes without an exception
                // counts as success.
                return EntityUtils.getContentCharSet(entity);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
	    
	}
