package com.dravenix.airhockey;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Hosts the Unity engine: its player view fills the activity and takes focus.
 */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer unityPlayer = new UnityPlayer(this);
        setContentView(unityPlayer);
        // Without focus, key events would not reach the player view.
        unityPlayer.requestFocus();
    }
}
