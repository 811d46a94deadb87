/*
 * Holds one volume choice: a display name, its EDeviceVolume value and a checked flag, plus the
 * RadioButton the adapter last bound to it. setChecked writes the flag and, when a button is
 * bound, pushes the state to that button so the row updates without a redraw. Until setRadioButton
 * is called, only the flag changes.
 */
package com.quavolio.evsato.adapter;

import android.widget.RadioButton;

import com.quavolio.evsato.sdk.doorlock.type.EDeviceVolume;

public class DoorDeviceVolumeItem {
    private String name;
    private EDeviceVolume value;
    private boolean checked;
    private RadioButton radioButton;

    public DoorDeviceVolumeItem(String name, EDeviceVolume value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name;  }

    public void setName(String name) { this.name = name; }

    public EDeviceVolume getValue() { return value; }

    public void setValue(EDeviceVolume value) { this.value = value; }

    public boolean isChecked() { return checked;  }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if(radioButton != null) {
            radioButton.setChecked(this.checked);
        }
    }

    public RadioButton getRadioButton() { return radioButton; }

    public void setRadioButton(RadioButton radioButton) { this.radioButton = radioButton; }
}
