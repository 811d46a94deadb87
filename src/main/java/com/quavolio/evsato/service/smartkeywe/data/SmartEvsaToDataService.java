/*
 * Serializable per-door smart-open settings with defaults: radius 200, wait time 5 and base RSSI
 * -81. Both operation-mode setters keep smartOpen in step with the mode. getOpenRssi shifts the
 * base RSSI by the chosen sensitivity.
 */
package com.quavolio.evsato.service.smartkeywe.data;

import com.quavolio.evsato.data.smart.ESensitivity;
import com.quavolio.evsato.data.smart.ESmartOperationMode;

import java.io.Serializable;

public class SmartEvsaToDataService  implements Serializable {
	
	/**
	 * Stays -1 until setDoorId is called.
	 */
	private long doorId = -1;			// 도어아이디
	private boolean smartOpen = false;			// 스마트자동개방 사용자동의여부
	private int openOrWaitTime = 5;			// 터치개방기준시간
	private int radius = 200;			// 반응반경
	private int defaultRssi = -81;			// 자동개방 기준 Rssi
	private ESmartOperationMode operationMode = ESmartOperationMode.NONE;					// 터치개방사용여부, NONE이 아니면 smartOpen = true
	private ESensitivity sensitivity = ESensitivity.NORMAL; // 반응순도 NORMAL=0,  INSENSITIVE=-2, SENSITIVE=2

	public long getDoorId() {
		return doorId;
	}

	public void setDoorId(long doorId) {
		this.doorId = doorId;
	}

	public boolean getSmartOpen() {
		return smartOpen;
	}

	public void setSmartOpen(boolean smartOpen) {
		this.smartOpen = smartOpen;
	}

	public ESmartOperationMode getOperationMode() {
		return operationMode;
	}

	public void setOperationMode(ESmartOperationMode operationMode) {

		// The switch below needs a non-null mode, because switching on a null enum throws
		// NullPointerException.
		this.operationMode = operationMode;

		// 하위호환성 유지를 위해 추가
		switch (this.operationMode) {
			case MAGIC_TOUCH:
			case SMART_OPEN:
				smartOpen = true;
				break;
			default:
				smartOpen = false;
				break;
		}
	}

	public void setOperationMode(String operationMode) {

		// The match is exact and case-sensitive, so "magic_touch" or an empty string becomes NONE,
		// and a null argument throws NullPointerException.
		if (operationMode.equals("MAGIC_TOUCH")) {
			this.operationMode = ESmartOperationMode.MAGIC_TOUCH;
		} else if (operationMode.equals("SMART_OPEN")) {
			this.operationMode = ESmartOperationMode.SMART_OPEN;
		} else {
			this.operationMode = ESmartOperationMode.NONE;
		}

		// 하위호환성 유지를 위해 추가
		switch (this.operationMode) {
			case MAGIC_TOUCH:
			case SMART_OPEN:
				smartOpen = true;
				break;
			default:
				smartOpen = false;
				break;
		}
	}


	public int getOpenOrWaitTime() {
		return openOrWaitTime;
	}

	public void setOpenOrWaitTime(int openOrWaitTime) {
		this.openOrWaitTime = openOrWaitTime;
	}

	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public int getDefaultRssi() {
		return defaultRssi;
	}

	public void setDefaultRssi(int defaultRssi) {
		this.defaultRssi = defaultRssi;
	}

	public ESensitivity getSensitivity() {
		return sensitivity;
	}

	public void setSensitivity(String sensitivity) {

		// Any text other than the exact names "SENSITIVE" and "INSENSITIVE" falls back to NORMAL,
		// and a null argument throws NullPointerException.
		if (sensitivity.equals("SENSITIVE")) {
			this.sensitivity = ESensitivity.SENSITIVE;
		} else if (sensitivity.equals("INSENSITIVE")) {
			this.sensitivity = ESensitivity.INSENSITIVE;
		} else {
			this.sensitivity = ESensitivity.NORMAL;
		}
	}
    
	public void setSensitivity(ESensitivity sensitivity) {
	}
	
	/**
	 * 스마트개방 거리에 대한 기준 RSSI값
	 * @return 현재 설정된 기본 RSSI(defaultRssi)값에 변환(+,-) 감도(sensitivity)값을 더해준다.
	 */

	public int getOpenRssi() {
		// 감도설정보정
		switch (sensitivity) {
			// With the default -81, NORMAL gives -81, SENSITIVE gives -79 and INSENSITIVE gives
			// -83.
			case NORMAL:
				return defaultRssi + 0;
			case SENSITIVE:
				return defaultRssi + 2;
			case INSENSITIVE:
				return defaultRssi - 2;
			default:
				return defaultRssi + 0;
		}
	}

	// 매직터치 동작 여부
	public boolean getOneTouchOpen() {
		// SMART_OPEN also sets smartOpen but returns false here; only MAGIC_TOUCH counts.
		if (operationMode == ESmartOperationMode.MAGIC_TOUCH) {
			return true;
		}

		return false;
	}

}
