/*
 * Displays a card payment cancellation for confirmation and, once the user agrees, records it and
 * moves on to the cancellation receipt. onCreate reads the payment details from the launching
 * Intent and fills the card number, amount and approval-number fields. The confirm button opens a
 * yes/no dialog, and "예" runs SubmitData. SubmitData strips commas from the amount, shows a
 * progress dialog and calls doPay. doPay writes the result into Intro's static fields, then after
 * two seconds a Timer closes the progress dialog and starts CardCancelPrint.
 */
package com.norrino.rider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

public class CardCancelConfirm extends Activity {
	private String CONNECT_URL = "";
	private String CardNumber;
	private String CancelPrice;
	private String ConfirmNumber;
	private ProgressDialog mdialog;
	private MediaPlayer background;
	private String m_Result = null;
	EditText m_CardNumber, m_CancelPrice, m_ConfirmNum;
	private String DMon;
	private LinkedHashMap<String, String> m_lmSendData;
	private Timer mTimer;
	private int m_nCashCan;

	private EditText m_edAppNumId = null;
	private EditText m_edAppdateId = null;
	private String PosEntryId = "02";
	private String AppNumId = "";
	private String ReadCardNumber;
	private String AppdateId = "";

	private Integer MP3Count = 0;
	String UID;
	private String MID;
	public static String TestValueCheck = "0";
	private String AppdateId2 = "";
	private Boolean AmexCard = false;
	private Timer timer;
	public static Button audioIn;
	public static Button audioOut;
	ImageButton btnConfirm;
	ImageView imStateAudioPlug;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CardMain.TOPTITLE = "승인취소";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_cancel_confirm);
		Intro.CurrentPage = "carad_cancel_confirm";

		// Read Data
		Intent intent = getIntent();
		// The caller must supply AppdateId and DMon: both are dereferenced below, so a missing
		// extra throws NullPointerException in onCreate.
		AppdateId = intent.getStringExtra("AppdateId");
		CancelPrice = intent.getStringExtra("CancelPrice");
		ConfirmNumber = intent.getStringExtra("ConfirmNumber");
		CardNumber = intent.getStringExtra("CardNumber");
		ReadCardNumber = intent.getStringExtra("ReadCardNumber");
		UID = intent.getStringExtra("UID");
		DMon = intent.getStringExtra("DMon");

		// Left-pads a one-character month, so "3" becomes "03"; two-character values pass through
		// unchanged.
		if (DMon.length() == 1) {
			DMon = "0" + DMon;
		}

		m_CardNumber = (EditText) findViewById(R.id.edCardNumber);

		m_CancelPrice = (EditText) findViewById(R.id.edCancelPrice);
		m_ConfirmNum = (EditText) findViewById(R.id.edConfirmNumber);

		// view data
		m_CardNumber.setText(CardNumber);
		m_CancelPrice.setText(CancelPrice);

		// Only an eight-character AppdateId yields a tag: substring(2, 8) drops the first two
		// characters, so "12345678" gives "345678". Any other length gives an empty tag.
		if (AppdateId.length() == 8) {
			AppdateId2 = AppdateId.substring(2, 8);
		} else {
			AppdateId2 = "";
		}

		// Shows the approval number followed by the date tag, e.g. "12345[345678]", or "12345[]"
		// when the tag is empty.
		m_ConfirmNum.setText(ConfirmNumber + "[" + AppdateId2 + "]");

		// confirm button
		btnConfirm = (ImageButton) findViewById(R.id.imageButton1);
		btnConfirm.setEnabled(true);

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					// The button is disabled before the dialog appears so a second tap cannot open
					// another one. Only "아니오" or the catch block enables it again; "예" leaves it
					// disabled because the screen is about to close.
					v.setEnabled(false);
					Thread.sleep(1000);
					new AlertDialog.Builder(CardCancelConfirm.this).setTitle("주의!").setMessage("정말로 취소 하시겠습니까?")
							.setPositiveButton("예", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Log.d("AlertDialog", "Positive");
									SubmitData();
								}
							}).setNegativeButton("아니오", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Log.d("AlertDialog", "Negative");
									btnConfirm.setEnabled(true);
								}
							}).show();
				} catch (Exception e) {
					// Any exception while pausing or building the dialog re-enables the button so
					// the user can try again.
					Log.d("버튼 : ", "버튼을 두번 클릭했네요~");
					btnConfirm.setEnabled(true);
				}
			}
		});

		// -------------------------------------------------------------------------------------------------
		// 이어폰 체크를 위한 부분.
		// -------------------------------------------------------------------------------------------------
		try {
			// Listens for headset plug broadcasts; if registration fails, the exception is
			// swallowed and the screen still opens.
			IntentFilter iFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");

			HeadSetBroadCastReceiver myReceiver = new HeadSetBroadCastReceiver();

			registerReceiver(myReceiver, iFilter);

		} catch (Exception e) {
		}

		// audioIn and audioOut are public static, so each onCreate overwrites them with this
		// screen's buttons; their clicks only switch the lamp image on or off.
		audioIn = (Button) findViewById(R.id.AudioIn);
		audioOut = (Button) findViewById(R.id.AudioOut);

		imStateAudioPlug = (ImageView) findViewById(R.id.imStateAudioPlug);

		audioIn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imStateAudioPlug.setBackgroundResource(R.drawable.lamp_on);
			}
		});

		audioOut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imStateAudioPlug.setBackgroundResource(R.drawable.lamp_off);
			}
		});
	}

	/**
	 * Amount text such as "12,000" becomes "12000" before doPay stores it. The progress dialog is
	 * kept in mdialog so doPay's timer task can dismiss it.
	 */
	private void SubmitData() {
		// 취소 금액의 콤마는 삭제
		CancelPrice = CancelPrice.replace(",", "");
		mdialog = ProgressDialog.show(CardCancelConfirm.this, "", "잠시만 기다려 주세요.", true);
		doPay();
	}

	/**************************************************
	 * 
	 * Method : ConfirmAlert() 설명 : 승인 취소 확인 대화상자를 만든다
	 * 
	 **************************************************/
	public void ConfirmAlert() {
		// The dialog cannot be dismissed by the back key, and "No" enables btnConfirm again.
		AlertDialog.Builder builder = new AlertDialog.Builder(CardCancelConfirm.this);
		builder.setMessage("정말로 승인을 취소하시겠습니까?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				SubmitData();
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				btnConfirm.setEnabled(true);
				dialog.cancel();
			}
		});
		builder.create();
	}

	/**
	 * Ignores both arguments and only closes the activity.
	 */
	private void errorProc(String p_strErrCD, String p_strErrMsg) {
		finish();
	}

	/********************************************************************************************************************************************************
	 * 취소 결과를 저장하고 2초 후 취소 영수증 화면으로 이동
	 *********************************************************************************************************************************************************/
	private void doPay() {

		// These static fields outlive this activity and hold the outcome for later screens;
		// CancelPrice has already had its commas removed by SubmitData.
		Intro.badalResult_value = "030";
		Intro.badalResult_Pay = CancelPrice;

		// Runs on the Timer's background thread. It dismisses the progress dialog and opens the
		// receipt screen with FLAG_ACTIVITY_CLEAR_TOP and an empty ConfirmNumber, then finishes
		// this screen.
		TimerTask myTask = new TimerTask() {
			@Override
			public void run() {
				mdialog.cancel();
				Intent i = new Intent(CardCancelConfirm.this, CardCancelPrint.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("ConfirmNumber", "");
				startActivity(i);
				finish();
			}
		};

		timer = new Timer();

		// The task fires 2000 ms later, so the toast below appears first, while the progress
		// dialog is still up.
		timer.schedule(myTask, 2000);

		Toast.makeText(CardCancelConfirm.this, "정상 취소 되었습니다.", Toast.LENGTH_SHORT).show();
	}

	/********************************************************************************************************************************************************
	 * Activity가 끝날 경우
	 *********************************************************************************************************************************************************/
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
