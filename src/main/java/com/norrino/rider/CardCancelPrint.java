/*
 * Runs the receipt screen shown after a card cancellation and offers five ways to deliver the
 * receipt: an email or SMS carrying a receipt link, a hand-off back to the delivery main screen, a
 * line-based TCP print request to a host saved in preferences, or Bluetooth printing through
 * BixolonPrinter. On creation it posts the order status in the background, registers a
 * headset-plug receiver and builds the printer object with m_print_Handler as its callback. The
 * Bluetooth path fetches receipt XML into the str_ fields through Preview, formats ListPreview,
 * and prints 4000 ms later through Update on the main thread. The TCP path chains connect,
 * sendMessage and disconnect, while chatThread reads replies and mHandler closes the socket when
 * the server ends the stream.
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
import android.os.AsyncTask;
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
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/*

 매출전표 프린터 출력 모듈

 */
public class CardCancelPrint<Aclass> extends Activity {

    /**
     * strSms and strMail are overwritten on each SMS or email click with the current text of the
     * single edUserStr field, which serves for both a phone number and an email address.
     */
    public String strSms;
    public String strMail;
    /**
     * Receipt id taken from the launching intent's "ConfirmNumber" extra; it is used in the
     * receipt link, the XML request, the TCP PRINT command and the hand-off to
     * BluetoothConnectBixolon.
     */
    private String ConfirmNumber;
    private String UID;
    private String fileName;
    public String GalleryPath;
    public String SignFilename;
    /**
     * Last line received by chatThread, with the literal "ResultOK" replaced by the Korean
     * approval message before it is shown.
     */
    public String tMsg;
    public String MessageHead = "";
    /**
     * The str_ fields are filled one per XML tag by VersionXMLParsing or TVersionXMLParsing and
     * read by Preview; str_confirm_num also acts as the print flag, since a failed parse sets it
     * to null and Update then skips the printer.
     */
    private String str_card_no;
    private String str_deal_date;
    private String str_price2;
    private String str_dmon;
    private String str_price1;
    private String str_m_id;
    private String str_price;
    private String str_purchase_com;
    private String str_confirm_num;
    private String str_join_mem_code;
    private String str_comnumber;
    private String str_comname;
    private String str_comaddr;
    private String str_comtel;
    private String str_deal_num;
    /**
     * Base for the link sent by email and SMS: "receipt.html?myid=" + ConfirmNumber + "_" +
     * Intro.MY_PHONE is appended, so an id "1234" and phone "0101" give a query value of
     * "1234_0101".
     */
    private String CONNECT_URL = "http://a.receipt-service.example/point/";
    /**
     * Static, so every instance shares it; each Preview call overwrites it and Update prints
     * whatever it holds at that moment.
     */
    public static String ListPreview = "";             // 매출전표 리스트 저장
    /**
     * A null socket means no TCP session; btn4 only connects while it is null, and mHandler case 1
     * closes it and sets it back to null so a later click can connect again.
     */
    public Socket cSocket = null;
    /**
     * server and port are reloaded from the "printSetting" preferences on every btn4 click; the
     * field defaults only matter before the first click.
     */
    private String server = "";
    private Integer port = 9090;
    /**
     * streamOut is an auto-flushing PrintWriter, so each println reaches the socket at once;
     * streamIn is captured by chatThread when the thread object is built.
     */
    public PrintWriter streamOut = null;
    public BufferedReader streamIn = null;
    public chatThread cThread = null;
    public String nickName;
    /**
     * Progress dialog shown during Bluetooth printing; only the runnable posted by Update
     * dismisses it.
     */
    private ProgressDialog loagindDialog;
    private EditText strUser;
    /**
     * One-shot timer and task that run Update 4000 ms after the Bluetooth connect call.
     */
    private Timer timer;
    private TimerTask second;

    ImageView imStateAudioPlug;
    /**
     * Static buttons whose clicks switch imStateAudioPlug between the lamp_on and lamp_off
     * backgrounds.
     */
    public static    Button audioIn;      // 오디오 플러그 삽입
    public static    Button audioOut;     // 오디오 플러그 탈거

    /**
     * The generic cast to Aclass is unchecked because of erasure, so a wrong type in
     * CardMain.AActivity or CardCancelSale.CActivity surfaces only when btn3 casts it to Activity;
     * both are read once, when this instance is constructed.
     */
    final Aclass aActivity = (Aclass) CardMain.AActivity;
    final Aclass cActivity = (Aclass) CardCancelSale.CActivity;

    static final int REQUEST_CODE_SELECT_FIRMWARE = Integer.MAX_VALUE;
    static final int RESULT_CODE_SELECT_FIRMWARE = Integer.MAX_VALUE - 1;

    /**
     * These what codes sit at the top of the int range, clear of the small codes m_print_Handler
     * switches on; MESSAGE_END_WORK is posted from case 3/11 and both are only logged.
     */
    static final int MESSAGE_START_WORK = Integer.MAX_VALUE - 2;
    static final int MESSAGE_END_WORK = Integer.MAX_VALUE - 3;

    private AlertDialog mCodePageDialog;
    private AlertDialog mBsCodePageDialog;

    private AlertDialog mPrinterIdDialog;

    private AlertDialog mDirectIoDialog;

    private AlertDialog mPrintDensityDialog;

    private AlertDialog mPrintColorDialog;
    private AlertDialog mPrintSpeedDialog;

    private AlertDialog mPowerSavingModeDialog;

    private AlertDialog mPdf417Dialog;
    private AlertDialog mQrCodeDialog;
    private AlertDialog mMaxiCodeDialog;
    private AlertDialog mDataMatrixDialog;

    /**
     * Static printer shared across instances; each onCreate replaces it with one bound to that
     * instance's m_print_Handler.
     */
    public static BixolonPrinter mBixolonPrinter;

    public static boolean mIsConnected;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Bonded-device snapshot taken once in onCreate and null on hardware without Bluetooth; btn5
     * reads this copy rather than asking the adapter again.
     */
    public static Set<BluetoothDevice> pairedDevices;
    /**
     * Set from the "device_name" bundle entry when m_print_Handler receives what 4.
     */
    private String mConnectedDeviceName = null;

    static final String FIRMWARE_FILE_NAME = "FirmwareFileName";

    /**
     * Broadcast actions this screen sends: the NV key-code action from dispatchMessage case 18 and
     * the bitmap action from m_print_Handler case 9, each with the extras named below.
     */
    static final String ACTION_GET_DEFINEED_NV_IMAGE_KEY_CODES = "com.bixolon.anction.GET_DEFINED_NV_IMAGE_KEY_CODES";
    static final String EXTRA_NAME_NV_KEY_CODES = "NvKeyCodes";

    static final String ACTION_COMPLETE_PROCESS_BITMAP = "com.bixolon.anction.COMPLETE_PROCESS_BITMAP";
    static final String EXTRA_NAME_BITMAP_WIDTH = "BitmapWidth";
    static final String EXTRA_NAME_BITMAP_HEIGHT = "BitmapHeight";
    static final String EXTRA_NAME_BITMAP_PIXELS = "BitmapPixels";



    /**
     * Callback passed to BixolonPrinter; it is built during instance construction with the
     * no-argument Handler constructor, so it delivers on the main looper and may touch views and
     * toasts. It switches on msg.what, mostly logging and toasting, and forwards what 2 to
     * dispatchMessage for status details.
     */
    private final Handler m_print_Handler = new Handler() {
        @SuppressWarnings("incomplete-switch")
        public void handleMessage(Message msg) {
            Log.e("메세지가 들어옴","msg : " + msg);
            switch (msg.what) {
                // The arg1 sub-cases of what 1 only log; no state changes here.
                case 1:
                    switch (msg.arg1) {
                        case 0:
                            Log.e("메세지가 들어옴","msg.arg1 : 0");

                            break;
                        case 1:
                            Log.e("메세지가 들어옴","msg.arg1 : 1");

                            break;
                        case 2:
                            Log.e("메세지가 들어옴","msg.arg1 : 2");

                            break;
                    }
                    break;
                case 2:
                    Log.e("메세지가 들어옴","msg.what : 2");
                    // Inside this anonymous Handler the qualified call reaches the activity's
                    // private dispatchMessage, not Handler.dispatchMessage, so status replies are
                    // decoded by arg1 there.
                    CardCancelPrint.this.dispatchMessage(msg);
                    break;
                case 4:
                    Log.e("메세지가 들어옴","msg.what : 4");
                    mConnectedDeviceName = msg.getData().getString("device_name");
                    Toast.makeText(getApplicationContext(), mConnectedDeviceName, Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    Log.e("메세지가 들어옴","msg.what : 5");
                    Toast.makeText(getApplicationContext(), msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_START_WORK:
                    Log.e("메세지가 들어옴","msg.what : 2147483645");
                    break;
                case MESSAGE_END_WORK:
                    Log.e("메세지가 들어옴","msg.what : 2147483644");
                    break;
                case 8:
                    Log.e("메세지가 들어옴","msg.what : 8");
                    Toast.makeText(getApplicationContext(), "Complete to print", Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    Log.e("메세지가 들어옴","msg.what : 7");
                    if (msg.obj == null) {
                        Toast.makeText(getApplicationContext(), "No paired device", Toast.LENGTH_SHORT).show();
                    } else {
                        // msg.obj is cast without a check to a set of BluetoothDevice and passed
                        // to DialogManager.showBluetoothDialog.
                        DialogManager.showBluetoothDialog(CardCancelPrint.this, (Set<BluetoothDevice>) msg.obj);
                    }
                    break;
                case 12:
                    Log.e("메세지가 들어옴","msg.what : 12");
                    // The null toast does not end this case: showNetworkDialog is reached with
                    // msg.obj whether or not it is null.
                    if (msg.obj == null) {
                        Toast.makeText(getApplicationContext(), "No connectable device", Toast.LENGTH_SHORT).show();

                    }

                    DialogManager.showNetworkDialog(CardCancelPrint.this, (Set) msg.obj);
                    break;
                case 9:
                    Log.e("메세지가 들어옴","msg.what : 9");
                    String text = "Complete to process bitmap.";
                    // Width arrives in arg1 and height in arg2; the broadcast is sent only when
                    // "mono_pixels" is present, while the completion toast is always shown.
                    byte[] monoPixels = msg.getData().getByteArray("mono_pixels");

                    if (monoPixels != null) {
                        Intent intent = new Intent();
                        intent.setAction(ACTION_COMPLETE_PROCESS_BITMAP);
                        intent.putExtra(EXTRA_NAME_BITMAP_WIDTH, msg.arg1);
                        intent.putExtra(EXTRA_NAME_BITMAP_HEIGHT, msg.arg2);
                        intent.putExtra(EXTRA_NAME_BITMAP_PIXELS, monoPixels);
                        sendBroadcast(intent);
                    }
                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    switch (msg.arg1) {
                        case 10:
                            Log.e("메세지가 들어옴","msg.arg110");
                            Bundle data = msg.getData();
                            Toast.makeText(getApplicationContext(), data.getString("code_page"), Toast.LENGTH_SHORT).show();
                            break;
                        case 11:
                            Log.e("메세지가 들어옴","msg.arg1 : 11");
                            // Posts MESSAGE_END_WORK back to this same handler, where it is only
                            // logged.
                            m_print_Handler.obtainMessage(MESSAGE_END_WORK).sendToTarget();

                            Toast.makeText(getApplicationContext(), "Complete to set double byte font.", Toast.LENGTH_SHORT).show();
                            break;
                        case 19:
                            Log.e("메세지가 들어옴","msg.arg1 : 19");
                            // After an NV image is defined or removed, the key codes are requested
                            // again; the reply is rebroadcast by dispatchMessage's arg1 18 branch.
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
                            // The printer is disconnected once the firmware download completes,
                            // which is why the toast asks for a reboot.
                            mBixolonPrinter.disconnect();

                            Toast.makeText(getApplicationContext(), "Complete to download firmware.\nPlease reboot the printer.", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
            }
        }
    };


    /**
     * Sets the shared title and Intro.CurrentPage, wires every button, reads ConfirmNumber and
     * creates the printer; nothing prints until btn4 or btn5 is clicked.
     */
    public void onCreate(Bundle savedInstanceState) {
        CardMain.TOPTITLE = "영수증발급";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_cancel_print);

        Intro.CurrentPage = "card_cancel_print";

        TextView Notification01 = (TextView) findViewById(R.id.Notification01);
        TextView Notification02 = (TextView) findViewById(R.id.Notification02);

        // * SpannableStringBuilder사용시 적용할부분
        SpannableStringBuilder sp = new SpannableStringBuilder("메세지전송버튼");
        // Both labels are colored red across their full length; SPAN_EXCLUSIVE_EXCLUSIVE keeps the
        // span from growing over text inserted at either edge, so only the label words stay red
        // once appended.
        SpannableStringBuilder sq = new SpannableStringBuilder("이메일 전송");

        //* 글자의 길이를 구한다.
        int splength = sp.length();
        int sqlength = sq.length();

        //* 값들을 세팅한다
        sp.setSpan(new ForegroundColorSpan(Color.RED), 0, splength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sq.setSpan(new ForegroundColorSpan(Color.RED), 0, sqlength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        /*************************************************
         주문 처리 상태 전송
         *************************************************/

        try {
            // The status POST runs on an AsyncTask thread; any exception thrown while starting it
            // is ignored and the screen continues.
            SendPost sendPost = new SendPost();
            sendPost.execute();
        } catch (Exception e) {
        }


   /*************************************************
    오디오 플러그
    *************************************************/

        // 헤드셋 연결 상태를 받기 위한 Receiver를 Intent Filter와 함께 동적으로 등록 한다.
        try {
            // Listens for the headset plug broadcast through HeadSetBroadCastReceiver; failures
            // during registration are ignored.
            IntentFilter receiverFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
            HeadSetBroadCastReceiver receiver = new HeadSetBroadCastReceiver();
            registerReceiver(receiver, receiverFilter);
        } catch (Exception e) {
        }

        // 오디오 플러그
        imStateAudioPlug = (ImageView) findViewById(R.id.imStateAudioPlug);
        // The two buttons only switch the lamp image; they do not read any headset state.
        audioIn = (Button) findViewById(R.id.AudioIn);
        audioOut = (Button) findViewById(R.id.AudioOut);

        audioIn.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                imStateAudioPlug.setBackgroundResource(R.drawable.lamp_on);
            }
        });

        audioOut.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                imStateAudioPlug.setBackgroundResource(R.drawable.lamp_off);
            }
        });

        Notification01.setText("*고객의 핸드폰번호를 입력하시고  ");
        Notification01.append(sp);
        Notification01.append("을 누르세요.");
        Notification02.setText("*혹은 ");
        Notification02.append(sq);
        Notification02.append("을 누른후 메일보내기하시면 됩니다.");

        Intent intent = getIntent();
        // The extra must be supplied: btn4 calls trim() on it and the XML requests URL-encode it.
        ConfirmNumber = intent.getStringExtra("ConfirmNumber");


        /*************************************************
         기본 생성값 - 블루투스
         *************************************************/

        File rootsd = Environment.getExternalStorageDirectory();
        // Target folder for Down, formed as the external storage root plus "/DCIM".
        GalleryPath = new File(rootsd.getAbsolutePath() + "/DCIM").getAbsolutePath();

        // Devices paired after this line are not seen until the activity is created again.
        pairedDevices = BluetoothAdapter.getDefaultAdapter() == null ? null : BluetoothAdapter.getDefaultAdapter().getBondedDevices(); // 블루투스가 없는 기기는 null

        // Passing m_print_Handler routes every printer event of this instance to the switch above.
        mBixolonPrinter = new BixolonPrinter(this, m_print_Handler, null);


        /*************************************************
         클릭 - 이메일
         *************************************************/
        ImageButton btn1 = (ImageButton) findViewById(R.id.imageButton1);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field is looked up again on each click, so the text at click time is used.
                strUser = (EditText) findViewById(R.id.edUserStr);
                strMail = strUser.getText().toString();

                // EXTRA_EMAIL takes a String array, hence the one-element array; the body is the
                // receipt link plus a Korean note that the receipt can be printed there, and the
                // chooser lets the user pick an email app.
                final Intent it = new Intent(Intent.ACTION_SEND);
                it.putExtra(Intent.EXTRA_EMAIL, new String[] { strMail });
                it.putExtra(Intent.EXTRA_TEXT, CONNECT_URL + "receipt.html?myid=" + ConfirmNumber + "_" + Intro.MY_PHONE + " 에서 영수증 출력이 가능합니다.");
                it.setType("text/plain");
                startActivity(Intent.createChooser(it, "Choose Email Client"));
            }
        });

        ImageButton btn2 = (ImageButton) findViewById(R.id.imageButton2);
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                strUser = (EditText) findViewById(R.id.edUserStr);
                strSms = strUser.getText().toString();

                // The smsto: URI prefills the recipient and "sms_body" prefills the text; the
                // message app opens and the user still sends it.
                Uri uri = Uri.parse("smsto:" + strSms);
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                it.putExtra("sms_body", CONNECT_URL + "receipt.html?myid=" + ConfirmNumber + "_" + Intro.MY_PHONE + " 에서 영수증 출력이 가능합니다.");
                startActivity(it);

            }
        });

        ImageButton btn3 = (ImageButton) findViewById(R.id.imageButton3);
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the pay type, finishes both earlier activities and this one, then sets
                // OrderTypes and calls btnReload on MainActivity.mContext; if any cast or call
                // throws, the rest of the sequence is skipped and only a log line remains.
                try {
                    // 배달앱으로 이동
                    Intro.badalResult_PayType = "3";

                    ((Activity) aActivity).finish();
                    ((Activity) cActivity).finish();
                    finish();
                    MainActivity.OrderTypes = 1;

                    ((MainActivity) MainActivity.mContext).btnReload();
                } catch (Exception e) {
                    Log.e("배달앱으로 넘기는것 오류", e.toString());
                }
            }
        });


        /*************************************************
         클릭 - 네트워크
         *************************************************/
        ImageButton btn4 = (ImageButton) findViewById(R.id.imageButton4);
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Preferences are read on every click, so settings saved elsewhere apply without a
                // restart; a non-numeric saved port makes parseInt throw.
                SharedPreferences printSetting = getSharedPreferences("printSetting", MODE_PRIVATE);
                server = printSetting.getString("SET_ip", "");
                port = Integer.parseInt(printSetting.getString("SET_port", "9090"));

                Log.e("값불러오기", "server :" + server);

                if (!server.equals("")) {
                    Log.e("값불러오기", "port :" + String.valueOf(port));
                    Log.e("저장된 IP가져오기", "server :" + server + "port :" + String.valueOf(port));

                    // Runs the whole TCP exchange in one click: connect sends "CONN|" + phone,
                    // then "PRINT|" plus the trimmed id is sent, so " 1234 " becomes "PRINT|1234",
                    // and disconnect half-closes the socket; chatThread keeps reading until the
                    // server ends the stream.
                    if (cSocket == null) {
                        nickName = Intro.MY_PHONE;
                        logger("접속중입니다...");
                        connect(server, port, nickName);
                        logger("접속되었습니다...");
                        sendMessage("PRINT|" + ConfirmNumber.trim());

                        disconnect();
                    }
                } else {
                    Toast.makeText(CardCancelPrint.this, "이용안내 - 환경설정 에서 IP와 PORT를 설정해 주세요", Toast.LENGTH_SHORT).show();
                }
            }
        });

        /*************************************************
         클릭 - 블루투스
         *************************************************/
        ImageButton btn5 = (ImageButton) findViewById(R.id.imageButton5);
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without an adapter the user is sent to BluetoothConnectBixolon with the id and
                // this screen closes.
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                if (mBluetoothAdapter == null) {
                    Log.e("블루투스 페어링이 안됨", "pairedDevices : " + pairedDevices);

                    Intent i = new Intent(CardCancelPrint.this, BluetoothConnectBixolon.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("ConfirmNumber", ConfirmNumber);
                    startActivity(i);
                    finish();


                } else {

                    // 페어링된 장치가 있는지 확인합니다.
                    String items = "";
                    // items ends up as the address of the first bonded device, or stays empty when
                    // there is none.
                    String pairedAddresses = "";
                    if (pairedDevices.size() > 0) {
                        // A set's toString prints its members inside brackets with ", "
                        // separators, and BluetoothDevice prints as its address, so a two-device
                        // set "[X, Y]" becomes "X,Y" and the split yields X and Y.
                        pairedAddresses = (pairedDevices.toString().replace("[", "").replace("]", "").replace(" ", ""));

                        Log.e("", "aa : " + pairedAddresses);
                        for (int i = 0; i < pairedDevices.size(); i++) {
                            String[] data = pairedAddresses.split(",");
                            Log.e("추출중------------------", "" + data[i]);
                            // The loop stops at the first non-empty entry, so only one device is
                            // ever chosen.
                            if (!data[i].equalsIgnoreCase("")) {
                                Log.e("걸렸다", "" + data[i]);
                                items = data[i];
                                break;
                            }
                        }
                    }

                    // An empty result also leads to the pairing screen, the same way as a missing
                    // adapter.
                    if (items.equals("")) {

                        Log.e("블루투스 페어링이 안됨", "pairedDevices : " + pairedDevices);

                        Intent i = new Intent(CardCancelPrint.this, BluetoothConnectBixolon.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("ConfirmNumber", ConfirmNumber);
                        startActivity(i);
                        finish();

                    } else {
                        // The indeterminate dialog blocks the screen until Update's runnable
                        // dismisses it.
                        loagindDialog = ProgressDialog.show(CardCancelPrint.this, "출력중",
                                "Loading, Please wait...", true);

                        items = items.replace("[", "").replace("]", "");
                        Log.e("블루투스 페어링이 됨", "items : " + items);
                        // The connect call is followed at once by Preview, which fetches and
                        // formats the receipt on this thread; Update then runs 4000 ms later on
                        // the Timer thread and posts the printing to the main thread.
                        mBixolonPrinter.connect(items);
                        Preview();

                        second = new TimerTask() {
                            @Override
                            public void run() {
                                Log.d("Test", "Timer start");
                                Update();
                            }
                        };

                        timer = new Timer();
                        timer.schedule(second, 4000);


                    }

                }

            }
        });

    }

    /*************************************************
     상태 - SMS발송
     *************************************************/
    private void sendSMS(final String phoneNumber, String message) {
        // Registers two fresh receivers on each call, one for the sent result and one for
        // delivery, then sends the text through the default SmsManager; both PendingIntents use
        // request code 0 and no flags.
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";
        Log.d("DEBUG", "debug2");

        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), 0);

        // 내가 만든 메시지가 전송이 되었을때(Sent이 왔을 때 하는 행동을 정의한다.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {

                // The result code is the one the SMS service set when it fired sentPI; each known
                // error code gets its own toast and any other code is ignored.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:

                        Toast.makeText(getBaseContext(), "SMS를 발송하였습니다.", Toast.LENGTH_SHORT).show();
                        // SENT SMS message successfully;
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Toast.makeText(getBaseContext(), "Generic failure", Toast.LENGTH_SHORT).show();

                        // Failed to send SMS message;
                        break;

                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Toast.makeText(getBaseContext(), "No service", Toast.LENGTH_SHORT).show();
                        // Failed to send SMS message;
                        break;

                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        Toast.makeText(getBaseContext(), "Null PDU", Toast.LENGTH_SHORT).show();
                        // Failed to send SMS message;
                        break;

                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Toast.makeText(getBaseContext(), "Radio off", Toast.LENGTH_SHORT).show();
                        // Failed to send SMS message;
                        break;

                    default:

                        break;
                }

            }
        }, new IntentFilter(SENT));

        Log.d("DEBUG", "debug3");

        // 내가 만든 메시지가 도착 되었을때
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // On the delivery report only RESULT_OK and RESULT_CANCELED produce a toast.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        // SMS delivered successfully;
                        Toast.makeText(getBaseContext(), "SMS delivered", Toast.LENGTH_SHORT).show();
                        break;
                    case Activity.RESULT_CANCELED:
                        // SMS not delivered;
                        Toast.makeText(getBaseContext(), "SMS not delivered", Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        break;
                }
            }
        }, new IntentFilter(DELIVERED));

        Log.d("DEBUG", "debug3");
        // 실제 메시지를 보내는 부분

        SmsManager sms = SmsManager.getDefault();

        // A null service-center address makes SmsManager use the default one.
        sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
    }

        /*************************************************
         네트워크 - 주문 처리 상태(call_process) 전송
         *************************************************/
    private class SendPost extends AsyncTask<Void, Void, String> {

        /**
         * doInBackground runs executeClient off the main thread; onPostExecute ignores the result,
         * so the outcome is never shown to the user.
         */
        @Override
        protected String doInBackground(Void... voids) {

            return executeClient();
        }

        @Override
        protected void onPostExecute(String result) {
        }

        /**
         * Builds the form fields mode, call_process "8", admin_tel, order_buy_type_real, rider_id
         * and pay_price, posts them to Intro.TUrl + "/orders_query.php" and returns null when the
         * request fails.
         */
        public String executeClient() {

            ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();

            String admin_tel = Intro.MyPhoneNumber;
            String BuyType = "3";

            // order_buy_type_real is "3" by default and "0" only when badalResult_value equals
            // "040", ignoring case.
            if (Intro.badalResult_value.equalsIgnoreCase("040")) BuyType = "0";
            post.add(new BasicNameValuePair("mode", "app_call_ok"));
            post.add(new BasicNameValuePair("call_process", "8"));
            post.add(new BasicNameValuePair("admin_tel", admin_tel));
            post.add(new BasicNameValuePair("order_buy_type_real", BuyType));
            post.add(new BasicNameValuePair("rider_id", Intro.LOGIN_ID));
            post.add(new BasicNameValuePair("pay_price", Intro.badalResult_Pay)); // 결제요금전송

            HttpClient client = new DefaultHttpClient();

            //각각의 연결타임아웃과 읽기시간을 5초로 맞춘다.
            final HttpParams httpParams = client.getParams();
            // Connection and read timeouts are both 5000 ms, so a server that does not answer ends
            // the task after about five seconds with an IOException and a null return.
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setSoTimeout(httpParams, 5000);
            Log.d("whichButton==>", Intro.TUrl + "/orders_query.php" + post.toString());
            HttpPost httpPost = new HttpPost(Intro.TUrl + "/orders_query.php");

            try {
                // The form is sent URL-encoded as UTF-8.
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(post, "UTF-8");
                httpPost.setEntity(entity);
                client.execute(httpPost);
                // The returned value is the charset of the request entity built above; the
                // response body is not read.
                return EntityUtils.getContentCharSet(entity);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

        /*************************************************
    			승인번호를 POST로 전송하고 응답을 읽음
    		*************************************************/

    private void PutData(String strConfirmNumber) {

        // Posts "myid=" plus the id as a form body in EUC-KR and reads the reply, also as EUC-KR,
        // line by line into buff; the lines are joined without separators and any IOException is
        // only logged.
        try {

            URL url = new URL("http://p.receipt-host.example/");

            HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();

            httpURLCon.setDefaultUseCaches(false);
            httpURLCon.setDoInput(true);
            httpURLCon.setDoOutput(true);
            httpURLCon.setRequestMethod("POST");
            httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");

            StringBuffer sb = new StringBuffer();
            sb.append("myid" + "=" + strConfirmNumber);

            PrintWriter pw = new PrintWriter(new OutputStreamWriter(httpURLCon.getOutputStream(), "EUC-KR"));

            pw.write(sb.toString());
            pw.flush();

            // Asking for the input stream completes the request and waits for the server's reply.
            BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "EUC-KR"));

            StringBuilder buff = new StringBuilder();

            while (true) {

                String line = bf.readLine();
                if (line == null)
                    break;
                buff.append(line);
            }

        } catch (IOException ex) {

            Log.d("PostData", "PostData1 에러");
            ex.printStackTrace();

        }
    }

    /**
     * Fills the str_ fields from the card endpoint when CardPrint.PuchaseYN is "0" and from the
     * cash endpoint otherwise, then formats them into ListPreview as labelled lines ending with a
     * "for approval cancellation" marker.
     */
    private void Preview() {

        if (CardPrint.PuchaseYN.equals("0")) {
            VersionXMLParsing(ConfirmNumber);
            Log.e("", "VersionXMLParsing");
        } else {
            TVersionXMLParsing(ConfirmNumber);
            Log.e("", "TVersionXMLParsing");
        }

        // String concatenation turns an unset field into the text "null"; after a partial parse
        // failure, fields read before the failing tag hold new values and the rest keep earlier
        // ones.
        StringBuffer sb = new StringBuffer();
        sb.append("카드번호" + " :" + str_card_no + "\n");
        sb.append("판매일시" + "  :" + str_deal_date + "\n");
        sb.append("금액" + "  :" + str_price2 + "\n");
        sb.append("할부" + " :" + str_dmon + "\n");
        sb.append("부가세" + " :" + str_price1 + "\n");
        sb.append("단말기번호" + " :" + str_m_id + "\n");
        sb.append("합계금액" + " :" + str_price + "\n");
        sb.append("매입사" + " :" + str_purchase_com + "\n");
        sb.append("승인번호" + " :" + str_confirm_num + "\n\n");

        sb.append("--------------------------" + "\n\n");
        sb.append("가맹점번호" + " :" + str_join_mem_code + "\n");
        sb.append("사업자번호" + " :" + str_comnumber + "\n");
        sb.append("가맹점 명" + " :" + str_comname + "\n");
        sb.append("가맹점 주소" + " :" + str_comaddr + "\n");
        sb.append("가맹점 전화번호" + " :" + str_comtel + "\n");
        sb.append("전표번호" + " :" + str_deal_num + "\n");
        sb.append("구분" + " :" + "   승인취소용" + "\n");

        ListPreview = sb.toString();

    }

    /**
     * With a socket still open, a disconnect notice is sent and the output half-closed before the
     * activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (cSocket != null) {
            sendMessage("DISC|" + nickName);
            disconnect();
        }
        super.onDestroy();
    }

    /**
     * Opens the socket, wraps its streams, announces the user with "CONN|" and only then starts
     * chatThread; the thread copies streamIn when it is built, so the streams must exist before it
     * is created. On failure the fields stay as they were and a toast is shown.
     */
    public void connect(String server, int port, String user) {
        // 서버 접속 시도
        try {

            cSocket = new Socket(server, port);

            streamOut = new PrintWriter(cSocket.getOutputStream(), true);
            // The reader uses the platform default charset for the server's replies.
            streamIn = new BufferedReader(new InputStreamReader(cSocket.getInputStream()));
            sendMessage("CONN|" + user);
            cThread = new chatThread();
            cThread.start();
        } catch (Exception e) {
            logger("접속이 제대로 이루어 지지 않았습니다.");
            Toast.makeText(this, "접속이 제대로 이루어 지지 않았습니다.", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Sends "DISC|" + nickName and shuts down only the output side, so chatThread can still read
     * replies until the server closes; with a null socket the exception is caught and logged.
     */
    public void disconnect() {
        // 접속 종료시도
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

    private void sendMessage(String MSG) {
        // Writer를 통해 서버로 메시지 보냄
        try {
            // With streamOut null, as after a failed connect, the NullPointerException lands in
            // the catch; PrintWriter itself does not throw on write errors.
            streamOut.println(MSG);
        } catch (Exception ex) {
            logger(ex.toString());
        }
    }

    private void logger(String MSG) {
        // 로그생성
        Log.d("읽어온값", MSG);
    }

    /**
     * Reader thread for the TCP session: each line is toasted on the UI thread and sent to
     * mHandler as what 0; end of stream or the server's "# [" + nickName + "] Out" line sends what
     * 1, which closes the socket.
     */
    class chatThread extends Thread {
        private boolean flag = false;
        private BufferedReader in = streamIn; // 접속한 소켓에서 읽는다

        public void run() {
            try {
                while (!flag) {
                    // A new Message is built for each line because a message handed to sendMessage
                    // belongs to the queue and cannot be reused.
                    Message msg = new Message();
                    msg.what = 0;

                    String msgs = in.readLine();
                    // readLine returns null once the server has closed its side, which ends the
                    // loop after asking mHandler to close the socket.
                    if (msgs == null) { // 서버가 접속을 끊었으면 소켓을 닫는다
                        mHandler.sendEmptyMessage(1);
                        break;
                    }

                    if ("ResultOK".equals(msgs)) {
                        tMsg = "정상 승인되었습니다.";
                    } else {
                        tMsg = msgs;
                    }

                    msgs = tMsg;

                    // 다음줄은 수신된 문자열 데이터를 화면에 표시해 주기 위한 코드입니다.
                    // 스레드 내에서는 화면을 제어할 수 없으므로 핸들러를 사용해야 합니다^^
                    msg.obj = msgs;

                    final String toastText = msgs;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CardCancelPrint.this, toastText, Toast.LENGTH_LONG).show();
                        }
                    });
                    mHandler.sendMessage(msg);

                    // The check runs on the mapped text; with nickName "0101" the loop stops on
                    // the line "# [0101] Out".
                    if (msgs.equals("# [" + nickName + "] Out")) {
                        flag = true;

                        msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                }
            } catch (Exception e) {

                // Read errors, such as the socket being closed under the thread, end the loop with
                // only a log line.
                logger(e.getMessage());
            }
        }
    }

    /**
     * Built on the main thread during construction, so chatThread uses it to move socket cleanup
     * onto that thread; what 0 logs the line and what 1 closes the socket and sets it back to
     * null.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    logger(msg.obj.toString());
                    break;
                case 1:
                    try {
                        // If cSocket is already null or close fails, the catch logs the error and
                        // also finishes the activity.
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
     * Called from the Timer thread; it posts the printing to handler so that the printer calls and
     * the dialog dismissal run on the main thread.
     */
    protected void Update() {


        Runnable updater = new Runnable() {
            public void run() {

                Log.e("","출력 시작----------------------------------------");
                // The header goes out through printDotMatrixText and the body through printText,
                // followed by three line feeds and a paper cut.
                if (str_confirm_num != null) { // 받지 못한 영수증은 출력하지 않는다
                    mBixolonPrinter.printDotMatrixText("매출표(고객용)\n\n", 1, 0, 16, false);
                    mBixolonPrinter.printText(ListPreview, 0, 0, 0, false);
                    mBixolonPrinter.lineFeed(3, false);
                    mBixolonPrinter.cutPaper(true);
                }


                Log.e("","출력 끝----------------------------------------");


                // The printer is disconnected and the dialog dismissed whether or not anything was
                // printed.
                mBixolonPrinter.disconnect();
                loagindDialog.dismiss();

            }

        };

        handler.post(updater);
    }

    /**
     * Created during construction on the main thread, so posts from Update run there; field
     * initialization happens before any click can reach Update.
     */
    private final Handler handler = new Handler();

    /**
     * Downloads the card receipt as XML for the URL-encoded id and takes the first Data element;
     * for each tag it reads the first child node of the first match, so <card_no>X</card_no> gives
     * str_card_no "X".
     */
    public void VersionXMLParsing(String ConfirmNumber) {

        try {
            URL url = new URL("http://a.receipt-service.example/point/receipt_print2.php?myid=" + URLEncoder.encode(ConfirmNumber, "UTF-8"));

            Log.e("VersionXMLParsing ---- >", "http://a.receipt-service.example/point/receipt_print2.php?myid=" + ConfirmNumber);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();

            Document doc = db.parse(new InputSource(url.openStream()));
            // normalize merges adjacent text nodes, so item(0) holds an element's whole text
            // rather than a fragment.
            doc.getDocumentElement().normalize();

            NodeList nodeList = doc.getElementsByTagName("Data");

            Node node = nodeList.item(0);

            Element fstElmnt = (Element) node;

            // A missing tag, an empty element or a missing Data element makes one of these lookups
            // throw a NullPointerException, which ends parsing in the catch below.
            NodeList step0 = fstElmnt.getElementsByTagName("card_no");
            Element step0Element = (Element) step0.item(0);
            step0 = step0Element.getChildNodes();
            str_card_no = step0.item(0).getNodeValue();

            NodeList step1 = fstElmnt.getElementsByTagName("deal_date");
            Element step1Element = (Element) step1.item(0);
            step1 = step1Element.getChildNodes();
            str_deal_date = step1.item(0).getNodeValue();

            NodeList step2 = fstElmnt.getElementsByTagName("price2");
            Element step2Element = (Element) step2.item(0);
            step2 = step2Element.getChildNodes();
            str_price2 = step2.item(0).getNodeValue();

            NodeList step3 = fstElmnt.getElementsByTagName("dmon");
            Element step3Element = (Element) step3.item(0);
            step3 = step3Element.getChildNodes();
            str_dmon = step3.item(0).getNodeValue();

            NodeList step4 = fstElmnt.getElementsByTagName("price1");
            Element step4Element = (Element) step4.item(0);
            step4 = step4Element.getChildNodes();
            str_price1 = step4.item(0).getNodeValue();

            NodeList step5 = fstElmnt.getElementsByTagName("m_id");
            Element step5Element = (Element) step5.item(0);
            step5 = step5Element.getChildNodes();
            str_m_id = step5.item(0).getNodeValue();

            NodeList step6 = fstElmnt.getElementsByTagName("price");
            Element step6Element = (Element) step6.item(0);
            step6 = step6Element.getChildNodes();
            str_price = step6.item(0).getNodeValue();

            NodeList step7 = fstElmnt.getElementsByTagName("purchase_com");
            Element step7Element = (Element) step7.item(0);
            step7 = step7Element.getChildNodes();
            str_purchase_com = step7.item(0).getNodeValue();

            NodeList step8 = fstElmnt.getElementsByTagName("confirm_num");
            Element step8Element = (Element) step8.item(0);
            step8 = step8Element.getChildNodes();
            str_confirm_num = step8.item(0).getNodeValue();

            NodeList step9 = fstElmnt.getElementsByTagName("join_mem_code");
            Element step9Element = (Element) step9.item(0);
            step9 = step9Element.getChildNodes();
            str_join_mem_code = step9.item(0).getNodeValue();

            NodeList step10 = fstElmnt.getElementsByTagName("comnumber");
            Element step10Element = (Element) step10.item(0);
            step10 = step10Element.getChildNodes();
            str_comnumber = step10.item(0).getNodeValue();

            NodeList step11 = fstElmnt.getElementsByTagName("comname");
            Element step11Element = (Element) step11.item(0);
            step11 = step11Element.getChildNodes();
            str_comname = step11.item(0).getNodeValue();

            NodeList step12 = fstElmnt.getElementsByTagName("comaddr");
            Element step12Element = (Element) step12.item(0);
            step12 = step12Element.getChildNodes();
            str_comaddr = step12.item(0).getNodeValue();

            NodeList step13 = fstElmnt.getElementsByTagName("comtel");
            Element step13Element = (Element) step13.item(0);
            step13 = step13Element.getChildNodes();
            str_comtel = step13.item(0).getNodeValue();

            NodeList step14 = fstElmnt.getElementsByTagName("deal_num");
            Element step14Element = (Element) step14.item(0);
            step14 = step14Element.getChildNodes();
            str_deal_num = step14.item(0).getNodeValue();

            Log.e("VersionXMLParsing", "" + str_card_no + "" + str_deal_date + "" + str_price2 + "" + str_dmon + ""
                    + str_price1 + "" + str_m_id + "" + str_price + "" + str_purchase_com + "" + str_confirm_num + ""
                    + str_join_mem_code + "" + str_comnumber + "" + str_comname + "" + str_comaddr + "" + str_comtel
                    + "" + str_deal_num + "");

            if (Intro.DEBUG_MODE)
                ;

        } catch (Exception e) {
            // The failure toast is shown from the calling thread, the main thread on the btn5
            // path.
            System.out.println("XML Pasing Excpetion = " + e);
            Log.e("Error", "Version XML Parsing 오류");
            Toast.makeText(this, "영수증 정보를 가져오지 못했습니다.", Toast.LENGTH_SHORT).show();
            str_confirm_num = null; // 받지 못한 영수증: Update()가 출력하지 않는다
        }
    }

    /**
     * Same field mapping as VersionXMLParsing but reads the cash receipt endpoint and skips the
     * summary log; a failure likewise clears str_confirm_num.
     */
    public void TVersionXMLParsing(String ConfirmNumber) {
        try {
            URL url = new URL("http://a.receipt-service.example/point/receipt_cash_print2.php?myid=" + URLEncoder.encode(ConfirmNumber, "UTF-8"));

            Log.e("TVersionXMLParsing ---- >", "http://a.receipt-service.example/point/receipt_cash_print2.php?myid=" + ConfirmNumber);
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
            str_card_no = step0.item(0).getNodeValue();

            NodeList step1 = fstElmnt.getElementsByTagName("deal_date");
            Element step1Element = (Element) step1.item(0);
            step1 = step1Element.getChildNodes();
            str_deal_date = step1.item(0).getNodeValue();

            NodeList step2 = fstElmnt.getElementsByTagName("price2");
            Element step2Element = (Element) step2.item(0);
            step2 = step2Element.getChildNodes();
            str_price2 = step2.item(0).getNodeValue();

            NodeList step3 = fstElmnt.getElementsByTagName("dmon");
            Element step3Element = (Element) step3.item(0);
            step3 = step3Element.getChildNodes();
            str_dmon = step3.item(0).getNodeValue();

            NodeList step4 = fstElmnt.getElementsByTagName("price1");
            Element step4Element = (Element) step4.item(0);
            step4 = step4Element.getChildNodes();
            str_price1 = step4.item(0).getNodeValue();

            NodeList step5 = fstElmnt.getElementsByTagName("m_id");
            Element step5Element = (Element) step5.item(0);
            step5 = step5Element.getChildNodes();
            str_m_id = step5.item(0).getNodeValue();

            NodeList step6 = fstElmnt.getElementsByTagName("price");
            Element step6Element = (Element) step6.item(0);
            step6 = step6Element.getChildNodes();
            str_price = step6.item(0).getNodeValue();

            NodeList step7 = fstElmnt.getElementsByTagName("purchase_com");
            Element step7Element = (Element) step7.item(0);
            step7 = step7Element.getChildNodes();
            str_purchase_com = step7.item(0).getNodeValue();

            NodeList step8 = fstElmnt.getElementsByTagName("confirm_num");
            Element step8Element = (Element) step8.item(0);
            step8 = step8Element.getChildNodes();
            str_confirm_num = step8.item(0).getNodeValue();

            NodeList step9 = fstElmnt.getElementsByTagName("join_mem_code");
            Element step9Element = (Element) step9.item(0);
            step9 = step9Element.getChildNodes();
            str_join_mem_code = step9.item(0).getNodeValue();

            NodeList step10 = fstElmnt.getElementsByTagName("comnumber");
            Element step10Element = (Element) step10.item(0);
            step10 = step10Element.getChildNodes();
            str_comnumber = step10.item(0).getNodeValue();

            NodeList step11 = fstElmnt.getElementsByTagName("comname");
            Element step11Element = (Element) step11.item(0);
            step11 = step11Element.getChildNodes();
            str_comname = step11.item(0).getNodeValue();

            NodeList step12 = fstElmnt.getElementsByTagName("comaddr");
            Element step12Element = (Element) step12.item(0);
            step12 = step12Element.getChildNodes();
            str_comaddr = step12.item(0).getNodeValue();

            NodeList step13 = fstElmnt.getElementsByTagName("comtel");
            Element step13Element = (Element) step13.item(0);
            step13 = step13Element.getChildNodes();
            str_comtel = step13.item(0).getNodeValue();

            NodeList step14 = fstElmnt.getElementsByTagName("deal_num");
            Element step14Element = (Element) step14.item(0);
            step14 = step14Element.getChildNodes();
            str_deal_num = step14.item(0).getNodeValue();

            if (Intro.DEBUG_MODE)
                ;

        } catch (Exception e) {
            System.out.println("XML Pasing Excpetion = " + e);
            Log.e("Error", "TVersion XML Parsing 오류");
            Toast.makeText(this, "영수증 정보를 가져오지 못했습니다.", Toast.LENGTH_SHORT).show();
            str_confirm_num = null; // 받지 못한 영수증: Update()가 출력하지 않는다
        }
    }

    /**
     * Downloads strURL into GalleryPath under strFilename and then asks the media scanner to index
     * the file; any failure is only printed.
     */
    public void Down(String strURL, String strFilename) {

        try {
            String FileName = GalleryPath + "/" + strFilename;
            InputStream inputStream = new URL(strURL).openStream();
            File file = new File(FileName);
            OutputStream out = new FileOutputStream(file);

            // saveRemoteFile closes neither stream; the output is closed here after the copy.
            saveRemoteFile(inputStream, out);
            out.close();

            // 갤러리에 추가되도록
            new MediaScannerConnection.MediaScannerConnectionClient() {
                // The anonymous client is not kept in any field; its instance initializer connects
                // at construction, onMediaScannerConnected scans the saved path, and
                // onScanCompleted disconnects.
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

    /* 스트림 내용을 파일로 저장하는 메소드*/
    public void saveRemoteFile(java.io.InputStream is, java.io.OutputStream os) throws IOException {
        // Copies one byte per read() call until read returns -1 and then flushes; an empty stream
        // produces an empty file.
        while (true) {
            int c = is.read();
            if (c == -1) {
                break;
            }
            os.write(c);
        }
        os.flush();
    }


    /**
     * Decodes printer status replies forwarded from m_print_Handler what 2: arg1 selects the kind
     * of reply and arg2 carries its value or bit flags, and each branch shows a toast or sends a
     * broadcast.
     */
    private void dispatchMessage(Message msg) {
        Log.e("dispatchMessage","msg : " + msg);
        switch (msg.arg1) {
            case 2:
                // An arg2 of 0 shows "No error"; otherwise each bit mask is checked on its own.
                if (msg.arg2 == 0) {
                    Log.e("dispatchMessage","msg.arg2 : " + msg);
                    Toast.makeText(getApplicationContext(), "No error", Toast.LENGTH_SHORT).show();
                } else {
                    StringBuffer buffer = new StringBuffer();
                    // 커버 열림
                    if ((msg.arg2 & 0x04) == 0x04) {
                        Log.e("dispatchMessage","msg.arg2 : " + msg);
                        buffer.append("Cover is open.\n");
                    }
                    // Paper end sensor: paper not present.
                    if ((msg.arg2 & 0x60) == 0x60) {
                        // Both bits of 0x60 must be set: arg2 0x64 appends both lines, while 0x20
                        // alone appends neither and an empty toast is shown.
                        Log.e("dispatchMessage","msg.arg2 : " + msg);
                        buffer.append("Paper end sensor: paper not present.\n");
                    }
                    Toast.makeText(getApplicationContext(), buffer.toString(), Toast.LENGTH_SHORT).show();
                }
                break;
            case 6:
                Log.e("dispatchMessage","msg.arg1 : " + msg);
                StringBuffer buffer = new StringBuffer(0);
                Log.e("dispatchMessage","msg.arg2 : " +msg );
                // In this branch the cover flag is 0x20, and the paper test needs both bits of
                // 0x0c set.
                if ((msg .arg2& 0x20) == 0x20){
                    buffer.append("Cover is open.\n");
                }

                if ((msg.arg2 & 0x0c) == 0x0c){
                    buffer.append("Paper end sensor: no paper present.\n");
                }

                // The buffer was built with capacity 0 and grows only when something is appended,
                // so capacity works as the emptiness test here.
                if (buffer.capacity() > 0)
                    Toast.makeText(getApplicationContext(), buffer.toString(), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getApplicationContext(), "No error.", Toast.LENGTH_SHORT).show();
                break;
            case 23:
                Log.e("dispatchMessage","msg.arg1 : " + msg);
                Bundle data = msg.getData();
                byte[] msrTrack1 = data.getByteArray("msr_track1");
                byte[] msrTrack2 = data.getByteArray("msr_track2");
                byte[] msrTrack3 = data.getByteArray("msr_track3");

                StringBuffer buffer1 = new StringBuffer();
                // Each track present in the bundle is decoded with the platform default charset
                // and listed under its label; absent tracks are skipped.
                if (msrTrack1 != null) {
                    buffer1.append("MSR Track1").append("\n").append(new String(msrTrack1)).append("\n\n");
                }
                if (msrTrack2 != null) {
                    buffer1.append("MSR Track2").append("\n").append(new String(msrTrack2)).append("\n\n");
                }
                if (msrTrack3 != null) {
                    buffer1.append("MSR Track3").append("\n").append(new String(msrTrack3)).append("\n\n");
                }
                Toast.makeText(getApplicationContext(), buffer1.toString(), Toast.LENGTH_LONG).show();
                break;
            case 7:
                Log.e("dispatchMessage","msg.arg1 : " + msg);
                // Only an exact arg2 of 0x04 produces the overheating toast; any other value is
                // silent.
                if (msg.arg2 == 0x04) {
                    Log.e("dispatchMessage","msg.arg2 : " +msg );
                    Toast.makeText(getApplicationContext(),"The status of TPH thermistor is overheating.", Toast.LENGTH_SHORT).show();
                }
                break;
            case 8:
                Log.e("dispatchMessage","msg.arg1 : " + msg);
                // 0x40 shows SMPS mode and every other value, including 0, shows battery mode.
                if (msg.arg2 == 0x40){
                    Log.e("dispatchMessage","msg.arg2 : " + msg);
                    Toast.makeText(getApplicationContext(), "SMPS mode", Toast.LENGTH_SHORT).show();
                 }else{
                    Log.e("dispatchMessage","msg.arg2 : " + msg);
                    Toast.makeText(getApplicationContext(), "Battery mode", Toast.LENGTH_SHORT).show();
                }

                break;
            case 24:
                Log.e("dispatchMessage","msg.arg1 : " + msg);

                String text = "Power saving mode: ";

                Log.e("dispatchMessage","msg.arg2 : " + msg);

                // A zero arg2 reports power saving off; otherwise the value itself is shown as the
                // power saving time.
                if (msg.arg2 == 0x00)
                    text += "false";
                else
                    text += "true\n(Power saving time: " + msg.arg2 + ")";
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                break;
            case 25:
                Log.e("dispatchMessage","msg.arg1 : " + msg);
                // Only an exact 0x20 reports low voltage; every other value reports normal.
                if (msg.arg2 == 0x20) {
                    Log.e("dispatchMessage","msg.arg2 : " + msg);
                    Toast.makeText(getApplicationContext(), "Low voltage", Toast.LENGTH_SHORT).show();
                } else{
                    Log.e("dispatchMessage","msg.arg2 : " + msg);
                    Toast.makeText(getApplicationContext(), "Normal voltage", Toast.LENGTH_SHORT).show();
                }
                break;
            case 26:
                Log.e("dispatchMessage","msg.arg1 : " + msg);
                Bundle data1 = msg.getData();
                Toast.makeText(getApplicationContext(), data1.getString("code_page"), Toast.LENGTH_SHORT).show();

                break;
            case 5:
                Log.e("dispatchMessage","msg.arg1 : " + msg);
                Bundle data2 = msg.getData();
                Toast.makeText(getApplicationContext(), data2.getString("printer_id"), Toast.LENGTH_SHORT)
                    .show();
                break;

            case 16:
                Log.e("dispatchMessage","msg.arg1 : " + msg);
                // Density values 0, 1 and 2 get a toast; any other value is silent.
                switch (msg.arg2) {
                    case 0:
                        Log.e("dispatchMessage","msg.arg2 : " + msg);
                        Toast.makeText(getApplicationContext(), "Print density: light",
                            Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(getApplicationContext(), "Print density: default",
                            Toast.LENGTH_SHORT).show();
                        Log.e("dispatchMessage","msg.arg2 : " + msg);
                        break;
                    case 2:
                        Toast.makeText(getApplicationContext(), "Print density: dark",
                            Toast.LENGTH_SHORT).show();
                        Log.e("dispatchMessage","msg.arg2 : " + msg);
                        break;
                }

                break;
            case 31:
                Log.e("dispatchMessage","msg.arg1 : " + msg);

                Toast.makeText(getApplicationContext(), "Size of data on receive buffer: " + msg.arg2 + " bytes",
                    Toast.LENGTH_SHORT).show();
                break;
            case 9:
                Log.e("dispatchMessage","msg.arg1 : " + msg);
                StringBuffer buffer4 = new StringBuffer();
                byte[] response = msg.getData().getByteArray("direct_io");
                // Bytes are printed in hex up to the first zero byte; Integer.toHexString
                // sign-extends negative bytes, so -102 prints as "ffffff9a" rather than "9a".
                for (int i = 0; i < response.length; i++) {
                    if (response[i] != 0) {
                        buffer4.append(Integer.toHexString(response[i]) + " ");
                    } else {
                        break;
                    }
                }
                Toast.makeText(getApplicationContext(), buffer4.toString(), Toast.LENGTH_SHORT).show();
                break;
            case 18:
                Log.e("dispatchMessage","msg.arg1 : " + msg);

                // The key codes are rebroadcast unchanged under
                // ACTION_GET_DEFINEED_NV_IMAGE_KEY_CODES.
                int[] value = msg.getData().getIntArray("nv_image_key_codes");
                Intent intent = new Intent();
                intent.setAction(ACTION_GET_DEFINEED_NV_IMAGE_KEY_CODES);
                intent.putExtra(EXTRA_NAME_NV_KEY_CODES, value);
                sendBroadcast(intent);
                break;
            case 14:

                Log.e("dispatchMessage","msg.arg1 : " + msg);

                // Speed values 0, 1 and 2 get a toast; any other value is silent.
                switch (msg.arg2) {
                    case 0:
                        Toast.makeText(getApplicationContext(), "Print speed: low", Toast.LENGTH_SHORT).show();
                        Log.e("dispatchMessage","msg.arg2 : " + msg);
                        break;
                    case 1:
                        Toast.makeText(getApplicationContext(), "Print speed: medium", Toast.LENGTH_SHORT)
                            .show();
                        Log.e("dispatchMessage","msg.arg2 : " + msg);
                        break;
                    case 2:
                        Toast.makeText(getApplicationContext(), "Print speed: high", Toast.LENGTH_SHORT).show();
                        Log.e("dispatchMessage","msg.arg2 : " + msg);
                        break;
                }

                break;
        }
    }

}
