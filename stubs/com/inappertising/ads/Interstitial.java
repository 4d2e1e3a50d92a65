/*
 * Stand-in for the ad SDK's interstitial ad callbacks, an outside ad service not rebuilt here.
 */
package com.inappertising.ads;

import com.inappertising.ads.ad.models.Ad;

public class Interstitial {
    public enum ErrorCode {
        NO_CONNECTION
    }

    public interface InterstitialListener {
        void onOptLoadFailed(ErrorCode code);

        void onAdReady(Ad ad);

        void onAdReadyFailed(ErrorCode code);

        void onAdShow(Ad ad);

        void onAdClick(Ad ad);

        void onDismiss(Ad ad);
    }
}
