/*
 * Stand-in for the ad SDK's manager, an outside ad service not rebuilt here. A preload answers at
 * once through the listener: loaded when the device has a connected network, failed otherwise.
 * A show answers shown, then dismissed.
 */
package com.inappertising.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.inappertising.ads.ad.models.Ad;

public class SDKManager {
    private static Activity videoActivity;
    private static Activity interstitialActivity;
    private static Video.VideoAdListener videoListener;
    private static Interstitial.InterstitialListener interstitialListener;

    public static void createVideoAd(Activity activity) {
        videoActivity = activity;
    }

    public static void createInterstitialAd(Activity activity) {
        interstitialActivity = activity;
    }

    public static void setVideoListener(Video.VideoAdListener listener) {
        videoListener = listener;
    }

    public static void setInterstitialListener(Interstitial.InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void preloadVideoAd() {
        if (isConnected(videoActivity)) {
            videoListener.onAdLoaded();
        } else {
            videoListener.onAdFailedToLoad("no network connection");
        }
    }

    public static void preloadInterstitialAd() {
        if (isConnected(interstitialActivity)) {
            interstitialListener.onAdReady(new Ad());
        } else {
            interstitialListener.onAdReadyFailed(Interstitial.ErrorCode.NO_CONNECTION);
        }
    }

    public static void showVideoAd() {
        videoListener.onAdShowed();
        videoListener.onDismiss();
    }

    public static void showInterstitialAd() {
        Ad ad = new Ad();
        interstitialListener.onAdShow(ad);
        interstitialListener.onDismiss(ad);
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
