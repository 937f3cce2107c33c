/*
 * Shows the rider's order list from the server in a WebView and turns page links and script calls
 * into app screens. The page URL is built from Intro.TUrl, the login id and the phone number, and
 * it is loaded again on every resume. A freepay: link is split into sixteen fields that are stored
 * in this activity's fields. CallLogin then looks up the store in the background and, if the
 * record passes its checks, starts FreePayCancel with those fields. The page can also call the
 * bridge registered as "android" to open CardReceiptPrint or FreePayCancel directly. Both paths
 * advance the shared Intro.KEY_CARD_TRAN_NO counter, and both act only while the WebView shows a
 * page on Intro.TUrl's own scheme, host and port.
 */
package com.norrino.rider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payment extends Activity {
	/**
	 * The full page address. onCreate builds it in two steps and onResume reuses it, so it has to
	 * be complete before the first resume.
	 */
	private String URL_PAGE;

	private String turl = Intro.TUrl + "/paylist/";

	public static Button audioIn, audioOut;

	WebView webView;
	ProgressBar progressBar;

	ImageView imStateAudioPlug;

	// Mini Browser /////////////////////////////////////////////
	String site;
	final Context myApp = this;
	private final Handler wHandler = new Handler();

	//mode|uid|trantype|amount|.........
	String modes = "";
	String uids = "";
	String trantype = "";
	String amount = "";
	String surtax = "";
	
	/**
	 * Like the fields above, these hold the last freepay: link's values until
	 * CallLogin.onPostExecute forwards them. A newer link that arrives before the task finishes
	 * replaces what it will send.
	 */
	String totalamount = "";
	String cashtype = "";
	String installment = "";
	String approvalno = "";
	String approvaldate = "";
	String businessno = "";
	String catid="";
	String cate="";
	String comid="";
	String van_com="";
	String van_num="";

	// End Mini Browser /////////////////////////////////////////

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView adds content, or the
		// framework throws.
		this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment);

		Intro.CurrentPage = "card_sales_webview";
	
		URL_PAGE = turl + "rider_order_list.php?rider_id=" + Intro.LOGIN_ID;

		Log.d("결제정보", "" + URL_PAGE);

		webView = (WebView) findViewById(R.id.paymentWebView1);
		progressBar = (ProgressBar) findViewById(R.id.pro);

		// WebView
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				progressBar.setVisibility(View.INVISIBLE);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				Toast.makeText(Payment.this, "로딩오류" + description,
						Toast.LENGTH_SHORT).show();

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView the link was handled here and the page must not
				// navigate; returning false lets it load. http and https links return false and
				// load in place, and every other scheme is routed below.
				boolean fret = true;

				if (!url.startsWith("http://") && !url.startsWith("https://")) {

					// This intent is built for every non-web scheme but is only started in the
					// final else branch.
					Intent implicitGetTask = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					implicitGetTask.addCategory(Intent.CATEGORY_BROWSABLE);

					// sms: and mailto: open a compose screen via ACTION_SENDTO, and tel: uses
					// ACTION_DIAL, which opens the dialer without placing a call. If no app can
					// take the intent, the link is still reported as handled.
					if (url.startsWith("sms:")) {
						Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
								Uri.parse(url));
						try {
							startActivity(sendIntent);
						} catch (ActivityNotFoundException | SecurityException e) {
						}
					} else if (url.startsWith("tel:")) {
						Intent sendIntent = new Intent(Intent.ACTION_DIAL,
								Uri.parse(url));
						try {
							startActivity(sendIntent);
						} catch (ActivityNotFoundException | SecurityException e) {
						}
					} else if (url.startsWith("mailto:")) {
						Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
								Uri.parse(url));
						try {
							startActivity(sendIntent);
						} catch (ActivityNotFoundException | SecurityException e) {
						}
					} else if (url.startsWith("freepay:")) {
						// A freepay: link is acted on only when the current page matches
						// Intro.TUrl. From any other page it is consumed and ignored.
						if (!isOwnPage(view.getUrl())) {
							return true;
						}
						// freepay: 모드 | 유아이디 | 거래구분 | 거래금액 | 세금 |
						// 과세금액 | 현금영수증 구분 | 할부개월 | 승인번호 | 승인일자
						// | 사업자 | 카테고리 아이디 | 카테고리명 | 상점아이디 | VAN사 | VAN사의 상점아이디

						String str_data = url.split("[:]")[1].trim();
						Log.d("=========freepay:>>>", "" + str_data);
						// Only the text between the first and second colon is kept, so no field
						// may contain a colon. At least 16 pipe-separated fields are required;
						// the limit -1 keeps trailing empty ones, so "a|b||" yields 4. Too few
						// fields throws ArrayIndexOutOfBoundsException.
						String[] arr_value = str_data.split("[|]", -1);
						modes = arr_value[0];
						uids = arr_value[1];
						trantype = arr_value[2];
						amount = arr_value[3];
						surtax = arr_value[4];
						
						totalamount = arr_value[5];
						cashtype = arr_value[6];
						installment = arr_value[7];
						approvalno = arr_value[8];
						approvaldate = arr_value[9];
						
						businessno = arr_value[10];
						catid=arr_value[11];
						cate=arr_value[12];
						comid=arr_value[13];
						van_com=arr_value[14];
						
						van_num=arr_value[15];
						
						Log.d("van_num===>",""+van_num);
						
						// comid becomes the store id that the background lookup queries with. The
						// lookup's result handler later reads the fields set above.
						Intro.KEY_CARD_USER_ID = comid;
						new CallLogin().execute();
					} else {
						try {
							startActivity(implicitGetTask);
						} catch (ActivityNotFoundException e) {
						}
						// After trying to open another app, fret takes the base class's answer
						// rather than staying true.
						fret = super.shouldOverrideUrlLoading(view, url);
					}
				} else {
					fret = false;
				}

				return fret;

			}

		});

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {

				// A page's alert() becomes a native dialog. result.confirm() has to be called, or
				// the page's script stays blocked on the alert. The dialog cannot be cancelled, so
				// OK, which always confirms, is the only way out.
				new android.app.AlertDialog.Builder(myApp)
						.setTitle("AlertDialog")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										result.confirm();

									}
								}).setCancelable(false).create().show();

				return true;
			}

			// newProgress runs from 0 to 100 and feeds the same bar that the page start and finish
			// callbacks show and hide.
			public void onProgressChanged(WebView view, int newProgress) {

				// Update the progress bar with page loading progress
				progressBar.setProgress(newProgress);
			}
		});

		registerForContextMenu(webView);

		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes AndroidBridge to page scripts as window.android. Its sendMessage is how the page
		// asks for a receipt print or a cancel.
		webView.addJavascriptInterface(new AndroidBridge(), "android");
		webView.getSettings().setBuiltInZoomControls(false); // 줌컨트롤러설정
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setSavePassword(true);
		webView.getSettings().setSaveFormData(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);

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

		// The phone number goes in as the htel parameter, and onResume reloads this same full URL.
		URL_PAGE = URL_PAGE + "&htel=" + Intro.MY_PHONE.toString();

		Log.d("Payment==>", "==>" + URL_PAGE);

		webView.loadUrl(URL_PAGE);
	}

	@Override
	protected void onResume() {
		Log.d("Payment==>", "==>" + URL_PAGE);
		
		// onResume also runs right after onCreate, so the list is requested again whenever the
		// screen comes to the foreground, including on first start.
		webView.loadUrl(URL_PAGE);
		
		super.onResume();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press is tracked and consumed here. The action happens in onKeyUp,
		// so holding the key does not repeat it.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			event.startTracking();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back first steps through the WebView history. With no history left, it blanks the page
		// and closes the activity without asking.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
				&& !event.isCanceled()) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				webView.loadUrl("about:blank");
				finish();
			}

			ret = true;
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	/**
	 * Yes blanks the WebView before finishing, and No only closes the dialog.
	 */
	public void confirmExit() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage("종료하시겠습니까?")
				.setPositiveButton("예",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								webView.loadUrl("about:blank");
								finish();
							}
						})
				.setNegativeButton("아니오", null)
				.show();
	}

	private boolean isOwnPage(String pageUrl) {
		if (pageUrl == null) {
			return false;
		}
		Uri page = Uri.parse(pageUrl);
		Uri base = Uri.parse(Intro.TUrl);
		return page.getScheme() != null
				&& page.getScheme().equalsIgnoreCase(base.getScheme())
				&& page.getHost() != null
				&& page.getHost().equalsIgnoreCase(base.getHost())
				&& page.getPort() == base.getPort();
	}

	// db_record, login_check;
	JSONArray db_record = null;

	// Login_chk
	private class CallLogin extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			// The URL uses the comid stored just before execute. The parsed result, possibly null,
			// is handed to onPostExecute on the UI thread.
			JSONParser jParser = new JSONParser();

			String s_url = Intro.TUrl + "/json/" + "login_json.php?comid="
					+ Intro.KEY_CARD_USER_ID;
			Log.d("Login_Chk", "===>" + s_url);

			return jParser.getJSONFromUrl(s_url);
		}

		@Override
		protected void onPostExecute(JSONObject json) {

			String company_comid = "";
			String company_comuid = "";
			String company_mcode = "";
			String company_checkno = "";

			try {
				// A response without "login_check", or none at all, throws, which shows the second
				// toast and closes the screen.
				db_record = json.getJSONArray("login_check");

				// With several records, only the last record's values survive the loop.
				for (int i = 0; i < db_record.length(); i++) {
					JSONObject c = db_record.getJSONObject(i);

					// The value is discarded, but getString throws JSONException if the key is
					// absent, so the key is still required.
					c.getString("card_tranno").trim();
					company_comid = c.getString("comid").trim();
					company_comuid = c.getString("comuid").trim();
					company_mcode = c.getString("van_com").trim();
					company_checkno = c.getString("van_num").trim();
				}

				// A result that is empty, or that has any of the four values equal to "0", counts
				// as a failed lookup.
				if (db_record.length() == 0 || company_comid.equalsIgnoreCase("0")
						|| company_comuid.equalsIgnoreCase("0")
						|| company_mcode.equalsIgnoreCase("0")
						|| company_checkno.equalsIgnoreCase("0")) {
					Toast.makeText(
							Payment.this,
							"가맹점 정보를 가져오지 못했습니다. 다시해주세요1",
							Toast.LENGTH_LONG).show();

					finish();
				} else {

					// 거래번호 1-9999가 반복
					SimpleDateFormat formatter = new SimpleDateFormat("HHmm",
							java.util.Locale.KOREA);
					// 거래번호 만들기 - 4자리 임(현재 시각의 4자리 그대로)
					Date currentTime = new Date();
					// The number starts as the current time in HHmm form, so 14:05 gives "1405".
					// If that is not above the stored number, the stored number plus one is used
					// instead, wrapping from 10000 back to 1. At 14:05 a stored "1405" gives
					// "1406", and a stored "9999" gives "1". Time-based values keep leading zeros
					// ("0005") while incremented ones do not.
					String card_tranno = formatter.format(currentTime);

					String cardTranno = Intro.KEY_CARD_TRAN_NO;
					if (cardTranno.equalsIgnoreCase(""))
						cardTranno = "0";

					if (Integer.parseInt(card_tranno) <= Integer
							.parseInt(cardTranno)) {
						int ctn = Integer.parseInt(cardTranno) + 1;
						if (ctn > 9999)
							ctn = 1;

						card_tranno = String.valueOf(ctn);
					}

					// Intro 거래번호 갱신
					Intro.KEY_CARD_TRAN_NO = card_tranno;

					// CLEAR_TOP makes an existing FreePayCancel in the task come to the top with
					// the activities above it closed. Note that cate is sent as str_AGENCY_ID and
					// comid as str_STORE_ID.
					Intent i = new Intent(Payment.this, FreePayCancel.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					i.putExtra("str_Uid", uids);
					i.putExtra("str_TRANTYPE",trantype); 
					i.putExtra("str_AMOUNT", amount);
					i.putExtra("str_PRODUCT_FEE_TAX", surtax);
					i.putExtra("str_PRODUCT_FEE", totalamount);
					i.putExtra("str_CASHTYPE", cashtype);
					i.putExtra("str_INSTALLMENT", installment);
					i.putExtra("str_APPROVALNO", approvalno);
					i.putExtra("str_APPROVALDATE", approvaldate);
					i.putExtra("str_COMNUMBER", businessno);
					i.putExtra("str_CATID", catid);
					i.putExtra("str_AGENCY_ID", cate);
					i.putExtra("str_STORE_ID", comid);
					i.putExtra("str_VAN_COM", van_com);
					i.putExtra("str_VAN_NUM", van_num);

					startActivity(i);
					finish();
				}
			} catch (Exception e) {
				Toast.makeText(Payment.this, "가맹점 정보를 가져오지 못했습니다. 다시해주세요2",
						Toast.LENGTH_LONG).show();

				finish();
			}
		}

	}// end - Login_chk

	/**
	 * Page scripts call these methods on a WebView background thread. Each call therefore posts
	 * its work to wHandler, which was created on the UI thread, before it touches the WebView or
	 * starts an activity.
	 */
	private class AndroidBridge {

		@SuppressWarnings("unused")
		@android.webkit.JavascriptInterface
		public void sendMessage(final String msg, final String msg2,
				final String msg3, final String msg4, final String msg5,
				final String msg6, final String msg7, final String msg8,
				final String msg9, final String msg10, final String msg11,
				final String msg12, final String msg13, final String msg14,
				final String msg15, final String msg16) {
			wHandler.post(new Runnable() {
				@Override
				public void run() {

					// The check runs inside the posted Runnable because webView.getUrl has to be
					// called on the UI thread.
					if (!isOwnPage(webView.getUrl())) {
						return;
					}

					StringBuffer sb = new StringBuffer();
					sb.append(msg).append(", ").append(msg2).append(", ")
							.append(msg3).append(", ").append(msg4)
							.append(", ").append(msg5).append(", ")
							.append(msg6).append(", ").append(msg7)
							.append(", ").append(msg8).append(", ")
							.append(msg9).append(", ").append(msg10)
							.append(", ").append(msg11).append(", ")
							.append(msg12).append(", ").append(msg13)
							.append(", ").append(msg14).append(", ")
							.append(msg15).append(", ").append(msg16);
					
					Log.d("취소로 브라우저에서 넘어온값",""+sb.toString());
					
					// msg picks the action and must not be null. "print" uses msg2 to msg6,
					// "cancel" uses msg2 to msg16, and any other value is only logged.
					if (msg.equalsIgnoreCase("print")) {
						
						String[] tmp={msg2, msg3, msg4, msg5, msg6};
						
						Intent i = new Intent(Payment.this,
								CardReceiptPrint.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						i.putExtra("getWdate", tmp[0]);			//입력시간
						i.putExtra("getCardNum", tmp[1]);		//카드번호
						i.putExtra("getPrice", tmp[2]);			//거래금액
						i.putExtra("ConfirmNumber", tmp[3]);	//승인번호
						i.putExtra("pointCardY", tmp[4]);		//포인트카드 유무

						startActivity(i);
					} else if (msg.equalsIgnoreCase("cancel")) {
						
						// These locals hide the activity fields of the same names, so this path
						// leaves the freepay: fields untouched. It also skips the server lookup
						// and goes straight to FreePayCancel.
						String uid=msg2;
						String trantype=msg3;
						String amount=msg4;
						String surtax=msg5;
						String totalamount=msg6;
						String cashtype=msg7;
						String installment=msg8;
						String approvalno=msg9;
						String approvaldate=msg10;
						String businessno=msg11;
						String catid=msg12;
						String cate=msg13;
						String comid=msg14;
						String van_com=msg15;
						String van_num=msg16;

						// 거래번호 1-9999가 반복
						SimpleDateFormat formatter=new SimpleDateFormat("HHmm",java.util.Locale.KOREA);
						// 거래번호 만들기 - 4자리 임(현재 시각의 4자리 그대로)
						Date currentTime = new Date();
						// This follows the same counter rule as CallLogin. Starting from the
						// current HHmm, the stored number plus one is used when the time is not
						// above it, wrapping past 9999 to 1.
						String card_tranno = formatter.format(currentTime);

						String cardTranno = Intro.KEY_CARD_TRAN_NO;
						if (cardTranno.equalsIgnoreCase("")) cardTranno = "0";
						
						if (Integer.parseInt(card_tranno) <= Integer.parseInt(cardTranno)) {
							
							int ctn = Integer.parseInt(cardTranno) + 1;
							if( ctn > 9999 ) ctn = 1;
														
							card_tranno = String.valueOf(ctn);
						}

						// Intro 거래번호 갱신
						Intro.KEY_CARD_TRAN_NO = card_tranno;

						// This sets the same shared store id that the freepay: path sets before
						// its lookup.
						Intro.KEY_CARD_USER_ID = comid;

						Intent i = new Intent(Payment.this, FreePayCancel.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						i.putExtra("str_Uid", uid);
						i.putExtra("str_TRANTYPE",trantype); 
						i.putExtra("str_AMOUNT", amount);
						i.putExtra("str_PRODUCT_FEE_TAX", surtax);
						i.putExtra("str_PRODUCT_FEE", totalamount);
						i.putExtra("str_CASHTYPE", cashtype);
						i.putExtra("str_INSTALLMENT", installment);
						i.putExtra("str_APPROVALNO", approvalno);
						i.putExtra("str_APPROVALDATE", approvaldate);
						i.putExtra("str_COMNUMBER", businessno);
						i.putExtra("str_CATID", catid);
						i.putExtra("str_AGENCY_ID", cate);
						i.putExtra("str_STORE_ID", comid);
						i.putExtra("str_VAN_COM", van_com);
						i.putExtra("str_VAN_NUM", van_num);
						// Unlike the lookup path, this screen stays open after starting
						// FreePayCancel.
						startActivity(i);
						
					
					}
				}
			});
		}
	}
	
	/**
	 * toInt maps a constant's name to the constant. For an unknown name or null it returns null
	 * instead of throwing.
	 */
	public enum ActionList {
		ToApp;

		public static ActionList toInt(String str) {
			ActionList ret = null;
			try {
				ret = valueOf(str);
			} catch (Exception e) {
			}
			return ret;
		}
	}
}
