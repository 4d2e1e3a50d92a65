/*
 * Stand-in for the Unity engine's player view, which is not rebuilt here. It shows one solid
 * colour where the game's picture would be and logs the messages sent to the game's scripts.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        setBackgroundColor(Color.rgb(0, 40, 90));
    }

    /**
     * Unity delivers the message to the named object's script; this stub only logs it.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
