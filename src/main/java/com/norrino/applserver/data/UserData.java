/*
 * Holds the app's session state as one lazily created shared instance whose public fields other
 * classes read and write directly. The 7001 login and 7111 order-status replies handled by Maneger
 * fill the m_ fields, while the c_ fields hold the rider's selections. SEMI_VERSION feeds the
 * header of every request.
 */
package com.norrino.applserver.data;

import com.norrino.applserver.data.templates.Order;
import com.norrino.applserver.data.templates.OrderDetail;
import com.norrino.applserver.data.templates.OrderF;

import java.util.ArrayList;
import java.util.Vector;

public class UserData {

	private static UserData data = null;
	public static UserData getInstance()
	{
		if(data == null)
			data = new UserData();
		
		return data;
	}
	private  UserData()
	{
	}
	
	//서버 로그인
	public OrderDetail orderDetail = new OrderDetail();
	public OrderF orderF =new OrderF();

	/**
	 * Read when the request header is first built; only the first character of its decimal form is
	 * sent, and later changes are not picked up once the header exists.
	 */
	public int SEMI_VERSION = 0;
	public String m_ATTEND_FLAG = "", m_VerTmp; //출근상태
	public String c_DongAreaNum; 	//선택한 지역(코드)
	public String c_DongAreaView = ""; 	//선택한 지역(뷰에 표시)
	public String c_GuAreaView; 	//선택한 지역
	public int c_GuCnt; //구/동 카운트
	public Vector<String> c_GuSend; //구/동

	public String c_ORDER_TOUCH = "1";
	
	public boolean isRunning, isSoundPlay; //스레드가 동작중인지 , 사운드가 재생중인지
	
	//돈.
	public String m_MONEY = "0";
	
	public int c_OFFICE_ORDER, s_REFLASH_TIME = 0, c_ORDER_MAXCNT = 0, c_ORDER_TYPE = 0, nAutoType = 0, nAuto_Dis;
	public boolean c_ORDER_AUTO = false, GBYN = false, login_flag = false;
	public int c_ORDER_CNT;
	
	//앱서버 접속정보
	public String AUTH_SEQ, phone, WKSABUN, password;
	public String m_NOTICE_VIEW, m_NOTICE_NUM; //7001
	/**
	 * The login reply replaces this with an array sized to the clamped province count.
	 */
	public String[] m_SIDO_DATA = new String[4];
	public String m_SIDO_ORDER_MAX = "0";
	/**
	 * Set at login and never negative; it fixes the length of c_GuArea and c_PickupArea.
	 */
	public int m_GU_COUNT;
	public boolean m_PICKUP_YN;
	/**
	 * Login stores the server value, then forces it to 2.
	 */
	public int m_GU_OR_DONG = 0;
	public int m_CANCEL_TIME;
	public boolean m_ORDER_REFUSAL;
	public boolean m_ORDER_AUTO; //자동배차 유무
	public int m_ORDER_AUTO_TYPE;
	public int m_ORDER_TYPE;

	/**
	 * Filled by the 7111 reply as raw strings, and the counts start as "0".
	 */
	public String m_KangJeBeacha = ""; //강제배차
	public String m_NewOrderCount = "0"; //신규배차
	public String m_NewOrderUID = "";
	public String m_BeachaCount = "0"; //배차
	public String m_BeachaUID = ""; //배차용 UID
	public String m_BeachaCancelCount = "0"; //배차취소

	/**
	 * Mirror the current order-status fields above with the same defaults.
	 */
	public String m_BeforeKangJeBeacha = ""; //강제배차
	public String m_BeforeNewOrderCount = "0"; //신규배차
	public String m_BeforeNewOrderUID = "";
	public String m_BeforeBeachaCount = "0"; //배차
	public String m_BeforeBeachaUID = ""; //배차용 UID
	public String m_BeforeBeachaCancelCount = "0"; //배차취소
	
	public String m_Bank;
	public String m_Url;
	public String m_Ver;

	//지도
	public String MAP_X, MAP_Y;
	public String MAP_SI, MAP_GU, MAP_DONG, MAP_BUNJI;
	public String MAP_DEST_SI, MAP_DEST_GU, MAP_DEST_DONG, MAP_DEST_BUNJI, MAP_DEST_X, MAP_DEST_Y;

	public double CHECK_X, CHECK_Y, MAP_BR_X, MAP_BR_Y; //실시간 보내주는 X, Y
	public float DISTANCE; //보내주는 거리
	
	public int Order_Last_Cnt; //가장 많은 주문 개수
	
	public String m_UnionPayYn;	//결재 (카드)방식

	/**
	 * The array is final, but its elements can still be changed.
	 */
	public final String[] Dong_dis = { "0", "1", "2", "3", "5", "7", "10" };
	/**
	 * Start with four entries, but login replaces both with arrays of length m_GU_COUNT.
	 */
	public String c_GuArea[] = new String[4], c_PickupArea[] = new String[4], baechaMemo, strAddr;
	public int c_Dong_Dis = 0;
	public final int Auto_dis[] = { 3, 5, 10, 15, 20, };
	/**
	 * c_GPS is cleared at login whenever the server sends m_GPS as false.
	 */
	public boolean m_GPS, c_GPS, OrderView[] = new boolean[3];
	public Vector<String> m_REFUSAL_LIST = new Vector<String>();

	//주문 리스트
	public ArrayList<Order> VorderList  = new ArrayList<Order>();
	public ArrayList<Order> VorderTmp  = new ArrayList<Order>();
	public ArrayList<Order> VorderTmp2  = new ArrayList<Order>();
	public ArrayList<OrderDetail> VorderTmp3  = new ArrayList<OrderDetail>();


	public String[] sAuto_Area = new String[5], sAuto_Dong = new String[3];
}
