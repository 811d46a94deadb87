package com.quavolio.evsato.data.smart;

import java.io.Serializable;

/**
 * Smart open and magic touch settings for one door. The field initialisers are the defaults until
 * a setter runs.
 */
public class SmartEvsaToData implements Serializable {

    private long doorId = -1;               //키위 ID
    private boolean smartOpen = false;      //스마트오픈 설정/해제
    /**
     * Seconds, per the getter's Javadoc.
     */
    private int openTime = 10;              //스마트오픈 열림 시간
    private int radius = 200;               //스마트오픈 개방 범위
    private int defaultRssi = -81;          //기본 RSSI 값
    /**
     * Seconds, per the getter's Javadoc.
     */
    private int waitTime = 20;              //매직터치 대기 시간
    private int radiusMagic = 200;          //매직터치 개방 범위
    private boolean radiusAlarmSmartOpen = false;   //스마트오픈 범위 알림 설정/해제
    private boolean radiusAlarmMagicTouch = false;  //매직터치 범위 알림 설정/해제
    private ESmartOperationMode operationMode = ESmartOperationMode.NONE;
    private ESensitivity sensitivity = ESensitivity.NORMAL;
    private ESensitivity sensitivityMagic = ESensitivity.NORMAL;

    /**
     * 대기시간을 반환한다.
     * @return int 대기시간 (초)
     */
    public int getWaitTime() {
        return waitTime;
    }

    /**
     * 대기시간을 설정한다.
     * @param waitTime 대기시간(초)
     */
    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    /**
     * 매직터치 범위를 반환한다.
     * @return int 매직터치 범위
     */
    public int getRadiusMagic() {
        return radiusMagic;
    }

    /**
     * 매직터치 범위를 설정한다.
     * @param radiusMagic 매직터치 범위
     */
    public void setRadiusMagic(int radiusMagic) {
        this.radiusMagic = radiusMagic;
    }


    /**
     * doorId를 반환한다.
     * @return long doorId
     */
    public long getDoorId() {
        return doorId;
    }

    /**
     * doorId를 설정한다.
     * @param doorId 키위 ID
     */
    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }

    /**
     * smartOpen를 반환한다.
     * @return boolean smartOpen
     */
    public boolean getSmartOpen() {
        return smartOpen;
    }

    /**
     * smartOpen를 설정한다.
     * @param smartOpen 스마트오픈 설정 값
     */
    public void setSmartOpen(boolean smartOpen) {
        this.smartOpen = smartOpen;
    }


    /**
     * 운영모드를 반환한다.
     * @return ESmartOperationMode 운영모드
     */
    public ESmartOperationMode getOperationMode() {
        return operationMode;
    }

    /**
     * 운영모드를 설정한다.
     * @param operationMode 운영모드
     */
    public void setOperationMode(ESmartOperationMode operationMode) {
        // The mode also drives smartOpen: NONE clears it, both other modes set it. setSmartOpen
        // alone never changes the mode.
        this.operationMode = operationMode;

        switch(this.operationMode) {
            case NONE:
                this.smartOpen = false;
                break;
            case SMART_OPEN:
            case MAGIC_TOUCH:
                this.smartOpen = true;
                break;
        }
    }

    /**
     * 운영모드를 설정한다.
     * @param mode 운영모드
     */
    public void setOperationMode(String mode) {
        // Matching is exact and case sensitive. Any other string, including lower case names,
        // falls back to NONE.
        if(mode.equals("MAGIC_TOUCH")) this.operationMode = ESmartOperationMode.MAGIC_TOUCH;
        else if(mode.equals("SMART_OPEN")) this.operationMode = ESmartOperationMode.SMART_OPEN;
        else this.operationMode = ESmartOperationMode.NONE;

        // Keeps smartOpen in step with the mode, the same as the enum overload.
        switch(this.operationMode) {
            case NONE:
                this.smartOpen = false;
                break;
            case SMART_OPEN:
            case MAGIC_TOUCH:
                this.smartOpen = true;
                break;
        }
    }

    /**
     * 개방시간을 반환한다.
     * @return int 개방시간(초)
     */
    public int getOpenTime() {
        return openTime;
    }

    /**
     * 개방시간을 설정한다.
     * @param openTime 개방시간(초)
     */
    public void setOpenTime(int openTime) {
        this.openTime = openTime;
    }

    /**
     * 개방범위를 반환한다.
     * @return int 개방범위
     */
    public int getRadius() {
        return radius;
    }

    /**
     * 개방범위를 설정한다.
     * @param radius 개방범위
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * 기본 Rssi 값을 반환한다.
     * @return int 기본 Rssi 값
     */
    public int getDefaultRssi() {
        return defaultRssi;
    }

    /**
     * 기본 Rssi 값을 설정한다.
     * @param defaultRssi 기본 Rssi 값
     */
    public void setDefaultRssi(int defaultRssi) {
        this.defaultRssi = defaultRssi;
    }

    /**
     * 스마트오픈 동작 세부 설정 값을 반환한다.
     * @return ESensitivity 스마트 오픈 세부설정 값
     */
    public ESensitivity getSensitivity() {
        return sensitivity;
    }

    /**
     * 스마트오픈 동작 세부 설정 값을 설정한다.
     * @param sensitivity 스마트 오픈 세부설정 값
     */
    public void setSensitivity(ESensitivity sensitivity) {
        this.sensitivity = sensitivity;
    }

    /**
     * 스마트오픈 동작 세부 설정 값을 설정한다.
     * @param sensitivity 스마트 오픈 세부설정 값
     */
    public void setSensitivity(String sensitivity) {
        // An unrecognised name falls back to NORMAL instead of throwing.
        switch (sensitivity) {
            case "VERY_SENSITIVE":
                this.sensitivity = ESensitivity.VERY_SENSITIVE;
                break;
            case "SENSITIVE":
                this.sensitivity = ESensitivity.SENSITIVE;
                break;
            case "NORMAL":
                this.sensitivity = ESensitivity.NORMAL;
                break;
            case "INSENSITIVE":
                this.sensitivity = ESensitivity.INSENSITIVE;
                break;
            case "VERY_INSENSITIVE":
                this.sensitivity = ESensitivity.VERY_INSENSITIVE;
                break;
            default:
                this.sensitivity = ESensitivity.NORMAL;
        }
    }

    /**
     * 매직터치 동작 세부 설정 값을 반환한다.
     * @return ESensitivity 매직터치 세부설정 값
     */
    public ESensitivity getSensitivityMagic() {
        return sensitivityMagic;
    }

    /**
     * 매직터치 동작 세부 설정 값을 설정한다.
     * @param sensitivity 매직터치 세부설정 값
     */
    public void setSensitivityMagic(ESensitivity sensitivity) {
        this.sensitivityMagic = sensitivity;
    }

    /**
     * 매직터치 동작 세부 설정 값을 설정한다.
     * @param sensitivity 매직터치 세부설정 값
     */
    public void setSensitivityMagic(String sensitivity) {
        // Same mapping as setSensitivity(String), but it writes only the magic touch value.
        switch(sensitivity) {
            case "VERY_SENSITIVE":
                sensitivityMagic = ESensitivity.VERY_SENSITIVE;
                break;
            case "SENSITIVE":
                this.sensitivityMagic = ESensitivity.SENSITIVE;
                break;
            case "NORMAL":
                this.sensitivityMagic = ESensitivity.NORMAL;
                break;
            case "INSENSITIVE":
                this.sensitivityMagic = ESensitivity.INSENSITIVE;
                break;
            case "VERY_INSENSITIVE":
                this.sensitivityMagic = ESensitivity.VERY_INSENSITIVE;
                break;
            default:
                this.sensitivityMagic =     ESensitivity.NORMAL;
        }
    }

    /**
     * 오픈 Rssi 값을 반환한다.
     * @return int 오픈 Rssi 값
     */
    public int getOpenRssi() {
        // Only MAGIC_TOUCH reads sensitivityMagic; NONE and SMART_OPEN both use sensitivity.
        // Offsets are -7, -2, 0, +2 and +7. With the default -81 they give -88, -83, -81, -79 and
        // -74.
        if(operationMode == ESmartOperationMode.MAGIC_TOUCH) {
            switch (sensitivityMagic) {
                case VERY_SENSITIVE:
                    return defaultRssi - 2 - 5;
                case SENSITIVE:
                    return defaultRssi - 2;
                case INSENSITIVE:
                    return defaultRssi + 2;
                case VERY_INSENSITIVE:
                    return defaultRssi + 2 + 5;
                case NORMAL:
                default:
                    return defaultRssi;
            }
        }
        else {
            switch (sensitivity) {
                case VERY_SENSITIVE:
                    return defaultRssi - 2 - 5;
                case SENSITIVE:
                    return defaultRssi - 2;
                case INSENSITIVE:
                    return defaultRssi + 2;
                case VERY_INSENSITIVE:
                    return defaultRssi + 2 + 5;
                case NORMAL:
                default:
                    return defaultRssi;
            }
        }
    }

	/**
     * 스마트오픈 개방 범위 알림 설정값을 반환한다
     * @return boolean 스마트오픈 개방 범위 알림 설정값
     */
    public boolean isRadiusAlarmSmartOpen() {
        return radiusAlarmSmartOpen;
    }

    /**
     * 스마트오픈 개방 범위 알림 설정값을 설정한다
     * @param radiusAlarmSmartOpen 스마트오픈 개방 범위 알림 설정값
     */
    public void setRadiusAlarmSmartOpen(boolean radiusAlarmSmartOpen) {
        this.radiusAlarmSmartOpen = radiusAlarmSmartOpen;
    }

    /**
     * 매직터치 개방 범위 알림 설정값을 반환한다
     * @return boolean 매직터치 개방 범위 알림 설정값
     */
    public boolean isRadiusAlarmMagicTouch() {
        return radiusAlarmMagicTouch;
    }
    
    /**
     * 매직터치 개방 범위 알림 설정값을 설정한다
     * @param radiusAlarmMagicTouch 매직터치 개방 범위 알림 설정값
     */
    public void setRadiusAlarmMagicTouch(boolean radiusAlarmMagicTouch) {
        this.radiusAlarmMagicTouch = radiusAlarmMagicTouch;
    }
}
