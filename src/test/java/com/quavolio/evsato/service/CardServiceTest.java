/*
 * Drives CardService's processCommandApdu directly with a fixed command and checks the reply.
 * setUp turns on the smart NFC option in the app config, boots the app for a user with one door,
 * and creates the service under Robolectric. The reply must begin with the first five bytes of the
 * user's NFC id, as fetched from the server and Base64-decoded, and then carry two more bytes. A
 * changed command, or the NFC card switched off, gets REFUSED instead.
 */
package com.quavolio.evsato.service;

import static com.quavolio.evsato.ScreenDriver.*;
import static com.quavolio.evsato.UserSetup.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.evsato.sdk.server20.api.MobileService.RequestNfcId;
import com.quavolio.evsato.AppTestBase;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.service.nfc.CardService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * S3: the phone as the user's NFC card. The lock's reader selects the app's AID and CardService
 * answers with the user's card id while the NFC card is on.
 */
@RunWith(RobolectricTestRunner.class)
public class CardServiceTest extends AppTestBase {
    /**
     * The command every test sends; the refusal test changes only its last byte, at index 10.
     */
    private static final byte[] SELECT = {0x00, (byte) 0xA4, 0x04, 0x00, 0x06,
            (byte) 0xF0, 0x22, 0x10, 0x19, 0x40, (byte) 0x99};
    /**
     * The two-byte reply the tests expect whenever the command is refused.
     */
    private static final byte[] REFUSED = {0x00, 0x00};

    private CardService card;

    @Before
    public void setUp() throws Exception {
        annWithFrontDoorAtHome(server);
        appConfig(config -> config.setUseSmartNfc(1));
        boot();
        card = Robolectric.setupService(CardService.class);
    }

    @Test
    public void theLocksSelectIsAnsweredWithTheUsersCardId() {
        long userId = AppInfo.getInstance(app).getUserId();
        RequestNfcId.Response nfcId = call(callback -> api().requestNfcId(userId, callback));
        // Only the first five decoded bytes are kept, because the reply holds five id bytes before
        // its two trailing bytes.
        byte[] cardId = Arrays.copyOf(Base64.decode(nfcId.getData(), Base64.DEFAULT), 5);

        byte[] answer = card.processCommandApdu(SELECT, null);

        assertArrayEquals(cardId, Arrays.copyOf(answer, 5));
        // copyOfRange pads with zeros past the end, so a reply shorter than seven bytes fails this
        // check.
        assertArrayEquals(new byte[] {(byte) 0x90, 0x00}, Arrays.copyOfRange(answer, 5, 7));
        // CardServiceReceiver tells the server which phone served as a card.
        waitUntil(() -> !server.reports("PutDebugMessage").isEmpty());
        assertEquals(100, server.reports("PutDebugMessage").get(0).get("msgType").getAsInt());
    }

    @Test
    public void anApduThatIsNotTheSelectIsRefused() {
        byte[] otherAid = SELECT.clone();
        // This array differs from SELECT only in its final byte, so that byte alone causes the
        // refusal.
        otherAid[10] = 0x00;

        assertArrayEquals(REFUSED, card.processCommandApdu(otherAid, null));
    }

    @Test
    public void theSelectIsRefusedWhileTheNfcCardIsOff() {
        // The flag is switched off after setUp has created the service, so the service reads it
        // when a command arrives.
        AppInfo.getInstance(app).setNfcCardUse(false);

        assertArrayEquals(REFUSED, card.processCommandApdu(SELECT, null));
    }
}
