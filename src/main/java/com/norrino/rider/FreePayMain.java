/*
 * Runs a card or cash payment by handing it to an external payment app through a URL scheme, then
 * records the outcome on the server. onCreate reads the order fields from the launching Intent,
 * splits the VAT-inclusive fee into net amount and VAT, and then either asks for an amount or
 * clicks the button that matches the purchase type. The shared click listener calls goTransaction,
 * which builds a key=value URI and starts it with startActivityForResult. onActivityResult copies
 * the returned extras into the result_ fields. On result code 0, an AsyncTask posts those fields
 * together with the order fields as a multipart request, and the activity finishes when the server
 * answers with a nonzero number.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
 * The activity is its own spinner selection listener, but only onNothingSelected changes state.
 * Every transaction path runs through goTransaction, whether it starts from a user click or from
 * performClick in GoFreePay.
 */
public class FreePayMain extends Activity implements AdapterView.OnItemSelectedListener
{
	// 응답 코드 정의
	public static final int RESULT_OK				= 0;	// OK
	/**
	 * These codes are matched against the resultCode passed to onActivityResult. RESULT_OK here is
	 * this class's own constant 0, so inside this class it hides Activity.RESULT_OK, which is -1.
	 */
	public static final int RESULT_REFUSE			= 1;	// 거래 거절 (카드사 거절 등)
	public static final int RESULT_COMM_ERROR_CANCEL= 2;	// 통신 오류로 인한 자동 취소
	public static final int RESULT_COMM_ERROR		= 3;	// 단순 통신 오류 취소 필요 없음
	public static final int RESULT_CONNECT_ERROR	= 4;	// 서버 접속 오류
	public static final int RESULT_USER_CANCEL		= 5;	// 사용자 취소

	// 외부기기 구분
	public static final String EXTERNAL_DEFINE_DONGLE_NONE = "0";// 무선동글
	/**
	 * goTransaction sends mstrDongleType as the dongletype value, and onCreate sets that field to
	 * "5", so neither of these two constants is what gets sent by default.
	 */
	public static final String EXTERNAL_DEFINE_DONGLE_M220 = "1";// M220

	// 실행 MODE (결제/취소/재인쇄/단말기설정)
	public static final String EXTERNAL_CALL_FLAG = "mode";
	// 금액
	public static final String EXTERNAL_CALL_AMOUNT = "amount";
	// 결제/취소 구분
	public static final String EXTERNAL_CALL_TRANTYPE = "trantype";
	// 현금 구분( 0: 소득공제, 1: 지출증빙)
	public static final String EXTERNAL_CALL_CASHTYPE = "cashtype";
	// 사업자번호
	public static final String EXTERNAL_CALL_BIZNO = "businessno";
	// CATID
	public static final String EXTERNAL_CALL_CATID = "catid";
	// 영수증 모드
	public static final String EXTERNAL_CALL_RECEIPTMODE = "receiptmode";
	// 취소시 승인번호
	public static final String EXTERNAL_CALL_AUTHED_NO = "authedno";
	// 취소시 승인일
	public static final String EXTERNAL_CALL_AUTHED_DATE = "autheddate";
	// 외부기기 구분(dongletype: 0 - 무선동글, 1 - M220)
	public static final String EXTERNAL_CALL_DONGLETYPE = "dongletype";
	// 동글 명령어 세팅
	public static final String EXTERNAL_CALL_DONGLECMD = "donglecmd";
	// 총  거래 금액
	public static final String EXTERNAL_CALL_TOTALAMOUNT = "totalamount";
	// 부가세
	public static final String EXTERNAL_CALL_SURTAX = "surtax";
	// 봉사료
	public static final String EXTERNAL_CALL_SERVICETIP = "servicetip";
	// 할부
	public static final String EXTERNAL_CALL_INST = "installment";
	// 현금 ID
	public static final String EXTERNAL_CALL_CASHID = "cashid";
	// 거래고유번호
	public static final String EXTERNAL_CALL_TRANNO = "tranno";
	// 거래 닉네임
	public static final String  EXTERNAL_CALL_PERSONID = "personid";
	//URLS Scheme 리턴 문자열
	public static final String EXTERNAL_CALL_RETURNURL = "retrnurl";

	// 결과 - 총 거래 금액
	public static final String EXTERNAl_ANSWER_TOTALAMOUNT = "totalamount";
	// 결과 - 응답코드
	public static final String EXTERNAL_ANSWER_TRANCODE = "trancode";
	// 결과 - TID
	public static final String EXTERNAL_ANSWER_TERMINALID = "catid";
	// 결과 - 응답일자
	public static final String EXTERNAL_ANSWER_APPDATE = "approvaldate";
	// 결과 - 응답번호(승인번호)
	public static final String EXTERNAL_ANSWER_APPNO = "approvalno";
	// 결과 - 카드번호
	public static final String EXTERNAL_ANSWER_CARDNO = "cardno";
	// 결과 - 메시지
	public static final String EXTERNAL_ANSWER_OUTPUTMSG = "outmessage";
	// 결과 - 영수증번호
	public static final String EXTERNAL_ANSWER_RECEIPTNO = "receiptno";
	// 결과 - 거래일련번호
	public static final String EXTERNAL_ANSWER_TRANNO = "tranno";
	// 결과 - 부가세
	public static final String EXTERNAL_ANSWER_SURTAX = "surtax";
	// 결과 - 봉사료
	public static final String EXTERNAL_ANSWER_SEVICETIP = "servicetip";

	private static final int MAX_LOOP_COUNT = 20;

	/**
	 * These buttons are looked up in setContentLayout, which onCreate calls before GoFreePay, so
	 * performClick always has a non-null target.
	 */
	Button btnCredit;
	Button btnCreditCancel;
	Button btnCash;
	Button btnCashCancel;

	/**
	 * The receipt box shows "연동 중..." while the external app runs, then shows the key/value dump
	 * of its result extras.
	 */
	private EditText medtReceipt;

	/**
	 * goTransaction overwrites this with str_VAN_NUM each time, so any value set elsewhere is
	 * replaced before it is sent.
	 */
	private String mstrCATID = null;
	private String mstrDongleType = null;
	/**
	 * The cash-ID handshake uses this field and misAppInput. When it is null, a cash transaction
	 * first calls showCashIDInput, which sets it to "X". goTransaction then runs a second time and
	 * resets it to null after building the URI.
	 */
	private String mstrCashID = null;

	private View		mviewTarget		= null;
	/**
	 * Once true, the cash branch leaves the cashid parameter out of the URI. Nothing in this class
	 * sets it back to false.
	 */
	private boolean	misAppInput		= false;
	/**
	 * Holds 0 for card, 1 for card cancel, 2 for cash and 3 for cash cancel. GoFreePay uses it to
	 * pick a button, and the last-query branch uses it as an index into subTranList, so it must
	 * stay in the range 0 to 3.
	 */
	private int mSubTranType = 0;
	private int mLoopCount = 0;

	/**
	 * These order fields are copied from the launching Intent's extras. getStringExtra returns
	 * null for a missing key, so any of them can be null.
	 */
	String str_AGENCY_ID = "";
	String str_STORE_ID = "";
	String str_COMNUMBER = "";
	/**
	 * PRODUCT_FEE is the VAT-inclusive total, PRODUCT_FEE_TAX is the VAT split off by TAX, and
	 * PRODUCT_FEE_P is the fee minus that VAT. All three are recomputed when the user enters an
	 * amount in InputPrice.
	 */
	String str_PRODUCT_FEE = "";
	String str_PRODUCT_FEE_TAX = "";
	String str_PRODUCT_FEE_P = "";

	String str_BuyType = "";
	String str_Type = "";
	String str_Uid = "";
	String str_PointCardY = "";
	String str_VAN_COM = "";
	String str_VAN_NUM = "";

	/**
	 * onActivityResult fills these from the external app's extras, and SendPost_FreepayData reads
	 * them on a background thread afterwards.
	 */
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

	/**
	 * Only the card and cash branches of goTransaction set this, so the upload carries the type of
	 * the last such transaction.
	 */
	String str_trantype = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_real);
		setContentLayout();

		Intent intent = getIntent();
		str_AGENCY_ID = intent.getStringExtra("str_AGENCY_ID");
		str_STORE_ID = intent.getStringExtra("str_STORE_ID");
		str_COMNUMBER = intent.getStringExtra("str_COMNUMBER");
		str_PRODUCT_FEE = intent.getStringExtra("str_PRODUCT_FEE");
		str_PRODUCT_FEE_TAX = intent.getStringExtra("str_PRODUCT_FEE_TAX");

		str_BuyType = intent.getStringExtra("str_BuyType");
		str_Type = intent.getStringExtra("str_Type");
		str_Uid = intent.getStringExtra("str_Uid");
		str_PointCardY = intent.getStringExtra("str_PointCardY");
		str_VAN_COM = intent.getStringExtra("str_VAN_COM");
		str_VAN_NUM = intent.getStringExtra("str_VAN_NUM");

		//부가세 구하기..
		int p_f = 0;
		try{
			// A null or non-numeric fee leaves p_f at 0, which takes the zero-VAT branch below.
			p_f = Integer.parseInt(str_PRODUCT_FEE);
		}catch (Exception e){}

		if (p_f>0)
		{
			//부가세
			str_PRODUCT_FEE_TAX = TAX(str_PRODUCT_FEE);
		}else
		{
			str_PRODUCT_FEE_TAX = "0";
		}
		int p_f_tax = 0;
		// TAX always returns integer text, so this parse cannot fail. For a fee of 15000 the VAT
		// is 1364, so the net amount is 13636.
		p_f_tax = Integer.parseInt(str_PRODUCT_FEE_TAX);
		int p_f_p = 0;

		p_f_p = p_f - p_f_tax;
		str_PRODUCT_FEE_P = String.valueOf(p_f_p);

		//M150 이면 얘로..
		mstrDongleType = "5";

		initComments(findViewById(R.id.edtReceipt));

		// str_BuyType must be numeric text, because parseInt throws on null or on anything else. A
		// value of 1 selects cash (2), 0 selects card (0), and any other number leaves
		// mSubTranType at 0, which is card.
		int int_BuyType = Integer.parseInt(str_BuyType);
		//현금결제
		if (int_BuyType == 1)  mSubTranType = 2;
		//카드결제
		else if (int_BuyType == 0)  mSubTranType = int_BuyType;

		// Only the exact text "0" opens the amount prompt. Any other value, including one that
		// failed to parse above, goes straight to the transaction. A missing fee extra makes this
		// call throw.
		if (str_PRODUCT_FEE.equalsIgnoreCase("0"))
		{
			InputPrice();
		}else
		{
			GoFreePay();
		}
	}

	/**
	 * performClick runs viewclicklistenerClick and passes the button, so goTransaction can branch
	 * on the view id. If mSubTranType is outside 0 to 3, nothing happens.
	 */
	private void GoFreePay()
	{
		// 거래 종류에 맞는 버튼을 눌러 거래 실행
		if( mSubTranType == 0 ) {				btnCredit.performClick(); }
		else if( mSubTranType == 1 ) {	btnCreditCancel.performClick(); }
		else if( mSubTranType == 2 ) {	btnCash.performClick(); }
		else if( mSubTranType == 3 ) {	btnCashCancel.performClick(); }
	}

	/**
	 * The fee is treated as VAT-inclusive: dividing by 1.1 gives the base, and 10% of that base is
	 * rounded to the nearest unit. For example, 11000 gives 10000 and then 1000, and 15000 gives
	 * 13636.36 and then 1363.64, which rounds to 1364. Returns "0" for zero, negative, non-numeric
	 * or out-of-int-range input.
	 */
	private String TAX(String Fee)
	{
		int p_f = 0;
		try{
			p_f = Integer.parseInt(Fee);
		}catch (Exception e){}
		Double SALE_PRICE = Double.valueOf(0);
		Integer SALE_PRICE2 = 0;
		Double SAL_VAT = Double.valueOf(0);
		Integer SAL_VAT2 = 0;
		if (p_f>0)
		{
			// 부가세 포함 금액에서 부가세(10%) 분리
			SALE_PRICE =  Double.valueOf(Double.parseDouble(Fee))/1.1;
			SAL_VAT = SALE_PRICE * 0.1;
			// Math.round returns a long. Converting it to text and back to an Integer keeps the
			// result as a plain digit string.
			SAL_VAT2 = Integer.parseInt(String.valueOf(Math.round(SAL_VAT)));
		}
		return "" + SAL_VAT2;
	}

	/**
	 * 영수증 입력창을 터치하는 동안 부모 뷰가 터치를 가로채지 않도록 함
	 * @param console
	 */
	public void initComments(View console)
	{
		// The lookup is relative to the view passed in, so the caller must pass the receipt box or
		// one of its ancestors.
		EditText comment = (EditText)console.findViewById(R.id.edtReceipt);
		comment.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == R.id.edtReceipt) {
					// Asking the parent not to intercept lets the text box scroll its own content
					// instead of the enclosing scroll view taking the drag. Intercepting is
					// allowed again when the finger lifts.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_UP:
							v.getParent().requestDisallowInterceptTouchEvent(false);
							break;
						default:
							break;
					}
				}
				// Returning false leaves the event unconsumed, so the EditText still handles
				// scrolling and cursor placement itself.
				return false;
			}

		});
	}

	/**
	 * 현금 영수증 ID를 앱 입력으로 지정하고 거래를 다시 실행함.
	 * @param v
	 */
	private void showCashIDInput(View v)
	{
		// Any non-null value works here, because the second pass only checks mstrCashID against
		// null. Since misAppInput is true, the "X" itself is never sent.
		mviewTarget = v;
		mstrCashID = "X";
		misAppInput = true;
		// This is a nested call back into goTransaction with the same button, and it builds and
		// launches the URI.
		viewclicklistenerClick.onClick(mviewTarget);
	}

	/**
	 * 거래 실행.
	 * @param v
	 */
	private void goTransaction(View v)
	{
		//어플 호출시 전달데이터
		Intent intentTerm = new Intent(Intent.ACTION_VIEW);

		// 앱 호출에 필요한 데이터 모음
		String strStringParams = null;
		// 필요한 데이터 set
		// 호출 모드
		String strExMode = EXTERNAL_CALL_FLAG + "=";

		// 금액
		String strExAmount = EXTERNAL_CALL_AMOUNT + "=";
		// 거래구분(CARD, CANCEL)
		String strExTranType = EXTERNAL_CALL_TRANTYPE + "=";
		// 현금결제 구분(소득공제, 지출증빙)
		String strExCashType = EXTERNAL_CALL_CASHTYPE + "=";
		// 사업자번호
		String strExBizNo = EXTERNAL_CALL_BIZNO + "=";
		// CATID
		String strExCATID = EXTERNAL_CALL_CATID + "=";
		// 영수증 모드
		String strExReceiptMode = EXTERNAL_CALL_RECEIPTMODE + "=";
		// 승인번호(approvalno)
		String strExAuthNo = EXTERNAL_CALL_AUTHED_NO + "=";
		// 승인일자
		String strExAuthDate = EXTERNAL_CALL_AUTHED_DATE + "=";
		// 동글구분(무선 - 0, M220 - 1, M150(M200) - 5)
		String strExDongleType = EXTERNAL_CALL_DONGLETYPE + "=";
		// 동글명령어(동글 세팅용 명령어)
		String strExDongleCMD = EXTERNAL_CALL_DONGLECMD + "=";
		// 총거래금액
		String strExTotalAmount = EXTERNAL_CALL_TOTALAMOUNT + "=";
		// 부가세
		String strExSurtax = EXTERNAL_CALL_SURTAX + "=";
		// 할부
		String strExInstallment = EXTERNAL_CALL_INST + "=";
		// 현금ID
		String strExCashID = EXTERNAL_CALL_CASHID + "=";
		// 거래고유번호
		String strExTranNo = EXTERNAL_CALL_TRANNO + "=";

		// 데이터 세팅
		// 동글구분 설정
		strExDongleType += mstrDongleType;

		// 영수증 모드 설정(0 - 거래 후 영수증 출력하지 않음, 1: 거래 후 영수증 출력함)
		strExReceiptMode += "1";

		// 실행 Mode 설정 (normal - 실제 거래, simulator - 테스트 거래)
		strExMode += "normal";
		// 금액 설정
		EditText ctrlAmount = (EditText) findViewById(R.id.EditTextAmount);
		// The amount field's text is read but not used. The amounts come from the fields computed
		// in onCreate or InputPrice.
		ctrlAmount.getText().toString();
		// totalamount carries the VAT-inclusive fee, while amount below carries only the net part.
		// With a fee of 11000, the values are totalamount=11000, amount=10000 and surtax=1000.
		String strAmountValue = str_PRODUCT_FEE;
		strExTotalAmount += strAmountValue;

		strAmountValue = str_PRODUCT_FEE_P;
		strExAmount += strAmountValue;

		strExSurtax += str_PRODUCT_FEE_TAX;
		EditText edtAuthNo = (EditText)this.findViewById(R.id.edtAuthNo);
		EditText edtAuthDate = (EditText)this.findViewById(R.id.edtAuthDate);
		// The original approval number and date are read from the screen. The cancel and
		// last-query branches add them to the URI.
		strExAuthNo += edtAuthNo.getText().toString();
		strExAuthDate += edtAuthDate.getText().toString();

		// 명령어 설정
		// 1. 승인
		if ( v.getId() == R.id.btnCredit )
		{
			// 거래 종류 설정
			strExTranType += "card";
			str_trantype = "card";
			// 할부 설정
			strExInstallment += "3";
			// Card payment puts mode, amount and trantype into the base URI. The installment value
			// set above is not added to it.
			strStringParams = "smartroapp://freepaylink?" + strExMode + "&" + strExAmount + "&"
					+ strExTranType;
		}

		// 2. 취소
		else if ( v.getId() == R.id.btnCreditCancel )
		{
			// 거래 종류 설정
			strExTranType += "card_cancel";
			str_trantype = "card_cancel";
			// 할부 설정
			strExInstallment += "3";
			//카드취소 시 결제에 쓰인 원승인번호, 일자가 반드시 삽입되어야 함
			strStringParams = "smartroapp://freepaylink?" + strExMode + "&" + strExAmount + "&"
					+ strExTranType + "&" + strExAuthNo + "&" + strExAuthDate;
		}

		// 4. 현금&현금 취소
		else if ( v.getId() == R.id.btnCash  || v.getId() == R.id.btnCashCancel )
		{
			// 거래 종류 설정
			if ( v.getId() == R.id.btnCash )
			{
				strExTranType += "cash";
				str_trantype = "cash";
			}
			else
			{
				strExTranType += "cash_cancel";
				str_trantype = "cash_cancel";
			}
			// 현금 구분
			strExCashType += "0";

			// 현금 영수증 ID를 얻음
			if( mstrCashID == null )
			{
				// The first pass returns here without launching anything, because showCashIDInput
				// re-enters this method, and that second pass builds and sends the URI.
				showCashIDInput(v);
				return;
			}
			else
			{
				if( !misAppInput )
				{
					strExCashID += mstrCashID;
					strStringParams = "smartroapp://freepaylink?" + strExMode + "&" + strExAmount + "&"
							+ strExTranType + "&" + strExCashType + "&" + strExCashID;

				}
				else
				{
					strStringParams = "smartroapp://freepaylink?" + strExMode + "&" + strExAmount + "&"
							+ strExTranType + "&" + strExCashType;
				}
				// Clearing the ID means the next cash transaction goes through the showCashIDInput
				// handshake again.
				mstrCashID = null;
			}
			if( v.getId() == R.id.btnCashCancel ) {
				// Cash cancel also needs the original approval number and date, appended after the
				// cash type.
				strStringParams += "&" + strExAuthNo + "&" + strExAuthDate;
			}
		}

		// 동글 등록
		else if ( v.getId() == R.id.btnDongleReg )
		{
			// Registering the dongle sends only the mode and the dongle command before the common
			// tail below.
			strExDongleCMD += "0001";
			strStringParams = "smartroapp://freepaylink?" + strExMode + "&" + strExDongleCMD;
		}

		// 재인쇄
		else if ( v.getId() == R.id.btnReprint )
		{
			strExTranType += "reprint";
			strStringParams = "smartroapp://freepaylink?" + strExMode + "&" + strExAmount + "&"
					+ strExTranType;
		}

		// 11. 최종거래(lastquery)
		else if ( v.getId() == R.id.btnLastQuery)
		{
			strExTranType += "lastquery";
			strStringParams = "smartroapp://freepaylink?" + strExMode + "&" + strExAmount + "&"
					+ strExTranType + "&" + strExAuthNo + "&" + strExAuthDate;

			String[] subTranList = {"card", "card_cancel", "cash", "cash_cancel" };
			// mSubTranType picks the kind of transaction to query. For example, a value of 3 adds
			// subtran=cash_cancel together with cashtype=0.
			strStringParams += "&subtran=" + subTranList[mSubTranType];

			if( 1 < mSubTranType ) {
				strStringParams += "&cashtype=0";
			}
		}

		// 추가 data 설정
		strStringParams += "&" + strExAmount + "&" + strExSurtax + "&" + strExTotalAmount;

		// 거래고유번호
		strExTranNo += Intro.KEY_CARD_TRAN_NO;

		// CATID
		mstrCATID = str_VAN_NUM;
		// The CATID always comes from the VAN number extra, whatever onNothingSelected set.
		strExCATID += mstrCATID;

		// 가맹점 사업자 번호
		strExBizNo += str_COMNUMBER;
		strStringParams += "&" + strExTranNo + "&" + strExBizNo + "&" + strExCATID;
		strStringParams += "&" + strExReceiptMode;
		// 데이터의 마지막으로
		strStringParams += "&" + strExDongleType;

		// 신용카드전용 필드(비서명거래 / NFC사용시)
		// 비서명거래 필드(신용카드 거래시에만 유효함)
		EditText ctrlNoCVM = (EditText)findViewById(R.id.EditTextNoCVM);
		String strNOCVMValue = ctrlNoCVM.getText().toString();
		// The three optional flags are appended only when their boxes are non-empty.
		// getText().toString() does not return null, so only the length test matters.
		if ( strNOCVMValue != null && strNOCVMValue.length() != 0 )
			strStringParams += "&" + "nocvm=" + strNOCVMValue;

		// 종이 영수증 발행
		EditText ctrlPaperPrint = (EditText)findViewById(R.id.EditTextPaperPrint);
		String strPaperPrint = ctrlPaperPrint.getText().toString();
		if ( strPaperPrint != null && strPaperPrint.length() != 0 )
		strStringParams += "&" + "paper_receipt=" + strPaperPrint;

		// NFC 구분
		EditText ctrlNFC = (EditText)findViewById(R.id.EditTextNFC);
		String strNFC = ctrlNFC.getText().toString();
		if ( strNFC != null && strNFC.length() != 0 )
		strStringParams += "&" + "nfc=" + strNFC;

		medtReceipt.setText("연동 중...");

		// URL Scheme으로 호출
		Log.e("M150",strStringParams);
		// The request code 0 passed to startActivityForResult shows up as requestCode in
		// onActivityResult.
		intentTerm.addCategory(Intent.CATEGORY_BROWSABLE);		// 이 카테고리와 DEFAULT 카테고리가 지정되어 있어야 브라우져 창에서 앱 호출 가능함.
		intentTerm.addCategory(Intent.CATEGORY_DEFAULT);
		intentTerm.setData(Uri.parse(strStringParams));
		startActivityForResult(intentTerm, 0);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		if( parent.getTag() == null )
		{
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		// The CATID set here is replaced in goTransaction before use. The dongle type set here
		// stays in effect and is sent as dongletype on the next transaction.
		mstrCATID = "5010131112";
		mstrDongleType = "1";
	}

	/**
	 * 거래 버튼 클릭 시 거래 실행
	 */
	View.OnClickListener viewclicklistenerClick = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{
			goTransaction( v );
		}
	};
	private void setContentLayout()
	{
		btnCredit = (Button)this.findViewById(R.id.btnCredit);
		// Every transaction button shares this one listener, and goTransaction tells them apart by
		// view id.
		btnCredit.setOnClickListener(viewclicklistenerClick );
		btnCreditCancel = (Button)this.findViewById(R.id.btnCreditCancel);
		btnCreditCancel.setOnClickListener(viewclicklistenerClick );
		btnCash = (Button)this.findViewById(R.id.btnCash);
		btnCash.setOnClickListener(viewclicklistenerClick );
		btnCashCancel = (Button)this.findViewById(R.id.btnCashCancel);
		btnCashCancel.setOnClickListener(viewclicklistenerClick );
		Button btnDongleReg = (Button)this.findViewById(R.id.btnDongleReg);
		btnDongleReg.setOnClickListener(viewclicklistenerClick );
		Button btnReprint = (Button)this.findViewById(R.id.btnReprint);
		btnReprint.setOnClickListener(viewclicklistenerClick );
		Button btnLastQuery = (Button)this.findViewById(R.id.btnLastQuery);
		btnLastQuery.setOnClickListener(viewclicklistenerClick );

		medtReceipt = (EditText)findViewById(R.id.edtReceipt);
	}

	/*
	 * 외부 어플에서 결과가 들어오면 결과 Data를 표시한다.
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// 앱에서 넘어온 데이터의 전체 sting 정의한다.
		String strResult = "";

		// 결과 정의
		Toast.makeText( this, "ResultCode = " + resultCode + ", requestCode = " + requestCode, Toast.LENGTH_LONG ).show();
		try
		{
			// 결과 데이터가 존재하는지 체크함
			if ( data != null )
			{
				// If the Intent has no extras, getExtras() returns null. The resulting exception
				// is caught by the outer catch, and the receipt box is then left unchanged.
				Iterator<String> iteratorTemp = data.getExtras().keySet().iterator();
				while ( iteratorTemp.hasNext() )
				{
					String strKey = iteratorTemp.next();
					strResult += "Key(" + strKey + ") Value [" + data.getStringExtra( strKey ) + "] \n";
				}

				// replaceAll removes every literal "null" substring, so a value of "null" becomes
				// empty. These five keys are read without their own try, so if any one is missing,
				// the code skips the result dispatch and the receipt display.
				result_resultval = data.getStringExtra("resultval").replaceAll("null","");
				result_outmessage = data.getStringExtra("outmessage").replaceAll("null","");
				try {
					// The optional keys get their own try blocks, so a missing key falls back to
					// "" instead of aborting the whole result.
					result_tranuniqe = data.getStringExtra("tranuniqe").replaceAll("null", "");
				} catch (Exception e2)
				{
					result_tranuniqe = "";
				}
				result_approvalno = data.getStringExtra("approvalno").replaceAll("null","");
				result_approvaldate = data.getStringExtra("approvaldate").replaceAll("null","");
				result_cardno = data.getStringExtra("cardno").replaceAll("null","");
				try {
					result_issuercode = data.getStringExtra("issuercode").replaceAll("null", "");
				} catch (Exception e2)
				{
					result_issuercode = "";
				}
				try {
					result_issuername = data.getStringExtra("issuername").replaceAll("null", "");
				} catch (Exception e2)
				{
					result_issuername = "";
				}
				try {
					result_acquirercode = data.getStringExtra("acquirercode").replaceAll("null", "");
				} catch (Exception e2)
				{
					result_acquirercode = "";
				}
				try {
					result_acquirername = data.getStringExtra("acquirername").replaceAll("null", "");
				} catch (Exception e2)
				{
					result_acquirername = "";
				}
				try {
					result_installment = data.getStringExtra("installment").replaceAll("null", "");
				} catch (Exception e2)
				{
					result_installment = "";
				}
				try {
					result_merchantno = data.getStringExtra("merchantno").replaceAll("null", "");
				} catch (Exception e2)
				{
					result_merchantno = "";
				}

				// Only result code 0 starts the server upload. The other listed codes only show a
				// toast, and any unlisted code shows nothing beyond the first toast.
				if (resultCode==RESULT_OK)
				{
					SendPost_FreepayData task = new SendPost_FreepayData();
					task.execute();
				}else if ( resultCode == RESULT_REFUSE )
				{
					Toast.makeText( this, "거래 거절 (카드사 거절 등)", Toast.LENGTH_SHORT ).show();
				}
				else if ( resultCode ==  RESULT_COMM_ERROR_CANCEL )
				{
					Toast.makeText( this, "통신 오류로 인한 자동 취소", Toast.LENGTH_SHORT ).show();
				}
				else if ( resultCode == RESULT_COMM_ERROR )
				{
					Toast.makeText( this, "단순 통신 오류 ", Toast.LENGTH_SHORT ).show();
				}
				else if ( resultCode ==  RESULT_CONNECT_ERROR )
				{
					Toast.makeText( this, "서버 접속 오류", Toast.LENGTH_SHORT ).show();
				}
				else if ( resultCode ==  RESULT_USER_CANCEL )
				{
					Toast.makeText( this, "사용자 취소 ", Toast.LENGTH_SHORT ).show();
				}
				else if ( resultCode ==  101 )
				{
					Toast.makeText( this, "인증오류", Toast.LENGTH_SHORT ).show();
				}
				else if ( resultCode ==  102 )
				{
					Toast.makeText( this, "인증키 수신 오류", Toast.LENGTH_SHORT ).show();
				}
				else if ( resultCode ==  999 )
				{
					Toast.makeText( this, "APP 유효기간 만료 ", Toast.LENGTH_SHORT ).show();
				}

				// The receipt box shows every returned key and value, one per line, in the order
				// the key set iterates.
				medtReceipt.setText(strResult );
			}
			else
			{
				medtReceipt.setText( "결과 수신 실패" );
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * The input accepts digits only, so it cannot hold a negative number. An empty entry still
	 * gives a fee of 0.
	 */
	private void InputPrice()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(FreePayMain.this);

		builder.setTitle("결제할 금액이 없습니다. 결제할 금액을 입력하세요.");

		// Set up the input
		final EditText input = new EditText(FreePayMain.this);

		// 숫자만 입력받음
		input.setInputType(InputType.TYPE_CLASS_NUMBER);

		builder.setView(input);

		// Set up the buttons
		builder.setPositiveButton("확인", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The typed text replaces the fee, and the VAT and net values are then derived the
				// same way as in onCreate. With 5500 typed, the VAT is 500 and the net amount is
				// 5000.
				str_PRODUCT_FEE = input.getText().toString().trim();

				int p_f = 0;
				try{
					p_f = Integer.parseInt(str_PRODUCT_FEE);
				}catch (Exception e){}

				if (p_f>0)
				{
					//부가세
					str_PRODUCT_FEE_TAX = TAX(str_PRODUCT_FEE);
				}else
				{
					str_PRODUCT_FEE_TAX = "0";
				}
				int p_f_tax = 0;
				p_f_tax = Integer.parseInt(str_PRODUCT_FEE_TAX);
				int p_f_p = 0;
				p_f_p = p_f - p_f_tax;
				str_PRODUCT_FEE_P = String.valueOf(p_f_p);
				// GoFreePay runs even for an empty or zero amount, because only onCreate checks
				// for "0".
				GoFreePay();
			}
		});
		builder.setNegativeButton("취소", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				// Cancelling the prompt ends the activity without starting a transaction.
				finish();
			}
		});

		builder.show();
	}

	/**
	 * Uploads the stored result fields off the UI thread. It is started from onActivityResult only
	 * when the result code is 0.
	 */
	private class SendPost_FreepayData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... arg0) {
			String postURL = Intro.TUrl + "/freepay/query.php";

			// This query string is only logged. The request that is actually sent is the multipart
			// POST built below, to the same URL.
			StringBuffer sb = new StringBuffer();
			sb.append(postURL).append("?");
			sb.append("mode=").append("insert").append("&");
			sb.append("store_id=").append(Intro.KEY_CARD_USER_ID).append("&");
			sb.append("uid=").append(str_Uid).append("&");
			sb.append("rider_id=").append(Intro.LOGIN_ID).append("&");
			sb.append("trantype=").append(str_trantype).append("&");
			sb.append("amount=").append(str_PRODUCT_FEE).append("&");
			sb.append("surtax=").append(str_PRODUCT_FEE_TAX).append("&");
			sb.append("servicetip=").append("0").append("&");
			sb.append("totalamount=").append(str_PRODUCT_FEE).append("&");
			sb.append("cashtype=").append("0").append("&");
			sb.append("installment=").append(result_installment).append("&");
			sb.append("authedno=").append("").append("&");
			sb.append("autheddate=").append("").append("&");
			sb.append("businessno=").append(str_COMNUMBER).append("&");
			sb.append("tranno=").append(Intro.KEY_CARD_TRAN_NO).append("&");
			sb.append("dongletype=").append("5").append("&");
			sb.append("donglecmd=").append("0001").append("&");
			sb.append("receiptmode=").append("1").append("&");
			sb.append("resultval=").append(result_resultval).append("&");
			sb.append("outmessage=").append(result_outmessage).append("&");
			sb.append("tranuniqe=").append(result_tranuniqe).append("&");
			sb.append("approvalno=").append(result_approvalno).append("&");
			sb.append("approvaldate=").append(result_approvaldate).append("&");
			sb.append("cardno=").append(result_cardno).append("&");
			sb.append("issuercode=").append(result_issuercode).append("&");
			sb.append("issuername=").append(result_issuername).append("&");
			sb.append("acquirercode=").append(result_acquirercode).append("&");
			sb.append("acquirername=").append(result_acquirername).append("&");
			sb.append("installment=").append(result_installment).append("&");
			sb.append("merchantno=").append(result_merchantno).append("&");

			Log.d("저장>", "" + sb.toString());

			String _response = null;

			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(postURL);

				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);//Mulitpart형식
				//Entity에 보낼 value들을 넣어준다
				reqEntity.addPart("mode", new StringBody(URLEncoder.encode("insert", "euc-kr")));
				// Each value is URL-encoded as EUC-KR before being placed in a StringBody.
				// URLEncoder.encode throws on a null value, for example a missing store id, and
				// that exception is caught below, so the task returns null.
				reqEntity.addPart("store_id", new StringBody(URLEncoder.encode(Intro.KEY_CARD_USER_ID, "euc-kr")));
				reqEntity.addPart("uid", new StringBody(URLEncoder.encode(str_Uid, "euc-kr")));
				reqEntity.addPart("rider_id", new StringBody(URLEncoder.encode(Intro.LOGIN_ID, "euc-kr")));
				reqEntity.addPart("trantype", new StringBody(URLEncoder.encode(str_trantype, "euc-kr")));
				reqEntity.addPart("amount", new StringBody(URLEncoder.encode(str_PRODUCT_FEE, "euc-kr")));
				reqEntity.addPart("surtax", new StringBody(URLEncoder.encode(str_PRODUCT_FEE_TAX, "euc-kr")));
				reqEntity.addPart("servicetip", new StringBody(URLEncoder.encode("0", "euc-kr")));
				reqEntity.addPart("totalamount", new StringBody(URLEncoder.encode(str_PRODUCT_FEE, "euc-kr")));
				reqEntity.addPart("cashtype", new StringBody(URLEncoder.encode("0", "euc-kr")));
				reqEntity.addPart("installment", new StringBody(URLEncoder.encode(""+result_installment, "euc-kr")));
				reqEntity.addPart("authedno", new StringBody(URLEncoder.encode("", "euc-kr")));
				reqEntity.addPart("autheddate", new StringBody(URLEncoder.encode("", "euc-kr")));
				reqEntity.addPart("businessno", new StringBody(URLEncoder.encode(str_COMNUMBER, "euc-kr")));
				reqEntity.addPart("tranno", new StringBody(URLEncoder.encode(""+Intro.KEY_CARD_TRAN_NO, "euc-kr")));
				reqEntity.addPart("dongletype", new StringBody(URLEncoder.encode("1", "euc-kr")));
				reqEntity.addPart("donglecmd", new StringBody(URLEncoder.encode("0001", "euc-kr")));
				reqEntity.addPart("receiptmode", new StringBody(URLEncoder.encode("1", "euc-kr")));
				reqEntity.addPart("resultval", new StringBody(URLEncoder.encode(result_resultval, "euc-kr")));
				reqEntity.addPart("outmessage", new StringBody(URLEncoder.encode(result_outmessage, "euc-kr")));
				reqEntity.addPart("tranuniqe", new StringBody(URLEncoder.encode(result_tranuniqe, "euc-kr")));
				reqEntity.addPart("approvalno", new StringBody(URLEncoder.encode(result_approvalno, "euc-kr")));
				reqEntity.addPart("approvaldate", new StringBody(URLEncoder.encode(result_approvaldate, "euc-kr")));
				reqEntity.addPart("cardno", new StringBody(URLEncoder.encode(result_cardno, "euc-kr")));
				reqEntity.addPart("issuercode", new StringBody(URLEncoder.encode(result_issuercode, "euc-kr")));
				reqEntity.addPart("issuername", new StringBody(URLEncoder.encode(result_issuername, "euc-kr")));
				reqEntity.addPart("acquirercode", new StringBody(URLEncoder.encode(result_acquirercode, "euc-kr")));
				reqEntity.addPart("acquirername", new StringBody(URLEncoder.encode(result_acquirername, "euc-kr")));
				reqEntity.addPart("installment", new StringBody(URLEncoder.encode(result_installment, "euc-kr")));
				reqEntity.addPart("merchantno", new StringBody(URLEncoder.encode(result_merchantno, "euc-kr")));

				post.setEntity(reqEntity);
				HttpResponse response = client.execute(post);
				HttpEntity resEntity = response.getEntity();
				// The response body is returned as text, and onPostExecute reads it as a number.
				_response = EntityUtils.toString(resEntity); // Response Message 받기

			} catch (Exception e) {
				e.printStackTrace();
			}

			return _response;

		}

		@Override
		protected void onPostExecute(String result) {
			Log.i("RESPONSE2>>", "" + result);

			int r = 0;
			try{
				// A null, non-numeric or zero reply leaves r at 0, which is treated as failure.
				// Any other integer, such as "1\n" after trimming, counts as success and finishes
				// the activity.
				r = Integer.parseInt(result.trim());
			}catch (Exception e){};
			if (r == 0)
			{
				Toast.makeText(FreePayMain.this, "결제 오류입니다." , Toast.LENGTH_SHORT).show();
			}else
			{
				Toast.makeText(FreePayMain.this, "정상 처리되었습니다." , Toast.LENGTH_SHORT).show();
				finish();
			}
		}

	}

}
