/*
 * Implements press-back-twice-to-exit: the first press shows a guide toast, and a second press
 * within 2000 ms finishes every activity in ActivityMgt.
 */
package com.quavolio.evsato.util;

import android.app.Activity;
import android.widget.Toast;

import com.quavolio.evsato.R;

public class BackPressCloseHandler {
    private long lastBackPressTime = 0;
    private Toast toast;
    private Activity activity;

    public BackPressCloseHandler(Activity context) {
        this.activity = context;
    }

    public void onBackPressed() {
        // Example: a press at 10000 ms shows the guide and records 10000; a press at 11500 falls
        // within 12000 and closes the app, while one at 12500 shows the guide again.
        if (System.currentTimeMillis() > lastBackPressTime + 2000) {
            lastBackPressTime = System.currentTimeMillis();
            showGuide();
            return;
        }
        if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
            ActivityMgt.getInstance().removeAll();
            // toast is non-null here, because reaching this branch needs an earlier press that ran
            // showGuide.
            toast.cancel();
        }
    }

    public void showGuide() {
        String message = activity.getResources().getString(R.string.app_close_guide_msg);
        toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
