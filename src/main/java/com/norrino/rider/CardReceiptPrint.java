/*
 * Shows a finished payment's receipt summary and offers four ways to deliver it: an email or SMS
 * link to a web receipt page, a text command over a TCP socket to a print server, or a direct
 * print on a paired Bixolon Bluetooth printer. The Bluetooth path connects the printer, fetches
 * the receipt fields as XML into the str_* fields, formats them into ListPreview, and four seconds
 * later prints and disconnects on the main thread. The socket path opens a connection, starts
 * chatThread to read replies, sends CONN, PRINT and DISC lines, and lets mHandler close the socket
 * once the server ends the stream. Printer callbacks arrive on m_print_Handler, which hands status
 * replies to dispatchMessage for toasts or broadcasts.
 */
package com.norrino.rider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bixolon.printer.BixolonPrinter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Most state is per instance, but mBixolonPrinter, pairedDevices, PuchaseYN and ListPreview are
 * static and so shared by every instance of this screen.
 */
public class CardReceiptPrint extends Activity {
	/**
	 * Created anew in each onCreate with m_print_Handler as its callback handler; being static,
	 * the newest instance replaces any earlier one.
	 */
	public static BixolonPrinter mBixolonPrinter;

	private AlertDialog mPrinterIdDialog;
	private AlertDialog mPrintSpeedDialog;
	private AlertDialog mPrintDensityDialog;
	private AlertDialog mPowerSavingModeDialog;
	private AlertDialog mPrintColorDialog;
	private AlertDialog mCodePageDialog;
	private AlertDialog mBsCodePageDialog;
	private AlertDialog mQrCodeDialog;
	private AlertDialog mDataMatrixDialog;
	private AlertDialog mPdf417Dialog;
	private AlertDialog mMaxiCodeDialog;
	private AlertDialog mDirectIoDialog;

	private BluetoothAdapter mBluetoothAdapter;
	public static Set<BluetoothDevice> pairedDevices;

	public static boolean mIsConnected = false;

	/**
	 * Action and extras of the broadcast that m_print_Handler sends in its what 9 case when
	 * processed bitmap pixels arrive.
	 */
	static final String ACTION_COMPLETE_PROCESS_BITMAP = "com.bixolon.anction.COMPLETE_PROCESS_BITMAP";
	static final String EXTRA_NAME_BITMAP_WIDTH = "BitmapWidth";
	static final String EXTRA_NAME_BITMAP_HEIGHT = "BitmapHeight";
	static final String EXTRA_NAME_BITMAP_PIXELS = "BitmapPixels";

	/**
	 * Action of the broadcast that dispatchMessage sends, with the int array under
	 * EXTRA_NAME_NV_KEY_CODES, for arg1 18.
	 */
	static final String ACTION_GET_DEFINEED_NV_IMAGE_KEY_CODES = "com.bixolon.anction.GET_DEFINED_NV_IMAGE_KEY_CODES";
	static final String EXTRA_NAME_NV_KEY_CODES = "NvKeyCodes";

	static final int REQUEST_CODE_SELECT_FIRMWARE = Integer.MAX_VALUE;
	static final int RESULT_CODE_SELECT_FIRMWARE = Integer.MAX_VALUE - 1;
	static final String FIRMWARE_FILE_NAME = "FirmwareFileName";

	/**
	 * Integer.MAX_VALUE - 2 = 2147483645, the number the handler's START_WORK log prints; END_WORK
	 * is MAX_VALUE - 3 = 2147483644.
	 */
	static final int MESSAGE_START_WORK = Integer.MAX_VALUE - 2;
	static final int MESSAGE_END_WORK = Integer.MAX_VALUE - 3;

	public static Button  audioOut;
	public static Button  audioIn;
	/**
	 * Set to "1" by any button press on the two cash pages; Preview uses "0" to pick the card
	 * receipt feed and anything else for the cash feed. Being static, the value outlives this
	 * instance.
	 */
	public static String PuchaseYN ="0";
	/**
	 * Receipt text built by Preview and printed by Update.
	 */
	public static String ListPreview ="";

	ImageView  imStateAudioPlug;

	Button btnWordReferenc;

	public String strMail;
	public String strSms;
	private EditText strUser;
	/**
	 * Receipt key from the launching intent; it goes into the email and SMS links, the socket
	 * PRINT command and both XML queries.
	 */
	private String ConfirmNumber ;
	private String UID;
	private String str_card_no;
	private String str_deal_date;
	private String str_price2 ;
	private String str_dmon;
	private String str_price1;
	private String str_m_id;
	private String str_price;
	private String str_purchase_com;
	/**
	 * Null after a failed XML fetch; Update checks it to decide whether to print.
	 */
	private String str_confirm_num ;
	private String str_comaddr ;
	private String str_comname ;
	private String str_join_mem_code;
	private String str_comnumber;
	private String str_comtel;
	private String str_deal_num;

	public String  nickName;

	private String mConnectedDeviceName = null;

	/**
	 * Shown when a Bluetooth print starts and dismissed only in Update.
	 */
	private ProgressDialog loagindDialog;
	private Timer timer;
	private TimerTask second;
	/**
	 * Expects the extras getWdate, getCardNum and getPrice to be present, since toString is called
	 * on each and a missing one throws here. Wires five buttons: email, SMS, socket print,
	 * Bluetooth print and close.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		CardMain.TOPTITLE="영수증 발급";
		super.onCreate(savedInstanceState);

		setContentView(R.layout.card_receipt_print);
		Intro.CurrentPage = "print";

		TextView Notification01 = (TextView)findViewById(R.id.Notification01);
		TextView Notification02 = (TextView)findViewById(R.id.Notification02);

		TextView tvWdate = (TextView)findViewById(R.id.tvWdate);
		TextView tvCardNum = (TextView)findViewById(R.id.tvCardNum);
		TextView tvPrice = (TextView)findViewById(R.id.tvPrice);

		// Both phrases are colored red over their full length and spliced into the two instruction
		// lines.
		SpannableStringBuilder sp = new SpannableStringBuilder("메세지전송버튼");
		SpannableStringBuilder sq = new SpannableStringBuilder("이메일 전송");

		int splength = sp.length();
		int sqlength = sq.length();
		sp.setSpan(new ForegroundColorSpan(Color.RED), 0, splength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sq.setSpan(new ForegroundColorSpan(Color.RED), 0, sqlength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		Notification01.setText("*고객의 핸드폰번호를 입력하시고  ");
		Notification01.append(sp);
		Notification01.append("을 누르세요.");

		Notification02.setText("*혹은 ");
		Notification02.append(sq);
		Notification02.append("을 누른후 메일보내기하시면 됩니다.");

		Intent intent = getIntent();
		ConfirmNumber = intent.getStringExtra("ConfirmNumber");
		final String getWdate = intent.getStringExtra("getWdate");
		String getCardNum = intent.getStringExtra("getCardNum");
		String getPrice = intent.getStringExtra("getPrice");
		pointCardY = intent.getStringExtra("pointCardY");

		tvWdate.setText(getWdate.toString());
		tvCardNum.setText(getCardNum.toString());
		tvPrice.setText(getPrice.toString());

		// GalleryPath is the DCIM folder under external storage; Down saves downloaded files
		// there.
		File rootsd = Environment.getExternalStorageDirectory();
		GalleryPath = new File(rootsd.getAbsolutePath()+"/DCIM").getAbsolutePath();

		// Read once at creation; the Bluetooth button uses this snapshot, so a device paired later
		// is not seen until the screen is created again.
		pairedDevices = BluetoothAdapter.getDefaultAdapter() == null ? null : BluetoothAdapter.getDefaultAdapter().getBondedDevices(); // 블루투스가 없는 기기는 null

		// Passing m_print_Handler routes every printer callback to this activity's handler.
		mBixolonPrinter = new BixolonPrinter(this, m_print_Handler, null);
		//이메일 전송
		ImageButton btn1 = (ImageButton)findViewById(R.id.imageButton1);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The same EditText serves as the email address here and as the phone number in
				// the SMS button.
				strUser = (EditText)findViewById(R.id.edUserStr);
				strMail = strUser.getText().toString();

				Intent it = new Intent(Intent.ACTION_SEND);
				it.putExtra(Intent.EXTRA_EMAIL, new String[] { strMail });

				Log.e( "", "Intro.CurrentPage :"+Intro.CurrentPage);
				// The two page names the code treats as cash payments switch the link to
				// receipt_cash.html and also set PuchaseYN to "1", so a later Bluetooth print from
				// this screen uses the cash feed.
				if(Intro.CurrentPage.equals("TransportationCardPay") || Intro.CurrentPage.equals("T_CancelConfirm")){//===현금결제일 경우===//
					it.putExtra(android.content.Intent.EXTRA_TEXT, CONNECT_URL+"receipt_cash.html?myid="+ConfirmNumber+" 에서 영수증 출력이 가능합니다.");
					Log.e( "선불결제", CONNECT_URL+"receipt_cash.html?myid="+ConfirmNumber);
					PuchaseYN ="1";
				}else{//===카드결제일 경우===//
					Log.e( "카드",CONNECT_URL+"receipt.html?myid="+ConfirmNumber);
					it.putExtra(android.content.Intent.EXTRA_TEXT, CONNECT_URL+"receipt.html?myid="+ConfirmNumber+" 에서 영수증 출력이 가능합니다.");
				}

				it.setType("text/plain");
				// The chooser lets the user pick a mail app; nothing is sent until they confirm
				// there.
				startActivity(Intent.createChooser(it, "Choose Email Client"));
			}
		});

		//SMS
		ImageButton btn2 = (ImageButton)findViewById(R.id.imageButton2);
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strUser = (EditText)findViewById(R.id.edUserStr);
				strSms = strUser.getText().toString();

				Log.d("인쇄용 경로", CONNECT_URL+"receipt.html?myid="+ConfirmNumber+" 에서 영수증 출력이 가능합니다.");
				// smsto: with ACTION_SENDTO opens a messaging app addressed to the typed number
				// with sms_body prefilled; this path does not go through sendSMS.
				Uri uri = Uri.parse("smsto:"+strSms);
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);

				Log.e( "", "Intro.CurrentPage :"+Intro.CurrentPage);
				if(Intro.CurrentPage.equals("TransportationCardPay") || Intro.CurrentPage.equals("T_CancelConfirm")){//===현금결제일 경우===//
					it.putExtra("sms_body", CONNECT_URL+"receipt_cash.html?myid="+ConfirmNumber+" 에서 영수증 출력이 가능합니다.");
					Log.e( "선불결제", CONNECT_URL+"receipt_cash.html?myid="+ConfirmNumber);
					PuchaseYN ="1";
				}else{//===카드결제일 경우===//
					Log.e( "카드",CONNECT_URL+"receipt.html?myid="+ConfirmNumber);
					it.putExtra("sms_body", CONNECT_URL+"receipt.html?myid="+ConfirmNumber+" 에서 영수증 출력이 가능합니다.");
				}

				startActivity(it);
			}
		});

		//Socket 통신
		ImageButton btn4 = (ImageButton)findViewById(R.id.imageButton4);
		btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Server address and port come from the printSetting preferences; the port must be
				// stored as a decimal string, as parseInt throws otherwise. An empty IP stops at
				// the toast below.
				SharedPreferences myprint = getSharedPreferences("printSetting", MODE_PRIVATE);
				server = myprint.getString("SET_ip","");
				port = Integer.parseInt(myprint.getString("SET_port","9090"));

				Log.e("값불러오기", "server :"+server);
				if(server.equals("")) {
					Toast.makeText(CardReceiptPrint.this , "이용안내 - 환경설정 에서 IP와 PORT를 설정해 주세요", Toast.LENGTH_SHORT).show();
				} else {
					Log.e("값불러오기", "port :"+port);
					Log.e("저장된 IP가져오기", "server :"+server+"port :"+port);

					// Only starts a session when none is open; cSocket returns to null when
					// mHandler closes it after the server ends the stream. Order matters: connect
					// sends CONN and starts the reader, PRINT carries the trimmed receipt key, and
					// disconnect sends DISC and half-closes the output.
					if(cSocket == null) {
						nickName = Intro.MY_PHONE;
						logger("접속중입니다...");
						connect(server, port, nickName);
						logger("접속되었습니다...");
						sendMessage("PRINT|"+ConfirmNumber.trim());
						disconnect();
					}

				}

			}
		});


		ImageButton btn5 = (ImageButton)findViewById(R.id.imageButton5);
		btn5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(Intro.CurrentPage.equals("TransportationCardPay") || Intro.CurrentPage.equals("T_CancelConfirm")){//===현금결제일 경우===//
					PuchaseYN ="1";
				}

				// Without an adapter the user is sent to BluetoothConnectBixolon with the receipt
				// key, and this screen finishes.
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

				if (mBluetoothAdapter == null) {
					// Device does not support Bluetooth
					Log.e("블루투스 페어링이 안됌", "pairedDevices : "+pairedDevices);
					Intent i = new Intent(CardReceiptPrint.this, BluetoothConnectBixolon.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("ConfirmNumber", ConfirmNumber);
					startActivity(i);
					finish();

				} else {
					// Device supports Bluetooth
					// 페어링된 기기 중 첫 번째 주소로 연결하고, 없으면 검색화면으로 이동한다.

					String str_pairedDevices = "";
					String items = "";
					// BluetoothDevice.toString gives the device's hardware address, so the set's
					// string is a bracketed, comma-separated list of addresses. Stripping brackets
					// and spaces and splitting on commas turns "[A, B]" into "A,B" and then {"A",
					// "B"}; the loop keeps the first non-empty entry, A, in the set's iteration
					// order.
					if (pairedDevices.size() > 0){

						str_pairedDevices = pairedDevices.toString().replace("[", "");
						str_pairedDevices = str_pairedDevices.replace("]", "");
						str_pairedDevices = str_pairedDevices.replace(" ", "");

						Log.e("", "aa : "+str_pairedDevices);

						for(int i=0; i<pairedDevices.size(); i++){
							String [] data = str_pairedDevices.split(",");
							Log.e("추출중------------------", ""+data[i]);

							if(!data[i].equalsIgnoreCase("")){
								Log.e("걸렸다", ""+data[i]);
								items = data[i];
								break;
							}
						}
					}


					// An empty pairing set leaves items empty and falls back to the search screen,
					// the same as having no adapter.
					if (items.equals("")) {
						Log.e("블루투스 페어링이 안됌", "pairedDevices : "+pairedDevices);
						Intent i = new Intent(CardReceiptPrint.this, BluetoothConnectBixolon.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("ConfirmNumber", ConfirmNumber);
						startActivity(i);
						finish();
					}else {
						// 다이얼로그 객체를 만든다.
						loagindDialog = ProgressDialog.show(CardReceiptPrint.this, "출력중","Loading, Please wait...",true);

						str_pairedDevices = items.replace("[", "");
						str_pairedDevices = str_pairedDevices.replace("]", "");

						Log.e("블루투스 페어링이 됌", "items : "+str_pairedDevices);

						// Connects by address, then Preview fetches and formats the receipt while
						// the progress dialog is up.
						mBixolonPrinter.connect(str_pairedDevices);

						Preview();

						/******************타이머 추가************************/
						second = new TimerTask() {@Override public void run() {Log.d("Test","Timer start");Update();}};
						// The TimerTask runs on the Timer's own thread, so Update posts its
						// printing work to handler on the main thread; the 4000 ms delay is the
						// wait between starting the connection and printing.
						timer = new Timer();timer.schedule(second, 4000);
					}

				}

			}
		});


		ImageButton btn3 = (ImageButton)findViewById(R.id.imageButton3);
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}


	/**
	 * Sends a message directly through SmsManager and reports progress by toast. The sent and
	 * delivered PendingIntents broadcast the plain actions SMS_SENT and SMS_DELIVERED, and the two
	 * receivers registered here read getResultCode from those broadcasts; each call registers two
	 * new receivers.
	 */
	private void sendSMS(String phoneNumber, String message) {
		// 전송을 위한 정보를 설정합니다.

		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";
		Log.d("DEBUG","debug2");

		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), 0);

		// 메세지가 전송되어진 후 후출되는 인텐트에 대해 브로드캐스드를 등록합니다.
		registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// Result codes not listed below fall through with no toast.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					// 전송이 완료되었을 때 출력될 메세지
					Toast.makeText(getBaseContext(), "SMS를 발송하였습니다.",
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(getBaseContext(), "Generic failure",
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(getBaseContext(), "No service",
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(getBaseContext(), "Radio off",
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					Toast.makeText(getBaseContext(), "Null PDU",
							Toast.LENGTH_SHORT).show();
					break;
				}

			}
		}, new IntentFilter(SENT));

		Log.d("DEBUG","debug3");

		// 메세지가 상대편에게 도착하면 출력되지는 메세지
		// 도착완료 인텐트에 대한 브로드캐스트를 등록합니다.
		registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent arg1) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(getBaseContext(), "SMS delivered",
							Toast.LENGTH_SHORT).show();
					break;
				case Activity.RESULT_CANCELED:
					Toast.makeText(getBaseContext(), "SMS not delivered",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}, new IntentFilter(DELIVERED));
		Log.d("DEBUG","debug3");
		// SmsManager 를 이용하여 문자메세지를 발송합니다.
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
	}

	/**
	 * Fills the str_* fields by a blocking XML fetch, then formats them one label per line into
	 * ListPreview. A field the fetch never set is concatenated as "null". The closing type line
	 * reads the same for the card and cash feeds.
	 */
	private void Preview(){
		if (PuchaseYN.equals("0")) {
			VersionXMLParsing(ConfirmNumber);
			Log.e("", "VersionXMLParsing");
		}else{
			TVersionXMLParsing(ConfirmNumber);
			Log.e("", "TVersionXMLParsing");
		}

		StringBuffer sb = new StringBuffer();
		sb.append("카드번호 :" + str_card_no +"\n");
		sb.append("판매일시  :" + str_deal_date +"\n");
		sb.append("금액  :" + str_price2 +"\n");
		sb.append("할부 :" + str_dmon +"\n");
		sb.append("부가세 :" + str_price1 +"\n");
		sb.append("단말기번호 :" + str_m_id +"\n");
		sb.append("합계금액 :" + str_price +"\n");
		sb.append("매입사 :" + str_purchase_com +"\n");
		sb.append("승인번호 :" + str_confirm_num +"\n\n");
		sb.append("--------------------------"+"\n\n");
		sb.append("가맹점번호 :" + str_join_mem_code +"\n");
		sb.append("사업자번호 :" + str_comnumber +"\n");
		sb.append("가맹점 명 :" + str_comname +"\n");
		sb.append("가맹점 주소 :" + str_comaddr +"\n");
		sb.append("가맹점 전화번호 :" + str_comtel +"\n");
		sb.append("전표번호 :" + str_deal_num +"\n");

		sb.append("구분 :   카드결제용"+"\n");

		ListPreview = sb.toString();

	}

	/**
	 * Prints a header line in dot-matrix text, then ListPreview, feeds three lines and cuts. The
	 * printer is disconnected and the progress dialog dismissed even when nothing was printed, so
	 * a failed fetch still closes the dialog.
	 */
	protected void Update() {

		Runnable updater = new Runnable() {

			@Override
			public void run() {

				Log.e("", "출력 시작----------------------------------------");
				if (str_confirm_num != null) { // 받지 못한 영수증은 출력하지 않는다
					mBixolonPrinter.printDotMatrixText("매출표(고객용)\n\n", 1, 0, 16, false);
					mBixolonPrinter.printText(ListPreview, 0, 0, 0, false);

					mBixolonPrinter.lineFeed(3, false);
					mBixolonPrinter.cutPaper(true);
				}
				Log.e("", "출력 끝----------------------------------------");

				mBixolonPrinter.disconnect();
				loagindDialog.dismiss();
			}
		};
		// handler was created on the main thread along with the activity, so the printer calls and
		// the dialog dismissal run on the UI thread.
		handler.post(updater);
	}

	/**
	 * Reads the card receipt for the given key: within the first Data element, each tag from
	 * card_no through deal_num gives the text of its first child node. A missing or empty element
	 * or a network error throws, is caught below, shows a toast and clears str_confirm_num; fields
	 * assigned before the failure keep their new values.
	 */
	public void VersionXMLParsing(String ConfirmNumber) {
		try
		{
		// URLEncoder makes the key safe as a query value, so a space becomes +; the log line below
		// shows the raw key.
		URL url = new URL("http://a.receipt-service.example/point/receipt_print2.php?myid="+URLEncoder.encode(ConfirmNumber, "UTF-8"));

		Log.d("VersionXMLParsing ---- >","http://a.receipt-service.example/point/receipt_print2.php?myid="+ConfirmNumber);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// 외부 엔티티가 해석되지 않도록 DOCTYPE 선언을 막는다.
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception fe) {
			// A parser that rejects the Apache feature name throws from setFeature, and the
			// fallback only turns off entity expansion.
			dbf.setExpandEntityReferences(false);
		}
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(new InputSource(url.openStream()));
		// normalize merges adjacent text nodes, so item(0) below holds an element's whole text.
		doc.getDocumentElement().normalize();

		NodeList nodeList = doc.getElementsByTagName("Data");
		// Only the first Data element is read; if there is none, node is null and the next lookup
		// throws into the catch.
		Node node = nodeList.item(0);
		Element fstElmnt = (Element) node;

		NodeList step0 = fstElmnt.getElementsByTagName("card_no");
		Element step0Element = (Element)step0.item(0);
		step0 = step0Element.getChildNodes();
		str_card_no = step0.item(0).getNodeValue();

		NodeList step1 = fstElmnt.getElementsByTagName("deal_date");
		Element step1Element = (Element)step1.item(0);
		step1 = step1Element.getChildNodes();
		str_deal_date = step1.item(0).getNodeValue();

		NodeList step2 = fstElmnt.getElementsByTagName("price2");
		Element step2Element = (Element)step2.item(0);
		step2 = step2Element.getChildNodes();
		str_price2 = step2.item(0).getNodeValue();

		NodeList step3 = fstElmnt.getElementsByTagName("dmon");
		Element step3Element = (Element)step3.item(0);
		step3 = step3Element.getChildNodes();
		str_dmon = step3.item(0).getNodeValue();

		NodeList step4 = fstElmnt.getElementsByTagName("price1");
		Element step4Element = (Element)step4.item(0);
		step4 = step4Element.getChildNodes();
		str_price1 = step4.item(0).getNodeValue();

		NodeList step5 = fstElmnt.getElementsByTagName("m_id");
		Element step5Element = (Element)step5.item(0);
		step5 = step5Element.getChildNodes();
		str_m_id = step5.item(0).getNodeValue();

		NodeList step6 = fstElmnt.getElementsByTagName("price");
		Element step6Element = (Element)step6.item(0);
		step6 = step6Element.getChildNodes();
		str_price = step6.item(0).getNodeValue();

		NodeList step7 = fstElmnt.getElementsByTagName("purchase_com");
		Element step7Element = (Element)step7.item(0);
		step7 = step7Element.getChildNodes();
		str_purchase_com = step7.item(0).getNodeValue();

		NodeList step8 = fstElmnt.getElementsByTagName("confirm_num");
		Element step8Element = (Element)step8.item(0);
		step8 = step8Element.getChildNodes();
		str_confirm_num = step8.item(0).getNodeValue();

		NodeList step9 = fstElmnt.getElementsByTagName("join_mem_code");
		Element step9Element = (Element)step9.item(0);
		step9 = step9Element.getChildNodes();
		str_join_mem_code = step9.item(0).getNodeValue();

		NodeList step10 = fstElmnt.getElementsByTagName("comnumber");
		Element step10Element = (Element)step10.item(0);
		step10 = step10Element.getChildNodes();
		str_comnumber = step10.item(0).getNodeValue();

		NodeList step11 = fstElmnt.getElementsByTagName("comname");
		Element step11Element = (Element)step11.item(0);
		step11 = step11Element.getChildNodes();
		str_comname = step11.item(0).getNodeValue();

		NodeList step12 = fstElmnt.getElementsByTagName("comaddr");
		Element step12Element = (Element)step12.item(0);
		step12 = step12Element.getChildNodes();
		str_comaddr = step12.item(0).getNodeValue();

		NodeList step13 = fstElmnt.getElementsByTagName("comtel");
		Element step13Element = (Element)step13.item(0);
		step13 = step13Element.getChildNodes();
		str_comtel = step13.item(0).getNodeValue();

		NodeList step14 = fstElmnt.getElementsByTagName("deal_num");
		Element step14Element = (Element)step14.item(0);
		step14 = step14Element.getChildNodes();
		str_deal_num = step14.item(0).getNodeValue();

		Log.e("VersionXMLParsing",str_card_no+str_deal_date+str_price2+str_dmon+str_price1+str_m_id+
				str_price+str_purchase_com+str_confirm_num+str_join_mem_code+str_comnumber+
				str_comname+str_comaddr+str_comtel+str_deal_num);
			if (Intro.DEBUG_MODE){
			}

		}
		catch(Exception e){
			System.out.println("XML Pasing Excpetion = " + e);
			Log.e("Error","Version XML Parsing 오류");
			Toast.makeText(this, "영수증 정보를 가져오지 못했습니다.", Toast.LENGTH_SHORT).show();
			str_confirm_num = null; // 받지 못한 영수증: Update()가 출력하지 않는다
		}
	}

		/**
		 * Same parse as VersionXMLParsing, run against the cash receipt endpoint and filling the
		 * same fields, so whichever ran last decides what Preview formats; it writes no field dump
		 * to the log on success.
		 */
		public void TVersionXMLParsing(String ConfirmNumber) {
			try
			{
			URL url = new URL("http://a.receipt-service.example/point/receipt_cash_print2.php?myid="+URLEncoder.encode(ConfirmNumber, "UTF-8"));
			Log.e("TVersionXMLParsing ---- >","http://a.receipt-service.example/point/receipt_cash_print2.php?myid="+ConfirmNumber);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 외부 엔티티가 해석되지 않도록 DOCTYPE 선언을 막는다.
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception fe) {
				dbf.setExpandEntityReferences(false);
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(url.openStream()));
			doc.getDocumentElement().normalize();

			NodeList nodeList = doc.getElementsByTagName("Data");
			Node node = nodeList.item(0);
			Element fstElmnt = (Element) node;

			NodeList step0 = fstElmnt.getElementsByTagName("card_no");
			Element step0Element = (Element)step0.item(0);
			step0 = step0Element.getChildNodes();
			str_card_no = step0.item(0).getNodeValue();

			NodeList step1 = fstElmnt.getElementsByTagName("deal_date");
			Element step1Element = (Element)step1.item(0);
			step1 = step1Element.getChildNodes();
			str_deal_date = step1.item(0).getNodeValue();

			NodeList step2 = fstElmnt.getElementsByTagName("price2");
			Element step2Element = (Element)step2.item(0);
			step2 = step2Element.getChildNodes();
			str_price2 = step2.item(0).getNodeValue();

			NodeList step3 = fstElmnt.getElementsByTagName("dmon");
			Element step3Element = (Element)step3.item(0);
			step3 = step3Element.getChildNodes();
			str_dmon = step3.item(0).getNodeValue();

			NodeList step4 = fstElmnt.getElementsByTagName("price1");
			Element step4Element = (Element)step4.item(0);
			step4 = step4Element.getChildNodes();
			str_price1 = step4.item(0).getNodeValue();

			NodeList step5 = fstElmnt.getElementsByTagName("m_id");
			Element step5Element = (Element)step5.item(0);
			step5 = step5Element.getChildNodes();
			str_m_id = step5.item(0).getNodeValue();

			NodeList step6 = fstElmnt.getElementsByTagName("price");
			Element step6Element = (Element)step6.item(0);
			step6 = step6Element.getChildNodes();
			str_price = step6.item(0).getNodeValue();

			NodeList step7 = fstElmnt.getElementsByTagName("purchase_com");
			Element step7Element = (Element)step7.item(0);
			step7 = step7Element.getChildNodes();
			str_purchase_com = step7.item(0).getNodeValue();

			NodeList step8 = fstElmnt.getElementsByTagName("confirm_num");
			Element step8Element = (Element)step8.item(0);
			step8 = step8Element.getChildNodes();
			str_confirm_num = step8.item(0).getNodeValue();

			NodeList step9 = fstElmnt.getElementsByTagName("join_mem_code");
			Element step9Element = (Element)step9.item(0);
			step9 = step9Element.getChildNodes();
			str_join_mem_code = step9.item(0).getNodeValue();

			NodeList step10 = fstElmnt.getElementsByTagName("comnumber");
			Element step10Element = (Element)step10.item(0);
			step10 = step10Element.getChildNodes();
			str_comnumber = step10.item(0).getNodeValue();

			NodeList step11 = fstElmnt.getElementsByTagName("comname");
			Element step11Element = (Element)step11.item(0);
			step11 = step11Element.getChildNodes();
			str_comname = step11.item(0).getNodeValue();

			NodeList step12 = fstElmnt.getElementsByTagName("comaddr");
			Element step12Element = (Element)step12.item(0);
			step12 = step12Element.getChildNodes();
			str_comaddr = step12.item(0).getNodeValue();

			NodeList step13 = fstElmnt.getElementsByTagName("comtel");
			Element step13Element = (Element)step13.item(0);
			step13 = step13Element.getChildNodes();
			str_comtel = step13.item(0).getNodeValue();

			NodeList step14 = fstElmnt.getElementsByTagName("deal_num");
			Element step14Element = (Element)step14.item(0);
			step14 = step14Element.getChildNodes();
			str_deal_num = step14.item(0).getNodeValue();

			if (Intro.DEBUG_MODE){
			}

				} catch(Exception e){
					System.out.println("XML Pasing Excpetion = " + e);
					Log.e("Error","TVersion XML Parsing 오류");
					Toast.makeText(this, "영수증 정보를 가져오지 못했습니다.", Toast.LENGTH_SHORT).show();
					str_confirm_num = null; // 받지 못한 영수증: Update()가 출력하지 않는다
				}
			}


	// The Handler that gets information back from the BixolonPrinter
	private final Handler m_print_Handler = new Handler() {
		// Switches on msg.what: what 2 goes to dispatchMessage, and the other codes toast,
		// rebroadcast or issue a follow-up printer call.
		@Override
		public void handleMessage(Message msg) {

			Log.e("메세지가 들어옴", "msg : "+msg);
			switch (msg.what) {
			case 1:

				switch (msg.arg1) {
				case 0:
					Log.e("메세지가 들어옴", "msg.arg1 : 0");
					break;
				case 1:
					Log.e("메세지가 들어옴", "msg.arg1 : 1");
					break;
				case 2:
					Log.e("메세지가 들어옴", "msg.arg1 : 2");
					break;
				}
				break;
			case 2:
				Log.e("메세지가 들어옴", "msg.what : 2");
				// The qualified call names the activity's private dispatchMessage, not the Handler
				// method of the same name.
				CardReceiptPrint.this.dispatchMessage(msg);
				break;
			case 3:
				switch (msg.arg1) {
				case 10:
					Log.e("메세지가 들어옴", "msg.arg110");
					// Shows the bundle's code_page string.
					Bundle data = msg.getData();
					Toast.makeText(getApplicationContext(), data.getString("code_page"),
							Toast.LENGTH_SHORT).show();
					break;
				case 11:
					Log.e("메세지가 들어옴", "msg.arg1 : 11");
					// Posts END_WORK back to this same handler, whose case only logs.
					m_print_Handler.obtainMessage(MESSAGE_END_WORK).sendToTarget();
					Toast.makeText(getApplicationContext(),	"Complete to set double byte font.", Toast.LENGTH_SHORT).show();
					break;
				case 19:
					Log.e("메세지가 들어옴", "msg.arg1 : 19");
					// Asks the printer for its defined NV image key codes; dispatchMessage with
					// arg1 18 is where key codes get rebroadcast.
					mBixolonPrinter.getDefinedNvImageKeyCodes();
					Toast.makeText(getApplicationContext(),	"Complete to define NV image", Toast.LENGTH_LONG).show();
					break;
				case 20:
					Log.e("메세지가 들어옴", "msg.arg1 : 20");
					mBixolonPrinter.getDefinedNvImageKeyCodes();
					Toast.makeText(getApplicationContext(),	"Complete to remove NV image", Toast.LENGTH_LONG).show();
					break;
				case 21:
					Log.e("메세지가 들어옴", "msg.arg1 : 21");
					// After a firmware download the printer connection is dropped.
					mBixolonPrinter.disconnect();
					Toast.makeText(getApplicationContext(), "Complete to download firmware.\nPlease reboot the printer.",
							Toast.LENGTH_SHORT).show();
					break;

				}
				break;
			case 4:
				Log.e("메세지가 들어옴", "msg.what : 4");
				// Keeps the bundle's device_name in mConnectedDeviceName and shows it.
				mConnectedDeviceName = msg.getData().getString("device_name");
				Toast.makeText(getApplicationContext(), mConnectedDeviceName,
						Toast.LENGTH_LONG).show();
				break;
			case 5:
				Log.e("메세지가 들어옴", "msg.what : 5");
				Toast.makeText(getApplicationContext(),
						msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
				break;
			case 7:
				// A null obj means there is no set to show; otherwise obj is cast to a set of
				// devices for the dialog.
				if (msg.obj == null) {
					Log.e("메세지가 들어옴", "msg.what : 7");
					Toast.makeText(getApplicationContext(), "No paired device", Toast.LENGTH_SHORT).show();
					break;
				}
				Log.e("메세지가 들어옴", "msg.what : 7");
				DialogManager.showBluetoothDialog(CardReceiptPrint.this, (Set<BluetoothDevice>) msg.obj);
				break;
			case 8:
				Log.e("메세지가 들어옴", "msg.what : 8");
				Toast.makeText(getApplicationContext(), "Complete to print", Toast.LENGTH_SHORT).show();
				break;
			case 9:
				Log.e("메세지가 들어옴", "msg.what : 9");
				String message = "Complete to process bitmap.";
				// Pixels go out in a broadcast with arg1 as width and arg2 as height; without
				// pixels only the toast appears.
				byte[] pixels = msg.getData().getByteArray("mono_pixels");
				if (pixels != null) {
					Intent intent = new Intent();
					intent.setAction(ACTION_COMPLETE_PROCESS_BITMAP);
					intent.putExtra(EXTRA_NAME_BITMAP_WIDTH, msg.arg1);
					intent.putExtra(EXTRA_NAME_BITMAP_HEIGHT, msg.arg2);
					intent.putExtra(EXTRA_NAME_BITMAP_PIXELS, pixels);
					sendBroadcast(intent);
				}
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				break;
			case 12:
				Log.e("메세지가 들어옴", "msg.what : 12");
				if (msg.obj == null) {
					Toast.makeText(getApplicationContext(), "No connectable device", Toast.LENGTH_SHORT).show();
				}

				DialogManager.showNetworkDialog(CardReceiptPrint.this, (Set) msg.obj);
				break;
			case MESSAGE_END_WORK:
				Log.e("메세지가 들어옴", "msg.what : 2147483644");
				break;
			case MESSAGE_START_WORK:
				Log.e("메세지가 들어옴", "msg.what : 2147483645");
				break;
			}

		}
	};



	/**
	 * Handle messages from the printer service
	 *
	 * @param msg
	 */
	private void dispatchMessage(Message msg) {
		// Decodes printer status replies by arg1 and shows each as a toast, except arg1 18, which
		// is rebroadcast.
		Log.e("dispatchMessage", "msg : "+msg);
		switch (msg.arg1) {
		case 2:
			// An arg2 of 0 short-circuits to "No error"; otherwise each matching mask adds a line.
			// Example: for arg2 0x64, 0x64 & 4 = 4 and 0x64 & 0x60 = 0x60, so both lines appear;
			// 0x20 alone matches neither, as the 0x60 test needs both bits.
			if (msg.arg2 == 0) {
				Log.e("dispatchMessage", "msg.arg2 : "+msg);
				Toast.makeText(getApplicationContext(), "No error", Toast.LENGTH_SHORT).show();
				break;
			}
			StringBuffer buffer = new StringBuffer();

			if ( (msg.arg2 & 4) == 4 ) {
				Log.e("dispatchMessage", "msg.arg2 : "+msg);
				buffer.append("Cover is open.\n");
			}

			if ( (msg.arg2 & 0x60) == 0x60 ) {
				Log.e("dispatchMessage", "msg.arg2 : "+msg);
				buffer.append("Paper end sensor: paper not present.\n");
			}

			Toast.makeText(getApplicationContext(), buffer.toString(), Toast.LENGTH_SHORT).show();
			break;
		case 5:
			Log.e("dispatchMessage", "msg.arg1 : "+msg);
			Bundle data = msg.getData();
			Toast.makeText(getApplicationContext(), data.getString("printer_id"), Toast.LENGTH_SHORT).show();
			break;
		case 6:
			Log.e("dispatchMessage", "msg.arg1 : "+msg);
			// A zero-capacity buffer only grows when text is appended, so capacity() > 0 below
			// means at least one line was added. Example: arg2 0x2c matches both 0x20 and 0xc.
			StringBuffer status_btry = new StringBuffer(0);

			Log.e("dispatchMessage", "msg.arg2 : "+msg);
			if ( (msg.arg2 & 0x20) == 0x20 ) {
				status_btry.append("Cover is open.\n");
			}

			if ( (msg.arg2 & 0xc) == 0xc ) {
				status_btry.append("Paper end sensor: no paper present.\n");
			}

			if ( status_btry.capacity() > 0 ) {
				Toast.makeText(getApplicationContext(), status_btry.toString(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "No error.", Toast.LENGTH_SHORT).show();
			}

			break;
		case 7:
			Log.e("dispatchMessage", "msg.arg1 : "+msg);
			// Only arg2 exactly 4 shows a toast; other values show nothing.
			if ( msg.arg2 == 4 ) {
				Log.e("dispatchMessage", "msg.arg2 : "+msg);
				Toast.makeText(getApplicationContext(),"The status of TPH thermistor is overheating.", Toast.LENGTH_SHORT).show();
			}

			break;
		case 8:
			Log.e("dispatchMessage", "msg.arg1 : "+msg);

			// Exactly 0x40 reports SMPS; any other value, 0x41 included, reports battery.
			if (msg.arg2 == 0x40) {
				Log.e("dispatchMessage", "msg.arg2 : "+msg);
				Toast.makeText(getApplicationContext(), "SMPS mode", Toast.LENGTH_SHORT).show();
			} else {
				Log.e("dispatchMessage", "msg.arg2 : "+msg);
				Toast.makeText(getApplicationContext(), "Battery mode", Toast.LENGTH_SHORT).show();
			}

			break;
		case 9:
			Log.e("dispatchMessage", "msg.arg1 : "+msg);
			StringBuffer hex = new StringBuffer();
			byte[] direct_io = msg.getData().getByteArray("direct_io");

			// Hex is built up to the first zero byte; bytes widen to int with their sign, so 0x7f
			// prints 7f but 0x80 prints ffffff80.
			for ( int i = 0 ; i < direct_io.length ; i++ ) {
				if ( direct_io[i] != 0 ) hex.append(Integer.toHexString(direct_io[i]) + " ");
				else break;
			}

			Toast.makeText(getApplicationContext(), hex.toString(), Toast.LENGTH_SHORT).show();
			break;
		case 14:
			Log.e("dispatchMessage", "msg.arg1 : "+msg);
			switch (msg.arg2) {
			case 0:
				Toast.makeText(getApplicationContext(), "Print speed: low", Toast.LENGTH_SHORT).show();
				Log.e("dispatchMessage", "msg.arg2 : "+msg);
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "Print speed: medium", Toast.LENGTH_SHORT).show();
				Log.e("dispatchMessage", "msg.arg2 : "+msg);
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "Print speed: high", Toast.LENGTH_SHORT).show();
				Log.e("dispatchMessage", "msg.arg2 : "+msg);
				break;
			}
			break;
		case 16:
			Log.e("dispatchMessage", "msg.arg1 : "+msg);
			switch (msg.arg2) {
			case 0:
				Log.e("dispatchMessage", "msg.arg2 : "+msg);
				Toast.makeText(getApplicationContext(), "Print density: light", Toast.LENGTH_SHORT).show();

				break;
			case 1:
				Toast.makeText(getApplicationContext(), "Print density: default", Toast.LENGTH_SHORT).show();
				Log.e("dispatchMessage", "msg.arg2 : "+msg);
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "Print density: dark", Toast.LENGTH_SHORT).show();
				Log.e("dispatchMessage", "msg.arg2 : "+msg);
				break;
			}
			break;
		case 18:
			Log.e("dispatchMessage", "msg.arg1 : "+msg);
			// Key codes are forwarded unchanged in a broadcast for whichever receiver listens for
			// this action.
			int[] key_codes = msg.getData().getIntArray("nv_image_key_codes");

			Intent intent = new Intent();
			intent.setAction(ACTION_GET_DEFINEED_NV_IMAGE_KEY_CODES);
			intent.putExtra(EXTRA_NAME_NV_KEY_CODES, key_codes);
			sendBroadcast(intent);

			break;
		case 23:
			Log.e("dispatchMessage", "msg.arg1 : "+msg);
			// data and buffer are the variables declared in earlier case blocks; a switch body is
			// one scope, so they are reassigned here instead of redeclared.
			data = msg.getData();

			byte[] msr_track1 = data.getByteArray("msr_track1");
			byte[] msr_track2 = data.getByteArray("msr_track2");
			byte[] msr_track3 = data.getByteArray("msr_track3");

			buffer = new StringBuffer();
			// Each track present becomes a titled block decoded with the platform default charset;
			// absent tracks are skipped.
			if ( msr_track1 != null ) buffer.append("MSR Track1\n" + new String(msr_track1) + "\n\n");
			if ( msr_track2 != null ) buffer.append("MSR Track2\n" + new String(msr_track2) + "\n\n");
			if ( msr_track3 != null ) buffer.append("MSR Track3\n" + new String(msr_track3) + "\n\n");

			Toast.makeText(getApplicationContext(), buffer.toString(), Toast.LENGTH_LONG).show();
			break;
		case 24:
			Log.e("dispatchMessage", "msg.arg1 : "+msg);
			String text = "Power saving mode: ";

			Log.e("dispatchMessage", "msg.arg2 : "+msg);
			// arg2 0 means off; any other value is shown as the time, so 30 gives "true\n(Power
			// saving time: 30)".
			if (msg.arg2 == 0) {
				text += "false";
			} else {
				text += "true\n(Power saving time: " + msg.arg2 + ")";
			}

			Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();

			break;
		case 25:
			Log.e("dispatchMessage", "msg.arg1 : "+msg);
			// Exactly 32 means low voltage; every other value reads normal.
			if (msg.arg2 == 32) {
				Log.e("dispatchMessage", "msg.arg2 : "+msg);
				Toast.makeText(getApplicationContext(), "Low voltage", Toast.LENGTH_SHORT).show();
			} else {
				Log.e("dispatchMessage", "msg.arg2 : "+msg);
				Toast.makeText(getApplicationContext(), "Normal voltage", Toast.LENGTH_SHORT).show();
			}
			break;
		case 26:
			Log.e("dispatchMessage", "msg.arg1 : "+msg);
			data = msg.getData();
			Toast.makeText(getApplicationContext(), data.getString("code_page"), Toast.LENGTH_SHORT).show();
			break;
		case 31:
			Log.e("dispatchMessage", "msg.arg1 : "+msg);
			Toast.makeText(getApplicationContext(), "Size of data on receive buffer: " + msg.arg2 + " bytes", Toast.LENGTH_SHORT).show();
			break;
		}
	}


	public String GalleryPath;

	/**
	 * Copies the resource at strURL into GalleryPath under strFilename, then asks the media
	 * scanner to index it. The anonymous client connects in its instance initializer; once
	 * connected it scans the path held in the fileName field at that moment, and disconnects when
	 * the scan completes. Failures are only printed as a stack trace.
	 */
	public void Down(String strURL,String strFilename)  {
		OutputStream out;
		try {
			fileName = GalleryPath+"/" +strFilename;
			InputStream inputStream = new URL(strURL).openStream();
			File file = new File(fileName);
			out = new FileOutputStream(file);
			saveRemoteFile(inputStream, out);
			out.close();
			new MediaScannerConnection.MediaScannerConnectionClient() {
				private MediaScannerConnection msc = null; {
					msc = new MediaScannerConnection(getApplicationContext(),this);
					msc.connect();
				}

				@Override
				public void onMediaScannerConnected() {
					msc.scanFile(fileName, null);
				}
				@Override
				public void onScanCompleted(String path, Uri uri) {
					Log.d("IMG",uri.toString());
					msc.disconnect();
				}

			};
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Copies one byte per read until read returns -1, then flushes; it closes neither stream,
	 * which is left to the caller.
	 */
	public void saveRemoteFile(InputStream is, OutputStream os) throws IOException {
		int c;
		while((c=is.read())!=-1) {
			os.write(c);
		}
		os.flush();
	}

	//여기부터 소켓
	public Socket cSocket = null;
	/**
	 * Base of the web receipt links sent by email and SMS.
	 */
	private String CONNECT_URL = "http://a.receipt-service.example/point/";
	private String fileName;
	private String server = "";
	/**
	 * Replaced on each socket print by the stored SET_port, whose default is 9090.
	 */
	private Integer port = 9090;
	public PrintWriter streamOut = null;
	public BufferedReader streamIn = null;
	public chatThread cThread = null;
	public String MessageHead = "";
	public String tMsg;
	public String SignFilename;
	/**
	 * Read from the launching intent's pointCardY extra.
	 */
	private String pointCardY ="N";

	/**
	 * If a socket session is still open, announces DISC and half-closes it before the activity
	 * goes away.
	 */
	@Override
	protected void onDestroy() {
		if(cSocket != null) { sendMessage("DISC|"+nickName); disconnect();}
		super.onDestroy();
	}

	/**
	 * The streams must be set before chatThread is built, because the thread copies streamIn into
	 * its own field at construction. A failure anywhere ends in a toast; if the Socket constructor
	 * itself threw, cSocket stays null.
	 */
	public void connect(String server,int port,String user){
		try {
			cSocket = new Socket(server,port);
			// autoFlush true makes each println go out at once, so every command reaches the
			// server without an explicit flush.
			streamOut = new PrintWriter(cSocket.getOutputStream(), true);
			streamIn = new BufferedReader(new InputStreamReader(cSocket.getInputStream()));
			sendMessage("CONN|"+user);
			cThread = new chatThread();
			cThread.start();
		}catch(Exception e){
			logger("접속이 제대로 이루어 지지 않았습니다.");
			Toast.makeText(this, "접속이 제대로 이루어 지지 않았습니다.", Toast.LENGTH_SHORT).show();
		}
	}

	public void disconnect(){
		try {
			sendMessage("DISC|"+nickName); // 접속한 소켓으로 보내고 보내기를 닫음
			cSocket.shutdownOutput(); // 서버가 접속을 끊으면 읽는 스레드가 끝나고 소켓을 닫는다 (mHandler 1)
			logger("접속 종료를 요청했습니다.");
		} catch(Exception e){
			logger("종료가 제대로 이루어 지지 않았습니다.");
		}
	}

	/**
	 * Writes one protocol line per call, in the form COMMAND|value; any exception is logged and
	 * dropped.
	 */
	private void sendMessage(String MSG) {
		try {
			streamOut.println(MSG);
		} catch(Exception ex) {
			logger(ex.toString());
		}
	}
	private final Handler handler = new Handler();
	private void logger(String MSG) {
		Log.d("읽어온값" , MSG);
	}


	/**
	 * Reads server lines until the stream ends or the server sends the Out line for this nickname.
	 * Each line is shown as a toast on the UI thread and passed to mHandler as what 0 for logging;
	 * the literal ResultOK is first replaced by a Korean approval message.
	 */
	class chatThread extends Thread{
		private boolean flag = false;
		private BufferedReader in = streamIn; // 접속한 소켓에서 읽는다
		@Override
		public void run() {
			try {
				while(!flag) {
					Message msg = new Message();
					msg.what = 0;
					String msgs = in.readLine();
					if(msgs == null) { mHandler.sendEmptyMessage(1); break; } // 서버가 접속을 끊었으면 소켓을 닫는다
					if("ResultOK".equals(msgs)) { tMsg = "정상 승인되었습니다."; }
					else {tMsg = msgs;}
					msgs = tMsg;
					msg.obj = msgs;
					final String toastText = msgs;
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(CardReceiptPrint.this, toastText, Toast.LENGTH_LONG).show();
						}
					});
					mHandler.sendMessage(msg);
					// With nickName N, the line "# [N] Out" stops the loop and asks mHandler to
					// close the socket.
					if(msgs.equals("# ["+nickName+"] Out")) {
						flag = true;
						Message msg1 = new Message();
						msg1.what = 1;
						mHandler.sendMessage(msg1);
					}
				}
			} catch(Exception e){
				logger(e.getMessage());
			}
		}
	}

	/**
	 * Runs on the main thread. what 0 logs a line; what 1 closes the socket and resets cSocket to
	 * null, which lets the print button open a new session. If closing throws, it logs and
	 * finishes the activity.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

				switch(msg.what) {
				case 0:
					logger(msg.obj.toString());
					break;
				case 1:
					try { cSocket.close(); cSocket = null; logger("접속이 끊어졌습니다.");
					} catch (Exception e) {logger("접속이 이미 끊겨 있습니다."+e.getMessage());finish();}
					break;
				}
			}

		};


}
