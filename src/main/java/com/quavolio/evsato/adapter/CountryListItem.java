/*
 * Holds one country entry, with its name, code and calling-code string fixed at construction, plus
 * a checked flag that setChecked also pushes onto an attached RadioButton.
 */
package com.quavolio.evsato.adapter;

import android.widget.RadioButton;

public class CountryListItem {
    private String name;
    private String nameCode;
    private String localNum;
    private boolean checked;
    private RadioButton radioButton;


    public CountryListItem(String name, String nameCode, String localNum) {
        this.name = name;
        this.nameCode = nameCode;
        this.localNum = localNum;
        this.checked = false;
    }

    public String getName() {
        return name;
    }

    public String getNameCode() { return nameCode; }

    public String getLocalNum() {
        return localNum;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // There is no button until setRadioButton is called; before that only the flag changes,
        // and getChecked still reports it.
        if(radioButton != null) {
            radioButton.setChecked(this.checked);
        }
    }

    public boolean getChecked() {
        return this.checked;
    }

    public void setRadioButton(RadioButton radioButton) {
        this.radioButton = radioButton;
    }
}
