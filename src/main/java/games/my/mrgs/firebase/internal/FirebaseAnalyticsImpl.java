package games.my.mrgs.firebase.internal;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class FirebaseAnalyticsImpl {

    /**
     * Windows in seconds from DAY to THREE_MONTHS, e.g. WEEK = 7 * 86400 = 604800. MONTH is 28
     * days, matching the Purchases28D key, not a calendar month.
     */
    private final static long DAY   = TimeUnit.DAYS.toSeconds(1);
    private final static long WEEK  = TimeUnit.DAYS.toSeconds(7);
    private final static long TWO_WEEKS = TimeUnit.DAYS.toSeconds(14);
    private final static long MONTH = TimeUnit.DAYS.toSeconds(28);
    private final static long THREE_MONTHS = TimeUnit.DAYS.toSeconds(90);
    /**
     * Cumulative session-time steps, e.g. TWO_HOURS = 7200 seconds, paired with the 30/60/120/180
     * minute event names.
     */
    private final static long HALF_HOUR = TimeUnit.MINUTES.toSeconds(30);
    private final static long ONE_HOURS     = TimeUnit.HOURS.toSeconds(1);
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
    /**
     * Preference key used by loadTotalSessionTime for the last reported session total.
     */
    private static final String LAST_REPORTED_TOTAL_SESSION_TIME_KEY = "games.my.mrgs.firebase:last_reported_total_session_time";
    private static final String VALID_PURCHASE = "mrgs_valid_inapp_purchase";
    /**
     * Currency used when the purchase event carries no local currency.
     */
    private static final String VALID_PURCHASE_CURRENCY_DEFAULT = "USD";
    private static final String VALID_PURCHASE_CURRENCY_LOCAL = "currency_local";
    private static final String VALID_PURCHASE_PRICE_LOCAL = "price_local";
    private static final String VALID_PURCHASE_5_DOLLARS_PLUS = "mrgs_valid_inapp_5_dollars_plus";
    private static final String VALID_PURCHASE_10_DOLLARS_PLUS = "mrgs_valid_inapp_10_dollars_plus";
    private static final String VALID_PURCHASE_50_DOLLARS_PLUS = "mrgs_valid_inapp_50_dollars_plus";
    private static final String VALID_PURCHASE_100_DOLLARS_PLUS = "mrgs_valid_inapp_100_dollars_plus";
    private static final String VALID_PURCHASE_FIRST_PAYMENT = "is_first_payment";

    /**
     * Set once by onAppStart so trackTotalSession runs only on the first call per instance, not on
     * each later start.
     */
    private boolean isEventSessionsSent = false;

    void init(Context context) {

    }

    private void trackTotalSession() {

    }


    /**
     * Returns 0 in every case, so callers see no stored session time.
     */
    private long loadTotalSessionTime() {

        return 0L;
    }

    /**
     * Every registration-window check returns false as written, whatever registerTime is.
     */
    boolean isFirstDayAfterRegistration(int registerTime) {

        return false;
    }

    boolean isFirstWeekAfterRegistration(int registerTime) {

        return false;
    }

    boolean isFirstMonthAfterRegistration(int registerTime) {

        return false;
    }

    boolean isThreeMonthAfterRegistration(int registerTime) {

        return false;
    }

    boolean isTwoWeeksAfterRegistration(int registerTime) {

        return false;
    }

    public void sendEvent(String eventName, Map<String, Object> params) {
    }

    public void sendEvent(String eventName, Bundle params) {
    }

    /**
     * Returns -1 in every case, so no registration time is ever reported.
     */
    int getRegisterTime() {

        return -1;
    }

    void onAppStart() {
        // Flag is set before trackTotalSession runs, so a second call is skipped even if tracking
        // throws; the check is not synchronized across threads.
        if (!isEventSessionsSent) {
            isEventSessionsSent = true;
            trackTotalSession();
        }
    }

    void trackPurchase(String eventName, String productId, String currencyCode, double price, int quantity, boolean isFirstPayment) {

    }

    private void sendPurchase(String currencyCode, double local, String productId, double price, int quantity, boolean isFirstPayment) {
    }

    private void sendValidPurchaseEvent(double localPrice) {
    }
}
