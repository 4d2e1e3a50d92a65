/*
 * Public entry points that schedule and cancel the local pushes handled by DateTimeService. Each
 * scheduling call starts the service, points the service's file path at this context's cache
 * directory, then edits the schedule directly through the service's static methods. StartAllPushes
 * schedules two fixed repeating reminders whose text follows the device language.
 */
package com.privoria.push.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Date;
import java.util.Locale;

public class PushManager {
    static public void initPushService(Context appContext) {
        appContext.getApplicationContext().startService(
                new Intent(appContext, DateTimeService.class));
    }

    /**
     * Times are given in seconds from now. The 1000L factors do the millisecond math in long so
     * that large second counts do not overflow int. The times value becomes countLeft, where 0
     * repeats forever, and a pushID that is already scheduled is ignored.
     */
    static public void showPush(Context appContext, int pushID, int startTimeSec,
                                int repeatTimeSec, int times, String iconID, String title, String message) {
        appContext.getApplicationContext().startService(
                new Intent(appContext, DateTimeService.class));
        // Set here because startService runs asynchronously, so the service's onCreate may not
        // have set the path before the schedule is touched.
        DateTimeService.path = appContext.getCacheDir().getPath();
        DateTimeService.addInfoSet(new PushInfo((new Date()).getTime()
                + (1000L * startTimeSec), pushID, title, message, iconID, times,
                1000L * repeatTimeSec));
    }

    static public void stopPushId(Context appContext, int pushID) {
        appContext.getApplicationContext().startService(new Intent(appContext, DateTimeService.class));
        DateTimeService.path = appContext.getCacheDir().getPath();
        DateTimeService.delInfoSet(pushID);
    }


    static public void StartAllPushes(final Activity activity) {

        String lang = Locale.getDefault().getLanguage();

        int push_interval = 60 * 60 * 24 * 3;
        int till_next_push = 60 * 60 * 4;
        // Date.getTime counts from the UTC epoch, so these are the current UTC hour and minute.
        long hour_now = ((new Date()).getTime() / 1000 / 60 / 60) % 24;
        long minute_now = ((new Date()).getTime() / 1000 / 60) % 60;
        // Minutes until 17:00 UTC. For example, at 19:30 this is -150, which becomes 1290 after
        // the wrap below.
        int time_delta = (int) ((60 * (17 - hour_now)) - minute_now);

        if (time_delta < 0)
            time_delta += (60 * 24);
        switch(lang) {
            case "ru" : {
                // The first push comes at the next 17:00 UTC plus up to four random hours, and the
                // second comes three days later. Both repeat every six days forever.
                showPush(activity, 101, 60 * time_delta + (int) (till_next_push * Math.random()),
                        push_interval * 2, 0,
                        "notify_icon", "Space Hockey", "Сыграй пару хоккейных матчей прямо сейчас!");
                showPush(activity, 102, 60 * time_delta + push_interval + (int) (till_next_push * Math.random()),
                        push_interval * 2, 0,
                        "notify_icon", "Space Hockey", "Давай сыграем в хоккей! Оппонент ждет!");
                break;
            }
            default : {
                showPush(activity, 101, 60 * time_delta + (int) (till_next_push * Math.random()),
                        push_interval * 2, 0,
                        "notify_icon", "Space Hockey", "Play hockey right now!");
                showPush(activity, 102, 60 * time_delta + push_interval + (int) (till_next_push * Math.random()),
                        push_interval * 2, 0,
                        "notify_icon", "Space Hockey", "Let's play hockey!");
                break;
            }
        }


    }

    /**
     * Removes both reminder ids that StartAllPushes schedules; notifications already shown stay
     * visible.
     */
    static public void StopAllPushes(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopPushId(activity, 101);
                stopPushId(activity, 102);
            }
        });

    }
}
