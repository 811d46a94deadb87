/*
 * Wraps one door's permission model with the state the notification needs: the action that selects
 * which controls appear, and the arrow visibilities the lookup methods set. The id, name, BLE MAC
 * and key are read through from the model.
 */
package com.quavolio.evsato.widget.notify;

import com.evsato.sdk.server20.model.PermissionRelatedDataModel;

public class NotifyDoorData {
    private final int kind = 0;
    private int idx = 0;
    private NotifyActionType action;
    private PermissionRelatedDataModel doorData;
    /**
     * Holds View.VISIBLE or View.GONE for the arrows, written by the lookup methods in
     * EvsaToServiceNotifySimple.
     */
    private int prevVisibility;
    private int nextVisibility;

    /**
     * action starts null and must be set before this door reaches showNotify, whose switch on it
     * would otherwise throw.
     */
    public NotifyDoorData(PermissionRelatedDataModel doorData, int idx) {
        this.idx = idx;
        this.doorData = doorData;
    }

    public int getIdx() {
        return idx;
    }

    public PermissionRelatedDataModel getDoorPermissionModel() {
        return doorData;
    }

    public NotifyActionType getAction() {
        return this.action;
    }

    public void setAction(NotifyActionType action) {
        this.action = action;
    }

    /**
     * The lookup methods match doors by this id.
     */
    public long getDoorId() {
        return doorData.getDoorId();
    }

    public String getDoorName() {
        return doorData.getDoorName();
    }

    public int getPrevVisibility() {
        return prevVisibility;
    }

    public void setPrevVisibility(int prevVisibility) {
        this.prevVisibility = prevVisibility;
    }

    public int getNextVisibility() {
        return nextVisibility;
    }

    public void setNextVisibility(int nextVisibility) {
        this.nextVisibility = nextVisibility;
    }

    public String getBleMac() {
        return doorData.getBleMac();
    }

    public String getEKey() {
        return doorData.getEKey();
    }

    /**
     * Returns 0 for every door; the model is not consulted.
     */
    public int getOpenTime() {
        return 0;
    }
}
