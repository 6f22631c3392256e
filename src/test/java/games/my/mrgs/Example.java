/*
 * Seeds the preferences a host app would have written, with a registration time three days back
 * and 75 minutes of total session time. It then starts analytics, sends one event as a Map and one
 * as a Bundle, and tracks a purchase in euros.
 */
package games.my.mrgs;

import android.app.Activity;
import android.os.Bundle;

import games.my.mrgs.analytics.internal.AnalyticsImpl;
import games.my.mrgs.firebase.MRGSFirebaseAnalytics;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The example: writes the host's data as the host would, then calls the library as an app does.
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Mode 0 is private mode. The registration time is stored as an int of epoch seconds.
        // allSessionKey is 75 × 60 = 4500, which is minutes counted in seconds, matching the
        // tests' minute-named milestones.
        activity.getSharedPreferences("MRGServiceApplication", 0).edit()
                .putInt("applicationRegisterTime", (int) (System.currentTimeMillis() / 1000) - 3 * 86400)
                .putLong("allSessionKey", 75 * 60).commit();
        AnalyticsImpl analytics = new AnalyticsImpl();
        analytics.start(activity);
        analytics.sendEvent("level_up", Map.of("level", 3));
        Bundle params = new Bundle();
        params.putString("screen", "shop");
        MRGSFirebaseAnalytics.getInstance().sendEvent("screen_view", params);
        analytics.trackPurchase("gems", "12.99", "EUR", 1);
    }
}
