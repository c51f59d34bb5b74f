/*
 * Checks the encrypted buyer token built from the stored buyer key and buy id, both with and
 * without the key.
 */
package com.galmebex.edn.cens.app.cache;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void buyerTokenDecryptsToBuyIdAtTimeWithStoredKey() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppUtils.putPref(context, "buyer_id_data", "0123456789abcdef");
        AppUtils.putPref(context, "buy_id", "B1024");

        String token = AppUtils.getEncryptedBuyerId(context, "20240501120000");

        // Decrypting with the stored key gives back buy_id, then "@", then the time passed in.
        CryptoUtil.setKey("0123456789abcdef");
        assertEquals("B1024@20240501120000", CryptoUtil.decrypt(token));
    }

    @Test
    public void buyerTokenIsEmptyWithoutStoredKey() {
        Context context = RuntimeEnvironment.getApplication();
        AppUtils.putPref(context, "buy_id", "B1024");

        // With no buyer_id_data stored, the token is an empty string; Robolectric's fresh
        // application per test keeps the first test's key out.
        assertEquals("", AppUtils.getEncryptedBuyerId(context, "20240501120000"));
    }
}
