/*
 * Answers NFC reader commands while the phone emulates a card. processCommandApdu returns a
 * two-byte empty answer unless card use is enabled in app settings and the command equals
 * SELECT_APDU byte for byte. In that case it builds a reply from the stored NFC id and also
 * broadcasts the reply as hex to CardServiceReceiver.
 */
package com.quavolio.evsato.service.nfc;

import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.data.model.NfcData;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.DLog;

import java.util.Arrays;

public class CardService extends HostApduService {
    private static final byte[] SW_SUCCESS = {(byte) 0x90, (byte) 0x00};
    private static final byte[] EMPTY_RESPONSE = {(byte) 0x00, (byte) 0x00};
    private static final byte[] SELECT_APDU = {(byte) 0x00, (byte) 0xA4, (byte) 0x04, (byte) 0x00, (byte) 0x06,
            (byte) 0xF0, (byte) 0x22, (byte) 0x10, (byte) 0x19, (byte) 0x40, (byte) 0x99};

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {

        String data = "commandApdu = " + AppUtils.byteArrayToHexString(commandApdu).toUpperCase();
        DLog.d(data);

        // Default answer when card use is disabled or for any other command.
        byte[] returnData = EMPTY_RESPONSE;

        if (BaseApplication.getAppInfo().isNfcCardUse()) {
            if (Arrays.equals(SELECT_APDU, commandApdu)) {
                data = " SELECT_APDU = " + AppUtils.byteArrayToHexString(SELECT_APDU).toUpperCase() + " " + data;
                DLog.d(data);
                returnData = buildNfcResponse();

                // The broadcast carries the exact bytes returned, whether the id reply with its
                // status word or the empty answer.
                sendCardDataBroadcast(AppUtils.byteArrayToHexString(returnData));
            }
        }

        return returnData;
    }

    /**
     * Answers with the first five bytes of the stored NFC id, followed by the success status word.
     */
    private static byte[] buildNfcResponse() {

        // Five id bytes plus the two status bytes make seven.
        byte[] returnData = new byte[7];
        String data = NfcData.getNfcId();
        if (data != null && !data.equals("")) {
            int index = 0;

            // Reads the id as hex pairs, so it needs at least ten hex digits; for example
            // "0A1B2C3D4E" gives 0x0A 0x1B 0x2C 0x3D 0x4E, then 0x90 0x00.
            returnData[index++] = (byte) Integer.parseInt(data.substring(0, 2), 16);
            returnData[index++] = (byte) Integer.parseInt(data.substring(2, 4), 16);
            returnData[index++] = (byte) Integer.parseInt(data.substring(4, 6), 16);
            returnData[index++] = (byte) Integer.parseInt(data.substring(6, 8), 16);
            returnData[index++] = (byte) Integer.parseInt(data.substring(8, 10), 16);

            returnData[index++] = SW_SUCCESS[0];
            returnData[index++] = SW_SUCCESS[1];
        } else {
            returnData = EMPTY_RESPONSE;
        }

        return returnData;
    }

    @Override
    public void onDeactivated(int reason) {
        // Do Nothing.
    }

    /**
     * Sends an explicit broadcast addressed to CardServiceReceiver, with the hex reply under the
     * "data" extra.
     */
    private static void sendCardDataBroadcast(String data) {
        Intent intent = new Intent(BaseApplication.getInstance().getApplicationContext(), CardServiceReceiver.class);
        intent.setAction(CardServiceReceiver.HOME_CARD_SERVICE_ACTION);
        intent.putExtra("data", data);
        BaseApplication.getInstance().sendBroadcast(intent);
    }
}
