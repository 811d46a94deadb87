package com.quavolio.evsato.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.dialog.firstguide.FirstNewGuideDialog;

/**
 * First-use guide after sign-up. Shows the first-run guide pages and opens the main screen once
 * they are closed, or at once when the user has chosen not to see them again.
 */
public class GuideMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppInfo.getInstance(getApplicationContext()).isFirstNewGuideNotView()) {
            openMain();
            return;
        }

        FirstNewGuideDialog guideDialog = new FirstNewGuideDialog(this);
        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                openMain();
            }
        });
        guideDialog.show();
    }

    private void openMain() {
        startActivity(new Intent(GuideMainActivity.this, MainActivity.class));
        overridePendingTransition(0, 0);
        // Finish, so Back from the main screen does not return to the guide.
        finish();
    }
}
