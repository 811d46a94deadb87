/*
 * Holds one widget option: a display name, an int value and a checked flag, plus the RadioButton
 * the adapter last bound to it. setChecked stores the flag and, if a button is bound, also sets
 * the button so the row updates at once. The flag starts false.
 */
package com.quavolio.evsato.adapter;

import android.widget.RadioButton;

public class NotifyWidgetItem {
    private String name;
    private int value;
    private boolean checked;
    private RadioButton radioButton;

    public NotifyWidgetItem(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if(radioButton != null) {
            this.radioButton.setChecked(this.checked);
        }
    }

    public RadioButton getRadioButton() {
        return radioButton;
    }

    public void setRadioButton(RadioButton radioButton) { this.radioButton = radioButton; }

}
