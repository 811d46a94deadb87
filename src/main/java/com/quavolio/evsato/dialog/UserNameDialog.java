package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import com.quavolio.evsato.R;

/**
 * Edits the user's name shown in a text view, as DoorNameDialog does a door's. The caller's watcher
 * on that view sends the change.
 */
public class UserNameDialog extends DoorNameDialog {

    public UserNameDialog(Activity activity, TextView nameText) {
        super(activity, nameText);
        emptyNameMessageId = R.string.signup05_name_input_check_01;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Names are capped at 20 characters, as at sign-up.
        EditText inputText = (EditText) findViewById(R.id.popup_input_text);
        inputText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
    }
}
