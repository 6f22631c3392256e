/*
 * Checks what reaches Firebase by reading the Android log under the "FirebaseAnalytics" tag, where
 * logEvent writes "name params". Each test seeds the host preferences, then calls start() to
 * imitate a fresh process over the same stored data. This shows which session milestones and
 * purchase events are sent, and which are sent only once.
 */
package games.my.mrgs.analytics.internal;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import games.my.mrgs.firebase.MRGSFirebaseAnalytics;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsImplTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private final SharedPreferences host = activity.getSharedPreferences("MRGServiceApplication", 0);

    // As a new app process: a new Firebase module instance over the same preferences.
    private AnalyticsImpl start() {
        // Clearing the singleton's static field makes getInstance build a new module, while the
        // preferences of the shared activity persist across calls.
        ReflectionHelpers.setStaticField(MRGSFirebaseAnalytics.class, "instance", null);
        // Clearing the log first means sent() sees only what this start and later calls produce.
        ShadowLog.clear();
        AnalyticsImpl analytics = new AnalyticsImpl();
        analytics.start(activity);
        return analytics;
    }

    /**
     * The name is everything before the first space, because messages have the form "name params".
     */
    private static List<String> sent(boolean namesOnly) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .map(log -> namesOnly ? log.msg.split(" ")[0] : log.msg).toList();
    }

    @Test
    public void eventsReachFirebaseInMapAndBundleForm() {
        start().sendEvent("level_up", Map.of("level", 3));
        Bundle params = new Bundle();
        params.putString("screen", "shop");
        MRGSFirebaseAnalytics.getInstance().sendEvent("screen_view", params);
        // The Map value 3 is expected to arrive in the Bundle as 3.0.
        assertEquals(List.of("level_up Bundle[{level=3.0}]", "screen_view Bundle[{screen=shop}]"), sent(false));
    }

    @Test
    public void sessionMilestonesAreSentOnce() {
        // 65 minutes passes the 30 and 60 thresholds, so the second start must send nothing and
        // 125 minutes adds only the 120 milestone.
        host.edit().putLong("allSessionKey", 65 * 60).commit();
        start();
        assertEquals(List.of("mrgs_cumulative_session_time_30min", "mrgs_cumulative_session_time_60min"), sent(true));
        start();
        assertEquals(List.of(), sent(true));
        host.edit().putLong("allSessionKey", 125 * 60).commit();
        start();
        assertEquals(List.of("mrgs_cumulative_session_time_120min"), sent(true));
    }

    @Test
    public void purchaseSendsWindowValidAndDollarsPlusEvents() {
        // Registered two days ago, so the purchase falls inside the 7, 14, 28 and 90 day windows;
        // 12.99 EUR is expected to clear the 5 and 10 dollar thresholds.
        host.edit().putInt("applicationRegisterTime", (int) (System.currentTimeMillis() / 1000) - 2 * 86400).commit();
        AnalyticsImpl analytics = start();
        analytics.trackPurchase("gems", "12.99", "EUR", 1);
        assertEquals(List.of("purchase", "Purchases7D", "UniquePurchases7d", "Purchases14D", "UniquePurchases14d",
                "Purchases28D", "UniquePurchases28d", "Purchases90D", "UniquePurchases90d", "mrgs_valid_inapp_purchase",
                "mrgs_valid_inapp_5_dollars_plus", "mrgs_valid_inapp_10_dollars_plus"), sent(true));
        // Index 9 is mrgs_valid_inapp_purchase, following purchase and the eight window events.
        String valid = sent(false).get(9);
        assertTrue(valid, valid.contains("currency_local=EUR") && valid.contains("is_first_payment=true"));
        ShadowLog.clear();
        analytics.trackPurchase("gems", "12.99", "EUR", 1);
        assertTrue(sent(false).get(5).contains("is_first_payment=false"));
        host.edit().remove("applicationRegisterTime").commit();
        // With no registration time, no window events are expected, and a null currency is
        // reported as USD.
        start().trackPurchase("gems", "1", null, 1);
        assertEquals(List.of("purchase", "mrgs_valid_inapp_purchase"), sent(true));
        assertTrue(sent(false).get(1).contains("currency_local=USD"));
    }
}
