package com.norrino.applserver.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Vector;

public class Util {

	/** 앱서버 문자열 인코딩 */
	private static final Charset ENCODING = Charset.forName("EUC-KR");

	/** value 를 buf[offset], buf[offset+1] 에 big-endian 2byte 로 기록 */
	public void setShort(int value, byte[] buf, int offset) {
		buf[offset] = (byte) (value >> 8);
		buf[offset + 1] = (byte) value;
	}

	/** 항목을 구분자로 이어 붙임. 항목이 없으면 빈 배열 */
	public byte[] stringArrayToByteArray(String[] data, byte sep) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				out.write(sep);
			}
			byte[] b = data[i].getBytes(ENCODING);
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}

	/** b[off] 부터 len 바이트를 구분자로 나눔. 빈 항목도 그대로 둔다 (예: "\3a" → "", "a") */
	public String[] byteArreyToStringArray(byte[] b, int off, int len, byte sep) {
		Vector<String> v = new Vector<String>();
		int start = off;
		for (int i = off; i <= off + len; i++) {
			if (i == off + len || b[i] == sep) {
				v.addElement(new String(b, start, i - start, ENCODING));
				start = i + 1;
			}
		}
		return convertVectorToStringArray(v);
	}

	public String getEncoding(byte[] b) {
		return b == null ? "" : new String(b, ENCODING);
	}

	/** 숫자가 아니면 0 */
	public double toDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static String[] convertVectorToStringArray(Vector<String> v) {
		return v.toArray(new String[v.size()]);
	}
}
