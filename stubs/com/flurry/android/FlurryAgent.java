// Stand-in for the Flurry analytics service (not on this host); see README.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics service, which this host does not have: it only logs the
 * session's start and end, and sends nothing.
 */
public final class FlurryAgent {
    public static void onStartSession(Context context, String apiKey) {
        Log.d("FlurryAgent", "session started");
    }

    public static void onEndSession(Context context) {
        Log.d("FlurryAgent", "session ended");
    }
}
