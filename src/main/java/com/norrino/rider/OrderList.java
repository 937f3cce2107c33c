/*
 * Shows the logged-in rider's delivery orders in a list and keeps the rider's current street
 * address on screen. DownloadXML2 fetches an XML feed keyed by Intro.LOGIN_ID on a background
 * thread. Its onPostExecute copies each result element's child tags into the parallel str2_ arrays
 * and installs a new ListViewAdapter2 built from them. Tapping a row sends that row's values to
 * one of two detail screens. Separately, GPS and network listeners registered in onResume and
 * removed in onPause feed updateWithNewLocation, which prefers recent GPS fixes, stores the
 * coordinates in Intro and reverse-geocodes them into Intro.GPS_ADDR, which btn_addr displays.
 */
package com.norrino.rider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OrderList extends Activity {
 
 Button btn_addr;
 ListView lvList2;
 /**
  * Static, so it holds the reload button of the most recently created instance of this screen.
  */
 public static Button btn_reload;
 private Context mContext;
  /**
   * All str2_ arrays are parallel: index i of each holds one field of the i-th result element.
   * onPostExecute reallocates them together with the same length, and both the adapter and the row
   * click handler read them by list position.
   */
  String[] str2_uid ;     		// 번호
  String[] str2_wdate ;     		// 날짜    
  String[] str2_wtime ;     		// 시간    
  String[] str2_order_section ;
  String[] str2_order_section_kr ;
  String[] str2_store_id ; 
  String[] str2_store_nm ; 
  String[] str2_start_custom ;
  String[] str2_method_type ;            // 배송방법
  String[] str2_method_type_kr ;            // 배송방법
  String[] str2_arrive_custom ;
  String[] str2_order_length ;  	// 고객과 거리	
  String[] str2_em_tel ;  	// 긴급연락처	
  String[] str2_start_custom_position; 	// 출발지 좌표	
  String[] str2_arrive_custom_position ;	// 도착지 좌표	
  String[] str2_product_fee ;  	// 주문상품총액	
  String[] str2_arrive_custom_addr ;    // 고객 주소	
  String[] str2_arrive_custom_detail_info ; 	// 상세위치	
  String[] str2_start_custom_addr ; 	// 매장주소	
  String[] str2_start_custom_detail_info ;  	// 매장 상세위치	
  String[] str2_rider_id ;
  String[] str2_comtel ;
  String[] str2_order_state ;
  String[] str2_order_state_kr ;
  String[] str2_order_product ;
  String[] str2_delivery_fee ;
  String[] str2_order_buy_type ;
  String[] str2_order_buy_type_kr ;
  String[] str2_ingtime ;
  String[] str2_van_com ;
  String[] str2_van_num ;
  
 /**
  * Number of result elements in the last parsed feed, and the length given to every str2_ array.
  */
 Integer numResults2 = 0;
 /**
  * Written by doInBackground and read by onPostExecute; AsyncTask runs the second only after the
  * first returns, so no extra locking is needed. It is not cleared between downloads.
  */
 NodeList nodelist;
 
 String mAddressStr="";
 private LocationManager mLocMan;
  /**
   * True once a GPS fix has arrived; while set, network fixes are ignored unless the last GPS fix
   * is more than 20 seconds old.
   */
  private boolean isGpsReceived;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
  	
   // Records this screen's name in a static field of MainActivity before the layout is set up.
   MainActivity.TOPTITLE = "OrderList";
   super.onCreate(savedInstanceState);
   setContentView(R.layout.quick_order1);
   
   isGpsReceived = false;
   mLocMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
   btn_addr = (Button) findViewById(R.id.btn_addr); 
   
   // Copies the cached Intro.GPS_ADDR into the button label. Any exception, such as a null
   // address, is swallowed and the label is left as it was.
   btn_addr.setOnClickListener(new View.OnClickListener() {
 		    @Override 
 		    public void onClick(View v) {
 		    	 try
 					{
 		    		btn_addr.setText(Intro.GPS_ADDR.toString());
 					}
 					catch (Exception e)
 					{
 		
 					} 	    	
 		        
 		    } 
       });
   
   // Shows the address cached from an earlier screen at once, before this screen gets a location
   // fix of its own.
   btn_addr.performClick();

   btn_reload = (Button) findViewById(R.id.btn_reload); 
   
   btn_reload.setOnClickListener(new View.OnClickListener() {
 		    @Override 
 		    public void onClick(View v) {
 		    	// Each click starts a fresh AsyncTask, because an AsyncTask instance can only be
 		    	// executed once.
 		    	new DownloadXML2().execute(); 
 		        
 		    } 
       });
   
       mContext = this;
       lvList2 = (ListView) findViewById(R.id.listView2);
       // Rows map one-to-one to array indexes, so arg2 (the row position) indexes every str2_
       // array directly. This holds because the adapter and the arrays are replaced together in
       // onPostExecute.
       lvList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   		@Override
   		public void onItemClick(AdapterView<?> arg0, View arg1,
    					int arg2, long arg3) {	
   			Log.d("잡은 기사 아이디",str2_rider_id[arg2]); 
   			Log.d("로그인 아이디",Intro.LOGIN_ID); 
   			
   			// Orders already assigned to the logged-in rider open OrderListDetail2; all others
   			// open OrderListDetail. Both branches pass the same set of extras, so a field added
   			// here must be added in both.
   			if(str2_rider_id[arg2].equals(Intro.LOGIN_ID)){
		      		Intent i = new Intent(OrderList.this, OrderListDetail2.class);
		  			// With FLAG_ACTIVITY_CLEAR_TOP, if the detail activity is already in the task,
		  			// the activities above it are finished instead of stacking another copy.
		  			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  			i.putExtra("ITEM_UID", str2_uid[arg2]);
		      		i.putExtra("ITEM_WDATE", str2_wdate[arg2]);
		      		i.putExtra("ITEM_WTIME", str2_wtime[arg2]);
		      		i.putExtra("ITEM_ORDER_SECTION", str2_order_section[arg2]);
		            i.putExtra("ITEM_ORDER_SECTION_KR", str2_order_section_kr[arg2]);
		      		i.putExtra("ITEM_STORE_ID", str2_store_id[arg2]);
		      		i.putExtra("ITEM_STORE_NM", str2_store_nm[arg2]);
		      		i.putExtra("ITEM_START_CUSTOM", str2_start_custom[arg2]);
		      		i.putExtra("ITEM_METHOD_TYPE", str2_method_type[arg2]);
		      		i.putExtra("ITEM_METHOD_TYPE_KR", str2_method_type_kr[arg2]);
		      		i.putExtra("ITEM_ARRIVE_CUSTOM", str2_arrive_custom[arg2]);		
		      		i.putExtra("ITEM_ORDER_LENGTH", str2_order_length[arg2]);
		      		i.putExtra("ITEM_EM_TEL", str2_em_tel[arg2]);
		      		i.putExtra("ITEM_START_CUSTOM_POSITION", str2_start_custom_position[arg2]);
		      		i.putExtra("ITEM_ARRIVE_CUSTOM_POSITION", str2_arrive_custom_position[arg2]);
		      		i.putExtra("ITEM_PRODUCT_FEE", str2_product_fee[arg2]);
		      		i.putExtra("ITEM_ARRIVE_CUSTOM_ADDR", str2_arrive_custom_addr[arg2]);
		      		i.putExtra("ITEM_ARRIVE_CUSTOM_DETAIL_INFO", str2_arrive_custom_detail_info[arg2]);
		      		i.putExtra("ITEM_START_CUSTOM_ADDR", str2_start_custom_addr[arg2]);
		      		i.putExtra("ITEM_START_CUSTOM_DETAIL_INFO", str2_start_custom_detail_info[arg2]);
		      		i.putExtra("ITEM_RIDER_ID", str2_rider_id[arg2]);
		      		i.putExtra("ITEM_COMTEL", str2_comtel[arg2]);
		      		i.putExtra("ITEM_ORDER_STATE", str2_order_state[arg2]);
		      		i.putExtra("ITEM_STATE_KR", str2_order_state_kr[arg2]);
		            i.putExtra("ITEM_ORDER_PRODUCT", str2_order_product[arg2]);
		            i.putExtra("ITEM_DELIVERY_FEE", str2_delivery_fee[arg2]);
		            i.putExtra("ITEM_ORDER_BUY_TYPE", str2_order_buy_type[arg2]);
		  			i.putExtra("ITEM_ORDER_BUY_TYPE_KR", str2_order_buy_type_kr[arg2]);
		  			i.putExtra("ITEM_VAN_COM", str2_van_com[arg2]);
		  			i.putExtra("ITEM_VAN_NUM", str2_van_num[arg2]);
		  			
		  			startActivity(i);
			}else{
					Intent i = new Intent(OrderList.this, OrderListDetail.class);
		  			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  			i.putExtra("ITEM_UID", str2_uid[arg2]);
		      		i.putExtra("ITEM_WDATE", str2_wdate[arg2]);
		      		i.putExtra("ITEM_WTIME", str2_wtime[arg2]);
		      		i.putExtra("ITEM_ORDER_SECTION", str2_order_section[arg2]);
		            i.putExtra("ITEM_ORDER_SECTION_KR", str2_order_section_kr[arg2]);
		      		i.putExtra("ITEM_STORE_ID", str2_store_id[arg2]);
		      		i.putExtra("ITEM_STORE_NM", str2_store_nm[arg2]);
		      		i.putExtra("ITEM_START_CUSTOM", str2_start_custom[arg2]);
		      		i.putExtra("ITEM_METHOD_TYPE", str2_method_type[arg2]);
		      		i.putExtra("ITEM_METHOD_TYPE_KR", str2_method_type_kr[arg2]);
		      		i.putExtra("ITEM_ARRIVE_CUSTOM", str2_arrive_custom[arg2]);		
		      		i.putExtra("ITEM_ORDER_LENGTH", str2_order_length[arg2]);
		      		i.putExtra("ITEM_EM_TEL", str2_em_tel[arg2]);
		      		i.putExtra("ITEM_START_CUSTOM_POSITION", str2_start_custom_position[arg2]);
		      		i.putExtra("ITEM_ARRIVE_CUSTOM_POSITION", str2_arrive_custom_position[arg2]);
		      		i.putExtra("ITEM_PRODUCT_FEE", str2_product_fee[arg2]);
		      		i.putExtra("ITEM_ARRIVE_CUSTOM_ADDR", str2_arrive_custom_addr[arg2]);
		      		i.putExtra("ITEM_ARRIVE_CUSTOM_DETAIL_INFO", str2_arrive_custom_detail_info[arg2]);
		      		i.putExtra("ITEM_START_CUSTOM_ADDR", str2_start_custom_addr[arg2]);
		      		i.putExtra("ITEM_START_CUSTOM_DETAIL_INFO", str2_start_custom_detail_info[arg2]);
		      		i.putExtra("ITEM_RIDER_ID", str2_rider_id[arg2]);
		      		i.putExtra("ITEM_COMTEL", str2_comtel[arg2]);
		      		i.putExtra("ITEM_ORDER_STATE", str2_order_state[arg2]);
		      		i.putExtra("ITEM_STATE_KR", str2_order_state_kr[arg2]);
		            i.putExtra("ITEM_ORDER_PRODUCT", str2_order_product[arg2]);
		            i.putExtra("ITEM_DELIVERY_FEE", str2_delivery_fee[arg2]);
		            i.putExtra("ITEM_ORDER_BUY_TYPE", str2_order_buy_type[arg2]);
		  			i.putExtra("ITEM_ORDER_BUY_TYPE_KR", str2_order_buy_type_kr[arg2]);
		  			i.putExtra("ITEM_VAN_COM", str2_van_com[arg2]);
		  			i.putExtra("ITEM_VAN_NUM", str2_van_num[arg2]);
		  			
		  			startActivity(i);
	  		}
   		}
   	});
		
   // Loads the list once on creation; later loads come only from btn_reload.
   new DownloadXML2().execute();
  }
  
  @Override
  public void onPause() {
  	super.onPause();
  	// Stops both listeners while the screen is not in the foreground. Without this the callbacks
  	// would keep geocoding and touching btn_addr in the background.
  	mLocMan.removeUpdates(gpsListener);
  	mLocMan.removeUpdates(netListener);
  }
  
  @Override
  public void onResume() {
  	super.onResume();
  	// Both providers report at most every 10 seconds (10000 ms), and only after a move of at least
  	// 10 metres. They are re-registered on every resume to match the removal in onPause.
  	mLocMan.requestLocationUpdates(LocationManager.GPS_PROVIDER,
  			10000, 10, gpsListener);
  	mLocMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
  			10000, 10, netListener);
  }
  
  LocationListener gpsListener = new LocationListener() {
  	@Override
  	public void onStatusChanged(String provider, int status, Bundle extras) {}
  	@Override
  	public void onProviderEnabled(String provider) {}
  	@Override
  	public void onProviderDisabled(String provider) {}
  	@Override
  	public void onLocationChanged(Location location) {
  		// Marks GPS as active before handing over the fix, so later network fixes are checked
  		// against GPS freshness.
  		isGpsReceived = true;
  		updateWithNewLocation(location, LocationManager.GPS_PROVIDER);
  	}
  };
  
  LocationListener netListener = new LocationListener() {
  	@Override
  	public void onStatusChanged(String provider, int status, Bundle extras) {}
  	@Override
  	public void onProviderEnabled(String provider) {}
  	@Override
  	public void onProviderDisabled(String provider) {}
  	@Override
  	public void onLocationChanged(Location location) {
  		updateWithNewLocation(location, LocationManager.NETWORK_PROVIDER);
  	}
  };
  
  /**
   * Chooses which fix to use, then stores it in Intro.GPS_LAT/GPS_LON and geocodes it. Example:
   * the last GPS fix is at 100000 ms. A network fix processed at 115000 ms gives a 15000 ms gap,
   * which is not over 20000, so loc stays null and it is dropped. The same at 125000 ms gives a
   * 25000 ms gap, so the network fix is used and the GPS flag is cleared.
   */
  public void updateWithNewLocation(Location location, String provider) {
  	
  	Location loc = null;
  	
  	if(isGpsReceived) { /*  gps가 잡혔다면 */
  		if(LocationManager.GPS_PROVIDER.equals(provider)) {
  			loc = location; 
  		} else {		
  			/* provider = network */
  			Location lastGps = mLocMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
  			// With no cached GPS fix the time is 0, so the gap to now is huge and the network fix
  			// is accepted.
  			long gpsGenTime = lastGps == null ? 0 : lastGps.getTime(); // 없으면 gps 신호가 오래된 것으로 본다
  	    	long curTime = System.currentTimeMillis();
  	    	
  	    	/* 20초동안 gps신호가 오지않으면 */
  	    	if((curTime - gpsGenTime) > (20*1000)) {
  	    		loc = location; 
  	    		// Clearing the flag lets later network fixes through without this age check until
  	    		// GPS reports again.
  	    		isGpsReceived = false;
  	    	}
  	    	
  		}
  	} else {
  		loc = location; 
  	}
  	
  	/* 최근 gps 신호가 있으면 network 위치는 무시 */
  	if (loc == null) {
  		return;
  	}
  	
  	Intro.GPS_LAT = loc.getLatitude();
		Intro.GPS_LON = loc.getLongitude();
		// Runs after the coordinates are stored because getAddress reads them back from Intro
		// rather than taking parameters.
		getAddress();

  }
  //위도 경도를 주소로변경 하기
  public void getAddress() {
		
		// Reverse-geocodes Intro.GPS_LAT/GPS_LON into a one-line address in the device locale.
		Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
		List<Address> addresses = null;

		try {
			// Asks for at most one result. On IOException addresses stays null, and the get(0)
			// below then throws into the silent catch, leaving Intro.GPS_ADDR unchanged.
			addresses = geocoder.getFromLocation(Intro.GPS_LAT, Intro.GPS_LON, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			Address address = addresses.get(0);
			// The ", " + locality suffix guarantees a comma, so indexOf below never returns -1.
			// Example: "Sejong-daero 110, Jung-gu" + ", Seoul" is cut at the first comma to
			// "Sejong-daero 110".
			String mResultAddress = address.getAddressLine(0)+", "+address.getLocality();
		
			// Strips the Korean country-name prefix and its trailing space from the geocoder's
			// address line.
			mResultAddress = mResultAddress.replaceAll("대한민국 ", "");
			int index0 = mResultAddress.indexOf(",");
			mResultAddress = mResultAddress.substring(0, index0);
			
			Intro.GPS_ADDR = mResultAddress.trim();			
			Toast.makeText(this, mResultAddress, Toast.LENGTH_SHORT).show();
			// Reuses btn_addr's click handler to copy the new Intro.GPS_ADDR onto the button.
			btn_addr.performClick();
			
		} catch (Exception e) {
		}

	}

    //xml 값 읽기
    private static String getNode2(String sTag, Element eElement) {
      // Searches all descendants of the element, not just direct children, and uses the first
      // match. A missing tag yields "", so callers can trim() without a null check.
      NodeList nlList = eElement.getElementsByTagName(sTag);
 
          Node nValue2 = nlList.item(0);
          return nValue2 == null ? "" : nValue2.getTextContent();
    }
    
    @Override
	protected void onDestroy() { 
		super.onDestroy(); 
	}

	
	
	
	/**
	 * Renders one row per entry of the str2_ arrays. It captures the array references at
	 * construction, so a later download, which assigns new arrays, does not affect an existing
	 * adapter; onPostExecute sets a new adapter instead.
	 */
	public class ListViewAdapter2 extends BaseAdapter {

		private final List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
		private final Context mContext;
		private final Integer count;
		
		private final String[] array2_uid = str2_uid;
		private final String[] array2_wdate = str2_wdate;
		private final String[] array2_wtime = str2_wtime;
		private final String[] array2_order_section = str2_order_section;
		private final String[] array2_order_section_kr = str2_order_section_kr;
		private final String[] array2_store_id = str2_store_id;
		private final String[] array2_store_nm = str2_store_nm;
		private final String[] array2_start_custom = str2_start_custom;
		private final String[] array2_method_type = str2_method_type;
		private final String[] array2_method_type_kr = str2_method_type_kr;
		private final String[] array2_arrive_custom = str2_arrive_custom;
		private final String[] array2_order_length = str2_order_length;
		private final String[] array2_em_tel = str2_em_tel;
		private final String[] array2_start_custom_position = str2_start_custom_position;
		private final String[] array2_arrive_custom_position = str2_arrive_custom_position;
		private final String[] array2_product_fee = str2_product_fee;
		private final String[] array2_arrive_custom_addr = str2_arrive_custom_addr;
		private final String[] array2_arrive_custom_detail_info = str2_arrive_custom_detail_info;
		private final String[] array2_start_custom_addr = str2_start_custom_addr;
		private final String[] array2_start_custom_detail_info = str2_start_custom_detail_info;
		private final String[] array2_rider_id = str2_rider_id;
		private final String[] array2_comtel = str2_comtel;
		private final String[] array2_order_state = str2_order_state;
		private final String[] array2_order_state_kr = str2_order_state_kr;
		private final String[] array2_order_product = str2_order_product;
		private final String[] array2_delivery_fee = str2_delivery_fee;
		private final String[] array2_order_buy_type = str2_order_buy_type;
		private final String[] array2_order_buy_type_kr = str2_order_buy_type_kr;
		private final String[] array2_ingtime = str2_ingtime;
		
		
		public ListViewAdapter2(Context c) {
			mContext = c;
			// The row count is fixed when the adapter is built from the uid array's length. All
			// the parallel arrays share that length.
			count = array2_uid.length;
		
		}
		
		@Override
		public int getItemViewType(int position) {
			return position;
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than an order record; the row data lives in the
			// captured arrays.
			return position;
		}

		@Override
		public int getCount() {
			return count;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Inflates only when the ListView offers no recycled row. Recycled rows keep their
			// ViewHolder2 cache in the tag, so lookups below skip findViewById.
			if (convertView == null) {
                // inflate a new view
                convertView = LayoutInflater.from(mContext).inflate(R.layout.quick_order1_2_x, parent, false);
		    
            }
					TextView item_uid = (TextView) ViewHolder2.get(convertView, R.id.item_uid);
					TextView item_wdate = (TextView) ViewHolder2.get(convertView, R.id.item_wdate);
					TextView item_wtime = (TextView) ViewHolder2.get(convertView, R.id.item_wtime);
					TextView item_order_section = (TextView) ViewHolder2.get(convertView, R.id.item_order_section);
					TextView item_order_section_kr = (TextView) ViewHolder2.get(convertView, R.id.item_order_section_kr);
					TextView item_store_id = (TextView) ViewHolder2.get(convertView, R.id.item_store_id);
					TextView item_store_nm = (TextView) ViewHolder2.get(convertView, R.id.item_store_nm);
					TextView item_start_custom = (TextView) ViewHolder2.get(convertView, R.id.item_start_custom);
					TextView item_method_type = (TextView) ViewHolder2.get(convertView, R.id.item_method_type);
					TextView item_method_type_kr = (TextView) ViewHolder2.get(convertView, R.id.item_method_type_kr);
					TextView item_arrive_custom = (TextView) ViewHolder2.get(convertView, R.id.item_arrive_custom);	
					TextView item_order_length = (TextView) ViewHolder2.get(convertView, R.id.item_order_length);
					TextView item_em_tel = (TextView) ViewHolder2.get(convertView, R.id.item_em_tel);
					TextView item_start_custom_position = (TextView) ViewHolder2.get(convertView, R.id.item_start_custom_position);
					TextView item_arrive_custom_position = (TextView) ViewHolder2.get(convertView, R.id.item_arrive_custom_position);	
					TextView item_product_fee = (TextView) ViewHolder2.get(convertView, R.id.item_product_fee);
					TextView item_arrive_custom_addr = (TextView) ViewHolder2.get(convertView, R.id.item_arrive_custom_addr);
					TextView item_arrive_custom_detail_info = (TextView) ViewHolder2.get(convertView, R.id.item_arrive_custom_detail_info);
					TextView item_start_custom_addr = (TextView) ViewHolder2.get(convertView, R.id.item_start_custom_addr);
					TextView item_start_custom_detail_info = (TextView) ViewHolder2.get(convertView, R.id.item_start_custom_detail_info);
					TextView item_rider_id = (TextView) ViewHolder2.get(convertView, R.id.item_rider_id);
					TextView item_comtel = (TextView) ViewHolder2.get(convertView, R.id.item_comtel);
					TextView item_order_state = (TextView) ViewHolder2.get(convertView, R.id.item_order_state);
					TextView item_order_state_kr = (TextView) ViewHolder2.get(convertView, R.id.item_order_state_kr);
					TextView item_order_product = (TextView) ViewHolder2.get(convertView, R.id.item_order_product);
					TextView item_delivery_fee = (TextView) ViewHolder2.get(convertView, R.id.item_delivery_fee);
					TextView item_order_buy_type = (TextView) ViewHolder2.get(convertView, R.id.item_order_buy_type);
					TextView item_order_buy_type_kr = (TextView) ViewHolder2.get(convertView, R.id.item_order_buy_type_kr);
					
					item_uid.setText(array2_uid[position]);
					item_wdate.setText(array2_wdate[position]);
					// The wtime view is filled from the ingtime array, not from wtime.
					item_wtime.setText(array2_ingtime[position]);
					item_order_section.setText(array2_order_section[position]);
					item_order_section_kr.setText(array2_order_section_kr[position]);
					item_store_id.setText(array2_store_id[position]);
					item_store_nm.setText(array2_store_nm[position]);
					item_start_custom.setText(array2_start_custom[position]);
					item_method_type.setText(array2_method_type[position]);
					item_method_type_kr.setText(array2_method_type_kr[position]);
					item_arrive_custom.setText(array2_arrive_custom[position]);
					item_order_length.setText(array2_order_length[position]);
					item_em_tel.setText(array2_em_tel[position]);
					item_start_custom_position.setText(array2_start_custom_position[position]);
					item_arrive_custom_position.setText(array2_arrive_custom_position[position]);
					item_product_fee.setText(array2_product_fee[position]);
					item_arrive_custom_addr.setText(array2_arrive_custom_addr[position]);
					item_arrive_custom_detail_info.setText(array2_arrive_custom_detail_info[position]);
					item_start_custom_addr.setText(array2_start_custom_addr[position]);
					item_start_custom_detail_info.setText(array2_start_custom_detail_info[position]);
					item_rider_id.setText(array2_rider_id[position]);
					item_comtel.setText(array2_comtel[position]);
					item_order_state.setText(array2_order_state[position]);
					item_order_state_kr.setText(array2_order_state_kr[position]);
					item_order_product.setText(array2_order_product[position]);
					item_delivery_fee.setText(array2_delivery_fee[position]);
					item_order_buy_type.setText(array2_order_buy_type[position]);
					item_order_buy_type_kr.setText(array2_order_buy_type_kr[position]);

					Log.d("XML넘어온값", array2_uid[position]);
		
			return convertView; 

		}

		
	}
	
	
	// 뷰 id별 자식 뷰를 태그에 캐시
	public static class ViewHolder2{
         @SuppressWarnings("unchecked")
		public static <T extends View> T get(View view, int id) {
             // The row view's tag must hold only this SparseArray (or be null), otherwise the cast
             // fails; nothing else in this file sets the row tags.
             SparseArray<View> viewHolder2 = (SparseArray<View>) view.getTag();
             if (viewHolder2 == null) {
                 viewHolder2 = new SparseArray<View>();
                 view.setTag(viewHolder2);
             }
             View childView = viewHolder2.get(id);
             if (childView == null) {
                 // The first lookup for each id on a given row does the tree search and caches the
                 // result, even if it is null; later calls for the same row and id return the
                 // cached view.
                 childView = view.findViewById(id);
                 viewHolder2.put(id, childView);
             }
             return (T) childView;
        }
	}	
	
	
// 데이터 가져오기
 // 업무 메인 리스트	
  private class DownloadXML2 extends AsyncTask<Void, Void, Void> {
   protected void onPreExecute() {
    super.onPreExecute();
   }
 
   protected Void doInBackground(Void... params) {
    try {
    	
    	
       // The feed is selected by the logged-in rider's ID appended as a query parameter to the
       // base URL in Intro.TUrl.
       String s_url = Intro.TUrl + "/xml/orders_2.php?rider_id="+Intro.LOGIN_ID;
      Log.d("URL===>",s_url); 
     URL url = new URL(s_url);
     DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
     // Leaves entity references unexpanded when the response is parsed.
     dbf.setExpandEntityReferences(false);
     DocumentBuilder db = dbf.newDocumentBuilder();
     Document doc = db.parse(new InputSource(url.openStream()));
     // Merges adjacent text nodes so that getTextContent returns each field's text as one string.
     doc.getDocumentElement().normalize();
 
     // list of Nodes in the XML file where tagname is result
       nodelist = doc.getElementsByTagName("result");

   } catch (Exception e) {
    // On any failure nodelist keeps its previous value, null on the first run. onPostExecute then
    // either rebuilds the list from the old result or throws into its own silent catch.
    Log.e("Error", String.valueOf(e.getMessage()));
    e.printStackTrace();
   }
   return null;
 }
 
   protected void onPostExecute(Void args) {
 
	   try{
   		
   		// Runs on the main thread, so the arrays and the adapter are replaced without racing the
   		// UI. A null nodelist throws here, before any array is reallocated.
   		numResults2 = nodelist.getLength();
   		str2_uid = new String[numResults2];
   		str2_wdate = new String[numResults2];
   		str2_wtime = new String[numResults2];
   		str2_order_section = new String[numResults2];
   		str2_order_section_kr = new String[numResults2];
   		str2_store_id = new String[numResults2];
   		str2_store_nm = new String[numResults2];
   		str2_start_custom = new String[numResults2];
   		str2_method_type = new String[numResults2];
   		str2_method_type_kr = new String[numResults2];
   		str2_arrive_custom = new String[numResults2];
   		str2_order_length = new String[numResults2];
   		str2_em_tel = new String[numResults2];
   		str2_start_custom_position = new String[numResults2];
   		str2_arrive_custom_position = new String[numResults2];
   		str2_product_fee = new String[numResults2];
   		str2_arrive_custom_addr = new String[numResults2];
   		str2_arrive_custom_detail_info = new String[numResults2];
   		str2_start_custom_addr = new String[numResults2];
   		str2_start_custom_detail_info = new String[numResults2];
   		str2_rider_id = new String[numResults2];
   		str2_comtel = new String[numResults2];
   		str2_order_state = new String[numResults2];
   		str2_order_state_kr = new String[numResults2];
   		str2_order_product = new String[numResults2];
   		str2_delivery_fee = new String[numResults2];
         str2_order_buy_type = new String[numResults2];
         str2_order_buy_type_kr = new String[numResults2];
         str2_ingtime = new String[numResults2];
         str2_van_com = new String[numResults2];
         str2_van_num = new String[numResults2];
   		// 값을 뽑아 변수에 담기
   		
   		  for (int temp = 0; temp < nodelist.getLength(); temp++) {
   		   Node nNode = nodelist.item(temp);
   		 
   		   // getElementsByTagName returns only elements, so every item passes this check and each
   		   // array slot gets a value.
   		   if (nNode.getNodeType() == Node.ELEMENT_NODE) 
   		   {
   		    Element eElement = (Element) nNode;
   		    // Each field is the trimmed text of the first matching tag inside this result element,
   		    // or "" if the tag is absent.
   		    str2_uid[temp] = getNode2("uid", eElement).trim();
   		    str2_wdate[temp] = getNode2("wdate", eElement).trim();//작성일
   		    str2_wtime[temp] = getNode2("wtime", eElement).trim(); //작성시간
   		    str2_order_section[temp] = getNode2("order_section", eElement).trim(); //주문구분
              str2_order_section_kr[temp] = getNode2("order_section_kr", eElement).trim(); //주문구분
   		    str2_store_id[temp] = getNode2("store_id", eElement).trim();
   		    str2_store_nm[temp] = getNode2("store_nm", eElement).trim(); // 매장명
   		    str2_start_custom[temp] = getNode2("start_custom", eElement).trim();
   		    str2_method_type[temp] = getNode2("method_type", eElement).trim();           // 배송방법
   		    str2_method_type_kr[temp] = getNode2("method_type_kr", eElement).trim();           // 배송방법
   		    str2_arrive_custom[temp] = getNode2("arrive_custom", eElement).trim();
   		    str2_order_length[temp] = getNode2("order_length", eElement).trim();	// 고객과 거리		   		
   		    str2_em_tel[temp] = getNode2("em_tel", eElement).trim();	// 긴급연락처			
   		    str2_start_custom_position[temp] = getNode2("start_custom_position", eElement).trim(); 	// 출발지 좌표		
   		    str2_arrive_custom_position[temp] = getNode2("arrive_custom_position", eElement).trim();// 도착지 좌표		   		
   		    str2_product_fee[temp] = getNode2("product_fee", eElement).trim();// 주문상품총액			
   		    str2_arrive_custom_addr[temp] = getNode2("arrive_custom_addr", eElement).trim();// 고객 주소				
   		    str2_arrive_custom_detail_info[temp] = getNode2("arrive_custom_detail_info", eElement).trim();	// 상세위치	
   		    str2_start_custom_addr[temp] = getNode2("start_custom_addr", eElement).trim(); 	// 매장주소			
   		    str2_start_custom_detail_info[temp] = getNode2("start_custom_detail_info", eElement).trim();// 매장 상세위치			
    			str2_rider_id[temp] = getNode2("rider_id", eElement).trim();
    			str2_comtel[temp] = getNode2("comtel", eElement).trim();
    			str2_order_state[temp] = getNode2("order_state", eElement).trim();
              str2_order_state_kr[temp] = getNode2("order_state_kr", eElement).trim();
              str2_order_product[temp] = getNode2("order_product", eElement).trim();
              str2_delivery_fee[temp] = getNode2("delivery_fee", eElement).trim();
              str2_order_buy_type[temp] = getNode2("order_buy_type", eElement).trim();
   		    str2_order_buy_type_kr[temp] = getNode2("order_buy_type_kr", eElement).trim();
              str2_ingtime[temp] = getNode2("ingtime", eElement).trim();
              str2_van_com[temp] = getNode2("van_com", eElement).trim();
   		    str2_van_num[temp] = getNode2("van_num", eElement).trim();
   		    
   		    Log.d("넘어온값", str2_uid[temp]);

   		  
   		   }
   		  }	
           // A new adapter is needed because ListViewAdapter2 copies the array references when it
           // is constructed. It is set after all arrays are filled, so the row click handler and
           // the adapter see the same data.
           lvList2.setAdapter(new ListViewAdapter2(OrderList.this));
   		}catch(Exception E){}

     
   }

  }

 
}
