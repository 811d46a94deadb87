/*
 * Holds one bridge choice: its serial number, BLE MAC and checked flag, plus a radio button that
 * an adapter can link so that setChecked keeps the flag and the button in step.
 */
package com.quavolio.evsato.adapter;

import android.widget.RadioButton;

public class BridgeChoiceItem {

    private String serialNo;
    private String bleMac;
    private boolean checked;
    private RadioButton radioButton;

    public RadioButton getRadioButton() {
        return radioButton;
    }

    public void setRadioButton(RadioButton radioButton) {
        this.radioButton = radioButton;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Stores the flag first and then copies it to the linked button; with no button linked, only
     * the flag changes.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (this.radioButton != null) {
            this.radioButton.setChecked(this.checked);
        }
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getBleMac() {
        return bleMac;
    }

    public void setBleMac(String bleMac) {
        this.bleMac = bleMac;
    }
}
