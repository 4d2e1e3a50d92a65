/*
 * Reacts to any broadcast it receives by opening the game activity, reporting a PUSH_CLICK
 * tracking event, and then clearing the app's notifications.
 */
package com.privoria.push.demo;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.inappertising.ads.tracking.ModernTracker;
import com.dravenix.airhockey.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

public class TransitionPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent startActivity = new Intent();  
		startActivity.setClass(context, UnityPlayerActivity.class);
		startActivity.setAction(UnityPlayerActivity.class.getName());
		// NEW_TASK is required to start an activity from a receiver's non-activity context.
		// EXCLUDE_FROM_RECENTS keeps the task out of the recent apps list.
		startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				   Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		Map<String, String> params = new HashMap<String, String>();
		params.put("aff", "AFFILIATE_ID");
		params.put("pub", "PUBLISHER_ID");
		params.put("app", "hockey");
		ModernTracker tracker = ModernTracker.getInstance(context);
		tracker.sendEvent("PUSH_CLICK", params);
		context.startActivity(startActivity);
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels every notification from this app, not only the one that was tapped.
		mNotificationManager.cancelAll();
	}
}
