/*
 * Shows two order lists that are filled from two XML feeds and open MainActivity with the chosen
 * order's uid when a row is tapped. onCreate starts DownloadXML and DownloadXML2, and each one
 * fetches and parses its feed in the background. Each then fills its own set of parallel string
 * arrays on the main thread and only then attaches an adapter to its ListView. ListViewAdapter and
 * ListViewAdapter2 build rows from those arrays. ViewHolder and ViewHolder2 cache the child views
 * of each row so that a recycled row does not look them up again.
 */
package com.norrino.rider;

import android.app.Activity;
import android.app.ProgressDialog;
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
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OrderListBak extends Activity {
	/**
	 * Holds the result elements of the first feed. It stays null until DownloadXML parses that
	 * feed, and onPostExecute uses null to mean the download failed.
	 */
	NodeList nodelist; 
	/**
	 * Loading dialog shown by DownloadXML. DownloadXML2 declares its own field of the same name,
	 * so each task closes only the dialog it opened.
	 */
	private ProgressDialog pDialog;
	private Timer mTimer;
	private TimerTask mTask;
	ListView lvList1;
	ListView lvList2;
	Button btn1;
	private Context mContext;
	
	/**
	 * Parallel arrays for the first list: index i of every str_ array describes the i-th result
	 * element, and all of them have the same length. They are allocated and filled in
	 * DownloadXML.onPostExecute on the main thread before ListViewAdapter reads them.
	 */
	String[] str_uid;
	String[] str_wdate;
	String[] str_wtime;
	String[] str_order_section;
	String[] str_order_section_kr;
	String[] str_store_id;
	String[] str_store_nm;
	String[] str_arrive_custom;
	String[] str_order_length;

	
	/**
	 * Parallel arrays for the second list, filled by DownloadXML2 the same way. This feed also
	 * supplies start_custom, method_type and method_type_kr.
	 */
	String[] str2_uid;
	String[] str2_wdate;
	String[] str2_wtime;
	String[] str2_order_section;
	String[] str2_order_section_kr;
	String[] str2_store_id;
	String[] str2_store_nm;
	String[] str2_start_custom;
	String[] str2_method_type;
	String[] str2_method_type_kr;
	String[] str2_arrive_custom;
	String[] str2_order_length;

	Integer numResults = 0;
	Integer numResults2 = 0;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.TOPTITLE = "OrderList";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_order1);
		btn1 = (Button) findViewById(R.id.button1);
		mTask = new TimerTask() {
			@Override
			public void run() {			
			}
		};
		mTimer = new Timer();
		// Cancelled in onDestroy.
		mTimer.schedule(mTask, 3000, 5000); // 초기실행시간 3초, 연속실행간격 5초
		mContext = this;
		lvList1 = (ListView) findViewById(R.id.listView1);
		lvList2 = (ListView) findViewById(R.id.listView2);
		
		// 장소항목 클릭시 액션
		lvList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

			            Intent i = new Intent(OrderListBak.this, MainActivity.class); 
			            // With CLEAR_TOP, if MainActivity is already in the task, the activities
			            // above it are finished and that instance receives the intent.
			            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            i.putExtra("ITEM_UID",  str_uid[position]);
			            startActivity(i);
					}
				});

		
		// Same as the first list, but the uid comes from str2_uid, whose indexes match the rows of
		// ListViewAdapter2.
		lvList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

			            Intent i = new Intent(OrderListBak.this, MainActivity.class); 
			            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            i.putExtra("ITEM_UID",  str2_uid[position]);
			            startActivity(i);
					}
				});
		
        //calling XML Downloader 
        new DownloadXML().execute();
        // The two tasks share no parse state: each writes its own node list and its own arrays,
        // and sets the adapter of its own ListView.
        new DownloadXML2().execute();
	}
	
	//getting the node value 
	private static String getNode(String sTag, Element eElement) {
		// getElementsByTagName searches all descendants, not only direct children, and only the
		// first match is used. For example, the element <result><uid> 12 </uid></result> with tag
		// "uid" gives " 12 ", which the caller trims to "12". A missing tag gives "".
		NodeList nlList = eElement.getElementsByTagName(sTag);
		Node nValue = nlList.item(0);
		return nValue == null ? "" : nValue.getTextContent();
	}
	
	/**
	 * Same lookup as getNode, used by the second feed.
	 */
	private static String getNode2(String sTag, Element eElement) {
		NodeList nlList = eElement.getElementsByTagName(sTag);
		Node nValue = nlList.item(0);
		return nValue == null ? "" : nValue.getTextContent();
	}
	
	@Override protected void onDestroy() { super.onDestroy();
	// Cancels the Timer created in onCreate so its background thread ends along with the activity.
	mTimer.cancel();
	}
	
	/**
	 * Builds the rows of the first list from the str_ arrays. The arrays are read once, in the
	 * constructor.
	 */
	public class ListViewAdapter extends BaseAdapter {

		private final List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>(); // 안쓰는 놈들
		private final String[] array_uid;
		private final String[] array_wdate;
		private final String[] array_wtime;
		private final String[] array_order_section;
		private final String[] array_order_section_kr;
		private final String[] array_store_id;
		private final String[] array_store_nm;
		private final String[] array_arrive_custom;
		private final String[] array_order_length;

		
		private final Context mContext;
		private final Integer count;
		
		/**
		 * Copies the array references that exist at construction time. If a later download
		 * replaces the str_ fields, this adapter keeps showing the old arrays until a new adapter
		 * is set. str_uid must already be allocated, or reading its length throws.
		 */
		public ListViewAdapter(Context context) {
			array_uid = str_uid;
			array_wdate = str_wdate;
			array_wtime = str_wtime;
			array_order_section = str_order_section;
			array_order_section_kr = str_order_section_kr;
			array_store_id = str_store_id;
			array_store_nm = str_store_nm;
			array_arrive_custom = str_arrive_custom;
			array_order_length = str_order_length;
			mContext = context;
			// The row count equals the number of result elements. For example, 3 results give 3
			// rows, positions 0 to 2.
			count = array_uid.length;
			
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
			return position;
		}
		@Override
		public int getCount() {
			return count;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row arrives with its views and its tag cache already in place, so only a
			// new row is inflated.
			if (convertView == null) {
				convertView = LayoutInflater
						.from(mContext)
						.inflate(R.layout.quick_order1_1_x,parent,false);
			}
			
			// The first call on a new row runs findViewById and stores the result in the row's
			// tag. Later calls on the same row are answered from that cache.
			TextView item_uid = (TextView) ViewHolder.get(convertView,R.id.item_uid);
			TextView item_wdate = (TextView) ViewHolder.get(convertView,R.id.item_wdate);
			TextView item_wtime = (TextView) ViewHolder.get(convertView,R.id.item_wtime);
			TextView item_order_section = (TextView) ViewHolder.get(convertView,R.id.item_order_section);
			TextView item_order_section_kr = (TextView) ViewHolder.get(convertView,R.id.item_order_section_kr);
			TextView item_store_id = (TextView) ViewHolder.get(convertView,R.id.item_store_id);
			TextView item_store_nm = (TextView) ViewHolder.get(convertView,R.id.item_store_nm);
			TextView item_arrive_custom = (TextView) ViewHolder.get(convertView,R.id.item_arrive_custom);
			TextView item_order_length = (TextView) ViewHolder.get(convertView,R.id.item_order_length);

			item_uid.setText(array_uid[position]);
			item_wdate.setText(array_wdate[position]);
			item_wtime.setText(array_wtime[position]);
			item_order_section.setText(array_order_section[position]);
			item_order_section_kr.setText(array_order_section_kr[position]);
			item_store_id.setText(array_store_id[position]);
			item_store_nm.setText(array_store_nm[position]);
			item_arrive_custom.setText(array_arrive_custom[position]);
			item_order_length.setText(array_order_length[position]);
			
			Log.d("XML넘어온값",array_uid[position] );
			return convertView;
		}
	}
	
	/**
	 * Caches child views by id in a SparseArray kept as the row's tag. The row's tag must not be
	 * used for anything else, because a tag of another type would fail the cast.
	 */
	public static class ViewHolder {
		/*값을 읽어오기 위해 뷰홀더를 사용, 한화면에 보여지는 양만큼만 할당&재사용하면서 불러옴*/
		@SuppressWarnings({ "unchecked", "unchecked" })
		public static <T extends View> T get(View view, int id) {
			// A null tag means this row has not been seen yet, so a new cache is created and
			// attached to it.
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();		
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				view.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			// A miss runs findViewById once and stores the result. If the id is absent, the stored
			// value is null, so the lookup is tried again on the next call.
			if (childView == null) {
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}
	

	/**
	 * Builds the rows of the second list from the str2_ arrays, which carry three more columns
	 * than the first list.
	 */
	public class ListViewAdapter2 extends BaseAdapter {

		private final List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>(); // 안쓰는 놈들
		private final String[] array2_uid;
		private final String[] array2_wdate;
		private final String[] array2_wtime;
		private final String[] array2_order_section;
		private final String[] array2_order_section_kr;
		private final String[] array2_store_id;
		private final String[] array2_store_nm;
		private final String[] array2_start_custom;
		private final String[] array2_method_type;
		private final String[] array2_method_type_kr;
		private final String[] array2_arrive_custom;
		private final String[] array2_order_length;

		
		private final Context mContext;
		private final Integer count;
		
		/**
		 * As in ListViewAdapter, this keeps the str2_ array references that exist at construction
		 * time, and the row count is str2_uid.length.
		 */
		public ListViewAdapter2(Context context) {
			array2_uid = str2_uid;
			array2_wdate = str2_wdate;
			array2_wtime = str2_wtime;
			array2_order_section = str2_order_section;
			array2_order_section_kr = str2_order_section_kr;
			array2_store_id = str2_store_id;
			array2_store_nm = str2_store_nm;
			array2_start_custom = str2_start_custom;
			array2_method_type = str2_method_type;
			array2_method_type_kr = str2_method_type_kr;
			array2_arrive_custom = str2_arrive_custom;
			array2_order_length = str2_order_length;
			mContext = context;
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
			return position;
		}
		@Override
		public int getCount() {
			return count;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row uses the second list's layout, which must contain all twelve ids looked up
			// below.
			if (convertView == null) {
				convertView = LayoutInflater
						.from(mContext)
						.inflate(R.layout.quick_order1_2_x,parent,false);
			}
			
			// Uses ViewHolder2's cache, which is stored the same way in the row's tag.
			TextView item_uid = (TextView) ViewHolder2.get(convertView,R.id.item_uid);
			TextView item_wdate = (TextView) ViewHolder2.get(convertView,R.id.item_wdate);
			TextView item_wtime = (TextView) ViewHolder2.get(convertView,R.id.item_wtime);
			TextView item_order_section = (TextView) ViewHolder2.get(convertView,R.id.item_order_section);
			TextView item_order_section_kr = (TextView) ViewHolder2.get(convertView,R.id.item_order_section_kr);
			TextView item_store_id = (TextView) ViewHolder2.get(convertView,R.id.item_store_id);
			TextView item_store_nm = (TextView) ViewHolder2.get(convertView,R.id.item_store_nm);
			TextView item_start_custom = (TextView) ViewHolder2.get(convertView,R.id.item_start_custom);
			TextView item_method_type = (TextView) ViewHolder2.get(convertView,R.id.item_method_type);
			TextView item_method_type_kr = (TextView) ViewHolder2.get(convertView,R.id.item_method_type_kr);
			TextView item_arrive_custom = (TextView) ViewHolder2.get(convertView,R.id.item_arrive_custom);
			TextView item_order_length = (TextView) ViewHolder2.get(convertView,R.id.item_order_length);

			item_uid.setText(array2_uid[position]);
			item_wdate.setText(array2_wdate[position]);
			item_wtime.setText(array2_wtime[position]);
			item_order_section.setText(array2_order_section[position]);
			item_order_section_kr.setText(array2_order_section_kr[position]);
			item_store_id.setText(array2_store_id[position]);
			item_store_nm.setText(array2_store_nm[position]);
			item_start_custom.setText(array2_start_custom[position]);
			item_method_type.setText(array2_method_type[position]);
			item_method_type_kr.setText(array2_method_type_kr[position]);
			item_arrive_custom.setText(array2_arrive_custom[position]);
			item_order_length.setText(array2_order_length[position]);
			
			Log.d("XML넘어온값",array2_uid[position] );
			return convertView;
		}
	}
	
	/**
	 * Same per-row cache of views by id as ViewHolder, used by ListViewAdapter2.
	 */
	public static class ViewHolder2 {
		/*값을 읽어오기 위해 뷰홀더를 사용, 한화면에 보여지는 양만큼만 할당&재사용하면서 불러옴*/
		@SuppressWarnings({ "unchecked", "unchecked" })
		public static <T extends View> T get(View view, int id) {
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();		
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				view.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			if (childView == null) {
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}
	
	/**
	 * Loads the first feed: it shows a dialog on the main thread, parses the XML in the
	 * background, then fills the str_ arrays and sets the adapter on the main thread.
	 */
	private class DownloadXML extends AsyncTask<Void, Void, Void> {

		// DIalog Progress Bar
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Showing progress dialog before loading XML 
			pDialog = new ProgressDialog(OrderListBak.this);
			pDialog.setTitle("알림.");
			pDialog.setMessage("로딩중입니다....");
			pDialog.setIndeterminate(false);
			pDialog.show();
		}

		// Get data from Server
		@Override
		protected Void doInBackground(Void... params) {
			// Any exception is logged and nodelist keeps its earlier value, which is null on the
			// first run. onPostExecute then takes its failure branch.
			try {
				String s_url = "http://orders.delivery.example/xml/orders_1.php";

				Log.d("URL===>", s_url);

				URL url = new URL(s_url);

				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();

				// The document is parsed directly from the HTTP response stream. Each row of the
				// list comes from one element named "result".
				Document doc = db.parse(new InputSource(url.openStream()));
				// normalize merges adjacent text nodes and drops empty ones, so getTextContent
				// returns a field's text as one string.
				doc.getDocumentElement().normalize();

				// xml root{node} name
				nodelist = doc.getElementsByTagName("result");

				pDialog.dismiss();

			} catch (Exception e) {
				Log.e("Error", String.valueOf(e.getMessage()));
				e.printStackTrace();

			}
			return null;
		}

		// Binding Array to fill the value on page
		@Override
		protected void onPostExecute(Void result) {
			// On failure, the dialog is closed and no adapter is set, so the list stays empty and
			// the click listener never runs.
			if (nodelist == null) { // 받기 실패: 로딩창만 닫는다
				pDialog.dismiss();
				return;
			}

			// All nine arrays get the same length, so a given index describes the same result in
			// each of them. For example, 2 results make each array length 2, filled at indexes 0
			// and 1.
			numResults = nodelist.getLength();
			str_uid = new String[numResults];
			str_wdate = new String[numResults];
			str_wtime = new String[numResults];
			str_order_section = new String[numResults];
			str_order_section_kr = new String[numResults];
			str_store_id = new String[numResults];
			str_store_nm = new String[numResults];
			str_arrive_custom = new String[numResults];
			str_order_length = new String[numResults];

			// looping through all result nodes
			for (int temp = 0; temp < nodelist.getLength(); temp++) {
				Node nNode = nodelist.item(temp);

				// getElementsByTagName only returns elements, so this check passes for every item
				// and every index is filled.
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;
					
					// Get node data
					str_uid[temp] = getNode("uid", eElement).trim();
					str_wdate[temp] = getNode("wdate", eElement).trim();
					str_wtime[temp] = getNode("wtime", eElement).trim();
					str_order_section[temp] = getNode("order_section", eElement).trim();
					str_order_section_kr[temp] = getNode("order_section_kr", eElement).trim();
					str_store_id[temp] = getNode("store_id", eElement).trim();
					str_store_nm[temp] = getNode("store_nm", eElement).trim();
					str_arrive_custom[temp] = getNode("arrive_custom", eElement).trim();
					str_order_length[temp] = getNode("order_length", eElement).trim();
					
					Log.d("넘어온값", str_uid[temp]);
				}

			}
			// The adapter is created only after every array is filled, because its constructor
			// copies the array references and their length.
			lvList1.setAdapter(new ListViewAdapter(OrderListBak.this)); //데이터 불러오기 끝나면 어댑터생성자 호출
		}

	}// download
	
	
	/**
	 * Loads the second feed the same way as DownloadXML, but it keeps its node list and dialog in
	 * its own fields and fills the str2_ arrays.
	 */
	private class DownloadXML2 extends AsyncTask<Void, Void, Void> {
		NodeList nodelist; // 첫 번째 목록의 것과 따로 둔다
		private ProgressDialog pDialog;

		// DIalog Progress Bar
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Showing progress dialog before loading XML 
			pDialog = new ProgressDialog(OrderListBak.this);
			pDialog.setTitle("알림.");
			pDialog.setMessage("로딩중입니다....");
			pDialog.setIndeterminate(false);
			pDialog.show();
		}

		// Get data from Server
		@Override
		protected Void doInBackground(Void... params) {
			try {
				String s_url = "http://orders.delivery.example/xml/orders_2.php";

				Log.d("URL===>", s_url);

				URL url = new URL(s_url);

				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();

				// Parsed the same way as the first feed. Each element named "result" becomes one
				// row of the second list.
				Document doc = db.parse(new InputSource(url.openStream()));
				doc.getDocumentElement().normalize();

				// xml root{node} name
				nodelist = doc.getElementsByTagName("result");

				pDialog.dismiss();

			} catch (Exception e) {
				Log.e("Error", String.valueOf(e.getMessage()));
				e.printStackTrace();

			}
			return null;
		}

		// Binding Array to fill the value on page
		@Override
		protected void onPostExecute(Void result) {
			// If no document was parsed, this task's own dialog is closed and no adapter is set,
			// so the second list stays empty.
			if (nodelist == null) { // 받기 실패: 로딩창만 닫는다
				pDialog.dismiss();
				return;
			}

			// The twelve str2_ arrays are sized from this feed's result count, so their indexes
			// match one another and the rows of the second list.
			numResults = nodelist.getLength();
			str2_uid = new String[numResults];
			str2_wdate = new String[numResults];
			str2_wtime = new String[numResults];
			str2_order_section = new String[numResults];
			str2_order_section_kr = new String[numResults];
			str2_store_id = new String[numResults];
			str2_store_nm = new String[numResults];
			str2_start_custom = new String[numResults];
			str2_method_type = new String[numResults];
			str2_method_type_kr = new String[numResults];
			str2_arrive_custom = new String[numResults];
			str2_order_length = new String[numResults];

			// looping through all result nodes
			for (int temp = 0; temp < nodelist.getLength(); temp++) {
				Node nNode = nodelist.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;
					
					// Get node data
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
					
					Log.d("넘어온값", str2_uid[temp]);
				}

			}
			// The second adapter is set only after every str2_ array is filled, so its constructor
			// reads arrays that are already complete.
			lvList2.setAdapter(new ListViewAdapter2(OrderListBak.this)); //데이터 불러오기 끝나면 어댑터생성자 호출
		}

	}// download

}
