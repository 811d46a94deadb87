package com.quavolio.evsato.sdk.doorlock;

import com.quavolio.evsato.sdk.doorlock.cmd.CommandResult;
import com.quavolio.evsato.sdk.doorlock.data.DoorStateData;
import com.quavolio.evsato.sdk.doorlock.type.EConnectionState;

/**
 * 스마트락 콜백<br>
 * 기기 접속 상태가 변경되거나 조회한 상태에 변경이 있을 때 호출
 */
public interface IDoorLockCallback {
	
	/**
	 * 기기 접속 상태 변경
	 * @param deviceAddress 기기주소
	 * @param connectionState 기기접속상태
	 */
	void onConnectionStateChange(String deviceAddress, EConnectionState connectionState);

	/**
	 * 조회한 기기 상태 변경<br>
	 * 1. 잠금<br>
	 * 2. 열림<br>
	 * 3. 배터리 부족
	 * @param deviceAddress 기기 주소
	 * @param dataDoorStateInfo 도어 잠금 여부 정보
	 */
	void onReceiveDoorState(String deviceAddress, DoorStateData dataDoorStateInfo);

	/**
	 * 명령 처리 결과
	 * @param deviceAddress 기기주소
	 * @param result 명령 처리 결과
	 */
	void onCommandResult(String deviceAddress, CommandResult result);

}
