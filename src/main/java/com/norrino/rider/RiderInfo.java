/*
 * Shows the logged-in rider's profile, fetched as XML from the server, in ten text views. onCreate
 * blanks the views and starts DownloadXML. Its background step parses the driver_list response
 * into the nodelist field, and its UI-thread step copies each "result" element's child values into
 * parallel arrays and onto the views. With several results, the views end up showing the last one.
 */
package com.norrino.rider;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RiderInfo extends Activity {

	TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10;
	/**
	 * Parallel arrays indexed by the position of each result element. They are sized in
	 * onPostExecute once the count is known.
	 */
	String[] str_uid, str_d_cate, str_d_name, str_d_num, str_d_tel, str_d_tel2, str_d_money, str_d_stock_state,
	str_d_stock_num, str_d_stock_date, str_d_center_penalty, str_d_module_num;
	
	NodeList nodelist;
	Integer numResults = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets a shared title marker on MainActivity before the screen is built.
		MainActivity.TOPTITLE  = "RiderInfo";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_inform1);

		tv1 = (TextView) findViewById(R.id.textView1);
		tv2 = (TextView) findViewById(R.id.textView2);
		tv3 = (TextView) findViewById(R.id.textView3);
		tv4 = (TextView) findViewById(R.id.textView4);
		tv5 = (TextView) findViewById(R.id.textView5);
		tv6 = (TextView) findViewById(R.id.textView6);
		tv7 = (TextView) findViewById(R.id.textView7);
		tv8 = (TextView) findViewById(R.id.textView8);
		tv9 = (TextView) findViewById(R.id.textView9);
		tv10 = (TextView) findViewById(R.id.textView10);

		// If the download or parse fails, the views stay empty.
		tv3.setText("");
		tv1.setText("");
		tv2.setText("");
		tv4.setText("");
		tv5.setText("");
		tv6.setText("");
		tv7.setText("");
		tv8.setText("");
		tv9.setText("");
		tv10.setText("");
		
		new DownloadXML().execute();

	}

	/**
	 * Returns the text of the first child of the first sTag element under eElement, so
	 * <d_name>abc</d_name> gives "abc". A missing tag, or an element with no content, makes
	 * item(0) return null and throws NullPointerException, which ends the caller's loop through
	 * its catch.
	 */
	private static String getNode(String sTag, Element eElement) {
		NodeList nlList = eElement.getElementsByTagName(sTag).item(0)
				.getChildNodes();

		Node nValue = nlList.item(0);

		return nValue.getNodeValue();
	}

	private class DownloadXML extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String s_url = Intro.TUrl + "/xml/" + "driver_list.php?d_id="+Intro.LOGIN_ID;
				Log.d("URL===>", s_url);
				URL url = new URL(s_url);

				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// DOCTYPE 및 외부 엔티티 차단
				try {
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException pce) {
					// Some parsers reject this feature name. In that case entity expansion is
					// switched off instead.
					dbf.setExpandEntityReferences(false);
				}
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(new InputSource(url.openStream()));
				doc.getDocumentElement().normalize();

				// If anything above throws, nodelist keeps its previous value, null on first run.
				// onPostExecute's getLength then throws into its catch.
				nodelist = doc.getElementsByTagName("result");

			} catch (Exception e) {
				Log.e("Error", String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			
			try {
				numResults = nodelist.getLength();
				
				// All twelve arrays get the same length, so index temp is valid in each of them.
				str_uid = new String[numResults];
				str_d_cate = new String[numResults];
				str_d_name = new String[numResults];
				str_d_num = new String[numResults];
				str_d_tel = new String[numResults];
				str_d_tel2 = new String[numResults];
				str_d_money = new String[numResults];
				str_d_stock_state = new String[numResults];
				str_d_stock_num = new String[numResults];
				str_d_stock_date = new String[numResults];
				str_d_center_penalty = new String[numResults];
				str_d_module_num = new String[numResults];
				

				for (int temp = 0; temp < nodelist.getLength(); temp++) {
					Node nNode = nodelist.item(temp);

					if (nNode.getNodeType() == Node.ELEMENT_NODE) {
						Element eElement = (Element) nNode;

						str_uid[temp] = getNode("uid", eElement).trim();
						str_d_cate[temp] = getNode("d_cate", eElement).trim();
						
						str_d_name[temp] = getNode("d_name", eElement).trim();
						str_d_num[temp] = getNode("d_num", eElement).trim();
						str_d_tel[temp] = getNode("d_tel", eElement).trim();
						str_d_tel2[temp] = getNode("d_tel2", eElement).trim();
						
						str_d_money[temp] = getNode("d_money", eElement).trim();
						str_d_stock_state[temp] = getNode("d_stock_state", eElement).trim();
						str_d_stock_num[temp] = getNode("d_stock_num", eElement).trim();
						str_d_stock_date[temp] = getNode("d_stock_date", eElement).trim();
						str_d_center_penalty[temp] = getNode("d_center_penalty", eElement).trim();
						str_d_module_num[temp] = getNode("d_module_num", eElement).trim();

						Log.d("넘어온값",str_uid[temp]);

						// Each result element overwrites the same ten views.
						tv3.setText(str_d_cate[temp]);
						tv1.setText(str_d_name[temp]);
						tv2.setText(str_d_num[temp]);
						tv4.setText(str_d_tel[temp]);
						tv5.setText(str_d_tel2[temp]);
						
						tv6.setText(str_d_money[temp]);
						tv7.setText(str_d_stock_state[temp]);
						tv8.setText(str_d_stock_num[temp]);
						tv9.setText(str_d_stock_date[temp]);
						tv10.setText(str_d_center_penalty[temp]);
					}
				}
			} catch (Exception e) {}
		}
	}
}
