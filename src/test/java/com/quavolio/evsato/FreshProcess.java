package com.quavolio.evsato;

import android.support.v4.content.FileProvider;

import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.token.sqlite.TokenDBHelper;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.dooraction.SmartEvsaToAction;
import com.quavolio.evsato.dooraction.WidgetAction;
import com.quavolio.evsato.service.notification.NotificationMsg;
import com.quavolio.evsato.service.notification.NotificationMsgStatus;
import com.quavolio.evsato.service.sendlog.SendActionLog;
import com.quavolio.evsato.service.sendlog.sqlite.ActivityLogDBHelper;
import com.quavolio.evsato.service.sendlog.sqlite.NotifyLogDBHelper;
import com.quavolio.evsato.util.ActivityMgt;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * What a new app process starts with. Robolectric gives each test a new Application, but the
 * app's singletons live on between tests with the last test's Context and data: this drops them.
 */
public final class FreshProcess {
    private static final Class<?>[] SINGLETONS = {
            ApiServer20.class, AppInfo.class, ActivityMgt.class, NotificationMsg.class,
            NotificationMsgStatus.class, SendActionLog.class, ActivityLogDBHelper.class,
            NotifyLogDBHelper.class, TokenDBHelper.class };
    /** The door actions' static state: the BLE client, made with the first caller's Context. */
    private static final Object[][] STATICS = {
            {WidgetAction.class, "doorLockBle", "context", "pendingOpens"},
            {SmartEvsaToAction.class, "doorLockBle", "context", "actionDoorList"} };

    private FreshProcess() {
    }

    public static void reset() throws ReflectiveOperationException {
        for (Class<?> singleton : SINGLETONS) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        for (Object[] statics : STATICS) {
            for (int i = 1; i < statics.length; i++) {
                Field field = ((Class<?>) statics[0]).getDeclaredField((String) statics[i]);
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        DoorListData.release();
        // FileProvider keeps its roots (the external storage folder, which Robolectric makes anew
        // for each test) by authority.
        Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
        fileProviderRoots.setAccessible(true);
        ((Map<?, ?>) fileProviderRoots.get(null)).clear();
    }
}
