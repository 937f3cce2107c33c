/*
 * Turns the headset plug broadcast into a click on one of two lamp buttons. The buttons belong to
 * the card screen named by Intro.CurrentPage, so that screen's own click handlers react to the
 * reader being plugged in or out.
 */
package com.norrino.rider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

/**
 * 헤드셋(카드 리더기) 연결 상태에 따라 현재 카드 화면의 연결 램프를 바꾼다.
 * 화면은 Intro.CurrentPage 로 고르고, state 1 이면 audioIn, 아니면 audioOut 을 누른다.
 */
public class HeadSetBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// These stay null when CurrentPage matches none of the six names, and the broadcast is
		// then ignored.
		Button audioIn = null, audioOut = null;

		if ("CardCardPay".equals(Intro.CurrentPage)) {
			audioIn = CardCardPay.audioIn;
			audioOut = CardCardPay.audioOut;
		} else if ("cancel_sales".equals(Intro.CurrentPage)) {
			audioIn = CardCancelSale.audioIn;
			audioOut = CardCancelSale.audioOut;
		} else if ("card_result".equals(Intro.CurrentPage)) {
			audioIn = CardCardResult.audioIn;
			audioOut = CardCardResult.audioOut;
		} else if ("carad_cancel_confirm".equals(Intro.CurrentPage)) {
			audioIn = CardCancelConfirm.audioIn;
			audioOut = CardCancelConfirm.audioOut;
		} else if ("card_sales_webview".equals(Intro.CurrentPage)) {
			audioIn = CardSalesWebview.audioIn;
			audioOut = CardSalesWebview.audioOut;
		} else if ("card_cancel_print".equals(Intro.CurrentPage)) {
			audioIn = CardCancelPrint.audioIn;
			audioOut = CardCancelPrint.audioOut;
		}

		// A missing state extra counts as 0, which means unplugged. The chosen static button may
		// itself be null, which is checked next.
		Button button = intent.getIntExtra("state", 0) == 1 ? audioIn : audioOut;
		if (button != null) {
			button.performClick();
		}
	}
}
