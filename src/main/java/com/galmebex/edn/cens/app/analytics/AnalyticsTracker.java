/*
 * Sends Google Analytics screen-view and event hits, each time getting a tracker for the fixed
 * primary ID from the shared GoogleAnalytics instance and sending one hit. When the static
 * secondary ID is not empty, the same hit also goes to a second tracker, whose screen name is "/"
 * plus the path prefix plus the page name. The two static fields are the only state the methods
 * share. Any Exception thrown while building or sending a hit is caught and only logged, so
 * analytics failures do not reach the calling screen.
 */
package com.galmebex.edn.cens.app.analytics;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTracker {

    private static final String trackingId = "UA-XXXXXXXX-X";
    /**
     * An empty value turns off the second report in both trackPageView and trackEvent; they
     * compare against "" with equals, so null here would throw and be swallowed by their catch
     * blocks.
     */
    private static String secondaryTrackingId = "";
    /**
     * Inserted between the leading "/" and the page name for the secondary tracker only: prefix
     * "app/" and page "home" give "/app/home".
     */
    private static String pathPrefix = "";

    public static String getSecondaryTrackingId() {
        return secondaryTrackingId;
    }

    public static String getPathPrefix() {
        return pathPrefix;
    }

    /**
     * 統計頁面瀏覽
     */
    public static void trackPageView(Context context, String pageName) {
        // The catch below covers both trackers, so if the primary send throws, the secondary hit
        // is skipped as well.
        try {
            // Get tracker.
            Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(trackingId);
            tracker.setScreenName(pageName);
            // Ad-ID collection is enabled on every tracker this method creates, before its hit is
            // sent.
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

            // also report to the secondary tracker when one is set
            if (!getSecondaryTrackingId().equals("")) {
                Tracker tracker2 = GoogleAnalytics.getInstance(context).newTracker(getSecondaryTrackingId());
                // The primary tracker gets the page name unchanged, while this one gets it with
                // the leading slash and prefix.
                tracker2.setScreenName("/" + getPathPrefix() + pageName);
                tracker2.enableAdvertisingIdCollection(true);
                tracker2.send(new HitBuilders.ScreenViewBuilder().build());
            }

            Log.d("GATools", "GA PageView: " + pageName);
        } catch (Exception e) {
            Log.d("GATools", "screenListener e :" + e.toString());
        }
    }

    /**
     * 統計事件
     */
    public static void trackEvent(Context context, String category,String action,String label, String pageName) {
        try {
            // Get tracker.
            Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(trackingId);
            // The screen name is set before the event is sent, so the event is attributed to that
            // page.
            tracker.setScreenName(pageName);
            tracker.enableAdvertisingIdCollection(true);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label).build());

            // Same gate as in trackPageView: the event is repeated on the second tracker only when
            // its ID is not empty.
            if (!getSecondaryTrackingId().equals("")) {
                Tracker tracker2 = GoogleAnalytics.getInstance(context).newTracker(getSecondaryTrackingId());
                tracker2.setScreenName("/" + getPathPrefix() + pageName);
                tracker2.enableAdvertisingIdCollection(true);
                tracker2.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label).build());
            }

            // Logged only after both sends returned without an exception.
            Log.d("GATools", "GA EventTracker : [ pageView: " + pageName + "  category: " + category + ", action: " + action + ", label: " + label + "]");
        } catch (Exception e) {
            Log.d("GATools", "eventListener e :" + e.toString());
        }
    }
}
