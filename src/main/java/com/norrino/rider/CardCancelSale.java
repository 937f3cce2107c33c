/*
 * Runs a card-cancel screen that reads a card through an audio-jack reader and lists past
 * transactions for cancelling. An AudioMonitor on a background thread records samples and posts
 * them to cardReadHandler. That handler decodes the same capture again and again with AudioDecode,
 * then AudioDecode2, until it gets a string longer than 12 characters, which _SetText masks into
 * edCardNumber. The search button or the keyboard's done key then calls LoadData, which turns XML
 * from XMLfunctionsCancelSale into a list; tapping a row opens a confirmation dialog or starts
 * CardCancelConfirm. Listening only starts while the static dongleReady is true, and each
 * lifecycle stop or successful read ends it.
 */
package com.norrino.rider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norrino.card.AudioDecode;
import com.norrino.card.AudioDecode2;
import com.norrino.card.AudioMonitor;
import com.norrino.card.CardRead;
import com.norrino.card.HeadsetStateReceiver;
import com.norrino.card.MessageType;
import com.norrino.card.RhombusActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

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
import org.w3c.dom.NodeList;

public class CardCancelSale extends ListActivity implements
		RhombusActivity {
	/**
	 * Set to this in onCreate, so it points at the most recently created instance.
	 */
	public static Activity CActivity;
	public static String TTLCancelPrice;
	public static String orgConfirmNumber;
	/**
	 * Last text given to _SetText; for a good read it is stored with ';' and '?' removed.
	 */
	private String _data;
	private Handler CHandler;
	private Runnable CRunnable;
	private boolean _good;
	/**
	 * mTimer runs mTask every second from one second after onCreate, and onDestroy cancels it.
	 */
	private Timer mTimer;
	private TimerTask mTask;
	private HeadsetStateReceiver dongleListener;
	ImageButton btnSearch;
	EditText edCardNumber;
	private ProgressDialog loagindDialog;
	String NowDateTime = null;
	String TestValueCheck = "0";
	String celebrationValue = "0";
	String SirialNumber = null;
	String InsertDataCount = "0";
	/**
	 * CardNumber holds the part of a good read before '=', and ReadCardNumber holds the whole
	 * trimmed read; being static, both outlive this instance.
	 */
	public static String CardNumber = null;
	public static String ReadCardNumber = null;
	/**
	 * CardNumber2 and ReadCardNumber2 copy whatever text edCardNumber shows when a search is
	 * started.
	 */
	public static String CardNumber2 = null;
	public static String ReadCardNumber2 = null;
	String OLDUID = "";
	public static boolean dongleReady;
	private AudioDecode decode;
	private AudioDecode2 decode2;
	private Thread listenerThread;
	private AudioMonitor monitor;
	private Handler cardReadHandler;
	private Handler mHandlerFirstDecode;
	private Runnable mRunnableFirstDecode;
	/**
	 * Counts 0 to 15 and wraps, advanced on the timer thread.
	 */
	private Integer MP3Count = 0;
	private MediaPlayer background;
	private final Boolean AmexCard = false;
	private ProgressDialog dialogShow;
	ImageView imStateAudioPlug;
	ImageView imStateBattery;
	public static Button audioIn, audioOut;
	private Vibrator vibe;
	private Handler mHandlerStart;
	private Runnable mRunnableStart;
	private Handler mHandlerStrat;
	private Runnable mRunnableStrat;
	Button btnRe;
	private ProgressDialog mdialog;
	private Handler mHandler;
	private Runnable mRunnable;
	private Handler mHandler2;
	Boolean reReading = false;
	Integer UseCheckTimer = 0;
	WifiManager wManager_ = null;
	int NETWORT_WIFI = 0;
	int NETWORT_3G = 0;
	int NETWORT_4G = 0;
	Boolean UseCheckTimerNW = true;
	private int UseCheckTimerCnt = 0;
	private TimerTask mTaskFinish;
	private Timer mTimerFinish;
	Boolean mHandlerTimerNW = true;
	private boolean RunnableTrue = false;
	private TimerTask mTaskFinishNW;
	private Timer mTimerFinishNW;
	private final int AIRPLANEMODE_ON = 1;
	private final int AIRPLANEMODE_OFF = 0;
	private InputMethodManager imm;
	private String MID;
	private String PType;
	public String GetCardNumber;
	public String GetTrackNo;
	public String GetCardPoint;
	/**
	 * The capture being decoded, kept so every retry in cardReadHandler works on the same samples.
	 */
	short[] samplesGo = null;
	int spLenGo = 0;
	/**
	 * sweepLimitJ is 0.0, so the second value never moves off its base; only the first value
	 * sweeps from 0.51 upward in steps of 0.01 while sweepI is below 1.0, about a hundred
	 * attempts.
	 */
	float sweepLimitI = (float) 1.0;
	double sweepLimitJ = 0.0;

	float baseOffsetI = (float) 0.5;
	double baseOffsetJ = 0.00;

	float sweepStepI = (float) 0.01;
	double sweepStepJ = 0.1;

	float sweepI = (float) 0.00;
	double sweepJ = 0.0;
	/**
	 * Counts the fixed-value retries already made for the current capture; startListening and a
	 * successful read reset it to 0.
	 */
	int m_nCount = 0;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {

		// The title is set before super.onCreate runs.
		CardMain.TOPTITLE = "승인취소";
		super.onCreate(savedInstanceState);

		setContentView(R.layout.card_cancel_sales_listview);

		CActivity = this;
		Intro.CurrentPage = "cancel_sales";

		// Lifts StrictMode's main-thread checks for this thread, so network or disk calls made
		// from UI callbacks are not rejected.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		try {
			// If registering this headset receiver fails, the error is ignored and the screen
			// still loads.
			IntentFilter receiverFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
			HeadSetBroadCastReceiver receiver = new HeadSetBroadCastReceiver();
			registerReceiver(receiver, receiverFilter);
		} catch (Exception e) {

		}
		imStateAudioPlug = (ImageView) findViewById(R.id.imStateAudioPlug);
		audioIn = (Button) findViewById(R.id.AudioIn);
		audioOut = (Button) findViewById(R.id.AudioOut);

		// The two buttons only switch the plug lamp image on or off.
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

		// Starts each visit with no card number from an earlier read.
		CardNumber = "";
		CardNumber2 = "";

		// 카드번호 수정 안내
		TextView Notification01 = (TextView) findViewById(R.id.Notification01);
		// The whole middle phrase is coloured red and placed between two plain strings in the
		// notice.
		SpannableStringBuilder sp = new SpannableStringBuilder("당일 거래 건에 한하여 취소 가능");
		int splength = sp.length();
		sp.setSpan(new ForegroundColorSpan(Color.RED), 0, splength,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Notification01.setText("* 체크카드 취소는 ");
		Notification01.append(sp);
		Notification01.append("합니다.(익일 취소 불가)");

		vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mTask = new TimerTask() {
			public void run() { // 1초마다 1씩 증가

				MP3Count = MP3Count + 1;
				if (MP3Count == 16) {
					MP3Count = 0;
				}
			}
		};

		mTimer = new Timer();
		mTimer.schedule(mTask, 1000, 1000);

		btnSearch = (ImageButton) findViewById(R.id.btSearch);
		edCardNumber = (EditText) findViewById(R.id.edCardNum);
		// Tapping the field throws away the last read and empties the field.
		edCardNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReadCardNumber = null;
				edCardNumber.setText("");
			}
		});

		// On the done key this does the same search as btnSearch: reject an empty field, copy its
		// text, clear a status-text read, then load the list.
		edCardNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (Intro.MY_PHONE.equalsIgnoreCase("01000000001") && Intro.MY_PHONE.equalsIgnoreCase("01000000002")) {

					} else {
						if (edCardNumber.length() == 0) {
							Toast.makeText(CardCancelSale.this,
									"카드를 읽힌 후 다시 선택하십시오.", Toast.LENGTH_LONG)
									.show();
							return false;
						}
					}

					// The copied value is whatever the field shows, which after a read is the
					// masked number from _SetText.
					CardNumber2 = edCardNumber.getText().toString();
					ReadCardNumber2 = CardNumber2;

					// If ReadCardNumber holds one of the status strings it is not a card, so it is
					// cleared; if it is null, equalsIgnoreCase throws and the catch also leaves it
					// null.
					try {
						if (ReadCardNumber
								.equalsIgnoreCase(getResources().getString(
										R.string.info_text_ready))
								|| ReadCardNumber.equalsIgnoreCase(getResources()
										.getString(
												R.string.info_text_read_error))
								|| ReadCardNumber
										.equalsIgnoreCase(getResources()
												.getString(
														R.string.info_text_cardnum_error)))
							ReadCardNumber = null;
					} catch (Exception e) {
						ReadCardNumber = null;
					}

					// A field holding only spaces skips LoadData.
					if (!edCardNumber.getText().toString().trim().equalsIgnoreCase("")) {
						LoadData();
					}

					// Returning false lets the system's default handling of the done action still
					// run.
					return false;
				}
				return false;
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (Intro.MY_PHONE.equalsIgnoreCase("01000000001")) {

				} else {
					if (edCardNumber.length() == 0) {
						Toast.makeText(CardCancelSale.this,
								"카드를 읽힌 후 다시 선택하십시오.", Toast.LENGTH_LONG).show();
						return;
					}
				}

				CardNumber2 = edCardNumber.getText().toString();
				ReadCardNumber2 = CardNumber2;

				// Same null handling as the done key: a null ReadCardNumber throws and ends as
				// null.
				try {
					if (ReadCardNumber.equalsIgnoreCase(getResources()
							.getString(R.string.info_text_ready))
							|| ReadCardNumber.equalsIgnoreCase(getResources()
									.getString(
											R.string.info_text_read_error))
							|| ReadCardNumber.equalsIgnoreCase(getResources()
									.getString(
											R.string.info_text_cardnum_error)))
						ReadCardNumber = null;
				} catch (Exception e) {
					ReadCardNumber = null;
				}

				if (!edCardNumber.getText().toString().trim().equalsIgnoreCase("")) {
					LoadData();
				}
			}
		});

		btnRe = (Button) findViewById(R.id.btnRe);

		// Restarts the reader before clearing the field and all four card values, so the next read
		// starts from nothing.
		btnRe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				startListening();

				reReading = false;

				edCardNumber.setText("");

				CardNumber = null;
				ReadCardNumber = null;
				CardNumber2 = null;
				ReadCardNumber2 = null;

			}
		});

		_data = "";
		// Shows the read-card prompt in edCardNumber on start.
		_SetText(false, _data);

		dongleReady = false;
		// Runs on the thread that created it and dispatches on the MessageType sent by the monitor
		// and the two decoders.
		cardReadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.what must be a valid MessageType ordinal, or this indexing throws.
				MessageType messageType = MessageType.values()[msg.what];
				Log.i("SHINYH", "===>" + messageType.ordinal());

				// NO_DATA_PRESENT resets the field to the prompt; DATA_PRESENT and RECORDING_ERROR
				// are ignored.
				if (messageType.ordinal() == MessageType.NO_DATA_PRESENT
						.ordinal())
					CardCancelSale.this.clearFields();

				else if ((messageType.ordinal() == MessageType.DATA_PRESENT
						.ordinal())
						|| (messageType.ordinal() == MessageType.RECORDING_ERROR
								.ordinal())) {

				} else if (messageType.ordinal() == MessageType.INVALID_SAMPLE_RATE
						.ordinal()) {
					// An unusable sample rate restarts listening, which reads the rate from
					// preferences again.
					CardCancelSale.this.startListening();

				} else if (messageType.ordinal() == MessageType.DATA
						.ordinal()) {

					// Marks the read as decoded and clears the end flags of both decoders.
					CardRead.decoded = true;
					CardRead.decodeEnded = false;
					CardRead.decode2Ended = false;

					// Concatenating with an empty string turns a null obj into "null", four
					// characters, which then fails the length check.
					String result = msg.obj + "";

					// A string of 13 or more characters counts as a card read; 12 or fewer shows
					// the failure text and listens again.
					if (result.length() > 12) {

						CardCancelSale.this.processPaythink(result);

						Log.d("SHINYH", "성공=" + sweepI + "," + sweepJ);
						sweepI = (float) 0.00;
						sweepJ = 0.0;
						m_nCount = 0;

						// A good read ends listening, which also closes the reading dialog.
						CardCancelSale.this.stopListening();

					} else {
						CardCancelSale.this._SetText(false, "카드리딩실패");
						CardCancelSale.this.startListening();
					}
				} else {
					// One capture is decoded again and again from samplesGo. First come the 10
					// fixed pairs, one per failure while m_nCount is 0 to 9. Then the first value
					// is swept. Then decode2 is tried once. Each attempt reports back here through
					// cardReadHandler.
					if (messageType.ordinal() == MessageType.DATA_ERROR
							.ordinal()) {

						// 처음 10회는 고정된 값으로 다시 디코딩을 시도한다
						if (m_nCount < 10) {
							if (m_nCount == 0)
								CardCancelSale.this.decode.recordData(
									CardCancelSale.this.samplesGo,
									CardCancelSale.this.spLenGo, 1.32F, 0.00);
							else if (m_nCount == 1)
								CardCancelSale.this.decode.recordData(
									CardCancelSale.this.samplesGo,
									CardCancelSale.this.spLenGo, 1.45F, 0.60);
							else if (m_nCount == 2)
								CardCancelSale.this.decode.recordData(
									CardCancelSale.this.samplesGo,
									CardCancelSale.this.spLenGo, 1.16F, 0.00);
							else if (m_nCount == 3)
								CardCancelSale.this.decode.recordData(
									CardCancelSale.this.samplesGo,
									CardCancelSale.this.spLenGo, 1.16F, 0.50);
							else if (m_nCount == 4)
								CardCancelSale.this.decode.recordData(
									CardCancelSale.this.samplesGo,
									CardCancelSale.this.spLenGo, 1.17F, 0.50);
							else if (m_nCount == 5)
								CardCancelSale.this.decode.recordData(
									CardCancelSale.this.samplesGo,
									CardCancelSale.this.spLenGo, 1.20F, 0.50);
							else if (m_nCount == 6)
								CardCancelSale.this.decode.recordData(
									CardCancelSale.this.samplesGo,
									CardCancelSale.this.spLenGo, 1.20F, 0.00);
							else if (m_nCount == 7)
								CardCancelSale.this.decode.recordData(
									CardCancelSale.this.samplesGo,
									CardCancelSale.this.spLenGo, 1.27F, 0.50);
							else if (m_nCount == 8)
								CardCancelSale.this.decode.recordData(
									CardCancelSale.this.samplesGo,
									CardCancelSale.this.spLenGo, 1.30F, 0.00);
							else if (m_nCount == 9)
								CardCancelSale.this.decode.recordData(
									CardCancelSale.this.samplesGo,
									CardCancelSale.this.spLenGo, 1.43F, 0.00);
							// After the tenth fixed retry m_nCount stays at 10, so later failures
							// go to the sweep and then to decode2.
							m_nCount++;

						} else if (sweepI < sweepLimitI) {

							// 값을 조금씩 바꿔 가며 다시 디코딩을 시도한다
							if (sweepJ < sweepLimitJ)
								sweepJ += sweepStepJ;
							else {
								// The first sweep step gives 0.5 + 0.01 = 0.51 with the second
								// value at 0.0; each later failure adds another 0.01.
								sweepI += sweepStepI;
								sweepJ = 0.0;
							}
							CardCancelSale.this.decode.recordData(
									CardCancelSale.this.samplesGo,
									CardCancelSale.this.spLenGo,
									(baseOffsetI + sweepI),
									(baseOffsetJ + sweepJ));

						} else {
							// The sweep is reset before decode2 runs; m_nCount is not, so a
							// further DATA_ERROR starts a new sweep rather than the fixed values.
							sweepI = (float) 0.00;
							sweepJ = 0.0;

							try {
								CardCancelSale.this.decode2.recordData(
										CardCancelSale.this.samplesGo,
										CardCancelSale.this.spLenGo);
							} catch (Exception e) {
								// If decode2 throws, the capture is given up: listening restarts
								// and the dialog closes.
								CardCancelSale.this.startListening();
								CardCancelSale.this.dismissDialogPopup();
							}
						}

					} else if (messageType.ordinal() == MessageType.DATA_ERROR2
							.ordinal()) {

						// DATA_ERROR2 ends the attempts on this capture in the same way.
						CardCancelSale.this.startListening();
						CardCancelSale.this.dismissDialogPopup();

					} else if (messageType.ordinal() == MessageType.DATA_DECODE.ordinal()) {

						// DATA_DECODE carries the raw samples in obj and their length in arg1.
						short[] samples = (short[]) msg.obj;
						int spLen = msg.arg1;

						// The reading dialog stays open through all retries until a success, a
						// final failure or stopListening closes it.
						CardCancelSale.this.showDialogPopup("카드를 읽고 있습니다.\n잠시만 기다려 주세요");

						CardCancelSale.this.recordData(samples, spLen);

					} else if (messageType.ordinal() == MessageType.SHOW_DIALOG.ordinal()) {

						// SHOW_DIALOG is ignored unless CardRead.dongleReady is set.
						if(CardRead.dongleReady == true) {
							String strMessage = (String) msg.obj;
							CardCancelSale.this.showDialogPopup(strMessage);
						}

					} else if (messageType.ordinal() == MessageType.DISMISS_DIALOG.ordinal()) {

						CardCancelSale.this.dismissDialogPopup();
					}
				}
			}
		};

		// The monitor posts every result to cardReadHandler, so all its messages arrive on the thread
		// that ran onCreate.
		monitor = new AudioMonitor(cardReadHandler);
	}

	/**
	 * At most one dialog exists: while one is open, later calls keep its first message. It cannot
	 * be cancelled, so only dismissDialogPopup closes it.
	 */
	public void showDialogPopup(String _strMessage) {
		if (dialogShow == null) {
			dialogShow = new ProgressDialog(this);
			dialogShow.setMessage(_strMessage);
			dialogShow.setCancelable(false);
			dialogShow.show();
		}
	}

	/**
	 * Setting the field to null lets the next showDialogPopup build a new dialog.
	 */
	public void dismissDialogPopup() {
		if (dialogShow != null) {
			dialogShow.dismiss();
			dialogShow = null;
		}
	}

	/**
	 * The capture is kept in samplesGo and spLenGo so every retry in cardReadHandler decodes the same
	 * data. New decoders are made per capture. The first attempt runs 50 ms later on this thread,
	 * using the base offsets plus the current sweep, which is 0.5 and 0.0 after startListening.
	 */
	private void recordData(short[] samples, int spLen) {

		samplesGo = samples;
		spLenGo = spLen;
		decode = new AudioDecode(cardReadHandler);
		decode2 = new AudioDecode2(cardReadHandler);
		mRunnableFirstDecode = new Runnable() {
			@Override
			public void run() {
				decode.recordData(samplesGo, spLenGo, (baseOffsetI + sweepI),
						(baseOffsetJ + sweepJ));
			}
		};
		// The new Handler uses the calling thread's looper, so the first decode runs on the same
		// thread as cardReadHandler.
		mHandlerFirstDecode = new Handler();
		mHandlerFirstDecode.postDelayed(mRunnableFirstDecode, 50);

	}

	private void clearFields() {
		_SetText(false, "");
	}

	/**
	 * Reads "sample_rate" from default preferences, defaulting to 44100; a value that is not a
	 * number throws NumberFormatException, which startListening catches and answers with a toast.
	 */
	private int getFrequency() {
		return Integer.parseInt(getPrefs().getString("sample_rate", "44100"));
	}

	private SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	private void processPaythink(String paythinkData) {

		_SetText(true, paythinkData);

	}

	/**
	 * Does nothing while dongleReady is false. Otherwise it resets the decode flags and retry
	 * state and calls stopListening first, so at most one listener thread exists.
	 */
	private void startListening() {

		if(CardCancelSale.dongleReady == true) {

			CardRead.decoded = false;
			CardRead.decodeEnded = false;
			CardRead.decode2Ended = false;

			sweepI = (float) 0.00;
			sweepJ = 0.0;
			m_nCount = 0;

			stopListening();
			
			try{
				// If setting the rate fails, a toast is shown but the thread is still started.
				monitor.setFrequency(getFrequency());
			} catch(Exception e1) {
				Toast.makeText(CardCancelSale.this, "어플 재시작 후 다시 시도 부탁드립니다.", Toast.LENGTH_LONG).show();
			}

			// monitor.monitor() runs on its own thread; errors go through runOnUiThread because a
			// Toast must be shown from the main thread.
			listenerThread = new Thread(new Runnable() {
				public void run() {
					try {
						monitor.monitor();
					} catch(Exception e) {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(CardCancelSale.this, "어플 재시작 후 다시 시도 부탁드립니다.", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			});
			listenerThread.start();
		}
	}

	/**
	 * Works only while a listener thread exists: it closes the dialog, stops recording and waits
	 * up to 500 ms. The finally block clears the thread reference even if join is interrupted.
	 */
	private void stopListening() {
		if (listenerThread != null) {
			dismissDialogPopup();
			if (listenerThread != null) {
				try {
					monitor.stopRecording();
				} catch(Exception e) {
					Toast.makeText(CardCancelSale.this, "어플 재시작 후 다시 시도 부탁드립니다.", Toast.LENGTH_LONG).show();
				}
			}
			try {
				listenerThread.join(500L);
				return;
			} catch (InterruptedException e) {
				return;
			} finally {
				listenerThread = null;
			}
		}
	}

	/**
	 * The receiver registered here is unregistered in onStop, so each start and stop pair
	 * registers it once.
	 */
	public void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
		this.dongleListener = new HeadsetStateReceiver(this);
		registerReceiver(dongleListener, intentFilter);
	}

	/**
	 * Stops the reader and clears the card numbers whenever the screen is hidden.
	 */
	protected void onStop() {
		super.onStop();
		unregisterReceiver(dongleListener);
		stopListening();

		CardNumber = "";
		CardNumber2 = "";

	}

	/**
	 * Updates the ready flag here and in CardRead and closes any dialog; when ready, listening
	 * starts 500 ms later, otherwise it stops now.
	 */
	public void setDongleReady(boolean ready) {

		dongleReady = ready;
		CardRead.dongleReady = ready;
		this.dismissDialogPopup();
		try{
			// The read lock is set on every call, whether the dongle became ready or not.
			monitor.setInitLockCardRead(true);
		} catch(Exception e1) {
			Toast.makeText(CardCancelSale.this, "어플 재시작 후 다시 시도 부탁드립니다.", Toast.LENGTH_LONG).show();
		}
		if (ready) {

			mRunnableStrat = new Runnable() {
				public void run() {
					CardCancelSale.this.startListening();
				}
			};
			mHandlerStrat = new Handler();
			mHandlerStrat.postDelayed(mRunnableStrat, 500);
		} else {
			stopListening();
		}
	}

	/**
	 * For a good read, a string such as ";1234567890123456=2512?" becomes ReadCardNumber
	 * "1234567890123456=2512" and CardNumber "1234567890123456".
	 */
	private void _SetText(boolean good, String text) {

		_good = good;
		_data = (text);

		if (_good) {

			_data = _data.replaceAll("\\;", "");
			_data = _data.replaceAll("\\?", "");

			ReadCardNumber = _data.trim();

			String ViewCardNum = "카드를 읽혀주세요";

			try {
				CardNumber = ReadCardNumber.split("=")[0];

				try {

					// A 15-digit number such as "123456789012345" shows as "1234- ****** -12345":
					// the first four digits and the last five.
					if (CardNumber.length() == 15) {

						ViewCardNum = CardNumber.substring(0, 4) + "- ******"
								+ " -" + CardNumber.substring(10, 15);

					} else if (CardNumber.length() > 15) {

						// A 16-digit number shows as "1234- **** - **** -3456": the first four
						// digits and everything from index 12 on.
						ViewCardNum = CardNumber.substring(0, 4)
								+ "- ****"
								+ " - ****"
								+ " -"
								+ CardNumber.substring(12, CardNumber.length());

						if (ViewCardNum.length() != 21)
							edCardNumber.setText("카드를 읽혀주십시오.");
					}

				} catch (Exception e) {
					edCardNumber.setText("카드를 읽혀주십시오.");
				}

			} catch (Exception e) {

				CardNumber = ReadCardNumber;
				edCardNumber.setText("카드를 읽혀주십시오.");

			}

			// This replaces anything set above with ViewCardNum, so a number shorter than 15
			// digits leaves the default prompt in the field.
			try {
				edCardNumber.setText(ViewCardNum);
			} catch (Exception e) {
				edCardNumber.setText("카드를 읽혀주십시오.");
			}

		} else {

			// A failed or empty read always shows the prompt.
			try {
				edCardNumber.setText("카드를 읽혀주십시오.");
			} catch (Exception e) {
			}

		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Any touch on the screen resets UseCheckTimer to 0.
		UseCheckTimer = 0;

		return super.onTouchEvent(event);
	}

	/**
	 * Fetches and parses the transaction XML. With no results it only shows a toast and hides the
	 * keyboard, so the list keeps its old contents.
	 */
	private void LoadData() {
		ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
		String xml = XMLfunctionsCancelSale.getXML(); // getting XML
		Document doc = XMLfunctionsCancelSale.XMLfromString(xml);
		int numResults = XMLfunctionsCancelSale.numResults(doc);

		if (numResults <= 0) {

			Toast.makeText(this, "거래정보가 존재하지 않습니다.", Toast.LENGTH_LONG).show();
			imm.hideSoftInputFromWindow(edCardNumber.getWindowToken(), 0);

		} else {

			NodeList nodes = doc.getElementsByTagName("result");

			for (int i = 0; i < nodes.getLength(); i++) {

				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) nodes.item(i);
				// Every value except deal_date and w_date gets leading spaces for display, two for
				// confim_num, so the click handler trims them again.
				map.put("deal_date",
						XMLfunctionsCancelSale.getValue(e, "deal_date"));
				map.put("w_date", XMLfunctionsCancelSale.getValue(e, "w_date"));
				map.put("confim_num",
						"  " + XMLfunctionsCancelSale.getValue(e, "confim_num"));
				map.put("price", " " + XMLfunctionsCancelSale.getValue(e, "price"));
				map.put("ptype", " " + XMLfunctionsCancelSale.getValue(e, "ptype"));
				map.put("ctype", " " + XMLfunctionsCancelSale.getValue(e, "ctype"));
				map.put("vtype", " " + XMLfunctionsCancelSale.getValue(e, "vtype"));
				map.put("cash_bill_type",
						" " + XMLfunctionsCancelSale.getValue(e, "cash_bill_type"));
				map.put("card_no",
						" " + XMLfunctionsCancelSale.getValue(e, "card_no"));
				map.put("track2_no",
						" " + XMLfunctionsCancelSale.getValue(e, "track2_no"));
				map.put("olduid", " " + XMLfunctionsCancelSale.getValue(e, "olduid"));
				map.put("dmon", " " + XMLfunctionsCancelSale.getValue(e, "dmon"));
				map.put("tax", " " + XMLfunctionsCancelSale.getValue(e, "tax"));
				map.put("cash_type",
						" " + XMLfunctionsCancelSale.getValue(e, "cash_type"));
				map.put("pcard_num",
						" " + XMLfunctionsCancelSale.getValue(e, "pcard_num"));
				map.put("point", " " + XMLfunctionsCancelSale.getValue(e, "point"));
				mylist.add(map);

				Log.i("===========>", "------->" + map.keySet());
			}

			// The 13 keys bind to the 13 view ids by position; deal_date, ctype and cash_bill_type
			// are stored but not shown.
			ListAdapter adapter = new SimpleAdapter(CardCancelSale.this,
					mylist, R.layout.card_cancel_sales, new String[] {
							"w_date", "price", "confim_num", "ptype", "vtype",
							"card_no", "track2_no", "olduid", "dmon", "tax",
							"cash_type", "pcard_num", "point" },

					new int[] { R.id.item_title, R.id.item_subtitle,
							R.id.item_confirmnum, R.id.item_ptype,
							R.id.item_vtype, R.id.item_card_no,
							R.id.item_track2_no, R.id.item_uid,
							R.id.item_dmon, R.id.item_tax,
							R.id.item_cash_type, R.id.item_pcard_num,
							R.id.item_point });
			setListAdapter(adapter);

			
			imm.hideSoftInputFromWindow(edCardNumber.getWindowToken(), 0);
			// Select Item
			final ListView lv = getListView();
			lv.setTextFilterEnabled(true);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressWarnings("unchecked")
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					HashMap<String, String> o = (HashMap<String, String>) lv
							.getItemAtPosition(position);

					String mcode = Intro.KEY_CARD_MCODE;
					String ptype = o.get("ptype").trim();
					String Dmon = o.get("dmon").trim();

					String cancel_1 = "1";
					String cancel_2 = "2";
					// PType keeps the untrimmed value with its leading space, unlike the local
					// ptype.
					PType = o.get("ptype");

					Log.e("결제 취소", "Intro.KEY_CARD_MCODE :" + mcode + "=a0=>" + ptype + "=dmon=>"
							+ Dmon);

					String VAN_TYPE = o.get("vtype").trim();

					Log.d("취소 VAN_TYPE (1:kcp, 2:smartro, 3:kis)>>>>>>>>>>>>",
							VAN_TYPE);

					GetCardNumber = o.get("card_no").trim();
					GetTrackNo = o.get("track2_no").trim();
					GetCardPoint = o.get("point").trim();
					OLDUID = o.get("olduid").trim();

					String pcard_num = o.get("pcard_num").trim();

					// When the row's card number equals pcard_num, the current time is stored as
					// yyyyMMddHHmmss and the confirmation dialog opens instead of the cancel
					// screen.
					if (GetCardNumber.equalsIgnoreCase(pcard_num)) {

						long now = System.currentTimeMillis();

						// 현재시간을 저장 할 Date 변수 생성
						Date date = new Date(now);

						// 시간을 나타낼 포맷을 정함
						SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmmss");

						// 현재 시간을 NowDateTime 에 저장한다
						NowDateTime = sdfNow.format(date);

						ConfirmAlert();
						Log.d("취소 GetCardNumber>>>>>>>>>>>>", "pcard_num match");

					} else {

						// Only ptype "1" opens CardCancelConfirm, passing the row's uid, date,
						// price, approval number and dmon; ptype "2" and other values do nothing.
						if (ptype.equals(cancel_1)) {

							Intent i = new Intent(CardCancelSale.this,
									CardCancelConfirm.class);

							i.putExtra("UID", o.get("olduid").trim());
							i.putExtra("AppdateId", o.get("deal_date").trim());
							i.putExtra("CancelPrice", o.get("price").trim());
							i.putExtra("ConfirmNumber", o.get("confim_num").trim());
							i.putExtra("DMon", o.get("dmon").trim());

							// Without a swiped card (CardNumber null or empty, as onCreate and onStop
							// leave it, or ReadCardNumber cleared) the listed card and track are sent.
							if (CardNumber != null && !CardNumber.equals("") && ReadCardNumber != null) {

								i.putExtra("CardNumber", CardNumber);
								i.putExtra("ReadCardNumber", ReadCardNumber);

							} else {

								i.putExtra("CardNumber", GetCardNumber);
								i.putExtra("ReadCardNumber", GetTrackNo);

							}

							Log.e("결제취소", i + "");
							CardCancelSale.this.startActivity(i);

						} else if (ptype.equals(cancel_2)) {

						}
					}
				}
			});

		}
	}

	public void ConfirmAlert() {
		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
		alert_confirm.setTitle("주의!")
				.setMessage("정말로 취소 하시겠습니까?")
				.setPositiveButton("예",
						new DialogInterface.OnClickListener() {
							// 확인 버튼 클릭시 설정
							public void onClick(DialogInterface dialog,
									int whichButton) {

								Log.d("AlertDialog", "Positive");
								dialog.cancel();
							}
						})
				.setNegativeButton("아니오",
						new DialogInterface.OnClickListener() {
							// 취소 버튼 클릭시 설정
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Log.d("AlertDialog", "Negative");
								dialog.cancel();
							}
						});
		AlertDialog alert = alert_confirm.create();
		alert.show();
	}

	/**
	 * Stops the timer and the reader and removes a pending delayed start, so startListening cannot
	 * run after the activity is destroyed.
	 */
	protected void onDestroy() {
		edCardNumber = null;
		mTimer.cancel();
		super.onDestroy();
		stopListening();

		if (mRunnableStrat != null)
			mHandlerStrat.removeCallbacks(mRunnableStrat);

		if (mHandlerStart != null)
			mHandlerStart.removeCallbacks(mRunnableStart);

	}

	boolean checkAudioCableConnection() {
		return true;
	}

	/**
	 * Listening restarts on every resume, but startListening returns at once unless the dongle is
	 * ready.
	 */
	public void onResume() {
		super.onResume();
		checkAudioCableConnection();
		startListening();
	}

	// 일시정지될 때 녹음을 중지한다.
	public void onPause() {
		super.onPause();
		stopListening();

		// Drops a pending start from setDongleReady so the reader does not come back while the
		// screen is paused.
		if (mRunnableStrat != null)
			mHandlerStrat.removeCallbacks(mRunnableStrat);
	}

	/**
	 * Sends one form POST on a background thread when executed; onPostExecute does nothing with
	 * the result.
	 */
	private class SendPost extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {

			return executeClient();
		}

		protected void onPostExecute(String result) {

		}

		public String executeClient() {

			ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();

			String admin_tel = Intro.MyPhoneNumber; // 라이더 연락처
			String BuyType = "3";

			// The purchase type sent is "3" unless Intro.badalResult_value equals "040", in which
			// case it is "0".
			if (Intro.badalResult_value.equalsIgnoreCase("040")) {

				BuyType = "0";
			}

			post.add(new BasicNameValuePair("mode", "app_call_ok"));

			post.add(new BasicNameValuePair("call_process", "8"));
			post.add(new BasicNameValuePair("admin_tel", admin_tel)); // 연락처
			post.add(new BasicNameValuePair("order_buy_type_real", BuyType));

			post.add(new BasicNameValuePair("rider_id", Intro.LOGIN_ID));

			post.add(new BasicNameValuePair("pay_price", Intro.badalResult_Pay));

			HttpClient client = new DefaultHttpClient();
			HttpParams params = client.getParams();
			// Both the connect timeout and the read timeout are 5 seconds.
			HttpConnectionParams.setConnectionTimeout(params, 5000); // 5초간 연결시도
			HttpConnectionParams.setSoTimeout(params, 5000);

			Log.d("whichButton==>", Intro.TUrl + "/orders_query.php"
					+ post.toString());
			HttpPost httpPost = new HttpPost(Intro.TUrl + "/orders_query.php");

			try {
				// UTF-8로 데이터를 전송
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(post,
						"UTF-8");
				httpPost.setEntity(entity);

				// execute HTTP Post Request
				client.execute(httpPost);
				return EntityUtils.getContentCharSet(entity);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A protocol or I/O error is printed, and the method returns null.
			return null;
		}

	}

}
