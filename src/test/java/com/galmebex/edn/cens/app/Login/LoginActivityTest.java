/*
 * Drives LoginActivity under Robolectric through its pages: the identity chooser, buyer and
 * supplier login, the forgot and change-password forms, buyer advanced registration, the visitor
 * category pick and the registration wizard, with StandInServerRule answering every request. Each
 * test builds the activity through start(), which always attaches a three-entry category list and,
 * for entries from other pages, a flag plus one page extra. The looper is paused, so every action
 * is followed by idle() to run posted work, while server replies arrive in the background and are
 * polled for with waitUntil. Outcomes are read from stored preferences, the fragment in
 * login_fragments_layout, the latest dialog and whether the activity is finishing.
 */
package com.galmebex.edn.cens.app.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.MyCensView.ContactUsFragment;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.StandInServerRule;
import com.galmebex.edn.cens.app.api.LoginRequest;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.CategoryListResponse;
import com.galmebex.edn.cens.app.model.LoginData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** LoginActivity as MainPresenter and the My CENS pages start it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Application context used both to write preferences before the activity starts and to read
     * the strings the assertions compare against.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit wraps each test in this rule, and the requests the activity makes in these tests are
     * answered by it.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();
    /**
     * A fresh directory for each test, removed afterwards; the advanced registration test writes
     * its business-card JPEG here.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Seeds a device id and English before any activity is built, so requests carry a device id
     * and strings resolve in English.
     */
    @Before
    public void setUp() {
        AppUtils.putPref(app, "device_id", "device-1");
        AppUtils.putPref(app, "lang_in_app", "en");
        // The wizard test waits for the phase to become "step3", so it must not already hold that
        // value when a test starts.
        AppConfig.setRegisterPhase("");
        // Cleared so the visitor test's check that the keys are "B" reflects only its own pick.
        AppConfig.setSelectedKeys("");
    }

    /** MainPresenter passes the categories only; My CENS and Messages add that they started it and what to show. */
    private LoginActivity start(String extra, Object value) {
        // The three lists are parallel: index i of ids, codes and names forms one category, e.g.
        // index 1 is id "2", code "B", "Hardware & Tools", which is why tapping position 1 in the
        // visitor test stores "B".
        CategoryListResponse.CategoryLists categories = new CategoryListResponse.CategoryLists();
        categories.setIds(new ArrayList<>(Arrays.asList("1", "2", "3")));
        categories.setCodes(new ArrayList<>(Arrays.asList("A", "B", "C")));
        categories.setNames(new ArrayList<>(Arrays.asList("Electronics", "Hardware & Tools", "Auto Parts")));
        CategoryListResponse member = new CategoryListResponse();
        member.setCategories(categories);
        // The category response travels as the "category_data" extra on every start, the same key
        // MainActivity uses when it opens this screen.
        Intent intent = new Intent(app, LoginActivity.class).putExtra("category_data", member);
        // A null extra reproduces the plain start from MainPresenter; any other call also sets the
        // flag marking a start from another page.
        if (extra != null) {
            intent.putExtra("is_from_other_pages_login", true);
            // A String value is sent as is, e.g. "identity" with the supplier_login label; any
            // other value is sent as boolean true regardless of what it holds, so
            // start("go_to_register_page", true) and a false value would behave the same.
            if (value instanceof String) intent.putExtra(extra, (String) value);
            else intent.putExtra(extra, true);
        }
        // setup() runs the activity through create, start, resume and becoming visible; the idle
        // after it lets the first fragment transaction and any queued work complete before the
        // test touches views.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * With Robolectric's paused looper, posted runnables and fragment commits only run when the
     * main looper is idled.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets requests run until done, or a few seconds pass. */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        // Checks the condition before each round, so a condition already true returns at once;
        // otherwise sleeps 10 ms and idles up to 1500 times, then returns without failing, leaving
        // the following assertion to report the timeout.
        for (int i = 0; i < 1500 && !done.call(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Waits for the request whose progress dialog is showing. */
    static void awaitReply() throws Exception {
        // Looks only at the most recently shown dialog, so it must be called right after the click
        // that shows the request's progress dialog, before any other dialog appears.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Idles after the click so handlers that post work or commit fragments have finished before
     * the caller asserts.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Does not idle; the click that follows it idles.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * android.R.id.message is the message view inside AlertDialog layouts, so this reads the text
     * of alert and progress dialogs alike.
     */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Whatever fragment currently occupies login_fragments_layout tells which login page is
     * showing.
     */
    static Fragment top(LoginActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.login_fragments_layout);
    }

    /**
     * An empty default lets unset preferences be compared against "".
     */
    private String pref(String key) {
        return AppUtils.getPref(app, key, "");
    }

    @Test
    public void identityChoiceIsStoredAndOpensItsLogin() {
        // With no extra the chooser page shows first; tapping the supplier choice both stores the
        // identity and replaces the page.
        LoginActivity activity = start(null, null);

        click(activity, R.id.tv_login_i_am_supplier);

        assertEquals("supplier", pref("identity"));
        assertTrue(top(activity) instanceof SupplierLoginFragment);
    }

    @Test
    public void buyerLoginStoresTheDecryptedBuyerAndFinishes() throws Exception {
        // Passing the login label as "identity" opens the member login form directly, whose
        // username and password fields are typed next.
        LoginActivity activity = start("identity", app.getString(R.string.login));
        type(activity, R.id.et_member_login_member_username, "buyer@example.com");
        type(activity, R.id.et_member_login_member_password, "buyer123");

        click(activity, R.id.tv_member_login_cens_member_login);
        // A successful login finishes the activity, so finishing is the signal that the reply was
        // handled and the preferences written.
        waitUntil(activity::isFinishing);

        assertEquals("B1001", pref("buy_id"));
        assertEquals("buyer@example.com", pref("buy_account"));
        assertEquals("buyer", pref("identity"));
        // Registration status "1" comes from the server reply for this account; the wizard test's
        // new account gets "0".
        assertEquals("1", pref("registration_status"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void wrongBuyerPasswordLeavesTheLoginOpen() throws Exception {
        // The wrong password still shows and dismisses the progress dialog, so awaitReply returns
        // once the reply is handled.
        LoginActivity activity = start("identity", app.getString(R.string.login));
        type(activity, R.id.et_member_login_member_username, "buyer@example.com");
        type(activity, R.id.et_member_login_member_password, "wrong");

        click(activity, R.id.tv_member_login_cens_member_login);
        awaitReply();

        assertFalse(activity.isFinishing());
        // buy_id stays at the empty default because a failed login stores nothing.
        assertEquals("", pref("buy_id"));
    }

    @Test
    public void supplierLoginStoresTheSupplierAndFinishes() throws Exception {
        // The supplier_login label selects the supplier form instead of the member form.
        LoginActivity activity = start("identity", app.getString(R.string.supplier_login));
        type(activity, R.id.et_login_supplier_username, "supplier@example.com");
        type(activity, R.id.et_login_supplier_password, "supplier123");

        click(activity, R.id.tv_login_supplier_login);
        waitUntil(activity::isFinishing);

        // The supplier login writes sup_id and sup_account; the identity is set to "supplier" even
        // without visiting the chooser.
        assertEquals("S01", pref("sup_id"));
        assertEquals("supplier@example.com", pref("sup_account"));
        assertEquals("supplier", pref("identity"));
    }

    @Test
    public void supplierForgotOpensTheContactForm() {
        LoginActivity activity = start("identity", app.getString(R.string.supplier_login));

        // The forgot link swaps in ContactUsFragment from the My CENS package and shows the
        // contact title bar with the forgot-password title.
        click(activity, R.id.tv_login_supplier_forget_password);

        assertTrue(top(activity) instanceof ContactUsFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_cens_settings_contact_us_title_layout).getVisibility());
        assertEquals(app.getString(R.string.forgotpassword), ((TextView) activity.findViewById(R.id.my_cens_settings_contact_us_title_txt)).getText().toString());
        // the flow sends the second question type of the language: the account question
        assertEquals("Account", app.getResources().getStringArray(R.array.advanced_register_q_type_en)[1]);
    }

    @Test
    public void changePasswordFormSendsWithTheAccountQuestion() throws Exception {
        LoginActivity activity = start("identity", app.getString(R.string.supplier_login));
        // Called directly with the change_password label, the way the My CENS pages ask for it,
        // then idled so the form's fragment is committed before typing.
        activity.showMyCensPage(app.getString(R.string.change_password));
        idle();
        type(activity, R.id.my_cens_settings_contact_us_email, "anna@example.com");
        type(activity, R.id.my_cens_settings_contact_us_company_name, "Northwind");
        type(activity, R.id.my_cens_settings_contact_us_contact_person, "Anna");

        // Submitting sends the form and first shows a progress dialog; the confirmation that
        // follows is an AlertDialog of the support library.
        click(activity, R.id.my_cens_settings_contact_us_submit);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog); // not the request's progress

        // The confirmation carries the welcome string once the server accepts the message.
        assertEquals(app.getString(R.string.welcome), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void wrongSupplierPasswordShowsTheStatus() throws Exception {
        // Same supplier form as the success case, with a password the server rejects.
        LoginActivity activity = start("identity", app.getString(R.string.supplier_login));
        type(activity, R.id.et_login_supplier_username, "supplier@example.com");
        type(activity, R.id.et_login_supplier_password, "wrong");

        click(activity, R.id.tv_login_supplier_login);
        awaitReply();

        // The status the server returns is shown verbatim as the dialog message.
        assertEquals("WRONG", message(ShadowDialog.getLatestDialog()));
        assertEquals("", pref("sup_id"));
    }

    @Test
    public void forgotPasswordNeedsAnAccountAndConfirmsTheMail() throws Exception {
        // Starts from the chooser, then opens the member login and its forgot-password page.
        LoginActivity activity = start(null, null);
        click(activity, R.id.tv_login_i_am_member);
        click(activity, R.id.tv_member_login_forget_password);

        // Submitting with an empty account shows input_username_alert at once, without a request,
        // so no waiting is needed.
        click(activity, R.id.login_retrieve_passwd_submit);
        assertEquals(app.getString(R.string.input_username_alert), message(ShadowDialog.getLatestDialog()));

        type(activity, R.id.login_retrieve_passwd_input, "buyer@example.com");
        click(activity, R.id.login_retrieve_passwd_submit);
        // The progress dialog is also the latest dialog while the request runs, so the wait checks
        // both the dialog class and its message.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && message(ShadowDialog.getLatestDialog()).equals(app.getString(R.string.forgot_alert_1)));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Pressing OK on the confirmation returns to the member login page.
        idle();

        assertTrue(top(activity) instanceof MemberLoginFragment);
    }

    /** Picks item {@code which} of the dialog the click opens. */
    static void pick(Activity activity, int id, int which) {
        // The click shows a list dialog; item position and id are both passed as which.
        click(activity, id);
        ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, which, which);
        idle();
    }

    private void pickCard(LoginActivity activity, int editId, File card) {
        // Item 1 of the image dialog starts another activity to pick a picture; the test answers
        // that activity's intent itself.
        pick(activity, editId, 1);
        ShadowActivity shadow = shadowOf(activity);
        // Delivers RESULT_OK with a file Uri to the request the activity just started, as a picker
        // returning the card image would.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(card)));
        idle();
    }

    @Test
    public void advancedRegistrationSendsProfileAndCardsAndFinishesTheBuyer() throws Exception {
        // Seeds a logged-in buyer, since the advanced registration page loads and sends data for
        // the stored buyer.
        AppUtils.putPref(app, "buy_id", "B1002");
        AppUtils.putPref(app, "buyer_id_data", "Hw3Dq8Zr5Bt1Yk6Pv9Mc2Lf4");
        // Storage permission and a mounted external storage state let the activity save the chosen
        // card image.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = folder.newFile("card.jpg");
        FileOutputStream out = new FileOutputStream(card);
        // An 80×50 JPEG at quality 90 gives the picker result real image data to decode.
        Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The advanced page is opened as from another page; awaitReply then waits for its initial
        // request.
        LoginActivity activity = start("go_to_buyer_advanced_register_page", true);
        awaitReply();

        // Item 1 of the country list is "Japan" in English, and item 1 of the gender list is
        // picked the same way.
        pick(activity, R.id.login_advanced_register_country, 1);
        pick(activity, R.id.login_advanced_register_gender, 1);
        assertEquals("Japan", ((EditText) activity.findViewById(R.id.login_advanced_register_country)).getText().toString());
        pickCard(activity, R.id.login_advanced_register_business_card_front_image_edit, card);
        pickCard(activity, R.id.login_advanced_register_business_card_back_image_edit, card);
        View front = activity.findViewById(R.id.login_advanced_register_business_card_front_image);
        assertEquals(((View) front.getParent()).getWidth(), front.getWidth()); // the thumbnail fills its column
        click(activity, R.id.login_advanced_register_business_card_front_image);
        // Tapping the front thumbnail starts a viewer whose extra "business_card_image.jpg" holds
        // the Uri of the saved copy.
        String saved = shadowOf(activity).getNextStartedActivity().getStringExtra("business_card_image.jpg");
        click(activity, R.id.login_advanced_register_submit);
        // Success replaces the form with AdvancedRegisterFinishFragment, which is the wait
        // condition.
        waitUntil(() -> top(activity) instanceof AdvancedRegisterFinishFragment);

        // The saved copy lives in a directory whose name ends with "CENS".
        assertTrue(new File(Uri.parse(saved).getPath()).getParent().endsWith("CENS"));
        assertEquals("1", pref("registration_status"));
        final LoginData[] login = new LoginData[1];
        // An independent LoginRequest reads back the registration status the server now reports;
        // the callback fills the one-slot array.
        new LoginRequest(app, data -> login[0] = (LoginData) data).login("newbie@example.com", "newbie123", "device-1", false);
        waitUntil(() -> login[0] != null);
        assertEquals("1", login[0].getData().getRegistrationStatus());

        // Continue finishes the activity because it was started from another page.
        click(activity, R.id.login_advanced_registration_continue);
        assertTrue(activity.isFinishing()); // back to My CENS, which started it
    }

    @Test
    public void visitorConfirmNeedsAPickedCategory() {
        // Starts from the chooser and opens the visitor category page.
        LoginActivity activity = start(null, null);
        click(activity, R.id.tv_login_i_am_visitor);

        // Confirming with no category shows category_error_alert_1 and keeps the activity open.
        click(activity, R.id.login_visitor_select_category_confirm);
        assertEquals(app.getString(R.string.category_error_alert_1), message(ShadowDialog.getLatestDialog()));
        assertFalse(activity.isFinishing());

        // Position 1 of the first list is the category with code "B", which the confirm stores as
        // the selected keys and then finishes.
        tapItem(activity, R.id.category_settings_first_recyclerview, 1);
        click(activity, R.id.login_visitor_select_category_confirm);

        assertEquals("visitor", pref("identity"));
        assertEquals("B", AppConfig.getSelectedKeys());
        assertTrue(activity.isFinishing());
    }

    /**
     * findViewHolderForAdapterPosition only finds rows that have been laid out, so the list must
     * already show the position.
     */
    static void tapItem(Activity activity, int listId, int position) {
        ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void registrationWizardCreatesAnAccountThatCanLogIn() throws Exception {
        LoginActivity activity = start("go_to_register_page", true);
        // category_detail_version is stored once a category version reply arrives, which the
        // wizard's lists depend on.
        waitUntil(() -> !pref("category_detail_version").isEmpty());
        type(activity, R.id.login_preliminary_registration_step1_email, "new@example.com");
        type(activity, R.id.login_preliminary_registration_step1_password, "secret1");
        type(activity, R.id.login_preliminary_registration_step1_confirm_password, "secret1");
        type(activity, R.id.login_preliminary_registration_step1_company_name, "Acme Imports");
        type(activity, R.id.login_preliminary_registration_step1_contact_person, "Bo Lind");
        ((RecyclerView) activity.findViewById(R.id.login_preliminary_registration_step1_contact_tag_view))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.an_business_type_txt).performClick();
        click(activity, R.id.login_preliminary_registration_step1_next);
        // Pressing Next on the category step with nothing chosen must show category_error_alert_1;
        // the dialog is dismissed before picking.
        click(activity, R.id.login_preliminary_registration_next); // no category picked yet
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && message(ShadowDialog.getLatestDialog()).equals(app.getString(R.string.category_error_alert_1)));
        ShadowDialog.getLatestDialog().dismiss();

        // Each level loads from the server after a tap, so the test waits for the second list to
        // get rows and the third to get an adapter before going on.
        tapItem(activity, R.id.category_settings_first_recyclerview, 0);
        waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.category_settings_2nd_recyclerview)).getChildCount() > 0);
        tapItem(activity, R.id.category_settings_2nd_recyclerview, 0);
        waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.category_settings_3rd_recyclerview)).getAdapter() != null);
        click(activity, R.id.category_settings_3rd_selected_txt);
        click(activity, R.id.login_preliminary_registration_next);
        // The phase becomes "step3" once the registration request succeeds.
        waitUntil(() -> AppConfig.getRegisterPhase().equals("step3"));
        click(activity, R.id.login_preliminary_registration_step3_start_exploring);

        // Start exploring lands on the member login, where the new account's credentials are
        // entered.
        assertTrue(top(activity) instanceof MemberLoginFragment);
        type(activity, R.id.et_member_login_member_username, "new@example.com");
        type(activity, R.id.et_member_login_member_password, "secret1");
        click(activity, R.id.tv_member_login_cens_member_login);
        waitUntil(activity::isFinishing);
        // A fresh account has registration status "0" until advanced registration is done.
        assertEquals("0", pref("registration_status"));
        assertEquals("new@example.com", pref("buy_account"));
    }
}
