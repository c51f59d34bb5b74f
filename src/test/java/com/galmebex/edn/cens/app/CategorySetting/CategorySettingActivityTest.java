/*
 * Robolectric tests that drive CategorySettingActivity against the server rule, all along one
 * path: setUp stores an English buyer in prefs and resets AppConfig; open() fetches level-1
 * categories through CategoryRequest, hands the delivered object over as the category_data extra
 * and waits for three level-1 rows; then the test taps rows and polls with waitFor. The shared
 * delivered list collects listener payloads and is cleared before reuse. tearDown needs the
 * controller that open() creates, so every test calls open() first.
 */
package com.galmebex.edn.cens.app.CategorySetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galmebex.edn.cens.app.AppConfig;
import com.galmebex.edn.cens.app.LocalDatabase.FiveCodeDatabase;
import com.galmebex.edn.cens.app.R;
import com.galmebex.edn.cens.app.StandInServerRule;
import com.galmebex.edn.cens.app.api.CategoryListener;
import com.galmebex.edn.cens.app.api.CategoryRequest;
import com.galmebex.edn.cens.app.api.ProfileFetcher;
import com.galmebex.edn.cens.app.api.ProfileListener;
import com.galmebex.edn.cens.app.cache.AppUtils;
import com.galmebex.edn.cens.app.model.ProfileData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Category settings as HomeFragment opens them (extra category_data), for buyer B1001 of the stand-in
 * server's data: industry A (Electronics), interests A0101 and B0101.
 */
@RunWith(RobolectricTestRunner.class)
public class CategorySettingActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit applies the rule around every test, including setUp and tearDown, so whatever it
     * prepares is in place before open() makes its first request.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();
    private ActivityController<CategorySettingActivity> controller;
    private CategorySettingActivity activity;
    /**
     * Payloads handed to listener callbacks, in arrival order; waits compare its size with 1, so
     * it is cleared before a second fetch reuses it.
     */
    private final List<Object> delivered = new ArrayList<>();

    /**
     * AppConfig is changed through static setters, so each test resets it here instead of
     * inheriting another test's values; the prefs make the screen see an English buyer with id
     * B1001.
     */
    @Before
    public void setUp() {
        AppConfig.LanguageConfig.setLanguageCode("en");
        AppConfig.setSelectedKeys("");
        AppConfig.setRegisterPhase("");
        AppConfig.setInteractionMode(false);
        AppUtils.putPref(context, "lang_in_app", "en");
        AppUtils.putPref(context, "identity", "buyer");
        AppUtils.putPref(context, "buy_id", "B1001");
        AppUtils.putPref(context, "buyer_id_data", "Qk7Tz2Lm9Xp4Rv8N");
    }

    @After
    public void tearDown() {
        // Needs the controller created in open(), so every test must call open().
        controller.pause().stop().destroy();
    }

    /**
     * Polls up to 1500 times; each round sleeps 20 ms of real time so background work can progress
     * and advances the main looper 20 ms to run what it posted, giving about 30 s (1500 × 20 ms)
     * before the final assert fails the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.call());
    }

    /** Opens the screen with the level-1 categories the app fetches for HomeFragment, once its list shows. */
    private void open() throws Exception {
        new CategoryRequest(context, new CategoryListener() {
            @Override
            public void onCategoryLoaded(Object data) {
                delivered.add(data);
            }
        }).fetchCategories(false);
        waitFor(() -> delivered.size() == 1);
        // putExtra has no Object overload, so the cast selects the Serializable one; a delivered
        // object that is not Serializable would throw ClassCastException here.
        Intent intent = new Intent(context, CategorySettingActivity.class).putExtra("category_data", (java.io.Serializable) delivered.get(0));
        // setup() runs create, start and resume and makes the activity visible, so its views exist
        // for the waits below.
        controller = Robolectric.buildActivity(CategorySettingActivity.class, intent).setup();
        activity = controller.get();
        // The first list fills asynchronously, so the wait checks that the view exists before
        // counting its laid-out rows.
        waitFor(() -> list(R.id.category_settings_first_recyclerview) != null && list(R.id.category_settings_first_recyclerview).getChildCount() == 3);
    }

    /**
     * findViewById returns null when the id is not in the current layout, which is why every wait
     * checks for null before counting children.
     */
    private RecyclerView list(int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    private View row(int listId, int position) {
        return list(listId).findViewHolderForAdapterPosition(position).itemView;
    }

    /** A text of a row ("" while the list is not there or lays out). */
    private String textAt(int listId, int position, int textId) {
        // Returning "" instead of null lets wait conditions call equals directly.
        RecyclerView.ViewHolder holder = list(listId) == null ? null : list(listId).findViewHolderForAdapterPosition(position);
        return holder == null ? "" : text(holder.itemView, textId);
    }

    private String countOfFirstLevel(int position) {
        return textAt(R.id.category_settings_first_recyclerview, position, R.id.category_settings_first_square_count);
    }

    private String secondLevelName(int position) {
        return textAt(R.id.category_settings_2nd_recyclerview, position, R.id.category_settings_2nd_item_name);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Level 1 row, then level 2 row: the level-3 tags of that code. */
    private void openThirdLevel(int first, int second, int tags) throws Exception {
        // Each click only starts loading the next level, so the next list is waited for before one
        // of its rows is clicked; level 2 is expected to show two rows.
        row(R.id.category_settings_first_recyclerview, first).performClick();
        waitFor(() -> list(R.id.category_settings_2nd_recyclerview) != null && list(R.id.category_settings_2nd_recyclerview).getChildCount() == 2);
        row(R.id.category_settings_2nd_recyclerview, second).performClick();
        waitFor(() -> list(R.id.category_settings_3rd_recyclerview) != null && list(R.id.category_settings_3rd_recyclerview).getChildCount() == tags);
    }

    private int dbRows(final String code) throws Exception {
        // A one-element array lets the lambda write the result, and -1 marks a query that never
        // ran; join makes the worker's write visible to this thread.
        final int[] n = {-1};
        Thread worker = new Thread(() -> n[0] = FiveCodeDatabase.getInstance(context).fiveCodeDao().findByCateCode(code).size());
        worker.start();
        worker.join();
        return n[0];
    }

    @Test
    public void loadsAllCategoriesThenTheProfileAndShowsTheFirstLevel() throws Exception {
        open();
        // Loading the full category table stores its version in prefs and fills the local
        // database, checked here by row counts for two codes.
        assertEquals("2024.1", AppUtils.getPref(context, "category_detail_version", ""));
        assertEquals(2, dbRows("B__"));
        assertEquals(2, dbRows("A01__"));
        View electronics = row(R.id.category_settings_first_recyclerview, 0);
        assertEquals("Electronics", text(electronics, R.id.category_settings_first_rect_name));
        int active = ContextCompat.getColor(context, R.color.color5);
        assertEquals(active, ((TextView) electronics.findViewById(R.id.category_settings_first_rect_name)).getCurrentTextColor());
        View tools = row(R.id.category_settings_first_recyclerview, 1);
        assertFalse(active == ((TextView) tools.findViewById(R.id.category_settings_first_rect_name)).getCurrentTextColor());
    }

    @Test
    public void selectingAndDeselectingLevelThreeUpdatesTheCounts() throws Exception {
        open();
        openThirdLevel(1, 0, 1); // Hardware & Tools > Fasteners (level 2 goes by English name): Bolts & Nuts
        assertEquals("Fasteners", secondLevelName(0));
        View bolts = row(R.id.category_settings_3rd_recyclerview, 0);
        assertEquals("Bolts & Nuts", text(bolts, R.id.category_settings_3rd_item_name));

        bolts.performClick();
        waitFor(() -> countOfFirstLevel(1).equals("2 selected")); // B0101 from the profile and B0201
        // A second tap on the same row deselects it, leaving only the profile's B0101.
        bolts.performClick();
        waitFor(() -> countOfFirstLevel(1).equals("1 selected"));
    }

    /** Leaving the app and coming back: the levels reload in onStart. */
    private void returnToTheScreen() throws Exception {
        // restart() sends the activity through onRestart and onStart, where the levels reload; the
        // fixed 25 rounds of 20 ms let that reload finish, as there is no condition to wait for.
        controller.pause().stop().restart().resume();
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void comingBackKeepsTheIndustryShownAndCountsEachTapOnce() throws Exception {
        open();
        row(R.id.category_settings_first_recyclerview, 0).performClick();
        waitFor(() -> secondLevelName(0).equals("Consumer Electronics"));
        row(R.id.category_settings_first_recyclerview, 1).performClick();
        waitFor(() -> secondLevelName(0).equals("Fasteners"));
        returnToTheScreen();
        assertEquals("Fasteners", secondLevelName(0));

        row(R.id.category_settings_2nd_recyclerview, 0).performClick();
        waitFor(() -> list(R.id.category_settings_3rd_recyclerview) != null && list(R.id.category_settings_3rd_recyclerview).getChildCount() == 1);
        returnToTheScreen();
        // One tap after a second return must move the count from 1 to 2 exactly, so the tap is
        // handled only once.
        row(R.id.category_settings_3rd_recyclerview, 0).performClick();
        waitFor(() -> countOfFirstLevel(1).equals("2 selected"));
    }

    @Test
    public void buyerConfirmKeepsTheChoiceOnTheServer() throws Exception {
        open();
        openThirdLevel(1, 0, 1);
        activity.findViewById(R.id.category_settings_third_layout).findViewById(R.id.category_settings_3rd_selected_txt).performClick();
        activity.findViewById(R.id.category_settings_title_confirm).performClick();
        String confirm = activity.getString(R.string.category_confirm);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && confirm.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the dialog saves and closes the screen; idle() runs the queued main-thread
        // work so isFinishing reflects it.
        saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        delivered.clear();
        // Reads the profile back from the server after the screen closed, showing the choice was
        // stored there.
        new ProfileFetcher(context, new ProfileListener() {
            @Override
            public void onProfileLoaded(Object data) {
                delivered.add(data);
            }
        }).loadProfile(false);
        waitFor(() -> delivered.size() == 1);
        ProfileData.SourceMatchData match = ((ProfileData) delivered.get(0)).getSourceMatch();
        assertEquals(2, match.getIndustryList().size()); // A, and B for the new interest
        assertEquals("221", match.getInterestingList().get(0).getCateId());
    }

    @Test
    public void confirmOnARecreatedScreenBeforeItsProfileDoesNothing() throws Exception {
        open();
        // recreate() builds a new activity instance, so the reference is replaced; confirm is
        // tapped at once, before the new screen has its profile, and must not finish it.
        controller.recreate();
        activity = controller.get();
        activity.findViewById(R.id.category_settings_title_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void visitorNeedsAChoiceAndSupplierIsAskedToSwitch() throws Exception {
        // Set before open() so the screen starts as a visitor; confirming with nothing picked
        // shows category_error_alert_1 and keeps the screen open.
        AppUtils.putPref(context, "identity", "visitor");
        open();
        activity.findViewById(R.id.category_settings_title_confirm).performClick();
        assertEquals(activity.getString(R.string.category_error_alert_1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());

        row(R.id.category_settings_first_recyclerview, 2).performClick(); // a visitor picks level 1 directly
        // The level-1 tap stores its code straight into AppConfig's selected keys, which is enough
        // for a visitor's confirm to finish the screen.
        assertEquals("C", AppConfig.getSelectedKeys());
        activity.findViewById(R.id.category_settings_title_confirm).performClick();
        assertTrue(activity.isFinishing());

        // Identity is read again on each confirm, so switching it to supplier mid-screen shows the
        // hard-coded toast text instead of saving.
        AppUtils.putPref(context, "identity", "supplier");
        activity.findViewById(R.id.category_settings_title_confirm).performClick();
        assertEquals("請切換為買家", ShadowToast.getTextOfLatestToast());
    }
}
