package com.norrino.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 이어폰 잭 연결 상태를 받아 카드 리더기 사용 가능 여부를 화면에 알린다 (state 1 = 연결됨)
 */
public class HeadsetStateReceiver extends BroadcastReceiver {
	private RhombusActivity activity;

	public HeadsetStateReceiver(RhombusActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.setDongleReady(intent.getIntExtra("state", 0) == 1);
	}
}
