package com.norrino.applserver.comunity;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * 앱서버 통신. 요청은 Maneger 가 만든 33byte 헤더 + 본문, 응답은 33byte 헤더
 * (0: 결과코드 0=성공, 1-2: 본문 길이 big-endian) + 본문.
 * 7111 은 UI 스레드에서 매초 호출되므로 접속/읽기 시간을 짧게 둔다.
 */
public class DataIO {

	public static final String HOST = "orders.delivery.example";
	public static final int PORT = 7600;
	private static final int TIMEOUT = 2000;
	private static final int HEADER_LEN = 33;

	private static DataIO _instance;

	/** 마지막 sendData 결과. 0 = 성공, -1 = 통신 오류, 그 외 = 서버 결과코드 */
	public int result;

	private Socket socket;
	private DataInputStream in;
	private OutputStream out;

	private DataIO(Context context) {
	}

	public static DataIO getInstance(Context context) {
		if (_instance == null) {
			_instance = new DataIO(context);
		}
		return _instance;
	}

	/** 응답 본문만 돌려준다. 통신 오류면 result=-1 과 오류 문구 */
	public synchronized byte[] sendData(byte[] packet) {
		try {
			if (socket == null) {
				socket = new Socket();
				socket.connect(new InetSocketAddress(HOST, PORT), TIMEOUT);
				socket.setSoTimeout(TIMEOUT);
				in = new DataInputStream(socket.getInputStream());
				out = socket.getOutputStream();
			}
			out.write(packet);
			out.flush();

			byte[] header = new byte[HEADER_LEN];
			in.readFully(header);
			byte[] body = new byte[((header[1] & 0xff) << 8) | (header[2] & 0xff)];
			in.readFully(body);
			result = header[0] & 0xff;
			return body;
		} catch (IOException e) {
			Log.e("DataIO", e.toString());
			endCon();
			result = -1;
			return e.toString().getBytes(Charset.forName("EUC-KR"));
		}
	}

	public synchronized void endCon() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
		}
		socket = null;
	}
}
