/*
 * Declares the Retrofit endpoint table the SDK uses to talk to its server, with one method per
 * POST path under the Authentication, Registration, Mobile, Bridge, Test and Toast prefixes.
 * Retrofit builds the implementation from the annotations, and each method sends its request
 * object as the body. Calling a method only creates a Call. Nothing goes over the network until
 * the caller runs execute or enqueue on it. Every method returns the raw ResponseBody, so the
 * caller must parse the reply. Paths are relative, so they resolve against the base URL of the
 * Retrofit instance that creates the service.
 */
package com.evsato.sdk.server20;

import com.evsato.sdk.server20.api.Authentication.RefreshAccessToken;
import com.evsato.sdk.server20.api.Authentication.RemoveAccessToken;
import com.evsato.sdk.server20.api.Authentication.RequestAccessToken;
import com.evsato.sdk.server20.api.Authentication.RequestUserToken;
import com.evsato.sdk.server20.api.BridgeService.RegisterBridge;
import com.evsato.sdk.server20.api.BridgeService.RegisterSwBridge;
import com.evsato.sdk.server20.api.BridgeService.RemoveBridge;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeExistance;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeInfo;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeList;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeReset;
import com.evsato.sdk.server20.api.BridgeService.RequestBridgeResult;
import com.evsato.sdk.server20.api.BridgeService.RequestDeviceOta;
import com.evsato.sdk.server20.api.BridgeService.RequestNewBridgeFirmwareVer;
import com.evsato.sdk.server20.api.BridgeService.UpdateBridge;
import com.evsato.sdk.server20.api.BridgeService.UpdateSwBridgePushToken;
import com.evsato.sdk.server20.api.MobileService.AddUser;
import com.evsato.sdk.server20.api.MobileService.PushTestResult;
import com.evsato.sdk.server20.api.MobileService.PutDebugMessage;
import com.evsato.sdk.server20.api.MobileService.PutDoorActivityLog;
import com.evsato.sdk.server20.api.MobileService.PutDoorActivityLogForTmpDoorKey;
import com.evsato.sdk.server20.api.MobileService.RegisterDoor;
import com.evsato.sdk.server20.api.MobileService.RegisterOtpKey;
import com.evsato.sdk.server20.api.MobileService.RegisterTmpDoorKey;
import com.evsato.sdk.server20.api.MobileService.RemoveAppConfig;
import com.evsato.sdk.server20.api.MobileService.RemoveAppConfigForDoor;
import com.evsato.sdk.server20.api.MobileService.RemoveDoor;
import com.evsato.sdk.server20.api.MobileService.RemovePermissionFromDoor;
import com.evsato.sdk.server20.api.MobileService.RemoveTmpDoorKey;
import com.evsato.sdk.server20.api.MobileService.RemoveUserAddition;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfig;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfigForDoor;
import com.evsato.sdk.server20.api.MobileService.RequestAppConfigForDoorList;
import com.evsato.sdk.server20.api.MobileService.RequestBankStatusByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestDoorActivityLog;
import com.evsato.sdk.server20.api.MobileService.RequestDoorCloseByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestDoorInfo;
import com.evsato.sdk.server20.api.MobileService.RequestDoorLockInfo;
import com.evsato.sdk.server20.api.MobileService.RequestDoorOpenByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissionsForDoor;
import com.evsato.sdk.server20.api.MobileService.RequestDoorStatusByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestGetPasscodeByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestLinkBridgeToDoor;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.api.MobileService.RequestNfcId;
import com.evsato.sdk.server20.api.MobileService.RequestOtp;
import com.evsato.sdk.server20.api.MobileService.RequestRemoveCardNoByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestRemovePasscodeByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestServerEnv;
import com.evsato.sdk.server20.api.MobileService.RequestSet1TimePasscodeByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestSetCardNoByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestSetOtpTimeByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestSetPasscodeByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestSetPasscodeOldByBridge;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyByAuthCode;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyList;
import com.evsato.sdk.server20.api.MobileService.RequestUnlinkBridgeFromDoor;
import com.evsato.sdk.server20.api.MobileService.RequestUserAddition;
import com.evsato.sdk.server20.api.MobileService.RequestVersionCheck;
import com.evsato.sdk.server20.api.MobileService.UpdateAppConfig;
import com.evsato.sdk.server20.api.MobileService.UpdateAppConfigForDoor;
import com.evsato.sdk.server20.api.MobileService.UpdateAppInfo;
import com.evsato.sdk.server20.api.MobileService.UpdateDoorInfo;
import com.evsato.sdk.server20.api.MobileService.UpdateDoorPermission;
import com.evsato.sdk.server20.api.MobileService.UpdateMyUserInfo;
import com.evsato.sdk.server20.api.MobileService.UpdateTmpDoorKey;
import com.evsato.sdk.server20.api.MobileService.VerifyPassword;
import com.evsato.sdk.server20.api.MobileService.WithdrawUser;
import com.evsato.sdk.server20.api.Registration.RegisterUser;
import com.evsato.sdk.server20.api.Registration.RequestAccountExistence;
import com.evsato.sdk.server20.api.Registration.RequestAuthCodeEmail;
import com.evsato.sdk.server20.api.Registration.RequestAuthCodeSms;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeEmail;
import com.evsato.sdk.server20.api.Registration.VerifyAuthCodeSms;
import com.evsato.sdk.server20.api.Toast.AddUserToast;
import com.evsato.sdk.server20.api.Toast.RegisterUserToast;
import com.evsato.sdk.server20.api.Toast.RemoveUserAdditionToast;
import com.evsato.sdk.server20.api.Toast.RequestAccessTokenToast;
import com.evsato.sdk.server20.api.Toast.RequestAccountExistenceToast;
import com.evsato.sdk.server20.api.Toast.UpdateMyUserInfoToast;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IApiService20
{
    /**
     * 인증관련 API
     **/
    //엑세스 토큰 요청
    @POST("Authentication/RequestAccessToken")
    Call<ResponseBody> requestAccessToken(@Body RequestAccessToken.Request params);
    //엑세스 토큰 삭제
    @POST("Authentication/RemoveAccessToken")
    Call<ResponseBody> removeAccessToken(@Body RemoveAccessToken.Request params);
    //엑세스 토큰 갱신
    @POST("Authentication/RefreshAccessToken")
    Call<ResponseBody> refreshAccessToken(@Body RefreshAccessToken.Request params);
    //유저 토큰 요청
    @POST("Authentication/RequestUserToken")
    Call<ResponseBody> requestUserToken(@Body RequestUserToken.Request params);

    /**
     * 회원가입, 탈퇴, 회원정보 수정 관련 API
     **/
    //SMS 인증번호 요청
    @POST("Registration/RequestAuthCodeSms")
    Call<ResponseBody> requestAuthCodeSms(@Body RequestAuthCodeSms.Request params);
    //SMS 인증번호 검증
    @POST("Registration/VerifyAuthCodeSms")
    Call<ResponseBody> verifyAuthCodeSms(@Body VerifyAuthCodeSms.Request params);
    //이메일 인증번호 요청
    @POST("Registration/RequestAuthCodeEmail")
    Call<ResponseBody> requestAuthCodeEmail(@Body RequestAuthCodeEmail.Request params);
    //이메일 인증번호 검증
    @POST("Registration/VerifyAuthCodeEmail")
    Call<ResponseBody> verifyAuthCodeEmail(@Body VerifyAuthCodeEmail.Request params);
    //계정 존재 유무 확인
    @POST("Registration/RequestAccountExistence")
    Call<ResponseBody> requestAccountExistence(@Body RequestAccountExistence.Request params);
    //유저 회원가입
    @POST("Registration/RegisterUser")
    Call<ResponseBody> registerUser(@Body RegisterUser.Request params);
    //내 사용자 정보 요청
    @POST("Mobile/RequestMyUserInfo")
    Call<ResponseBody> requestMyUserInfo(@Body RequestMyUserInfo.Request params);
    //추가 사용자 조회
    @POST("Mobile/RequestUserAddition")
    Call<ResponseBody> requestUserAddition(@Body RequestUserAddition.Request params);
    //내 사용자 정보 수정
    @POST("Mobile/UpdateMyUserInfo")
    Call<ResponseBody> updateMyUserInfo(@Body UpdateMyUserInfo.Request params);
    //사용자 추가
    @POST("Mobile/AddUser")
    Call<ResponseBody> addUser(@Body AddUser.Request params);
    //추가 사용자 삭제
    @POST("Mobile/RemoveUserAddition")
    Call<ResponseBody> removeUserAddition(@Body RemoveUserAddition.Request params);
    //회원 탈퇴
    @POST("Mobile/WithdrawUser")
    Call<ResponseBody> withdrawUser(@Body WithdrawUser.Request params);
    //비밀번호 확인
    @POST("Mobile/VerifyPassword")
    Call<ResponseBody> verifyPassword(@Body VerifyPassword.Request params);

    /**
     * 도어(기기) 관련 API
     **/
    //NFC ID 요청
    @POST("Mobile/RequestNfcId")
    Call<ResponseBody> requestNfcId(@Body RequestNfcId.Request params);
    //모든 도어(기기) 권한 요청
    @POST("Mobile/RequestDoorPermissions")
    Call<ResponseBody> requestDoorPermissions(@Body RequestDoorPermissions.Request params);
    //주어진 도어(기기)의 권한 요청
    @POST("Mobile/RequestDoorPermissionsForDoor")
    Call<ResponseBody> requestDoorPermissionsForDoor(@Body RequestDoorPermissionsForDoor.Request params);
    //권한 삭제
    @POST("Mobile/RemovePermissionFromDoor")
    Call<ResponseBody> removePermissionFromDoor(@Body RemovePermissionFromDoor.Request params);
    //도어(기기) 등록
    @POST("Mobile/RegisterDoor")
    Call<ResponseBody> registerDoor(@Body RegisterDoor.Request params);
    //도어(기기) 삭제
    @POST("Mobile/RemoveDoor")
    Call<ResponseBody> removeDoor(@Body RemoveDoor.Request params);
    //도어(기기) 권한 수정
    @POST("Mobile/UpdateDoorPermission")
    Call<ResponseBody> updateDoorPermission(@Body UpdateDoorPermission.Request params);
    //도어(기기) 정보 요청
    @POST("Mobile/RequestDoorInfo")
    Call<ResponseBody> requestDoorInfo(@Body RequestDoorInfo.Request params);
    //도어(기기) 정보 갱신
    @POST("Mobile/UpdateDoorInfo")
    Call<ResponseBody> updateDoorInfo(@Body UpdateDoorInfo.Request params);
    //도어 활동로그 기록
    @POST("Mobile/PutDoorActivityLog")
    Call<ResponseBody> putDoorActivityLog(@Body PutDoorActivityLog.Request params);
    //도어 활동로그 요청
    @POST("Mobile/RequestDoorActivityLog")
    Call<ResponseBody> requestDoorActivityLog(@Body RequestDoorActivityLog.Request params);
    //도어락 정보 요청
    @POST("Mobile/RequestDoorLockInfo")
    Call<ResponseBody> requestDoorLockInfo(@Body RequestDoorLockInfo.Request params);

    /**
     * 임시키 및 OTP 관련 API
     **/
    //OTP 키 등록
    @POST("Mobile/RegisterOtpKey")
    Call<ResponseBody> registerOtpKey(@Body RegisterOtpKey.Request params);
    //OTP 요청
    @POST("Mobile/RequestOtp")
    Call<ResponseBody> requestOtp(@Body RequestOtp.Request params);
    //인증코드로 임시키 요청
    @POST("Mobile/RequestTmpDoorKeyByAuthCode")
    Call<ResponseBody> requestTmpDoorKeyByAuthCode(@Body RequestTmpDoorKeyByAuthCode.Request params);
    //임시키 활동 로그 기록
    @POST("Mobile/PutDoorActivityLogForTmpDoorKey")
    Call<ResponseBody> putDoorActivityLogForTmpDoorKey(@Body PutDoorActivityLogForTmpDoorKey.Request params);
    //임시키 삭제 요청
    @POST("Mobile/RemoveTmpDoorKey")
    Call<ResponseBody> removeTmpDoorKey(@Body RemoveTmpDoorKey.Request params);
    //임시키 등록
    @POST("Mobile/RegisterTmpDoorKey")
    Call<ResponseBody> registerTmpDoorKey(@Body RegisterTmpDoorKey.Request params);
    //임시키 업데이트
    @POST("Mobile/UpdateTmpDoorKey")
    Call<ResponseBody> updateTmpDoorKey(@Body UpdateTmpDoorKey.Request params);
    //임시키 목록 요청
    @POST("Mobile/RequestTmpDoorKeyList")
    Call<ResponseBody> requestTmpDoorKeyList(@Body RequestTmpDoorKeyList.Request params);

    /**
     * 브릿지 관련 API
     **/
    //브릿지 등록
    @POST("Bridge/RegisterBridge")
    Call<ResponseBody> registerBridge(@Body RegisterBridge.Request params);
    //브릿지 결과 요청
    @POST("Bridge/RequestBridgeResult")
    Call<ResponseBody> requestBridgeResult(@Body RequestBridgeResult.Request params);
    //브릿지 새 펌웨어 버전 요청
    @POST("Bridge/RequestNewBridgeFirmwareVer")
    Call<ResponseBody> requestNewBridgeFirmwareVer(@Body RequestNewBridgeFirmwareVer.Request params);
    //디바이스 ota 요청
    @POST("Bridge/RequestDeviceOta")
    Call<ResponseBody> requestDeviceOta(@Body RequestDeviceOta.Request params);
    //브릿지 정보 요청
    @POST("Bridge/RequestBridgeInfo")
    Call<ResponseBody> requestBridgeInfo(@Body RequestBridgeInfo.Request params);
    //브릿지 정보 수정
    @POST("Bridge/UpdateBridge")
    Call<ResponseBody> updateBridge(@Body UpdateBridge.Request params);
    //브릿지 리셋 요청
    @POST("Bridge/RequestBridgeReset")
    Call<ResponseBody> requestBridgeReset(@Body RequestBridgeReset.Request params);
    //브릿지 존재 유무 조회
    @POST("Bridge/RequestBridgeExistance")
    Call<ResponseBody> requestBridgeExistance(@Body RequestBridgeExistance.Request params);
    //브릿지 삭제
    @POST("Bridge/RemoveBridge")
    Call<ResponseBody> removeBridge(@Body RemoveBridge.Request params);
    //브릿지 리스트 요청
    @POST("Bridge/RequestBridgeList")
    Call<ResponseBody> requestBridgeList(@Body RequestBridgeList.Request params);
    //도어 브릿지 연결 해제
    @POST("Mobile/RequestUnlinkBridgeFromDoor")
    Call<ResponseBody> requestUnlinkBridgeFromDoor(@Body RequestUnlinkBridgeFromDoor.Request params);
    //도어 브릿지 연결
    @POST("Mobile/RequestLinkBridgeToDoor")
    Call<ResponseBody> requestLinkBridgeToDoor(@Body RequestLinkBridgeToDoor.Request params);

    //SW 브릿지 등록
    @POST("Bridge/RegisterSwBridge")
    Call<ResponseBody> registerSwBridge(@Body RegisterSwBridge.Request params);
    //SW 브릿지 PUSH 토큰 업데이트
    @POST("Bridge/UpdateSwBridgePushToken")
    Call<ResponseBody> updateSwBridgePushToken(@Body UpdateSwBridgePushToken.Request params);


    /**
     * 브릿지 도어키 API
     **/
    //브릿지를 통한 도어(기기) 열림 요청
    @POST("Mobile/RequestDoorOpenByBridge")
    Call<ResponseBody> requestDoorOpenByBridge(@Body RequestDoorOpenByBridge.Request params);

    //브릿지를 통한 도어(기기) 닫힘 요청
    @POST("Mobile/RequestDoorCloseByBridge")
    Call<ResponseBody> requestDoorCloseByBridge(@Body RequestDoorCloseByBridge.Request params);

    //브릿지를 통한 뱅크 상태 요청
    @POST("Mobile/RequestBankStatusByBridge")
    Call<ResponseBody> requestBankStatusByBridge(@Body RequestBankStatusByBridge.Request params);

    //브릿지를 통한 도어(기기) 상태 요청
    @POST("Mobile/RequestDoorStatusByBridge")
    Call<ResponseBody> requestDoorStatusByBridge(@Body RequestDoorStatusByBridge.Request params);

    //브릿지를 통한 OTP 시간 설정
    @POST("Mobile/RequestSetOtpTimeByBridge")
    Call<ResponseBody> requestSetOtpTimeByBridge(@Body RequestSetOtpTimeByBridge.Request params);

    //브릿지를 통한 패스워드 등록
    @POST("Mobile/RequestSetPasscodeByBridge")
    Call<ResponseBody> requestSetPasscodeByBridge(@Body RequestSetPasscodeByBridge.Request params);

    //브릿지를 통한 구 방식 패스워드 등록
    @POST("Mobile/RequestSetPasscodeOldByBridge")
    Call<ResponseBody> requestSetPasscodeOldByBridge(@Body RequestSetPasscodeOldByBridge.Request params);

    //브릿지를 통한 패스워드 삭제
    @POST("Mobile/RequestRemovePasscodeByBridge")
    Call<ResponseBody> requestRemovePasscodeByBridge(@Body RequestRemovePasscodeByBridge.Request params);

    //브릿지를 통한 패스워드 요청
    @POST("Mobile/requestGetPasscodeByBridge")
    Call<ResponseBody> requestGetPasscodeByBridge(@Body RequestGetPasscodeByBridge.Request params);

    //브릿지를 통한 1회용 패스워드 생성
    @POST("Mobile/RequestSet1TimePasscodeByBridge")
    Call<ResponseBody> requestSet1TimePasscodeByBridge(@Body RequestSet1TimePasscodeByBridge.Request params);

    //브릿지를 통한 카드 등록
    @POST("Mobile/RequestSetCardNoByBridge")
    Call<ResponseBody> requestSetCardNoByBridge(@Body RequestSetCardNoByBridge.Request params);

    //브릿지를 통한 카드 삭제
    @POST("Mobile/RequestRemoveCardNoByBridge")
    Call<ResponseBody> requestRemoveCardNoByBridge(@Body RequestRemoveCardNoByBridge.Request params);


    /**
     * 어플리케이션 설정 관련 API
     **/
    //어플리케이션 설정 요청
    @POST("Mobile/RequestAppConfig")
    Call<ResponseBody> requestAppConfig(@Body RequestAppConfig.Request params);
    //어플리케이션 설정 수정
    @POST("Mobile/UpdateAppConfig")
    Call<ResponseBody> updateAppConfig(@Body UpdateAppConfig.Request params);
    //어플리케이션 설정 삭제
    @POST("Mobile/RemoveAppConfig")
    Call<ResponseBody> removeAppConfig(@Body RemoveAppConfig.Request params);
    //도어별 어플리케이션 설정 요청
    @POST("Mobile/RequestAppConfigForDoor")
    Call<ResponseBody> requestAppConfigForDoor(@Body RequestAppConfigForDoor.Request params);
    //도어 리스트별 어플리케이션 설정 요청
    @POST("Mobile/RequestAppConfigForDoorList")
    Call<ResponseBody> requestAppConfigForDoorList(@Body RequestAppConfigForDoorList.Request params);
    //도어별 어플리케이션 설정 수정
    @POST("Mobile/UpdateAppConfigForDoor")
    Call<ResponseBody> updateAppConfigForDoor(@Body UpdateAppConfigForDoor.Request params);
    //도어별 어플리케이션 설정 삭제
    @POST("Mobile/RemoveAppConfigForDoor")
    Call<ResponseBody> removeAppConfigForDoor(@Body RemoveAppConfigForDoor.Request params);

    /**
     * 디버그 및 환경설정 관련 API
     **/
    //테스트 결과 기록
    @POST("Test/PushTestResult")
    Call<ResponseBody> pushTestResult(@Body PushTestResult.Request params);
    //디버그 메세지 기록
    @POST("Mobile/PutDebugMessage")
    Call<ResponseBody> putDebugMessage(@Body PutDebugMessage.Request params);
    //앱 버전 체크
    @POST("Mobile/RequestVersionCheck")
    Call<ResponseBody> requestVersionCheck(@Body RequestVersionCheck.Request params);
    //앱 정보 업데이트
    @POST("Mobile/UpdateAppInfo")
    Call<ResponseBody> updateAppInfo(@Body UpdateAppInfo.Request params);
    //서버 환경정보 요청
    @POST("Mobile/RequestServerEnv")
    Call<ResponseBody> requestServerEnv(@Body RequestServerEnv.Request params);

    /**
     * Toast API
     **/
    @POST("Toast/AddUser")
    Call<ResponseBody> addUserToast(@Body AddUserToast.Request params);
    /**
     * Toast variant of registerUser. It takes RegisterUserToast.Request rather than
     * RegisterUser.Request, so the two endpoints cannot share one request object, and their fields
     * may differ.
     */
    @POST("Toast/RegisterUser")
    Call<ResponseBody> registerUserToast(@Body RegisterUserToast.Request params);
    /**
     * Toast variant of removeUserAddition, sent to the Toast prefix with its own request type.
     * Like every method here, it reports success or failure only through the ResponseBody, which
     * the caller must read.
     */
    @POST("Toast/RemoveUserAddition")
    Call<ResponseBody> removeUserAdditionToast(@Body RemoveUserAdditionToast.Request params);
    /**
     * Toast variant of requestAccessToken. The reply comes back as a raw ResponseBody, so the
     * caller must extract any token from it. The body of a ResponseBody can be read only once and
     * must be closed after reading.
     */
    @POST("Toast/RequestAccessToken")
    Call<ResponseBody> requestAccessTokenToast(@Body RequestAccessTokenToast.Request params);
    /**
     * Toast variant of requestAccountExistence. The existence answer is in the raw reply body and
     * is not a typed result, so the caller decides how a missing or empty body is treated.
     */
    @POST("Toast/RequestAccountExistence")
    Call<ResponseBody> requestAccountExistenceToast(@Body RequestAccountExistenceToast.Request params);
    /**
     * Toast variant of updateMyUserInfo, taking UpdateMyUserInfoToast.Request. Fields set on an
     * UpdateMyUserInfo.Request do not carry over to this call.
     */
    @POST("Toast/UpdateMyUserInfo")
    Call<ResponseBody> updateMyUserInfoToast(@Body UpdateMyUserInfoToast.Request params);

}
