/*
 * Shows a support request form with a start address, an end address and comments. Each lookup
 * button sets FindSection and starts a geoPointTask, which fetches a geocoding reply for the typed
 * address and stores the first match's longitude and latitude in the static start or end pair.
 * Editing either address field empties that side's pair, so a point found for an old address is
 * not posted with a new one. The send button starts SendPost, which posts the login id, both
 * addresses, the comments and the four coordinate strings as a form, and closes the screen when
 * the post returns a non-null result.
 */
package com.norrino.rider;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Support extends Activity{

	Button btn1,btn2,btn3;
	EditText ed1,ed2,ed3;
	/**
	 * FindSection picks which static pair a lookup fills, taken when its task is made: 1 fills
	 * S_LON/S_LAT, 2 fills E_LON/E_LAT, and any other value leaves both unchanged.
	 */
	public static Integer FindSection = 0;
	/**
	 * Coordinates are kept as strings because they go into the form post unchanged. They stay
	 * empty until a lookup for that side succeeds, and are emptied when that address changes.
	 */
	public static String S_LON = "";
	public static String S_LAT = "";
	public static String E_LON = "";
	public static String E_LAT = "";
	/**
	 * Holds the trimmed address most recently handed to a lookup task.
	 */
	String findAddress = "";
	JSONArray db_record = null;
    
	/*******************************************
	 * @param : savedInstanceState
	 * 즉시 지원 화면
	 *******************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	// TopTitle's home button reads this value: anything other than Main makes it start
    	// MainActivity instead of finishing this screen.
    	MainActivity.TOPTITLE = "Support";
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_support);

    	btn1 = (Button)findViewById(R.id.button1);
    	btn2 = (Button)findViewById(R.id.button2);
    	btn3 = (Button)findViewById(R.id.button3);
    	ed1 = (EditText)findViewById(R.id.editText1);
    	ed2 = (EditText)findViewById(R.id.editText2);
    	ed3 = (EditText)findViewById(R.id.editText3);

    	btn1.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
    			// The post goes out even if no lookup has succeeded; in that case the coordinate
    			// fields are sent as empty strings.
    			new SendPost().execute();
    		}
    	});

    	btn2.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// This is set before the task is made, because the task takes FindSection then.
    			FindSection = 1;
    	    	// getLocationInfo encodes the text for the query URL.
    	    	findAddress = ed1.getText().toString().trim();
    	    	// An address that is blank after trimming starts no lookup, so the start pair
    	    	// keeps whatever it held.
    	    	if(findAddress.length()==0) {
    	    		Toast.makeText(getBaseContext(), "출발지를 입력하십시오.", Toast.LENGTH_LONG).show();
    	    	}else {
        	    	new geoPointTask().execute(findAddress);
        	    	Toast.makeText(Support.this, "좌표를 가져왔습니다.", Toast.LENGTH_LONG).show();    		
    	    	}
    		}
    		
    	});

    	btn3.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			FindSection = 2;
    	    	findAddress = ed2.getText().toString().trim();
    	    	if(findAddress.length()==0) {
    	    		Toast.makeText(getBaseContext(), "도착지를 입력하십시오.", Toast.LENGTH_LONG).show();
    	    	}else {
        	    	new geoPointTask().execute(findAddress);
        	    	Toast.makeText(Support.this, "좌표를 가져왔습니다.", Toast.LENGTH_LONG).show();    		
    	    	}
    		}
    	});
    	
    	// Both address fields share this one watcher, so afterTextChanged has to work out which
    	// field changed.
    	TextWatcher addressEdited = new TextWatcher() {
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    		}

    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {
    		}

    		@Override
    		public void afterTextChanged(Editable s) {
    			// The Editable passed in is the same object that the field's getText returns, so
    			// comparing references finds the start field; any other Editable counts as the end
    			// field.
    			if (s == ed1.getText()) {
    				S_LON = "";
    				S_LAT = "";
    			} else {
    				E_LON = "";
    				E_LAT = "";
    			}
    		}
    	};
    	ed1.addTextChangedListener(addressEdited);
    	ed2.addTextChangedListener(addressEdited);

    	// Prefilling sets the text, which empties coordinates left from an earlier opening. They
    	// stay empty until the matching lookup button is pressed.
    	ed1.setText(Intro.GPS_ADDR);
    	ed2.setText(Intro.GPS_ADDR);
    }

	/*******************************************
	 * @param pString
	 * @return Daum OpenAPI 응답 JSON
	 *******************************************/
	public static JSONObject getLocationInfo( String pString ) {
		// The address is URI-encoded into the query, so spaces and non-ASCII text stay valid in
		// the URL.
		StringBuilder  stringBuilder = new StringBuilder();
		//다음 etc OpenAPI
		String s_url = "http://apis.daum.net/local/geo/addr2coord?apikey=YOUR_DAUM_API_KEY&output=json&q="+ Uri.encode(pString);
		Log.d("s_url",s_url);
	
		HttpGet httpGet = new HttpGet(s_url); 
	    HttpClient client = new DefaultHttpClient(); 
	    HttpResponse response; 
	    
	    try { 
	    	// Protocol and I/O failures are swallowed, so the builder keeps whatever was read
	    	// before the failure, possibly nothing.
	    	response = client.execute(httpGet); 
		HttpEntity entity = response.getEntity(); 
		InputStream stream = entity.getContent(); 
		int b; 
	      
		while((b = stream.read()) != -1){ 
			stringBuilder.append((char) b); 
			} 
		} catch (ClientProtocolException e) {
			
		} catch (IOException e) {
			
		} 
	      
		// The result is never null. For example, if the request fails, the builder is empty, new
		// JSONObject("") throws, and this empty object is returned.
		JSONObject jsonObject = new JSONObject(); 
	      
		try { 
			jsonObject = new JSONObject(stringBuilder.toString()); 
		} catch (JSONException e) { 
			e.printStackTrace(); 
		} 
	      
		return jsonObject; 
	  }

	/*******************************************
	 * @param jsonObject
	 * 주소에서 해당하는 위도/경도를 출발지 또는 도착지 좌표에 저장함
	 *******************************************/
	 public static void getGeoPoint( JSONObject jsonObject, Integer section ) {
		  Double lon = new Double(0);
		  Double lat = new Double(0);	  

		  try { 
			  // The match list is expected at channel.item. A missing key, a non-JSON reply or an
			  // empty item array throws JSONException, which is caught, and both pairs stay
			  // unchanged.
			  JSONArray subArray = jsonObject.getJSONObject("channel").getJSONArray("item");
			  if(section==1){
				  // Only the first match is used, and its values are stored as strings exactly as
				  // the reply gives them.
				  S_LON = subArray.getJSONObject(0).getString("lng");
				  S_LAT = subArray.getJSONObject(0).getString("lat");
			  }else if(section==2) {
				  E_LON = subArray.getJSONObject(0).getString("lng");
				  E_LAT = subArray.getJSONObject(0).getString("lat");
			  }			  
		  } catch (JSONException e) { 
			  e.printStackTrace(); 
		  }
	}
		  
	/*******************************************
	 * 주소로 좌표를 조회하는 작업
	 *******************************************/		  
	private class geoPointTask extends AsyncTask< String, Void, Void > {
		/**
		 * This initializer runs when the task is constructed on the UI thread, so pressing the
		 * other lookup button later does not redirect a lookup that is already running.
		 */
		private final Integer section = FindSection;
		protected void onPreExecute() {
			super.onPreExecute();
		}
		protected Void doInBackground( String... params ) {
			// Line breaks become spaces before the address is encoded into the query.
			JSONObject jsonObject = getLocationInfo( params[ 0 ].replaceAll( "\n", " " ) );
			getGeoPoint( jsonObject, section );
			return null;
		}
		protected void onPostExecute( Void result ) {
		}
	}	
		  
	/*******************************************
	 * 지원 요청을 서버로 전송하는 작업
	 *******************************************/	    
	private class SendPost extends AsyncTask<Void, Void, String> {
	    @Override
	    protected String doInBackground(Void... params) {
	       return executeClient();
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	       // executeClient returns null when the post failed: the screen stays for another try.
	       if (result == null) {
	    	   UISettings.toastRequestFail(Support.this);
	    	   return;
	       }
	       // Any non-null result from executeClient counts as success, so the screen closes after
	       // the toast.
	       Toast.makeText(Support.this, "지원요청되었습니다.", Toast.LENGTH_LONG).show();
	       finish();
	    }

	/*******************************************
	 * @param none
	 * @return Net Connection
	 *******************************************/	    
	public String executeClient() {
	   // The field names and order here are what rider_request_query.php receives in the POST
	   // body.
	   ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
	   post.add( new BasicNameValuePair("mode", "app_insert") );
	   post.add( new BasicNameValuePair("rider_id", Intro.LOGIN_ID) );
	   post.add( new BasicNameValuePair("s_lon", S_LON) );
	   post.add( new BasicNameValuePair("s_lat", S_LAT) );
	   post.add( new BasicNameValuePair("s_addr", ed1.getText().toString()) );
	   post.add( new BasicNameValuePair("e_lon", E_LON) );
	   post.add( new BasicNameValuePair("e_lat", E_LAT) );
	   post.add( new BasicNameValuePair("e_addr", ed2.getText().toString()) );
	   post.add( new BasicNameValuePair("comments", ed3.getText().toString()) );

		   String rider_id = Intro.LOGIN_ID; 
		   String s_lon = S_LON;  
		   String s_lat = S_LAT;  
		   String s_addr = ed1.getText().toString();
		   String e_lon = E_LON;
		   String e_lat = E_LAT;  
		   String e_addr = ed2.getText().toString();
		   String comments = ed3.getText().toString();
		   
			// This logs a GET-style rendering of the same values for debugging; the values are not
			// encoded here, and the real request sends them as a form body.
			Log.d("저장 >> ", Intro.TUrl+"/rider_request_query.php?" +
					"mode=app_insert&rider_id=" + rider_id + 
					"&s_lon=" + s_lon +
					"&s_lat=" + s_lat +
					"&s_addr=" + s_addr +
					"&e_lon=" + e_lon +
					"&e_lat=" + e_lat +
					"&e_addr=" + e_addr + 
					"&comments=" + comments
			 );	   
	   
	   HttpClient client = new DefaultHttpClient();
	   HttpParams params = client.getParams();
	   // Both the connection timeout and the socket read timeout are 5000 ms, so a slow server
	   // raises an IOException and the method returns null.
	   HttpConnectionParams.setConnectionTimeout(params, 5000);
	   HttpConnectionParams.setSoTimeout(params, 5000);
	   HttpPost httpPost = new HttpPost(Intro.TUrl+"/rider_request_query.php");
	   
	   try {
		   // The form is encoded as euc-kr. An unsupported charset surfaces as an IOException and
		   // is caught below.
		   UrlEncodedFormEntity entity = new UrlEncodedFormEntity(post, "euc-kr");
		    httpPost.setEntity(entity);
		    HttpResponse response = client.execute(httpPost);
		    return EntityUtils.getContentCharSet(entity);
		  } catch (ClientProtocolException e) {
		      e.printStackTrace();
		   } catch (IOException e) {
		      e.printStackTrace();
		   }
		   // Reached only when building or sending the request threw; onPostExecute shows the
		   // failure toast for null.
		   return null;
		}
	}
}
