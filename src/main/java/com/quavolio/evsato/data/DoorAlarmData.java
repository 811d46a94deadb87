/*
 * Holds a set of yes/no states for one door: bridge link, phone radios, lock reachability, user
 * status, failed-send and failed-response alarms, and display states such as favorite. Each field
 * is read and written only through its own is/set pair, no method touches more than one field, and
 * every flag is false until a caller sets it.
 */
package com.quavolio.evsato.data;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, Java derives one from the class structure, so adding,
 * removing or retyping a field makes copies serialized with the old shape fail to read back.
 */
public class DoorAlarmData implements Serializable
{
    private boolean isBridgeLink;           // 브릿지 연결상태
    private boolean isGpsOff;               // GPS OFF
    private boolean isWifiOff;              // WIFI OFF
    private boolean isMobileOff;            // 네트워크 OFF
    private boolean isBleOff;               // 블루투스 OFF
    /**
     * Kept apart from isDoorConnPossible below; no code here keeps the two opposite, so both can
     * read true or both false, and callers must choose which one they consult.
     */
    private boolean isDoorConnNotPossible;  // 도어락연결불가
    private boolean isTempUser;             // 임시사용자
    private boolean isLowBattery;           // 도어락베터리 부족
    private boolean isSendAlarm;            // 전송실패알람
    private boolean isResAlarm;             // 응답실패알람
    private boolean isRestrictionUser;      // 사용중지사용자
    private boolean isPausePermStop;        // 일시정지
    private boolean isDoorOpen;            // 도어 열림상태
    private boolean isDoorConnPossible;     // 도어 연결 여부
    private boolean isSmartOpen;            // 스마트 오픈 상태
    private boolean isMagicTouch;           // MagicTouch 상태
    private boolean isFavorites;            // 즐겨찾기 상태


    public boolean isBridgeLink() {
        return isBridgeLink;
    }

    public void setBridgeLink(boolean bridgeLink) {
        isBridgeLink = bridgeLink;
    }

    public void setGpsOff(boolean gpsOff) {
        isGpsOff = gpsOff;
    }

    public void setWifiOff(boolean wifiOff) {
        isWifiOff = wifiOff;
    }

    public void setMobileOff(boolean mobileOff) {
        isMobileOff = mobileOff;
    }

    public void setBleOff(boolean bleOff) {
        isBleOff = bleOff;
    }

    public void setDoorConnNotPossible(boolean doorConnNotPossible) {
        isDoorConnNotPossible = doorConnNotPossible;
    }

    public void setTempUser(boolean tempUser) {
        isTempUser = tempUser;
    }

    public void setLowBattery(boolean lowBattery) {
        isLowBattery = lowBattery;
    }

    public void setSendAlarm(boolean sendAlarm) {
        isSendAlarm = sendAlarm;
    }

    public void setResAlarm(boolean resAlarm) {
        isResAlarm = resAlarm;
    }

    public void setRestrictionUser(boolean restrictionUser) {
        isRestrictionUser = restrictionUser;
    }

    public void setPausePermStop(boolean pausePermStop) {
        isPausePermStop = pausePermStop;
    }

    public void setDoorOpen(boolean doorOpen) {
        isDoorOpen = doorOpen;
    }

    public void setDoorConnPossible(boolean doorConnPossible) {
        isDoorConnPossible = doorConnPossible;
    }

    public void setSmartOpen(boolean smartOpen) {
        isSmartOpen = smartOpen;
    }

    /**
     * The parameter has the field's own name, so the this. prefix is what makes the assignment
     * reach the field instead of the parameter.
     */
    public void setMagicTouch(boolean isMagicTouch) {
        this.isMagicTouch = isMagicTouch;
    }

    public void setFavorites(boolean isFavorites) {
        this.isFavorites = isFavorites;
    }

    public boolean isGpsOff() {
        return isGpsOff;
    }

    public boolean isWifiOff() {
        return isWifiOff;
    }

    public boolean isMobileOff() {
        return isMobileOff;
    }

    public boolean isBleOff() {
        return isBleOff;
    }

    public boolean isDoorConnNotPossible() {
        return isDoorConnNotPossible;
    }

    public boolean isTempUser() {
        return isTempUser;
    }

    public boolean isLowBattery() {
        return isLowBattery;
    }

    public boolean isSendAlarm() {
        return isSendAlarm;
    }

    public boolean isResAlarm() {
        return isResAlarm;
    }

    public boolean isRestrictionUser() {
        return isRestrictionUser;
    }

    public boolean isPausePermStop() {
        return isPausePermStop;
    }

    /**
     * Reports only the last value passed to setDoorOpen; nothing here reads the lock when this is
     * called.
     */
    public boolean isDoorOpen() {
        return isDoorOpen;
    }

    public boolean isDoorConnPossible() {
        return isDoorConnPossible;
    }

    public boolean isSmartOpen() {
        return isSmartOpen;
    }

    public boolean isMagicTouch() {
        return isMagicTouch;
    }

    /**
     * Nothing in this class compares this flag with DoorListData's favoritesDoorId, so the caller
     * must keep the two consistent.
     */
    public boolean isFavorites() {
        return isFavorites;
    }

}
