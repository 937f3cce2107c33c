/*
 * Runs a card payment screen that reads a card through an audio-jack reader and hands the result
 * to a web payment page. onCreate loads a waiting page in a WebView and gets an amount, either
 * from the intent or from a prompt. It then posts an authorization query and, from the reply,
 * loads either an error page or the payment form. Audio capture runs on a listener thread once the
 * reader reports ready, and cardReadHandler on the UI thread receives the decoder's messages,
 * retrying with other parameters until the text passes a format check. A JavaScript bridge reports
 * the page's outcome back to this activity, which reloads, shows an error or opens the result
 * screen.
 */
package com.norrino.rider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.norrino.card.AudioDecode;
import com.norrino.card.AudioDecode2;
import com.norrino.card.AudioMonitor;
import com.norrino.card.CardRead;
import com.norrino.card.HeadsetStateReceiver;
import com.norrino.card.MessageType;
import com.norrino.card.RhombusActivity;

import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("NewApi")
public class CardCardPay extends Activity implements RhombusActivity
{
	static public String[] setPointCardNm;// 포인트 카드 리스트명
	static public String[] setPointCardNum;// 포인트 카드 번호 리스트 값
	private String SelectPointCard;// 선택된 포인트 카드의 번호
	
	private String MonthDiv;
	private String TTLPrice;
	
	private Vibrator vibe;
	private boolean _good;
	private boolean dongleReady;
	private String _data;
	private ProgressDialog dialog;
	private String aa1;
	private MediaPlayer background;
	Button btnRe;
	String m_EditTextCardNumber;
	private Handler mHandler;
	Integer UseCheckTimer = 0;
	
	private AudioDecode decode;
	private AudioDecode2 decode2;
	private AudioMonitor monitor;
	private Thread listenerThread;
	private HeadsetStateReceiver dongleListener;
	private String SirialNumber;
	private ProgressDialog dialogShow;

	private String CardNumber;
	
	private String MID;
	private String SignFilename;
	
	private Integer ErrorCount = 0; 
	private final Boolean AmexCard = false; //아멕스카드 확인여부

	private Boolean BuyConfirm = true;
	private String celebrationValue = "0";
	private final Integer MP3Count = 0;
	
	private String Old_tmpTTLPrice;
	private String TmpKEY_MODUL_LIST;
	
	private ProgressDialog loagindDialog;
	private String ReadCardNumber="";
	//CustomDialog
	private CustomDialog mCustomDialog;
	// 타이머 관련
	private int mHour;
	private int mMinute;
	private InputMethodManager imm;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Sets static fields on other classes before the layout is inflated, so they hold this
		// screen's title and page name.
		CardMain.TOPTITLE = "신용카드결제";
		super.onCreate(savedInstanceState); 

		setContentView(R.layout.card_cardpay);
		
		Intent i = getIntent();
		
		// Each extra may be missing; str_PRODUCT_FEE is parsed further down, and a missing or
		// non-numeric value leads to the amount prompt.
		str_AGENCY_ID= i.getStringExtra("str_AGENCY_ID");
		str_STORE_ID= i.getStringExtra("str_STORE_ID");
		str_COMNUMBER= i.getStringExtra("str_COMNUMBER");
		str_PRODUCT_FEE= i.getStringExtra("str_PRODUCT_FEE");
		str_BuyType= i.getStringExtra("str_BuyType");
		str_Type= i.getStringExtra("str_Type");
		str_Uid= i.getStringExtra("str_Uid");
		str_PointCardY= i.getStringExtra("str_PointCardY");
		
		GetMoney= "";
		ReadCardNumber="";
		MonthDiv="";
		TTLPrice="";
		
		Intro.CurrentPage = "CardCardPay";
		vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
		// 타이머 관련
		long now = System.currentTimeMillis();
		Timestamp ts = new Timestamp(now);
		Log.e("타이머 구하기", "ts :" + ts);
		// Timestamp inherits the deprecated Date getters, which read the hour and minute in the
		// device's local time zone.
		mHour = ts.getHours();
		mMinute = ts.getMinutes();
		Log.e("타이머 구하기", "mHour :" + mHour + "mMinute :" + mMinute);

		//팝업
		mCustomDialog = new CustomDialog(CardCardPay.this);
		
		// 0시하고 30분이하면 팝업꽝내리기~
		if(mHour == 0 && mMinute < 30)
		{
			String pageTag = "CardCardCardPay";
			CustomDialog.javaValue(pageTag);
			mCustomDialog.show();
		}
		// 하드웨어 리시버
		try
		{
			// Any exception from registering this headset-plug receiver is swallowed, so the
			// screen still opens if it fails.
			IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
			HeadSetBroadCastReceiver receiver = new HeadSetBroadCastReceiver();
			registerReceiver(receiver, receiverFilter);
		}
		catch(Exception e)
		{
			
		}
		// 오디오 어댑터 연결 상태 램프
		imStateAudioPlug = (ImageView) findViewById(R.id.imStateAudioPlug);
		audioIn = (Button) findViewById(R.id.AudioIn);
		audioOut = (Button) findViewById(R.id.AudioOut);
		// These two buttons only switch the lamp image between on and off; they change no reader
		// state.
		audioIn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				imStateAudioPlug.setBackgroundResource(R.drawable.lamp_on);
			}
		});
		audioOut.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				imStateAudioPlug.setBackgroundResource(R.drawable.lamp_off);
			}
		});
		
		// Keeps the display from turning off while this window is shown.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Puts a fresh eight-digit random value into Intro.AccountDate each time the screen is
		// created.
		NewAccoundData();//결제 데이터
		
		origVal = getResources().getText(R.string.default_number_value).toString();
 
		webView = (WebView) findViewById(R.id.webView);
		
		// 현재 웹뷰 외부 링크 오픈 불가 예외처리
		webView.setWebViewClient(new WebViewClient()
		{
			// Returning true tells the WebView the app handled the URL. Returning false lets the
			// WebView load it itself, which is what happens for http and https links and for
			// unknown schemes that no app can open.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				boolean b = false;
				
				if(! (url.startsWith("http://")||url.startsWith("https://")))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					
					if(url.startsWith("sms:"))
					{
						Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
						startActivity(i);
						b = true;
					}
					else if(url.startsWith("tel:"))
					{
						// ACTION_CALL starts the call directly instead of opening the dialer.
						Intent i = new Intent(Intent.ACTION_CALL, Uri.parse(url));
						startActivity(i);
						b = true;
					}
					else if(url.startsWith("mailto:"))
					{
						Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
						startActivity(i);
						b = true;
					}
					else if(url.startsWith("close:"))
					{
						// A close: URL is how the page asks the app to finish this activity.
						finish();
						b = true;
					}
					else
					{
						try
						{
							startActivity(intent);
							b = true;
						}
						catch(ActivityNotFoundException e){}
					}
				}
				return b;
			}
		});

		//웹확인 창 띄우기 위한 세팅 
		webView.setWebChromeClient(new WebChromeClient() 
		{
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) 
			{
				// Replaces the page's alert with a native dialog. It cannot be cancelled, so the
				// script stays blocked until OK calls result.confirm(); returning true tells the
				// WebView the alert was handled.
				new AlertDialog.Builder(myApp)
				.setTitle("AlertDialog")
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						result.confirm();
					}
				}).setCancelable(false).create().show();
				return true; 
			}
		});    
		
		registerForContextMenu(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes AndroidBridge to page scripts as the global object named android.
		webView.addJavascriptInterface(new AndroidBridge(), "android");
		
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setSavePassword(true);
		webView.getSettings().setSaveFormData(true);
		webView.getSettings().setLoadsImagesAutomatically(true);           
		webView.requestFocus();
		
		// scroll bar within the content area
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);      
		
		// 핸드폰에서 긴급하게 눌렀을떄의 경고 떙~~!! 를 주는 경우가 있습니다. 이것을 리스너를 만들어 방지합니다.
		webView.setLongClickable(true);
		// Consuming the long press stops the WebView's default long-press handling.
		webView.setOnLongClickListener(new View.OnLongClickListener()
		{
			public boolean onLongClick(View v)
			{
				return true;
			}
		});
		
		// The waiting page stays up until SendPost_PG_Auth finishes and replaces it with the
		// payment form or the error page.
		String marketauth_URL = Intro.TUrl + "/daou_card/wait.php";
		webView.loadUrl(marketauth_URL);

		//**** 결제 모듈 관련 명령어 전략하기. 
		int p_fee = 0;
		// An empty, missing or non-numeric fee leaves p_fee at 0, so "abc" or null both lead to
		// the amount prompt instead of the authorization request.
		try
		{
			p_fee = Integer.parseInt(str_PRODUCT_FEE);
		}
		catch(Exception e){}
		
		if(p_fee == 0)
		{
			InputPrice();
		}
		else
		{
			new SendPost_PG_Auth().execute();
		}
		
		// Resets the displayed number to the placeholder. dongleReady starts false, so
		// startListening, including the call from onResume, does nothing until
		// setDongleReady(true).
		_data = "";
		_SetText(false, _data);
		dongleReady = false;
		
		// 카드리딩관련
		cardReadHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// msg.what must be a valid MessageType ordinal; any other value throws from the
				// array lookup.
				MessageType messageType = MessageType.values()[msg.what];
				Log.i("CARDLOG", "===>" + messageType.ordinal());
				
				// DATA_PRESENT and RECORDING_ERROR fall through both branches and are ignored.
				if (messageType == MessageType.NO_DATA_PRESENT)
				{
					clearFields();
				}
				else if (messageType != MessageType.DATA_PRESENT && messageType != MessageType.RECORDING_ERROR)
				{
					if (messageType == MessageType.INVALID_SAMPLE_RATE)
					{
						// An invalid sample rate only restarts listening, which rereads the rate
						// from preferences.
						startListening();
					}
					else if (messageType == MessageType.DATA)
					{
						CardRead.decoded = true;
						CardRead.decodeEnded = false;
						CardRead.decode2Ended = false;
						String result = "" + msg.obj;
						
						// 12자 이하, 또는 '=' 뒤 네 자가 없으면 리딩 실패로 처리
						if (result.length() > 12 && result.replaceAll("[;?]", "").trim().matches("[^=]*=[^=]{4}.*"))
						{
							processPaythink(result);
							Log.d("CARDLOG", "성공=" + counterA + "," + counterB);
							counterA = 0.0F;
							counterB = 0.0;
							m_nCount = 0;
							// Stopping after a good read keeps further audio from replacing the
							// number just sent to the page.
							stopListening();
						}
						else
						{
							_SetText(false, "카드리딩실패");
							startListening();
						}
					}
					else if (messageType == MessageType.DATA_ERROR)
					{
						// 처음 10번은 고정된 값으로 재시도
						if (m_nCount < 10)
						{
							switch (m_nCount)
							{
							case 0:
								decode.recordData(samplesGo, spLenGo, 1.32F, 0.0);
								break;
							case 1:
								decode.recordData(samplesGo, spLenGo, 1.45F, 0.6);
								break;
							case 2:
								decode.recordData(samplesGo, spLenGo, 1.16F, 0.0);
								break;
							case 3:
								decode.recordData(samplesGo, spLenGo, 1.16F, 0.5);
								break;
							case 4:
								decode.recordData(samplesGo, spLenGo, 1.17F, 0.5);
								break;
							case 5:
								decode.recordData(samplesGo, spLenGo, 1.2F, 0.5);
								break;
							case 6:
								decode.recordData(samplesGo, spLenGo, 1.2F, 0.0);
								break;
							case 7:
								decode.recordData(samplesGo, spLenGo, 1.27F, 0.5);
								break;
							case 8:
								decode.recordData(samplesGo, spLenGo, 1.3F, 0.0);
								break;
							case 9:
								decode.recordData(samplesGo, spLenGo, 1.43F, 0.0);
								break;
							}
							m_nCount++;
						}
						// 이후에는 값을 조금씩 올려가며 재시도
						else if (counterA < limitA)
						{
							if (counterB < limitB)
							{
								counterB = counterB + stepB;
							}
							else
							{
								counterA = counterA + stepA;
								counterB = 0.0;
							}
							decode.recordData(samplesGo, spLenGo, baseA + counterA, baseB + counterB);
						}
						else
						{
							// Once the sweep is used up, counters are reset and decode2 gets one
							// attempt; an exception from it restarts listening and closes the
							// popup.
							counterA = 0.0F;
							counterB = 0.0;
							try
							{
								decode2.recordData(samplesGo, spLenGo);
							}
							catch (Exception e)
							{
								startListening();
								dismissDialogPopup();
							}
						}
					}
					else if (messageType == MessageType.DATA_ERROR2)
					{
						// DATA_ERROR2 ends the current read attempt and starts capturing again.
						startListening();
						dismissDialogPopup();
					}
					else if (messageType == MessageType.DATA_DECODE)
					{
						short[] samples = (short[]) msg.obj;
						int spLen = msg.arg1;
						// The popup is created only if none is showing, so repeated DATA_DECODE
						// messages keep the first message text.
						showDialogPopup("카드를 읽고 있습니다.\n잠시만 기다려 주세요");
						recordData(samples, spLen);
					}
					else if (messageType == MessageType.SHOW_DIALOG)
					{
						// Dialog requests are honoured only while the reader is flagged ready.
						if (CardRead.dongleReady)
						{
							String strMessage = (String) msg.obj;
							showDialogPopup(strMessage);
						}
					}
					else if (messageType == MessageType.DISMISS_DIALOG)
					{
						dismissDialogPopup();
					}
				}
			}
		};
		// The monitor shares cardReadHandler with the decoders, so capture and decode events
		// arrive in the same handleMessage.
		monitor = new AudioMonitor(cardReadHandler);
	}
	
	//결제금액 입력
	private void InputPrice()
	{
		// Confirm stores the trimmed text as the fee, even if empty, and starts the authorization
		// request; cancel closes the activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(CardCardPay.this);
		builder.setTitle("결제할 금액이 없습니다. 결제할 금액을 입력하세요.");

		// Set up the input
		final EditText input = new EditText(CardCardPay.this);
		// Specify the type of input expected: numbers only
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		builder.setView(input);

		// Set up the buttons
		builder.setPositiveButton("확인", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				str_PRODUCT_FEE =  input.getText().toString().trim();
				new SendPost_PG_Auth().execute();
			}
		});
		
		builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				finish();
			}
		});

		builder.show();
	}
	
	/**
	 * Shows at most one progress dialog at a time; dialogShow being non-null means one is already
	 * on screen.
	 */
	public void showDialogPopup(String _strMessage)
	{
		// 인식중..
		if (dialogShow == null)
		{
			dialogShow = new ProgressDialog(CardCardPay.this);
			dialogShow.setMessage(_strMessage);
			dialogShow.setCancelable(false);
			dialogShow.show();
		}
	}
	
	/**
	 * Setting dialogShow to null lets the next showDialogPopup create a new dialog.
	 */
	public void dismissDialogPopup()
	{
		if (dialogShow != null)
		{
			dialogShow.dismiss();
			dialogShow = null;
		}
	}

	/**
	 * The samples are kept in fields so every retry in the DATA_ERROR branch decodes the same
	 * buffer. Fresh decoders replace any earlier ones.
	 */
	private void recordData(short[] samples, int spLen)
	{
		samplesGo = samples;
		spLenGo = spLen;
		
		decode = new AudioDecode(cardReadHandler);
		
		decode2 = new AudioDecode2(cardReadHandler);
		
		mRunnableFirstDecode = new Runnable()
		{
			public void run()
			{
				// 첫번째 시도
				decode.recordData(samplesGo, spLenGo, baseA + counterA, baseB + counterB);
			}
		};
		mHandlerFirstDecode = new Handler();
		// The first decode runs 50 ms later through a handler created on the calling thread. It
		// uses baseA + counterA and baseB + counterB, which are 0.5 and 0 after startListening
		// resets the counters.
		mHandlerFirstDecode.postDelayed(mRunnableFirstDecode, 50);
	}
	
	private void clearFields()
	{
		_SetText(false, "");
	}
	
	private int getFrequency()
	{
		// A non-numeric stored value throws NumberFormatException; startListening catches it and
		// shows a restart message.
		return Integer.parseInt(getPrefs().getString("sample_rate", "44100"));
	}
	
	private SharedPreferences getPrefs()
	{
		return PreferenceManager.getDefaultSharedPreferences(this);
	}
	
	private void processPaythink(String paythinkData)
	{
		_SetText(true, paythinkData);
	}
	
	private int m_TimeOut = 0;
	
	private void startListening()
	{
		// Resets the decode flags and retry counters so a new capture starts from the first
		// parameter set. It stops any previous listener thread first, so only one thread is
		// monitoring at a time.
		if (dongleReady)
		{
			CardRead.decoded = false;
			CardRead.decodeEnded = false;
			CardRead.decode2Ended = false;
			counterA = 0;
			counterB = 0;
			m_nCount = 0;
			
			stopListening();
			
			try
			{
				int f = getFrequency();
				monitor.setFrequency(f);
			}
			catch (Exception e)
			{
				Toast.makeText(CardCardPay.this, "어플 재시작 후 다시 시도 부탁드립니다.", Toast.LENGTH_LONG).show();
			}
			// Create the listener thread and start it
			listenerThread = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						monitor.monitor();
					}
					catch (Exception e)
					{
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								Toast.makeText(CardCardPay.this, "어플 재시작 후 다시 시도 부탁드립니다.", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			});
			listenerThread.start();
		}
	}
	
	private void stopListening()
	{
		// Does nothing when no listener thread exists, so repeated calls from onPause, onStop and
		// onDestroy are harmless.
		if (listenerThread != null)
		{
			dismissDialogPopup();
			
			// Tell the monitor to stop
			if (listenerThread != null)
			{
				try
				{
					monitor.stopRecording();
				}
				catch (Exception e)
				{
					Toast.makeText(CardCardPay.this, "어플 재시작 후 다시 시도 부탁드립니다.", Toast.LENGTH_LONG).show();
				}
			}
			// Wait for it to die
			try
			{
				// Waits at most 500 ms for the thread to end; the finally block clears the
				// reference even when the join is interrupted.
				listenerThread.join(500);
			}
			catch (InterruptedException e)
			{
				return;
			}
			finally
			{
				listenerThread = null;
			}
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Register the listener to the state of the headset jack
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		// This receiver is registered here and unregistered in onStop, so the pair follows the
		// visible lifetime of the activity.
		dongleListener = new HeadsetStateReceiver(this);
		registerReceiver(dongleListener, intentFilter);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		unregisterReceiver(dongleListener);
		stopListening();
	}
	
	/*
	 * Callback telling whether the card reader dongle is present and ready
	 * to use. When ready, listening starts after a short delay; otherwise
	 * listening stops.
	 * 
	 * @param ready True means you can call read, false means not to.
	 */
	@Override
	public void setDongleReady(boolean ready)
	{
		// Stores readiness both here and in CardRead's static flag, which the SHOW_DIALOG branch
		// checks.
		dongleReady = ready;
		CardRead.dongleReady = ready;
		dismissDialogPopup();
		
		try
		{
			monitor.setInitLockCardRead(true);
		}
		catch (Exception e)
		{
			Toast.makeText(CardCardPay.this, "어플 재시작 후 다시 시도 부탁드립니다.", Toast.LENGTH_LONG).show();
		}
		
		if (ready)
		{
			mRunnableStrat = new Runnable()
			{
				public void run()
				{
					startListening();
				}
			};
			mHandlerStrat = new Handler();
			// Listening starts 500 ms after the ready signal; onPause and onDestroy remove this
			// pending start.
			mHandlerStrat.postDelayed(mRunnableStrat, 500);
		}
		else
		{
			stopListening();
		}
	}
	
	/**
	 * Handles the received message from the AudioDecoder
	 */
	private Handler cardReadHandler;
	
	/**
	 * With good false, only the placeholder text is set. With good true, the text is split at '='
	 * into the card number and a six-character value, a masked number is built, and all three are
	 * passed to the page's SetCardNum function.
	 */
	private void _SetText(boolean good, String text)
	{
		_good = good;
		_data = text;
		
		if(_good)
		{
			_data = _data.replaceAll("\\;", "");
			_data = _data.replaceAll("\\?", "");
			String RCardNumber = _data.trim();
			
			String ViewCardNum = "카드를 읽혀주세요";
			
			// The handler passes only text with '=' and at least four characters after it, so data[1]
			// and substring(0, 4), which sit outside the try blocks below, do not throw.
			String[] data = RCardNumber.split("=");
			ReadCardNumber = RCardNumber;
			CardNumber = data[0];
			// For "1234567812345678=2512", CardNumber is "1234567812345678" and ENC_DATA is "20"
			// plus "2512", giving "202512".
			String ENC_DATA = "20" + data[1].substring(0, 4);
			
			try
			{
				if (CardNumber.length() == 15)
				{
					// A 15-digit number keeps the first four and last five digits:
					// "123456789012345" becomes "1234- ****** -12345".
					ViewCardNum = CardNumber.substring(0, 4) + "- ****** -" + CardNumber.substring(10, 15);
				}
				else if(CardNumber.length() > 15)
				{
					// Longer numbers keep the first four digits and everything from index 12:
					// "1234567812345678" becomes "1234- **** - **** -5678", which is 23
					// characters. Numbers under 15 digits keep the placeholder.
					ViewCardNum = CardNumber.substring(0, 4) + "- **** - **** -" + CardNumber.substring(12, CardNumber.length());
					if (ViewCardNum.length() != 21)
					{
						m_EditTextCardNumber = "카드를 읽혀주십시오.";
					}
				}
			}
			catch (Exception e)
			{
				CardNumber = ReadCardNumber;
				m_EditTextCardNumber = "카드를 읽혀주십시오.";
			}
			
			try
			{				
				m_EditTextCardNumber = ViewCardNum;

				// Every argument goes through jsString, so quotes or backslashes in the data
				// cannot end the single-quoted literals early.
				webView.loadUrl("javascript:SetCardNum('" + jsString(CardNumber) + "'," + "'" + jsString(m_EditTextCardNumber) + "', '"
						+ jsString(ENC_DATA) + "')");
			}
			catch (Exception e)
			{
				m_EditTextCardNumber = "카드를 읽혀주십시오.";
			}    
		}
		else
		{
			try
			{
				m_EditTextCardNumber = "카드를 읽혀주십시오.";
			}
			catch (Exception e)
			{	
			
			}
		}
	}
	
	// 자바스크립트 문자열 리터럴용 변환 (영문/숫자 외 문자는 \\uXXXX 형식)
	private static String jsString(String s)
	{
		if (s == null)
		{
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < s.length(); k++)
		{
			char c = s.charAt(k);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
			{
				sb.append(c);
			}
			else
			{
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Any touch resets UseCheckTimer to zero.
		UseCheckTimer = 0;
		
		event.getAction();
		return super.onTouchEvent(event);
	}
	
	private void goAlert(String strTitle, String strMsg)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(strTitle);
		alert.setMessage(strMsg);
		alert.setCancelable(false);

		alert.setPositiveButton("Close", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}
		});

		alert.show();
	}
	
	//결제 데이터 연동 처리
	private void NewAccoundData()
	{
		// nextInt(10000000) gives 0 to 9999999, at most seven digits, so %08d always pads to eight
		// with a leading zero: 1234567 becomes "01234567".
		int idx = new Random().nextInt(10000000); //8자리 구성
		Intro.AccountDate = String.format("%08d", idx);
	}
 
	private String GetMoney;
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Removing pending start runnables keeps startListening from running after the activity is
		// gone. Both dialogs are dismissed so no window outlives the activity.
		stopListening();
		
		if (mRunnableStrat != null)
		{
			mHandlerStrat.removeCallbacks(mRunnableStrat);
		}
		
		if (mHandlerStart != null)
		{
			mHandlerStart.removeCallbacks(mRunnableStart);
		}
		
		if (mHandlerPopup != null)
		{
			mHandlerPopup.removeCallbacks(mRunnablePopup);
		}
		
		m_EditTextCardNumber = null;
		if (loagindDialog != null)
		{
			loagindDialog.dismiss();
			Log.d("죽여~", "없어져~~~");
		}
		if (dialogShow != null)
		{
			dialogShow.dismiss();
			Log.d("죽여~", "없어져~~~");
		}
	}
	
	boolean checkAudioCableConnection()
	{
		return true;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		checkAudioCableConnection();
		// Listening starts only when the reader was already flagged ready.
		startListening();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		stopListening();
		
		// Cancels a delayed start queued by setDongleReady so capture does not resume while
		// paused.
		if (mRunnableStrat != null)
		{
			mHandlerStrat.removeCallbacks(mRunnableStrat);
		}
	}
	
	private void toast(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	private class AndroidBridge
	{
		/**
		 * Bridge methods run on a WebView thread rather than the UI thread, so the work is posted
		 * to wHandler, which was created on the main thread with the activity.
		 */
		@android.webkit.JavascriptInterface
		public void setMessage(final String arg)
		{ // must be final
			wHandler.post(new Runnable()
			{
				public void run()
				{
					Log.d("자바스크립트",arg + "");
					
					// Codes from the page: "0" restarts card reading, "10" shows an error that
					// closes the screen on OK, and "11" reports success. Any other value is only
					// logged.
					if(arg.equalsIgnoreCase("0"))
					{
						CardreadingReload();
					}
					else if(arg.equalsIgnoreCase("10"))
					{
						AlertDialog.Builder alert = new AlertDialog.Builder(CardCardPay.this);
						alert.setPositiveButton("확인", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								CardCardPay.this.finish();
							}
						});
						alert.setMessage("결제 오류입니다. 재실행 하여 주십시오.");
						alert.show();
					}
					else if(arg.equalsIgnoreCase("11"))
					{
						//카드결제 성공 메시지 구성
						String msg = "MESG";
						// The notice is a pipe-separated line starting with MESG; its third and
						// fourth fields are the fixed values ALL and 8. It is sent through the
						// MainActivity instance held in MainActivity.mContext.
						msg += "|" + Intro.LOGIN_ID;
						msg += "|" + "ALL";
						msg += "|" + "8";
						msg += "|" + str_STORE_ID;
						msg += "|" + str_Uid;
						msg += "|" + Intro.AGENCY_ID;
						msg += "|" + Intro.KEY_GROUPS_D;
						
						Log.d("sendMessage=================>", "sendMessage===============>" + msg);
						((MainActivity) MainActivity.mContext).sendMessage(msg);
						
						Toast.makeText(CardCardPay.this, "정상 결제되었습니다.", Toast.LENGTH_SHORT).show();
						Intent i = new Intent(CardCardPay.this, CardCardResult.class);
						i.putExtra("ReadCardNumber", ReadCardNumber);
						i.putExtra("CardNumber", CardNumber);
						i.putExtra("MonthDiv", MonthDiv);
						// TTLPrice carries the fee used for authorization; TTLPrice, MonthDiv and
						// SignFilename are not set elsewhere in this class.
						i.putExtra("TTLPrice", str_PRODUCT_FEE);
						i.putExtra("ConfirmNumber", "");
						i.putExtra("SignFilename", SignFilename);
						startActivity(i);
						finish();
					}
				}
			}); 
		}   
	} 
	 
	/**
	 * Created during construction on the main thread, so posts from the bridge run on the UI
	 * thread.
	 */
	private final Handler wHandler = new Handler();
	
	private final String badalThink_result = "";
	private Boolean ChkInternet = false;
	private String InsertDataCount = "0";
	
	private void CardreadingReload()
	{
		// Starts a new capture and clears the previous read, so the page gets no stale number
		// until the next good read.
		startListening();
		reReading = false;
		m_EditTextCardNumber = "";
		CardNumber = null;
		ReadCardNumber = null;
	}
	
	private class SendPost_PG_Auth extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			String _response = null;
			
			try
			{
				HttpClient client = new DefaultHttpClient(); 
				String postURL = Intro.TUrl + "/daou_card/auth_query.php";
				
				Log.d("승인인증",postURL + "");

				// The query-string copy in sb is only logged; the request itself sends the same
				// four values as multipart fields.
				StringBuffer sb = new StringBuffer();  
				
				sb.append(postURL + "?").append("store_id").append("=").append(str_STORE_ID)
				.append("&").append("rider_id").append("=").append(Intro.LOGIN_ID)
				.append("&").append("ORDERNO").append("=").append(str_Uid)
				.append("&").append("AMOUNT").append("=").append(str_PRODUCT_FEE);
				
				Log.d("승인", sb.toString() + "");
				
				HttpPost post = new HttpPost(postURL);
				
				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);     
				
				// Each value is URL-encoded as EUC-KR before it goes into a multipart part.
				reqEntity.addPart("store_id", new StringBody(URLEncoder.encode(str_STORE_ID, "euc-kr")));
				reqEntity.addPart("rider_id", new StringBody(URLEncoder.encode(Intro.LOGIN_ID, "euc-kr")));
				reqEntity.addPart("ORDERNO", new StringBody(URLEncoder.encode(str_Uid, "euc-kr")));
				reqEntity.addPart("AMOUNT", new StringBody(URLEncoder.encode(str_PRODUCT_FEE, "euc-kr")));

				post.setEntity(reqEntity);

				HttpResponse response = client.execute(post);
				HttpEntity resEntity = response.getEntity();
				// The response body, as text, becomes the task result; any exception leaves it
				// null.
				_response = EntityUtils.toString(resEntity);

				if (resEntity != null)
				{
					Log.i("RESPONSE>>", EntityUtils.toString(resEntity));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return _response;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			Log.i("RESPONSE2>>", "" + result);
			
			// 응답이 없으면 인증 오류로 처리
			if(result == null || result.equalsIgnoreCase("0"))
			{
				DAOUTRX="";
				webView.loadUrl(Intro.TUrl + "/daou_card/auth_error.php");
			}
			else
			{
				DAOUTRX = result.trim();
				webView.loadUrl(Intro.TUrl + "/daou_card/pay_form.php?ORDERNO=" + str_Uid.trim() + "&DAOUTRX=" + DAOUTRX.trim() + "&AMOUNT=" + str_PRODUCT_FEE.trim() + "&store_id=" + str_STORE_ID.trim() + "&rider_id=" + Intro.LOGIN_ID.trim());
			
				Log.d("결제URL",Intro.TUrl + "/daou_card/pay_form.php?ORDERNO=" + str_Uid.trim() + "&DAOUTRX=" + DAOUTRX.trim() + "&AMOUNT=" + str_PRODUCT_FEE.trim() + "&store_id=" + str_STORE_ID.trim() + "&rider_id=" + Intro.LOGIN_ID.trim());
			}
		}
	}

	private final Runnable mRunnable = new Runnable()
	{
		public void run()
		{
			// Clears BuyConfirm and, when LoadingCheck is set, dismisses dialog.
			BuyConfirm = false;
			if (LoadingCheck)
			{
				dialog.dismiss();
			}
		}
	};
	
	final Context myApp = this;

	private TimerTask mTask;
	private Timer mTimer;
	
	String edTTLPrice;
	private Boolean LoadingCheck = false;
	
	int m_nCount = 0;
	Boolean reReading = false;
	
	//카드인증창
	Handler cardReadingCheck = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// 비동기 처리
			switch (msg.what)
			{
			// Message 0 dismisses the loading dialog and 1 shows it; 0 before any 1 would
			// dereference a null loagindDialog.
			case 0:
				loagindDialog.dismiss();
				Log.d("죽여~", "없어져~~~");
				break;
			case 1:
				Log.d("살아나~~~~~~", "시작~~~~~");
				loagindDialog = ProgressDialog.show(CardCardPay.this, "로딩중", "카드를 읽고 있습니다.", true);
				break;
			}
		}
	};
	
	short samplesGo[] = null;
	int spLenGo = 0;
	private Handler mHandlerFirstDecode, mHandlerStrat, mHandlerStart, mHandlerPopup;
	private Runnable mRunnableFirstDecode, mRunnableStrat, mRunnableStart, mRunnablePopup;
	
	ImageView imStateAudioPlug;
	static public Button audioIn;
	static public Button audioOut;
	
	// 디코딩 재시도 값 (한계, 기본값, 증가폭, 현재 증가량)
	float limitA = 1.0F;
	/**
	 * Limits, bases and steps for the retry sweep in cardReadHandler, whose first try uses the
	 * bases alone.
	 */
	double limitB = 0F;
	
	float baseA = 0.5f;
	double baseB = 0;
	
	float stepA = 0.01f;
	double stepB = 0.1;
	
	float counterA = 0;
	double counterB = 0;
	
	static public String tmpTTLPrice;
	
	WebView webView;
	
	String str_AGENCY_ID = "";
	String str_STORE_ID = "";
	String str_COMNUMBER = "";
	String str_PRODUCT_FEE = "";
	String str_BuyType = "";
	String str_Type = "";
	String str_Uid = "";
	String str_PointCardY = "";
	/**
	 * Holds the trimmed authorization reply; it is empty after a failed authorization.
	 */
	String DAOUTRX = "";
	
	private String origVal;
}
