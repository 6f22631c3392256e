// Stand-in for Firebase Analytics, which no registry here serves: only the members this library calls;
// logEvent writes each event, with its params, to the Android log under one tag.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    /**
     * This stub returns a new object on every call, unlike Firebase, whose getInstance returns one
     * shared instance.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
