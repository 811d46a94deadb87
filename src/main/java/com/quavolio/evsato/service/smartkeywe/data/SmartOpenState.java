/*
 * Integer codes grouped by hundreds: 200s for smart auto-open and 300s for magic touch. Within
 * SmartEvsaToInfo, the nested enum of the same name hides this class.
 */
package com.quavolio.evsato.service.smartkeywe.data;

/**
 * 스마트자동개방 전송명령
 *
 */
/**
 * 200 단위 : 스마트자동개방
 * 300 단위 : 매직터치
 *
 */

public final class SmartOpenState {

	// 자동개방
    public static final int AUTO_OPEN = 202;
	public static final int AUTO_OPEN_OTHER_USE_CANCEL = 204;
	public static final int AUTO_OPEN_TIME_OUT = 205;
	public static final int AUTO_OPEN_CANCEL_CHECK = 206;

	// 매직터치
	public static final int MAGIC_TOUCH_OPEN = 302;
	public static final int MAGIC_TOUCH_OPEN_CANCEL = 304;
	public static final int MAGIC_TOUCH_OPEN_TIME_OUT = 305;
}
