/*
 * Holds one door choice, made up of a name, an id and a checked flag that starts false. The
 * checkbox link is transient, so serialization drops it, and a deserialized item changes only its
 * flag until a row links a checkbox again.
 */
package com.quavolio.evsato.adapter;

import android.widget.CheckBox;

import java.io.Serializable;

public class BridgeDoorChoiceItem implements Serializable {

    private String doorName;
    private long doorId;
    private boolean checked;
    private transient CheckBox checkButton;

    public BridgeDoorChoiceItem(String doorName, long doorId) {
        this.doorName = doorName;
        this.doorId = doorId;
        this.checked = false;
    }

    public String getDoorName() {
        return this.doorName;
    }
    public long getDoorId() {
        return this.doorId;
    }

    /**
     * Writes the flag, then copies it to the linked checkbox if there is one.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (this.checkButton != null) {
            this.checkButton.setChecked(this.checked);
        }
    }

    public boolean getChecked() {
        return this.checked;
    }

    public void setCheckButton(CheckBox checkButton) {
        this.checkButton = checkButton;
    }
}
