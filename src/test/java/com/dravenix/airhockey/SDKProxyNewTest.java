/*
 * Drives the static SDKProxyNew calls inside a Robolectric-built UnityPlayerNativeActivity and
 * checks them against what the SDK and Unity stubs record. Each test resets the two static ad
 * states and builds a fresh activity. It then reads back videoState, interstitialState, the views
 * under the content frame, or the log lines gathered per tag by logs(). The stub listeners answer
 * at once, so each state can be asserted right after the call, and network loss is simulated on
 * the shadow ConnectivityManager.
 */
package com.dravenix.airhockey;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.inappertising.ads.views.BannerView;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SDKProxyNewTest {
    private Activity activity;

    @Before
    public void launch() {
        // Both states are static, so without this a test would start from whatever the previous
        // test left; the tests treat 0 as nothing loaded.
        SDKProxyNew.videoState = 0;
        SDKProxyNew.interstitialState = 0;
        // setup() runs create, start and resume, so the content view and Unity player exist before
        // any test body.
        activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
    }

    /**
     * Keeps only the message text, in logged order, so tests can compare exact sequences of lines.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * The frame setContentView fills: child 0 is the Unity player and, once a banner is made,
     * child 1 holds it.
     */
    private ViewGroup content() {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    @Test
    public void launchStartsTheUnityPlayerUnderMyApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(logs("ExternalAnalytics").get(0).startsWith("metrics started"));
        assertTrue(content().getChildAt(0) instanceof UnityPlayer);
        // The Unity stub's constructor stores its activity in currentActivity, so this proves the
        // player was built with this activity.
        assertSame(activity, UnityPlayer.currentActivity);
    }

    @Test
    public void showVideoAdPreloadsFirstThenShows() {
        SDKProxyNew.INIT(activity);
        // With nothing loaded, this show only preloads; the stub answers loaded because
        // Robolectric's default network is connected, giving state 3 and no Unity message.
        SDKProxyNew.ShowVideoAd(activity);
        assertEquals(3, SDKProxyNew.videoState);
        assertTrue(logs("Unity").isEmpty());

        // Now at state 3 it shows; the stub fires onAdShowed then onDismiss, and the expected
        // Unity messages follow that order.
        SDKProxyNew.ShowVideoAd(activity);
        assertEquals(Arrays.asList("AdSDK.VideoStateUpdate(4)", "AdSDK.OnVideoFinished()"), logs("Unity"));
    }

    @Test
    public void preloadedInterstitialIsShown() {
        SDKProxyNew.INIT(activity);
        SDKProxyNew.PreloadIntersisialAd(activity);
        // The stub answers ready on preload, then shown and dismissed on show; the test expects
        // state 4 and the show logged under SDKProxy.
        SDKProxyNew.ShowIntersisialAd(activity);
        assertEquals(4, SDKProxyNew.interstitialState);
        assertTrue(logs("SDKProxy").contains("Interstitial: onAdShow"));
    }

    @Test
    public void bannerIsCreatedOnceAtTheBottomAndHiddenByDestroying() {
        // Visibility is set before the banner exists, so CreateBanner must honour a flag set
        // earlier.
        SDKProxyNew.SetBannerVisible(activity, true);
        SDKProxyNew.CreateBanner(activity);
        FrameLayout frame = (FrameLayout) content().getChildAt(1);
        assertEquals(1, frame.getChildCount());
        BannerView banner = (BannerView) frame.getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(SDKProxyNew.getWidth(activity), params.width);
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, params.gravity);
        // Only the stub's loadAd sets a background, so a non-null one means an ad was requested.
        assertNotNull(banner.getBackground());

        SDKProxyNew.SetBannerVisible(activity, false);
        // Hiding destroys the banner (the stub's destroy clears the background) and removes it,
        // not just hides it.
        assertNull(banner.getBackground());
        assertEquals(0, frame.getChildCount());
        SDKProxyNew.SetBannerVisible(activity, true);
        assertEquals(1, frame.getChildCount());
        // Showing again builds and loads a new banner instead of reusing the destroyed one.
        assertNotSame(banner, frame.getChildAt(0));
        assertNotNull(frame.getChildAt(0).getBackground());
    }

    @Test
    public void eventsCarryTheTypicalParameters() {
        SDKProxyNew.SendConversion(activity);
        SDKProxyNew.SendEvent(activity, "LEVEL_WON");
        // The tracker stub logs the event name, then the map; CONVERSION is the enum's name and
        // the map holds the one app entry.
        assertEquals(Arrays.asList("CONVERSION {app=com.dravenix.airhockey}", "LEVEL_WON {app=com.dravenix.airhockey}"),
                logs("ModernTracker"));
    }

    @Test
    public void finishClosesTheActivity() {
        SDKProxyNew.finish(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adStatesGateTheRequests() {
        SDKProxyNew.INIT(activity);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The stub's connectivity check treats a null active network as offline, so preloads fail
        // until the saved network is restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // While a video loads or one is ready, a preload requests nothing (a request would fail).
        SDKProxyNew.videoState = 1;
        SDKProxyNew.PreloadVideoAd(activity);
        assertEquals(1, SDKProxyNew.videoState);
        SDKProxyNew.videoState = 3;
        SDKProxyNew.PreloadVideoAd(activity);
        assertEquals(3, SDKProxyNew.videoState);

        // A failed load leaves state 2, and the next show preloads again.
        SDKProxyNew.videoState = 0;
        SDKProxyNew.PreloadVideoAd(activity);
        assertEquals(2, SDKProxyNew.videoState);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Online again, a show after a failed load preloads and stops at 3, as a first show does.
        SDKProxyNew.ShowVideoAd(activity);
        assertEquals(3, SDKProxyNew.videoState);

        // With no interstitial ready, a show requests nothing.
        SDKProxyNew.ShowIntersisialAd(activity);
        // Unlike the video path, a show with nothing ready does not preload, so the state stays 0.
        assertEquals(0, SDKProxyNew.interstitialState);
        assertTrue(logs("Unity").isEmpty());
    }
}
