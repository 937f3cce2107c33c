/*
 * Fetches a sales slip from the server, shows it as a text preview and prints it on a Bluetooth
 * receipt printer through the BixolonPrinter library. onCreate reads payment extras from the
 * starting Intent, builds the printer with mHandler as its callback, calls Preview to download and
 * render the receipt, and starts a printer search. Printer events arrive on mHandler, which
 * updates mIsConnected and the list and progress widgets, shows toasts, and passes what 2 status
 * replies to dispatchMessage. The print button sends the preview text to the printer, the connect
 * and search buttons restart discovery, and onStart and onActivityResult make sure Bluetooth is on
 * before searching again.
 */
package com.norrino.rider;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bixolon.printer.BixolonPrinter;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The printer session lives in static fields, so every instance of this Activity shares
 * mBixolonPrinter and mIsConnected.
 */
public class BluetoothConnectBixolon extends Activity {

	// Debugging
	private static final String TAG = "BluetoothConnectMenu";


	// Intent request codes
	private static final int REQUEST_ENABLE_BT = 3;

	// Layout Views
	private TextView btAddrBox;
	private ImageButton searchButton;
	private ImageButton connectButton;
	private ImageButton PrintStart;
	private EditText ListPreview;
	private AlertDialog mPrinterIdDialog;

	// user
	private Context context;
	private Vector<BluetoothDevice> remoteDevices;
	private BroadcastReceiver discoveryResult;

	// Bluetooth
	private BluetoothAdapter mBluetoothAdapter;
	private BroadcastReceiver searchStart;
	private BroadcastReceiver searchFinish;
	ArrayAdapter<String> adapter;
	//
	private ListView mListView;
	private ProgressBar mProgressBar;
	private AlertDialog mPrintSpeedDialog;
	private AlertDialog mPrintDensityDialog;
	private String mConnectedDeviceName = null;
	private AlertDialog mCodePageDialog;
	private AlertDialog mBsCodePageDialog;
	private AlertDialog mDirectIoDialog;
	private AlertDialog mPdf417Dialog;
	private AlertDialog mMaxiCodeDialog;
	private AlertDialog mDataMatrixDialog;
	private AlertDialog mQrCodeDialog;
	private AlertDialog mPowerSavingModeDialog;
	private AlertDialog mPrintColorDialog;

	/**
	 * Broadcast action used by handler case 9 to send a processed bitmap's width, height and mono
	 * pixels, under the EXTRA_NAME_BITMAP_ keys below, to any registered receiver.
	 */
	static final String ACTION_COMPLETE_PROCESS_BITMAP = "com.bixolon.anction.COMPLETE_PROCESS_BITMAP";
	/**
	 * Broadcast action paired with EXTRA_NAME_NV_KEY_CODES; dispatchMessage sends it when a
	 * key-code array arrives under arg1 18.
	 */
	static final String ACTION_GET_DEFINEED_NV_IMAGE_KEY_CODES = "com.bixolon.anction.GET_DEFINED_NV_IMAGE_KEY_CODES";
	static final int REQUEST_CODE_SELECT_FIRMWARE = 0x7fffffff;
	static final int RESULT_CODE_SELECT_FIRMWARE = 0x7ffffffe;
	static final String FIRMWARE_FILE_NAME = "FirmwareFileName";
	// Message types sent to the own handler around long-running work
	static final int MESSAGE_START_WORK = 0x7ffffffd;
	/**
	 * Both values sit just below Integer.MAX_VALUE (2147483645 and 2147483644, as the handler's
	 * logs print), well apart from the small what codes the handler switches on; START disables
	 * the list and shows the progress bar, END reverses both.
	 */
	static final int MESSAGE_END_WORK = 0x7ffffffc;
	static final String EXTRA_NAME_BITMAP_HEIGHT = "BitmapHeight";
	static final String EXTRA_NAME_BITMAP_WIDTH = "BitmapWidth";
	static final String EXTRA_NAME_BITMAP_PIXELS = "BitmapPixels";
	static final String EXTRA_NAME_NV_KEY_CODES = "NvKeyCodes";

	/**
	 * Static, so the object outlives a single Activity instance; onCreate replaces it each time
	 * the screen is created, and the handler branches and all buttons call through it.
	 */
	public static BixolonPrinter mBixolonPrinter;
	/**
	 * Set true only when mHandler receives what 1 with arg1 2, and false on arg1 0; the buttons
	 * read it to decide whether to disconnect before searching, and onDestroy reads it to decide
	 * whether to disconnect.
	 */
	public static boolean mIsConnected;
	private Thread hThread;

	// Receipt fields read from the server
	private String str_card_no;
	/**
	 * Each of these is filled by VersionXMLParsing or TVersionXMLParsing and read by Preview; a
	 * field stays null when parsing throws before reaching it.
	 */
	private String str_comaddr;
	private String str_comname;
	private String str_comnumber;
	private String str_comtel;
	private String str_confirm_num;
	private String str_deal_date;
	private String str_deal_num;
	private String str_dmon;
	private String str_join_mem_code;
	private String str_m_id;
	private String str_price;
	private String str_price1;
	private String str_price2;
	private String str_purchase_com;

/**
 * Confirmation number taken from the ConfirmNumber extra; both parsing methods send it as the
 * query value to the server.
 */
private String ConfirmNumber_code = "";
	String strCASHBEFOREMONEY = "";
	String strCASHREQUESTMONEY = "";
	String strCASHAFTERMONEY = "";
	String strCASHCARDNUM = "";
	String strSIGN3 = "";
	String strCARDNUM = "";
	String strFLAG = "";

	/**
	 * The Handler that gets information back from the BixolonPrinter
	 */
	private final Handler mHandler = new Handler() {
		// Handler() with no Looper argument binds to the thread that builds this field, which is
		// the one constructing the Activity, so widgets are updated directly here. Each branch
		// switches on msg.what first and some then on arg1.
		@Override
		public void handleMessage(Message msg) {
Log.e("메세지가 들어옴","msg : "+msg);
			switch (msg.what) {
				// Connection-state updates: arg1 0 disables the device list, clears mIsConnected
				// and hides the progress bar; arg1 2 enables the list and sets mIsConnected; arg1
				// 1 only logs.
				case 1:
					switch (msg.arg1) {
						case 0:
							Log.e("메세지가 들어옴","msg.arg1 : 0");
							mListView.setEnabled(false); // off
							mIsConnected = false;
							mProgressBar.setVisibility(View.INVISIBLE);
							break;
						case 1:
							Log.e("메세지가 들어옴","msg.arg1 : 1");
							break;
						case 2:
							Log.e("메세지가 들어옴","msg.arg1 : 2");
							mListView.setEnabled(true); // on
							mIsConnected = true;
							break;
					}
					break;
				// Status replies are decoded in dispatchMessage by arg1; for example what 2, arg1
				// 14, arg2 1 ends in the medium print speed toast.
				case 2:
					Log.e("메세지가 들어옴","msg.what : 2");
					BluetoothConnectBixolon.this.dispatchMessage(msg);
					break;
				// Completion notices keyed by arg1; any arg1 not listed falls to default and is
				// ignored.
				case 3:
					switch (msg.arg1) {
						case 10:
							Log.e("메세지가 들어옴","msg.arg110");
							Bundle data = msg.getData();
							Toast.makeText(getApplicationContext(), data.getString("code_page"), Toast.LENGTH_SHORT).show();
							break;
						case 11:
							Log.e("메세지가 들어옴","msg.arg1 : 11");
							// Posts MESSAGE_END_WORK back to this same handler, so the list is
							// re-enabled and the progress bar hidden on a later pass through
							// handleMessage.
							mHandler.obtainMessage(MESSAGE_END_WORK).sendToTarget();
							Toast.makeText(getApplicationContext(), "Complete to set double byte font.", Toast.LENGTH_SHORT).show();
							break;
						case 19:
							Log.e("메세지가 들어옴","msg.arg1 : 19");
							// Asks the printer for its current key codes after a define or remove;
							// a reply that reaches dispatchMessage under arg1 18 is broadcast to
							// listeners.
							mBixolonPrinter.getDefinedNvImageKeyCodes();
							Toast.makeText(getApplicationContext(), "Complete to define NV image", Toast.LENGTH_LONG).show();
							break;
						case 20:
							Log.e("메세지가 들어옴","msg.arg1 : 20");
							mBixolonPrinter.getDefinedNvImageKeyCodes();
							Toast.makeText(getApplicationContext(), "Complete to remove NV image", Toast.LENGTH_LONG).show();
							break;
						case 21:
							Log.e("메세지가 들어옴","msg.arg1 : 21");
							// Drops the connection once the firmware download completes; the toast
							// then asks for a printer reboot.
							mBixolonPrinter.disconnect();
							Toast.makeText(getApplicationContext(), "Complete to download firmware.\nPlease reboot the printer.", Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
					}
					break;
				case 4:
					Log.e("메세지가 들어옴","msg.what : 4");
					// save the connected device's name
					mConnectedDeviceName = msg.getData().getString("device_name");
					Toast.makeText(getApplicationContext(), mConnectedDeviceName,
							Toast.LENGTH_LONG).show();
					// Shows the device name with a connected suffix in the address box, replacing
					// what the box held.
					btAddrBox.setText(mConnectedDeviceName+"로 연결됨");

					break;
				case 5:
					Log.e("메세지가 들어옴","msg.what : 5");
					// Disables the list and shows the text sent under the toast key; mIsConnected
					// is left unchanged here.
					mListView.setEnabled(false); // off
					Toast.makeText(getApplicationContext(),
							msg.getData().getString("toast"), Toast.LENGTH_SHORT)
							.show();
					break;
				case 7:
					// A null obj means no paired printer was reported; otherwise obj is cast to a
					// set of BluetoothDevice and handed to DialogManager.showBluetoothDialog.
					if (msg.obj == null) {
						Log.e("메세지가 들어옴","msg.what : 7");
						Toast.makeText(getApplicationContext(), "No paired device", Toast.LENGTH_SHORT).show();
					} else {
						Log.e("메세지가 들어옴","msg.what : 7");
						DialogManager.showBluetoothDialog(BluetoothConnectBixolon.this, (Set<BluetoothDevice>) msg.obj);
					}
					break;
				case 8:
					Log.e("메세지가 들어옴","msg.what : 8");
					Toast.makeText(getApplicationContext(), "Complete to print", Toast.LENGTH_SHORT).show();
					break;
				case 9:
					Log.e("메세지가 들어옴","msg.what : 9");
					String message = "Complete to process bitmap.";
					byte[] monoPixels = msg.getData().getByteArray("mono_pixels");
					// The broadcast goes out only when mono pixels are present, with arg1 as width
					// and arg2 as height, e.g. arg1 384 and arg2 200 describe a 384 by 200 image;
					// the toast is shown either way.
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
				case 12:
					Log.e("메세지가 들어옴","msg.what : 12");
					if (msg.obj == null) {
						Toast.makeText(getApplicationContext(), "No connectable device", Toast.LENGTH_SHORT).show();
					}
					DialogManager.showNetworkDialog(BluetoothConnectBixolon.this, (Set) msg.obj);
					break;
				case MESSAGE_START_WORK:
					Log.e("메세지가 들어옴","msg.what : 2147483645");
					// Disables the list while long work runs, so it cannot be used until
					// MESSAGE_END_WORK arrives, and shows the progress bar.
					mListView.setEnabled(false); // off
					mProgressBar.setVisibility(View.VISIBLE);
					break;
				case MESSAGE_END_WORK:
					Log.e("메세지가 들어옴","msg.what : 2147483644");
					mListView.setEnabled(true); // on
					mProgressBar.setVisibility(View.INVISIBLE);
					break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_bluetooth_menu);

		// With no adapter the device has no Bluetooth: a toast is shown and finish() is called
		// without reading the extras or building the printer.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "블루투스를 사용할 수 없는 기종입니다\n다시 확인하여 주십시오.",
					Toast.LENGTH_LONG).show();
			Log.e("mBluetoothAdapter => ", " 블루투스를 사용할 수 없는 기종입니다");
			finish();
		}else {
			// Copies the confirmation number and payment fields from the starting Intent; an
			// absent extra leaves the field null.
			Intent data = getIntent();
			ConfirmNumber_code = data.getStringExtra("ConfirmNumber");
			strCASHBEFOREMONEY = data.getStringExtra("strCASHBEFOREMONEY");
			strCASHREQUESTMONEY = data.getStringExtra("strCASHREQUESTMONEY");
			strCASHAFTERMONEY = data.getStringExtra("strCASHAFTERMONEY");
			strCASHCARDNUM = data.getStringExtra("strCASHCARDNUM");
			strSIGN3 = data.getStringExtra("strSIGN3");
			strFLAG = data.getStringExtra("strFLAG");
			Log.e("인텐트로부터 값받음(빅슬론)","ConfirmNumber_code :" + ConfirmNumber_code);

			// Initialize the text that shows the connected printer
			btAddrBox = (TextView) findViewById(R.id.EditTextAddressBT);

			// Initialize the button to perform device discovery
			connectButton = (ImageButton) findViewById(R.id.ButtonConnectBT);
			searchButton = (ImageButton) findViewById(R.id.ButtonSearchBT);
			PrintStart = (ImageButton)findViewById(R.id.PrintStart);
			ListPreview = (EditText)findViewById(R.id.ListView01);
			// Keeps the preview box from taking focus in touch mode, so the user cannot type into
			// it and the printed text is what Preview wrote.
			ListPreview.setFocusableInTouchMode(false);
			context = this;
			ArrayList<String> deviceList = new ArrayList<String>();
			// The device list starts empty and disabled; mHandler enables it on a connection and
			// disables it on disconnection or during work.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, deviceList);
			mListView = (ListView) findViewById(android.R.id.list);
			mListView.setAdapter(adapter);
			mListView.setEnabled(false);
			mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);

			// Initialize a BixolonPrinter object
			mBixolonPrinter = new BixolonPrinter(this, mHandler, null);
			// Downloads and renders the receipt before the search starts; the fetch is
			// synchronous, so onCreate does not return until the server answers or the request
			// fails.
			Preview();

			// Starts a search at once; the handler's what 7 branch receives the resulting set of
			// BluetoothDevice or null.
			mBixolonPrinter.findBluetoothPrinters();

			PrintStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Prints whatever the preview box currently holds: a fixed title through
					// printDotMatrixText, the body through printText, three line feeds, then a
					// paper cut.
					String Text = ListPreview.getText().toString();
					mBixolonPrinter.printDotMatrixText("매출표(고객용)\n\n", 1, 0, 16, false);
					mBixolonPrinter.printText(Text,0,0,0,false);
					mBixolonPrinter.lineFeed(3, false);
					mBixolonPrinter.cutPaper(true);
				}
			});

			// With no connection this only searches; with one it disconnects first and then
			// searches, so pressing it while connected lets another printer be chosen.
			connectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("","mIsConnected : " + mIsConnected);
					if (mIsConnected == false){
						mBixolonPrinter.findBluetoothPrinters();
					}
					else
					{
						mBixolonPrinter.disconnect();
						mBixolonPrinter.findBluetoothPrinters();
					}
				}
			});

			// Same behaviour as connectButton.
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.e("","mIsConnected : " + mIsConnected);
					if (mIsConnected == false){
						mBixolonPrinter.findBluetoothPrinters();
					}
					else
					{
						mBixolonPrinter.disconnect();
						mBixolonPrinter.findBluetoothPrinters();
					}
				}
			});
		}

	}
	/**
	 * Picks the card receipt when CardPrint.PuchaseYN is "0" and the other receipt endpoint
	 * otherwise, fills the str_ fields through the matching parser, then writes the preview text
	 * into ListPreview.
	 */
	private void Preview(){
if(CardPrint.PuchaseYN.equals("0")) {
		VersionXMLParsing(ConfirmNumber_code);
		Log.e("", "VersionXMLParsing");
} else {
	TVersionXMLParsing(ConfirmNumber_code);
	Log.e("", "TVersionXMLParsing");
}

		// Builds one label-colon-value line per field in a fixed order, with a dashed separator
		// and blank lines between the transaction block and the merchant block; string
		// concatenation turns any field left null into the text null.
		StringBuffer Content = new StringBuffer();
		Content.append("카드번호 :" + str_card_no+"\n");
		Content.append("판매일시  :" + str_deal_date+"\n");
		Content.append("금액  :" + str_price2+"\n");
		Content.append("할부 :" + str_dmon+"\n");
		Content.append("부가세 :" + str_price1+"\n");
		Content.append("단말기번호 :" + str_m_id+"\n");
		Content.append("합계금액 :" + str_price+"\n");
		Content.append("매입사 :" + str_purchase_com+"\n");
		Content.append("승인번호 :" + str_confirm_num+"\n\n");
		Content.append("--------------------------"+"\n\n");
		Content.append("가맹점번호 :" + str_join_mem_code+"\n");
		Content.append("사업자번호 :" + str_comnumber+"\n");
		Content.append("가맹점 명 :" +str_comname+"\n");
		Content.append("가맹점 주소 :" +str_comaddr+"\n");
		Content.append("가맹점 전화번호 :" +str_comtel+"\n");
		Content.append("전표번호 :" +str_deal_num+"\n");
		ListPreview.setText(Content.toString());
	}

	@Override
	protected void onDestroy() {
		// Disconnects only when the handler last reported a connection, before the superclass
		// tears the Activity down.
		if (mIsConnected == true) {
			mBixolonPrinter.disconnect();
		}
		super.onDestroy();
	}

	/**
	 * Decodes printer status replies that mHandler forwards under what 2, switching on arg1 for
	 * the kind of reply and reading arg2 or the data bundle for its value. Most branches end in a
	 * toast, arg1 18 sends a broadcast instead, and unlisted arg1 values do nothing.
	 */
	private void dispatchMessage(Message msg) {
		Log.e("dispatchMessage","msg : " + msg);
		switch (msg.arg1) {
			case 2:
				// arg2 0 gives the no-error toast; otherwise each bit test adds its own line, e.g.
				// arg2 0x64 has bit 0x04 and both 0x60 bits set, so the toast lists the cover line
				// and the paper line.
				if (msg.arg2 == 0) {
					Log.e("dispatchMessage","msg.arg2 : " + msg);
					Toast.makeText(getApplicationContext(), "No error", Toast.LENGTH_SHORT).show();
				} else {
					StringBuffer buffer = new StringBuffer();
					if ((msg.arg2 & 4) == 4) {
						Log.e("dispatchMessage","msg.arg2 : " + msg);
						buffer.append("Cover is open.\n");
					}
					if ((msg.arg2 & 0x60) == 0x60) {
						Log.e("dispatchMessage","msg.arg2 : " + msg);
						buffer.append("Paper end sensor: paper not present.\n");
					}
					Toast.makeText(getApplicationContext(), buffer.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			case 5:
				Log.e("dispatchMessage","msg.arg1 : " + msg);
				Bundle data = msg.getData();
				String printerModel = data.getString("printer_id");
				Toast.makeText(getApplicationContext(), printerModel, Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Log.e("dispatchMessage","msg.arg1 : " + msg);
				StringBuffer buffer = new StringBuffer(0);

				Log.e("dispatchMessage","msg.arg2 : " + msg);
				// This reply uses other bits: the cover is bit 5 (0x20) and the paper test needs
				// both bits of 3 << 2 (0x0C); e.g. arg2 0x2C adds both lines, while 0x04 alone
				// adds neither.
				if ((msg.arg2 & (1 << 5)) == (1 << 5)) {
					buffer.append("Cover is open.\n");
				}
				if ((msg.arg2 & (3 << 2)) == (3 << 2)) {
					buffer.append("Paper end sensor: no paper present.\n");
				}
				if (buffer.capacity() > 0) {
					Toast.makeText(getApplicationContext(), buffer.toString(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "No error.", Toast.LENGTH_SHORT).show();
				}
				break;
			case 7:
				Log.e("dispatchMessage","msg.arg1 : " + msg);
				// Only arg2 4 produces a toast; any other value shows nothing.
				if (msg.arg2 == 4) {
					Log.e("dispatchMessage","msg.arg2 : " + msg);
					Toast.makeText(getApplicationContext(), "The status of TPH thermistor is overheating.", Toast.LENGTH_SHORT).show();
				}
				break;
			case 8:
				Log.e("dispatchMessage","msg.arg1 : " + msg);
				// Exactly 64 reads as SMPS mode; every other value, including 0, is reported as
				// battery mode.
				if (msg.arg2 == 64) {
					Log.e("dispatchMessage","msg.arg2 : " + msg);
					Toast.makeText(getApplicationContext(), "SMPS mode", Toast.LENGTH_SHORT).show();
				} else {
					Log.e("dispatchMessage","msg.arg2 : " + msg);
					Toast.makeText(getApplicationContext(), "Battery mode", Toast.LENGTH_SHORT).show();
				}
				break;
			case 9:
				Log.e("dispatchMessage","msg.arg1 : " + msg);
				StringBuffer buffer2 = new StringBuffer();
				// Lists the bytes in hex up to the first zero byte, e.g. {0x1B, 0x41, 0x00, 0x05}
				// gives "1b 41 ". Integer.toHexString widens each byte as a signed int, so 0x8A
				// appears as ffffff8a.
				byte[] directIoData = msg.getData().getByteArray("direct_io");
				for (int i = 0; i < directIoData.length; i++) {
					if (directIoData[i] == 0x0)
						break;
					buffer2.append(Integer.toHexString(directIoData[i]) + " ");
				}
				Toast.makeText(getApplicationContext(), buffer2.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 14:
				Log.e("dispatchMessage","msg.arg1 : " + msg);
				// arg2 0, 1 and 2 map to low, medium and high; other values show nothing.
				switch (msg.arg2) {
					case 0:
						Toast.makeText(getApplicationContext(), "Print speed: low", Toast.LENGTH_SHORT).show();
						Log.e("dispatchMessage","msg.arg2 : " + msg);
						break;
					case 1:
						Toast.makeText(getApplicationContext(), "Print speed: medium", Toast.LENGTH_SHORT).show();
						Log.e("dispatchMessage","msg.arg2 : " + msg);
						break;
					case 2:
						Toast.makeText(getApplicationContext(), "Print speed: high", Toast.LENGTH_SHORT).show();
						Log.e("dispatchMessage","msg.arg2 : " + msg);
						break;
				}
				break;
			case 16:
				Log.e("dispatchMessage","msg.arg1 : " + msg);
				// Same 0 to 2 mapping, here to light, default and dark.
				switch (msg.arg2) {
					case 0:
						Log.e("dispatchMessage","msg.arg2 : " + msg);
						Toast.makeText(getApplicationContext(), "Print density: light", Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(getApplicationContext(), "Print density: default", Toast.LENGTH_SHORT).show();
						Log.e("dispatchMessage","msg.arg2 : " + msg);
						break;
					case 2:
						Toast.makeText(getApplicationContext(), "Print density: dark", Toast.LENGTH_SHORT).show();
						Log.e("dispatchMessage","msg.arg2 : " + msg);
						break;
					default:
						break;
				}
				break;
			case 18:
				Log.e("dispatchMessage","msg.arg1 : " + msg);
				// Forwards the key-code array, null when the bundle lacks it, as a broadcast on
				// ACTION_GET_DEFINEED_NV_IMAGE_KEY_CODES instead of a toast.
				int[] keyCodes = msg.getData().getIntArray("nv_image_key_codes");
				Intent intent = new Intent();
				intent.setAction(ACTION_GET_DEFINEED_NV_IMAGE_KEY_CODES);
				intent.putExtra(EXTRA_NAME_NV_KEY_CODES, keyCodes);
				sendBroadcast(intent);
				break;
			case 31:
				Log.e("dispatchMessage","msg.arg1 : " + msg);
				// arg2 is the byte count itself, e.g. 120 shows as 120 bytes.
				Toast.makeText(getApplicationContext(), "Size of data on receive buffer: " + msg.arg2 + " bytes", Toast.LENGTH_SHORT).show();
				break;
			case 23:
				Log.e("dispatchMessage","msg.arg1 : " + msg);
				Bundle data2 = msg.getData();
				byte[] track1 = data2.getByteArray("msr_track1");
				byte[] track2 = data2.getByteArray("msr_track2");
				byte[] track3 = data2.getByteArray("msr_track3");
				StringBuffer buffer3 = new StringBuffer();
				// Only tracks present in the bundle are added, each decoded with the platform
				// default charset by new String(byte[]).
				if ((track1 != null)) {
					buffer3.append("MSR Track1\n"+(new String(track1))+"\n\n");
				}
				if ((track2 != null)) {
					buffer3.append("MSR Track2\n"+(new String(track2))+"\n\n");
				}
				if ((track3 != null)) {
					buffer3.append("MSR Track3\n"+(new String(track3))+"\n\n");
				}
				Toast.makeText(getApplicationContext(), buffer3.toString(), Toast.LENGTH_LONG).show();
				break;
			case 24:
				Log.e("dispatchMessage","msg.arg1 : " + msg);
				String text = "Power saving mode: ";
				Log.e("dispatchMessage","msg.arg2 : " + msg);
				// arg2 0 reports the mode off; any other value reports it on and shows arg2 as the
				// time, e.g. 30 gives true with (Power saving time: 30).
				if (msg.arg2 == 0) {
					text += "false";
				} else {
					text += "true\n(Power saving time: " + msg.arg2 + ")";
				}

				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
				break;
			case 25:
				Log.e("dispatchMessage","msg.arg1 : " + msg);
				// Only arg2 32 counts as low voltage; anything else reads as normal.
				if (msg.arg2 == 32) {
					Log.e("dispatchMessage","msg.arg2 : " + msg);
					Toast.makeText(getApplicationContext(), "Low voltage", Toast.LENGTH_SHORT).show();
				} else {
					Log.e("dispatchMessage","msg.arg2 : " + msg);
					Toast.makeText(getApplicationContext(), "Normal voltage", Toast.LENGTH_SHORT).show();
				}
				break;
			case 26:
				Log.e("dispatchMessage","msg.arg1 : " + msg);
				Bundle data3 = msg.getData();
				// Shows the code-page string from the bundle, as handleMessage does for what 3
				// with arg1 10.
				Toast.makeText(getApplicationContext(), data3.getString("code_page"), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
	}

	/**
	 * Fetches the card receipt XML for one confirmation number and copies fifteen fields into the
	 * str_ members, blocking the calling thread until the stream is parsed. The number is
	 * URL-encoded as UTF-8 before it joins the query string.
	 */
	public void VersionXMLParsing(String ConfirmNumber) {
		try
		{
			URL url = new URL("http://a.example/point/receipt_print2.php?myid="+URLEncoder.encode(ConfirmNumber, "UTF-8"));
			Log.e("VersionXMLParsing ---- >","http://a.example/point/receipt_print2.php?myid="+ConfirmNumber);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Entity references stay as EntityReference nodes instead of being replaced by their
			// text; such a node's value is null, so a field whose first child is one reads as
			// null.
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();

			// URL에서 XML 문서 파싱
			Document doc = db.parse(new InputSource(url.openStream()));
			// Merging adjacent text nodes means item(0) of each element below holds the whole text
			// rather than a fragment.
			doc.getDocumentElement().normalize();

			// Only the first Data element is read; if none exists node is null and the lookup
			// below throws, which the catch turns into a toast and finish().
			NodeList nodeList = doc.getElementsByTagName("Data");
			Node node = nodeList.item(0);

			Element fstElmnt = (Element)node;
			// Every field follows the same pattern: first element with the tag, then the value of
			// its first child. An empty element has no child, item(0) returns null, and the
			// exception stops parsing at that field, leaving the later fields unset.
			NodeList step0 = fstElmnt.getElementsByTagName("card_no");
			Element step0Element = (Element)step0.item(0);
			step0 = step0Element.getChildNodes();
			str_card_no = step0.item(0).getNodeValue();

			// step 1
			NodeList step1 = fstElmnt.getElementsByTagName("deal_date");
			Element step1Element = (Element)step1.item(0);
			step1 = step1Element.getChildNodes();
			str_deal_date = step1.item(0).getNodeValue();

			// step 2
			NodeList step2 = fstElmnt.getElementsByTagName("price2");
			Element step2Element = (Element)step2.item(0);
			step2 = step2Element.getChildNodes();
			str_price2= step2.item(0).getNodeValue();

			// step 3
			NodeList step3 = fstElmnt.getElementsByTagName("dmon");
			Element step3Element = (Element)step3.item(0);
			step3 = step3Element.getChildNodes();
			str_dmon = step3.item(0).getNodeValue();

			// step 4
			NodeList step4 = fstElmnt.getElementsByTagName("price1");
			Element step4Element = (Element)step4.item(0);
			step4 = step4Element.getChildNodes();
			str_price1 = step4.item(0).getNodeValue();

			// step 5
			NodeList step5 = fstElmnt.getElementsByTagName("m_id");
			Element step5Element = (Element)step5.item(0);
			step5 = step5Element.getChildNodes();
			str_m_id = step5.item(0).getNodeValue();

			// step 6
			NodeList step6 = fstElmnt.getElementsByTagName("price");
			Element step6Element = (Element)step6.item(0);
			step6 = step6Element.getChildNodes();
			str_price= step6.item(0).getNodeValue();

			// step 7
			NodeList step7 = fstElmnt.getElementsByTagName("purchase_com");
			Element step7Element = (Element)step7.item(0);
			step7 = step7Element.getChildNodes();
			str_purchase_com = step7.item(0).getNodeValue();

			// step 8
			NodeList step8 = fstElmnt.getElementsByTagName("confirm_num");
			Element step8Element = (Element)step8.item(0);
			step8 = step8Element.getChildNodes();
			str_confirm_num= step8.item(0).getNodeValue();

			// step 9
			NodeList step9 = fstElmnt.getElementsByTagName("join_mem_code");
			Element step9Element = (Element)step9.item(0);
			step9 = step9Element.getChildNodes();
			str_join_mem_code= step9.item(0).getNodeValue();

			// step 10
			NodeList step10 = fstElmnt.getElementsByTagName("comnumber");
			Element step10Element = (Element)step10.item(0);
			step10 = step10Element.getChildNodes();
			str_comnumber= step10.item(0).getNodeValue();
			// step 11
			NodeList step11 = fstElmnt.getElementsByTagName("comname");
			Element step11Element = (Element)step11.item(0);
			step11 = step11Element.getChildNodes();
			str_comname= step11.item(0).getNodeValue();
			// step 12
			NodeList step12 = fstElmnt.getElementsByTagName("comaddr");
			Element step12Element = (Element)step12.item(0);
			step12 = step12Element.getChildNodes();
			str_comaddr= step12.item(0).getNodeValue();
			// step 13
			NodeList step13 = fstElmnt.getElementsByTagName("comtel");
			Element step13Element = (Element)step13.item(0);
			step13 = step13Element.getChildNodes();
			str_comtel= step13.item(0).getNodeValue();
			// step 14
			NodeList step14 = fstElmnt.getElementsByTagName("deal_num");
			Element step14Element = (Element)step14.item(0);
			step14 = step14Element.getChildNodes();
			str_deal_num= step14.item(0).getNodeValue();
			Log.e("VersionXMLParsing", str_card_no+str_deal_date+str_price2+str_dmon+str_price1+str_m_id+str_price+str_purchase_com+str_confirm_num+str_join_mem_code+str_comnumber+str_comname+str_comaddr+str_comtel+str_deal_num);

if(Intro.DEBUG_MODE){
}

		}
		catch(Exception e)
		{
			// Any failure, whether network, parsing or a missing tag, lands here; finish() only
			// schedules the Activity to close, so Preview still renders whatever was set before
			// the failure.
			System.out.println("XML Pasing Excpetion = " + e);
			Log.e("Error", "Version XML Parsing 오류");
			Toast.makeText(this, "영수증 정보를 가져오지 못했습니다.", Toast.LENGTH_SHORT).show();
			finish(); // 받지 못한 영수증은 미리보기도 출력도 하지 않는다
		}
	}
	/**
	 * Same extraction as VersionXMLParsing, run against the other receipt endpoint and filling the
	 * same fifteen fields, so Preview renders either result with one layout.
	 */
	public void TVersionXMLParsing(String ConfirmNumber) {
		try
		{
			URL url = new URL("http://a.example/point/receipt_cash_print2.php?myid="+URLEncoder.encode(ConfirmNumber, "UTF-8"));
			Log.e("TVersionXMLParsing ---- >","http://a.example/point/receipt_cash_print2.php?myid="+ConfirmNumber);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();

			// URL에서 XML 문서 파싱
			Document doc = db.parse(new InputSource(url.openStream()));
			doc.getDocumentElement().normalize();

			NodeList nodeList = doc.getElementsByTagName("Data");
			Node node = nodeList.item(0);

			Element fstElmnt = (Element)node;
			NodeList step0 = fstElmnt.getElementsByTagName("card_no");
			Element step0Element = (Element)step0.item(0);
			step0 = step0Element.getChildNodes();
			str_card_no = step0.item(0).getNodeValue();

			// step 1
			NodeList step1 = fstElmnt.getElementsByTagName("deal_date");
			Element step1Element = (Element)step1.item(0);
			step1 = step1Element.getChildNodes();
			str_deal_date = step1.item(0).getNodeValue();

			// step 2
			NodeList step2 = fstElmnt.getElementsByTagName("price2");
			Element step2Element = (Element)step2.item(0);
			step2 = step2Element.getChildNodes();
			str_price2= step2.item(0).getNodeValue();

			// step 3
			NodeList step3 = fstElmnt.getElementsByTagName("dmon");
			Element step3Element = (Element)step3.item(0);
			step3 = step3Element.getChildNodes();
			str_dmon = step3.item(0).getNodeValue();

			// step 4
			NodeList step4 = fstElmnt.getElementsByTagName("price1");
			Element step4Element = (Element)step4.item(0);
			step4 = step4Element.getChildNodes();
			str_price1 = step4.item(0).getNodeValue();

			// step 5
			NodeList step5 = fstElmnt.getElementsByTagName("m_id");
			Element step5Element = (Element)step5.item(0);
			step5 = step5Element.getChildNodes();
			str_m_id = step5.item(0).getNodeValue();

			// step 6
			NodeList step6 = fstElmnt.getElementsByTagName("price");
			Element step6Element = (Element)step6.item(0);
			step6 = step6Element.getChildNodes();
			str_price= step6.item(0).getNodeValue();

			// step 7
			NodeList step7 = fstElmnt.getElementsByTagName("purchase_com");
			Element step7Element = (Element)step7.item(0);
			step7 = step7Element.getChildNodes();
			str_purchase_com = step7.item(0).getNodeValue();

			// step 8
			NodeList step8 = fstElmnt.getElementsByTagName("confirm_num");
			Element step8Element = (Element)step8.item(0);
			step8 = step8Element.getChildNodes();
			str_confirm_num= step8.item(0).getNodeValue();

			// step 9
			NodeList step9 = fstElmnt.getElementsByTagName("join_mem_code");
			Element step9Element = (Element)step9.item(0);
			step9 = step9Element.getChildNodes();
			str_join_mem_code= step9.item(0).getNodeValue();

			// step 10
			NodeList step10 = fstElmnt.getElementsByTagName("comnumber");
			Element step10Element = (Element)step10.item(0);
			step10 = step10Element.getChildNodes();
			str_comnumber= step10.item(0).getNodeValue();
			// step 11
			NodeList step11 = fstElmnt.getElementsByTagName("comname");
			Element step11Element = (Element)step11.item(0);
			step11 = step11Element.getChildNodes();
			str_comname= step11.item(0).getNodeValue();
			// step 12
			NodeList step12 = fstElmnt.getElementsByTagName("comaddr");
			Element step12Element = (Element)step12.item(0);
			step12 = step12Element.getChildNodes();
			str_comaddr= step12.item(0).getNodeValue();
			// step 13
			NodeList step13 = fstElmnt.getElementsByTagName("comtel");
			Element step13Element = (Element)step13.item(0);
			step13 = step13Element.getChildNodes();
			str_comtel= step13.item(0).getNodeValue();
			// step 14
			NodeList step14 = fstElmnt.getElementsByTagName("deal_num");
			Element step14Element = (Element)step14.item(0);
			step14 = step14Element.getChildNodes();
			str_deal_num= step14.item(0).getNodeValue();

			if(Intro.DEBUG_MODE){
			}

		}
		catch(Exception e)
		{
			System.out.println("XML Pasing Excpetion = " + e);
			Log.e("Error", "TVersion XML Parsing 오류");
			Toast.makeText(this, "영수증 정보를 가져오지 못했습니다.", Toast.LENGTH_SHORT).show();
			finish(); // 받지 못한 영수증은 미리보기도 출력도 하지 않는다
		}
	}
	/**
	 * Runs after onCreate and on each return to the foreground; when Bluetooth is off it opens the
	 * system enable prompt, whose answer arrives in onActivityResult under REQUEST_ENABLE_BT.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// If BT is not on, request that it be enabled.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A refusal finishes the Activity; acceptance only shows a toast.
		switch (requestCode) {
			case REQUEST_ENABLE_BT:
				if (resultCode == Activity.RESULT_OK){
					Toast.makeText(this, "블루투스를 활성화하였습니다.", Toast.LENGTH_LONG)
							.show();
				}
				else{
					Toast.makeText(this, "블루투스를 활성화하지 못했습니다.", Toast.LENGTH_LONG)
							.show();
					finish();
				}
				break;
		}
		// Runs for every request code, so each return from a started Activity restarts the printer
		// search.
		mBixolonPrinter.findBluetoothPrinters();
	}
}
