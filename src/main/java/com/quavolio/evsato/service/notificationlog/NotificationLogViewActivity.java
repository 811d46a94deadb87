/*
 * Shows the stored notification log in a list and clears it when the user confirms. onCreate
 * builds the UI and calls notifyDataLoad. That method fetches rows through the shared database
 * helper, turns each row into a display item whose icon depends on message type, and hands the
 * list to the adapter. The confirm button deletes from the database exactly the rows loaded into
 * items, then closes the screen.
 */
package com.quavolio.evsato.service.notificationlog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.service.sendlog.sqlite.NotifyLogDBHelper;
import com.quavolio.evsato.service.sendlog.sqlite.NotifyLogData;

import java.util.ArrayList;
import java.util.List;

public class NotificationLogViewActivity extends AppCompatActivity {

    /**
     * Shared with the adapter and read again by deleteNotifyLogs, so it decides which rows the
     * confirm button deletes.
     */
    List<ListViewNotificationLogItem> items = new ArrayList<>();
    NotifyLogDBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_log_view);

        Button confirm = (Button) findViewById(R.id.notification_confirm);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteNotifyLogs();

                finish();
            }
        });

        notifyDataLoad();
    }

    public void notifyDataLoad() {
        ListView pushListView;

        // Created lazily here. deleteNotifyLogs uses dbHelper without a check and relies on this
        // having run first, which onCreate ensures before the button can be pressed.
        if(dbHelper == null) {
            dbHelper = NotifyLogDBHelper.getInstance(this);
        }

        List<NotifyLogData> notifyList = dbHelper.select();
        Drawable msgDrawable;

        for (int i = 0; i < notifyList.size(); i++) {
            ListViewNotificationLogItem item = new ListViewNotificationLogItem();

            item.setIdx(notifyList.get(i).getIdx());
            item.setActionTime(notifyList.get(i).getMsgTime());
            item.setTitleStr(notifyList.get(i).getMsgTitle());
            item.setMessageStr(notifyList.get(i).getMsgString());

            // Types 0 and 1 each get their own icon; every other value falls to the default icon.
            switch (notifyList.get(i).getMsgType()) {
                case 0:
                    msgDrawable = getResources().getDrawable(R.drawable.autoopen_btn);
                    break;
                case 1:
                    msgDrawable = getResources().getDrawable(R.drawable.addnewuser_btn);
                    break;
                default:
                    msgDrawable = getResources().getDrawable(R.drawable.doorlocksetup_btn);
                    break;
            }

            item.setIcon(msgDrawable);

            items.add(item);
        }

        ListViewNotificationLogAdapter adapter = new ListViewNotificationLogAdapter(items);
        pushListView = (ListView) findViewById(R.id.notification_list_view);
        pushListView.setAdapter(adapter);
    }

    private void deleteNotifyLogs() {
        for (int i = 0; i < items.size(); i++) {
            ListViewNotificationLogItem item = items.get(i);

            // Deletes by each loaded item's idx, so rows stored after the list was loaded stay in
            // the database.
            dbHelper.delete(item.getIdx());
        }
    }

}
