/*
 * Tests the push scheduler by playing Android's part by hand. showPush, initPushService and
 * StartAllPushes only record service starts, runStartedServices turns them into DateTimeService
 * commands, and tick() sends the minute broadcast the service's receivers react to. The queue
 * persisted in setFile.dat is read back by savedQueue(), and restart() clears receivers and static
 * state to act as a process death between steps. Tests check the shown notifications, the saved
 * queue and the receiver registrations.
 */
package com.privoria.push.demo;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravenix.airhockey.UnityPlayerActivity;
import com.dravenix.airhockey.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    /**
     * 3,600,000 ms.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private Application app;
    private NotificationManager notifications;
    private ServiceController<DateTimeService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each test starts as a fresh process would, whatever the previous test left registered or
        // in static fields.
        restart();
    }

    /** What a process restart clears: the service, its receivers and the classes' static state. */
    private void restart() throws Exception {
        service = null;
        // A receiver registered under several filters shows up several times, and Android throws
        // when unregistering one that is no longer registered, so the set keeps each once.
        Set<BroadcastReceiver> receivers = new HashSet<BroadcastReceiver>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof DateTimeService.DateTimePushReceiver) {
                receivers.add(wrapper.getBroadcastReceiver());
            }
        }
        for (BroadcastReceiver receiver : receivers) {
            app.unregisterReceiver(receiver);
        }
        // Both fields are private statics, so reflection nulls them; with the path reset too, the
        // service must reload its state from disk.
        for (String name : new String[] {"pushInfoSet", "IDintoObj"}) {
            Field field = DateTimeService.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        DateTimeService.path = "";
    }

    /** Runs the service starts that were asked for, as Android would: one instance, a command each. */
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Android keeps one running service and sends it a command per start, so the instance
            // is built once and reused.
            if (service == null) {
                service = Robolectric.buildService(DateTimeService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    private void tick() {
        // Broadcasts are delivered on the main looper, so idling makes the receivers run before
        // the caller asserts.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(app.getMainLooper()).idle();
    }

    /**
     * The file is a count line, then seven lines per push. Field 0 is the time in ms, 1 the title,
     * 2 the text, 3 the icon, 4 the id, 5 the interval and 6 the repeat count. A count of 2 reads
     * 14 more lines.
     */
    private List<String[]> savedQueue() throws Exception {
        List<String[]> pushes = new ArrayList<String[]>();
        BufferedReader reader = new BufferedReader(new FileReader(new File(app.getCacheDir(), "setFile.dat")));
        int count = Integer.parseInt(reader.readLine());
        for (int i = 0; i < count; ++i) {
            String[] push = new String[7];
            for (int line = 0; line < 7; ++line) {
                push[line] = reader.readLine();
            }
            pushes.add(push);
        }
        reader.close();
        return pushes;
    }

    /**
     * Counts registrations whose filter has the action, so 1 means the service registered its
     * receiver once, not per start.
     */
    private int receiversFor(String action) {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(action)) {
                ++count;
            }
        }
        return count;
    }

    @Test
    public void duePushShowsOnTheNextTickAsManyTimesAsAsked() throws Exception {
        PushManager.initPushService(app);
        // Id 5, due 60 s ago, two repeats: the test expects a show on each of the next two ticks,
        // then none and an empty queue.
        PushManager.showPush(app, 5, -60, 0, 2, "notify_icon", "Title", "Text");
        runStartedServices();
        assertEquals(1, receiversFor(Intent.ACTION_TIME_TICK));
        assertEquals(1, receiversFor(Intent.ACTION_DATE_CHANGED));
        assertEquals(1, receiversFor(Intent.ACTION_TIME_CHANGED));

        tick();
        Notification shown = shadowOf(notifications).getNotification(5);
        assertEquals("Title", shadowOf(shown).getContentTitle());
        assertEquals("Text", shadowOf(shown).getContentText());
        // The icon is passed by resource name and must resolve to the drawable of that name.
        assertEquals("notify_icon", app.getResources().getResourceEntryName(shown.getSmallIcon().getResId()));
        notifications.cancelAll();
        tick();
        assertEquals(1, shadowOf(notifications).size());
        notifications.cancelAll();
        tick();
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(savedQueue().isEmpty());
    }

    @Test
    public void gamePushesAreScheduledInTheGamesLanguage() throws Exception {
        Activity activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        // Now is rounded down to the minute. next17 is 17:00 UTC of today, moved to tomorrow if
        // passed: at 18:00 UTC it becomes 17:00 tomorrow.
        long now = System.currentTimeMillis() / 60000 * 60000;
        long next17 = now - now % (24 * HOUR) + 17 * HOUR;
        if (next17 < now) {
            next17 += 24 * HOUR;
        }
        PushManager.StartAllPushes(activity);
        List<String[]> queue = savedQueue();
        assertEquals(2, queue.size());
        String[] first = queue.get(0);
        String[] second = queue.get(1);
        assertEquals("101", first[4]);
        assertEquals("Play hockey right now!", first[2]);
        assertEquals("102", second[4]);
        assertEquals("Let's play hockey!", second[2]);
        for (String[] push : queue) {
            // Push 102 is expected 72 hours after 101. Either may fall up to 4 hours plus a minute
            // after its start: 102 at next17 + 74h gives an offset of 2h.
            long offset = Long.parseLong(push[0]) - next17 - ("102".equals(push[4]) ? 72 * HOUR : 0);
            assertTrue(push[4] + " is " + offset + " ms after its start", offset >= 0 && offset < 4 * HOUR + 60000);
            assertEquals("Space Hockey", push[1]);
            assertEquals("notify_icon", push[3]);
            assertEquals(String.valueOf(144 * HOUR), push[5]);
            assertEquals("0", push[6]);
        }

        PushManager.StopAllPushes(activity);
        assertTrue(savedQueue().isEmpty());

        // StartAllPushes picks texts by the default locale at call time, so changing it here
        // changes the next queue.
        Locale.setDefault(new Locale("ru"));
        PushManager.StartAllPushes(activity);
        assertEquals("Сыграй пару хоккейных матчей прямо сейчас!", savedQueue().get(0)[2]);
        assertEquals("Давай сыграем в хоккей! Оппонент ждет!", savedQueue().get(1)[2]);
    }

    @Test
    public void tappingAPushOpensTheGame() throws Exception {
        PushManager.showPush(app, 5, -60, 0, 1, "notify_icon", "Title", "Text");
        runStartedServices();
        tick();
        // Firing the content intent stands in for the tap; idling lets its effects run.
        shadowOf(notifications).getNotification(5).contentIntent.send();
        shadowOf(app.getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), opened.getComponent().getClassName());
        // The activity is started from outside an activity context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        List<ShadowLog.LogItem> tracked = ShadowLog.getLogsForTag("ModernTracker");
        assertTrue(tracked.get(tracked.size() - 1).msg.startsWith("PUSH_CLICK"));
        // The tapped notification is gone after the tap.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void bootShowsTheSavedPendingPushOnly() throws Exception {
        // Push 5 is shown once on the tick and done. Push 6 is only saved before the restart,
        // which drops the running service and its receivers.
        PushManager.showPush(app, 5, -120, 0, 1, "notify_icon", "Finished", "Text");
        runStartedServices();
        tick();
        PushManager.showPush(app, 6, -60, 0, 1, "notify_icon", "Pending", "Text");
        restart();
        notifications.cancelAll();
        // Clears leftover start requests, so only the starts the boot broadcast causes are run.
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(app.getMainLooper()).idle();
        runStartedServices();
        tick();
        assertEquals(1, receiversFor(Intent.ACTION_TIME_TICK));
        assertEquals(1, shadowOf(notifications).size());
        // After boot only the saved pending push shows, so the finished one was not re-queued.
        assertEquals("Pending", shadowOf(shadowOf(notifications).getNotification(6)).getContentTitle());
    }

    @Test
    public void queueRules() throws Exception {
        PushManager.initPushService(app);
        runStartedServices();
        // A second push with a scheduled id is ignored; pushes with equal times are all kept.
        long due = System.currentTimeMillis() - 60000;
        // Queued straight into the service's store, skipping showPush; the time is in ms, 60 s in
        // the past.
        DateTimeService.addInfoSet(new PushInfo(due, 5, "Five", "Text", "notify_icon", 1, 0));
        DateTimeService.addInfoSet(new PushInfo(due + 1000, 5, "Ignored", "Text", "notify_icon", 1, 0));
        DateTimeService.addInfoSet(new PushInfo(due, 6, "Six", "Text", "notify_icon", 1, 0));
        DateTimeService.addInfoSet(new PushInfo(due, 7, "Seven", "Text", "notify_icon", 1, 0));
        assertEquals(3, savedQueue().size());

        // Stopping one of them leaves the others, and both show.
        PushManager.stopPushId(app, 7);
        // Several ticks give every due push a chance; only 5 and 6 appear, so stopping 7 left them
        // queued.
        tick();
        tick();
        tick();
        assertEquals(2, shadowOf(notifications).size());
        assertEquals("Five", shadowOf(shadowOf(notifications).getNotification(5)).getContentTitle());
        assertEquals("Six", shadowOf(shadowOf(notifications).getNotification(6)).getContentTitle());

        // Times 0 repeats without end.
        PushManager.showPush(app, 8, -60, 0, 0, "notify_icon", "Eight", "Text");
        for (int i = 0; i < 3; ++i) {
            notifications.cancelAll();
            tick();
            assertEquals(1, shadowOf(notifications).size());
        }
        // Pushes 5 and 6 used their single show, so push 8 is the only entry and keeps count 0.
        assertEquals("0", savedQueue().get(0)[6]);
    }

    @Test
    public void corruptQueueFileGivesAnEmptyQueue() throws Exception {
        // The first line cannot be parsed as a count, so the service must start with an empty
        // queue instead of failing.
        FileWriter writer = new FileWriter(new File(app.getCacheDir(), "setFile.dat"));
        writer.write("not a queue\n");
        writer.close();
        PushManager.initPushService(app);
        runStartedServices();
        tick();
        assertEquals(0, shadowOf(notifications).size());
        PushManager.showPush(app, 5, 60, 0, 1, "notify_icon", "Title", "Text");
        // The rewrite after a new push yields a file savedQueue can parse, with the one future
        // push.
        assertEquals(1, savedQueue().size());
    }
}
