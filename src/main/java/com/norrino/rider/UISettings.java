/*
 * Keeps one process-wide application Context and its default SharedPreferences in static fields,
 * with typed get/set helpers over them plus simple dialog, toast and intent helpers. setContext,
 * also reached through getIntent and getSystemService, must run before preference reads return
 * stored values. Until then getters return the caller's default and setters do nothing. On that
 * first call it records the device line number and empties the shop comment. String values can
 * also be stored encrypted with a password-based cipher salted by ANDROID_ID, so they decrypt only
 * while that ID stays the same.
 */
package com.norrino.rider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.Toast;

import java.text.SimpleDateFormat;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class UISettings {
	
	public static final String PREF_UTF8 = "utf-8";
	public static final String PREF_LINE_NUMBER = "LINE_NUMBER";
	public static final String PREF_SHOP_COMMENT = "SHOP_COMMENT";
	public static final String PREF_USER_ID = "USER_ID";
	public static final String PREF_USER_NAME = "USER_NAME";
	public static final String PREF_IS_ONLINE = "IS_ONLINE";
	public static final String PREF_MEMBER_TYPE = "MEMBER_TYPE";
	
	private static Context m_AppContext = null;
	/**
	 * Shared formatter for a two-digit year, month and day with no separators.
	 */
	public static SimpleDateFormat DF_RICHLIST = new SimpleDateFormat("yyMMdd");
	
	/**
	 * The body runs only for the first non-null context; later calls, even with another Activity,
	 * change nothing. The application context is kept rather than the argument, so no Activity is
	 * held after it ends.
	 */
	public static void setContext(Context nContext) {
		if(nContext!=null && m_AppContext==null) {
			m_AppContext =	nContext.getApplicationContext();
			
			initAppPreference(m_AppContext);
			
			TelephonyManager tm = (TelephonyManager)m_AppContext.getSystemService(Context.TELEPHONY_SERVICE);
			String strLineNumber = tm.getLine1Number();
			
			// getLine1Number can return null when the number is unknown; an empty string is stored
			// then.
			if(strLineNumber==null)strLineNumber = "";
			
			// 국제 번호(+82)를 국내 형식(0...)으로 변환
			if(strLineNumber.startsWith("+")) strLineNumber = strLineNumber.substring(1);
			// Example: "+821012345678" loses the plus to become "821012345678", then turns into
			// "01012345678". A number already in domestic form such as "01012345678" passes
			// unchanged.
			if(strLineNumber.startsWith("82")) strLineNumber = "0" + strLineNumber.substring(2);
			
			
			setPrefString(PREF_LINE_NUMBER, strLineNumber);
			// The shop comment is reset on every first setup, so once per process.
			setPrefString(PREF_SHOP_COMMENT, "");
		}
	}
	
	public static Context getContext() {
		return m_AppContext;
	}
	
	
	private static SharedPreferences m_AppPreferences = null;
	
	/**
	 * Sets the context only if none is held yet; a null appContext at that point throws
	 * NullPointerException.
	 */
	public static void initAppPreference(Context appContext) {
		if(m_AppContext==null)		m_AppContext	=	appContext.getApplicationContext();
		if(m_AppPreferences==null)	m_AppPreferences = PreferenceManager.getDefaultSharedPreferences(m_AppContext);
	}
	
	/**
	 * Removes every key, including the stored line number and encrypted values; commit writes
	 * synchronously.
	 */
	public static void cleanAppPreference() {
		if(m_AppPreferences == null) return;
		Editor spEdit = m_AppPreferences.edit();
		spEdit.clear();
		spEdit.commit();		
	}
	
	/**
	 * Loads preferences lazily; returns null while no context has been set.
	 */
	public static SharedPreferences getAppPreferences() {
		if(m_AppPreferences==null && m_AppContext!=null) {
			m_AppPreferences = PreferenceManager.getDefaultSharedPreferences(m_AppContext);
		}
		return m_AppPreferences;
	}
	
	public static SharedPreferences getAppPreferences(Context appContext) {
		if(m_AppPreferences==null) {
			initAppPreference(appContext);
		}
		return m_AppPreferences;
	}
	
	/**
	 * Before setContext has run, returns the default without touching preferences.
	 */
	public static String getPrefString(String strKey, String strDefault) {
		if(m_AppContext==null)	return strDefault;
		return getAppPreferences().getString(strKey,  strDefault);
	}

	public static int getPrefInt(String strKey, int nDefault) {
		if(m_AppContext==null)	return nDefault;
		return getAppPreferences().getInt(strKey,  nDefault);
	}

	public static long getPrefLong(String strKey, long nDefault) {
		if(m_AppContext==null)	return nDefault;
		return getAppPreferences().getLong(strKey,  nDefault);
	}
	
	public static boolean getPrefBoolean(String strKey, boolean nDefault) {
		if(m_AppContext==null)	return nDefault;
		return getAppPreferences().getBoolean(strKey,  nDefault);
	}
	
	public static void setPrefString(String strKey, String strValue) {
		if(m_AppContext==null)	return;
		if(m_AppPreferences==null) initAppPreference(m_AppContext);

		Editor spEdit = m_AppPreferences.edit();
		spEdit.putString(strKey, strValue);
		spEdit.commit();

	}
	
	public static void setPrefInt(String strKey, int nValue) {
		// The getAppPreferences() call also loads preferences lazily, so m_AppPreferences is
		// non-null past this check.
		if((m_AppContext==null)||(getAppPreferences()==null))	return;
		Editor spEdit = m_AppPreferences.edit();
		spEdit.putInt(strKey, nValue);
		spEdit.commit();
	}

	public static void setPrefLong(String strKey, long nValue) {
		if((m_AppContext==null)||(getAppPreferences()==null))	return;
		Editor spEdit = m_AppPreferences.edit();
		spEdit.putLong(strKey, nValue);
		spEdit.commit();
	}


	public static void setPrefBoolean(String strKey, boolean nValue) {
		if((m_AppContext==null)||(getAppPreferences()==null))	return;
		Editor spEdit = m_AppPreferences.edit();
		spEdit.putBoolean(strKey, nValue);
		spEdit.commit();
	}

	// 값을 암호화하여 저장
	public static void setPrefStringS(String strKey, String strValue) {
		if(m_AppContext==null)	return;
		if(m_AppPreferences==null) initAppPreference(m_AppContext);

		Editor spEdit = m_AppPreferences.edit();
		// A null value is stored as the encryption of zero bytes, which reads back as an empty
		// string.
		spEdit.putString(strKey, encrypt(strValue));
		spEdit.commit();

	}
	
	// 저장된 값을 복호화하여 반환
	public static String getPrefStringS(String strKey, String strDefault) {
		if(m_AppContext==null)	return strDefault;
		// Reading with a null default lets a missing key yield strDefault, while any stored value
		// is decrypted. A value that fails to decrypt throws RuntimeException instead of falling
		// back to the default.
		String strValue = getAppPreferences().getString(strKey,  null);
		if(strValue!=null) strDefault = decrypt(strValue);
		return strDefault;
	}

	/**
	 * Password given to PBEKeySpec by both encrypt and decrypt; changing it makes already stored
	 * encrypted values unreadable.
	 */
	public final static char[] SEKRIT = "PBE_PASSWORD_PLACEHOLDER".toCharArray();

	// ANDROID_ID를 salt로 사용하는 PBE 암호화
	protected static String encrypt(String val) {
	    try {
	        byte[] utf8 = val!=null?val.getBytes(PREF_UTF8):new byte[0];
	        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
	        PBEKeySpec keySpec = new PBEKeySpec(SEKRIT);  
	        SecretKey key = keyFactory.generateSecret(keySpec);
	        Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
	        // The salt is the UTF-8 bytes of ANDROID_ID and the iteration count is 20; both must
	        // match decrypt exactly. Needs m_AppContext set, which setPrefStringS checks first.
	        pbeCipher.init(Cipher.ENCRYPT_MODE, key,new PBEParameterSpec(Settings.Secure.getString(m_AppContext.getContentResolver(),  Settings.Secure.ANDROID_ID).getBytes(PREF_UTF8), 20));

	        // NO_WRAP keeps the Base64 text on a single line for storage.
	        return new String(Base64.encode(pbeCipher.doFinal(utf8), Base64.NO_WRAP), PREF_UTF8);
	    } catch (Exception e) {
	        // Every checked crypto or encoding error surfaces as an unchecked RuntimeException.
	        throw new RuntimeException(e);
	    }
	}
	
	
	protected static String decrypt(String val) {
	    try {
	        // Base64.DEFAULT decoding accepts the NO_WRAP output produced by encrypt.
	        byte[] utf8 = val!=null?Base64.decode(val, Base64.DEFAULT):new byte[0];
	        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
	        SecretKey key = keyFactory.generateSecret(new PBEKeySpec(SEKRIT));  
	        Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
	        pbeCipher.init(Cipher.DECRYPT_MODE, key,new PBEParameterSpec(Settings.Secure.getString(m_AppContext.getContentResolver(),  Settings.Secure.ANDROID_ID).getBytes(PREF_UTF8), 20));

	        return new String(pbeCipher.doFinal(utf8), PREF_UTF8);
	    } catch (Exception e) {
	        throw new RuntimeException(e);
	    }
	}
	
	
	/**
	 * Throws NullPointerException if no context has been set yet.
	 */
	public static String getString(int resId) {
		return m_AppContext.getString(resId);
	}
	

	public static Object getSystemService(Context curContext, String name) {
		if(m_AppContext==null && curContext == null) return null;
		// Uses curContext to perform the one-time setup before the lookup.
		if(m_AppContext==null) setContext(curContext);
		return m_AppContext.getSystemService(name);
	}

	public static Object getSystemService(String name) {
		if(m_AppContext==null) return null;
		return m_AppContext.getSystemService(name);
	}

	/**
	 * MessageBox Dialog 및 기타
	 */
	public static ProgressDialog showWait(Activity curActivity, String strText) {
		// Shows an indeterminate, untitled progress dialog; a null text falls back to a fixed
		// English message.
		return ProgressDialog.show(curActivity,  "", 	strText==null?"Wait for a seconds...":strText, true);
	}

	public static Intent getIntent(Activity curActivity, Class<?> targetClass) {
		// Also performs the one-time context setup if it has not happened yet.
		setContext(curActivity);
		Intent intent = new Intent(curActivity, targetClass);
		//기존 액티비티를 재사용하고 그 위의 액티비티를 정리하는 플래그
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}
	
	public static Intent getIntent(Context curActivity, Class<?> targetClass) {
		setContext(curActivity);
		Intent intent = new Intent(curActivity, targetClass);
		//기존 액티비티를 재사용하고 그 위의 액티비티를 정리하는 플래그
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}
	
	
	
	
	public static AlertDialog showAlert(XActivity curActivity, String strMsg)
	{
		AlertDialog dlgAlert = new AlertDialog.Builder(curActivity).create();
		dlgAlert.setMessage(strMsg);
		// Single button whose only action is to dismiss the dialog.
		dlgAlert.setButton("확인",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dlgAlert.show();
		return dlgAlert;
	}
	
	public static void toastRequestFail(Activity curActivity) {
		// Long-duration toasts with fixed Korean messages.
		Toast.makeText( curActivity, "요청이 실패하였습니다.", Toast.LENGTH_LONG).show();		
	}
	
	public static void toastCheckInternet(Activity curActivity) {
		Toast.makeText( curActivity, "인터넷 연결을 확인하여 주십시오.", Toast.LENGTH_LONG).show();		
	}
	
	public static void toastEmptyLoginInfo(Activity curActivity) {
		Toast.makeText( curActivity, "로그인 정보가 없습니다.", Toast.LENGTH_LONG).show();		
	}
	
	
}
