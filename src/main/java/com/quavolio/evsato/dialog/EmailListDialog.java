/*
 * Shows a dimmed, non-cancelable list of account names, headed by a default entry, and reports one
 * chosen email string to the caller. The constructor copies the accounts. onCreate builds the rows
 * with the default entry pre-checked. The confirm button scans those rows for the first checked
 * one. The callback gets an empty string when the default row is the one checked or nothing is
 * checked, and the account name otherwise; the close icon dismisses without calling back.
 */
package com.quavolio.evsato.dialog;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.adapter.EmailListAdapter;
import com.quavolio.evsato.adapter.EmailListItem;

import java.util.ArrayList;
import java.util.List;

public class EmailListDialog extends Dialog {
    private Activity activity = null;
    /**
     * Accounts are added into this dialog's own list, so adding or removing entries in the
     * caller's list after construction does not change the rows.
     */
    private List<Account> accounts = new ArrayList<>();
    private IEmailListCallback callback = null;
    /**
     * Built in onCreate with the default row at index 0. The same list object is handed to
     * EmailListAdapter, and confirm reads the checked flags from it.
     */
    private ArrayList<EmailListItem> selectedItems;
    private long lastClickTime = 0;

    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean checked = false;

            String email_string = "";

            // The default row stores this same label as its email, so matching it identifies that
            // row and leaves email_string empty.
            String def_string = activity.getString(R.string.dialog_email_account_list_def_item);

            // Stops at the first checked row: with rows [default unchecked, a@x checked, b@y
            // unchecked] the result is "a@x"; with the default checked it stays "".
            for (int i = 0; i < selectedItems.size(); i++) {
                EmailListItem item = selectedItems.get(i);
                checked = item.getChecked();

                if (checked) {
                    if(!item.getEmail().equals(def_string)) {
                        email_string = item.getEmail().toString();
                    }

                    break;
                }
            }

            // The callback runs before dismiss, while the dialog is still showing.
            dispatchSelectedValue(email_string);
            dismiss();
        }
    };

    public EmailListDialog(Activity activity, List<Account> accounts, IEmailListCallback callback) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);

        this.activity = activity;
        this.accounts.addAll(accounts);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key cannot close the dialog, so only the close icon or confirm can.
        setCancelable(false);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();

        // A fresh LayoutParams replaces the window attributes, keeping only the dim-behind flag at
        // 0.8 dim.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_popup_email_list);

        selectedItems = new ArrayList<EmailListItem>();

        String def = activity.getString(R.string.dialog_email_account_list_def_item);
        // Pre-checked so the default row is selected until the user picks an account.
        selectedItems.add(new EmailListItem(def, true));

        for (int i = 0; i < accounts.size(); i++) {
            Account a = accounts.get(i);
            EmailListItem data = new EmailListItem(a.name, false);
            selectedItems.add(data);
        }

        EmailListAdapter adapter = new EmailListAdapter(activity, R.layout.dialog_popup_email_list_item, selectedItems);
        ListView listView = (ListView) findViewById(R.id.email_list);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(false);
        // Single choice mode allows at most one highlighted row in the list.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        ImageButton closeButton = (ImageButton)findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeListener);

        Button confirmButton = (Button)findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(confirmListener);
    }

    /**
     * With no callback the selection is dropped silently.
     */
    private void dispatchSelectedValue(String val) {
        if (callback != null) {
            callback.onSelectedValue(val);
        }
    }

    /**
     * Hides the navigation bar of the given dialog's decor view in sticky immersive mode.
     */
    private void hideSystemUi(AppCompatDialog dialog) {
        View decorView = dialog.getWindow().getDecorView();
        final int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(flags);
    }

    public interface IEmailListCallback {
        void onSelectedValue(String value);
    }
}
