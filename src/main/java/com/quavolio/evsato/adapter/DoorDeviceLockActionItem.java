/*
 * Holds one selectable option: a display name, an EDeviceRestoreLock value and a checked flag,
 * where setChecked also updates the bound RadioButton if one is set. DoorDeviceLockActionAdapter
 * attaches the button in getView; until then only the flag is kept.
 */
package com.quavolio.evsato.adapter;

import android.widget.RadioButton;

import com.quavolio.evsato.sdk.doorlock.type.EDeviceRestoreLock;

public class DoorDeviceLockActionItem {
    private String name;
    private EDeviceRestoreLock restoreLock;
    /**
     * Starts false by Java's default, because the constructor leaves it unset.
     */
    private boolean checked;
    private RadioButton radioButton;

    public DoorDeviceLockActionItem(String name, EDeviceRestoreLock restoreLock) {
        this.name = name;
        this.restoreLock = restoreLock;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EDeviceRestoreLock getValue() {
        return restoreLock;
    }

    public void setValue(EDeviceRestoreLock restoreLock) {
        this.restoreLock = restoreLock;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if(radioButton != null)
            radioButton.setChecked(this.checked);
    }

    public RadioButton getRadioButton() {
        return radioButton;
    }

    public void setRadioButton(RadioButton radioButton) {
        this.radioButton = radioButton;
    }
}
