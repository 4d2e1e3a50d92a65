package com.dravenix.airhockey;

import android.support.multidex.MultiDexApplication;

import com.inappertising.ads.ExternalAnalyticsManager;

/**
 * Custom Application class that initializes the external analytics metrics.
 */
public class MyApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        // The superclass call must come first so multidex setup runs before the analytics code
        // loads its classes.
        super.onCreate();
        ExternalAnalyticsManager.initAllMetrics(this);
    }
}
