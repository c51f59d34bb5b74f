/*
 * Exercises the Messages tab and the inquiry screens as buyer B1001 or supplier S01, with
 * StandInServerRule answering requests. setUp stores a signed-in buyer; supplier tests switch the
 * identity and add sup_id before building MainActivity. Because Robolectric only records the
 * intents an activity starts, each next screen is built by handing the captured intent to
 * Robolectric.buildActivity. subjects() calls the list loaders directly to read what the server
 * holds, so view row counts can be compared to it and a sent inquiry can be found on both the
 * buyer and the supplier side.
 */
package com.galmebex.edn.cens.app.MessageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.Login.LoginActivity;
import com.galmebex.edn.cens.app.MainView.MainActivity;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.StandInServerRule;
import com.galmebex.edn.cens.app.Template.WebViewActivity;
import com.galmebex.edn.cens.app.api.BuyerInquiryLoader;
import com.galmebex.edn.cens.app.api.InquiryListLoader;
import com.galmebex.edn.cens.app.api.InquiryLoader;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.BuyerInquiryListData;
import com.galmebex.edn.cens.app.model.InquiryData;
import com.galmebex.edn.cens.app.model.InquiryDetail;
import com.galmebex.edn.cens.app.model.InquiryListData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The Messages tab and the inquiry screens as the app starts them, against the stand-in server (buyer B1001, supplier S01). */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Application context used for preferences, loaders and string lookups outside any activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    /**
     * Every test starts as a signed-in buyer; supplier tests overwrite the identity afterwards.
     */
    @Before
    public void setUp() {
        AppConfig.setCurrentTab(0); // a fresh start opens on Home
        AppUtils.putPref(context, "identity", "buyer");
        AppUtils.putPref(context, "buy_id", "B1001");
        AppUtils.putPref(context, "buyer_id_data", "Qk7Tz2Lm9Xp4Rv8N");
        AppUtils.putPref(context, "buy_account", "buyer@example.com");
    }

    /**
     * Up to 1500 rounds of a 20 ms sleep followed by an idle; returns without failing if the
     * condition never holds.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * getNextStartedActivity removes the intent it returns, so the assignment inside the condition
     * keeps the first one found; the result is null if nothing starts in time.
     */
    private static Intent awaitStarted(final android.app.Activity from) throws Exception {
        final Intent[] started = {null};
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Builds and shows MainActivity, waits for Home's version check to be answered, then switches
     * to the Messages tab and idles so its fragment is committed.
     */
    private static MainActivity messagesTab(ActivityController<MainActivity> controller) throws Exception {
        MainActivity main = controller.setup().get();
        await(() -> !AppUtils.getPref(main, "category_detail_version", "").isEmpty()); // Home's version check answered
        main.findViewById(R.id.btn_main_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * The list view may not exist until its pager page inflates, so the wait first checks it is
     * found, then that it has laid-out rows.
     */
    private static RecyclerView awaitRows(View root, int id) throws Exception {
        await(() -> root.findViewById(id) != null && ((RecyclerView) root.findViewById(id)).getChildCount() > 0);
        return root.findViewById(id);
    }

    /**
     * Position counts the list's current child views, which match adapter positions only while the
     * list is scrolled to the top.
     */
    private static String title(RecyclerView rows, int position) {
        return ((TextView) rows.getChildAt(position).findViewById(R.id.message_buyer_supplier_item_title)).getText().toString();
    }

    /** The subjects vip/inqlist.jsp (supplier) or buyer/inqlist.jsp lists now. */
    private List<String> subjects(boolean supplier) throws Exception {
        // Each entry is "subject#inquiryId", so a caller can match a subject and split off the id
        // at "#".
        final List<String> subjects = new ArrayList<>();
        // The one-slot array lets the callback mark completion for the await below.
        final boolean[] done = {false};
        if (supplier) {
            new InquiryListLoader(context, result -> {
                for (InquiryData.Inquiry q : ((InquiryListData) result).getListData()) subjects.add(q.getSubject() + "#" + q.getInquiryId());
                done[0] = true;
            }).fetchInquiryList("", "1", false);
        } else {
            new BuyerInquiryLoader(context, result -> {
                for (InquiryData.Inquiry q : ((BuyerInquiryListData) result).getInquiries()) subjects.add(q.getSubject() + "#" + q.getInquiryId());
                done[0] = true;
            }).searchBuyerInquiries("", "", "1", false);
        }
        await(() -> done[0]);
        return subjects;
    }

    /**
     * A supplier identity makes the Messages pager open on page 1; without sup_id the page shows a
     * login prompt.
     */
    @Test
    public void tabOpensTheIdentityPageAndItsLoginPromptLeadsToTheList() throws Exception {
        AppUtils.putPref(context, "identity", "supplier");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = messagesTab(controller);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.message_viewpager)).getCurrentItem());

        main.findViewById(R.id.message_buyer_supplier_login_txt).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The prompt opens LoginActivity with the supplier_login label as "identity", the extra
        // that selects the supplier form.
        assertEquals(context.getString(R.string.supplier_login), login.getStringExtra("identity"));

        AppUtils.putPref(context, "sup_id", "S01");   // as the supplier login stores it
        AppUtils.putPref(context, "sup_account", "sonora");
        // The page reloads on resume, picking up the supplier just stored as if the login had run.
        controller.pause().resume();
        RecyclerView rows = awaitRows(main.findViewById(R.id.message_viewpager), R.id.message_supplier_all_messages_recyclerview);
        assertEquals("Price for SA-200 speakers", title(rows, 0));
    }

    @Test
    public void buyerPageListsInquiriesAndAMatchNoticeOpensTheProduct() throws Exception {
        MainActivity main = messagesTab(Robolectric.buildActivity(MainActivity.class));
        RecyclerView rows = awaitRows(main.getWindow().getDecorView(), R.id.message_buyer_all_messages_recyclerview);
        // Row count equals the number of inquiries the server lists for this buyer.
        assertEquals(subjects(false).size(), rows.getAdapter().getItemCount());
        assertEquals("Catalogue request", title(rows, 0));

        // Tapping the first match notice starts WebViewActivity for a product, so the intent must
        // carry "prd_id".
        awaitRows(main.getWindow().getDecorView(), R.id.message_buyer_match_notice_recyclerview).getChildAt(0).performClick();
        Intent detail = awaitStarted(main);
        assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
        assertNotNull(detail.getStringExtra("prd_id"));
    }

    @Test
    public void supplierPageListsTheSuppliersInquiries() throws Exception {
        AppUtils.putPref(context, "identity", "supplier");
        AppUtils.putPref(context, "sup_id", "S01");
        AppUtils.putPref(context, "sup_account", "sonora");
        MainActivity main = messagesTab(Robolectric.buildActivity(MainActivity.class));
        RecyclerView rows = awaitRows(main.getWindow().getDecorView(), R.id.message_supplier_all_messages_recyclerview);
        assertEquals(subjects(true).size(), rows.getAdapter().getItemCount());
        assertEquals("Price for SA-200 speakers", title(rows, 0));

        // Tapping a supplier row starts InquiryAnswerActivity, built here from the captured
        // intent.
        rows.getChildAt(0).performClick();
        InquiryAnswerActivity answer = Robolectric.buildActivity(InquiryAnswerActivity.class, awaitStarted(main)).setup().get();
        awaitRows(answer.getWindow().getDecorView(), R.id.message_inquiry_answer_recyclerview);
        // For a supplier the answer screen shows the business-card and inquiry links in its title
        // bar.
        assertTrue(answer.findViewById(R.id.message_inquiry_answer_supplier_title_business_card).isShown());
        assertTrue(answer.findViewById(R.id.message_inquiry_answer_supplier_title_inquriy_txt).isShown());
    }

    @Test
    public void openedInquiryIsReadShowsItsThreadTakesAReplyAndShowsFormAndCard() throws Exception {
        MainActivity main = messagesTab(Robolectric.buildActivity(MainActivity.class));
        RecyclerView rows = awaitRows(main.getWindow().getDecorView(), R.id.message_buyer_all_messages_recyclerview);
        // The second row is used because it is the inquiry that still counts as unread.
        assertEquals("Price for SA-200 speakers", title(rows, 1));
        rows.getChildAt(1).performClick();
        Intent opened = awaitStarted(main);
        View dot = main.findViewById(R.id.btn_main_message_dot);
        // Opening the inquiry marks it read on the server, so the next refresh hides the unread
        // dot.
        main.refreshMessages();
        await(() -> dot.getVisibility() == View.GONE);
        assertEquals(View.GONE, dot.getVisibility());

        InquiryAnswerActivity answer = Robolectric.buildActivity(InquiryAnswerActivity.class, opened).setup().get();
        RecyclerView thread = awaitRows(answer.getWindow().getDecorView(), R.id.message_inquiry_answer_recyclerview);
        // The loaded thread has two messages; a sent reply becomes position 2.
        assertEquals(2, thread.getAdapter().getItemCount());
        assertTrue(answer.findViewById(R.id.message_inquiry_answer_buyer_title_inquriy_txt).isShown());
        assertEquals(answer.getString(R.string.message_pages), ((TextView) answer.findViewById(R.id.message_inquiry_answer_buyer_title)).getText().toString());
        assertEquals(answer.findViewById(R.id.message_inquiry_answer_supplier_title_layout).getTop(),
                answer.findViewById(R.id.message_inquiry_answer_buyer_title_layout).getTop()); // the buyer bar covers the supplier's
        ((EditText) answer.findViewById(R.id.message_inquiry_answer_input_message)).setText("Blue is fine, thanks.");
        answer.findViewById(R.id.message_inquiry_answer_send_message).performClick();
        await(() -> thread.findViewHolderForAdapterPosition(2) != null);
        // The recycler may reuse a holder from another row, so the right-side layout and text are
        // checked explicitly.
        View reply = thread.findViewHolderForAdapterPosition(2).itemView; // the supplier's row's holder, reused
        assertEquals(View.VISIBLE, reply.findViewById(R.id.inquiry_answer_item_right_side_layout).getVisibility());
        assertEquals("Blue is fine, thanks.", ((TextView) reply.findViewById(R.id.inquiry_answer_item_right_side_message_content)).getText().toString());

        answer.findViewById(R.id.message_inquiry_answer_supplier_title_business_card).performClick();
        // The card activity is built from the intent the business-card tap started; its title is
        // the buyer's account.
        MassageInquirySupplierCard card = Robolectric.buildActivity(MassageInquirySupplierCard.class, shadowOf(answer).getNextStartedActivity()).setup().get();
        assertEquals("buyer@example.com", ((TextView) card.findViewById(R.id.supplier_title)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.edit_profile_business_card_back_image_text).getVisibility());

        // The inquiry link swaps ReceivedInquiryFragment into the answer screen, showing the
        // original inquiry text.
        answer.findViewById(R.id.message_inquiry_answer_buyer_title_inquriy_txt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answer.getSupportFragmentManager().findFragmentById(R.id.message_inquiry_answer_fragment_layout) instanceof ReceivedInquiryFragment);
        assertEquals("Please quote 2,000 pcs of SA-200 in blue, FOB Keelung.",
                ((TextView) answer.findViewById(R.id.message_received_inquiry_inquiry_content)).getText().toString());
    }

    @Test
    public void titleTapsBeforeTheInquiryLoadsDoNothing() {
        // "Q9999" is an id the server does not know, so the inquiry never loads.
        Intent unknown = new Intent().putExtra("identity", "buyer").putExtra("inquiry_id", "Q9999");
        InquiryAnswerActivity answer = Robolectric.buildActivity(InquiryAnswerActivity.class, unknown).setup().get();
        answer.findViewById(R.id.message_inquiry_answer_buyer_title_inquriy_txt).performClick();
        answer.findViewById(R.id.message_inquiry_answer_supplier_title_business_card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Taps before the inquiry loads neither add a fragment nor start an activity.
        assertNull(answer.getSupportFragmentManager().findFragmentById(R.id.message_inquiry_answer_fragment_layout));
        assertNull(shadowOf(answer).getNextStartedActivity());
    }

    /**
     * The form is ready once the contact company field has been prefilled from the server.
     */
    private InquiryToActivity openForm(Intent intent) throws Exception {
        InquiryToActivity form = Robolectric.buildActivity(InquiryToActivity.class, intent).setup().get();
        EditText company = form.findViewById(R.id.message_inquiry_to_contact_information_company);
        await(() -> company.getText().length() > 0);
        return form;
    }

    @Test
    public void newInquiryFromAProductIsPrefilledSentAndListedOnBothSides() throws Exception {
        // Registration status "1" is stored so the product page's inquiry button opens the form.
        AppUtils.putPref(context, "registration_status", "1");
        Intent page = new Intent(context, WebViewActivity.class).putExtra("prd_id", "P001")
                .putExtra("webview_title", context.getString(R.string.templete_product_detail));
        WebViewActivity detail = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        detail.findViewById(R.id.webview_inquiry).performClick();
        InquiryToActivity form = openForm(shadowOf(detail).getNextStartedActivity());
        EditText subject = form.findViewById(R.id.message_inquiry_to_product_company_title_name);
        // The subject fills in separately from the company, so the test waits for it too.
        await(() -> subject.getText().length() > 0);
        assertEquals("Northwind Trading GmbH", ((EditText) form.findViewById(R.id.message_inquiry_to_contact_information_company)).getText().toString());
        assertEquals("Bluetooth Mini Speaker", subject.getText().toString());

        RecyclerView questions = awaitRows(form.getWindow().getDecorView(), R.id.message_inquiry_to_addition_inquire_content_recyclerview);
        // Tapping question rows 0 and 2 selects two extra questions; the stored inquiry later
        // lists id "3" as its second related question.
        questions.getChildAt(0).findViewById(R.id.an_business_type_txt).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        questions.getChildAt(2).findViewById(R.id.an_business_type_txt).performClick();
        ((EditText) form.findViewById(R.id.message_inquiry_to_inquiry_content)).setText("500 pcs in red, please.");
        ((EditText) form.findViewById(R.id.message_inquiry_to_contact_information_contact_person)).setText("Jonas Brandt");
        form.findViewById(R.id.message_inquiry_to_contact_information_country).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // 日本: the form shows names in zh
        // Sending asks for confirmation; pressing OK sends the inquiry and closes the form.
        form.findViewById(R.id.message_inquiry_to_send).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());

        // The newest inquiry is listed first for the buyer, so entry 0 is the one just sent.
        String sent = subjects(false).get(0);
        assertTrue(sent.startsWith("Bluetooth Mini Speaker#"));
        // Setting sup_id lets the supplier list be read, to check the same "subject#id" appears
        // there.
        AppUtils.putPref(context, "sup_id", "S01");
        assertTrue(subjects(true).contains(sent));
        final InquiryDetail[] stored = {null};
        // The detail is fetched by the id after "#", then checked for the chosen question, contact
        // person and country.
        new InquiryLoader(context, d -> stored[0] = (InquiryDetail) d).loadInquiry("https://www.trade-portal.example/v1/api/buyer/inq.jsp", sent.split("#")[1], false);
        await(() -> stored[0] != null);
        assertEquals("3", stored[0].getData().getRelationQuestions().get(1).getId());
        assertEquals("Jonas Brandt", stored[0].getData().getBuyer().getName());
        assertEquals("Japan", stored[0].getData().getAddressCountry()); // sent as its code, named in the reader's language
    }

    @Test
    public void inquiryWithoutContentIsRefused() throws Exception {
        // The buyer's inquiry count before sending serves as the baseline for the refusal check.
        int before = subjects(false).size();
        InquiryToActivity form = openForm(new Intent(context, InquiryToActivity.class).putExtra("inquiry_type", "company").putExtra("product_company_id", "S03"));
        // Sending with no content shows error_send_inquiry_failed and adds nothing to the server's
        // list.
        form.findViewById(R.id.message_inquiry_to_send).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(context.getString(R.string.error_send_inquiry_failed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(before, subjects(false).size());
    }

    @Test
    public void galleryOpensOnceStoragePermissionIsGranted() throws Exception {
        InquiryToActivity form = openForm(new Intent(context, InquiryToActivity.class).putExtra("inquiry_type", "product").putExtra("product_company_id", "P001"));
        form.findViewById(R.id.message_inquiry_to_addition_inquire_content_upload_image_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(form).grantPermissions(storage);
        // Robolectric does not deliver permission results by itself, so the grant and the callback
        // with request code 1 are both supplied here.
        form.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the form starts an ACTION_GET_CONTENT picker.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(form).getNextStartedActivity().getAction());
    }
}
