package games.my.mrgs.analytics.internal;

import android.app.Activity;

import java.util.Map;

public final class AnalyticsImpl {

    /**
     * Empty body, so events sent here are dropped whatever the name or params.
     */
    public void sendEvent(String eventName, Map<String, Object> params) {
    }

    /**
     * Empty body; price, currency and quantity are accepted and then discarded.
     */
    public void trackPurchase(String productId, String price, String currencyCode, int quantity) {

    }

    private String getGoogleOrderId(String orderId) {
        // Always returns an empty string, whatever orderId is passed.
        return "";
    }

    public void start(Activity activity) {
    }
}
