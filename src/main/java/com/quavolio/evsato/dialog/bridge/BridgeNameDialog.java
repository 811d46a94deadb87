/*
 * Shows a modal popup for entering a bridge name and applies the name in one of two ways. When
 * built with a target button, the trimmed name is written into that button and the dialog closes.
 * Otherwise, if a callback is set, the name is sent to the server with updateBridge, and the
 * callback gets the outcome before the dialog closes. The close and confirm handlers share one
 * timestamp, so a tap on either blocks further taps on both for one second. The text watcher shows
 * the clear icon only while the field holds text.
 */
package com.quavolio.evsato.dialog.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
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
import com.quavolio.evsato.dialog.DialogType;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.BridgeService.UpdateBridge;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;

public class BridgeNameDialog extends Dialog {
    private Activity activity;
    /**
     * When non-null, this button supplies the starting text and receives the confirmed name, and
     * no server call is made.
     */
    private Button targetButton;
    private String initialName;
    /**
     * Sent to updateBridge in callback mode; it stays 0 when the button constructor is used.
     */
    private long bridgeId;
    private ImageButton deleteButton;
    private TextView inputText;
    /**
     * Shared by the close and confirm listeners, so the one-second guard covers both buttons
     * together.
     */
    private long lastClickTime = 0;
    private IBridgeNameDialogCallback callback;
    private EBridgeInputType inputType;

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Drops taps within 1000 ms of the last accepted one. For example, after an accepted
            // tap at 5000 ms, a tap at 5400 ms returns here and a tap at 6100 ms goes through.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            dismiss();
        }
    };

    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text shows the clear icon. INVISIBLE rather than GONE keeps the icon's
            // layout space while it is hidden.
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
            // Clearing the field triggers inputWatcher, which hides the clear icon again.
            inputText.setText("");
        }
    };

    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Leading and trailing spaces are removed, so "  Garage " is applied as "Garage" and
            // an all-space entry counts as empty.
            String strInput = ((EditText) findViewById(R.id.popup_input_text)).getText().toString().trim();
            if (strInput.equals("")) {
                // Empty input only shows a warning, and this dialog stays open for another try.
                String message = activity.getString(R.string.bridge_name_change_hint);
                BaseApplication.getInstance().messageDialogShow(activity, DialogType.WARRING, message, null);
            } else {
                // The target button takes precedence over the callback. If neither is set, a
                // non-empty entry does nothing and the dialog stays open.
                if (targetButton != null) {
                    targetButton.setText(strInput);
                    dismiss();
                } else if (callback != null) {
                    // The dialog is not dismissed here; updateBridgeName closes it once the server
                    // answers.
                    updateBridgeName(bridgeId, strInput);
                }
            }
        }
    };

    public BridgeNameDialog(Activity activity, Button targetButton, EBridgeInputType type) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.targetButton = targetButton;
        this.inputType = type;
    }

    public BridgeNameDialog(Activity activity, String initialName, long bridgeId, IBridgeNameDialogCallback callback, EBridgeInputType type) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.initialName = initialName;
        this.bridgeId = bridgeId;
        this.callback = callback;
        this.inputType = type;
    }

    /**
     * Only used when no target button was given. It must be set before confirm for the server
     * update to run.
     */
    public void setCallback(IBridgeNameDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The back key and outside taps do not close this popup.
        setCancelable(false);

        // A fresh LayoutParams replaces the window attributes and dims whatever is behind the
        // popup to 0.8.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.dialog_popup_input);

        ImageButton closeButton = (ImageButton) findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeClickListener);

        TextView titleView = (TextView) findViewById(R.id.popup_input_title_view);
        if(inputType == EBridgeInputType.NEW) {
            titleView.setText(getContext().getResources().getString(R.string.bridge_name_input_title));
        } else {
            titleView.setText(getContext().getResources().getString(R.string.bridge_name_change_title));
        }

        // This must be assigned before inputText.setText below, because the watcher touches
        // deleteButton on that first change.
        deleteButton = (ImageButton) findViewById(R.id.text_delete_btn);
        deleteButton.setOnClickListener(clearClickListener);
        deleteButton.setVisibility(View.INVISIBLE);

        // The starting text comes from the target button's label first, then initialName, and is
        // empty otherwise.
        String name = "";
        if (targetButton != null) {
            name = targetButton.getText().toString();
        } else if (initialName != null) {
            name = initialName;
        }
        inputText = (EditText) findViewById(R.id.popup_input_text);
        // Adding the watcher before setText makes a prefilled name show the clear icon at once.
        inputText.addTextChangedListener(inputWatcher);
        inputText.setText(name);
        inputText.requestFocus();

        // NEW selects the input wording; any other type, such as RENAME, selects the change
        // wording, for the title above and the hint here alike.
        if(inputType == EBridgeInputType.NEW) {
            inputText.setHint(getContext().getResources().getString(R.string.bridge_name_input_hint_title));
        } else {
            inputText.setHint(getContext().getResources().getString(R.string.bridge_name_change_hint));
        }

        Button confirmButton = (Button) findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(confirmClickListener);
    }

    private void updateBridgeName(long bridgeId, final String bridgeName) {
        // The server is called with the trimmed name, and the reply arrives through this callback.
        // The dialog closes on every outcome.
        ApiServer20.getInstance(activity, AppType.EVSATO_ORG).updateBridge(bridgeId, bridgeName, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                UpdateBridge.Response result = (UpdateBridge.Response) response;
                // Only ResultType.SUCCESS reports true with the new name; any other result reports
                // false with an empty string.
                if (result.getResultType() == ResultType.SUCCESS) {
                    callback.onSuccess(true, bridgeName);
                } else {
                    callback.onSuccess(false, "");
                }
                dismiss();
            }

            @Override
            public void onFail(String message) {
                // A request failure is reported the same way as a rejected update, and the failure
                // message is not passed on.
                callback.onSuccess(false, "");
                dismiss();
            }
        });
    }

    /**
     * Receives the update outcome. newBridgeName holds the trimmed name on success and an empty
     * string otherwise.
     */
    public interface IBridgeNameDialogCallback {
        void onSuccess(boolean isSuccess, String newBridgeName);
    }

    public enum EBridgeInputType {
        NEW,
        RENAME
    };
}
