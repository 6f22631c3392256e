package games.my.mrgs.firebase;

import android.os.Bundle;

import java.util.Map;

public abstract class MRGSFirebaseAnalytics {

    protected static String TAG = "MRGSFirebaseAnalytics";
    /**
     * Volatile, so once a value is written every thread reads it.
     */
    private static volatile MRGSFirebaseAnalytics instance;

    /**
     * Returns null in every case and never reads instance, so callers must handle null.
     */
    public static MRGSFirebaseAnalytics getInstance() {

        return null;
    }

    /**
     * Two overloads; Map payloads are separate from Bundle payloads, and each subclass implements
     * both.
     */
    public abstract void sendEvent(String eventName, Bundle event);
    public abstract void sendEvent(String eventName, Map<String, Object> event);


}
