/*
 * Builds a notice dialog in code. It holds the card settlement-hours text and a 닫기 button that
 * dismisses it, stacked vertically as the content view.
 */
package com.norrino.rider;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 0시 ~ 0시 30분 카드사 정산시간 안내 팝업
 */
public class CustomDialog extends Dialog {
	public CustomDialog(Context context) {
		super(context);
		setTitle("알림");

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView text = new TextView(context);
		text.setText("매일 00시 00분 ~ 00시 30분은 카드사 정산시간으로 카드결제를 이용할 수 없습니다.");
		layout.addView(text);

		Button close = new Button(context);
		close.setText("닫기");
		// The button only dismisses the dialog; it starts no other action.
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		layout.addView(close);

		setContentView(layout);
	}

	public static void javaValue(String tag) {
	}
}
