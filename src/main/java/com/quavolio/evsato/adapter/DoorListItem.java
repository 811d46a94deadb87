/*
 * Carries one door for a selection list: its id, display name, checked flag, restrictive flag and
 * a background URL, plus the RadioButton the adapter bound to it. The class is Serializable, but
 * the button field is transient. After deserialization that field is null, and setChecked only
 * changes the flag until a new button is bound. New items start unchecked and unrestricted.
 */
package com.quavolio.evsato.adapter;

import android.widget.RadioButton;

import java.io.Serializable;

/**
 * 도어 목록 표시용 item class
 */
public class DoorListItem implements Serializable {
    private long doorId;
    private String doorName;
    private boolean checked;
    private transient RadioButton radioButton;
    private boolean restrictive;
    private String bgUrl;

    public DoorListItem(String doorName, long doorId) {
        this.doorName = doorName;
        this.doorId = doorId;
        this.checked = false;
        this.restrictive = false;
    }

    public String getDoorName() { return doorName; }
    public long getDoorId() {
        return this.doorId;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if(radioButton != null){
            this.radioButton.setChecked(this.checked);
        }
    }

    public boolean getChecked() {
        return this.checked;
    }

    public void setRadioButton(RadioButton radioButton) {
        this.radioButton = radioButton;
    }

    public boolean isRestrictive() { return restrictive;  }

    public void setRestrictive(boolean restrictive) { this.restrictive = restrictive; }

    public String getBgUrl() { return bgUrl; }
    public void setBgUrl(String bgUrl) { this.bgUrl = bgUrl; }
}
