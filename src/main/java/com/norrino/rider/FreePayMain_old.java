/*
 * Hands a payment request to an external payment app and records the approved result on a server.
 * onCreate reads the order from the launching Intent and works out its VAT. If the amount is "0",
 * InputPrice asks for one first. A button press runs GoFreePay, which builds a deep-link URI and
 * starts it with startActivityForResult. onActivityResult copies the returned extras into the
 * result_* fields and, on code 0, runs SendPost_FreepayData to post them and close the screen.
 */
package com.norrino.rider;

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

/**
 * Screen state lives in instance fields. onCreate and InputPrice fill the order fields, GoFreePay
 * reads them and sets str_trantype, onActivityResult fills the result_* fields, and the background
 * task reads all of them.
 */
public class FreePayMain_old extends Activity {
    //원하는 호출 동작에 따라 리턴코드를 정의
    public final static int RESULT_OK = 0; //정상적인 결제
    /**
     * These codes are compared with the resultCode handed back to onActivityResult. Inside this
     * class the name RESULT_OK resolves to the constant 0 declared here, which hides the RESULT_OK
     * inherited from Activity.
     */
    public final static int RESULT_REFUSE = 1;	//결제 거절 (카드사 거절 등)
    public final static int RESULT_COMM_ERROR_CANCEL = 2;	// 통신 오류로 인한 자동 취소
    public final static int RESULT_COMM_ERROR = 3;	// 단순 통신 오류
    public final static int RESULT_CONNECT_ERROR = 4;	// 서버 접속 오류
    public final static int RESULT_USER_CANCEL = 5;	// 사용자 취소


    //결제호출시 파라미터를 정의
    //1) 호출인자 파라미터 정의
    public final static String EXTERNAL_CALL_FLAG = "mode";
    /**
     * Each key becomes a "key=" prefix in GoFreePay, and the chosen value is appended to it. For
     * example, amount=11000.
     */
    public final static String EXTERNAL_CALL_AMOUNT = "amount";
    public final static String EXTERNAL_CALL_TRANTYPE = "trantype";		//거래 성격정보 (card(신용카드), card_cancel(결제취소), cash(현금영수증), cash_cancel(현금영수증 결제취소)
    public final static String EXTERNAL_CALL_CASHTYPE = "cashtype";	//현금영수증 유형
    public final static String EXTERNAL_CALL_CASHID = "cashid";
    public final static String EXTERNAL_CALL_PERSONID = "personid";
    public final static String EXTERNAL_CALL_SURTAX = "surtax";			//부가세액
    public final static String EXTERNAL_CALL_SERVICETIP = "servicetip";	//봉사료
    public final static String EXTERNAL_CALL_INST = "installment";		//거래 할부 개월수
    public final static String EXTERNAL_CALL_AUTHED_NO = "authedno";	//거래 인증번호
    public final static String EXTERNAL_CALL_AUTHED_DATE = "autheddate"; //거래 인증일자
    public final static String EXTERNAL_CALL_BIZNO = "businessno";		//사업장번호
    public final static String EXTERNAL_CALL_TRANNO = "tranno";		//거래번호
    public final static String EXTERNAL_CALL_CATID = "catid";
    public final static String EXTERNAL_CALL_RECEIPTMODE = "receiptmode";		//인쇄옵션
    public final static String EXTERNAL_CALL_DONGLECMD = "donglecmd";		//동글연동명령
    public final static String EXTERNAL_CALL_DONGLETYPE = "dongletype";		//동글타입
    public final static String EXTERNAL_CALL_RETURNURL = "retrnurl";		//응답값수신결과 수신 URL
    public final static String EXTERNAL_CALL_TOTALAMOUNT = "totalamount";		//전체 금액



    //2) 결과값 파라미터
    public final static String EXTERNAL_ANSWER_TRANNO = "tranno";
    /**
     * Of the answer keys, only the transaction-number key is read through a constant, in
     * onActivityResult. The other returned extras are read there by literal names.
     */
    public final static String EXTERNAl_ANSWER_TOTALAMOUNT = "totalamount";	//총 거래금액
    public final static String EXTERNAL_ANSWER_SURTAX = "surtax";			//부가세액
    public final static String EXTERNAL_ANSWER_SEVICETIP = "servicetip";	//봉사료
    public final static String EXTERNAL_ANSWER_APPNO = "approvalno";	//거래 승인번호
    public final static String EXTERNAL_ANSWER_APPDATE = "approvaldate"; //거래 승인일자
    public final static String EXTERNAL_ANSWER_RECEIPTNO = "receiptno";
    public final static String EXTERNAL_ANSWER_TRANCODE = "trancode";		//거래결과코드
    public final static String EXTERNAL_ANSWER_CARDNO = "cardno";		//카드번호
    public final static String EXTERNAL_ANSWER_OUTPUTMSG = "outmessage";		//응답메시지
    public final static String EXTERNAL_ANSWER_TERMINALID = "catid";
    //3) 호출시 단말타입에 따른 옵션지정
    public final static String EXTERNAL_DEFINE_DONGLE_M220 = "1";	//r220의 경우
    public final static String EXTERNAL_DEFINE_DONGLE_NONE = "0";	//동글제외




    /**
     * onCreate wires all six buttons to GoFreePay, which tells them apart by view id. Only
     * btnCredit is left visible, so the other branches can only run if the layout or visibility
     * changes.
     */
    Button btnCredit, btnCreditCancel, btnCash, btnCashCancel, btnDongleReg, btnSaltOn;

    EditText medtReceipt, edtAuthNo, edtAuthDate, edtTranNo;

    RelativeLayout rlBody;

    /**
     * Filled from Intent extras of the same names in onCreate. A missing extra leaves null, not
     * the empty default.
     */
    String str_AGENCY_ID = "";
    String str_STORE_ID = "";
    String str_COMNUMBER = "";
    String str_PRODUCT_FEE = "";
    String str_PRODUCT_FEE_TAX = "";

    //전문
    String str_BuyType = "";
    String str_Type = "";
    String str_Uid="";
    String str_PointCardY="";
    String str_VAN_COM = "";    // VAN 회사
    String str_VAN_NUM = "";    // 단말기(CAT) 번호


    //리턴전문
    String result_resultval, result_approvalno, result_acquirercode, result_acquirername, result_installment, result_approvaldate;
    /**
     * Set in onActivityResult from the returned extras, and read by SendPost_FreepayData when it
     * builds its post.
     */
    String result_cardno, result_issuercode, result_issuername, result_merchantno = "", result_outmessage, result_tranuniqe;



    /**
     * Set only when a card or cash payment is started. It is the trantype value sent to the server
     * after approval.
     */
    String str_trantype = "";
    /**
     * GoFreePay declares local variables with these same names, so inside that method these fields
     * are hidden.
     */
    String strExTranType = "";
    String strExAmount = "";
    String strExTotalAmount = "";
    String strExSurtax = "";


    /**
     * Loads the order, computes its tax, hides every control except the credit button, and prompts
     * for an amount when the fee is "0".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.freepay_main);

        Intent i = getIntent();

        // 전달된 데이타
        str_AGENCY_ID = i.getStringExtra("str_AGENCY_ID");
        str_STORE_ID = i.getStringExtra("str_STORE_ID");
        str_COMNUMBER = i.getStringExtra("str_COMNUMBER");
        str_PRODUCT_FEE = i.getStringExtra("str_PRODUCT_FEE");
        str_PRODUCT_FEE_TAX = i.getStringExtra("str_PRODUCT_FEE_TAX");
        str_BuyType = i.getStringExtra("str_BuyType");
        str_Type = i.getStringExtra("str_Type");
        str_Uid = i.getStringExtra("str_Uid");
        str_PointCardY = i.getStringExtra("str_PointCardY");
        str_VAN_COM = i.getStringExtra("str_VAN_COM");
        str_VAN_NUM = i.getStringExtra("str_VAN_NUM");


        // parseInt throws on null, empty or non-numeric text. The empty catch turns any of these
        // into 0, which selects the "0" tax branch below.
        int p_f = 0;
        try{
            p_f = Integer.parseInt(str_PRODUCT_FEE);
        }catch(Exception e){}

        // For example, a fee of "11000" gives a tax of "1000", while "0" or "abc" gives "0". The
        // tax passed in the extras is always replaced.
        if(p_f > 0){
            str_PRODUCT_FEE_TAX = TAX(str_PRODUCT_FEE);
        }else{
            str_PRODUCT_FEE_TAX = "0";
        }

        btnCredit =(Button)findViewById(R.id.btnCredit);
        btnCreditCancel=(Button)findViewById(R.id.btnCreditCancel);
        btnCash=(Button)findViewById(R.id.btnCash);
        btnCashCancel=(Button)findViewById(R.id.btnCashCancel);
        btnDongleReg=(Button)findViewById(R.id.btnDongleReg);
        btnSaltOn = (Button)findViewById(R.id.btnSaltOn);

        medtReceipt = (EditText)findViewById(R.id.edtReceipt);

        edtAuthNo = (EditText)findViewById(R.id.edtAuthNo);
        edtAuthDate = (EditText)findViewById(R.id.edtAuthDate);
        edtTranNo = (EditText)findViewById(R.id.edtTranNo);

        rlBody = (RelativeLayout)findViewById(R.id.rlBody);
        // The body layout and the cancel, cash, dongle and extra buttons are hidden, which leaves
        // credit payment as the only visible action.
        rlBody.setVisibility(View.GONE);

        btnSaltOn.setVisibility(View.GONE);
        btnCash.setVisibility(View.GONE);
        btnCreditCancel.setVisibility(View.GONE);
        btnCashCancel.setVisibility(View.GONE);
        btnDongleReg.setVisibility(View.GONE);

        // Every listener passes the clicked view on, so GoFreePay can branch on its id.
        btnCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoFreePay(view);
            }
        });

        btnCreditCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoFreePay(view);
            }
        });

        btnCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoFreePay(view);
            }
        });

        btnCashCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoFreePay(view);
            }
        });

        btnDongleReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoFreePay(view);
            }
        });

        btnSaltOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoFreePay(view);
            }
        });


        // Only the exact text "0" opens the prompt. Empty or non-numeric fees already got tax "0"
        // above but are not prompted for.
        if(str_PRODUCT_FEE.equalsIgnoreCase("0")){
            InputPrice();
        }
    }

    // 세액계산
    private String TAX(String Fee){
        // Treats Fee as a VAT-inclusive total and returns the VAT part, rounded to the nearest
        // unit, as a string. A value that is not a positive integer returns "0".
        int p_f = 0;
        try{
            p_f = Integer.parseInt(Fee);
        }catch(Exception e){}

        Double SAL_VAT = 0.0;
        Integer SAL_VAT2 = 0;
        String v= "";

        if(p_f > 0){
            // VAT = total / 1.10 * 0.10. For 10000 this gives 9090.909… * 0.10 = 909.09, which
            // Math.round makes 909.
            SAL_VAT =  (Double.parseDouble(Fee) / 1.10) * 0.10;
            SAL_VAT2 = Integer.parseInt(String.valueOf(Math.round(SAL_VAT)));

            Math.round(SAL_VAT);
        }

        v= ""+SAL_VAT2;

        return v;
    }

    /**
     * Builds the query string for the pressed button, appends the shared amount, tax, transaction,
     * business, terminal, receipt and dongle fields, then launches the URI. The result arrives in
     * onActivityResult with request code 0.
     */
    private void GoFreePay(View v){
        Intent intentTerm = new Intent(Intent.ACTION_VIEW);

        String strStringParams = null;
        String strExMode = EXTERNAL_CALL_FLAG+"=";		//mode=normal(단말기 연동), none(단말기 미연동)
        String strExAmount = EXTERNAL_CALL_AMOUNT+"=";
        String strExTranType = EXTERNAL_CALL_TRANTYPE+"=";
        String strExCashType = EXTERNAL_CALL_CASHTYPE+"=";
        String strExBizNo = EXTERNAL_CALL_BIZNO+"=";
        String strExCATID = EXTERNAL_CALL_CATID+"=";
        String strExReceiptMode = EXTERNAL_CALL_RECEIPTMODE+"=";
        String strExAuthNo = EXTERNAL_CALL_AUTHED_NO+"=";
        String strExAuthDate = EXTERNAL_CALL_AUTHED_DATE+"=";
        String strExDongleType  = EXTERNAL_CALL_DONGLETYPE+"=";
        String strExDongleCMD = EXTERNAL_CALL_DONGLECMD+"=";

        String strExTotalAmount = EXTERNAL_CALL_TOTALAMOUNT+"=";
        String strExSurtax =  EXTERNAL_CALL_SURTAX+"=";

        String strExInstallment = EXTERNAL_CALL_INST+"=";
        String strExTranNo = EXTERNAL_CALL_TRANNO+"=";




        // The dongle type and receipt mode are fixed for every request. The receipt mode here and
        // in the server post is the same "1", but the server post sends dongletype "1" rather than
        // this "5".
        strExDongleType  += "5";

        strExReceiptMode += "1";


        // Amount and total amount are both the full product fee, and surtax is the tax computed in
        // onCreate or InputPrice.
        strExMode += "normal";
        strExTotalAmount += ""+str_PRODUCT_FEE; // 총금액

        strExAmount += ""+str_PRODUCT_FEE; // 결제금액
        strExSurtax += ""+str_PRODUCT_FEE_TAX; // 부가세액


        EditText edtAuthNo = (EditText)findViewById(R.id.edtAuthNo);
        EditText edtAuthDate = (EditText)findViewById(R.id.edtAuthDate);

        // The approval number and date come from the edit fields, which onActivityResult fills
        // from the last approval. Only the cancel branches put these into the URI.
        strExAuthNo += edtAuthNo.getText().toString();
        strExAuthDate += edtAuthDate.getText().toString();

        // This button uses a fixed link with its own query. The shared fields appended below are
        // still added after it.
        if(v.getId() == R.id.btnSaltOn){
            strStringParams = "smartroapp://freepaylink?taxno=2178114493&taxidx=01";

        }else{
            if(v.getId() == R.id.btnCredit){
                strExTranType += "card";
                str_trantype = "card";
                strExInstallment += "3";
                strStringParams = "smartroapp://freepaylink?"+strExMode+"&"+strExAmount+"&"+strExTranType; // 카드

            }
            else if(v.getId() == R.id.btnCreditCancel){
                strExTranType += "card_cancel";
                strExInstallment += "3";
                strStringParams = "smartroapp://freepaylink?"+strExMode+"&"+strExAmount+"&"+strExTranType+"&"+strExAuthNo+"&"+strExAuthDate;
            }
            else if(v.getId() == R.id.btnCash){
                strExTranType += "cash";
                str_trantype = "cash";
                strExCashType += "0"; //0: 소득공제 1:지출증빙 2:자진발급
                strStringParams = "smartroapp://freepaylink?"+strExMode+"&"+strExAmount+"&"+strExTranType+"&"+strExCashType;
            }
            else if(v.getId() == R.id.btnCashCancel){
                strExTranType += "cash_cancel";
                strExCashType += "0"; //0: 소득공제 1:지출증빙 2:자진발급
                strStringParams = "smartroapp://freepaylink?"+strExMode+"&"+strExAmount+"&"+strExTranType+"&"+strExCashType+"&"+strExAuthNo+"&"+strExAuthDate;
            }
            else if(v.getId() == R.id.btnDongleReg){
                strExDongleCMD += "0001"; // 0001:동글등록, 0002:동글해지
                strStringParams = "smartroapp://freepaylink?"+strExMode+"&"+strExDongleCMD;
            }
        }

        // Runs for every branch. If a view id matched no branch, strStringParams would still be
        // null here, and the string would start with "null".
        strStringParams = strStringParams + "&"+strExAmount+"&"+strExSurtax+"&"+strExTotalAmount;

        EditText text = (EditText)findViewById(R.id.edtTranNo);

        // The transaction number comes from Intro.KEY_CARD_TRAN_NO, not from the edtTranNo field
        // that onActivityResult updates.
        strExTranNo += Intro.KEY_CARD_TRAN_NO;

        strExBizNo += "" + str_COMNUMBER;

        strExCATID += "" + str_VAN_NUM;

        strStringParams = strStringParams + "&" + strExTranNo + "&" + strExBizNo + "&" + strExCATID;

        strStringParams = strStringParams + "&" + strExReceiptMode;
        strStringParams = strStringParams + "&" + strExDongleType;

        Log.d("프리페이로 넘기는 값", "" + strStringParams);

        // This placeholder stays on screen until onActivityResult reaches its last step. Any
        // exception before that leaves it showing.
        medtReceipt.setText("연동 중...");

        // The BROWSABLE and DEFAULT categories let the Intent match an activity that handles this
        // URI scheme. If no app handles it, startActivityForResult throws
        // ActivityNotFoundException.
        intentTerm.addCategory(Intent.CATEGORY_BROWSABLE);
        intentTerm.addCategory(Intent.CATEGORY_DEFAULT);
        intentTerm.setData(Uri.parse(strStringParams));
        // Request code 0 is not checked in onActivityResult, so any result returning to this
        // activity goes through the same handling.
        startActivityForResult(intentTerm, 0 );




    }

    /**
     * Dumps all extras for display, copies the approval fields into the result_* fields, reacts to
     * the result code, and advances the transaction-number field. Everything sits in one try, so a
     * null data Intent or null extras only prints a stack trace.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try{
            String strResult = "";

            // getStringExtra returns null for a non-string extra, so such values show as "null" in
            // this dump.
            Iterator<String> iteratorTemp = data.getExtras().keySet().iterator();

            while(iteratorTemp.hasNext())
            {
                String strKey = iteratorTemp.next();
                strResult += "Key("+strKey+") Value ["+data.getStringExtra(strKey)+"] \n";
            }

            // Filling these fields lets a later cancel request send the approval number and date
            // just returned.
            EditText edtAuthNo = (EditText)findViewById(R.id.edtAuthNo);
            EditText edtAuthDate = (EditText)findViewById(R.id.edtAuthDate);

            edtAuthDate.setText(data.getStringExtra("approvaldate"));
            edtAuthNo.setText(data.getStringExtra("approvalno"));

            // String.valueOf(null) gives "null", which replaceAll strips to "". So a missing extra
            // becomes "". The same replaceAll also removes "null" inside a real value.
            result_resultval = String.valueOf(data.getStringExtra("resultval")).replaceAll("null", "");
            result_outmessage = String.valueOf(data.getStringExtra("outmessage")).replaceAll("null", "");
            result_tranuniqe = String.valueOf(data.getStringExtra("tranuniqe")).replaceAll("null", "");

            result_approvalno = String.valueOf(data.getStringExtra("approvalno")).replaceAll("null", "");
            result_approvaldate = String.valueOf(data.getStringExtra("approvaldate")).replaceAll("null", "");
            result_cardno = String.valueOf(data.getStringExtra("cardno")).replaceAll("null", "");
            // These four call replaceAll directly on the extra. A missing extra throws
            // NullPointerException, and the catch sets the field to "".
            try{
                result_issuercode = data.getStringExtra("issuercode").replaceAll("null", "");
            }catch(Exception e){
                result_issuercode = "";
            }
            try{
                result_issuername = data.getStringExtra("issuername").replaceAll("null", "");
            }catch(Exception e){
                result_issuername = "";
            }
            try{
                result_acquirercode = data.getStringExtra("acquirercode").replaceAll("null", "");
            }catch(Exception e){
                result_acquirercode = "";
            }
            try{
                result_acquirername = data.getStringExtra("acquirername").replaceAll("null", "");
            }catch(Exception e){
                result_acquirername = "";
            }
            result_installment = String.valueOf(data.getStringExtra("installment")).replaceAll("null", "");
            result_merchantno = String.valueOf(data.getStringExtra("merchantno")).replaceAll("null", "");


            // Only code 0 saves the payment on the server. Codes 1–5, 101, 102 and 999 show a
            // toast, and any other code shows nothing.
            if (resultCode == RESULT_OK)
            {
                new SendPost_FreepayData().execute();
            }
            else if (resultCode == RESULT_REFUSE)
            {
                Toast.makeText(this, "거래 거절 (카드사 거절 등)", Toast.LENGTH_SHORT).show();
            }
            else if (resultCode == RESULT_COMM_ERROR_CANCEL)
            {
                Toast.makeText(this, "통신 오류로 인한 자동 취소", Toast.LENGTH_SHORT).show();
            }
            else if (resultCode == RESULT_COMM_ERROR)
            {
                Toast.makeText(this, "단순 통신 오류 ", Toast.LENGTH_SHORT).show();
            }
            else if (resultCode == RESULT_CONNECT_ERROR)	// 서버 접속 오류
            {
                Toast.makeText(this, "서버 접속 오류", Toast.LENGTH_SHORT).show();
            }
            else if (resultCode == RESULT_USER_CANCEL)	// 사용자 취소 오류
            {
                Toast.makeText(this, "사용자 취소 ", Toast.LENGTH_SHORT).show();
            }
            else if(resultCode == 101 ){
                Toast.makeText(this, "인증오류", Toast.LENGTH_SHORT).show();
            }
            else if(resultCode == 102 ){
                Toast.makeText(this, "인증키 수신 오류", Toast.LENGTH_SHORT).show();
            }
            else if(resultCode == 999 ){
                Toast.makeText(this, "APP 유효기간 만료 ", Toast.LENGTH_SHORT).show();
            }

		/* 결과 비교 종료*/
            // 다음 거래번호 표시
            String strTemp = data.getStringExtra(EXTERNAL_ANSWER_TRANNO);


            // For example, a returned tranno of "0041" is parsed as 41 and shown as "0042". A
            // non-numeric value throws, jumps to the catch, and skips the receipt text below.
            if(strTemp!=null)
            {
                EditText edtTranNo = (EditText)findViewById(R.id.edtTranNo);
                edtTranNo.setText(String.format("%04d", Integer.parseInt(strTemp) + 1));
            }


            // Replaces the placeholder set in GoFreePay with the key/value dump built at the top.
            medtReceipt.setText(strResult);
        }
        catch(Exception e)
        {
            // Every failure in this method ends here with only a printed stack trace, and no toast
            // or server post.
            e.printStackTrace();
        }
    }



    // 결제가 0일경우 강제 입력을 받는다.
    private void InputPrice(){
        //alert messageBox.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog holds a numeric field. Confirming stores the amount and its tax, and
        // cancelling closes the screen.
        builder.setTitle("결제할 금액이 없습니다. 결제할 금액을 입력하세요.");

        final EditText input = new EditText(this);
        // TYPE_CLASS_NUMBER limits the keyboard to digits, but the field can still be left empty.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);

        // The dialog is not shown again. If the user confirms an empty or zero amount, that value
        // is kept and the tax becomes "0".
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The trimmed text replaces the fee, so GoFreePay and the server post both use the
                // entered amount.
                str_PRODUCT_FEE = input.getText().toString().trim();


                int p_f = 0;
                try{
                    p_f = Integer.parseInt(str_PRODUCT_FEE);
                }catch(Exception e){}

                // Same tax rule as onCreate. For example, entering 5500 gives a tax of 500 (5000 *
                // 0.10).
                if(p_f > 0){
                    str_PRODUCT_FEE_TAX = TAX(str_PRODUCT_FEE);
                }else{
                    str_PRODUCT_FEE_TAX = "0";
                }



            }
        });
        // Cancelling finishes the activity, because there is no amount to charge.
        builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        builder.show();
    }



    // 서버 자료 저장요청
    private class SendPost_FreepayData extends AsyncTask<String,Void,String> {
        /**
         * Posts the stored order and approval fields to Intro.TUrl + "/freepay/query.php" as a
         * multipart form. It returns the response body, or null if anything throws.
         */
        @Override
        protected String doInBackground(String... params) {

            // postURL is the only address sent. The query string built below is only logged.
            final String postURL = Intro.TUrl+"/freepay/query.php";
            StringBuffer sb = new StringBuffer();

            // This GET-style string repeats the fields of the multipart body below, including
            // installment twice, and is used only for the log line that follows.
            sb.append( postURL ).append( "?" )
                    .append( "mode=" ).append( "insert" )
                    .append( "&" ).append( "store_id=" ).append( Intro.KEY_CARD_USER_ID )
                    .append( "&" ).append( "uid=" ).append( str_Uid )
                    .append( "&" ).append( "rider_id=" ).append( Intro.LOGIN_ID )
                    .append( "&" ).append( "trantype=" ).append( str_trantype )
                    .append( "&" ).append( "amount=" ).append( str_PRODUCT_FEE )
                    .append( "&" ).append( "surtax=" ).append( str_PRODUCT_FEE_TAX )
                    .append( "&" ).append( "servicetip=" ).append( "0" )
                    .append( "&" ).append( "totalamount=" ).append( str_PRODUCT_FEE )
                    .append( "&" ).append( "cashtype=" ).append( "0" )
                    .append( "&" ).append( "installment=" ).append( result_installment )
                    .append( "&" ).append( "authedno=" ).append( "" )
                    .append( "&" ).append( "autheddate=" ).append( "" )
                    .append( "&" ).append( "businessno=" ).append( str_COMNUMBER )
                    .append( "&" ).append( "tranno=" ).append( Intro.KEY_CARD_TRAN_NO )
                    .append( "&" ).append( "dongletype=" ).append( "1" )
                    .append( "&" ).append( "donglecmd=" ).append( "0001" )
                    .append( "&" ).append( "receiptmode=" ).append( "1" )
                    .append( "&" ).append( "resultval=" ).append( result_resultval )
                    .append( "&" ).append( "outmessage=" ).append( result_outmessage )
                    .append( "&" ).append( "tranuniqe=" ).append( result_tranuniqe )
                    .append( "&" ).append( "approvalno=" ).append( result_approvalno )
                    .append( "&" ).append( "approvaldate=" ).append( result_approvaldate )
                    .append( "&" ).append( "cardno=" ).append( result_cardno )
                    .append( "&" ).append( "issuercode=" ).append( result_issuercode )
                    .append( "&" ).append( "issuername=" ).append( result_issuername )
                    .append( "&" ).append( "acquirercode=" ).append( result_acquirercode )
                    .append( "&" ).append( "acquirername=" ).append( result_acquirername )
                    .append( "&" ).append( "installment=" ).append( result_installment )
                    .append( "&" ).append( "merchantno=" ).append( result_merchantno )
                    .append( "&" );

            // The log line includes the card number and approval data.
            Log.d( "저장>" , "" + sb.toString() );

            String _response = null;
            try {


                // Each part value is first URL-encoded as EUC-KR. For example, a space becomes
                // "+", and the encoded text is what the server receives.
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(postURL);

                MultipartEntity reqEntity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);
                // URLEncoder.encode throws NullPointerException on a null value, for example
                // str_Uid when its extra was missing. The outer catch then returns null.
                reqEntity.addPart( "mode", new StringBody(URLEncoder.encode( "insert", "euc-kr" )) );
                reqEntity.addPart( "store_id", new StringBody(URLEncoder.encode( Intro.KEY_CARD_USER_ID, "euc-kr" )) );
                reqEntity.addPart( "uid", new StringBody(URLEncoder.encode( str_Uid, "euc-kr" )) );
                reqEntity.addPart( "rider_id", new StringBody(URLEncoder.encode( Intro.LOGIN_ID, "euc-kr" )) );

                reqEntity.addPart( "trantype", new StringBody(URLEncoder.encode(str_trantype, "euc-kr" )) );
                reqEntity.addPart( "amount", new StringBody(URLEncoder.encode(str_PRODUCT_FEE, "euc-kr" )) );
                reqEntity.addPart( "surtax", new StringBody(URLEncoder.encode( str_PRODUCT_FEE_TAX, "euc-kr" )) );
                reqEntity.addPart( "servicetip", new StringBody(URLEncoder.encode( "0", "euc-kr" )) );
                reqEntity.addPart( "totalamount", new StringBody(URLEncoder.encode( str_PRODUCT_FEE, "euc-kr" )) );
                reqEntity.addPart( "cashtype", new StringBody(URLEncoder.encode( "0", "euc-kr" )) );


                // installment is added here and again further down, so the form carries two parts
                // with this name.
                reqEntity.addPart( "installment", new StringBody(URLEncoder.encode( ""+result_installment, "euc-kr" )) );


                reqEntity.addPart( "authedno", new StringBody(URLEncoder.encode( "", "euc-kr" )) );
                reqEntity.addPart( "autheddate", new StringBody(URLEncoder.encode( "", "euc-kr" )) );
                reqEntity.addPart( "businessno", new StringBody(URLEncoder.encode( str_COMNUMBER, "euc-kr" )) );
                reqEntity.addPart( "tranno", new StringBody(URLEncoder.encode( ""+Intro.KEY_CARD_TRAN_NO, "euc-kr" )) );

                // The dongle and receipt values here are fixed literals and do not have to match
                // the ones GoFreePay put in the URI.
                reqEntity.addPart( "dongletype", new StringBody(URLEncoder.encode( "1", "euc-kr" )) );
                reqEntity.addPart( "donglecmd", new StringBody(URLEncoder.encode( "0001", "euc-kr" )) );
                reqEntity.addPart( "receiptmode", new StringBody(URLEncoder.encode( "1", "euc-kr" )) );


                reqEntity.addPart( "resultval", new StringBody(URLEncoder.encode( result_resultval, "euc-kr" )) );
                reqEntity.addPart( "outmessage", new StringBody(URLEncoder.encode( result_outmessage, "euc-kr" )) );
                reqEntity.addPart( "tranuniqe", new StringBody(URLEncoder.encode( result_tranuniqe, "euc-kr" )) );
                reqEntity.addPart( "approvalno", new StringBody(URLEncoder.encode( result_approvalno, "euc-kr" )) );
                reqEntity.addPart( "approvaldate", new StringBody(URLEncoder.encode( result_approvaldate, "euc-kr" )) );
                reqEntity.addPart( "cardno", new StringBody(URLEncoder.encode( result_cardno, "euc-kr" )) );
                reqEntity.addPart( "issuercode", new StringBody(URLEncoder.encode( result_issuercode, "euc-kr" )) );
                reqEntity.addPart( "issuername", new StringBody(URLEncoder.encode( result_issuername, "euc-kr" )) );
                reqEntity.addPart( "acquirercode", new StringBody(URLEncoder.encode( result_acquirercode, "euc-kr" )) );
                reqEntity.addPart( "acquirername", new StringBody(URLEncoder.encode( result_acquirername, "euc-kr" )) );
                reqEntity.addPart( "installment", new StringBody(URLEncoder.encode( result_installment, "euc-kr" )) );
                reqEntity.addPart( "merchantno", new StringBody(URLEncoder.encode( result_merchantno, "euc-kr" )) );




                post.setEntity(reqEntity);

                // execute blocks on the network. That is acceptable only because doInBackground
                // runs off the UI thread.
                HttpResponse response = client.execute( post );

                HttpEntity resEntity = response.getEntity();
                _response= EntityUtils.toString(resEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // null means the request failed. Any body, including an error page, is passed to
            // onPostExecute as it is.
            return _response;
        }
        /**
         * Runs on the UI thread. A positive or negative integer reply counts as success, and
         * anything else counts as failure.
         */
        @Override
        protected void onPostExecute(String result) {        // 결과가 리턴되는 함수

            Log.i( "RESPONSE2>>", "" + result );

            // A null result, non-numeric text or "0" all leave r at 0.
            int r = 0;
            try{
                r = Integer.parseInt(result.trim());
            }catch(Exception e){}
            // A null result (request failed) shows the save-error message. A non-null reply that
            // is 0 or not a number shows the payment-error message, and the screen stays open.
            if(r == 0){
                Toast.makeText(FreePayMain_old.this, result == null ? "결제 정보 저장 오류입니다." : "결제 오류입니다.", Toast.LENGTH_SHORT).show();


            }else{
                Toast.makeText(FreePayMain_old.this,"정상 처리되었습니다.", Toast.LENGTH_SHORT).show();

                // The screen closes only after a successful save, and nothing is passed back to
                // the caller.
                finish();
            }
        }

    } // 서버 자료 저장요청
}
