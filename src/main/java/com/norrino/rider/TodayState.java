/*
 * Shows the rider's totals for today. onCreate blanks four text views and starts DownloadXML,
 * which fetches an XML document for Intro.LOGIN_ID off the main thread and keeps its result
 * elements in nodelist. onPostExecute reads price, cprice, d_money and d_charge from each element
 * through getNode and writes them into the views. Because each element overwrites the views, the
 * last element's values stay on screen, and any failure leaves the views blank or as last written.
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TodayState extends Activity{

	TextView textV1,textV2,textV3,textV4;
	/**
	 * Each array is indexed like nodelist and is rebuilt on every download.
	 */
	String[] str_price,str_cprice,str_d_money,str_d_charge;
    NodeList nodelist;
	Integer numResults = 0;
	
	/*****************************************************
	 * @param savedInstanceState
	 * 오늘 현황화면
	 *****************************************************/	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	MainActivity.TOPTITLE = "TodayState";
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_stats1);

        textV1 = (TextView)findViewById(R.id.textV1);
        textV2 = (TextView)findViewById(R.id.textV2);
        textV3 = (TextView)findViewById(R.id.textV3);
        textV4 = (TextView)findViewById(R.id.textV4);
        // Blanking first means a failed download leaves empty views rather than the layout's
        // default text.
        textV1.setText("");
        textV2.setText("");
        textV3.setText("");
        textV4.setText("");
		new DownloadXML().execute();
    }

	/*******************************************
	 * 오늘 현황 XML을 내려받아 화면에 표시
	 *******************************************/		    
    private class DownloadXML  extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            try {
            	String s_url = Intro.TUrl + "/xml/driver_stats.php?d_id=" + Intro.LOGIN_ID;
                Log.d("URL===>", s_url);
                URL url = new URL(s_url);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Entity references stay in the tree as reference nodes instead of being replaced
                // by their text.
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(new InputSource(url.openStream()));
                doc.getDocumentElement().normalize();
                // nodelist is written on the background thread and read in onPostExecute, which
                // runs only after doInBackground returns.
                nodelist = doc.getElementsByTagName("result");
                
            } catch (Exception e) {
                // On any failure nodelist stays null; getLength in onPostExecute then throws, the
                // catch-all there absorbs it, and the views stay blank.
                Log.e("Error", String.valueOf(e.getMessage())); 
                e.printStackTrace();
            } 
            return null;
        }
        @Override
        protected void onPostExecute(Void args) {
			try {
				numResults = nodelist.getLength();
		        str_price = new String[numResults];
		        str_cprice = new String[numResults];
		        str_d_money = new String[numResults];
		        str_d_charge = new String[numResults];
		        
		        // Every pass overwrites the four views. For example, with two result elements, the
		        // second element's values are what is shown.
		        for (int temp = 0; temp < nodelist.getLength(); temp++) {
		           Node nNode = nodelist.item(temp);
		           
		           // getElementsByTagName returns only elements, so this check holds for every
		           // item in the list.
		           if (nNode.getNodeType() == Node.ELEMENT_NODE) {
		              Element eElement = (Element) nNode;
		              
	            	  str_price[temp] = getNode("price", eElement).trim();
	            	  str_cprice[temp] = getNode("cprice", eElement).trim();
	            	  str_d_money[temp] = getNode("d_money", eElement).trim();
	            	  str_d_charge[temp] = getNode("d_charge", eElement).trim();

		              Log.d("넘어온값",str_price[temp]);
		              textV1.setText(str_price[temp]);
		              textV2.setText(str_cprice[temp]);
		              textV3.setText(str_d_money[temp]);
		              textV4.setText(str_d_charge[temp]);
	              }
	            }
            }catch(Exception e){
            	
            }
		}
    }
	/**
	 * Returns the value of the first child of the first sTag descendant. For example,
	 * <price>1000</price> gives "1000". A missing tag or an empty element throws a
	 * NullPointerException, which ends the loop in onPostExecute.
	 */
	private static String getNode(String sTag, Element eElement) {
    	NodeList nlList= eElement.getElementsByTagName(sTag).item(0).getChildNodes();
        Node nValue = nlList.item(0);
        return nValue.getNodeValue();    
	}
}
