package com.quavolio.evsato.service.notification;

/**
 * Door action codes matched against the action code of CONTROL_DOOR pushes.
 */
public class DoorAction {
    /** 도어락 기능 관련 : 닫기 */
    public static final int DOOR_ACTION_CLOSE = 0;
    /** 도어락 기능 관련 : 열기 */
    public static final int DOOR_ACTION_OPEN = 1;
    /** 도어락 기능 관련 : 스마트 열기 */
    public static final int DOOR_ACTION_AUTO_OPEN = 2;
    /** 도어락 기능 관련 : 위젯 열기 */
    public static final int DOOR_ACTION_WIDGET_OPEN = 3;
    /** 도어락 기능 관련 : 매직터치 열기 */
    public static final int DOOR_ACTION_MAGIC_TOUCH_OPEN = 4;
}
