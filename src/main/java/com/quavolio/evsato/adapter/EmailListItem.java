/*
 * Holds one email address with a checked flag and the RadioButton bound to it. The button field is
 * transient, so a serialized copy keeps only the address and the flag. setChecked mirrors the flag
 * to a button only when one is bound.
 */
package com.quavolio.evsato.adapter;

import android.widget.RadioButton;

import java.io.Serializable;

public class EmailListItem implements Serializable {
    private String email;
    private boolean checked;
    private transient RadioButton radioButton;

    public EmailListItem(String email, boolean checked) {
        this.email = email;
        this.checked = checked;
    }

    public String getEmail() { return email;  }

    public boolean getChecked() { return checked; }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if(radioButton != null) {
            radioButton.setChecked(checked);
        }
    }

    public void setRadioButton(RadioButton radioButton) { this.radioButton = radioButton;  }
    public RadioButton getRadioButton() { return radioButton; }
}
