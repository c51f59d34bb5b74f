/*
 * Exercises the My CENS tab of MainActivity and the screens it opens (login, profile edit,
 * password change, following lists and settings) with Robolectric against the server rule. Login
 * state is nothing but prefs: loginBuyer writes what a buyer login stores, and tests change
 * identity or add supplier keys to reach the supplier page. Robolectric only records started
 * activities, so each test builds the next screen from the intent the previous one started, found
 * with started. Replies are polled with await, which fails the test on timeout. Server-side
 * effects are confirmed by calling the API classes directly and polling delivered for their
 * result.
 */
package com.galmebex.edn.cens.app.MyCensView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.Login.LoginActivity;
import com.galmebex.edn.cens.app.MainView.MainActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.StandInServerRule;
import com.galmebex.edn.cens.app.api.FavoriteFetcher;
import com.galmebex.edn.cens.app.api.LoginCallback;
import com.galmebex.edn.cens.app.api.LoginRequest;
import com.galmebex.edn.cens.app.api.VipLoginApi;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.FavoriteCountResponse;
import com.galmebex.edn.cens.app.model.LoginData;
import com.galmebex.edn.cens.app.model.VipLoginData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The My CENS tab as MainActivity shows it, and the screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MyCensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final StandInServerRule server = new StandInServerRule();
    /**
     * Result handed to an API callback. It is null in each fresh test instance, and tests poll it
     * until it is set.
     */
    private Object delivered;

    @Before
    public void setUp() {
        AppConfig.setCurrentTab(0); // a fresh start opens on Home
        // Forces English so that labels such as 'Account: ...' and 'Following categories (2)'
        // match the assertions.
        AppUtils.putPref(context, "lang_in_app", "en");
    }

    /** The prefs a buyer login leaves (as MemberLoginFragment stores them). */
    private void loginBuyer() {
        AppUtils.putPref(context, "buyer_id_data", "Qk7Tz2Lm9Xp4Rv8N");
        AppUtils.putPref(context, "buy_id", "B1001");
        AppUtils.putPref(context, "buy_account", "buyer@example.com");
        AppUtils.putPref(context, "identity", "buyer");
        AppUtils.putPref(context, "registration_status", "1");
    }

    /**
     * Checks done up to 1500 times with 10 ms sleeps, draining the main looper each round (about
     * 15 s at most). It then asserts the condition, so a timeout fails with 'timed out'.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    /** MainActivity once its categories are in, switched to the My CENS tab. */
    private static MainActivity myCensTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for both the member object and Home's version reply, so the tab is built from a
        // loaded member before the button is clicked.
        await(() -> main.getMember() != null && !AppUtils.getPref(main, "category_detail_version", "").isEmpty());
        main.findViewById(R.id.btn_main_mycens).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The next screen the activity started of that class (earlier ones skipped). */
    private static Intent started(Activity from, Class<?> screen) {
        // getNextStartedActivity removes each intent it returns. Intents of other classes are
        // skipped and lost. If none of the wanted class was started, intent becomes null and the
        // loop throws a NullPointerException.
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(screen.getName()));
        return intent;
    }

    /** The buyer home's row with that id tapped: the intent of the screen it opens. */
    private Intent fromBuyerHome(int row, Class<?> screen) throws Exception {
        // Buyer prefs are written before the activity is built, so the tab opens on the buyer
        // home.
        loginBuyer();
        MainActivity main = myCensTab();
        main.findViewById(row).performClick();
        return started(main, screen);
    }

    /** Presses a button of the support AlertDialog a reply brings up. */
    private static void pressOnAlert(int button) throws Exception {
        // The dialog comes from an asynchronous reply, and a ProgressDialog may be the latest
        // dialog meanwhile. A ProgressDialog is a framework dialog, not the support AlertDialog,
        // so the instanceof check waits past it.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    @Test
    public void loginCardStartsLoginAndTheTabRefreshesOnItsResult() throws Exception {
        MainActivity main = myCensTab();
        main.findViewById(R.id.my_cens_buyer_supplier_login_txt).performClick();
        // The tab may start LoginActivity more than once. Only the launch carrying an identity
        // extra comes from the login card.
        Intent login = started(main, LoginActivity.class);
        while (!login.hasExtra("identity")) login = started(main, LoginActivity.class);
        assertEquals(main.getString(R.string.login), login.getStringExtra("identity"));

        loginBuyer();
        // receiveResult delivers RESULT_OK to the activity's onActivityResult as if the login
        // screen had returned. Buyer prefs were written just before, so the tab should redraw as
        // logged in.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Account: buyer@example.com", text(main, R.id.my_cens_member_buyer_account));
    }

    @Test
    public void buyerHomeShowsServerCountsAndSignsOut() throws Exception {
        loginBuyer();
        MainActivity main = myCensTab();
        // The counts come from the server. Once the product count reads 2, the other counts are
        // read immediately, as the test expects them to come from the same reply.
        await(() -> text(main, R.id.my_cens_member_buyer_edit_my_following_prds_count).equals("2"));
        assertEquals("1", text(main, R.id.my_cens_member_buyer_edit_my_following_comps_count));
        assertEquals("Following categories (2)", text(main, R.id.my_cens_member_buyer_edit_my_following_categories));

        main.findViewById(R.id.my_cens_member_buyer_change_password_sign_out_txt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Sign-out is expected to leave buy_id empty. The '?' default tells an empty value apart
        // from a missing key.
        assertEquals("", AppUtils.getPref(context, "buy_id", "?"));
        started(main, LoginActivity.class);
        assertEquals(main.getString(R.string.login), text(main, R.id.my_cens_buyer_supplier_login_txt));
    }

    @Test
    public void supplierHomeChangesPasswordThenSignsOutToBuyer() throws Exception {
        loginBuyer();
        // The buyer keys stay set. Adding supplier keys and setting identity to supplier makes the
        // tab open page 1, the supplier page.
        AppUtils.putPref(context, "sup_id", "S01");
        AppUtils.putPref(context, "sup_account", "supplier@example.com");
        AppUtils.putPref(context, "identity", "supplier");
        MainActivity main = myCensTab();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.my_cens_viewpager)).getCurrentItem());
        assertEquals("Account: supplier@example.com", text(main, R.id.my_cens_member_supplier_account));

        main.findViewById(R.id.my_cens_member_supplier_change_password_txt).performClick();
        Activity change = Robolectric.buildActivity(ChangePasswdActivity.class, started(main, ChangePasswdActivity.class)).setup().get();
        type(change, R.id.my_cens_change_passwd_enter_old_passwd, "supplier123");
        type(change, R.id.my_cens_change_passwd_enter_new_passwd, "vip7890");
        change.findViewById(R.id.my_cens_change_passwd_submit).performClick();
        pressOnAlert(DialogInterface.BUTTON_POSITIVE);
        // Logs in through the API with the new password. An OK status shows that the server kept
        // the change.
        new VipLoginApi(context, data -> delivered = data).vipLogin("supplier@example.com", "vip7890", "device-1", false);
        await(() -> delivered != null);
        assertEquals("OK", ((VipLoginData) delivered).getStatus());

        main.findViewById(R.id.my_cens_member_supplier_change_password_sign_out_txt).performClick();
        // The buyer login is still in prefs, so signing out of the supplier is expected to leave
        // identity set to buyer.
        assertEquals("buyer", AppUtils.getPref(context, "identity", ""));
    }

    @Test
    public void editProfileSavesAndTheServerKeepsIt() throws Exception {
        Intent intent = fromBuyerHome(R.id.my_cens_member_buyer_my_profile_txt, EditProfileActivity.class);
        Activity edit = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        // Both fields are filled from the server at different times, so both are awaited before
        // any field is read.
        await(() -> !text(edit, R.id.edit_profile_company_name).isEmpty() && !text(edit, R.id.edit_profile_country).isEmpty());
        assertEquals("21 - 50", text(edit, R.id.edit_profile_number_emplyees));
        type(edit, R.id.edit_profile_company_name, "Northwind Imports");
        edit.findViewById(R.id.edit_profile_confirm).performClick();
        // The negative button of the save confirmation is expected to close the edit screen.
        pressOnAlert(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(edit.isFinishing());

        // Reopening with the same intent loads the profile again, which should show the saved
        // company name and the unchanged gender.
        Activity again = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        await(() -> !text(again, R.id.edit_profile_company_name).isEmpty());
        assertEquals("Northwind Imports", text(again, R.id.edit_profile_company_name));
        assertEquals("Female", text(again, R.id.edit_profile_gender));
    }

    @Test
    public void changedPasswordThenLogsIn() throws Exception {
        Intent intent = fromBuyerHome(R.id.my_cens_member_buyer_change_password_txt, ChangePasswdActivity.class);
        Activity change = Robolectric.buildActivity(ChangePasswdActivity.class, intent).setup().get();
        type(change, R.id.my_cens_change_passwd_enter_old_passwd, "buyer123");
        type(change, R.id.my_cens_change_passwd_enter_new_passwd, "fresh456");
        change.findViewById(R.id.my_cens_change_passwd_submit).performClick();
        pressOnAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(change.isFinishing());

        // The cast gives the lambda its target type, LoginCallback. A successful login with the
        // new password shows the change was stored.
        new LoginRequest(context, (LoginCallback) data -> delivered = data).login("buyer@example.com", "fresh456", "device-1", false);
        await(() -> delivered != null);
        assertEquals("OK", ((LoginData) delivered).getStatus());
    }

    @Test
    public void unfollowingAProductLowersTheCount() throws Exception {
        Intent intent = fromBuyerHome(R.id.my_cens_member_buyer_edit_my_following_prds_count_layout, FollowingActivity.class);
        Activity following = Robolectric.buildActivity(FollowingActivity.class, intent).setup().get();
        // Waits for exactly the two followed products the server reports before the title count is
        // read.
        await(() -> following.findViewById(R.id.following_products_detail_recyclerview) != null
                && ((RecyclerView) following.findViewById(R.id.following_products_detail_recyclerview)).getChildCount() == 2);
        RecyclerView rows = following.findViewById(R.id.following_products_detail_recyclerview);
        assertEquals("(2)", text(following, R.id.following_title_count));

        // The follow toggle on the first row unfollows that product, so the title count should
        // drop from (2) to (1).
        rows.getChildAt(0).findViewById(R.id.products_list_item_following).performClick();
        await(() -> text(following, R.id.following_title_count).equals("(1)"));
    }

    @Test
    public void keywordsDeleteAllLeavesNoneFollowed() throws Exception {
        Intent intent = fromBuyerHome(R.id.my_cens_member_buyer_edit_my_following_keywords_count_layout, FollowingActivity.class);
        Activity following = Robolectric.buildActivity(FollowingActivity.class, intent).setup().get();
        await(() -> text(following, R.id.following_title_count).equals("(1)"));
        following.findViewById(R.id.following_keywords_delete_all).performClick();
        // Delete all finishes the screen at once. The server's keyword count is then polled until
        // it reads 0.
        assertTrue(following.isFinishing());
        await(() -> followCounts().getKeywordCount().equals("0"));
    }

    /** The buyer's follow counts as buyer/getfavorite.jsp gives them now. */
    private FavoriteCountResponse.FavoriteCounts followCounts() throws Exception {
        // A fresh array on each call, so an earlier result is never mistaken for this one.
        Object[] counts = {null};
        new FavoriteFetcher(context, data -> counts[0] = data).fetch(false);
        await(() -> counts[0] != null);
        return ((FavoriteCountResponse) counts[0]).getSlots();
    }

    @Test
    public void categoryFollowingConfirmsTheChoice() throws Exception {
        Intent intent = fromBuyerHome(R.id.my_cens_member_buyer_edit_my_following_categories, FollowingActivity.class);
        Activity following = Robolectric.buildActivity(FollowingActivity.class, intent).setup().get();
        await(() -> text(following, R.id.following_title_count).equals("(2)"));
        following.findViewById(R.id.following_product_categories_confirm).performClick();
        // ProgressDialog is itself an AlertDialog, so it is excluded to wait for the confirmation
        // dialog.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(following.isFinishing());
    }

    @Test
    public void settingsSwitchLanguageAndRestartMain() throws Exception {
        String[][] picks = {{"en", "Home"}, {"zh", "首頁"}, {"gb", "首页"}}; // in the dialog's order; the test picks zh, gb, then en
        MainActivity main = myCensTab();
        // The order 1, 2, 0 picks Chinese first and ends back on English.
        for (int i : new int[] {1, 2, 0}) {
            main.findViewById(R.id.my_cens_settings).performClick();
            Activity settings = Robolectric.buildActivity(SettingsActivity.class, started(main, SettingsActivity.class)).setup().get();
            settings.findViewById(R.id.settings_language_layout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog languages = (AlertDialog) ShadowDialog.getShownDialogs().stream() // a late request's ProgressDialog may come after it
                    .filter(dialog -> dialog instanceof AlertDialog).reduce((first, last) -> last).get();
            // Item i of the language list should store picks[i][0] as lang_in_app.
            languages.getListView().performItemClick(null, i, i);
            assertEquals(picks[i][0], AppUtils.getPref(context, "lang_in_app", ""));
            // Choosing a language is expected to start a new MainActivity and finish Settings. The
            // new activity's Home label then shows the chosen language.
            Intent restart = started(settings, MainActivity.class);
            assertTrue(settings.isFinishing());
            MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
            assertEquals(picks[i][1], text(again, R.id.btn_main_home));
            again.findViewById(R.id.btn_main_mycens).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The next round opens Settings from the restarted activity, as the app would.
            main = again;
        }
    }

    @Test
    public void settingsShowLicenceAndSendContactUs() throws Exception {
        MainActivity main = myCensTab();
        main.findViewById(R.id.my_cens_settings).performClick();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, started(main, SettingsActivity.class)).setup().get();
        settings.findViewById(R.id.settings_license_use_terms_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = settings.findViewById(R.id.settings_license_use_terms_webview);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Only the server address and path prefix are checked.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "/web/privacy/"));

        // Back is expected to close the licence view inside Settings rather than the activity, so
        // the contact form opens from the same screen.
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.settings_contact_us_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, settings.findViewById(R.id.my_cens_settings_contact_us_title_layout).getVisibility()); // Settings' bar only
        type(settings, R.id.my_cens_settings_contact_us_question_type, "Other");
        type(settings, R.id.my_cens_settings_contact_us_email, "anna@example.com");
        type(settings, R.id.my_cens_settings_contact_us_company_name, "Northwind");
        type(settings, R.id.my_cens_settings_contact_us_contact_person, "Anna");
        type(settings, R.id.my_cens_settings_contact_us_message, "Please call me.");
        settings.findViewById(R.id.my_cens_settings_contact_us_submit).performClick();
        pressOnAlert(DialogInterface.BUTTON_POSITIVE);
        // After the confirmation, the title is expected to show Settings again.
        assertEquals(main.getString(R.string.settings), text(settings, R.id.settings_title));
    }
}
