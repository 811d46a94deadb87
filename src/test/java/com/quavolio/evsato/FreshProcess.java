package com.quavolio.evsato;

import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.token.sqlite.TokenDBHelper;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.service.notification.NotificationMsg;
import com.quavolio.evsato.service.notification.NotificationMsgStatus;
import com.quavolio.evsato.service.sendlog.SendActionLog;
import com.quavolio.evsato.service.sendlog.sqlite.ActivityLogDBHelper;
import com.quavolio.evsato.service.sendlog.sqlite.NotifyLogDBHelper;
import com.quavolio.evsato.util.ActivityMgt;

import java.lang.reflect.Field;

/**
 * What a new app process starts with. Robolectric gives each test a new Application, but the
 * app's singletons live on between tests with the last test's Context and data: this drops them.
 */
public final class FreshProcess {
    private static final Class<?>[] SINGLETONS = {
            ApiServer20.class, AppInfo.class, ActivityMgt.class, NotificationMsg.class,
            NotificationMsgStatus.class, SendActionLog.class, ActivityLogDBHelper.class,
            NotifyLogDBHelper.class, TokenDBHelper.class };

    private FreshProcess() {
    }

    public static void reset() throws ReflectiveOperationException {
        for (Class<?> singleton : SINGLETONS) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        DoorListData.release();
    }
}
