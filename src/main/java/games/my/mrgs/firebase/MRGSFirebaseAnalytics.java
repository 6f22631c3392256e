/*
 * Holds one lazily created, process-wide analytics instance behind an abstract API with Map and
 * Bundle overloads of sendEvent, so concurrent first calls still share a single
 * FirebaseAnalyticsImpl.
 */
package games.my.mrgs.firebase;

import android.os.Bundle;

import games.my.mrgs.firebase.internal.FirebaseAnalyticsImpl;

import java.util.Map;

public abstract class MRGSFirebaseAnalytics {

    protected static String TAG = "MRGSFirebaseAnalytics";
    private static volatile MRGSFirebaseAnalytics instance;

    /**
     * Returns the one instance, a FirebaseAnalyticsImpl created on first use.
     */
    public static MRGSFirebaseAnalytics getInstance() {

        if (instance == null) {
            synchronized (MRGSFirebaseAnalytics.class) {
                // The second null check stops a thread that waited on the lock from replacing the
                // instance another thread has just made; volatile makes that write visible.
                if (instance == null) {
                    instance = new FirebaseAnalyticsImpl();
                }
            }
        }
        return instance;
    }

    public abstract void sendEvent(String eventName, Bundle event);
    public abstract void sendEvent(String eventName, Map<String, Object> event);


}
