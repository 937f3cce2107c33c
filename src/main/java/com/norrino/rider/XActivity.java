/*
 * Activity base that owns at most one wait dialog at a time and dismisses it when destroyed.
 */
package com.norrino.rider;

import android.app.Activity;
import android.app.ProgressDialog;

public class XActivity extends Activity {
	ProgressDialog m_dlgWait = null;
	@Override
	protected void onDestroy() {
		cancelWait();
		super.onDestroy();
	}
	public void showWait(String strText) {
		// Creates a dialog only when none is showing, so repeated calls do not stack dialogs.
		if(m_dlgWait==null || !m_dlgWait.isShowing()) m_dlgWait = UISettings.showWait(this, strText);
	}

	public void cancelWait() {
		if(m_dlgWait!=null && m_dlgWait.isShowing()) m_dlgWait.dismiss();
		m_dlgWait = null;
	}
}
