package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.view.View;

/**
 * The required update: the version update dialog with only its update button, which the user
 * cannot close otherwise.
 */
public class VersionAppForceUpdateDialog extends VersionAppUpdateDialog {

    public VersionAppForceUpdateDialog(Activity activity, View.OnClickListener updateListener) {
        super(activity, updateListener, null);
    }
}
