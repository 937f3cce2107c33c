package com.norrino.card;

import android.app.Activity;
import android.os.Bundle;

/**
 * 카드 Reader기 데이터 인식 클래스
 */
public class CardRead extends Activity {
		
	/** Set when a read attempt has ended */
	public static boolean decodeEnded = false;
	/**
	 * decodeEnded is set by AudioDecode and decode2Ended by AudioDecode2 when an attempt ends.
	 */
	public static boolean decode2Ended = false;
	
	/** Set once card data has been decoded */		
	public static boolean decoded = false;
	
	/**
	 * Gates both monitor() reading and the parse search in AudioDecode2.
	 */
	public static boolean dongleReady;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
    }
}
