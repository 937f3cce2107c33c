/*
 * Lists the grouped agencies held in MainActivity's static id and name arrays. A tap stores the
 * chosen id as Intro.KEY_GROUPS_C, asks the running MainActivity to reload its call list, and
 * closes the popup. The close button only closes it.
 */
package com.norrino.rider;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 묶음대리점 목록 (MainActivity.str_e_comid / str_e_comname). 고른 대리점을 콜본사 배차 그룹
 * (KEY_GROUPS_C, 콜 목록의 a_group_c)으로 두고 콜 목록을 다시 불러온다.
 */
public class PopupEnterpriseGroup extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_enterprise_group);

		// 목록 요청이 실패하면 배열이 만들어지지 않는다
		final String[] comid = MainActivity.str_e_comid == null ? new String[0] : MainActivity.str_e_comid;
		// comname is read at the same positions as comid, so it must be at least as long as comid.
		final String[] comname = MainActivity.str_e_comname == null ? new String[0] : MainActivity.str_e_comname;

		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(new BaseAdapter() {
			public int getCount() {
				return comid.length;
			}

			public Object getItem(int position) {
				return comid[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(PopupEnterpriseGroup.this)
							.inflate(R.layout.popup_enterprise_group_x, parent, false);
				}
				((TextView) convertView.findViewById(R.id.item_comname)).setText(comname[position]);
				((TextView) convertView.findViewById(R.id.textvalue02)).setText(comid[position]);
				return convertView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intro.KEY_GROUPS_C = comid[position];
				((MainActivity) MainActivity.mContext).btnReload();
				finish();
			}
		});

		findViewById(R.id.popupClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
