/*
 * Stand-in for the ad SDK's event tracker, an outside tracking service not rebuilt here: it logs
 * each event's name and parameters.
 */
package com.inappertising.ads.tracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class ModernTracker {
    public enum TrackEvent {
        CONVERSION
    }

    private static final ModernTracker INSTANCE = new ModernTracker();

    public static ModernTracker getInstance(Context context) {
        return INSTANCE;
    }

    public void sendEvent(TrackEvent event, Map<String, String> parameters) {
        sendEvent(event.name(), parameters);
    }

    public void sendEvent(String event, Map<String, String> parameters) {
        Log.i("ModernTracker", event + " " + parameters);
    }
}
