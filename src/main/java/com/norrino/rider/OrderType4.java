/*
 * Shows a rider's order history for a chosen date range, plus the rider's balance, inside a parent
 * MainActivity. Two date buttons hold the start and end dates as text, and picking a date in the
 * shared date dialog rewrites one of them. Creating the screen, pressing search or calling
 * btn_reload starts a DownloadXML2 task. That task fetches XML in the background using the login
 * id and both button texts. On the UI thread it then fills parallel string arrays indexed by row,
 * updates MainActivity's balance label and installs a fresh ListViewAdapter2; tapping a row sends
 * every field at that index to OrderProgressDetail.
 */
package com.norrino.rider;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Runs as a child of MainActivity: back presses go to getParent(), and the balance label, tab host
 * and color settings are static members of MainActivity.
 */
public class OrderType4 extends Activity
{
	/**
	 * Holds the row count of the last parsed download; every str2_ array is allocated to this
	 * length, so index i of each array describes the same order.
	 */
	ListView lvList2;		
	Integer numResults2 = 0;
	/**
	 * Written by the background step and read by onPostExecute; nodelist holds one result element
	 * per order, nodelist2 the result2 elements carrying the balance.
	 */
	NodeList nodelist,nodelist2;
	/**
	 * Color names copied from MainActivity settings in onCreate and turned into colors by
	 * chkColor; bgColor03, 04, 05 and 18 pick row backgrounds by order state in getView.
	 */
	String bgColor18,bgColor19,bgColor20,bgColor21,bgColor22,bgColor03,bgColor04,bgColor05;
	
	/**
	 * Raw balance text from the last result2 element; because it is a field, a response without
	 * result2 re-parses the previous value.
	 */
	String str_d_money = "";
	
	/**
	 * Parallel arrays rebuilt on each successful download, one slot per result element. The row
	 * click handler reads these fields directly, while each adapter keeps its own references to
	 * the set that existed when it was built.
	 */
	String[] str2_uid,
			 str2_wdate,
			 str2_wtime,
			 str2_order_section,
			 str2_order_section_kr, 
			 str2_store_id, 
			 str2_store_nm,
			 str2_start_custom, 
			 str2_method_type, 
			 str2_method_type_kr, 
			 str2_arrive_custom, 
			 str2_order_length, 
			 str2_em_tel,
			 str2_order_state,
			 str2_order_product,
			 str2_order_buy_type,
			 str2_order_buy_type_real,
			 str2_ingtime,
			 str2_group_order,			 
			 str2_start_custom_position, 
			 str2_arrive_custom_position, 
			 str2_product_fee, 
	         str2_arrive_custom_addr, 
	         str2_arrive_custom_detail_info, 
	         str2_start_custom_addr, 
	         str2_start_custom_detail_info,
	         str2_rider_id, 
	         str2_comtel, 
	         str2_order_state_kr,
	         str2_delivery_fee,
	         str2_order_buy_type_kr,
	         str2_group_order_kr,
	         str2_store_card,
	         str2_order_speed,
	         str2_store_memo,
	         str2_operating_time,
	         str2_pointCardY
	         ;	
	
	Button btnSearch,btnDate1,btnDate2;
	// Date Picker
    private int mYear;
    /**
     * Zero-based, as Calendar.MONTH and DatePicker report it; updateDisplay adds one for display.
     */
    private int mMonth;
    private int mDay; 
    static final int DATE_DIALOG_ID = 0;
    ImageButton ibtnDate1,ibtnDate2;
    
    /**
     * Static handle to the most recent instance, set in onCreate.
     */
    public static Context mContext;
    
    /**
     * btnSection tells updateDisplay which date button opened the dialog: 1 for start, 2 for end,
     * 0 for both. It is reset to 0 after each update.
     */
    Integer
    		btnSection = 0,
    		btnFindSection = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_list_type_2);
		
		Intro.MCurrentPage = 4;
		
		mContext = this;
		
		// Both date buttons start on today's date, because btnSection is still 0 when
		// updateDisplay runs below.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);	    	
		
		bgColor03 = MainActivity.KEY_VALUE_003;
		bgColor04 = MainActivity.KEY_VALUE_004;
		bgColor05 = MainActivity.KEY_VALUE_005;
		bgColor18 = MainActivity.KEY_VALUE_018;
		bgColor19 = MainActivity.KEY_VALUE_019;
		bgColor20 = MainActivity.KEY_VALUE_020;
		bgColor21 = MainActivity.KEY_VALUE_021;
		bgColor22 = MainActivity.KEY_VALUE_022;
		
		btnDate1 = (Button) findViewById(R.id.btnDate1);
		btnDate2 = (Button) findViewById(R.id.btnDate2);
		
		// The text button and the image button for the same date share one dialog; setting
		// btnSection before showDialog is what routes the chosen date to the right button.
		btnDate1.setOnClickListener(new View.OnClickListener()
		{
	        public void onClick(View v)
	        {
        		btnSection = 1;
		        showDialog(DATE_DIALOG_ID);
	        }
	    });
		btnDate2.setOnClickListener(new View.OnClickListener()
		{
	        public void onClick(View v)
	        {
	    		btnSection = 2;
		        showDialog(DATE_DIALOG_ID);
	        }
	    });
		
		ibtnDate1 = (ImageButton) findViewById(R.id.ibtnDate1);
		ibtnDate2 = (ImageButton) findViewById(R.id.ibtnDate2);
		ibtnDate1.setOnClickListener(new View.OnClickListener()
		{
	        public void onClick(View v)
	        {
        		btnSection = 1;
		        showDialog(DATE_DIALOG_ID);
	        }
	    });
		ibtnDate2.setOnClickListener(new View.OnClickListener()
		{
	        public void onClick(View v)
	        {
	    		btnSection = 2;
		        showDialog(DATE_DIALOG_ID);
	        }
	    });
		
		// Must run before the first download, because the query string is built from the buttons'
		// text.
		updateDisplay();	
		
		btnSearch = (Button) findViewById(R.id.btnSearch);
		// Creates a new task for each click, because an AsyncTask instance can be executed only
		// once.
		btnSearch.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{			
				try
				{
					new DownloadXML2().execute();
				}
				catch(Exception ex)
				{}
			}
		});
		
		
		mContext = this;
	
		lvList2 = (ListView) findViewById(R.id.listView2); 		
		// Uses position directly as an index into the str2_ arrays, which works because the
		// adapter's rows map one to one onto them. The extras carry every field the detail screen
		// reads, each keyed ITEM_*.
		lvList2.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Log.d("잡은 기사 아이디",str2_rider_id[position]);
				Log.d("로그인 아이디",Intro.LOGIN_ID);
								
				Intent i = new Intent(OrderType4.this,OrderProgressDetail.class);
				// With CLEAR_TOP, an OrderProgressDetail already in the task is brought forward
				// and the activities above it are finished, instead of stacking another copy.
				i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );							
				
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
				 i.putExtra("ITEM_STATE_KR", str2_order_state_kr[position]); 
				 i.putExtra("ITEM_ORDER_PRODUCT", str2_order_product[position]); 
				 i.putExtra("ITEM_DELIVERY_FEE", str2_delivery_fee[position]); 
				 i.putExtra("ITEM_ORDER_BUY_TYPE", str2_order_buy_type[position]); 
				 i.putExtra("ITEM_ORDER_BUY_TYPE_KR", str2_order_buy_type_kr[position]);
				 i.putExtra("ITEM_GROUP_ORDER", str2_group_order[position]); 
				 i.putExtra("ITEM_GROUP_ORDER_KR", str2_group_order_kr[position]);
				 i.putExtra("ITEM_STORE_CARD", str2_store_card[position]); 
				 i.putExtra("ITEM_ORDER_SPEED", str2_order_speed[position]); 
				 i.putExtra("ITEM_STORE_MEMO", str2_store_memo[position]); 
				 i.putExtra("ITEM_OPERATING_TIME", str2_operating_time[position]); 
				 i.putExtra("ITEM_ORDER_BUY_TYPE_REAL", str2_order_buy_type_real[position]); 
				 i.putExtra("ITEM_POINTCARDY", str2_pointCardY[position]); 
				 				
				 startActivity(i);				 
			}				
		}); 
		
		// Asks MainActivity, through its static context, which must be a MainActivity, whether the
		// device is online. Offline only triggers a warning; the download below is still
		// attempted.
		boolean blChk = ((MainActivity)MainActivity.mContext).isOnline();
		
		if(blChk == false)
		{
			Toast toast = Toast.makeText(this, "인터넷 접속이 끊어졌습니다.", Toast.LENGTH_LONG);
			toast.show();
		}		
		
		try 
		  {
			  new DownloadXML2().execute();
		  }
		  catch (Exception e) {}				
	}
	
	/**
	 * Refresh entry point for outside callers: switches MainActivity's tab host to its first tab,
	 * then starts a fresh download with the current button dates.
	 */
	public void btn_reload() 
	{
		MainActivity.tabHost.setCurrentTab(0);
		
		 try 
		  {
			  new DownloadXML2().execute();
		  }
		  catch (Exception e) {}		

	}

	// updates the date shown on the date buttons
    private void updateDisplay() 
    {
    	try
		{
			// Builds an unpadded year-month-day string with the month made one-based; for example,
			// mMonth 0 and mDay 5 give year-1-5, and trim drops the trailing space. This text goes
			// straight into the query string.
			String mDisplayYMD = (mYear + "-" + (mMonth + 1) + "-" + mDay + " ").trim();
			
			if(btnSection == 1)
			{
				btnDate1.setText(mDisplayYMD);
			}
			else if(btnSection == 2)
			{
				btnDate2.setText(mDisplayYMD);
			}
			else 
			{
				btnDate1.setText(mDisplayYMD);
				btnDate2.setText(mDisplayYMD);
			}	
			
			// After the reset, a later call without a button press updates both buttons.
			btnSection = 0;
		}
		catch (Exception e) {}
    }
    
    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener()
    {
        // Runs when the dialog is confirmed: stores the picked values and writes them to whichever
        // button btnSection names.
        public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth)
        {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDisplay();
        }
    };
    
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
		case DATE_DIALOG_ID:
		    return new DatePickerDialog(this, mDateSetListener, mYear,
		            mMonth, mDay);
		}
		return null;
    }
	
	/**
	 * doInBackground does the network and parsing work off the UI thread and only stores the two
	 * node lists; onPostExecute then copies them into fields and views on the UI thread.
	 */
	private class DownloadXML2 extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			//XML 파싱하여 데이터 담기
			try 
			{
				// Query fields: rider_id is the login id, and sdate and edate are the two button
				// texts as displayed, for example sdate=Y-1-5&edate=Y-1-9.
				String s_url = Intro.TUrl + "/xml/orders_2_sch.php" + "?rider_id=" + Intro.LOGIN_ID 
						+ "&sdate=" + btnDate1.getText().toString() + "&edate=" + btnDate2.getText().toString();
				Log.d("URL===>", s_url);
				URL url = new URL(s_url);
				
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				// Streams the response straight into a DOM parser; any network or parse error
				// lands in the catch below.
				Document doc = db.parse(new InputSource(url.openStream()));
				doc.getDocumentElement().normalize();
				
				// Each result element is one order row; result2 elements carry the balance.
				nodelist = doc.getElementsByTagName("result");
				nodelist2 = doc.getElementsByTagName("result2");
			} 
			catch (Exception e)
			{
				// Only nodelist is cleared on failure, so onPostExecute throws at getLength, skips
				// every update and shows the connection toast; the list keeps its previous
				// adapter.
				nodelist = null; // 지난 검색 결과를 새 결과로 보이지 않게
				Log.e("Error", String.valueOf(e.getMessage()));
			}
			return null; 
		}

		@Override
		protected void onPostExecute(Void args)
		{
			try
			{
				// All arrays are reallocated at the new length before filling, so rows from a
				// longer earlier result cannot remain. With zero results every array is empty and
				// the adapter shows no rows.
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
				str2_group_order = new String[numResults2];
				str2_group_order_kr = new String[numResults2];
				str2_store_card = new String[numResults2];
				str2_order_speed = new String[numResults2];
				str2_store_memo = new String[numResults2];				
				str2_operating_time = new String[numResults2];
				str2_order_buy_type_real = new String[numResults2];
				str2_pointCardY = new String[numResults2];

				// Slot temp of every array is filled from the temp-th result. A missing child tag
				// gives an empty string through getNode2, so trim never receives null.
				for (int temp = 0;temp < nodelist.getLength(); temp++)
				{				
					Node nNode = nodelist.item(temp);				
					if (nNode.getNodeType() == Node.ELEMENT_NODE)
					{
						Element eElement = (Element) nNode;						
						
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
						str2_comtel[temp] = getNode2("comtel", eElement).trim(); //기사 전화번호
						str2_order_state[temp] = getNode2("order_state", eElement).trim(); //진행상태 (STATE)
						str2_order_state_kr[temp] = getNode2("order_state_kr", eElement).trim(); //한글로 표시
						str2_order_product[temp] = getNode2("order_product", eElement).trim();
						str2_delivery_fee[temp] = getNode2("delivery_fee", eElement).trim();
						str2_order_buy_type[temp] = getNode2("order_buy_type", eElement).trim();
						str2_order_buy_type_kr[temp] = getNode2("order_buy_type_kr", eElement).trim();
						str2_ingtime[temp] = getNode2("ingtime", eElement).trim();
						str2_group_order[temp] = getNode2("group_order", eElement).trim();
						str2_group_order_kr[temp] = getNode2("group_order_kr", eElement).trim();
						str2_store_card[temp] = getNode2("store_card", eElement).trim(); //가맹점 카드 유무
						str2_order_speed[temp] = getNode2("order_speed", eElement).trim(); //급송 오더
						str2_store_memo[temp] = getNode2("store_memo", eElement).trim(); //가맹점 요청사항
						str2_operating_time[temp] = getNode2("operating_time", eElement).trim(); //운행시간					
						str2_order_buy_type_real[temp] = getNode2("order_buy_type_real", eElement).trim();
						str2_pointCardY[temp] = getNode2("pointCardY", eElement).trim();
			
					}
				}
				
				// When several result2 elements arrive, the last one's d_money wins.
				for (int temp = 0;temp < nodelist2.getLength(); temp++)
				{				
					Node nNode = nodelist2.item(temp);				
					if (nNode.getNodeType() == Node.ELEMENT_NODE)
					{
						Element eElement = (Element) nNode;					
						
						str_d_money = getNode2("d_money",eElement).trim();
						Log.d("넘어온값", str_d_money);
						
					}				
				}
					
				// Empty text means a zero balance. Text that is not an integer throws, the
				// exception is swallowed, and MainActivity.int_d_money keeps its earlier value.
				try
				{
					if(str_d_money.length() != 0)
					{
						MainActivity.int_d_money = Integer.parseInt(str_d_money);
					}
					else
					{
						MainActivity.int_d_money = 0;
					}
				}
				catch (Exception ex)
				{}
		
				// Formats with the default locale's digit grouping; for example, 25000 becomes
				// 25,000 where commas group digits.
				java.text.NumberFormat nf = java.text.NumberFormat.getInstance();
				nf.setMaximumIntegerDigits(15);
				String str_point = nf.format(MainActivity.int_d_money);
				
				str_point = "잔액 : " + str_point + "원";
		    	MainActivity.d_money.setText(str_point);	
		    	
		    	// Thresholds: below 10000 is red, 10000 to 29999 is yellow, and 30000 or more is
		    	// white; for example, 25000 shows yellow.
		    	if(MainActivity.int_d_money < 10000)
		    	{
		    		MainActivity.d_money.setTextColor(Color.RED);
		    	}
		    	else if(MainActivity.int_d_money < 30000)
		    	{
		    		MainActivity.d_money.setTextColor(Color.YELLOW);
		    	}
		    	else
		    	{
		    		MainActivity.d_money.setTextColor(Color.WHITE);
		    	}
		    	
		    	// Marks in Intro that a download has completed.
		    	Intro.NETWORT_Chk = true;			
											
				// Builds a new adapter each time so it captures the arrays just filled.
				lvList2.setAdapter(new ListViewAdapter2(OrderType4.this));
			}
			catch(Exception ex)
			{			
				Toast.makeText(OrderType4.this, "인터넷 접속이 끊어졌습니다.", Toast.LENGTH_LONG).show();
			}
		}
	}	
	
	/**
	 * Returns the text of the first element named sTag at any depth under eElement, not only among
	 * direct children, or an empty string when none exists.
	 */
	private static String getNode2(String sTag, Element eElement) 
	{
		NodeList nlList = eElement.getElementsByTagName(sTag);		
		Node nValue = nlList.item(0);
		return nValue == null ? "" : nValue.getTextContent();		
	}	
	
	//====== listView START======//	
	public class ListViewAdapter2 extends BaseAdapter 
	{
		/**
		 * Renders one row per order from the arrays captured at construction.
		 */
		private final Context mContext;	
		private final Integer count;		
		private final List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

		/**
		 * These fields copy the activity's array references when the adapter is created. A later
		 * download reassigns the activity's fields without affecting this adapter until a new one
		 * is set.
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
	    private final String[] array2_ingtime = str2_ingtime;
	    private final String[] array2_group_order = str2_group_order;
	    private final String[] array2_group_order_kr = str2_group_order_kr;
	    private final String[] array2_store_card = str2_store_card;
	    private final String[] array2_order_buy_type_real = str2_order_buy_type_real;
	    private final String[] array2_operating_time = str2_operating_time;

		public int getItemViewType(int position) 
		{
			return position;
		}	

		/**
		 * count comes from array2_uid alone, which relies on every array sharing the length
		 * allocated in onPostExecute.
		 */
		public ListViewAdapter2(Context c)
		{
			mContext = c;
			count = array2_uid.length; 
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		/**
		 * Items are identified only by position; callers get the index back rather than the row
		 * data.
		 */
		@Override
		public Object getItem(int position) 
		{
			return position;
		}		

		@Override
		public int getCount()
		{
			return count;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{		
			// Inflates only when no recycled row is offered; a recycled row already carries its
			// cached children in its tag through ViewHolder2.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.order_list_type_1_x, parent, false);
			}		
			
			TextView 
			         item_uid, 
			         item_wdate,
			         item_wtime,
			         item_order_section,
			         item_order_section_kr,
			         item_store_id,
			         item_store_nm,
			         item_start_custom,
			         item_method_type,
			         item_method_type_kr,
			         item_arrive_custom,
			         item_order_length,
			         item_em_tel,
			         item_start_custom_position,
			         item_arrive_custom_position,			         
			         item_arrive_custom_addr,
			         item_arrive_custom_detail_info,
			         item_start_custom_addr,
			         item_start_custom_detail_info,
			         item_rider_id,
			         item_comtel,
			         item_order_state,
			         item_order_state_kr,
			         item_order_product,
			         item_product_fee,
			         item_delivery_fee,
			         item_order_buy_type,
			         item_order_buy_type_kr,
			         item_store_card,
			         item_operating_time;
			
			LinearLayout listView01;
			
			// Each lookup goes through the row's cache, so findViewById runs once per child for
			// each row view.
			item_uid = (TextView) ViewHolder2.get(convertView, R.id.item_uid);
			item_wdate = (TextView) ViewHolder2.get(convertView, R.id.item_wdate);
			item_wtime = (TextView) ViewHolder2.get(convertView, R.id.item_wtime);
			item_order_section = (TextView) ViewHolder2.get(convertView, R.id.item_order_section);
			item_order_section_kr = (TextView) ViewHolder2.get(convertView, R.id.item_order_section_kr);
			item_store_id = (TextView) ViewHolder2.get(convertView, R.id.item_store_id);
			item_store_nm = (TextView) ViewHolder2.get(convertView, R.id.item_store_nm);
			item_start_custom = (TextView) ViewHolder2.get(convertView, R.id.item_start_custom);
			item_method_type = (TextView) ViewHolder2.get(convertView, R.id.item_method_type);
			item_method_type_kr = (TextView) ViewHolder2.get(convertView, R.id.item_method_type_kr);
			item_arrive_custom = (TextView) ViewHolder2.get(convertView, R.id.item_arrive_custom);
			item_order_length = (TextView) ViewHolder2.get(convertView, R.id.item_order_length);
			item_em_tel = (TextView) ViewHolder2.get(convertView, R.id.item_em_tel);
			item_start_custom_position = (TextView) ViewHolder2.get(convertView, R.id.item_start_custom_position);
			item_arrive_custom_position = (TextView) ViewHolder2.get(convertView, R.id.item_arrive_custom_position);
			item_product_fee = (TextView) ViewHolder2.get(convertView, R.id.item_product_fee);
			item_arrive_custom_addr = (TextView) ViewHolder2.get(convertView, R.id.item_arrive_custom_addr);
			item_arrive_custom_detail_info = (TextView) ViewHolder2.get(convertView, R.id.item_arrive_custom_detail_info);
			item_start_custom_addr = (TextView) ViewHolder2.get(convertView, R.id.item_start_custom_addr);
			item_start_custom_detail_info = (TextView) ViewHolder2.get(convertView, R.id.item_start_custom_detail_info);
			item_rider_id = (TextView) ViewHolder2.get(convertView, R.id.item_rider_id); 			
			item_comtel = (TextView) ViewHolder2.get(convertView, R.id.item_comtel);
			item_order_state = (TextView) ViewHolder2.get(convertView, R.id.item_order_state);
			item_order_state_kr = (TextView) ViewHolder2.get(convertView, R.id.item_order_state_kr);
			item_order_product = (TextView) ViewHolder2.get(convertView, R.id.item_order_product);
			item_delivery_fee = (TextView) ViewHolder2.get(convertView, R.id.item_delivery_fee);
			item_order_buy_type = (TextView) ViewHolder2.get(convertView, R.id.item_order_buy_type);
			item_order_buy_type_kr = (TextView) ViewHolder2.get(convertView, R.id.item_order_buy_type_kr);
			item_store_card = (TextView) ViewHolder2.get(convertView, R.id.item_store_card);	
			item_operating_time = (TextView) ViewHolder2.get(convertView, R.id.item_operating_time);
			
			listView01 = (LinearLayout) ViewHolder2.get(convertView, R.id.listView01);
			
			Integer BgColors = 0;
			
			try
		 	{			
				// -1 is Color.WHITE as an int and serves as the background for states without a
				// mapped color. For example, state 4 with bgColor03 set to RED gives Color.RED,
				// while an unrecognised color name gives 0, which is transparent.
				BgColors = -1;
				
				// When bgColor03 is empty, the state coloring and the text size change are both
				// skipped, and the background stays as it was before.
				if(!bgColor03.equalsIgnoreCase(""))
				{
					if(array2_order_state[position].equalsIgnoreCase("4"))
					{
						BgColors = chkColor(bgColor03);						
					}
					else if(array2_order_state[position].equalsIgnoreCase("5") || array2_order_state[position].equalsIgnoreCase("6"))
					{
						BgColors = chkColor(bgColor04);						
					}
					else if(array2_order_state[position].equalsIgnoreCase("7"))
					{
						BgColors = chkColor(bgColor05);						
					}
					else if(array2_order_state[position].equalsIgnoreCase("8"))
					{
						BgColors = chkColor(bgColor18);						
					}
					
					listView01.setBackgroundColor(BgColors);
					Log.e("getView-=-=-=>","str2_order_state=>BgColors=-=>" + BgColors);
					
					// Text size is MainActivity.KEY_VALUE_001 parsed as a float; a non-numeric
					// value throws into the empty catch after the background has already been set.
					Float textSize = Float.parseFloat(MainActivity.KEY_VALUE_001);
					item_arrive_custom.setTextSize(textSize);
				}
			} catch (Exception ex) 
			{}
			
			// Runs after the state coloring, so a card store or a group order replaces the row
			// background with magenta.
			try
			{
				if(array2_store_card[position].equalsIgnoreCase("1"))
				{
					item_store_card.setVisibility(View.VISIBLE);
					item_store_card.setBackgroundColor(Color.GREEN);
					listView01.setBackgroundColor(Color.MAGENTA);
				}
				else
				{
					item_store_card.setVisibility(View.INVISIBLE);
				}
				// The order length view is hidden on every row.
				item_order_length.setVisibility(View.GONE);
				
				//동시오더
				if(!array2_group_order[position].equalsIgnoreCase("1"))
				{
					item_order_section_kr.setVisibility(View.GONE);
				}
				else
				{
					item_order_section_kr.setVisibility(View.VISIBLE);
					item_order_section_kr.setBackgroundColor(Color.BLUE);
					listView01.setBackgroundColor(Color.MAGENTA);
				}									
			} catch (Exception ex) 
			{}
			
			// Operating time: empty stays empty, 0 becomes the marker 즉, and any other value gets
			// 분 appended; for example, 30 shows as 30분.
			String operating_time = "";
			if(array2_operating_time[position].equalsIgnoreCase("")) 
			{
				operating_time = "";
			} 
			else if(array2_operating_time[position].equalsIgnoreCase("0"))
			{
				operating_time = "즉";
			} 
			else 
			{				
				operating_time = array2_operating_time[position]+ "분";
			}
			
			// The fee text is parsed as an int and grouped like the balance; for example, 15000
			// shows 15,000, and an empty fee shows 0.
			Integer int_point = 0;
						
			if(!array2_product_fee[position].equalsIgnoreCase(""))
			{
				int_point = Integer.parseInt(array2_product_fee[position]);
			}
			java.text.NumberFormat nf = java.text.NumberFormat.getInstance();
			nf.setMaximumIntegerDigits(15);
			String str_point = nf.format(int_point);
			
			
			item_uid.setText(array2_uid[position]);
			item_wdate.setText(array2_wdate[position]);
			// The wtime view shows ingtime, and the order_section_kr view shows group_order_kr.
			item_wtime.setText(array2_ingtime[position]);
			item_order_section.setText(array2_order_section[position]);
			item_order_section_kr.setText(array2_group_order_kr[position]);
			item_store_id.setText(array2_store_id[position]);
			item_store_nm.setText(array2_store_nm[position]);
			item_start_custom.setText(array2_start_custom[position]);
			item_method_type.setText(array2_method_type[position]);
			item_method_type_kr.setText(array2_method_type_kr[position]);
			item_arrive_custom.setText(array2_arrive_custom[position]);
			item_em_tel.setText(array2_em_tel[position]);
			item_start_custom_position.setText(array2_start_custom_position[position]);
			item_arrive_custom_position.setText(array2_arrive_custom_position[position]);
			item_product_fee.setText(str_point);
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
			item_operating_time.setText(operating_time);
			
			return convertView;			
		} 
	}
	
	/**
	 * Maps one of seven color names, ignoring case, to its Color constant; for example, red gives
	 * Color.RED. Any other name returns 0, which is transparent, and a null name throws.
	 */
	public Integer chkColor(String colorType)
	{
		Integer BgColors = 0;
		
		if(colorType.equalsIgnoreCase("BLACK"))
		{
			BgColors = Color.BLACK;
		}
		else if(colorType.equalsIgnoreCase("RED"))
		{
			BgColors = Color.RED;
		}
		else if(colorType.equalsIgnoreCase("BLUE"))
		{
			BgColors = Color.BLUE;
		}
		else if(colorType.equalsIgnoreCase("GREEN"))
		{
			BgColors = Color.GREEN;
		}
		else if(colorType.equalsIgnoreCase("YELLOW"))
		{
			BgColors = Color.YELLOW;
		}
		else if(colorType.equalsIgnoreCase("CYAN"))
		{
			BgColors = Color.CYAN;
		}
		else if(colorType.equalsIgnoreCase("WHITE"))
		{
			BgColors = Color.WHITE;
		}
		
		return BgColors;		
	}
 	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Back goes to the parent activity, which must be a MainActivity, so the tab container decides
	 * what back does; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
    { 
    	System.out.println("ActivityA PRESSED"); 

    	boolean bReturn = false;

    	if (keyCode == KeyEvent.KEYCODE_BACK)  //뒤로가기 버튼을 눌렀을때 
    	{   	
    		//메인탭을 가져와야하는부분 후..
    		MainActivity mg = (MainActivity) this.getParent();
    		bReturn = mg.onKeyDown(keyCode, event);
    	}
    	else 
    	{
	    	// 백버튼 누른게 아니면 레이아웃에디폴트 버튼 작동할수 있도록 
	    	bReturn = super.onKeyDown(keyCode, event);
    	}

    	return bReturn;
    }
	
	/**
	 * Per-row view cache stored in the row view's tag as a SparseArray keyed by view id; the tag
	 * must be free or already hold such an array.
	 */
	public static class ViewHolder2 
	{
	    @SuppressWarnings("unchecked")
		public static <T extends View> T get(View view, int id) {
	        SparseArray<View> viewHolder2 = (SparseArray<View>) view.getTag();
	        if (viewHolder2 == null) 
	        {
	            viewHolder2 = new SparseArray<View>();
	            view.setTag(viewHolder2);
	        }
	        // An id that is not found in the row is stored as null, so it is looked up again on
	        // the next call.
	        View childView = viewHolder2.get(id);
	        if (childView == null) 
	        {
	            childView = view.findViewById(id);
	            viewHolder2.put(id, childView);
	        }
	        return (T) childView;
	    }
	}



}
