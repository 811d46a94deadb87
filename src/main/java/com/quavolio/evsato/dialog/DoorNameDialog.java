/*
 * Edits a name held in a TextView: the input box starts with the view's current text, and confirm
 * writes the trimmed input back and dismisses. Empty or whitespace-only input is refused with a
 * warning, and the dialog stays open. Close dismisses without touching the view. A shared 1000 ms
 * click window gates close, clear and confirm.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.R;

public class DoorNameDialog extends Dialog {
    /**
     * Shared debounce: pressing clear and then confirm within one second ignores the confirm.
     */
    private long lastClickTime = 0;
    private Activity activity;
    private TextView nameButton;
    private TextView inputText;
    // Shown when the name is left empty; UserNameDialog puts its own.
    protected int emptyNameMessageId = R.string.door_register_finish_door_name_hint;
    private ImageButton deleteButton;


    public DoorNameDialog(Activity activity, TextView nameButton) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.nameButton = nameButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press and outside taps cannot dismiss; only close or a valid confirm ends the
        // dialog.
        setCancelable(false);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.80f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.dialog_popup_input);
        ImageButton close = (ImageButton) findViewById(R.id.popup_close_icon);
        close.setOnClickListener(closeClickListener);
        this.deleteButton = (ImageButton) findViewById(R.id.text_delete_btn);
        deleteButton.setOnClickListener(clearClickListener);
        // Starts hidden; the text watcher sets its real state once text is set.
        deleteButton.setVisibility(View.INVISIBLE);
        this.inputText = (EditText) findViewById(R.id.popup_input_text);
        // The watcher is attached before setText so the prefilled text triggers afterTextChanged
        // and shows the clear button when the starting name is not empty.
        inputText.addTextChangedListener(textWatcher);
        inputText.setText( nameButton.getText().toString() );
        Button confirm = (Button) findViewById(R.id.popup_confirm_button);
        confirm.setOnClickListener(confirmClickListener);
    }

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            DoorNameDialog.this.dismiss();
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Any character, spaces included, shows the clear button, even though confirm would
            // trim them away.
            if (s.length() > 0) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.INVISIBLE);
            }
        }
    };

    View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // Emptying the field fires the watcher, which hides the clear button again.
            inputText.setText("");
        }
    };

    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            EditText editText = (EditText) findViewById(R.id.popup_input_text);
            // For example "  Front door " becomes "Front door", while "   " becomes "" and gets
            // the warning.
            String value = editText.getText().toString().trim();
            if (value.equals("")) {
                // The message id comes from a field, so a subclass can swap the warning without
                // overriding this listener.
                String messageString = activity.getString( emptyNameMessageId );
                BaseApplication.getInstance().messageDialogShow(activity, DialogType.WARRING, messageString, null);
                return;
            }
            nameButton.setText(value);
            DoorNameDialog.this.dismiss();
        }
    };

    private void hideSystemUi(AppCompatDialog dialog) {
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
}
