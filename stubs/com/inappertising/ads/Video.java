/*
 * Stand-in for the ad SDK's video ad callbacks, an outside ad service not rebuilt here.
 */
package com.inappertising.ads;

public class Video {
    public interface VideoAdListener {
        void onAdLoaded();

        void onClicked();

        void onDismiss();

        void onAdShowed();

        void onAdFailedToLoad(String message);
    }
}
