/*
 * Builds request packets for numbered services, sends them through the shared DataIO, and copies
 * the replies into the UserData singleton and Data.MESSAGE. Each service method wraps its string
 * fields with makePacket, calls io.sendData, then checks io.result. A result of zero means the
 * reply holds fields read in a fixed order; any other result means the reply bytes are decoded
 * into Data.MESSAGE. The 33-byte header is built once and reused, so the login id and version in
 * force for the first packet stay in every later one. Each service method returns io.result.
 */
package com.norrino.applserver.comunity;

import android.content.Context;
import android.util.Log;

import com.norrino.applserver.data.Data;
import com.norrino.applserver.data.UserData;
import com.norrino.applserver.util.Util;
import com.norrino.rider.Intro;

import java.util.Vector;

public class Maneger {

	/**
	 * Created on the first getInstance call; the Context passed then is the only one used, and
	 * later ones are ignored.
	 */
	private static Maneger _instance;

	public DataIO io;

	UserData userData;
	Util util;

	/**
	 * Passed to Util on every string-array conversion, for both request bodies and replies.
	 */
	private final byte GB = 3;
	/**
	 * Cached after its first build; every makePacket call rewrites its service and reset bytes and
	 * hands out this same array.
	 */
	private byte[] _paketHeader;

	private Maneger(Context context) {
		userData = UserData.getInstance();
		util = new Util();
		io = DataIO.getInstance(context);

	}

	public static Maneger getInstance(Context context) {
		if (_instance == null) {
			_instance = new Maneger(context);
		}
		return _instance;
	}

	/**
	 * 로그인 응답(설정/지역 정보)을 받아 UserData에 저장합니다
	 */
	public int C7001_login(){

		Vector<String> tempVector = new Vector<String>();

		// The request body is empty, so only the header and service number identify the call.
		byte[] data = io.sendData(makePacket("7001",tempVector));

		if(io.result == 0){
			String[] resultString = util.byteArreyToStringArray(data,0,data.length,GB);
			Log.e("disp",UserData.getInstance().phone);

			// Reply fields are positional, so i must advance exactly once per field; a non-numeric
			// count or code makes Integer.parseInt throw.
			int i = 0;
			userData.m_ATTEND_FLAG = resultString[i++];
			Data.MESSAGE = resultString[i++];

			userData.m_NOTICE_VIEW = resultString[i++];

			int ii= 0;
			ii = Integer.parseInt(resultString[i++]); //시,도
			// Clamps the province count to the fields left, so a count of 5 with 3 fields
			// remaining gives 3 entries, and a negative count gives none.
			ii = Math.max(0, Math.min(ii, resultString.length - i));
			userData.m_SIDO_DATA = new String[ii];
			for(int i0 = 0;i0 < ii;i0++){
				userData.m_SIDO_DATA[i0] = resultString[i++];
			}


			ii = Integer.parseInt(resultString[i++]); //구
			userData.m_GU_COUNT = Math.max(0, ii);

			// Both arrays are resized to the district count; pickup areas copy province names by
			// index and pad with empty strings, so 4 districts and 2 provinces give {p0, p1, "",
			// ""}.
			userData.c_GuArea = new String[userData.m_GU_COUNT];
			userData.c_PickupArea = new String[userData.m_GU_COUNT];
			for(int i0 = 0;i0 < userData.m_GU_COUNT;i0++){
				if(userData.m_SIDO_DATA.length > i0)userData.c_PickupArea[i0] =  userData.m_SIDO_DATA[i0];
				else userData.c_PickupArea[i0] =  "";
				userData.c_GuArea[i0] = "";
			}
			i++; // 사용하지 않는 항목
			userData.m_PICKUP_YN = resultString[i++].equals("y");

			userData.m_GU_OR_DONG = Integer.parseInt(resultString[i++]);
			// The parsed value is overwritten, but parsing still consumes its field and keeps the
			// later indices aligned.
			userData.m_GU_OR_DONG = 2;

			userData.m_CANCEL_TIME = Integer.parseInt(resultString[i++]);
			userData.m_ORDER_AUTO = resultString[i++].equals("y");
			userData.m_ORDER_REFUSAL = resultString[i++].equals("y");
			i++; // 주문 타입은 받은 값 대신 1로 고정
			userData.c_ORDER_TYPE= 1;
			userData.m_MONEY = resultString[i++];
			userData.m_ORDER_AUTO_TYPE = Integer.parseInt(resultString[i++]);
			userData.m_Bank = resultString[i++];
			userData.m_Url = resultString[i++];
			userData.m_Ver = resultString[i++];
			userData.m_GPS = resultString[i++].equals("y");
			// The user's GPS choice survives only when the server enables GPS; otherwise it is
			// forced off.
			userData.c_GPS = userData.m_GPS?userData.c_GPS:false;
			userData.MAP_BR_X = util.toDouble(resultString[i++]);
			userData.MAP_BR_Y = util.toDouble(resultString[i++]);
			userData.m_UnionPayYn = resultString[i++];//결재 (카드)방식

		}else{
			// On failure the whole reply is decoded as message text for the caller.
			Data.MESSAGE = util.getEncoding(data);
		}

		return io.result;
	}

	/**
	 * 신규/강제/배차 주문 현황을 받아 UserData에 저장합니다
	 */
	public int C7111_order_dong(){

		Vector<String> tempVector = new Vector<String>();

		byte[] data;

		Log.e("disp","=============================================================");
		data = io.sendData(makePacket("7111",tempVector));

		if(io.result == 0){
			String[] resultString = util.byteArreyToStringArray(data,0,data.length,GB);

			int i = 0;
			// Six fields in fixed order: forced dispatch, new-order count and UID, dispatch count
			// and UID, dispatch-cancel count.
			userData.m_KangJeBeacha = resultString[i++];

			userData.m_NewOrderCount = resultString[i++];
			userData.m_NewOrderUID = resultString[i++];
			userData.m_BeachaCount = resultString[i++];
			userData.m_BeachaUID = resultString[i++];
			userData.m_BeachaCancelCount = resultString[i++];
		}else{
			Data.MESSAGE = util.getEncoding(data);
		}

		return io.result;
	}

	/**
	 * 9999 로그 (최대 2000바이트)
	 */
	public int C9999_log(String msg){

		Vector<String> tempVector = new Vector<String>();

		byte[] data;
		byte[] bMsg = msg.getBytes();
		// Truncation counts bytes in the platform default charset, so a 3000-byte message keeps
		// its first 2000 bytes before being decoded back to a string.
		tempVector.addElement(new String(bMsg,0,bMsg.length>2000?2000:bMsg.length));

		data = io.sendData(makePacket("9999",tempVector));

		if(io.result == 0){
			Data.MESSAGE = util.getEncoding(data);
		}else{
			Data.MESSAGE = util.getEncoding(data);
		}

		return io.result;
	}

	public void endConnection(){
		io.endCon();
	}

	private byte[] makePacket(String Service) {
		byte[] byBuf;
		if(_paketHeader == null){
			// Layout: bytes 0-2 reset on each call, 3-22 phone, 23-24 device, 25-26 version, 27-30
			// service, 31-32 zero.
			_paketHeader = new byte[33];

			_paketHeader[2] = 1;

			int idx = 3;
			/* 전화번호 20Byte */
			String tel = Intro.LOGIN_ID;
			int telLen = tel.length();
			Data.MESSAGE = tel;

			// Left-pads with spaces to 20 characters; an id longer than 20 keeps only its first 20
			// bytes.
			if (telLen < 20) {
				while (telLen < 20) {
					tel = " " + tel;
					telLen++;
				}
			}

			byBuf = tel.getBytes();
			for (int i = 0; i < 20; i++) {
				_paketHeader[idx++] = byBuf[i];
			}

			/* 장치 2byte */
			byBuf = "A1".getBytes();
			for (int i = 0; i < byBuf.length; i++) {
				_paketHeader[idx++] = byBuf[i];
			}

			/* 버전 2byte */
			byBuf = ((userData.SEMI_VERSION) + "").getBytes();

			// Only the first byte of the version's decimal text is sent, so version 12 goes out as
			// '1', followed by a zero byte.
			_paketHeader[idx++] = byBuf[0];
			_paketHeader[idx++] = 0;

		}
		// Service must encode to at least 4 bytes, such as "7001", or the indexing below throws.
		byBuf = Service.getBytes();
		/* 서비스번호 4byte */
		_paketHeader[27] = byBuf[0];
		_paketHeader[28] = byBuf[1];
		_paketHeader[29] = byBuf[2];
		_paketHeader[30] = byBuf[3];

		_paketHeader[31] = 0;
		_paketHeader[32] = 0;

		_paketHeader[2] = 0;
		_paketHeader[0] = 0;
		_paketHeader[1] = 0;

		return _paketHeader;
	}

	private byte[] makePacket(String Service, String[] data) {
		byte[] header = makePacket(Service);
		byte[] dataByte = util.stringArrayToByteArray(data,GB);

		// Writes the body length into the shared header at offset 1 before the copy, so the
		// returned packet carries it.
		util.setShort(dataByte.length, header, 1);

		byte[] packet = new byte[header.length + dataByte.length];

		System.arraycopy(header, 0, packet, 0, header.length);
		System.arraycopy(dataByte, 0, packet, header.length, dataByte.length);

		return packet;
	}

	private byte[] makePacket(String Service, Vector<String> data) {
		String[] stringData = Util.convertVectorToStringArray(data);
		return makePacket(Service, stringData);
	}
	
	

}
