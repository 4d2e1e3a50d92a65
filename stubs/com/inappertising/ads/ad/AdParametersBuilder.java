/*
 * Stand-in for the ad SDK's request parameters builder, an outside ad service not rebuilt here.
 */
package com.inappertising.ads.ad;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AdParametersBuilder {
    private final Map<String, String> parameters = new HashMap<String, String>();

    public static AdParametersBuilder createTypicalBuilder(Context context) {
        AdParametersBuilder builder = new AdParametersBuilder();
        builder.parameters.put("app", context.getPackageName());
        return builder;
    }

    public AdParameters build() {
        return new AdParameters(new HashMap<String, String>(parameters));
    }
}
