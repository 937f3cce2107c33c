package com.norrino.rider;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * url 에 빈 본문으로 POST 하고 응답을 JSON 으로 돌려준다. 파라미터는 url 에 담겨 온다.
 * 실패하면 (접속, 응답, 파싱 모두) null 을 돌려주고 예외는 던지지 않는다.
 */
public class JSONParser {

	public JSONObject getJSONFromUrl(String url) {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpParams params = client.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 5000);

			HttpResponse response = client.execute(new HttpPost(url));
			return new JSONObject(EntityUtils.toString(response.getEntity(), "iso-8859-1"));
		} catch (Exception e) {
			Log.e("JSON Parser", "Error " + url + " " + e.toString());
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
