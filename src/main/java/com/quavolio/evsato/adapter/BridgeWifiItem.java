/*
 * Holds one Wi-Fi choice: its SSID, password and checked flag, plus a radio button that an adapter
 * can link so that setChecked keeps the flag and the button in step.
 */
package com.quavolio.evsato.adapter;

import android.widget.RadioButton;

public class BridgeWifiItem {

    private String ssid;
    private String password;
    private boolean checked;
    private RadioButton radioButton;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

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
     * Mirrors the new value onto the linked button if there is one; otherwise only the flag
     * changes.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (this.radioButton != null) {
            this.radioButton.setChecked(checked);
        }
    }
}
