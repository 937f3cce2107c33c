/*
 * Receipt screen shown after a payment: it gives the customer a receipt link by e-mail or SMS,
 * asks a socket print server to print it, or prints it on a bonded Bluetooth printer through
 * BixolonPrinter. For Bluetooth printing, a button connects to the first bonded device and Preview
 * fetches the receipt fields from an XML endpoint into the str_* fields and formats ListPreview. A
 * timer then runs Update four seconds later, which prints on the main thread and disconnects.
 * Printer events arrive on m_print_Handler, which passes status replies to dispatchMessage. Socket
 * replies are read by chatThread and handed to mHandler, which closes the socket when the server
 * ends the stream.
 */
package com.norrino.rider;

import android.app.Activity;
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
 * 영수증 발급
 */
public class CardPrint<Aclass> extends Activity {
	/**
	 * Selects the receipt source: "0" makes Preview read the card-payment endpoint, and any other
	 * value the cash one. This file only ever sets it to "1", on the two prepaid pages, and it is
	 * static, so the value carries over into later instances of this screen.
	 */
	public static String PuchaseYN = "0";
	/**
	 * Plain text body built by Preview and printed as-is by Update; being static, it keeps the
	 * last receipt formatted by any instance.
	 */
	public static String ListPreview = "";
	
	/**
	 * Indeterminate dialog shown when Bluetooth printing starts; Update dismisses it, so it must
	 * be assigned before the timer fires.
	 */
	private ProgressDialog loagindDialog;
	/**
	 * One-shot timer and its task that call Update four seconds after the printer connect is
	 * requested; a new pair is made on each press.
	 */
	private Timer timer;
	private TimerTask second;
	
	/**
	 * Base for the receipt web pages put into e-mail and SMS texts; receipt.html or
	 * receipt_cash.html plus a myid query is appended to it.
	 */
	private String CONNECT_URL = "http://a.receipt-service.example/point/";
	/**
	 * Non-null while a print-server connection is open; the server button only connects when it is
	 * null, and mHandler sets it back to null after closing.
	 */
	public Socket cSocket = null; // 소켓 변수 선언
	/**
	 * Host and port of the print server, read again from the printSetting preferences on every
	 * press of the server button; 9090 is also the preference default.
	 */
	private String server = "";
	private Integer port = 9090;

	/**
	 * Line writer with auto-flush, so each sendMessage line leaves at once; null until connect
	 * succeeds.
	 */
	public PrintWriter streamOut = null; // 내보내기 스트림
	/**
	 * Reader over the socket input; chatThread copies this reference when it is constructed.
	 */
	public BufferedReader streamIn = null; // 들여오기 스트림
	/**
	 * Reader thread for the current connection; each successful connect starts a new one.
	 */
	public chatThread cThread = null; // 쓰레드 변수선언
	
	public String MessageHead = "";
	
	public String SignFilename;
	/**
	 * Absolute path of the DCIM folder on external storage, set in onCreate and used by Down as
	 * the target folder.
	 */
	public String GalleryPath;
	
	/**
	 * strMail and strSms hold the text typed into the shared edUserStr field, read fresh by the
	 * e-mail and SMS buttons; nickName is the phone identifier sent in CONN and DISC lines and
	 * matched against the server's leave notice.
	 */
	public String strMail;
	public String nickName;
	public String strSms;
	private String fileName;
	/**
	 * Approval number from the launching intent's ConfirmNumber extra; it keys the receipt links,
	 * the PRINT request and the XML queries, and is handed on when the Bluetooth picker is opened.
	 */
	private String ConfirmNumber;
	
	/**
	 * Receipt fields filled by VersionXMLParsing or TVersionXMLParsing; str_confirm_num also acts
	 * as the print guard, set to null after a failed fetch so Update skips printing.
	 */
	private String str_card_no; // 카드번호
	private String str_deal_date; // 거래날짜
	private String str_price2; // 금액
	private String str_dmon; // 할부
	private String str_price1; // 부가세
	private String str_m_id; // 단말기번호
	private String str_price; // 합계금액
	private String str_purchase_com; // 매입사
	private String str_confirm_num; // 승인번호
	private String str_join_mem_code; // 가맹점번호
	private String str_comnumber; // 사업자번호
	private String str_comname; // 가맹점 이름
	private String str_comaddr; // 가맹점 주소
	private String str_comtel; // 가맹점 전화번호
	private String str_deal_num; // 전표번호
	
	/**
	 * Last line read by chatThread, with ResultOK replaced by the Korean approval text; written
	 * from the reader thread.
	 */
	public String tMsg; // 메세지용 변수선언
	
	/**
	 * Bound to the looper of the thread that creates the activity, the main thread, so Update can
	 * move printing work from the timer thread onto it.
	 */
	private final Handler handler = new Handler();
	private String mConnectedDeviceName = null;

	public CardPrint() {
	}
	
	/**
	 * CardMain.AActivity is read once when this instance is constructed; the cast to the type
	 * parameter is unchecked, so no type check happens here, and the confirm button casts it to
	 * Activity before finishing it.
	 */
	final Aclass aActivity = (Aclass) CardMain.AActivity;
	
	/**
	 * Receives BixolonPrinter callbacks on the main thread and switches on msg.what. Most branches
	 * only log and toast, case 2 hands status replies to dispatchMessage, and case 9 rebroadcasts
	 * processed bitmap data.
	 */
	private final Handler m_print_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e("메세지가 들어옴", "msg : " + msg);
			switch (msg.what) {
			case 1: // 연결 상태 변경
				// For connection-state changes arg1 carries the new state; every state is only
				// logged.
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
				
			case 2: // 프린터 응답 처리
				Log.e("메세지가 들어옴", "msg.what : 2");
				// Status replies carry a sub-code in arg1 and flags or a value in arg2, decoded in
				// dispatchMessage.
				CardPrint.this.dispatchMessage(msg);
				break;
				
			case 3: // 작업 완료 알림
				// arg1 names the finished job; defining and removing an NV image both query the
				// defined key codes again, whose reply arrives as dispatchMessage case 18.
				switch (msg.arg1) {
				case 10:
					Log.e("메세지가 들어옴", "msg.arg110");
					Bundle data = msg.getData();
					Toast.makeText(getApplicationContext(), data.getString("code_page"), Toast.LENGTH_SHORT).show();
					break;

				case 11:
					Log.e("메세지가 들어옴", "msg.arg1 : 11");
					// Posts MESSAGE_END_WORK back to this same handler, where it is only logged.
					m_print_Handler.obtainMessage(MESSAGE_END_WORK).sendToTarget();
					Toast.makeText(getApplicationContext(), "Complete to set double byte font.", Toast.LENGTH_SHORT).show();
					break;

				case 19:
					Log.e("메세지가 들어옴", "msg.arg1 : 19");
					mBixolonPrinter.getDefinedNvImageKeyCodes();
					Toast.makeText(getApplicationContext(), "Complete to define NV image", Toast.LENGTH_LONG).show();
					break;

				case 20:
					Log.e("메세지가 들어옴", "msg.arg1 : 20");
					mBixolonPrinter.getDefinedNvImageKeyCodes();
					Toast.makeText(getApplicationContext(), "Complete to remove NV image", Toast.LENGTH_LONG).show();
					break;

				case 21:
					Log.e("메세지가 들어옴", "msg.arg1 : 21");
					// After a firmware download the printer needs a reboot, so the connection is
					// dropped here.
					mBixolonPrinter.disconnect();
					Toast.makeText(getApplicationContext(), "Complete to download firmware.\nPlease reboot the printer.", Toast.LENGTH_SHORT).show();
					break;
				}
				break;
				
			case 4: // 연결된 프린터 이름
				Log.e("메세지가 들어옴", "msg.what : 4");
				mConnectedDeviceName = msg.getData().getString("device_name");
				Toast.makeText(getApplicationContext(), mConnectedDeviceName, Toast.LENGTH_LONG).show(); // 프린터 이름
				break;

			case 5:
				Log.e("메세지가 들어옴", "msg.what : 5");
				Toast
						.makeText(getApplicationContext(),
								msg.getData().getString("toast"),
								Toast.LENGTH_SHORT).show();
				break;
				
			case 7: // 페어링된 블루투스 장치 목록
				// msg.obj is the set of bonded devices, or null when there are none; only a
				// non-null set is shown in the picker dialog.
				if (msg.obj == null) {
					Log.e("메세지가 들어옴", "msg.what : 7");
					Toast.makeText(getApplicationContext(), "No paired device", Toast.LENGTH_SHORT).show();
				}else {
					Log.e("메세지가 들어옴", "msg.what : 7");
					DialogManager.showBluetoothDialog(CardPrint.this, (Set<BluetoothDevice>) msg.obj);
				}
				break;
				
			case 8: // 출력 완료
				Log.e("메세지가 들어옴", "msg.what : 8");
				Toast.makeText(getApplicationContext(), "Complete to print", Toast.LENGTH_SHORT).show();
				break;
				
			case 9: // 비트맵 처리 완료
				Log.e("메세지가 들어옴", "msg.what : 9");
				String message = "Complete to process bitmap.";
				byte[] monoPixels = msg.getData().getByteArray("mono_pixels");
				// The broadcast is sent only when pixel data is present, with width and height
				// taken from arg1 and arg2; the toast is shown either way.
				if (monoPixels != null) {
					Intent intent = new Intent();
					intent.setAction(ACTION_COMPLETE_PROCESS_BITMAP);
					intent.putExtra(EXTRA_NAME_BITMAP_WIDTH, msg.arg1);
					intent.putExtra(EXTRA_NAME_BITMAP_HEIGHT, msg.arg2);
					intent.putExtra(EXTRA_NAME_BITMAP_PIXELS, monoPixels);
					sendBroadcast(intent);
				}
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				break;
				
			case 12: // 연결 가능한 네트워크 장치 목록
				Log.e("메세지가 들어옴", "msg.what : 12");
				// A null set triggers the toast, and the set, null or not, is then passed to
				// showNetworkDialog.
				if (msg.obj == null) {
					Toast.makeText(getApplicationContext(), "No connectable device", Toast.LENGTH_SHORT).show();
				}
				DialogManager.showNetworkDialog(CardPrint.this, (Set) msg.obj);
				break;

			case MESSAGE_END_WORK:
				Log.e("메세지가 들어옴", "msg.what : " + MESSAGE_END_WORK);
				break;

			case MESSAGE_START_WORK:
				Log.e("메세지가 들어옴", "msg.what : " + MESSAGE_START_WORK);
				break;
			}
		}
	};
	
	/**
	 * Static, so the printer object, the connection flag and the bonded set are shared by every
	 * instance; onCreate replaces the printer each time and wires it to the new instance's
	 * handler.
	 */
	public static BixolonPrinter mBixolonPrinter;
	public static boolean mIsConnected;
	/**
	 * Snapshot taken in onCreate, so devices paired later are not seen until the screen is created
	 * again; it is null on a device without Bluetooth.
	 */
	public static Set<BluetoothDevice> pairedDevices; // 페어링된 블루투스 장치의 이름과 주소를 얻는다

	/**
	 * Placed at the top of the int range, away from the small what codes 1 to 12 handled above:
	 * MAX_VALUE is 2147483647, so START is 2147483645 and END is 2147483644.
	 */
	final static int MESSAGE_START_WORK = Integer.MAX_VALUE-2;
	final static int MESSAGE_END_WORK = Integer.MAX_VALUE-3;
	
	final static String FIRMWARE_FILE_NAME = "FirmwareFileName";
	final static String ACTION_GET_DEFINEED_NV_IMAGE_KEY_CODES = "com.bixolon.anction.GET_DEFINED_NV_IMAGE_KEY_CODES";
	final static String EXTRA_NAME_NV_KEY_CODES = "NvKeyCodes";
	/**
	 * Same scheme: the request code is 2147483647 and the result code one less, 2147483646.
	 */
	final static int REQUEST_CODE_SELECT_FIRMWARE = Integer.MAX_VALUE;
	final static int RESULT_CODE_SELECT_FIRMWARE = REQUEST_CODE_SELECT_FIRMWARE-1;

	/**
	 * Action and extra keys of the broadcast sent from case 9 of m_print_Handler.
	 */
	final static String ACTION_COMPLETE_PROCESS_BITMAP = "com.bixolon.anction.COMPLETE_PROCESS_BITMAP";
	final static String EXTRA_NAME_BITMAP_WIDTH = "BitmapWidth";
	final static String EXTRA_NAME_BITMAP_HEIGHT = "BitmapHeight";
	final static String EXTRA_NAME_BITMAP_PIXELS = "BitmapPixels";
	
	private BluetoothAdapter mBluetoothAdapter;
	
	private EditText strUser;
	public static Button audioOut, audioIn; // 출력, 입력 버튼선언
	ImageView imStateAudioPlug; // 이미지 뷰 선언
    Button btnWordReferenc;
    
	/**
	 * Builds the screen: colours the key words of the two hint lines, reads the approval number,
	 * computes the gallery path, snapshots the bonded devices, creates the printer bound to
	 * m_print_Handler, and wires the five buttons. CardMain.TOPTITLE is set before super.onCreate
	 * runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		CardMain.TOPTITLE = "영수증 발급";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_print); 
		
		Intro.CurrentPage = "print";
		
		TextView Notification01 = (TextView) findViewById(R.id.Notification01);
		TextView Notification02 = (TextView) findViewById(R.id.Notification02);
		
		int splength, sqlength; // 글자 길이
		// Each highlighted phrase gets one red span from 0 to its length, covering every
		// character; the exclusive flags keep text inserted at either edge out of the span.
		SpannableStringBuilder sp = new SpannableStringBuilder("메세지전송버튼");
		SpannableStringBuilder sq = new SpannableStringBuilder("이메일 전송");

		splength = sp.length();
		sqlength = sq.length();
		
		sp.setSpan(new ForegroundColorSpan(Color.RED),0,splength,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 글자 색상 변경
		sq.setSpan(new ForegroundColorSpan(Color.RED),0,sqlength,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 글자 색상 변경
		
		// Calling setText and then append keeps each builder's coloured span inside the otherwise
		// plain hint.
		Notification01.setText("*고객의 핸드폰번호를 입력하시고  ");
		Notification01.append(sp); 
		Notification01.append("을 누르세요.");
		
		Notification02.setText("*혹은 ");
		Notification02.append(sq);
		Notification02.append("을 누른후 메일보내기하시면 됩니다.");
		
		
		Intent intent = getIntent();
		ConfirmNumber = intent.getStringExtra("ConfirmNumber"); // 승인번호 가져오기
		
		// 기본디렉토리에 저장
		File rootsd = Environment.getExternalStorageDirectory();
		// Example: with a storage root of /sdcard this gives /sdcard/DCIM.
		GalleryPath = new File(rootsd.getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM).getAbsolutePath();
	    
		pairedDevices = BluetoothAdapter.getDefaultAdapter() == null ? null : BluetoothAdapter.getDefaultAdapter().getBondedDevices(); // 페어링된 블루투스 장치의 이름과 주소를 얻는다 (블루투스가 없는 기기는 null)
		
		// A new printer object is created on each onCreate and reports to this instance's
		// m_print_Handler.
		mBixolonPrinter = new BixolonPrinter(this, m_print_Handler, null);
		
		ImageButton btn1 = (ImageButton) findViewById(R.id.imageButton1);
		// Builds an ACTION_SEND intent addressed to the typed text; EXTRA_EMAIL takes a String
		// array, so the single address is wrapped. The body links to receipt_cash.html on the two
		// prepaid pages and to receipt.html otherwise, with myid made of the approval number and
		// phone joined by an underscore; for example, approval 1234 and phone P give myid=1234_P.
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				strUser = (EditText) findViewById(R.id.edUserStr);
				strMail = strUser.getText().toString();
				
				Intent it = new Intent(Intent.ACTION_SEND);
				it.putExtra(Intent.EXTRA_EMAIL, new String[] { strMail });
				
				Log.e("", "Intro.CurrentPage :"+Intro.CurrentPage);
				if(Intro.CurrentPage.equals("TransportationCardPay") || Intro.CurrentPage.equals("T_CancelConfirm")){
					// 선불결제
					it.putExtra(Intent.EXTRA_TEXT,CONNECT_URL+"receipt_cash.html" + "?myid=" + ConfirmNumber+"_"+Intro.MY_PHONE + " 에서 영수증 출력이 가능합니다.");
					Log.e("선불결제", CONNECT_URL+"receipt_cash.html" + "?myid=" + ConfirmNumber+"_"+Intro.MY_PHONE);
					// Pressing this on a prepaid page also switches Preview to the cash endpoint
					// for any later Bluetooth print.
					PuchaseYN = "1";
				}else{
					// 카드결제
					Log.e("카드", CONNECT_URL+"receipt.html" + "?myid=" + ConfirmNumber+"_"+Intro.MY_PHONE);	
					it.putExtra(Intent.EXTRA_TEXT, CONNECT_URL+"receipt.html" + "?myid=" + ConfirmNumber+"_"+Intro.MY_PHONE + " 에서 영수증 출력이 가능합니다.");					
				}
				it.setType("text/plain");
				// The chooser lets the user pick a mail app; nothing is sent from here.
				startActivity(Intent.createChooser(it, "Choose Email Client"));
				
			}			
		});
		
		// 메세지 전송버튼
		ImageButton btn2 = (ImageButton) findViewById(R.id.imageButton2);
		// Opens the messaging app with a smsto: URI built from the typed number, with the same
		// link text in the sms_body extra; the user sends the message there.
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				strUser = (EditText) findViewById(R.id.edUserStr);
				strSms = strUser.getText().toString();
				// This log always shows the card link, whatever page is current.
				Log.d("인쇄용 경로", CONNECT_URL+"receipt.html" + "?myid=" + ConfirmNumber+"_"+Intro.MY_PHONE + " 에서 영수증 출력이 가능합니다.");

				Uri uri = Uri.parse("smsto:" + strSms);
				Intent it = new Intent(Intent.ACTION_SENDTO,uri); 

				
				Log.e("", "Intro.CurrentPage :"+Intro.CurrentPage);
				if(Intro.CurrentPage.equals("TransportationCardPay") || Intro.CurrentPage.equals("T_CancelConfirm")){
					// 선불결제
					it.putExtra("sms_body", CONNECT_URL+"receipt_cash.html" + "?myid=" + ConfirmNumber+"_"+Intro.MY_PHONE + " 에서 영수증 출력이 가능합니다.");  
					Log.e("선불결제", CONNECT_URL+"receipt_cash.html" + "?myid=" + ConfirmNumber+"_"+Intro.MY_PHONE);
					PuchaseYN = "1";
				}else{
					// 카드결제
					it.putExtra("sms_body", CONNECT_URL+"receipt.html" + "?myid=" + ConfirmNumber+"_"+Intro.MY_PHONE + " 에서 영수증 출력이 가능합니다.");  
					Log.e("카드", CONNECT_URL+"receipt.html" + "?myid=" + ConfirmNumber+"_"+Intro.MY_PHONE);	
				}
				startActivity(it);
			}
			
		});
		
		// 서버연결
		ImageButton btn4 = (ImageButton) findViewById(R.id.imageButton4);
		// Reads the print server address from preferences and, when no socket is open, connects,
		// sends one PRINT line with the trimmed approval number, and asks to close. An empty
		// stored IP only shows the setup hint, and a stored port that is not a number makes
		// Integer.parseInt throw inside this listener.
		btn4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				SharedPreferences printSetting = getSharedPreferences("printSetting",MODE_PRIVATE);
				
				server = printSetting.getString("SET_ip", "");
				port = Integer.parseInt(printSetting.getString("SET_port", "9090"));
				
				Log.e("값불러오기", "server :"+server);
				
				if (!server.equals("")) {
					
					Log.e("값불러오기", "port :"+String.valueOf(port));
					Log.e("저장된 IP가져오기","server :" + server + "port :" + String.valueOf(port));
					
					// A press while an earlier connection is still open does nothing; cSocket
					// returns to null only after mHandler handles the close.
					if (cSocket == null) {
						 //소켓 접속자 아이디  입력
						nickName = Intro.MY_PHONE;
						logger("접속중입니다...");
						//접속 시도
						connect(server, port, nickName); 
						// Logged whether or not connect succeeded.
						logger("접속되었습니다...");
						sendMessage("PRINT"+"|" + ConfirmNumber.trim());
						disconnect();
					}
					
					
				} else {
					Toast.makeText(CardPrint.this,"이용안내 - 환경설정 에서 IP와 PORT를 설정해 주세요",Toast.LENGTH_SHORT).show();
				}
				
			}

		});
		
		// 블루투스 프린터 출력
		ImageButton btn5 = (ImageButton) findViewById(R.id.imageButton5);
		// Prints through the first bonded Bluetooth device. Without an adapter or a bonded device
		// it opens BluetoothConnectBixolon with the approval number and closes this screen;
		// otherwise it connects, fetches and formats the receipt, and schedules Update.
		btn5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Prepaid pages switch Preview to the cash receipt endpoint.
				if(Intro.CurrentPage.equals("TransportationCardPay") || Intro.CurrentPage.equals("T_CancelConfirm")){
					PuchaseYN = "1";
				}
				
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

				if (mBluetoothAdapter == null) {
					Log.e("블루투스 페어링이 안됌", "pairedDevices : " + pairedDevices);
					
					// CLEAR_TOP brings an existing instance of the picker forward, clearing the
					// activities above it; the approval number travels with the intent.
					Intent i = new Intent(CardPrint.this, BluetoothConnectBixolon.class); // 블루투스 장비 검색
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("ConfirmNumber", ConfirmNumber);
					startActivity(i);	// 다시 회면을 띄움
					finish();			// 설정하면 종료
					
				} else {
					// 페어링된 장치 중 첫 번째 주소를 사용한다
					String items = "";
					String pairedAddresses = "";
					// The set's string form lists each device's address inside brackets, so
					// stripping the brackets and spaces and splitting on commas yields the
					// addresses; for example, "[A, B]" becomes "A,B" and items becomes A. The loop
					// takes the first non-empty entry and is bounded by the set size, which equals
					// the number of split parts.
					if (pairedDevices.size() > 0) {
						pairedAddresses = pairedDevices.toString().replace("[", "").replace("]", "").replace(" ", "");
						Log.e("", "aa : "+pairedAddresses);
						for (int i = 0; i < pairedDevices.size(); i++) {
							String[] data = pairedAddresses.split(",");
							Log.e("블루투스 추출중------------------>", ""+data[i]);
							if (!data[i].equalsIgnoreCase("")) {
								Log.e("걸렸다", ""+data[i]);
								items = data[i];
								break;
							}
						}
					}

					// An empty items means no usable bonded entry, so the same picker path as
					// above is taken.
					if(items.equals("")){
						// 프린터가 미리 페어링되지 않았다면 프린터 선택창으로 넘어간다.
						Log.e("블루투스 페어링이 안됌", "pairedDevices : " + pairedDevices);
						
						Intent i = new Intent(CardPrint.this, BluetoothConnectBixolon.class); // 블루투스 장비 검색
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("ConfirmNumber", ConfirmNumber);
						startActivity(i);	// 다시 회면을 띄움
						finish();			// 설정하면 종료
					}else{
						loagindDialog = ProgressDialog.show(CardPrint.this, "출력중", "Loading, Please wait...", true);
						
						// The brackets were already removed above, so this replace leaves a single
						// address unchanged.
						items = items.replace("[", "").replace("]", "");
						
						Log.e("블루투스 페어링이 됌", "items : " + items);
						// Requests the connection to that address; status and device-name replies
						// arrive on m_print_Handler.
						mBixolonPrinter.connect(items);
						
						// 프리뷰 리스트 값생성
						Preview();
						
						// 출력 액션
						second = new TimerTask() {
							@Override
							public void run() {
								Log.d("Test", "Timer start");
								Update();
							}
						};
						timer = new Timer();
						
						// Runs once, 4000 ms later, on the timer's own thread, and Update then
						// moves the printing onto the main thread. Preview has already finished
						// its fetch by this point.
						timer.schedule(second, 4000);
					}
				}
			}
		});

		ImageButton btn3 = (ImageButton) findViewById(R.id.imageButton3); // 확인
		// Returns to the ordering flow: sets the pay type to "2", finishes the CardMain activity
		// and this one, sets OrderTypes to 1 and asks MainActivity to reload. finish only marks an
		// activity to close, so the statements after it still run. A null or wrongly typed
		// aActivity or mContext throws, which skips the remaining steps and is logged.
		btn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// 배달앱으로 이동
					Intro.badalResult_PayType="2";
					
					((Activity)aActivity).finish();
					finish();
					MainActivity.OrderTypes=1;
					
					((MainActivity)MainActivity.mContext).btnReload();
				} catch (Exception e) {
					Log.e("배달앱으로 넘기는것 오류",e.toString());
				}
			}
		});
	}

	// ---sends an SMS message to another device---
	private void sendSMS(String phoneNumber, String message) {
		// Sends the text directly through SmsManager and reports the outcome. The sent and
		// delivered PendingIntents broadcast the SMS_SENT and SMS_DELIVERED actions, and a
		// receiver registered for each action shows a toast based on the result code. Both
		// PendingIntents use request code 0 and flags 0.
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

		Log.d("DEBUG", "debug2");
		PendingIntent sentPI = PendingIntent.getBroadcast(this,0, new Intent(SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(this,0, new Intent(DELIVERED), 0);

		// ---문자보내기 성공 또는 실패시
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// getResultCode holds the value the SMS service set on the sent broadcast,
				// RESULT_OK or one of the SmsManager error codes; any other code shows nothing.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(getBaseContext(), "SMS를 발송하였습니다.", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE: // 일반적 결함
					Toast.makeText(getBaseContext(), "Generic failure", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF: // 무선 꺼짐
					Toast.makeText(getBaseContext(), "Radio off", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU: // PDU가 없습니다
					Toast.makeText(getBaseContext(), "Null PDU", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE: // 서비스 없음
					Toast.makeText(getBaseContext(), "No service", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}, new IntentFilter(SENT));

		Log.d("DEBUG", "debug3");
		// ---문자가 배달되었을때---
		registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// Only RESULT_OK and RESULT_CANCELED produce a toast.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(getBaseContext(), "SMS delivered",
							Toast.LENGTH_SHORT).show();
					break;
				case Activity.RESULT_CANCELED:
					Toast.makeText(getBaseContext(), "SMS not delivered", // 문자 배달되지 않았다
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}, new IntentFilter(DELIVERED));
		Log.d("DEBUG", "debug3");

		SmsManager sms = SmsManager.getDefault();
		// ---문자 보내--- 
		sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
	}
	
	/**
	 * Fills the receipt fields from the card endpoint when PuchaseYN is "0" and from the cash
	 * endpoint otherwise, then formats them as label and value lines into ListPreview. After a
	 * failed fetch some fields may hold old or null values, but Update then prints nothing because
	 * str_confirm_num is null. The last line carries the same card label for both endpoints.
	 */
	private void Preview(){
		if(PuchaseYN.equals("0")){
			VersionXMLParsing(ConfirmNumber);
			Log.e("", "VersionXMLParsing");
		}else{
			TVersionXMLParsing(ConfirmNumber);
			Log.e("", "TVersionXMLParsing");
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append("카드번호 :"+str_card_no+"\n");
		sb.append("판매일시  :"+str_deal_date+"\n");
		sb.append("금액  :"+str_price2+"\n");
		sb.append("할부 :"+str_dmon+"\n");
		sb.append("부가세 :"+str_price1+"\n");
		sb.append("단말기번호 :"+str_m_id+"\n");
		sb.append("합계금액 :"+str_price+"\n");
		sb.append("매입사 :"+str_purchase_com+"\n");
		// The approval number is followed by a blank line and a dashed rule that separates the
		// sale part from the merchant part.
		sb.append("승인번호 :"+str_confirm_num+"\n\n");
		sb.append("--------------------------\n\n");
		sb.append("가맹점번호 :"+str_join_mem_code+"\n");
		sb.append("사업자번호 :"+str_comnumber+"\n");
		sb.append("가맹점 명 :"+str_comname+"\n");
		sb.append("가맹점 주소 :"+str_comaddr+"\n");
		sb.append("가맹점 전화번호 :"+str_comtel+"\n");
		sb.append("전표번호 :"+str_deal_num+"\n");
		sb.append("구분 :   카드결제용\n");
		
		ListPreview = sb.toString();
	}
	
	/**
	 * Called from the timer thread; it posts the print job to the main-thread handler so the
	 * printer calls and the dialog dismissal run there. The receipt prints only when
	 * str_confirm_num is non-null, while the printer is disconnected and the dialog dismissed in
	 * either case.
	 */
	protected void Update() {

		// 출력
		Runnable updater = new Runnable() {
		     public void run() {
		    	Log.e("", "출력 시작----------------------------------------");
  	        	// 영수증(고객용), 받지 못한 영수증은 출력하지 않는다
  	        	if (str_confirm_num != null) {
		    		mBixolonPrinter.printDotMatrixText("매출표(고객용)\n\n", 1, 0, 16, false);
  	        		mBixolonPrinter.printText(ListPreview, 0, 0, 0, false);
  	        		// After the title line and the preview text come three line feeds and then a
  	        		// paper cut.
  	        		mBixolonPrinter.lineFeed(3, false);
  	        		mBixolonPrinter.cutPaper(true);
  	        	}
		    	Log.e("", "출력 끝----------------------------------------");
  	        	mBixolonPrinter.disconnect();
  	      		loagindDialog.dismiss();
		     }
		};
		handler.post(updater);
  	}		
	
	/**
	 * Fetches the card receipt as XML from receipt_print2.php with the URL-encoded approval number
	 * and copies fifteen fields into the str_* members. For each tag it takes the first matching
	 * element under the first Data element and reads the value of that element's first child, its
	 * text. A missing Data element or tag, an empty tag, a network or parse error, or a null
	 * approval number all raise an exception that lands in the catch.
	 */
	public void VersionXMLParsing(String ConfirmNumber) {
		try {
			URL url = new URL("http://api.example/point/receipt_print2.php?myid=" + URLEncoder.encode(ConfirmNumber, "UTF-8")); // 접속할 URL주소
			Log.e("VersionXMLParsing ---- >", "http://api.example/point/receipt_print2.php?myid=" + ConfirmNumber);
			

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(url.openStream())); 
			// normalize merges adjacent text nodes, so each tag's first child holds its whole
			// text.
			doc.getDocumentElement().normalize();
			NodeList nodeList = doc.getElementsByTagName("Data"); 
			Node node = nodeList.item(0);
			Element fstElmnt = (Element) node;

			NodeList step0 = fstElmnt.getElementsByTagName("card_no");
			Element step0Element = (Element) step0.item(0);
			step0 = step0Element.getChildNodes();
			str_card_no = (step0.item(0)).getNodeValue();
			
			NodeList step1 = fstElmnt.getElementsByTagName("deal_date");
			Element step1Element = (Element) step1.item(0);
			step1 = step1Element.getChildNodes();
			str_deal_date = (step1.item(0)).getNodeValue();

			NodeList step2 = fstElmnt.getElementsByTagName("price2");
			Element step2Element = (Element) step2.item(0);
			step2 = step2Element.getChildNodes();
			str_price2 = (step2.item(0)).getNodeValue();

			NodeList step3 = fstElmnt.getElementsByTagName("dmon");
			Element step3Element = (Element) step3.item(0);
			step3 = step3Element.getChildNodes();
			str_dmon = (step3.item(0)).getNodeValue();

			NodeList step4 = fstElmnt.getElementsByTagName("price1");
			Element step4Element = (Element) step4.item(0);
			step4 = step4Element.getChildNodes();
			str_price1 = (step4.item(0)).getNodeValue();

			NodeList step5 = fstElmnt.getElementsByTagName("m_id");
			Element step5Element = (Element) step5.item(0);
			step5 = step5Element.getChildNodes();
			str_m_id = (step5.item(0)).getNodeValue();

			NodeList step6 = fstElmnt.getElementsByTagName("price");
			Element step6Element = (Element) step6.item(0);
			step6 = step6Element.getChildNodes();
			str_price = (step6.item(0)).getNodeValue();

			NodeList step7 = fstElmnt.getElementsByTagName("purchase_com");
			Element step7Element = (Element) step7.item(0);
			step7 = step7Element.getChildNodes();
			str_purchase_com = (step7.item(0)).getNodeValue();

			NodeList step8 = fstElmnt.getElementsByTagName("confirm_num");
			Element step8Element = (Element) step8.item(0);
			step8 = step8Element.getChildNodes();
			str_confirm_num = (step8.item(0)).getNodeValue();

			NodeList step9 = fstElmnt.getElementsByTagName("join_mem_code");
			Element step9Element = (Element) step9.item(0);
			step9 = step9Element.getChildNodes();
			str_join_mem_code = (step9.item(0)).getNodeValue();

			NodeList step10 = fstElmnt.getElementsByTagName("comnumber");
			Element step10Element = (Element) step10.item(0);
			step10 = step10Element.getChildNodes();
			str_comnumber = (step10.item(0)).getNodeValue();

			NodeList step11 = fstElmnt.getElementsByTagName("comname");
			Element step11Element = (Element) step11.item(0);
			step11 = step11Element.getChildNodes();
			str_comname = (step11.item(0)).getNodeValue();

			NodeList step12 = fstElmnt.getElementsByTagName("comaddr");
			Element step12Element = (Element) step12.item(0);
			step12 = step12Element.getChildNodes();
			str_comaddr = (step12.item(0)).getNodeValue();

			NodeList step13 = fstElmnt.getElementsByTagName("comtel");
			Element step13Element = (Element) step13.item(0);
			step13 = step13Element.getChildNodes();
			str_comtel = (step13.item(0)).getNodeValue();

			NodeList step14 = fstElmnt.getElementsByTagName("deal_num");
			Element step14Element = (Element) step14.item(0);
			step14 = step14Element.getChildNodes();
			str_deal_num = (step14.item(0)).getNodeValue();
			
			Log.e("VersionXMLParsing", str_card_no+str_deal_date+str_price2+str_dmon+str_price1+str_m_id+str_price+str_purchase_com+str_confirm_num+str_join_mem_code
					+str_comnumber+str_comname+str_comaddr+str_comtel+str_deal_num);
				
			if (Intro.DEBUG_MODE) {
				
			}
		} catch (Exception e) {
			System.out.println("XML Pasing Excpetion = " + e);
			Log.e("Error","Version XML Parsing 오류");
			// Fields assigned before the failure keep their new values and later ones keep their
			// old values; clearing str_confirm_num is what stops Update from printing such a mixed
			// receipt.
			Toast.makeText(this, "영수증 정보를 가져오지 못했습니다.", Toast.LENGTH_SHORT).show();
			str_confirm_num = null; // 받지 못한 영수증: Update()가 출력하지 않는다

		}
		
	}
	
	/**
	 * Same parsing as VersionXMLParsing, reading the same fifteen tags from the cash endpoint
	 * receipt_cash_print2.php; it differs only in its URL and in not logging the combined values.
	 */
	public void TVersionXMLParsing(String ConfirmNumber) {
		try {
			URL url = new URL("http://api.example/point/receipt_cash_print2.php?myid=" + URLEncoder.encode(ConfirmNumber, "UTF-8")); // 접속할 URL주소

			Log.e("TVersionXMLParsing ---- >", "http://api.example/point/receipt_cash_print2.php?myid=" + ConfirmNumber);
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(url.openStream())); 
			doc.getDocumentElement().normalize();
			NodeList nodeList = doc.getElementsByTagName("Data"); 
			Node node = nodeList.item(0);
			Element fstElmnt = (Element) node;

			NodeList step0 = fstElmnt.getElementsByTagName("card_no");
			Element step0Element = (Element) step0.item(0);
			step0 = step0Element.getChildNodes();
			str_card_no = (step0.item(0)).getNodeValue();
			
			NodeList step1 = fstElmnt.getElementsByTagName("deal_date");
			Element step1Element = (Element) step1.item(0);
			step1 = step1Element.getChildNodes();
			str_deal_date = (step1.item(0)).getNodeValue();

			NodeList step2 = fstElmnt.getElementsByTagName("price2");
			Element step2Element = (Element) step2.item(0);
			step2 = step2Element.getChildNodes();
			str_price2 = (step2.item(0)).getNodeValue();

			NodeList step3 = fstElmnt.getElementsByTagName("dmon");
			Element step3Element = (Element) step3.item(0);
			step3 = step3Element.getChildNodes();
			str_dmon = (step3.item(0)).getNodeValue();

			NodeList step4 = fstElmnt.getElementsByTagName("price1");
			Element step4Element = (Element) step4.item(0);
			step4 = step4Element.getChildNodes();
			str_price1 = (step4.item(0)).getNodeValue();

			NodeList step5 = fstElmnt.getElementsByTagName("m_id");
			Element step5Element = (Element) step5.item(0);
			step5 = step5Element.getChildNodes();
			str_m_id = (step5.item(0)).getNodeValue();

			NodeList step6 = fstElmnt.getElementsByTagName("price");
			Element step6Element = (Element) step6.item(0);
			step6 = step6Element.getChildNodes();
			str_price = (step6.item(0)).getNodeValue();

			NodeList step7 = fstElmnt.getElementsByTagName("purchase_com");
			Element step7Element = (Element) step7.item(0);
			step7 = step7Element.getChildNodes();
			str_purchase_com = (step7.item(0)).getNodeValue();

			NodeList step8 = fstElmnt.getElementsByTagName("confirm_num");
			Element step8Element = (Element) step8.item(0);
			step8 = step8Element.getChildNodes();
			str_confirm_num = (step8.item(0)).getNodeValue();

			NodeList step9 = fstElmnt.getElementsByTagName("join_mem_code");
			Element step9Element = (Element) step9.item(0);
			step9 = step9Element.getChildNodes();
			str_join_mem_code = (step9.item(0)).getNodeValue();

			NodeList step10 = fstElmnt.getElementsByTagName("comnumber");
			Element step10Element = (Element) step10.item(0);
			step10 = step10Element.getChildNodes();
			str_comnumber = (step10.item(0)).getNodeValue();

			NodeList step11 = fstElmnt.getElementsByTagName("comname");
			Element step11Element = (Element) step11.item(0);
			step11 = step11Element.getChildNodes();
			str_comname = (step11.item(0)).getNodeValue();

			NodeList step12 = fstElmnt.getElementsByTagName("comaddr");
			Element step12Element = (Element) step12.item(0);
			step12 = step12Element.getChildNodes();
			str_comaddr = (step12.item(0)).getNodeValue();

			NodeList step13 = fstElmnt.getElementsByTagName("comtel");
			Element step13Element = (Element) step13.item(0);
			step13 = step13Element.getChildNodes();
			str_comtel = (step13.item(0)).getNodeValue();

			NodeList step14 = fstElmnt.getElementsByTagName("deal_num");
			Element step14Element = (Element) step14.item(0);
			step14 = step14Element.getChildNodes();
			str_deal_num = (step14.item(0)).getNodeValue();
			
			if (Intro.DEBUG_MODE) {
				
			}
		} catch (Exception e) {
			System.out.println("XML Pasing Excpetion = " + e);
			Log.e("Error","TVersion XML Parsing 오류");
			Toast.makeText(this, "영수증 정보를 가져오지 못했습니다.", Toast.LENGTH_SHORT).show();
			str_confirm_num = null; // 받지 못한 영수증: Update()가 출력하지 않는다

		}
		
	}
	
	/**
	 * Decodes printer status replies forwarded from m_print_Handler: arg1 names the query and arg2
	 * carries its bit flags or value, and most results become a toast. Cases 5, 9, 18, 23 and 26
	 * read their payload from the message bundle instead, and case 18 rebroadcasts the NV image
	 * key codes.
	 */
	private void dispatchMessage(Message msg) {
		Log.e("dispatchMessage", "msg : " + msg);
		switch (msg.arg1) {
		case 6: // 오류 상태
			Log.e("dispatchMessage", "msg.arg1 : " + msg);
			StringBuffer buffer0 = new StringBuffer(0);
			Log.e("dispatchMessage", "msg.arg2 : " + msg);
			// Each check needs every bit of its mask set: for example, arg2 = 0x2c has 0x20 and
			// both bits of 0x0c and gives both lines, while arg2 = 0x04 matches neither.
			if ((msg.arg2 & 0x20) == 0x20) {
				buffer0.append("Cover is open.\n");
			}
			if ((msg.arg2 & 0x0c) == 0x0c) {
				buffer0.append("Paper end sensor: no paper present.\n");
			}
			// The buffer starts with capacity 0 and grows only when a line is appended, so a
			// capacity of 0 means no flag matched and the no-error toast is shown.
			if (buffer0.capacity() > 0) {
				Toast.makeText(getApplicationContext(), buffer0.toString(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "No error.", Toast.LENGTH_SHORT).show();
			}
			break;

		case 14: // 인쇄 속도
			Log.e("dispatchMessage", "msg.arg1 : " + msg);
			switch (msg.arg2) {
			case 0:
				Toast.makeText(getApplicationContext(), "Print speed: low", Toast.LENGTH_SHORT).show();
				Log.e("dispatchMessage", "msg.arg2 : " + msg);
				break;

			case 1:
				Toast.makeText(getApplicationContext(), "Print speed: medium", Toast.LENGTH_SHORT).show();
				Log.e("dispatchMessage", "msg.arg2 : " + msg);
				break;

			case 2:
				Toast.makeText(getApplicationContext(), "Print speed: high", Toast.LENGTH_SHORT).show();
				Log.e("dispatchMessage", "msg.arg2 : " + msg);
				break;
			}
			break;
			
		case 16: // 인쇄 농도
			Log.e("dispatchMessage", "msg.arg1 : " + msg);
			switch (msg.arg2) {
			case 0:
				Log.e("dispatchMessage", "msg.arg2 : " + msg);
				Toast.makeText(getApplicationContext(), "Print density: light", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "Print density: default", Toast.LENGTH_SHORT).show();
				Log.e("dispatchMessage", "msg.arg2 : " + msg);
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "Print density: dark", Toast.LENGTH_SHORT).show();
				Log.e("dispatchMessage", "msg.arg2 : " + msg);
				break;
			}
			break;
		
		case 25: // 전압 확인
			Log.e("dispatchMessage", "msg.arg1 : " + msg);
			if (msg.arg2 == 0x20) {
				Log.e("dispatchMessage", "msg.arg2 : " + msg);
				Toast.makeText(getApplicationContext(), "Low voltage", Toast.LENGTH_SHORT).show();
			} else {
				Log.e("dispatchMessage", "msg.arg2 : " + msg);
				Toast.makeText(getApplicationContext(), "Normal voltage", Toast.LENGTH_SHORT).show();
			}
			break;

		case 7: // 과열 확인
			Log.e("dispatchMessage", "msg.arg1 : " + msg);
			if (msg.arg2 == 4) {
				Log.e("dispatchMessage", "msg.arg2 : " + msg);
				Toast.makeText(getApplicationContext(), "The status of TPH thermistor is overheating.", Toast.LENGTH_SHORT).show();
			}
			break;
		
		case 8: // 전원 모드
			Log.e("dispatchMessage", "msg.arg1 : " + msg);
			if (msg.arg2 == 0x40) {
				Log.e("dispatchMessage", "msg.arg2 : " + msg);
				Toast.makeText(getApplicationContext(), "SMPS mode", Toast.LENGTH_SHORT).show();
			} else {
				Log.e("dispatchMessage", "msg.arg2 : " + msg);
				Toast.makeText(getApplicationContext(), "Battery mode", Toast.LENGTH_SHORT).show();
			}
			break;
		case 2: // 프린터 상태
			// Zero means no flag at all and is reported without building a buffer; a non-zero
			// value that matches neither mask shows an empty toast.
			if (msg.arg2 == 0) {
				Log.e("dispatchMessage", "msg.arg2 : " + msg);
				Toast.makeText(getApplicationContext(), "No error", Toast.LENGTH_SHORT).show();
				break;
			}
			StringBuffer buffer = new StringBuffer();
			if ((msg.arg2 & 0x04) == 0x04) {
				Log.e("dispatchMessage", "msg.arg2 : " + msg);
				buffer.append("Cover is open.\n");
			}
			// Both 0x20 and 0x40 must be set: for example, arg2 = 0x64 gives the cover line and
			// the paper line, while 0x20 alone gives neither.
			if ((msg.arg2 & 0x60) == 0x60) {
				Log.e("dispatchMessage", "msg.arg2 : " + msg);
				buffer.append("Paper end sensor: paper not present.\n");
			}
			Toast.makeText(getApplicationContext(), buffer.toString(), Toast.LENGTH_SHORT).show();
			break;

		case 5: // 프린터 ID
			Log.e("dispatchMessage", "msg.arg1 : " + msg);
			Bundle data0 = msg.getData();
			Toast.makeText(getApplicationContext(), data0.getString("printer_id"), Toast.LENGTH_SHORT).show();
			break;

		case 31: // 수신 버퍼 데이터 크기
			Log.e("dispatchMessage", "msg.arg1 : " + msg);
			Toast.makeText(getApplicationContext(), "Size of data on receive buffer: " + msg.arg2 + " bytes", Toast.LENGTH_SHORT).show();
			break;

		case 9: // Direct IO 응답
			Log.e("dispatchMessage", "msg.arg1 : " + msg);
			StringBuffer buffer1 = new StringBuffer();
			byte[] response = msg.getData().getByteArray("direct_io");
			// Bytes are shown in hex up to the first zero byte or the end of the array;
			// Integer.toHexString widens the signed byte first, so 0x1B shows as 1b but 0x80 shows
			// as ffffff80.
			for(int i = 0; i < response.length; i++) {
				if(response[i] == 0) {
					break;
				}
				buffer1.append(Integer.toHexString(response[i]) + " ");
			}
			Toast.makeText(getApplicationContext(), buffer1.toString(), Toast.LENGTH_SHORT).show();
			break;

		case 18: // 정의된 NV 이미지 키 코드
			Log.e("dispatchMessage", "msg.arg1 : " + msg);
			int[] value = msg.getData().getIntArray("nv_image_key_codes");
			Intent intent = new Intent();
			intent.setAction(ACTION_GET_DEFINEED_NV_IMAGE_KEY_CODES);
			intent.putExtra(EXTRA_NAME_NV_KEY_CODES, value);
			sendBroadcast(intent);
			break;
			
		case 24: // 절전 모드
			Log.e("dispatchMessage", "msg.arg1 : " + msg);
			String message = "Power saving mode: ";
			Log.e("dispatchMessage", "msg.arg2 : " + msg);
			if (msg.arg2 == 0) {
				message += "false";
			} else {
				// Example: arg2 = 30 gives "true" followed by "(Power saving time: 30)" on a
				// second line.
				message += "true\n(Power saving time: " + msg.arg2 + ")";
			}
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			break;
			
		case 23: // MSR 트랙
			Log.e("dispatchMessage", "msg.arg1 : " + msg);
			Bundle data = msg.getData();
			byte[] msrTrack1 = data.getByteArray("msr_track1");
			byte[] msrTrack2 = data.getByteArray("msr_track2");
			byte[] msrTrack3 = data.getByteArray("msr_track3");
			StringBuffer buffer2 = new StringBuffer();
			// Each track present is shown under a heading, with its bytes decoded in the platform
			// default charset; absent tracks are skipped.
			if(msrTrack1 != null) {
				buffer2.append("MSR Track1\n" + new String(msrTrack1) + "\n\n");
			}
			if(msrTrack2 != null) {
				buffer2.append("MSR Track2\n" + new String(msrTrack2) + "\n\n");
			}
			if(msrTrack3 != null) {
				buffer2.append("MSR Track3\n" + new String(msrTrack3) + "\n\n");
			}
			Toast.makeText(getApplicationContext(), buffer2.toString(), Toast.LENGTH_LONG).show();
			break;

		case 26: // 코드 페이지
			Log.e("dispatchMessage", "msg.arg1 : " + msg);
			Bundle data1 = msg.getData();
			Toast.makeText(getApplicationContext(), data1.getString("code_page"), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Downloads strURL into GalleryPath under strFilename, then asks the media scanner to index
	 * the new file. The scanner client connects from its own instance initializer, so creating the
	 * object starts the work: onMediaScannerConnected scans the path and onScanCompleted
	 * disconnects. Any failure, such as a missing folder or a network error, is only printed, and
	 * no scan is started then.
	 */
	public void Down(String strURL, String strFilename) {
		try {
			
			String FileName = GalleryPath+"/"+strFilename;
			URL cURL = new URL(strURL);
			InputStream inputStream = cURL.openStream();
			
			File file = new File(FileName);
			OutputStream out;
			out = new FileOutputStream(file);
	
			// 저장하는 메소드 호출
			saveRemoteFile(inputStream, out);
			out.close();

			MediaScannerConnection.MediaScannerConnectionClient mClient = new MediaScannerConnection.MediaScannerConnectionClient() {
				private MediaScannerConnection msc = null;
				{
					msc = new MediaScannerConnection(getApplicationContext(), this);
					msc.connect();
				}

				public void onMediaScannerConnected() {
					msc.scanFile(FileName, null);
				}

				public void onScanCompleted(String path, Uri uri) {
					Log.d("IMG", uri.toString());
					msc.disconnect();
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies one byte per read call until the stream reports end of data (-1), then flushes;
	 * closing both streams is left to the caller, and Down closes the output.
	 */
	public void saveRemoteFile(InputStream is, OutputStream os)throws IOException {
		int c;
		while ((c = is.read()) != -1) {
			os.write(c);
		}
		os.flush();
	}
	
	/**
	 * cSocket is non-null only between a successful connect and the close in mHandler, so this
	 * covers leaving the screen before the server has ended the connection.
	 */
	@Override
	protected void onDestroy() { // 어플을 나갈때
		if (cSocket != null) {
			sendMessage("DISC|" + nickName);
			disconnect();
		}
		super.onDestroy();
	}

	/**
	 * Opens the socket and both streams, announces the user with a CONN line and starts the reader
	 * thread. The thread is created after streamIn is assigned because it copies that reference
	 * when constructed. Any failure is logged and toasted, and cSocket stays null only if the
	 * Socket constructor itself failed.
	 */
	public void connect(String server, int port, String user) {
		// 서버와 접속
		try {
			// 접속정보를 바탕으로 Socket 객체 생성
			cSocket = new Socket(server, port);
			// Auto-flush makes each println go out at once, which sendMessage relies on.
			streamOut = new PrintWriter(cSocket.getOutputStream(), true);
			// 서버로 부터 들어오는 스트림(통로) 개방
			streamIn = new BufferedReader(new InputStreamReader(cSocket.getInputStream()));
			// 자신의 대화명을 보냄
			sendMessage("CONN|" + user);
			// 스레드생성 및 시작
			cThread = new chatThread();
			cThread.start();
		} catch (Exception e) {
			logger("접속이 제대로 이루어 지지 않았습니다.");
			Toast.makeText(this, "접속이 제대로 이루어 지지 않았습니다.", Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Sends a DISC line and half-closes the socket for writing while keeping it open for reading,
	 * so chatThread can still read the server's last lines. mHandler closes the socket itself once
	 * the reader sees the end of the stream. With no socket, the exception is caught and logged.
	 */
	public void disconnect() {
		// 서버와 접속 종료
		try {
			// 접속한 소켓으로 종료 메시지를 보내고 보내기를 닫음
			sendMessage("DISC|" + nickName);
			cSocket.shutdownOutput();
			// 서버가 접속을 끊으면 읽는 스레드가 끝나고 소켓을 닫는다 (mHandler 1)
			logger("접속 종료를 요청했습니다.");
		} catch (Exception e) {
			logger("종료가 제대로 이루어 지지 않았습니다.");

		}
	}

	/**
	 * Writes one line; if streamOut is still null, the resulting exception is caught and logged.
	 * PrintWriter does not throw on write errors, so a broken connection is not reported here.
	 */
	private void sendMessage(String MSG) {
		try {
			streamOut.println(MSG);
		} catch (Exception ex) {
			logger(ex.toString());
		}
	}

	/**
	 * Reads server lines until the end of the stream or the server's leave notice for this
	 * nickname. Each line is toasted on the UI thread and passed to mHandler as what 0 for
	 * logging, and the end of the stream sends what 1, which closes the socket.
	 */
	class chatThread extends Thread { // 서버에서 들어오는 메시지를 읽는 스레드
		private boolean flag = false;
		/**
		 * Copied when the thread object is created, so connect must assign streamIn first.
		 */
		private BufferedReader in = streamIn; // 접속한 소켓에서 읽는다

		public void run() {
			try {
				while (!flag) {
					Message msg = new Message();
					msg.what = 0;

					String msgs = in.readLine();
					if (msgs == null) { // 서버가 접속을 끊었으면 소켓을 닫는다
						mHandler.sendEmptyMessage(1);
						break;
					}
					// ResultOK is replaced by the Korean approval text; any other line passes
					// through unchanged.
					if ("ResultOK".equals(msgs)) {
						tMsg = "정상 승인되었습니다.";
					} else {
						tMsg = msgs;
					}
					msgs = tMsg;
					msg.obj = msgs;

					// 들어온 스트링을 Handler에 전달함(UI그리기위해서)
					final String toastText = msgs;
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(CardPrint.this, toastText, Toast.LENGTH_LONG).show();
						}
					});
					mHandler.sendMessage(msg);

					// Example: with nickName P, the line "# [P] Out" stops the loop and sends what
					// 1; the flag is set only here, so this and the end of the stream are the two
					// normal exits.
					if (msgs.equals("# [" + nickName + "] Out")) {
						flag = true;
						Message msg1 = new Message();
						msg1.what = 1;
						mHandler.sendMessage(msg1);
					}
				}
			} catch (Exception e) {
				// Read errors, including those raised after the socket is closed, end the thread
				// with a log entry only; no what 1 is sent then.
				logger(e.getMessage()); // 에러메시지 보여주는 메소드
			}
		}
	}

	/**
	 * Created on the main thread, so the reader thread's messages are handled there: what 0 logs
	 * the line, and what 1 closes the socket and clears cSocket so the server button can connect
	 * again.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 서버의 입력스트림을 처리하는 핸들러
			switch (msg.what) {
			case 0:
				logger(msg.obj.toString());
				break;

			case 1: // 연결 종료시
				try {
					// If close throws, the activity finishes and cSocket is not cleared.
					cSocket.close();
					cSocket = null;
					logger("접속이 끊어졌습니다.");

				} catch (Exception e) {
					logger("접속이 이미 끊겨 있습니다." + e.getMessage());
					finish();
				}
				break;

			}
		}
	};

	/**
	 * Writes to the debug log only; nothing reaches the screen.
	 */
	private void logger(String MSG) {
		Log.d("읽어온값", MSG);

	}
	
}
