/*
 * Runs each API loader against a local MockWebServer that answers by path ending. It then waits in
 * real time, idling the Robolectric main looper, until the loader's listener stores a result in
 * delivered and enough requests have arrived. Each test sets the cens.server system property to
 * the server's root before calling the loader, and tearDown clears it and stops the server. The
 * assertions check which reply keys reach which model getters, that a dropped connection still
 * answers the category listener, and that a reply lacking required keys gives no callback.
 */
package com.galmebex.edn.cens.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galmebex.edn.cens.app.model.BuyerInquiryListData;
import com.galmebex.edn.cens.app.model.InquiryDetail;
import com.galmebex.edn.cens.app.model.LoginData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * Loaders against a local endpoint: a reply shaped as the loader parses it reaches the listener
 * as a filled model; a reply missing a required key gives no callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiLoadersTest {
    /**
     * Body for the server-time request; the inquiry list test waits for two requests, this one and
     * the list itself.
     */
    private static final String TIME = "{\"status\":\"OK\",\"time\":\"20240501120000\"}";
    /**
     * Envelope fields without braces, spliced in after "{" so every reply body carries the same
     * status, statusText and appId.
     */
    private static final String ENVELOPE = "\"status\":\"OK\",\"statusText\":\"done\",\"appId\":\"censapp_a\"";

    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Last value a listener handed over; it stays null until a callback runs, which both await and
     * the no-callback test rely on.
     */
    private Object delivered;

    @After
    public void tearDown() throws Exception {
        // Cleared so a later test never points at a server that has been shut down.
        System.clearProperty("cens.server");
        server.shutdown();
    }

    /** Answers each path ending with a key of replies by its value, anything else with 404. */
    private void serve(final Map<String, String> replies) throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                for (Map.Entry<String, String> reply : replies.entrySet()) {
                    // Only the end of the path is compared, so any prefix before the endpoint's
                    // file name still matches; entries are tried in the TreeMap's sorted key
                    // order.
                    if (request.getPath().endsWith(reply.getKey())) {
                        return new MockResponse().setBody(reply.getValue());
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty("cens.server", server.url("/").toString());
    }

    private void await(int requests) throws Exception {
        // At most 1500 rounds of 10 ms, about 15 s; the loop ends once something was delivered and
        // at least requests requests reached the server. It never fails by itself, so a timeout
        // shows up in the assertions afterwards. With requests 0 only the delivery counts.
        for (int i = 0; i < 1500 && (delivered == null || server.getRequestCount() < requests); i++) {
            Thread.sleep(10);
            // Runs whatever the loader posted to the main thread, such as the listener call.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loginReplyReachesListener() throws Exception {
        Map<String, String> replies = new TreeMap<>();
        replies.put("/auth/login.jsp", "{" + ENVELOPE + ",\"data\":{\"buyId\":\"a1b2\",\"buyIdData\":\"0123456789abcdef\","
                + "\"accountType\":\"1\",\"finish\":\"1\",\"contactName\":\"Ann\",\"isact\":\"Y\"}}");
        serve(replies);

        new LoginRequest(context, new LoginCallback() {
            @Override
            public void onLoginLoaded(Object data) {
                delivered = data;
            }
        }).login("ann@example.com", "secret", "device", false);
        await(1);

        LoginData login = (LoginData) delivered;
        assertEquals("OK", login.getStatus());
        assertEquals("a1b2", login.getData().getBuyId());
        assertEquals("0123456789abcdef", login.getData().getBuyIdData());
        // The reply sets both accountType and finish to "1", so this assertion does not tell which
        // of the two getRegistrationStatus reads.
        assertEquals("1", login.getData().getRegistrationStatus());
    }

    @Test
    public void inquiryPageReachesListenerAfterServerTime() throws Exception {
        Map<String, String> replies = new TreeMap<>();
        replies.put("/getTime.jsp", TIME);
        replies.put("/buyer/inqlist.jsp", "{" + ENVELOPE + ",\"result_num\":\"11\",\"psize\":\"2\",\"data\":[{\"inquiryId\":\"7\","
                + "\"subject\":\"Bolts\",\"content\":\"Need 500\",\"cTime\":\"2024-05-01\",\"rTime\":\"\",\"isRead\":\"N\","
                + "\"inq_type\":\"1\",\"replyCount\":\"0\",\"buyerisRead\":\"N\",\"supplierisRead\":\"Y\","
                + "\"product\":[{\"prd_id\":\"P9\",\"name\":\"Bolt\",\"photo\":\"http://img/p9.png\"}],"
                + "\"supplier\":{\"companyId\":\"S3\",\"companyName\":\"Acme\",\"photo\":\"http://img/s3.png\"}}]}");
        serve(replies);

        new BuyerInquiryLoader(context, new CallbackListener() {
            @Override
            public void onResult(Object result) {
                delivered = result;
            }
        }).searchBuyerInquiries("", "", "1", false);
        // Two requests: the server time, then the list.
        await(2);

        BuyerInquiryListData page = (BuyerInquiryListData) delivered;
        // getTotalPages returns the psize value ("2"), not result_num (11).
        assertEquals("2", page.getTotalPages());
        assertEquals("Bolts", page.getInquiries().get(0).getSubject());
        assertEquals("http://img/p9.png", page.getInquiries().get(0).getProductList().get(0).getPhoto());
        assertEquals("Acme", page.getInquiries().get(0).getSupplier().getCompanyName());
    }

    @Test
    public void inquiryDetailFillsNestedModel() throws Exception {
        Map<String, String> replies = new TreeMap<>();
        replies.put("/buyer/inq.jsp", "{" + ENVELOPE + ",\"data\":{\"inquiryId\":\"7\",\"subject\":\"Bolts\",\"content\":\"Need 500\","
                + "\"country\":\"June\",\"address_country\":\"Taiwan\",\"email\":\"ann@example.com\",\"amount\":\"500\",\"hedge\":\"\","
                + "\"relationQuestion\":[{\"id\":\"2\",\"name\":\"Price\"}],\"cTime\":\"2024-05-01\","
                + "\"reply\":[{\"content\":\"Sure\",\"SENDER\":\"Acme\",\"RECEIVER\":\"Ann\",\"rTime\":\"2024-05-02\",\"SNID\":\"1\","
                + "\"senderId\":\"S3\",\"buyId\":\"B1\",\"supId\":\"S3\"}],\"attach\":\"\","
                + "\"product\":[{\"id\":\"P9\",\"name\":\"Bolt\",\"companyName\":\"Acme\",\"photo\":\"http://img/p9.png\",\"model\":\"M8\"}],"
                + "\"buyer\":{\"buyId\":\"B1\",\"companyName\":\"Ann Co\",\"contactName\":\"Ann\",\"bcard\":[\"http://img/c1.png\"],"
                + "\"email\":\"ann@example.com\"},\"supplier\":{\"companyId\":\"S3\",\"companyName\":\"Acme\",\"photo\":\"http://img/s3.png\"}}}");
        serve(replies);

        new InquiryLoader(context, new InquiryListener() {
            @Override
            public void onInquiryLoaded(Object data) {
                delivered = data;
            }
        }).loadInquiry("https://www.trade-portal.example/v1/api/buyer/inq.jsp", "7", false);
        await(1);

        // The detail getters read keys other than their names: getTitle gives subject, getMessages
        // the reply array with rTime as its time, getModelName the product's model, and the
        // buyer's getName its contactName rather than companyName.
        InquiryDetail.InquiryDetailData inquiry = ((InquiryDetail) delivered).getData();
        assertEquals("Bolts", inquiry.getTitle());
        assertEquals("2024-05-02", inquiry.getMessages().get(0).getTime());
        assertEquals("M8", inquiry.getProducts().get(0).getModelName());
        assertEquals("Ann", inquiry.getBuyer().getName());
        assertEquals("http://img/c1.png", inquiry.getBuyer().getBcards().get(0));
        assertEquals("Acme", inquiry.getSupplier().getName());
    }

    @Test
    public void failedCategoryCheckAnswersNoUpdate() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST); // no reply comes
            }
        });
        server.start();
        System.setProperty("cens.server", server.url("/").toString());

        new CategoryApi(context, new CategoryUpdateListener() {
            @Override
            public void onUpdateChecked(boolean isUpdated) {
                delivered = isUpdated;
            }
        }).getCategoryAll("", false);
        // await(0) ends as soon as delivered is set; the socket closes before any response, and
        // the assertion below requires that the listener is still called, with false.
        await(0);

        assertEquals(Boolean.FALSE, delivered);
    }

    @Test
    public void replyMissingRequiredKeyGivesNoCallback() throws Exception {
        Map<String, String> replies = new TreeMap<>();
        // Same reply as the login test, but data lacks accountType, finish, contactName and isact.
        replies.put("/auth/login.jsp", "{" + ENVELOPE + ",\"data\":{\"buyId\":\"a1b2\",\"buyIdData\":\"0123456789abcdef\"}}");
        serve(replies);

        new LoginRequest(context, new LoginCallback() {
            @Override
            public void onLoginLoaded(Object data) {
                delivered = data;
            }
        }).login("ann@example.com", "secret", "device", false);
        // delivered stays null here, so await runs all 1500 rounds (about 15 s) before the checks.
        await(1);

        // One request shows the loader did call the server, so the null below comes from handling
        // the reply, not from a call never made.
        assertEquals(1, server.getRequestCount());
        assertNull(delivered);
    }
}
