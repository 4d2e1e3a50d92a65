/*
 * Resolves the launcher activity through the package manager and builds it. It then runs the push
 * service start that initPushService asks for as a real DateTimeService, and makes the game-side
 * calls in order, so their logs show one start-up.
 */
package com.dravenix.airhockey;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.privoria.push.demo.DateTimeService;
import com.privoria.push.demo.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game under Robolectric, as its README tells: the launcher activity, the push service,
 * then the calls that the game's scripts make. Not a test; run it with
 * -Dtest=StartGame -Drobolectric.logging=stdout.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Fails with an index error if the manifest declares no launcher activity.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        System.out.println("Launching " + launcher.activityInfo.name);
        // asSubclass throws if the declared launcher class is not an Activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

        PushManager.initPushService(activity);
        // The start request that initPushService queued; Robolectric records it rather than
        // running it.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DateTimeService.class, service).create().startCommand(0, 1);

        SDKProxyNew.INIT(activity);
        SDKProxyNew.PreloadVideoAd(activity);
        SDKProxyNew.ShowVideoAd(activity);
        SDKProxyNew.PreloadIntersisialAd(activity);
        SDKProxyNew.ShowIntersisialAd(activity);
        SDKProxyNew.CreateBanner(activity);
        SDKProxyNew.SendEvent(activity, "GAME_START");
        PushManager.StartAllPushes(activity);
        // Runs what the calls above posted to the main thread, so it happens before the test ends.
        shadowOf(activity.getMainLooper()).idle();
    }
}
