/*
 * A header bar that inflates top_menu into itself and shows CardMain.TOPTITLE, which is read once
 * when the view is built. Its back listener steps the sales web view back while that view has
 * history and otherwise finishes the hosting activity. goAlert shows a dialog that only its Close
 * button can dismiss.
 */
package com.norrino.rider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TopMenu extends LinearLayout {

	private LayoutInflater inflater;
	TextView tview1;
	
	/*******************************************************
	 * 상단 메뉴를 inflate하고 제목을 표시
	 *******************************************************/		
	public TopMenu(Context context, AttributeSet attrs) {

		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the inflated views become children of this bar, and
		// findViewById on the bar can find them.
		inflater.inflate(R.layout.top_menu, this, true);
		
		tview1 = (TextView)findViewById(R.id.topTextView1);
		// The title is fixed here; changing CardMain.TOPTITLE later does not update a bar that has
		// already been built.
		tview1.setText(CardMain.TOPTITLE);		
	}
		
	// Button
	private final View.OnClickListener topBtn2OnClickListener = new View.OnClickListener() {			  
		@Override				
		public void onClick(View arg0) {
			// Web history is used only on the screen titled 매출조회; every other title finishes the
			// activity straight away.
			if(CardMain.TOPTITLE.equalsIgnoreCase("매출조회")){
				try {
					if (CardSalesWebview.webView.canGoBack()) {
						CardSalesWebview.webView.goBack();
					} else {
						Activity activity = (Activity) getContext();
						activity.finish();
					}
				}catch(Exception e) {
					Activity activity = (Activity) getContext();
					activity.finish();	
				}
			}else {
				Activity activity = (Activity) getContext();
				activity.finish();				
			}
		}
	};
	
	// Dialog
	private void goAlert(String strTitle, String strMsg) {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this.getContext());
		
		alert.setTitle(strTitle);
		alert.setMessage(strMsg);
		// With cancelable off, the back key and outside touches do not close the dialog.
		alert.setCancelable(false);

		alert.setPositiveButton("Close",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				}
				);
		alert.show();
	}
}
