package com.norrino.applserver.data;

public class Data {

	/** 앱서버가 마지막으로 보낸 메시지 (오류 문구 포함) */
	public static String MESSAGE = "";
}
