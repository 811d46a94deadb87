package com.quavolio.evsato.sdk.doorlock.cmd;

/**
 * 핸드쉐이크 형식
 */
public enum EHandshakeType {

	/** 핸드쉐이크 전 (NONE) */
	NONE,
	/** APP번호 전송 */
	SEND_APP_NUM,
	/** 도어 번호 응답 대기 */
	RES_DOOR_NUM_WAIT,
	/** HELLO 응답 대기 */
	HELLO_WAIT,
	/** START 응답 대기 */
	START_WAIT,
	/** 성공 */
	SUCCESS,
	/** 실패 */
	FAIL

}
