/*
 * Starts DateTimeService on every broadcast it receives, whatever the intent's action, so the
 * service can reload and fire saved pushes.
 */
package com.privoria.push.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Autostart extends BroadcastReceiver 
{
  @Override
  public void onReceive(Context context, Intent intent) {
    Intent myIntent = new Intent(context, DateTimeService.class);
    context.startService(myIntent);
  }
}
