package com.quavolio.evsato.util;

/**
 * 도어 기능 지원 여부
 */
public class DoorFunction {

	/**
	 * 도어 기기관리 기능 사용 여부
	 * @param model 도어 모델명
	 * @return 도어 기기관리 기능 사용 여부
	 */
	public static boolean isUseDeviceMgt(String model) {
		// Model names are compared with exact, case-sensitive equals, so a name with different
		// case or extra spaces counts as unsupported. A null model reports no support.
		if (model == null) return false;

		return model.equals("GKW-2000") ||
				model.equals("GKW-3000Z") ||
				model.equals("GKW-1000Z") ||
				model.equals("GKP-1000Z") ||
				model.equals("GKT-3000Z") ||
				model.equals("PDS-100") ||
				model.equals("CDL-107U") ||
				model.equals("R1001") ||
				model.equals("R1001-TS") ||
				model.equals("R1002") ||
				model.equals("R1002-TS") ||
				model.equals("M1302") ||
				model.equals("M1302-LK") ||
				model.equals("M132K") ||
				model.equals("M132K-LK");
	}


	/**
	 * 도어 이중인증 사용 여부
	 * @param model 도어 모델명
	 * @return 도어 이중인증 사용 여부
	 */
	public static boolean isUseDeviceMgtDoubleAuthentication(String model) {
		// Only one model supports double authentication. Every other name, including null, gives
		// false.
		if (model == null) return false;

		if (model.equals("GKW-2000")) {
			return true;
		}

		return false;
	}

	/**
	 * 도어 음량조절 사용 여부
	 * @param model 도어 모델명
	 * @return 도어 음량조절 사용 여부
	 */
	public static boolean isUseDeviceMgtVolume(String model) {
		if (model == null) return false;

		// This list has one entry more than the lists in isUseDeviceMgt and
		// isUseDeviceMgtAutoLock, so one model reports volume control without device management.
		return model.equals("GKW-2000") ||
				model.equals("GKW-3000Z") ||
				model.equals("GKW-1000Z") ||
				model.equals("GKP-1000Z") ||
				model.equals("GKT-1000Z") ||
				model.equals("GKT-3000Z") ||
				model.equals("PDS-100") ||
				model.equals("CDL-107U") ||
				model.equals("R1001") ||
				model.equals("R1001-TS") ||
				model.equals("R1002") ||
				model.equals("R1002-TS") ||
				model.equals("M1302") ||
				model.equals("M1302-LK") ||
				model.equals("M132K") ||
				model.equals("M132K-LK");
	}

	public static int getUseDeviceMgtVolumeCount(String model) {
		// Seven volume levels for the last four models of the device-management list. Three for
		// every other name, including null and unknown models.
		if (model == null) return 3;

		return (model.equals("M1302") ||
				model.equals("M1302-LK") ||
				model.equals("M132K") ||
				model.equals("M132K-LK")) ? 7 : 3;
	}

	/**
	 * 도어 자동잠금 사용 여부
	 * @param model 도어 모델명
	 * @return 도어 자동잠금 사용 여부
	 */
	public static boolean isUseDeviceMgtAutoLock(String model) {
		if (model == null) return false;

		return model.equals("GKW-2000") ||
				model.equals("GKW-3000Z") ||
				model.equals("GKW-1000Z") ||
				model.equals("GKP-1000Z") ||
				model.equals("GKT-3000Z") ||
				model.equals("PDS-100") ||
				model.equals("CDL-107U") ||
				model.equals("R1001") ||
				model.equals("R1001-TS") ||
				model.equals("R1002") ||
				model.equals("R1002-TS") ||
				model.equals("M1302") ||
				model.equals("M1302-LK") ||
				model.equals("M132K") ||
				model.equals("M132K-LK");
	}

	/**
	 * 도어 자동잠금 시간 조절 사용 여부
	 * @param model 도어 모델명
	 * @return 도어 자동잠금 시간 조절 사용 여부
	 */
	public static boolean isUseDeviceMgtReLockTime(String model) {
		if (model == null) return false;

		// Relock time is adjustable only on the first five models of the auto-lock list. The rest
		// report auto-lock without time adjustment.
		return model.equals("GKW-2000") ||
				model.equals("GKW-3000Z") ||
				model.equals("GKW-1000Z") ||
				model.equals("GKP-1000Z") ||
				model.equals("GKT-3000Z");
	}

	/**
	 * 도어 비번 구성 사용 여부
	 * @param model 도어 모델명
	 * @return 도어 비번 구성 여부
	 */
	public static boolean isUsePassword(String model) {
		// Inverted list: the models named here return false, and every other name returns true,
		// unknown ones included. Null is the exception and returns false.
		if (model == null) return false;

		return model.equals("GKW-2000") ||
				model.equals("PDS-100") ||
				model.equals("CDL-107U") ||
				model.equals("GKT-1000A") ||
				model.equals("GKT-3000Z") ||
				model.equals("GKW-1000Z") ||
				model.equals("M1302") ||
				model.equals("M1302-LK") ||
				model.equals("M132K") ||
				model.equals("M132K-LK") ? false : true;
	}

	/**
	 * 도어 비번 사용 여부 (M104F-PC, M114F-PK)
	 * @param model 도어 모델명
	 * @return 도어 비밀번호 구성 사용 여부
	 */

	public static boolean isUsePasswordBank01(String model) {
		if (model == null) return false;

		// None of these models is in the exclusion list of isUsePassword, so both checks return
		// true for them.
		return model.equals("M104F-PC") ||
				model.equals("M114F-PK") ||
				model.equals("R1001") ||
				model.equals("R1001-TS") ||
				model.equals("R1002") ||
				model.equals("R1002-TS");

	}

	/**
	 * 도어 일회성 비번 사용 여부
	 * @param model 도어 모델명
	 * @return 도어 일회성 비번 사용 여부
	 */

	public static boolean isOneTimePassword(String model) {
		if (model == null) return false;

		// Inverted like isUsePassword: listed models return false, and any other non-null name
		// returns true.
		return model.equals("GKW-2000") ||
				model.equals("PDS-100") ||
				model.equals("CDL-107U") ||
				model.equals("GKT-1000A") ||
				model.equals("GKW-1000Z") ||
				model.equals("GKT-3000Z") ||
				model.equals("M104F-PC") ||
				model.equals("M114F-PK") ||
				model.equals("R1001") ||
				model.equals("R1001-TS") ||
				model.equals("R1002") ||
				model.equals("R1002-TS") ||
				model.equals("M1302") ||
				model.equals("M1302-LK") ||
				model.equals("M132K") ||
				model.equals("M132K-LK") ||
				model.equals("K500") ||
				model.equals("K500F")
				? false : true;

	}

	/**
	 * 도어 마스터비번 구성 사용 여부
	 * @param model 도어 모델명
	 * @return 도어 비번 구성 여부
	 */
	public static boolean isUseMasterPassCode(String model){
		if (model == null) return false;
		return model.equals("GKW-2000") ||
				model.equals("PDS-100") ||
				model.equals("CDL-107U") ||
				model.equals("GKW-1000Z") ||
				model.equals("GKT-3000Z") ||
				model.equals("M104F-PC") ||
				model.equals("M114F-PK") ||
				model.equals("R1001") ||
				model.equals("R1001-TS") ||
				model.equals("R1002") ||
				model.equals("R1002-TS") ||
				model.equals("M1302") ||
				model.equals("M1302-LK") ||
				model.equals("M132K") ||
				model.equals("M132K-LK")
				? true : false;
	}

	/**
	 * 도어 패스코드카드 구성 사용 여부
	 * @param model 도어 모델명
	 * @return 도어 패스코드카드 구성 여부
	 */
	public static boolean isUsePassCodeCard(String model) {
		if (model == null) return false;
		return model.equals("GKW-2000") ||
				model.equals("PDS-100") ||
				model.equals("CDL-107U") ||
				model.equals("GKW-1000Z") ||
				model.equals("GKT-3000Z") ||
				model.equals("M1302") ||
				model.equals("M1302-LK") ||
				model.equals("M132K") ||
				model.equals("M132K-LK")
				? true : false;
	}

	/**
	 * 비번구성 도어그림 구성여부
	 * @param model 도어 모델명
	 * @return 도어 비번 구성  여부
	 */
	public static boolean isBanksLayoutDef(String model){
		if (model == null) return false;
		// One model here also appears in isBanksLayoutPassOnly, so both layout checks are true for
		// it.
		return model.equals("GKW-2000") ||
				model.equals("GKW-1000Z") ||
				model.equals("GKT-3000Z")
				? true : false;
	}

	/**
	 * 비번구성 번호만 사용 화면 구성 여부
	 * @param model 도어 모델명
	 * @return 도어 비번 구성 여부
	 */
	public static boolean isBanksLayoutPassOnly(String model) {
		if (model == null) return false;
		return model.equals("GKW-1000Z") ||
				model.equals("PDS-100") ||
				model.equals("CDL-107U") ||
				model.equals("M1302") ||
				model.equals("M1302-LK") ||
				model.equals("M132K") ||
				model.equals("M132K-LK")
				? true : false;
	}

	/**
	 * 비번구성 번호만 사용 화면 수
	 * @param model 도어 모델명
	 * @return 도어 비번구성 수
	 */
	public static int getBanksLayoutPassOnlyCount(String model) {
		if (model == null) return 20;

		// The second assignment overrides the first only for its four models. The result is 10 for
		// the first pair, 5 for those four and 20 otherwise. A count comes back even when
		// isBanksLayoutPassOnly is false, e.g. 20 for an unknown model or null.
		int count = model.equals("PDS-100") ||
				model.equals("CDL-107U") ? 10 : 20;
		count = model.equals("M1302") ||
				model.equals("M1302-LK") ||
				model.equals("M132K") ||
				model.equals("M132K-LK") ? 5 : count;

		return count;
	}

	/**
	 * OTP 사용 여부
	 * @param model 도어 모델명
	 * @return OTP 사용 여부
	 */
	public static boolean isUseOtp(String model) {
		if (model == null) return false;

		return model.equals("GKW-2000") ||
				model.equals("GKW-1000Z") ||
				model.equals("GKT-3000Z") ||
				model.equals("PDS-100") ||
				model.equals("CDL-107U") ||
				model.equals("R1001") ||
				model.equals("R1001-TS") ||
				model.equals("R1002") ||
				model.equals("R1002-TS") ||
				model.equals("M1302") ||
				model.equals("M1302-LK") ||
				model.equals("M132K") ||
				model.equals("M132K-LK") ||
				model.equals("K500") ||
				model.equals("K500F")
				? true : false;
	}

	public static boolean isUseOtp(String brand, String model) {
		if (brand == null || model == null) return false;

		// Narrower than the one-argument overload: only two exact brand-and-model pairs count. A
		// supported model under another brand string gives false.
		if (brand.equals("QUAVOLIO") && model.equals("GKW-2000"))
			return true;
		if (brand.equals("PHILIA") && model.equals("PDS-100"))
			return true;
		return false;
	}

	public static boolean isLongAnimation(String model) {
		if (model == null) return false;

		// Same model list as the one-argument isUseOtp.
		return model.equals("GKW-2000") ||
				model.equals("GKW-1000Z") ||
				model.equals("GKT-3000Z") ||
				model.equals("PDS-100") ||
				model.equals("CDL-107U") ||
				model.equals("R1001") ||
				model.equals("R1001-TS") ||
				model.equals("R1002") ||
				model.equals("R1002-TS") ||
				model.equals("M1302") ||
				model.equals("M1302-LK") ||
				model.equals("M132K") ||
				model.equals("M132K-LK") ||
				model.equals("K500") ||
				model.equals("K500F");
	}
}
