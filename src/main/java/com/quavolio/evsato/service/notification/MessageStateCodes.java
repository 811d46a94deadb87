package com.quavolio.evsato.service.notification;

/**
 * Codes for NotificationMsg.viewMsg. Each code fixes the type msgData must have, and whether the
 * result is a log row, a notification, both, or neither. The hundreds digit groups codes by
 * feature: 1xx push, 2xx smart open, 3xx door and magic touch, 4xx geofence state, 6xx temporary
 * user.
 */
public final class MessageStateCodes {
    /** Push Message 정상 */
    public static final int PUSH_DATA = 100;
    /** 스마트 기능 관리 »  스마트 열기 기능 관련 : 지오펜스 In */
    public static final int GEO_FENCE_IN = 200;
    /** 스마트 기능 관리 »  스마트 열기 기능 관련 : 지오펜스 out */
    public static final int GEO_FENCE_OUT = 201;
    /** 스마트 기능 관리 »  스마트 열기 기능 관련 : 스마트열기 */
    public static final int AUTO_OPEN = 202;
    /** 스마트 기능 관리 »  스마트 열기 기능 관련 : 위젯 열기 */
    public static final int WIDGET_OPEN = 203;
    /** 스마트 기능 관리 »  스마트 열기 기능 관련 : 스마트 열기 진행 중 다른사람이 해제함. */
    public static final int AUTO_OPEN_OTHER_USE_CANCEL = 204;
    /** 스마트 기능 관리 »  스마트 열기 기능 관련 : 스마트 열기 진행 중 타임 아웃으로 해제함. */
    public static final int AUTO_OPEN_TIME_OUT = 205;
    /** 도어락 정보 */
    public static final int DOOR_DATA = 300;
    /** 스마트 기능 관리 »  매직터치 열기 기능 관련 : 열기 */
    public static final int MAGIC_TOUCH_OPEN = 302;
    /** 스마트 기능 관리 »  매직터치 열기 기능 관련 : 다른사람이 실행중인 중 정지 */
    public static final int MAGIC_TOUCH_OPEN_CANCEL = 304;
    /** 스마트 기능 관리 »  매직터치 열기 기능 관련 : 타임아웃 */
    public static final int MAGIC_TOUCH_OPEN_TIME_OUT = 305;
    /** 스마트 기능 관리 »  위치 기반 스마트 기능 관련 : 위치 기반 동작 중 */
    public static final int GEO_FENCE_START = 400;
    /** 스마트 기능 관리 »  위치 기반 스마트 기능 관련 : 위치 기반 모두 비활성화 */
    public static final int GEO_FENCE_STOP = 401;

    /** 임시사용자 종료 */
    public static final int TEMP_USER_END = 600;

    public static final int AUTO_OPEN_START_PROCESS_CALL = 500;
}
