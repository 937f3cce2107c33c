package com.norrino.card;

/**
 * CardDataParser.Parse 결과 (오류 코드, 읽은 트랙 데이터)
 */
public class ParseResult {
	public int errorCode;
	public String data;

	public ParseResult(int errorCode, String data) {
		this.errorCode = errorCode;
		this.data = data;
	}
}
