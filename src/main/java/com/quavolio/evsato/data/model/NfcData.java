package com.quavolio.evsato.data.model;

import android.util.Base64;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.util.AppUtils;

public class NfcData
{
    /**
     * 단말기의 NfcId를 설정한다.
     *
     * @param nfcId NfcId
     */
    public static void setNfcId(String nfcId)
    {
        // byte 정보 형태로 풀어준다.
        byte[] nfcIdBytes = Base64.decode(nfcId, Base64.DEFAULT);

        // hexadecimal 형태로 변환한다.
        String nfcIdHex = AppUtils.byteArrayToHexString(nfcIdBytes);

        // 변수에 저장한다.
        BaseApplication.getAppInfo().setNfcId(nfcIdHex);
    }

    /**
     * 단말기의 NfcId 얻어온다.
     *
     * @return NfcId
     */
    public static String getNfcId()
    {
        return BaseApplication.getAppInfo().getNfcId();
    }
}
