package com.norrino.rider;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 프로그레스 다이얼로그 백버튼 막기
 */
class CrpProgressDialog extends ProgressDialog {

	public CrpProgressDialog(Context context) {
		super(context);
	}

	// 백버튼 클릭 막기
	public void onBackPressed() {
		return;
	}
}
