/*
 * Holds a linked door's name and id, both fixed at construction, along with a delete button
 * reference that is read and written only through its accessors.
 */
package com.quavolio.evsato.adapter;

import android.widget.Button;

public class BridgeDoorLinkItem {
    private String doorName;
    private long doorId;
    private Button deleteBtn;

    public BridgeDoorLinkItem(String doorName, long doorId) {
        this.doorName = doorName;
        this.doorId = doorId;
    }

    public String getDoorName() {
        return this.doorName;
    }
    public long getDoorId() {
        return this.doorId;
    }

    public Button getDeleteBtn() {
        return deleteBtn;
    }

    public void setDeleteBtn(Button deleteBtn) {
        this.deleteBtn = deleteBtn;
    }
}
