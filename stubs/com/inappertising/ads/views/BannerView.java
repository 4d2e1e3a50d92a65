/*
 * Stand-in for the ad SDK's banner view, an outside ad service not rebuilt here: a loaded banner
 * is a solid placeholder 50dp high, and a destroyed one draws nothing.
 */
package com.inappertising.ads.views;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.inappertising.ads.ad.AdParameters;

public class BannerView extends View {
    public BannerView(Context context) {
        super(context);
    }

    public void loadAd(AdParameters parameters) {
        Log.i("BannerView", "banner loaded for " + parameters.toMap());
        setBackgroundColor(Color.rgb(255, 170, 0));
        setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
        requestLayout();
    }

    public void destroy() {
        setBackground(null);
        setMinimumHeight(0);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }
}
