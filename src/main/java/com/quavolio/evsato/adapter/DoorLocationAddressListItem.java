/*
 * Holds one address string and whether it is selected, together with the RadioButton the adapter
 * bound to it. setChecked stores the flag and mirrors it to that button when one is set. A new
 * item starts unchecked, with no button.
 */
package com.quavolio.evsato.adapter;

import android.widget.RadioButton;

/**
 * 도어 위치 주소 목록 표시용 아이템 클래스
 */
public class DoorLocationAddressListItem {
    private String address;
    private boolean checked;
    private RadioButton radioButton;

    public DoorLocationAddressListItem(String address) {
        this.address = address;
        checked = false;
    }

    public String getmAddress() {
        return address;
    }

    public void setmAddress(String address) {
        this.address = address;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if(radioButton != null) {
            this.radioButton.setChecked(this.checked);
        }
    }

    public boolean getChecked() {
        return this.checked;
    }

    public void setRadioButton(RadioButton radioButton) {
        this.radioButton = radioButton;
    }
}
