/*
 * Stand-in for the ad and tracking SDK's analytics start, an outside ad service not rebuilt here.
 */
package com.inappertising.ads;

import android.content.Context;
import android.util.Log;

public class ExternalAnalyticsManager {
    public static void initAllMetrics(Context context) {
        Log.i("ExternalAnalytics", "metrics started for " + context.getPackageName());
    }
}
