package com.norrino.rider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 도착지/출발지 지도 보기. 지도 SDK 가 없어 MapView 가 지도 SDK 의 지도 뷰를 대신한다 (stand-in):
 * 지도 없이 "주소 (위도, 경도)" 만 보여준다.
 * ITEM_GPS (위치 문자열, 예 "37.5665,126.9780") 와 ITEM_MSG (주소) 를 받는다.
 */
public class DaumMap extends Activity {
	MapView mapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daum_map);

		mapView = new MapView(this);
		((FrameLayout) findViewById(R.id.daumMapView)).addView(mapView);
		showMarker(getIntent());
	}

	// 위치는 , | 공백 으로 나뉜 두 수 (위도, 경도)
	private void showMarker(Intent intent) {
		String gps = intent.getStringExtra("ITEM_GPS");
		String msg = intent.getStringExtra("ITEM_MSG");
		try {
			String[] p = gps.trim().split("[,| ]+");
			double lat = Double.parseDouble(p[0]);
			double lng = Double.parseDouble(p[1]);
			mapView.setMarker(lat, lng, msg);
		} catch (Exception e) {
			mapView.setText(msg + " (" + gps + ")");
		}
	}

	/** 지도 SDK 의 지도 뷰 대신 (stand-in): 표시 위치의 주소와 위도/경도를 가운데 보여준다 */
	static class MapView extends TextView {
		MapView(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
		}

		void setMarker(double lat, double lng, String label) {
			setText(label + " (" + lat + ", " + lng + ")");
		}
	}
}
