/*
 * Turns purchases and accumulated session time into Firebase events. trackPurchase logs a raw
 * purchase, then a pair of events for each registration window (1, 7, 14, 28, 90 days) the user is
 * still in, then a validated-purchase event and price-threshold events. onAppStart reports once
 * per instance each cumulative session-time threshold crossed since the last report. Both
 * threshold paths share sendStepsPassed, and init must run first because every other method reads
 * firebaseAnalytics or preferences.
 */
package games.my.mrgs.firebase.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import games.my.mrgs.firebase.MRGSFirebaseAnalytics;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class FirebaseAnalyticsImpl extends MRGSFirebaseAnalytics {

    /**
     * Window lengths are in seconds to match registerTime, which is compared against the current
     * epoch second.
     */
    private final static long DAY   = TimeUnit.DAYS.toSeconds(1);
    private final static long WEEK  = TimeUnit.DAYS.toSeconds(7);
    private final static long TWO_WEEKS = TimeUnit.DAYS.toSeconds(14);
    private final static long MONTH = TimeUnit.DAYS.toSeconds(28);
    private final static long THREE_MONTHS = TimeUnit.DAYS.toSeconds(90);
    private final static long HALF_HOUR = TimeUnit.MINUTES.toSeconds(30);
    private final static long ONE_HOUR     = TimeUnit.HOURS.toSeconds(1);
    private final static long TWO_HOURS     = TimeUnit.HOURS.toSeconds(2);
    private final static long THREE_HOURS     = TimeUnit.HOURS.toSeconds(3);


    private static final String allSessionKey   = "allSessionKey";
    private static final String RegisterTimeKey = "applicationRegisterTime";
    private static final String ServiceAppKey   = "MRGServiceApplication";

    private static final String FIRST_DAY_PURCHASE = "Purchases1D";
    private static final String UNIQUE_DAY_PURCHASE = "UniquePurchases1d";
    private static final String FIRST_WEEK_PURCHASE = "Purchases7D";
    private static final String UNIQUE_WEEK_PURCHASE = "UniquePurchases7d";
    private static final String FIRST_TWO_WEEKS_PURCHASE = "Purchases14D";
    private static final String UNIQUE_TWO_WEEKS_PURCHASE = "UniquePurchases14d";
    private static final String FIRST_MONTH_PURCHASE = "Purchases28D";
    private static final String UNIQUE_MONTH_PURCHASE = "UniquePurchases28d";
    private static final String THREE_MONTH_PURCHASE = "Purchases90D";
    private static final String UNIQUE_THREE_MONTH_PURCHASE = "UniquePurchases90d";

    private static final String EVENT_SESSIONS_TOTAL_TIME_30_MIN = "mrgs_cumulative_session_time_30min";
    private static final String EVENT_SESSIONS_TOTAL_TIME_60_MIN = "mrgs_cumulative_session_time_60min";
    private static final String EVENT_SESSIONS_TOTAL_TIME_120_MIN = "mrgs_cumulative_session_time_120min";
    private static final String EVENT_SESSIONS_TOTAL_TIME_180_MIN = "mrgs_cumulative_session_time_180min";
    private static final String LAST_REPORTED_TOTAL_SESSION_TIME_KEY = "games.my.mrgs.firebase:last_reported_total_session_time";
    private static final String VALID_PURCHASE = "mrgs_valid_inapp_purchase";
    private static final String VALID_PURCHASE_CURRENCY_DEFAULT = "USD";
    private static final String VALID_PURCHASE_CURRENCY_LOCAL = "currency_local";
    private static final String VALID_PURCHASE_PRICE_LOCAL = "price_local";
    private static final String VALID_PURCHASE_5_DOLLARS_PLUS = "mrgs_valid_inapp_5_dollars_plus";
    private static final String VALID_PURCHASE_10_DOLLARS_PLUS = "mrgs_valid_inapp_10_dollars_plus";
    private static final String VALID_PURCHASE_50_DOLLARS_PLUS = "mrgs_valid_inapp_50_dollars_plus";
    private static final String VALID_PURCHASE_100_DOLLARS_PLUS = "mrgs_valid_inapp_100_dollars_plus";
    private static final String VALID_PURCHASE_FIRST_PAYMENT = "is_first_payment";

    /**
     * Guards onAppStart so the session-time check runs at most once per instance, and so once per
     * process through the singleton.
     */
    private boolean isEventSessionsSent = false;
    private FirebaseAnalytics firebaseAnalytics;
    private SharedPreferences preferences;

    public void init(Context context) {

        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Opens the host's preferences file, which holds the register time, the running session
        // total and the last reported total.
        preferences = context.getSharedPreferences(ServiceAppKey, Context.MODE_PRIVATE);
    }

    private void trackTotalSession() {

        // The running total is read from the preferences; this class does not write it. Example: a
        // last reported value of 1200 s and a total of 4000 s pass the 1800 and 3600 steps, so the
        // 30 and 60 minute events are sent.
        long total = preferences.getLong(allSessionKey, 0L);
        sendStepsPassed(new double[]{HALF_HOUR, ONE_HOUR, TWO_HOURS, THREE_HOURS}, loadTotalSessionTime(), total,
                EVENT_SESSIONS_TOTAL_TIME_30_MIN, EVENT_SESSIONS_TOTAL_TIME_60_MIN,
                EVENT_SESSIONS_TOTAL_TIME_120_MIN, EVENT_SESSIONS_TOTAL_TIME_180_MIN);
        // Storing the total as the new baseline keeps a threshold from being sent again on the
        // next start; apply writes asynchronously.
        preferences.edit().putLong(LAST_REPORTED_TOTAL_SESSION_TIME_KEY, total).apply();
    }


    /**
     * Returns the session total that was last reported, 0 when none was.
     */
    private long loadTotalSessionTime() {

        return preferences.getLong(LAST_REPORTED_TOTAL_SESSION_TIME_KEY, 0L);
    }

    /**
     * Each check is true when registerTime is known and now is within its window.
     */
    boolean isFirstDayAfterRegistration(int registerTime) {

        return isWithin(registerTime, DAY);
    }

    boolean isFirstWeekAfterRegistration(int registerTime) {

        return isWithin(registerTime, WEEK);
    }

    boolean isFirstMonthAfterRegistration(int registerTime) {

        return isWithin(registerTime, MONTH);
    }

    boolean isThreeMonthAfterRegistration(int registerTime) {

        return isWithin(registerTime, THREE_MONTHS);
    }

    boolean isTwoWeeksAfterRegistration(int registerTime) {

        return isWithin(registerTime, TWO_WEEKS);
    }

    private boolean isWithin(int registerTime, long window) {
        // An unknown register time of -1 makes the difference larger than any window, so every
        // check is false. Example: registering 3 days ago gives 259200 s, which is inside WEEK
        // (604800) but not DAY (86400).
        return System.currentTimeMillis() / 1000 - registerTime < window;
    }

    public void sendEvent(String eventName, Map<String, Object> params) {
        Bundle bundle = new Bundle();
        // Every Number, including Integer and Long, is stored as a double; any other value, null
        // included, becomes its String.valueOf text, such as "null". A null map throws
        // NullPointerException.
        for (Map.Entry<String, Object> param : params.entrySet()) {
            Object value = param.getValue();
            if (value instanceof Number) {
                bundle.putDouble(param.getKey(), ((Number) value).doubleValue());
            } else {
                bundle.putString(param.getKey(), String.valueOf(value));
            }
        }
        sendEvent(eventName, bundle);
    }

    public void sendEvent(String eventName, Bundle params) {
        // firebaseAnalytics is null until init runs.
        firebaseAnalytics.logEvent(eventName, params);
    }

    /**
     * Returns the host's register time, -1 when there is none.
     */
    int getRegisterTime() {

        return preferences.getInt(RegisterTimeKey, -1);
    }

    public void onAppStart() {
        if (!isEventSessionsSent) {
            isEventSessionsSent = true;
            trackTotalSession();
        }
    }

    public void trackPurchase(String eventName, String productId, String currencyCode, double price, int quantity, boolean isFirstPayment) {

        Bundle purchase = new Bundle();
        purchase.putString("product_id", productId);
        purchase.putString("currency", currencyCode);
        purchase.putDouble("price", price);
        purchase.putInt("quantity", quantity);
        // The raw purchase event uses the caller's eventName and currency unchanged, unlike the
        // validated event below, which defaults the currency.
        sendEvent(eventName, purchase);
        int registerTime = getRegisterTime();
        // The windows nest, so a purchase two days after registration fires the 7, 14, 28 and 90
        // day events but not the 1 day one; each unique event fires only when isFirstPayment is
        // true.
        sendWindowEvents(isFirstDayAfterRegistration(registerTime), FIRST_DAY_PURCHASE, UNIQUE_DAY_PURCHASE, isFirstPayment);
        sendWindowEvents(isFirstWeekAfterRegistration(registerTime), FIRST_WEEK_PURCHASE, UNIQUE_WEEK_PURCHASE, isFirstPayment);
        sendWindowEvents(isTwoWeeksAfterRegistration(registerTime), FIRST_TWO_WEEKS_PURCHASE, UNIQUE_TWO_WEEKS_PURCHASE, isFirstPayment);
        sendWindowEvents(isFirstMonthAfterRegistration(registerTime), FIRST_MONTH_PURCHASE, UNIQUE_MONTH_PURCHASE, isFirstPayment);
        sendWindowEvents(isThreeMonthAfterRegistration(registerTime), THREE_MONTH_PURCHASE, UNIQUE_THREE_MONTH_PURCHASE, isFirstPayment);
        // The same price fills both the local price field and the threshold comparison.
        sendPurchase(currencyCode, price, productId, price, quantity, isFirstPayment);
    }

    private void sendWindowEvents(boolean inWindow, String eventName, String uniqueEventName, boolean isFirstPayment) {
        if (inWindow) {
            sendEvent(eventName, new Bundle());
            if (isFirstPayment) {
                sendEvent(uniqueEventName, new Bundle());
            }
        }
    }

    private void sendPurchase(String currencyCode, double localPrice, String productId, double price, int quantity, boolean isFirstPayment) {
        Bundle purchase = new Bundle();
        // A null or empty currency code is replaced by USD.
        purchase.putString(VALID_PURCHASE_CURRENCY_LOCAL, currencyCode == null || currencyCode.isEmpty() ? VALID_PURCHASE_CURRENCY_DEFAULT : currencyCode);
        purchase.putDouble(VALID_PURCHASE_PRICE_LOCAL, localPrice);
        purchase.putString("product_id", productId);
        purchase.putInt("quantity", quantity);
        purchase.putBoolean(VALID_PURCHASE_FIRST_PAYMENT, isFirstPayment);
        sendEvent(VALID_PURCHASE, purchase);
        sendValidPurchaseEvent(price);
    }

    private void sendValidPurchaseEvent(double localPrice) {
        // Starting from 0 counts every step up to the price, so a price of 12 fires the 5 and 10
        // events and a price of 100 fires all four; the thresholds compare the raw number whatever
        // its currency.
        sendStepsPassed(new double[]{5, 10, 50, 100}, 0, localPrice, VALID_PURCHASE_5_DOLLARS_PLUS,
                VALID_PURCHASE_10_DOLLARS_PLUS, VALID_PURCHASE_50_DOLLARS_PLUS, VALID_PURCHASE_100_DOLLARS_PLUS);
    }

    private void sendStepsPassed(double[] steps, double from, double to, String... events) {
        for (int i = 0; i < steps.length; i++) {
            // The range excludes from and includes to, so a step equal to the last reported value
            // is not sent twice, while a step reached exactly now is. events is read by the same
            // index as steps, so it needs at least steps.length names.
            if (steps[i] > from && steps[i] <= to) {
                sendEvent(events[i], new Bundle());
            }
        }
    }
}
