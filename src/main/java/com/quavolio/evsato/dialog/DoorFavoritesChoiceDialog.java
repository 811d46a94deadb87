/*
 * Shows a caller-supplied list of door locks in a single-choice list and reports the first checked
 * lock's id and name to a callback. The list is passed in at construction and handed straight to a
 * DoorListAdapter, so the rows that confirm reads are the same objects the list displays. onCreate
 * sizes the list container at up to ten 46 dp rows before binding the adapter. Confirm closes the
 * dialog and then either reports the choice or shows a warning when nothing is checked.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.R;
import com.quavolio.evsato.adapter.DoorListAdapter;
import com.quavolio.evsato.adapter.DoorListItem;
import com.quavolio.evsato.util.AppUtils;

import java.util.List;

/**
 * 즐겨찾기추가할 도어락용 Dialog
 */
public class DoorFavoritesChoiceDialog extends Dialog {
    private IDoorFavoritesChoiceCallback callback;
    /**
     * Held by reference rather than copied, so checks set on these items decide what confirm
     * reports.
     */
    private List<DoorListItem> items;
    private Activity activity;
    /**
     * Shared by both buttons: a close tap also blocks confirm for the next 1000 ms, and the other
     * way round.
     */
    private long lastClickTime = 0;

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            dismiss();
        }
    };
    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // The dialog is dismissed before the scan, so with nothing checked it still closes and
            // the warning shows alone.
            dismiss();

            boolean isItem = false;

            // The loop stops at the first checked item, so each accepted tap sends at most one id
            // and name pair.
            for (DoorListItem item : items) {
                if (item.getChecked()) {
                    isItem = true;
                    if (callback != null) {
                        callback.onSelectedValue(item.getDoorId(),item.getDoorName());
                    }
                    break;
                }
            }

            if (!isItem) {
                showWarning(activity);
            }
        }
    };

    public DoorFavoritesChoiceDialog(Activity activity, List<DoorListItem> items) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.items = items;
    }

    public interface IDoorFavoritesChoiceCallback {
        void onSelectedValue(long id, String name);
    }

    public void setIFavoritesChoice(IDoorFavoritesChoiceCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and outside touches are ignored, leaving the two buttons as the only ways
        // to close the dialog.
        setCancelable(false);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();

        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;

        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_list_choice);
        final ImageButton closeButton = (ImageButton) findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(closeListener);

        final Button confirmButton = (Button) findViewById(R.id.popup_confirm_button);
        confirmButton.setOnClickListener(confirmListener);

        // 리스트뷰 높이 (아이템개수x아이템높이, 아이템10개이상시 10개높이 고정)를 구해서 다이얼로그 레이아웃에 반영
        adjustListHeight();

        DoorListAdapter adapter = new DoorListAdapter(activity, R.layout.dialog_list_choice_item, items);

        ListView listview = (ListView) findViewById(R.id.list_view);
        listview.setAdapter(adapter);
    }

    private void adjustListHeight() {
        RelativeLayout listLayout = (RelativeLayout) findViewById(R.id.list_view_layout);
        ViewGroup.LayoutParams params = listLayout.getLayoutParams();
        params.height = computeListHeight();
        listLayout.setLayoutParams(params);
        listLayout.requestLayout();
    }

    /**
     * Uses 46 dp per row, capped at 10 rows: an empty list gives a height of 0, and 4 items give
     * 184 dp in pixels.
     */
    private int computeListHeight() {
        if (items.size() > 10) {
            return Math.round(AppUtils.pxFromDp(getContext(), 46) * 10);
        }

        return Math.round(AppUtils.pxFromDp(getContext(), 46) * items.size());
    }

    private void showWarning(Activity activity) {
        String warnMsg = activity.getString(R.string.dialog_favorites_warring_msg);

        BaseApplication.getInstance().messageDialogShow(activity, DialogType.WARRING, warnMsg, null);
    }

    private void enterImmersiveMode(AppCompatDialog dialog) {
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
