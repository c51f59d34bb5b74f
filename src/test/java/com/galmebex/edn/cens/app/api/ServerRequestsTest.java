/*
 * Sends login and category requests to the server provided by StandInServerRule and runs the main
 * looper until the listener stores a result in delivered. login() clears delivered first, so two
 * logins in one test each wait for their own reply. The login test decrypts the returned buyer id
 * with the key that arrives in the same reply.
 */
package com.galmebex.edn.cens.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galmebex.edn.cens.app.StandInServerRule;
import com.galmebex.edn.cens.app.cache.CryptoUtil;
import com.galmebex.edn.cens.app.model.CategoryListResponse;
import com.galmebex.edn.cens.app.model.LoginData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's requests against the stand-in server, as the screens send them. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final StandInServerRule server = new StandInServerRule();
    private Object delivered;

    private void await() throws InterruptedException {
        // This stops at the first callback or after about 15 s. It asserts nothing, so a missing
        // reply shows up later as a NullPointerException in the caller.
        for (int i = 0; i < 1500 && delivered == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private LoginData login(String password) throws Exception {
        // Without this reset, the second login would return the first reply immediately.
        delivered = null;
        new LoginRequest(context, new LoginCallback() {
            @Override
            public void onLoginLoaded(Object data) {
                delivered = data;
            }
        }).login("buyer@example.com", password, "device-1", false);
        await();
        return (LoginData) delivered;
    }

    @Test
    public void loginDeliversTheBuyerOnlyForTheRightPassword() throws Exception {
        LoginData wrong = login("nope");
        assertEquals("WRONG", wrong.getStatus());
        // A wrong password still returns a data object, but with no buyer id.
        assertNull(wrong.getData().getBuyId());

        LoginData right = login("buyer123");
        assertEquals("OK", right.getStatus());
        // The key must be set from buyIdData before decrypt is called, because buyId arrives
        // encrypted with it.
        CryptoUtil.setKey(right.getData().getBuyIdData());
        assertEquals("B1001", CryptoUtil.decrypt(right.getData().getBuyId()));
        assertEquals("1", right.getData().getRegistrationStatus());
    }

    @Test
    public void categoryRequestDeliversTheDataFileCategories() throws Exception {
        new CategoryRequest(context, new CategoryListener() {
            @Override
            public void onCategoryLoaded(Object data) {
                delivered = data;
            }
        }).fetchCategories(false);
        await();
        CategoryListResponse.CategoryLists categories = ((CategoryListResponse) delivered).getCategories();
        // Codes and ids are parallel lists aligned by index.
        assertEquals("A", categories.getCodes().get(0));
        assertEquals("1", categories.getIds().get(0));
    }
}
