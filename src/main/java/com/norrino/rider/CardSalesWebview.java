/*
 * Hosts a card sales web page, opened with the device phone number as the htel query parameter,
 * and links it to native screens. A WebViewClient keeps http and https links inside the view and
 * hands other schemes to outside apps. A WebChromeClient shows page alerts as native dialogs. The
 * HybridApp bridge turns a tab-separated message from the page into a CardReceiptPrint screen. A
 * headset-plug receiver is registered, two buttons switch the audio lamp image, and back walks the
 * page history before closing.
 */
package com.norrino.rider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

public class CardSalesWebview extends Activity {

	public static Button audioIn;
	public static Button audioOut;
	ImageView imStateAudioPlug;
	final Context myApp = this;
	private String turl = "http://service.example/point/";
	private String URL_PAGE;
	public static enum ActionList {

		ToApp;

		/**
		 * Maps an exact constant name to its ActionList value and returns null for anything else,
		 * because the exception from valueOf is swallowed. For example, "ToApp" gives ToApp, while
		 * "toapp" or null gives null.
		 */
		public static ActionList toInt(String str) {
			ActionList eResult = null;
			try {
				eResult = valueOf(str);
			} catch (Exception e) {
			}
			return eResult;
		}
	}
	
	/**
	 * Static so the key handlers and confirmExit share one view reference; each onCreate replaces
	 * it with the newest view.
	 */
	public static WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_sales_webview);
		
		Intro.CurrentPage = "card_sales_webview";
		URL_PAGE=turl+"check.html";
		
		try {  
		    IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);  
		    HeadSetBroadCastReceiver receiver = new HeadSetBroadCastReceiver();  
		    // A failure to register is ignored, so the screen still opens.
		    registerReceiver(receiver, receiverFilter);
		} catch(Exception e) {}
		
		// 오디오 연결 상태 표시
		imStateAudioPlug = (ImageView) findViewById(R.id.imStateAudioPlug);
		audioIn = (Button) findViewById(R.id.AudioIn);
		audioOut = (Button) findViewById(R.id.AudioOut);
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
		webView = (WebView) findViewById(R.id.webView1);
		
		// http(s) 외의 주소는 외부 앱으로 처리
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = null;
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					
					if(url.startsWith("sms:")){
						// Send SMS
						intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					}else if(url.startsWith("tel:")){
						// dial the number; the user places the call
						intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					}else if(url.startsWith("mailto:")){
						// Send Email
						intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					}else{
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException ex) {
						}
						// For any other scheme, the activity is started first and then the default
						// decision is returned.
						return super.shouldOverrideUrlLoading(view, url);
					}
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException | SecurityException ex) {
					}
					// True tells the view not to load the sms, tel or mailto address itself.
					return true;
				}
				return false;
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient() {
			public boolean onJsAlert(WebView view, String url,
					String message, final android.webkit.JsResult result) {
				// The dialog cannot be cancelled, so OK is the only way out, and result.confirm
				// there releases the page's pending alert call. Returning true tells the view the
				// alert was handled.
				new AlertDialog.Builder(myApp)
						.setTitle("AlertDialog")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									public void onClick(
											DialogInterface arg0,
											int arg1) {
										result.confirm();
									}
								}).setCancelable(false).create().show();

				return true;
			}

		});
		
		registerForContextMenu(webView);
		// JavaScript must be on for the page to call the bridge registered next, which pages reach
		// as HybridApp.sendMessage.
		webView.getSettings().setJavaScriptEnabled(true);
		
		//  자바스크립트 모듈만들기
		webView.addJavascriptInterface(new AndroidBridge(), "HybridApp");
		
		webView.getSettings().setBuiltInZoomControls(false);	// 1. 줌 설정
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);  // 자바 스크립트 열기 자동열기  
		webView.getSettings().setLightTouchEnabled(true); // 웹상의 값을 터치시 처리여부를 결정  
		webView.getSettings().setSavePassword(true); // 2. 패스워드 저장여부
		webView.getSettings().setSaveFormData(true); // 3. 폼 데이타 
		webView.getSettings().setPluginsEnabled(true); // 4. 웹페이지 플러그인 설정
		webView.getSettings().setLoadsImagesAutomatically(true); // 5. 이미지 자동 표시
		webView.requestFocus();
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webView.setLongClickable(true);
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			@SuppressLint("NewApi")
			public boolean onLongClick(View v) {
				return false;
			}

		});
		// The phone number is appended without URL encoding.
		URL_PAGE = URL_PAGE + "?htel="+Intro.MY_PHONE.toString();
		webView.loadUrl(URL_PAGE);
	}
	
/**
 * The WebView calls bridge methods on a background thread, so sendMessage posts its work to the UI
 * thread before starting an activity.
 */
private class AndroidBridge {		
		
		
//////////////////////////  자바스크립트 모듈에서 받은 메세지 처리  ///////////////////////////////
		
		
		/**
		 * 카드정보를 받아서
		 * 영수증 화면을 띄운다.
		 * @param msg
		 */
		@android.webkit.JavascriptInterface
		public void sendMessage(final String msg) {
			
			runOnUiThread(new Runnable() {
				public void run() {
					// The message must hold at least four tab-separated fields: date, card number,
					// price and approval number, for example "d\tn\tp\tc". An empty message is
					// ignored, and fewer fields make the array indexing throw.
					if(!msg.equalsIgnoreCase("")){  //리스트에 값이 있으면
						String[] tmp = msg.split("\t");
		    	        Intent i = new Intent(CardSalesWebview.this, CardReceiptPrint.class);
		 				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 				i.putExtra("getWdate", tmp[0]); 
		 				i.putExtra("getCardNum", tmp[1]); 
		 				i.putExtra("getPrice", tmp[2]);
		 				i.putExtra("ConfirmNumber", tmp[3]);
		 				startActivity(i);
					}
				}
			});
		}
		
	}
	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = false;

		// Only the first back key-down is tracked and consumed, so the matching key-up below
		// handles it; repeats from holding the key go to default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			event.startTracking();
			bResult = true;
		} else {
			bResult = super.onKeyDown(keyCode, event);
		}

		return bResult;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bResult = false;

		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.isTracking()
				&& !event.isCanceled()) {
			// Back steps through the page history first; with no history left, the page is blanked
			// and the screen closes.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				webView.loadUrl("about:blank");
				finish();
			}
			bResult = true;
		} else {
			bResult = super.onKeyUp(keyCode, event);
		}

		return bResult;
	}
	
	public void onBackPressed() {
	    confirmExit();
	}
	/**
	 * Asks before leaving: yes blanks the page and finishes, while no just dismisses the dialog.
	 */
	public void confirmExit(){
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    alert.setTitle(R.string.app_name)
	     .setMessage("종료하시겠습니까?")
	     .setPositiveButton("예" ,new DialogInterface.OnClickListener(){
	    public void onClick(DialogInterface dialog, int which) { 
	        webView.loadUrl("about:blank");
	        finish();
	    }
	    })
	    .setNegativeButton("아니오",null)
	    .show();
	}
	
	
}
