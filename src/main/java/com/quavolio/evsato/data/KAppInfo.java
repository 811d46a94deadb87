package com.quavolio.evsato.data;

import com.quavolio.evsato.BaseApplication;
import com.evsato.sdk.server20.type.AppType;

public class KAppInfo {

    /**
     * Falls back to EVSATO_ORG when the application holds no app type.
     */
    public static AppType getAppType(){
        AppType appType = (AppType) BaseApplication.getAppTypeObj();
        if(appType == null){
            appType = AppType.EVSATO_ORG;
        }
        return appType;
    }
}
