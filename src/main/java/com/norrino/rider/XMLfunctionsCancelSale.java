/*
 * Fetches and reads the cancel-list XML for CardCancelSale. getXML builds a GET URL from the card
 * number and Intro.MY_PHONE, and returns the body, or null on failure. XMLfromString parses the
 * body, returning null on failure. numResults reads the root count attribute, and getValue returns
 * the text of an element's first matching descendant.
 */
package com.norrino.rider;

import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 승인취소할 카드 거래 목록 (CardCancelSale)
 */
public class XMLfunctionsCancelSale {

	// 화면에 가려진 번호(*)가 보이면 읽힌 카드번호, 아니면 입력한 번호로 조회
	public static String getXML() {
		String xml = null;
		try {
			// For example, a CardNumber2 of "9490- **** - **** -1234" contains *, so CardNumber is
			// sent instead.
			String card_no = CardCancelSale.CardNumber2.contains("*") ? CardCancelSale.CardNumber : CardCancelSale.CardNumber2;
			String url = Intro.TUrl + "/xml/card_cancel_list.php?card_no=" + card_no + "&htel=" + Intro.MY_PHONE;
			Log.d("URL===>", url);
			xml = EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(url)).getEntity(), "UTF-8");
		} catch (Exception e) {
			Log.e("XMLfunctionsCancelSale", "" + e);
		}
		return xml;
	}

	public static Document XMLfromString(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
	}

	// 루트의 count 속성
	public static int numResults(Document doc) {
		try {
			// A missing or non-numeric count, or a null doc, gives 0.
			return Integer.parseInt(doc.getDocumentElement().getAttribute("count"));
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getValue(Element item, String str) {
		NodeList n = item.getElementsByTagName(str);
		// Searches all descendants and takes the first match; no match gives an empty string.
		return n.getLength() > 0 ? n.item(0).getTextContent() : "";
	}
}
