/*
 * Checks that TokenMgt's tokens outlive the instance that wrote them, and where the expiry check
 * draws its line.
 */
package com.evsato.sdk.server20.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TokenMgtTest {

    @Test
    public void tokensOutliveTheInstanceAndExpireOnlyAFullSecondLate() {
        Context context = RuntimeEnvironment.getApplication();
        TokenMgt tokenMgt = new TokenMgt(context);
        tokenMgt.setAccessToken("access-1");
        tokenMgt.setUserToken("user-1");
        tokenMgt.setRefreshToken("refresh-1");

        // A second instance on the same Context reads all three tokens back, so they live beyond
        // the first instance.
        TokenMgt later = new TokenMgt(context);
        assertEquals("access-1", later.getAccessToken());
        assertEquals("user-1", later.getUserToken());
        assertEquals("refresh-1", later.getRefreshToken());

        // 900 ms past still counts as valid and 1000 ms past as expired, so the check allows just
        // under a second of lateness.
        later.setExpirationTimeToken(System.currentTimeMillis() - 900);
        assertFalse(later.isExpirationTimeToken());
        later.setExpirationTimeToken(System.currentTimeMillis() - 1000);
        assertTrue(later.isExpirationTimeToken());
    }
}
