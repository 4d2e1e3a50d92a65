/*
 * Bridges a Unity game to an ad SDK and its event tracker through static methods that take the
 * caller's Activity, with most of the work posted through runOnUiThread. INIT registers video and
 * interstitial listeners whose callbacks write the shared static state fields, and the preload and
 * show methods read those fields to decide whether to request an ad, show it or skip. Some video
 * callbacks report back to a Unity object named "AdSDK" through UnitySendMessage. Banners live in
 * one full-screen overlay frame and are found again by fixed view ids, so the create, destroy and
 * visibility calls all act on the same views. INIT must run first, since only its listeners ever
 * move a state to ready.
 */
package com.dravenix.airhockey;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.inappertising.ads.Interstitial;
import com.inappertising.ads.SDKManager;
import com.inappertising.ads.Video;
import com.inappertising.ads.ad.AdParametersBuilder;
import com.inappertising.ads.ad.models.Ad;
import com.inappertising.ads.tracking.ModernTracker;
import com.inappertising.ads.views.BannerView;
import com.unity3d.player.UnityPlayer;

public class SDKProxyNew {

    // Ad states: 1 = loading, 2 = failed, 3 = ready, 4 = shown
    public static  int videoState = 0;
    /**
     * Both states start at 0, which neither preload check treats as busy, so the first preload
     * request always goes through.
     */
    public static  int interstitialState = 0;

    /**
     * Fixed ids let later calls find the banner and its frame with findViewById instead of holding
     * references; another view with the same id in the activity would be found in their place.
     */
    private static final int BANNER_ID = 841245421;
    private static final int LAYOUT_ID = 974124142;

    /**
     * Goes through runOnUiThread so that callers on any thread end the activity on its UI thread.
     */
    public static void finish(Activity activity)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                activity.finish();
            }
        });
    }

    public static void INIT(Activity activity)
    {
        Log.d("SDKProxy", "SDK android start init");

        Log.d("SDKProxy", "Create Video Ad");

        SDKManager.createVideoAd(activity);

        // Video callbacks move videoState: loaded to 3, failed to 2, shown to 4, with the shown
        // state also sent to Unity as "4". Dismiss leaves the state as it is and only tells Unity
        // the video finished.
        SDKManager.setVideoListener(new Video.VideoAdListener() {

            @Override
            public void onAdLoaded() {
                Log.d("SDKProxy", "Video: onAdLoaded" );
                videoState = 3;
            }


            @Override
            public void onClicked() {
                Log.d("SDKProxy", "VIDEO: onClicked" );
            }

            @Override
            public void onDismiss() {
                Log.d("SDKProxy", "Video: onDismiss" );
                UnityPlayer.UnitySendMessage("AdSDK", "OnVideoFinished", "");
            }

            @Override
            public void onAdShowed() {
                Log.d("SDKProxy", "Video: onAdShowed" );
                videoState = 4;
                UnityPlayer.UnitySendMessage("AdSDK", "VideoStateUpdate", String.valueOf(videoState) );
            }

            @Override
            public void onAdFailedToLoad(String message) {
                Log.d("SDKProxy", "Video: onAdFailedToLoad" );
                videoState = 2;
            }
        });

        Log.d("SDKProxy", "Create Interstitial Ad");

        SDKManager.createInterstitialAd(activity);
        // Interstitial callbacks: ready sets 3, both failure callbacks set 2, shown sets 4; click
        // and dismiss change nothing, so the state stays 4 after a show until the next preload.
        SDKManager.setInterstitialListener(new Interstitial.InterstitialListener() {
            @Override
            public void onOptLoadFailed(Interstitial.ErrorCode code) {
                Log.d("SDKProxy", "Interstitial: onOptLoadFailed" );
                interstitialState = 2;
            }
            @Override
            public void onAdReady(Ad ad) {
                Log.d("SDKProxy", "Interstitial: onAdReady" );
                interstitialState = 3;
            }
            @Override
            public void onAdReadyFailed(Interstitial.ErrorCode code) {
                Log.d("SDKProxy", "Interstitial: onAdReadyFailed" );
                interstitialState = 2;
            }
            @Override
            public void onAdShow(Ad ad) {
                Log.d("SDKProxy", "Interstitial: onAdShow" );
                interstitialState = 4;
            }
            @Override
            public void onAdClick(Ad ad) {
                Log.d("SDKProxy", "Interstitial: onAdClick" );

            }
            @Override
            public void onDismiss(Ad ad) {
                Log.d("SDKProxy", "Interstitial: onDismiss" );
            }
        });
    }

    public static void PreloadVideoAd(Activity activity)
    {
        Log.d("SDKProxy", "Video: PreloadVideoAd" );

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // A request is skipped while loading (1) or ready (3); from 0, 2 after a failure
                // or 4 after a show, a new load starts. Setting 1 before the call keeps repeated
                // calls from stacking loads.
                if(videoState != 1 && videoState != 3)
                {
                    videoState = 1;
                    SDKManager.preloadVideoAd();
                }
            }
        });
    }

    public static void ShowVideoAd(Activity activity)
    {
        Log.d("SDKProxy", "Video: ShowVideoAd" );

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Shows only when ready. Otherwise, unless a load is already running, it starts
                // one, so the caller must call again to show: from state 2 it sets 1 and preloads,
                // and from state 1 it does nothing.
                if(videoState == 3)
                    SDKManager.showVideoAd();
                else if(videoState != 1)
                {
                    videoState = 1;
                    SDKManager.preloadVideoAd();
                }
            }
        });
    }

    public static void PreloadIntersisialAd(Activity activity)
    {
        Log.d("SDKProxy", "Interstitial: PreloadInterstitialAd" );

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Same gate as the video preload: skip while loading or ready, else mark loading
                // and request.
                if(interstitialState != 1 && interstitialState != 3)
                {
                    interstitialState = 1;
                    SDKManager.preloadInterstitialAd();
                }
            }
        });
    }

    public static void ShowIntersisialAd(Activity activity)
    {
        Log.d("SDKProxy", "Interstitial: ShowIntersisialAd" );

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
              // Unlike video, a show request when not ready does nothing and starts no load, so
              // callers must preload separately.
              if(interstitialState == 3)
                {
                    SDKManager.showInterstitialAd();
                }
            }
        });
    }

    public static void SendConversion(Activity activity)
    {
        Log.d("SDKProxy", "Events: conversion" );
        // Both senders attach the typical ad parameters, built from the activity and turned into a
        // map; they run on the caller's thread, not through runOnUiThread.
        ModernTracker.getInstance(activity).sendEvent(ModernTracker.TrackEvent.CONVERSION, AdParametersBuilder.createTypicalBuilder(activity).build().toMap());
    }

    public static void SendEvent(Activity activity, String name)
    {
        Log.d("SDKProxy", "Events: " + name );
        ModernTracker.getInstance(activity).sendEvent(name, AdParametersBuilder.createTypicalBuilder(activity).build().toMap());
    }

    /**
     * Returns the screen width in pixels from the display metrics, for example 1080 on a
     * 1080-pixel-wide screen, and this becomes the banner's width.
     */
    public static int getWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        return metrics.widthPixels;
    }

    public static void CreateBanner(Activity activity)
    {
        Log.d("SDKProxy", "Banner: CreateBanner" );

        activity.runOnUiThread(new Runnable()
        {
            public void run ()
            {
                BannerView view = activity.findViewById(
                        BANNER_ID
                        );
                FrameLayout frame = activity.findViewById(
                        LAYOUT_ID
                        );
                // An existing banner is destroyed and the frame emptied before the new one is
                // added, so repeated calls leave a single banner.
                if(view != null)
                {
                    view.destroy();
                    if(frame != null) {
                        frame.removeAllViews();
                    }
                }

                // The frame is built only when none is found, full size and transparent, and laid
                // over the content view; later calls find it by LAYOUT_ID and reuse it.
                if(frame == null) {
                    frame = new FrameLayout(activity);
                    frame.setId(
                            LAYOUT_ID
                            );
                    frame.setBackgroundColor(Color.TRANSPARENT);
                    FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);

                    activity.addContentView(frame, llp);
                }

                view = new BannerView(activity);
                view.setId(
                        BANNER_ID
                        );

                // The banner spans the whole screen width, takes its height from its content and
                // sits at the bottom centre of the frame.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                view.setLayoutParams(params);

                frame.addView(view);

                view.setVisibility(View.VISIBLE);

                view.loadAd(AdParametersBuilder.createTypicalBuilder(activity).build());
            }
        });
    }

    public static void DestroyBanner(Activity activity)
    {
        Log.d("SDKProxy", "Banner: DestroyBanner" );

        activity.runOnUiThread(new Runnable() {
            public void run ()
            {
                BannerView view = activity.findViewById(
                        BANNER_ID
                        );
                Log.d("SDKProxy", "BannerView Destroy: " + view);
                // The banner is taken out of its parent as well as destroyed, so findViewById no
                // longer finds it and SetBannerVisible(true) will build a new one.
                if(view != null)
                {
                    Log.d("SDKProxy", "BannerView Destroy");
                    // Removed from the frame too, so a later show creates a new banner.
                    view.destroy();
                    ((ViewGroup) view.getParent()).removeView(view);
                }

                Log.d("SDKProxy", "BannerView Destroy: " + view );
            }
        });
    }

    /**
     * Works on UnityPlayer.currentActivity, not the activity argument. Showing an existing banner
     * makes it visible and loads a fresh ad; showing with none creates one. Hiding destroys the
     * banner rather than setting it invisible, and hiding with no banner does nothing.
     */
    public static void SetBannerVisible(Activity activity, boolean visible)
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            public void run ()
            {
                Log.d("SDKProxy", "Banner set visibility " + visible );

                BannerView view = UnityPlayer.currentActivity.findViewById(BANNER_ID);
                if(view != null)
                {
                    if(visible) {
                        Log.d("SDKProxy", "Banner show");
                        view.setVisibility(View.VISIBLE);
                        view.loadAd(AdParametersBuilder.createTypicalBuilder(UnityPlayer.currentActivity).build());
                    }
                    else {
                        Log.d("SDKProxy", "Banner hide - destroying");
                        DestroyBanner(UnityPlayer.currentActivity);
                    }
                }
                else if(visible) {
                    Log.d("SDKProxy", "Banner try to create");
                    CreateBanner(UnityPlayer.currentActivity);
                }
            }
        });
    }
}
