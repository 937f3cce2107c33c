/*
 * Shows the logged-in rider's orders, downloaded as XML, and opens a detail screen for a tapped
 * row. At creation and on each reload tap, DownloadXML2 fetches and parses the response on a
 * worker thread into the shared field nodelist. On the main thread it then copies each result
 * element's child values into the parallel str2 arrays and installs a new ListViewAdapter2. The
 * adapter keeps references to those arrays and binds one row per result, caching each row's child
 * views through ViewHolder2. A row tap reads the same index from the activity's arrays and
 * forwards every value as an ITEM_ extra to OrderProgressDetail.
 */
package com.norrino.rider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OrderProgress extends Activity {
	Button btn_addr;
	/**
	 * Static, so it refers to the button of the most recently created OrderProgress; each click on
	 * it starts a fresh download.
	 */
	public static Button btn_reload;
	private Context mContext;
	
	/**
	 * Row count of the last parsed response; every str2 array is allocated with this length.
	 */
	Integer numResults2 = 0;
	/**
	 * Parallel arrays: index i in each holds the trimmed text of one child tag of the i-th result
	 * element, so the row tap and the adapter rely on all of them sharing one length. Each
	 * completed download replaces them with new arrays.
	 */
	String [] str2_uid;
	String [] str2_wdate;
	String [] str2_wtime;
	
	String [] str2_order_section;
	String [] str2_order_section_kr;
	String [] str2_store_id;
	String [] str2_store_nm;
	
	String [] str2_start_custom;
	String [] str2_method_type;
	String [] str2_method_type_kr;
	
	String [] str2_arrive_custom;
	String [] str2_order_length;
	String [] str2_em_tel;
	
	String [] str2_start_custom_position;
	String [] str2_arrive_custom_position;
	String [] str2_product_fee;
	
	String [] str2_arrive_custom_addr;
	String [] str2_arrive_custom_detail_info;
	
	String [] str2_start_custom_addr;
	String [] str2_start_custom_detail_info;
	
	String [] str2_rider_id;
	String [] str2_comtel;
	String [] str2_order_state;
	String [] str2_order_state_kr;
	String [] str2_order_product;
	String [] str2_delivery_fee;
	
	String [] str2_order_buy_type;
	String [] str2_order_buy_type_kr;
	
	
	ListView lvList2;
	/**
	 * Written by doInBackground on a worker thread and read by onPostExecute on the main thread;
	 * AsyncTask runs the second only after the first returns. A failed download leaves the earlier
	 * value in place, which is null before any success.
	 */
	NodeList nodelist;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Records this screen's name in a static field on MainActivity, overwriting whatever value
		// was there before.
		MainActivity.TOPTITLE = "OrderProgress";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_order1);
		
		//현재 위치 가져오기 버튼
		btn_addr = (Button) findViewById(R.id.btn_addr);
		// Copies the current Intro.GPS_ADDR text onto the button. If GPS_ADDR is null the toString
		// call throws, and the empty catch leaves the old text.
		btn_addr.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					btn_addr.setText(Intro.GPS_ADDR.toString());
				} catch (Exception e) {

				}
				
			}
		});
		//실행 시 버튼 클릭 이벤트 일으킴
		btn_addr.performClick();	
		
		btn_reload = (Button) findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A new task per tap is needed because an AsyncTask instance can be executed
					// only once; a second execute on the same instance throws.
					new DownloadXML2().execute();
				} catch (Exception e) {
					
				}
			}
		});
		
		mContext = this;
		
		lvList2 = (ListView) findViewById(R.id.listView2);
		// position indexes the activity's current arrays, which the latest onPostExecute filled at
		// the same time it installed the adapter whose rows are shown.
		lvList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d("잡은 기사 아이디", str2_rider_id[position]);
				Log.d("로그인 아이디", Intro.LOGIN_ID);
				
		        Intent i = new Intent(OrderProgress.this, OrderProgressDetail.class);
		        // With CLEAR_TOP, if an OrderProgressDetail is already in the task, the activities
		        // above it are finished and the intent goes to that instance instead of stacking
		        // another copy.
		        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				i.putExtra("ITEM_UID", str2_uid[position]);
				i.putExtra("ITEM_WDATE", str2_wdate[position]);
				i.putExtra("ITEM_WTIME", str2_wtime[position]);
				i.putExtra("ITEM_ORDER_SECTION", str2_order_section[position]);
				i.putExtra("ITEM_ORDER_SECTION_KR", str2_order_section_kr[position]);
				i.putExtra("ITEM_STORE_ID", str2_store_id[position]);
				i.putExtra("ITEM_STORE_NM", str2_store_nm[position]);
				i.putExtra("ITEM_START_CUSTOM", str2_start_custom[position]);
				i.putExtra("ITEM_METHOD_TYPE", str2_method_type[position]);
				i.putExtra("ITEM_METHOD_TYPE_KR", str2_method_type_kr[position]);
				i.putExtra("ITEM_ARRIVE_CUSTOM", str2_arrive_custom[position]);
				i.putExtra("ITEM_ORDER_LENGTH", str2_order_length[position]);
				i.putExtra("ITEM_EM_TEL", str2_em_tel[position]);
				i.putExtra("ITEM_START_CUSTOM_POSITION", str2_start_custom_position[position]);
				i.putExtra("ITEM_ARRIVE_CUSTOM_POSITION", str2_arrive_custom_position[position]);
				i.putExtra("ITEM_PRODUCT_FEE", str2_product_fee[position]);
				i.putExtra("ITEM_ARRIVE_CUSTOM_ADDR", str2_arrive_custom_addr[position]);
				i.putExtra("ITEM_ARRIVE_CUSTOM_DETAIL_INFO", str2_arrive_custom_detail_info[position]);
				i.putExtra("ITEM_START_CUSTOM_ADDR", str2_start_custom_addr[position]);
				i.putExtra("ITEM_START_CUSTOM_DETAIL_INFO", str2_start_custom_detail_info[position]);
				i.putExtra("ITEM_RIDER_ID", str2_rider_id[position]);
				i.putExtra("ITEM_COMTEL", str2_comtel[position]);
				i.putExtra("ITEM_ORDER_STATE", str2_order_state[position]);
				// This extra uses the key ITEM_STATE_KR rather than one matching the field name,
				// so the receiving screen must read it under exactly this key.
				i.putExtra("ITEM_STATE_KR", str2_order_state_kr[position]);
				i.putExtra("ITEM_ORDER_PRODUCT", str2_order_product[position]);
				i.putExtra("ITEM_DELIVERY_FEE", str2_delivery_fee[position]);
				i.putExtra("ITEM_ORDER_BUY_TYPE", str2_order_buy_type[position]);
				i.putExtra("ITEM_ORDER_BUY_TYPE_KR", str2_order_buy_type_kr[position]);
		        
		    	startActivity(i);
			}
		});
		
		try {
			// Initial load. onPostExecute runs on the main thread only after onCreate has
			// returned, so lvList2 is already bound when the adapter is set.
			new DownloadXML2().execute();
		} catch (Exception e1) {
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Downloads the order list and rebuilds the str2 arrays and list adapter. The parse runs in
	 * doInBackground and the UI work runs in onPostExecute, joined through the nodelist field.
	 */
	private class DownloadXML2 extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... args) {
			try {
				
				// The query carries the logged-in id as rider_id plus the fixed flag finish_chk=1.
				String s_url = Intro.TUrl + "/xml/orders_2.php?rider_id=" + Intro.LOGIN_ID + "&finish_chk=1";
				
				Log.d("URL===>",s_url);
				
				URL url;
				url = new URL(s_url);
				
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// Do not expand entities declared in the downloaded document
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(new InputSource(url.openStream()));
				// Merges adjacent text nodes throughout the tree, so each tag's text comes back as
				// a single node before the result elements are collected.
				doc.getDocumentElement().normalize();
				
				// Collects every result element at any depth, in document order, which fixes the
				// row order of the list.
				nodelist = doc.getElementsByTagName("result");
				
			} catch (Exception e) {
				// A network or parse failure is only logged. String.valueOf turns a null message
				// into the text "null", and onPostExecute still runs with whatever nodelist held
				// before.
				Log.e("Error", String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void args) {	
			try {
				// If nodelist is still null, getLength throws and the empty catch leaves the list
				// unchanged. An empty response gives zero rows and an empty adapter.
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
				
				// getElementsByTagName returns elements only, so the ELEMENT_NODE check passes for
				// every item. A skipped slot would stay null in each array.
				for (int temp = 0; temp < nodelist.getLength(); temp++) {
					Node nNode = nodelist.item(temp);
					
					if (nNode.getNodeType() == Node.ELEMENT_NODE) {	
						Element eElement = (Element) nNode;
						// getNode2 returns "" for a missing tag, so trim never sees null. For
						// example, a tag with text " 17 " is stored as "17".
						str2_uid[temp] = getNode2("uid", eElement).trim();
						str2_wdate[temp] = getNode2("wdate", eElement).trim();
						str2_wtime[temp] = getNode2("wtime", eElement).trim();
						
						str2_order_section[temp] = getNode2("order_section", eElement).trim();
						str2_order_section_kr[temp] = getNode2("order_section_kr", eElement).trim();
						str2_store_id[temp] = getNode2("store_id", eElement).trim();
						str2_store_nm[temp] = getNode2("store_nm", eElement).trim();
						
						str2_start_custom[temp] = getNode2("start_custom", eElement).trim();
						str2_method_type[temp] = getNode2("method_type", eElement).trim();
						str2_method_type_kr[temp] = getNode2("method_type_kr", eElement).trim();
						
						str2_arrive_custom[temp] = getNode2("arrive_custom", eElement).trim();
						str2_order_length[temp] = getNode2("order_length", eElement).trim();
						str2_em_tel[temp] = getNode2("em_tel", eElement).trim();
						
						str2_start_custom_position[temp] = getNode2("start_custom_position", eElement).trim();
						str2_arrive_custom_position[temp] = getNode2("arrive_custom_position", eElement).trim();
						str2_product_fee[temp] = getNode2("product_fee", eElement).trim();
						
						str2_arrive_custom_addr[temp] = getNode2("arrive_custom_addr", eElement).trim();
						str2_arrive_custom_detail_info[temp] = getNode2("arrive_custom_detail_info", eElement).trim();
						
						str2_start_custom_addr[temp] = getNode2("start_custom_addr", eElement).trim();
						str2_start_custom_detail_info[temp] = getNode2("start_custom_detail_info", eElement).trim();
						
						str2_rider_id[temp] = getNode2("rider_id", eElement).trim();
						str2_comtel[temp] = getNode2("comtel", eElement).trim();
						str2_order_state[temp] = getNode2("order_state", eElement).trim();
						str2_order_state_kr[temp] = getNode2("order_state_kr", eElement).trim();
						str2_order_product[temp] = getNode2("order_product", eElement).trim();
						str2_delivery_fee[temp] = getNode2("delivery_fee", eElement).trim();
						str2_order_buy_type[temp] = getNode2("order_buy_type", eElement).trim();
						str2_order_buy_type_kr[temp] = getNode2("order_buy_type_kr", eElement).trim();
						
						Log.d("넘어온값",str2_uid[temp]);
					}
				}
				// A fresh adapter is built on each load because it captures the array references
				// at construction and never rereads the activity's fields.
				lvList2.setAdapter(new ListViewAdapter2(OrderProgress.this));
				
			} catch (Exception e) {
			}
			
		}
	}
	
	/**
	 * Returns the text of the first descendant named sTag anywhere under eElement, in document
	 * order, so a deeper tag of that name is used when no direct child has it. Returns "" when
	 * none exists. getTextContent joins all text nested inside the matched element.
	 */
	private static String getNode2(String sTag, Element eElement) {
		NodeList nlList = eElement.getElementsByTagName(sTag);
		Node nValue = nlList.item(0);
		return nValue == null ? "" : nValue.getTextContent();
	}
	
	
	/**
	 * Caches child views per row so that repeated lookups on a recycled row skip findViewById. The
	 * cache lives in the row view's tag.
	 */
	public static class ViewHolder2 {
		@SuppressWarnings("unchecked")
		public static <T extends View> T get(View view, int id) {
			// The row's tag must be null or this SparseArray. Any other tag object makes this cast
			// throw ClassCastException.
			SparseArray<View> viewHolder2 = (SparseArray<View>) view.getTag();
			if (viewHolder2 == null) {
				viewHolder2 = new SparseArray<View>();
				view.setTag(viewHolder2);
			}
			View childView = viewHolder2.get(id);
			// A null result from findViewById is stored as well, but because null is tested again
			// here, the search is repeated on every later call for that id.
			if (childView == null) {
				childView = view.findViewById(id);
				viewHolder2.put(id, childView);
			}
			return (T) childView;
		}
	}
	
	/**
	 * Binds one row per parsed result. It reads only from the array references captured when it
	 * was created.
	 */
	public class ListViewAdapter2 extends BaseAdapter {
		private final Context mContext;
		private final List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
		/**
		 * Field initializers run before the constructor body and read the enclosing activity's
		 * arrays. The adapter therefore keeps the arrays of the load it was built for, even after
		 * a later load replaces the activity's fields.
		 */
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
		
		private final Integer count;

		public ListViewAdapter2(Context c) {
			mContext = c;
			// Row count comes from the uid array alone; every other array was allocated with the
			// same length in onPostExecute.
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

		/**
		 * The item is just the boxed position; the row data is read from the arrays instead.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public int getCount() {
			return count;
		}
		
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// Inflates a row only when the list offers no recycled view. attachToRoot is false
			// because the ListView adds the row to itself.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.quick_order1_2_x, parent, false);
			}
			
			// On a recycled row these lookups hit the SparseArray cache. On a new row, each one
			// runs findViewById once and stores the result.
			TextView item_uid = ViewHolder2.get(convertView, R.id.item_uid);
			TextView item_wdate = ViewHolder2.get(convertView, R.id.item_wdate);
			TextView item_wtime = ViewHolder2.get(convertView, R.id.item_wtime);
			TextView item_order_section = ViewHolder2.get(convertView, R.id.item_order_section);
			TextView item_order_section_kr = ViewHolder2.get(convertView, R.id.item_order_section_kr);
			TextView item_store_id = ViewHolder2.get(convertView, R.id.item_store_id);
			TextView item_store_nm = ViewHolder2.get(convertView, R.id.item_store_nm);
			TextView item_start_custom = ViewHolder2.get(convertView, R.id.item_start_custom);
			TextView item_method_type = ViewHolder2.get(convertView, R.id.item_method_type);
			TextView item_method_type_kr = ViewHolder2.get(convertView, R.id.item_method_type_kr);
			TextView item_arrive_custom = ViewHolder2.get(convertView, R.id.item_arrive_custom);
			TextView item_order_length = ViewHolder2.get(convertView, R.id.item_order_length);
			TextView item_em_tel = ViewHolder2.get(convertView, R.id.item_em_tel);
			TextView item_start_custom_position = ViewHolder2.get(convertView, R.id.item_start_custom_position);
			TextView item_arrive_custom_position = ViewHolder2.get(convertView, R.id.item_arrive_custom_position);
			TextView item_product_fee = ViewHolder2.get(convertView, R.id.item_product_fee);
			TextView item_arrive_custom_addr = ViewHolder2.get(convertView, R.id.item_arrive_custom_addr);
			TextView item_arrive_custom_detail_info = ViewHolder2.get(convertView, R.id.item_arrive_custom_detail_info);
			TextView item_start_custom_addr = ViewHolder2.get(convertView, R.id.item_start_custom_addr);
			TextView item_start_custom_detail_info = ViewHolder2.get(convertView, R.id.item_start_custom_detail_info);
			TextView item_rider_id = ViewHolder2.get(convertView, R.id.item_rider_id);
			TextView item_comtel = ViewHolder2.get(convertView, R.id.item_comtel);
			TextView item_order_state = ViewHolder2.get(convertView, R.id.item_order_state);
			TextView item_order_state_kr = ViewHolder2.get(convertView, R.id.item_order_state_kr);
			TextView item_order_product = ViewHolder2.get(convertView, R.id.item_order_product);
			TextView item_delivery_fee = ViewHolder2.get(convertView, R.id.item_delivery_fee);
			TextView item_order_buy_type = ViewHolder2.get(convertView, R.id.item_order_buy_type);
			TextView item_order_buy_type_kr = ViewHolder2.get(convertView, R.id.item_order_buy_type_kr);
			
			item_uid.setText(array2_uid[position]);
			item_wdate.setText(array2_wdate[position]);			
			// The time field shows date and time on two lines. For example, wdate "D" and wtime
			// "T" display as "D", a line break, then "T".
			item_wtime.setText(array2_wdate[position]+"\n"+array2_wtime[position]);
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
			
			Log.d("XML넘어온값",array2_uid[position]);
			// The same view object, now filled for this position, is handed back so the ListView
			// can show it and later recycle it.
			return convertView;
		}
	}
}
