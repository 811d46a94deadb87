/*
 * Presents a titled list of NotifyWidgetItem rows in a dimmed, non-cancelable popup and reports
 * the first checked row's value and name to a callback. The caller passes the list to the
 * constructor and may set the callback separately at any time before confirm. The same list object
 * backs the adapter and is scanned on confirm. onCreate gives the list container a fixed height
 * for at most ten 46 dp rows.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.adapter.NotifyWidgetAdapter;
import com.quavolio.evsato.adapter.NotifyWidgetItem;
import com.quavolio.evsato.util.AppUtils;

import java.util.List;

public class NotifyWidgetItemChoiceDialog extends Dialog {
    private Activity activity;

    private String title;
    private long lastClickTime = 0;

    /**
     * The caller's list is kept as is, not copied, so the caller, the adapter and confirm all see
     * the same rows.
     */
    private List<NotifyWidgetItem> items;

    private INotifyWidgetItemChoiceCallback callback;

    /**
     * With no callback set, confirm still dismisses but reports nothing.
     */
    public void setINotifyWidgetItemChoiceCallback(INotifyWidgetItemChoiceCallback callback) {
        this.callback = callback;
    }

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps on the close icon within 1000 ms of the last accepted one are ignored.
            if((SystemClock.elapsedRealtime() - lastClickTime) < 1000){
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            dismiss();
        }
    };

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dismissing first does not clear the fields, so the rows are still read afterwards
            // and the callback runs after the dialog starts closing.
            dismiss();

            NotifyWidgetItem selectedItem = null;

            // Example: checked flags [false, true, true] select the second row. With nothing
            // checked, no callback is made.
            for (NotifyWidgetItem item: items) {
                boolean isSelected = item.isChecked();
                if (isSelected) {
                    selectedItem = item;
                    break;
                }
            }

            if (selectedItem != null) {
                if (callback != null) {
                    callback.onSelectedValue(selectedItem.getValue(), selectedItem.getName());
                }
            }
        }
    };

    public NotifyWidgetItemChoiceDialog(String title, Activity activity, List<NotifyWidgetItem> items) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.title = title;
        this.activity = activity;
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();

        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_list_choice);

        TextView titleView = (TextView) findViewById(R.id.popup_title_txt);
        titleView.setText(title);

        ImageButton imageButton = (ImageButton) findViewById(R.id.popup_close_icon);
        imageButton.setOnClickListener(closeListener);

        Button confirmButton = (Button) findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(confirmListener);

        // The height is sized from the item count before the adapter is attached.
        setupListLayout();
        NotifyWidgetAdapter adapter = new NotifyWidgetAdapter(activity, R.layout.dialog_list_choice_item, items);
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);
    }

    private void setupListLayout()
    {
        // Overwrites only the height of the container's existing layout params and asks for a new
        // layout pass.
        RelativeLayout listLayout = (RelativeLayout) findViewById(R.id.list_view_layout);
        ViewGroup.LayoutParams params = listLayout.getLayoutParams();

        int height = computeListHeight();
        params.height = height;
        listLayout.setLayoutParams(params);
        listLayout.requestLayout();
    }

    // Shows at most 10 rows of 46dp each
    private int computeListHeight()
    {
        // Example: if pxFromDp returns 92 for 46 dp, 3 items give 276 px and 15 items are capped
        // at 920 px. An empty list gives a height of 0.
        if(items.size() > 10) {
            return Math.round((10.f * AppUtils.pxFromDp(getContext(), 46)));
        } else {
            return Math.round((items.size() * AppUtils.pxFromDp(getContext(), 46)));
        }
    }

    /**
     * Receives the chosen row's value and name, only when some row is checked.
     */
    public interface INotifyWidgetItemChoiceCallback {
        void onSelectedValue(int value, String name);
    }

}
