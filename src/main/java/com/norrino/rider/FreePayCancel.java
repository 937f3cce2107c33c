/*
 * Cancels an earlier card or cash payment through an external payment app that is reached by a
 * deep-link URI, then reports the outcome to a server. onCreate reads the amount, the original
 * approval number and date, and some identifiers from the launching intent, and splits the
 * VAT-inclusive total into a supply amount and a surtax with TAX. It then either asks for an
 * amount or calls GoFreePay(), which clicks the matching cancel button so that GoFreePay(View)
 * builds the URI and starts it for a result. onActivityResult stores the returned extras in fields
 * and, on success, runs SendPost_FreepayData, which posts some of them and finishes the activity
 * if the server accepts. The fields str_trantype, strExAmount and strExSurtax are set in
 * GoFreePay(View) and read later by that post, so the launch must come before the result.
 */
package com.norrino.rider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FreePayCancel extends Activity {

	/**
	 * Codes that onActivityResult compares with the result code the payment app returns. Declaring
	 * RESULT_OK here hides Activity.RESULT_OK, so within this class it means 0.
	 */
	public static final int RESULT_OK= 0;				// 성공 결과 값
	public static final int RESULT_REFUSE = 1; 	// 거래 거절
	public static final int RESULT_COMM_ERROR_CANCEL = 2;	//통신 장애로 자동 취소 유무
	public static final int RESULT_COMM_ERROR = 3;		// 단순 통신 오류
	public static final int RESULT_CONNECT_ERROR = 4;			//서버 접속 장애
	public static final int RESULT_USER_CANCEL = 5;			// 사용자 취소

	
	public static final String EXTERNAL_DEFINE_DONGLE_NONE		= "0";
	public static final String EXTERNAL_DEFINE_DONGLE_M220		= "1";

	// FreeCard External Call Define
	public static final String EXTERNAL_CALL_FLAG = "mode";
	/**
	 * Names used in the deep-link query and in the result extras. GoFreePay(View) writes the
	 * request names as literal strings instead of using these constants, so a rename has to be
	 * made in both places.
	 */
	public static final String EXTERNAL_CALL_AMOUNT = "amount";
	public static final String EXTERNAL_CALL_PERSONID = "personid";
	public static final String EXTERNAL_CALL_TRANTYPE = 	"trantype";
	public static final String EXTERNAL_CALL_CASHTYPE	= "cashtype";
	public static final String EXTERNAL_CALL_BIZNO	= "businessno";
	public static final String EXTERNAL_CALL_CATID		= "catid";
	public static final String EXTERNAL_CALL_RETURNURL = "retrnurl";

	public static final String EXTERNAL_CALL_AUTHED_NO = "authedno";
	public static final String EXTERNAL_CALL_AUTHED_DATE = "autheddate";

	public static final String EXTERNAL_CALL_DONGLETYPE = "dongletype";
	public static final String EXTERNAL_CALL_DONGLECMD = "donglecmd";

	public static final String EXTERNAl_ANSWER_TOTALAMOUNT = "totalamount";
	public static final String EXTERNAL_CALL_TOTALAMOUNT = "totalamount";
	public static final String EXTERNAL_CALL_SURTAX = "surtax";
	public static final String EXTERNAL_CALL_SERVICETIP = "servicetip";
	public static final String EXTERNAL_CALL_INST	= "installment";
	public static final String EXTERNAL_CALL_TRANNO = "tranno";
	public static final String EXTERNAL_CALL_RECEIPTMODE = "receiptmode";

	public static final String EXTERNAL_ANSWER_APPDATE		= "approvaldate";
	public static final String EXTERNAL_ANSWER_APPNO		= "approvalno";
	public static final String EXTERNAL_ANSWER_CARDNO		= "cardno";
	public static final String EXTERNAL_ANSWER_TERMINALID	= "catid";
	public static final String EXTERNAL_ANSWER_SURTAX	= "surtax";
	public static final String EXTERNAL_ANSWER_SEVICETIP	= "servicetip";
	public static final String EXTERNAL_ANSWER_TRANCODE	= "trancode";
	public static final String EXTERNAL_ANSWER_RECEIPTNO	= "receiptno";
	public static final String EXTERNAL_ANSWER_OUTPUTMSG	= "outmessage";
	public static final String EXTERNAL_ANSWER_TRANNO = "tranno";

	RelativeLayout rlBody;
	/**
	 * Each field is replaced by getStringExtra in onCreate, which returns null for a missing
	 * extra, so the "" defaults do not survive a launch that lacks them.
	 */
	String str_AGENCY_ID = "";
	String str_STORE_ID = "";
	String str_COMNUMBER = "";
	/**
	 * str_PRODUCT_FEE is the VAT-inclusive total, str_PRODUCT_FEE_TAX is the surtax within it, and
	 * str_PRODUCT_FEE_P is the total minus the surtax.
	 */
	String str_PRODUCT_FEE = "";
	String str_PRODUCT_FEE_P = "";
	String str_PRODUCT_FEE_TAX = "";
	/**
	 * A value of "card", in any case, selects the card cancel, and any other value selects the
	 * cash cancel.
	 */
	String str_TRANTYPE = "";
	String str_Type = "";
	String str_Uid = "";
	String str_PointCardY = "";
	
	String str_VAN_COM = "";
	String str_VAN_NUM = "";
	/**
	 * These identify the original transaction that is being cancelled; they are sent as authedno
	 * and autheddate.
	 */
	String str_APPROVALNO = "";
	String str_APPROVALDATE = "";
	
	// 결과값
	String str_trantype = "";
	String result_resultval;
	String result_outmessage;
	String result_tranuniqe;
	String result_approvalno;
	String result_approvaldate;
	String result_cardno;
	String result_issuercode;
	String result_issuername;
	String result_acquirercode;
	String result_acquirername;
	String result_installment;
	String result_merchantno = "";
	
	Button btnCredit;
	Button btnCreditCancel;
	Button btnCash;
	Button btnCashCancel;
	Button btnSaltOn;
	Button btnDongleReg;
	EditText medtReceipt;
	EditText edtAuthNo;  // 당일저장용
	EditText edtAuthDate; // 당일저장용
	EditText edtTranNo;  // 당일저장용

	// 요청 값
	String strExAmount = "";
	String strExTotalAmount = "";
	String strExTranType=  "";
	String strExSurtax = "";
	
	@SuppressLint("WrongViewCast")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.freepay_main);
    	Intent i = getIntent();
    	
    	// str_TRANTYPE and str_PRODUCT_FEE are dereferenced further down, so a launch without them
    	// throws a NullPointerException.
    	str_AGENCY_ID = i.getStringExtra("str_AGENCY_ID");
    	str_STORE_ID= i.getStringExtra("str_STORE_ID");
    	str_COMNUMBER = i.getStringExtra("str_COMNUMBER");
    	str_PRODUCT_FEE = i.getStringExtra("str_PRODUCT_FEE"); // 환불시...   totalamount 값을 의미함
    	str_PRODUCT_FEE_TAX = i.getStringExtra("str_PRODUCT_FEE_TAX");
    	str_TRANTYPE = i.getStringExtra("str_TRANTYPE");
    	str_Type = i.getStringExtra("str_Type");
    	str_Uid = i.getStringExtra("str_Uid");
    	str_VAN_COM = i.getStringExtra("str_VAN_COM");
    	str_VAN_NUM = i.getStringExtra("str_VAN_NUM");
    	str_APPROVALNO = i.getStringExtra("str_APPROVALNO"); // For 환불 일때만 사용
    	str_APPROVALDATE= i.getStringExtra("str_APPROVALDATE"); // For 환불 일때만 사용
    	// A missing or non-numeric fee leaves p_f at 0, which gives a surtax of "0". For example,
    	// a fee of "11000" gives TAX = "1000" and p_f_p = 10000. The surtax extra read above is
    	// always overwritten here.
    	int p_f= 0;
    	try{    		
    		p_f= Integer.parseInt(str_PRODUCT_FEE);
    	}catch(Exception e){}
    	
    	if(p_f>0){
    		str_PRODUCT_FEE_TAX = TAX(str_PRODUCT_FEE);
    	}else{
    		str_PRODUCT_FEE_TAX = "0";
    	}
    	
    	// This parse cannot fail, since TAX returns the text of an Integer and the other branch
    	// sets "0".
    	int p_f_tax= Integer.parseInt(str_PRODUCT_FEE_TAX);
    	int p_f_p = p_f-p_f_tax;    	
    	str_PRODUCT_FEE_P = String.valueOf(p_f_p);
    	
    	btnCredit = (Button) findViewById(R.id.btnCredit);
    	btnCreditCancel = (Button) findViewById(R.id.btnCreditCancel);
    	btnCash = (Button) findViewById(R.id.btnCash);
    	btnCashCancel = (Button) findViewById(R.id.btnCashCancel);
    	btnDongleReg = (Button) findViewById(R.id.btnDongleReg);
    	btnSaltOn = (Button) findViewById(R.id.btnSaltOn);
    	medtReceipt = (EditText) findViewById(R.id.edtReceipt);
    	edtAuthNo= (EditText) findViewById(R.id.edtAuthNo);
    	edtAuthDate= (EditText) findViewById(R.id.edtAuthDate);
    	edtTranNo= (EditText) findViewById(R.id.edtTranNo);
    	rlBody =(RelativeLayout) findViewById(R.id.rlBody);
    	
    	// Only the cancel button that matches the transaction type is left visible. The purchase,
    	// dongle and other buttons are hidden along with the body layout.
    	if(str_TRANTYPE.equalsIgnoreCase("card")){
    		btnCashCancel.setVisibility(View.GONE);
    	}else {
    		btnCreditCancel.setVisibility(View.GONE);
    	}
    	rlBody.setVisibility(View.GONE);
    	btnSaltOn.setVisibility(View.GONE);
    	btnCredit.setVisibility(View.GONE);
    	btnCash.setVisibility(View.GONE);
    	btnDongleReg.setVisibility(View.GONE);
    	
    	
    	// All six buttons call GoFreePay(View), which chooses the request by the clicked view's
    	// id.
    	btnCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    GoFreePay(v);
            }
        });
    	btnCreditCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    GoFreePay(v);
            }
        });
    	btnCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    GoFreePay(v);
            }
        });
    	btnCashCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
 
                    GoFreePay(v);
            }
        });
    	btnDongleReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    GoFreePay(v);
            }
        });
    	btnSaltOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    GoFreePay(v);
            }
        });
    	
    	// Only the exact string "0" opens the amount dialog. Any other value, including a
    	// non-numeric one, goes straight to the cancel with the amounts computed above.
    	if(str_PRODUCT_FEE.equalsIgnoreCase("0")){
    			InputPrice();
    	}else GoFreePay();
    	
    }

    /**
     * performClick runs the listener synchronously, so GoFreePay(View) receives the cancel button
     * and takes its card_cancel or cash_cancel branch.
     */
    private void GoFreePay(){
    	
    	if(str_TRANTYPE.equalsIgnoreCase("card")){
    		btnCreditCancel.performClick();
    	}  	
    	else{
    		btnCashCancel.performClick();
    	
    	}
    	
    }
    

	/**
	 * Computes the 10% VAT contained in a VAT-inclusive amount as fee / 1.1 * 0.1, rounded to the
	 * nearest unit. For example, "5500" gives "500" and "1000" gives "91" (90.909 rounded). A fee
	 * that is zero, negative or unparsable returns "0".
	 */
	private String TAX(String Fee){
		
		int p_f= 0;
    	try{    		
    		p_f= Integer.parseInt(Fee);
    	}catch(Exception e){}
    	
    	Double SAL_VAT = 0.0;
    	Integer SAL_VAT2= 0;
    	int OneFee = 0;
    	
    	Double SAL_VAT2D	= 0.0;

    	// 부가세 포함 금액에서 부가세(10%) 산출
    	if(p_f>0){
    		SAL_VAT = (Double.parseDouble(Fee)/1.1) * 0.1;
    		// Math.round on a double returns a long. Going through its text turns it into an
    		// Integer, which holds any surtax that comes from an int fee.
    		SAL_VAT2= Integer.parseInt(String.valueOf(Math.round(SAL_VAT)));
   			SAL_VAT2D = (double) Math.round(SAL_VAT);
    	}
    	
    	return SAL_VAT2+"";
    	
    }
    
	
    private void GoFreePay(View v){
 	   
    	
    	// 부가세액 >= surtax
    	// p_f = totalamount
    	// p_f_p >= amount
    	
    	Intent intentTerm = new Intent(Intent.ACTION_VIEW);
		String strMessage = null;

		// 패러메터
		String strExMode = "mode=";
		String strExAmount = "amount=";
		String strExTotalAmount = "totalamount=";
		String strExTranType=  "trantype=";
		
		String strExCashType = "cashtype=";
		String strExBizNo = "businessno=";
		String strExCATID = "catid=";
		String strExReceiptMode = "receiptmode=";
		String strExAuthNo = "authedno=";
		String strExAuthDate = "autheddate=";
		String strExDongleType = "dongletype=";
		String strExDongleCMD = "donglecmd=";
		String strExSurtax = "surtax=";
		String strExInstallment = "installment=";
		String strExTranNo = "tranno=";

		// Fixed for every request: dongletype 5, receiptmode 1 and mode "normal".
		strExDongleType += "5";
		strExReceiptMode += "1";
		strExMode += "normal";
		strExTotalAmount += str_PRODUCT_FEE;
		strExAmount += str_PRODUCT_FEE_P;
		strExSurtax += str_PRODUCT_FEE_TAX;
		// The fields keep the bare values because SendPost_FreepayData runs later and posts them
		// as separate form parts.
		this.strExAmount = str_PRODUCT_FEE_P;
		this.strExSurtax = str_PRODUCT_FEE_TAX;
		
	    EditText etvTemp = (EditText) findViewById(R.id.edtAuthNo);
	    etvTemp = (EditText) findViewById(R.id.edtAuthDate);
	    // Only the two cancel branches put these approval values into the URI.
	    strExAuthNo += str_APPROVALNO;
	    strExAuthDate += str_APPROVALDATE;

	    
	    
	    // Each branch records the transaction type in str_trantype and starts the URI with its own
	    // parameters. The card branches also prepare an installment value that is never added to
	    // the message.
	    if(v.getId() == R.id.btnSaltOn){
	    	 strMessage = "smartroapp://freepaylink?taxno=YOUR_TAX_NO&taxidx=01";
	    } else if( v.getId() == R.id.btnCredit ) {
	        strExTranType += "card";
	        str_trantype = "card";
	        strExInstallment += "3";
			strMessage = "smartroapp://freepaylink?"  + strExMode + "&" + strExAmount + "&" + strExTranType;
	    }
	    else if( v.getId() == R.id.btnCreditCancel ) {
	        // Example with fee 11000:
	        // "...?mode=normal&amount=10000&trantype=card_cancel&authedno=<no>&autheddate=<date>".
	        strExTranType += "card_cancel";
	        str_trantype = "card_cancel";
	        strExInstallment += "3";
	        strMessage = "smartroapp://freepaylink?"  + strExMode + "&" + strExAmount + "&" + strExTranType + "&" + strExAuthNo + "&" + strExAuthDate;
		}
	    else if( v.getId() == R.id.btnCash ) {
	        strExTranType += "cash";
	        str_trantype = "cash";
	        strExCashType += "0";
			strMessage = "smartroapp://freepaylink?"  + strExMode + "&" + strExAmount + "&" + strExTranType + "&" + strExCashType;
		}
	    else if( v.getId() == R.id.btnCashCancel ) {
	        strExTranType += "cash_cancel";
	        str_trantype = "cash_cancel";
	        strExCashType += "0";
			strMessage = "smartroapp://freepaylink?"  + strExMode + "&" + strExAmount + "&" + strExTranType + "&" + strExCashType + "&" + strExAuthNo
					+ "&" + strExAuthDate;
		
		}
	    else if( v.getId() == R.id.btnDongleReg ) {
	        strExDongleCMD += "0001";
			strMessage = "smartroapp://freepaylink?"  + strExMode   + "&" + strExDongleCMD;
	    }

		// Appended after every branch, so the branches that already include amount send it twice.
		// Continuing the example, this adds "&amount=10000&surtax=1000&totalamount=11000".
		strMessage += "&" + strExAmount +"&"+ strExSurtax +"&"+ strExTotalAmount ;
		
        //[S]---당일용----        
        EditText edtTranNo = (EditText) findViewById(R.id.edtTranNo);
		// The transaction number comes from Intro.KEY_CARD_TRAN_NO, the business number from the
		// launching intent, and catid from str_VAN_NUM.
		strExTranNo += Intro.KEY_CARD_TRAN_NO;
		strExBizNo += str_COMNUMBER;
		strExCATID += str_VAN_NUM;
        
		strMessage += "&" + strExTranNo +"&" + strExBizNo +"&" + strExCATID;
        //[E]---당일용----
		
    	strMessage += "&" + strExReceiptMode;
    	// Values are concatenated without URL encoding, so an "&" or "=" inside a value would
    	// split it into further parameters.
    	strMessage += "&" + strExDongleType;
    	Log.d("프리페이로 넘기는 값(취소)", strMessage+"");
    	
    	// This placeholder stays until onActivityResult replaces it with the dump of the result
    	// extras.
    	medtReceipt.setText("연동 중...");
    	// onActivityResult does not check the request code, so 0 only has to be non-negative for a
    	// result to be delivered.
    	int requestCode = 0;
		intentTerm.addCategory(Intent.CATEGORY_BROWSABLE);
		intentTerm.addCategory(Intent.CATEGORY_DEFAULT);
		intentTerm.setData(Uri.parse(strMessage));
		startActivityForResult(intentTerm, requestCode);

    	
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// 응답 데이터에 대한 처리
    	try {
    		
    		// Builds one "Key(k) Value [v]" line for each returned extra. getStringExtra gives
    		// null for extras that are not strings, which then appears as "null". A null data
    		// intent, or one with no extras, throws here, and the outer catch skips all of the
    		// handling.
    		String strResult = "";
    		Iterator iteratorTemp = data.getExtras().keySet().iterator();
    		while(iteratorTemp.hasNext()) {
    			String strKey = (String)iteratorTemp.next();
    			strResult = strResult + "Key(" + strKey + ") Value [" + data.getStringExtra(strKey) + "] \n";
    		}
    		
    	    EditText etvTemp = (EditText) findViewById(R.id.edtAuthNo);  // 당일저장용
    	    EditText edtAuthDate= (EditText) findViewById(R.id.edtAuthDate); // 당일저장용
    	    // Shows the returned approval date and number in the same-day fields.
    	    edtAuthDate.setText(data.getStringExtra(EXTERNAL_ANSWER_APPDATE));  // 당일저장용
    	    edtAuthNo.setText(data.getStringExtra(EXTERNAL_ANSWER_APPNO));  // 당일저장용
    	    
    		// 응답 결과값
    		result_resultval =String.valueOf(data.getStringExtra("resultval")).replaceAll("null","");
    		result_outmessage=String.valueOf(data.getStringExtra("outmessage")).replaceAll("null","");
    		
    		// 신용카드 거래에만 사용
    		try{
    			// Without String.valueOf, a missing extra throws a NullPointerException; the catch
    			// sets "", which gives the same result as the lines above.
    			result_tranuniqe =data.getStringExtra("tranuniqe").replaceAll("null","");
        	}catch (Exception e) {
        		result_tranuniqe = "";
    		}
    		  
    		  
    		result_approvalno=String.valueOf(data.getStringExtra("approvalno")).replaceAll("null","");
    		result_approvaldate=String.valueOf(data.getStringExtra("approvaldate")).replaceAll("null","");
    		result_cardno=String.valueOf(data.getStringExtra("cardno")).replaceAll("null","");
    	  
	    	  try{
	    		  result_issuercode=data.getStringExtra("issuercode").replaceAll("null","");
	    	  }catch (Exception e) {
	    		  result_issuercode="";
	    	  }
	    	  try{
	    		  result_issuername=data.getStringExtra("issuername").replaceAll("null","");
	    	  }catch (Exception e) {
	    		  result_issuername="";
	    	  }
	    	  try{
	    		  result_acquirercode=data.getStringExtra("acquirercode").replaceAll("null","");
	    	  }catch (Exception e) {
	    		  result_acquirercode="";
	    	  }
	    	  try{
	    		  result_acquirername=data.getStringExtra("acquirername").replaceAll("null","");
	    	  }catch (Exception e) {
	    		  result_acquirername="";
	    	  }
	    	  try{
	    		  result_merchantno=data.getStringExtra("merchantno").replaceAll("null","");
	    	  }catch (Exception e) {
	    		  result_merchantno="";
	    	  }
    		// 서버로 보내야 함
	    	if(resultCode == RESULT_OK) {
				new SendPost_FreepayData().execute();
	    	} else if(resultCode == RESULT_REFUSE) {
	    		Toast.makeText(this, "거래 거절 (카드사 거절 등)", Toast.LENGTH_SHORT).show();
	    	} else if(resultCode == RESULT_COMM_ERROR_CANCEL) {
	    		Toast.makeText(this, "통신 오류로 인한 자동 취소", Toast.LENGTH_SHORT).show();
	    	} else if(resultCode == RESULT_COMM_ERROR) {
	    		Toast.makeText( this, "단순 통신 오류 ", Toast.LENGTH_SHORT).show();
	    	} else if(resultCode == RESULT_CONNECT_ERROR) {
	    		Toast.makeText(this, "서버 접속 오류", Toast.LENGTH_SHORT).show();
	    	} else if(resultCode == RESULT_USER_CANCEL) {
	    		Toast.makeText(this, "사용자 취소 ", Toast.LENGTH_SHORT).show();
				} else if(resultCode == 101) {
				    Toast.makeText(this, "인증오류", Toast.LENGTH_SHORT).show();
				} else if (resultCode == 102) {
		        	Toast.makeText(this, "인증키 수신 오류", Toast.LENGTH_SHORT).show();
		        } else if (resultCode == 999) {
		        	Toast.makeText(this, "APP 유효기간 만료 ", Toast.LENGTH_SHORT).show();
		        }
	    	
		 // [S]---당일용----
    		String strTemp = data.getStringExtra(EXTERNAL_CALL_TRANNO);
    		etvTemp = (EditText) findViewById(R.id.edtTranNo);
    		if(strTemp != null){
    			strTemp = String.format("%04d", Integer.parseInt(strTemp)+1);
    		    edtTranNo.setText(strTemp); // 당일저장용
    		}
    		
    		// [E]---당일용----
    		
	    	// 결과값 표시
    		medtReceipt.setText(strResult);
	    	
		} catch (Exception e) {
			e.printStackTrace();
		}
    	    	
    }
    
    /**
     * doInBackground sends the request on a worker thread, and onPostExecute reads the reply on
     * the UI thread, where it may show toasts and finish the activity.
     */
    private class SendPost_FreepayData extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... args) {
		
			String _response=null;
		    // The server address is built from Intro.TUrl, which is set elsewhere in the app.
		    String postURL =  Intro.TUrl + "/freepay/query.php";
		    
	    	// This query string is only logged. The request below posts to the bare postURL, and
	    	// its multipart body carries only mode, store_id, uid, rider_id, trantype, amount,
	    	// surtax, totalamount and resultval.
	    	StringBuffer sb = new StringBuffer();
	    	sb.append(postURL).append("?")
	    	.append("mode=").append( "update" )
	    	.append("&").append("store_id=").append( Intro.KEY_CARD_USER_ID )
	    	.append("&").append("uid=").append( str_Uid )
	    	.append("&").append("rider_id=").append( Intro.LOGIN_ID )
	    	.append("&").append("trantype=").append( str_trantype )
	    	.append("&").append("amount=").append( strExAmount )
	    	.append("&").append("surtax=").append( strExSurtax )
	    	.append("&").append("servicetip=").append( "0" )
	    	.append("&").append("totalamount=").append( str_PRODUCT_FEE )
	    	.append("&").append("cashtype=").append( "0" )
	    	.append("&").append("installment=").append( result_installment )
	    	.append("&").append("authedno=").append( str_APPROVALNO )
	    	.append("&").append("autheddate=").append( str_APPROVALDATE )
	    	.append("&").append("businessno=").append( str_COMNUMBER )
	    	.append("&").append("tranno=").append( Intro.KEY_CARD_TRAN_NO )
	    	.append("&").append("dongletype=").append( "5" )
	    	.append("&").append("donglecmd=").append( "0001" )
	    	.append("&").append("receiptmode=").append( "1" )
	    	
	    	
	    	.append("&").append("resultval=").append( result_resultval ) // RESULT_OK = 0 RESULT_REFUSE=1
	    	.append("&").append("outmessage=").append( result_outmessage )
	    	.append("&").append("tranuniqe=").append( result_tranuniqe ) //선택
	    	.append("&").append("approvalno=").append( result_approvalno )
	    	.append("&").append("approvaldate=").append( result_approvaldate )
	    	.append("&").append("cardno=").append( result_cardno )
	    	
	    	.append("&").append("issuercode=").append( result_issuercode ) //선택
	    	.append("&").append("issuername=").append( result_issuername )
	    	
	    	.append("&").append("acquirercode=").append( result_acquirercode ) //선택
	    	.append("&").append("acquirername=").append( result_acquirername )
	    	.append("&").append("installment=").append( result_installment )
	    	.append("&").append("merchantno=").append( result_merchantno )
	    	.append("&")
	    ;
	    	
			Log.d("저장>", ""+sb.toString());           
		   try{

			   //setting HttpPost & HttpClient to send POST Data 
			   HttpClient client = new DefaultHttpClient();            
	   		HttpPost post = new HttpPost(postURL);     		


	   		// Content-Type=multipart/form-data로 전송할 경우 이 메소드를 사용해야 한다. 
	   		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);  
	   			       
	   	    StringBody s; 
	   	    //encoding
	   	 
	   	    s = new StringBody(URLEncoder.encode("update", "euc-kr"));
	   	    reqEntity.addPart("mode",s);
	   	    s = new StringBody(URLEncoder.encode(Intro.KEY_CARD_USER_ID, "euc-kr"));
	   	    reqEntity.addPart("store_id",s);
	   	    s = new StringBody(URLEncoder.encode(str_Uid, "euc-kr"));
	   	    reqEntity.addPart("uid",s);
	   	    s = new StringBody(URLEncoder.encode(Intro.LOGIN_ID, "euc-kr"));
	   	    reqEntity.addPart("rider_id",s);
	   	    
	   	 	s = new StringBody(URLEncoder.encode(str_trantype, "euc-kr"));
	   	 	reqEntity.addPart("trantype",s);
	   	    // strExAmount and strExSurtax here are the fields, which GoFreePay(View) sets to the
	   	    // amount and surtax it sends to the app.
	   	    s = new StringBody(URLEncoder.encode(strExAmount, "euc-kr"));
	   	 	reqEntity.addPart("amount",s);
	   	    s = new StringBody(URLEncoder.encode(strExSurtax, "euc-kr"));
	   	 	reqEntity.addPart("surtax",s);
	   	 	s = new StringBody(URLEncoder.encode(str_PRODUCT_FEE, "euc-kr"));
	   	 	reqEntity.addPart("totalamount",s);

	   	 	
	   	 	s = new StringBody(URLEncoder.encode(result_resultval, "euc-kr"));
	   	 	reqEntity.addPart("resultval",s);
	   	 	
		    post.setEntity(reqEntity);
		    HttpResponse response = client.execute(post);
	         HttpEntity resEntity = response.getEntity();
	         // Reads the whole response body as a string. Any exception in building or sending the
	         // request leaves _response null, which onPostExecute treats as a failure.
	         _response=EntityUtils.toString(resEntity);

			   }catch (Exception e){
				   e.printStackTrace();
			   }
		    return _response;
		}

		@Override
		protected void onPostExecute(String result) {			
			Log.i("RESPONSE2>>", ""+result);
			int r =0; 		
			
			
			try{
				// A null, blank or non-numeric reply keeps r at 0, just as a reply of "0" does.
				// Any other integer, for example "1", counts as success and closes the activity.
				r= Integer.parseInt(result.trim());
			}catch(Exception e){}
			
			if(r==0){
				Toast.makeText(FreePayCancel.this, "결제 정보 저장 오류입니다.", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(FreePayCancel.this, "정상 처리되었습니다.", Toast.LENGTH_SHORT).show();
				finish();
			}
	        
	    }
	 }
    
    /**
     * Asks for the amount when the launch gave "0". Confirming repeats onCreate's split of the fee
     * and calls GoFreePay(), so "3300" gives a surtax of 300 and an amount of 3000. An empty entry
     * becomes a surtax and amount of "0" with an empty total, and the cancel still proceeds.
     */
    private void InputPrice(){
    	 AlertDialog.Builder builder = new AlertDialog.Builder(this); 
    	 builder.setTitle("결제할 금액이 없습니다. 결제할 금액을 입력하세요."); 
    	 final EditText input = new EditText(this); 
    	 // The number input class gives a digit keyboard with no sign key, so negative amounts
    	 // cannot normally be typed.
    	 input.setInputType(InputType.TYPE_CLASS_NUMBER); 
    	 builder.setView(input); 
    	 
    	 builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {     
            	@Override         
            	public void onClick(DialogInterface dialog, int which) {    
            		str_PRODUCT_FEE = input.getText().toString().trim();
            		
            		int p_f= 0;
                	try{    		
                		p_f= Integer.parseInt(str_PRODUCT_FEE);
                	}catch(Exception e){}
                	
                	int p_f_tax = 0;
                	
                	if(p_f>0){
                		str_PRODUCT_FEE_TAX = TAX(str_PRODUCT_FEE);
                	}else{
                		str_PRODUCT_FEE_TAX = "0";
                	}
                	
                	p_f_tax= Integer.parseInt(str_PRODUCT_FEE_TAX);
                	
                	int p_f_p = p_f-p_f_tax;    	
                	str_PRODUCT_FEE_P = String.valueOf(p_f_p);           	     		
                	
            		GoFreePay();
            		return;
            		
            		
                }         
            });     
    	// Cancelling closes the activity without starting the payment app.
    	builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {         
    		@Override         
    		public void onClick(DialogInterface dialog, int which) {
    			 dialog.cancel();
    			 finish();
    		 }
    		});     
    	builder.show(); 
    	
    }
    
}
