/*
 * Adapts a caller-owned list of call rows to a ListView. The constructor and each
 * notifyDataSetChanged take a snapshot of that list, and getCount, getItem and getView read only
 * the snapshot. getView inflates or reuses a row and fills its text views from the item's fields.
 * It shows one requested-payment label, formats the preparation time, and colours the row by order
 * state, using the colour and text-size settings kept as statics on MainActivity.
 */
package com.norrino.rider;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * MainActivity 신규/배차/완료 탭의 콜 목록. MainActivity 의 목록(mCallList)을 그대로 들고 있다.
 * MainActivity 는 notifyDataSetChanged 없이 목록을 비우기도 하므로, 화면에는 마지막 notify 때의
 * 사본(mRows)을 보여준다. 목록 수가 알림 없이 바뀌면 ListView 가 예외를 던지기 때문이다.
 */
public class CustomBaseAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * Owned and changed by the caller; this class reads it only when it takes a snapshot.
	 */
	private final ArrayList<MainActivityInfoClass> mList;
	/**
	 * Replaced as a whole and never edited in place, so the row count stays fixed between two
	 * notifications.
	 */
	private ArrayList<MainActivityInfoClass> mRows;

	public CustomBaseAdapter(Context c, ArrayList<MainActivityInfoClass> list) {
		mContext = c;
		mList = list;
		mRows = new ArrayList<MainActivityInfoClass>(list);
	}

	@Override
	public void notifyDataSetChanged() {
		// The copy must be taken before super.notifyDataSetChanged, because the ListView's
		// observer reads getCount during that call.
		mRows = new ArrayList<MainActivityInfoClass>(mList);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mRows.size();
	}

	@Override
	public Object getItem(int position) {
		return mRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow row order and do not follow a call across
		// reloads.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A layout is inflated only when no recycled row is offered. A reused row keeps its
			// old texts until they are overwritten, which is why every field below is set on each
			// call.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_list_type_0_x, parent, false);
		}
		MainActivityInfoClass item = mRows.get(position);

		setText(convertView, R.id.item_uid, item.str2_uid);
		setText(convertView, R.id.item_wdate, item.str2_wdate);
		setText(convertView, R.id.item_wtime, item.str2_ingtime);
		setText(convertView, R.id.item_store_nm, item.str2_store_nm);
		setText(convertView, R.id.item_start_custom, item.str2_start_custom);
		setText(convertView, R.id.item_arrive_custom, item.str2_arrive_custom);
		setText(convertView, R.id.item_arrive_custom_addr, item.str2_arrive_custom_addr);
		setText(convertView, R.id.item_order_length, item.str2_order_length + "Km");
		setText(convertView, R.id.item_delivery_fee, item.str2_delivery_fee);
		setText(convertView, R.id.item_order_state_kr, item.str2_order_state_kr);
		setText(convertView, R.id.item_order_buy_type_kr, item.str2_order_buy_type_kr);
		setText(convertView, R.id.item_method_type_kr, item.str2_method_type_kr);
		// 실제 결제 방법 (결제 전에는 빈 값)
		setText(convertView, R.id.orderBuyType, item.str2_order_buy_type_real_kr);

		// 요청 결제 방법 표시: 1 현금, 2 카드, 3 온라인 중 하나만 보인다
		String[] buyTypeName = { "현금", "카드", "온라인" };
		int[] buyTypeView = { R.id.orderBuyType0, R.id.orderBuyType1, R.id.orderBuyType2 };
		for (int i = 0; i < buyTypeView.length; i++) {
			TextView tv = (TextView) convertView.findViewById(buyTypeView[i]);
			tv.setText(buyTypeName[i]);
			// Label i is visible only when str2_order_buy_type equals i+1 as text. For example,
			// "2" shows only the card label, and any other value hides all three.
			tv.setVisibility(String.valueOf(i + 1).equals(item.str2_order_buy_type) ? View.VISIBLE : View.GONE);
		}

		// 준비시간: 0 이면 즉시
		String operating_time = item.str2_operating_time;
		// For example, "0" becomes 즉, "15" becomes 15분, and an empty string stays empty.
		if (operating_time.equalsIgnoreCase("0")) {
			operating_time = "즉";
		} else if (!operating_time.equalsIgnoreCase("")) {
			operating_time = operating_time + "분";
		}
		setText(convertView, R.id.order_view, operating_time);

		// 상태별 배경색과 글자 크기는 환경설정 값을 따른다 (OrderType4 와 같음)
		try {
			// Styling runs only when the state-4 colour setting is non-empty. Otherwise a recycled
			// row keeps whatever colour and text size it had before.
			if (!MainActivity.KEY_VALUE_003.equalsIgnoreCase("")) {
				// -1 is the int value of opaque white, kept for any state other than 4 to 8.
				int bgColor = -1;
				if (item.str2_order_state.equalsIgnoreCase("4")) {
					bgColor = Color.parseColor(MainActivity.KEY_VALUE_003);
				} else if (item.str2_order_state.equalsIgnoreCase("5") || item.str2_order_state.equalsIgnoreCase("6")) {
					bgColor = Color.parseColor(MainActivity.KEY_VALUE_004);
				} else if (item.str2_order_state.equalsIgnoreCase("7")) {
					bgColor = Color.parseColor(MainActivity.KEY_VALUE_005);
				} else if (item.str2_order_state.equalsIgnoreCase("8")) {
					bgColor = Color.parseColor(MainActivity.KEY_VALUE_018);
				}
				// If parseColor or parseFloat throws on a bad setting, the empty catch skips the
				// remaining styling, but the row is still returned.
				convertView.findViewById(R.id.listView01).setBackgroundColor(bgColor);
				((TextView) convertView.findViewById(R.id.item_arrive_custom))
						.setTextSize(Float.parseFloat(MainActivity.KEY_VALUE_001));
			}
		} catch (Exception ex) {
		}
		return convertView;
	}

	/**
	 * Expects the id to exist in the row layout and to be a TextView.
	 */
	private void setText(View row, int id, String text) {
		((TextView) row.findViewById(id)).setText(text);
	}
}
