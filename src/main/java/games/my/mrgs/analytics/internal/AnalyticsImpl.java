/*
 * Forwards app-level analytics to the shared Firebase singleton and adds a per-device
 * first-purchase flag kept in its own preferences file. start must run before trackPurchase,
 * because it creates the preferences handle and initializes Firebase; sendEvent only needs the
 * Firebase side initialized.
 */
package games.my.mrgs.analytics.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import games.my.mrgs.firebase.MRGSFirebaseAnalytics;
import games.my.mrgs.firebase.internal.FirebaseAnalyticsImpl;

import java.util.Map;

public final class AnalyticsImpl {

    private static final String PREFERENCES_NAME = "games.my.mrgs.analytics";
    private static final String HAS_PURCHASED_KEY = "has_purchased";
    private static final String PURCHASE_EVENT = "purchase";

    /**
     * The cast holds because getInstance only ever creates a FirebaseAnalyticsImpl, and it runs
     * when this object is constructed.
     */
    private final FirebaseAnalyticsImpl firebase = (FirebaseAnalyticsImpl) MRGSFirebaseAnalytics.getInstance();
    private SharedPreferences preferences;

    /**
     * Hands the event on to the Firebase module.
     */
    public void sendEvent(String eventName, Map<String, Object> params) {
        firebase.sendEvent(eventName, params);
    }

    /**
     * Hands the purchase on; only the first one on this device is a first payment.
     */
    public void trackPurchase(String productId, String price, String currencyCode, int quantity) {

        // Reading the flag before writing it means only the call that finds it unset reports a
        // first payment; every later call sees true.
        boolean isFirstPayment = !preferences.getBoolean(HAS_PURCHASED_KEY, false);
        preferences.edit().putBoolean(HAS_PURCHASED_KEY, true).apply();
        // Double.parseDouble throws NumberFormatException when the price string is not numeric,
        // for example "abc".
        firebase.trackPurchase(PURCHASE_EVENT, productId, currencyCode, Double.parseDouble(price), quantity, isFirstPayment);
    }

    private String getGoogleOrderId(String orderId) {
        return "";
    }

    public void start(Activity activity) {
        Context context = activity.getApplicationContext();
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        firebase.init(context);
        firebase.onAppStart();
    }
}
