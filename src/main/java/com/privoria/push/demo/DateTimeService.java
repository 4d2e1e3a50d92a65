/*
 * Keeps a persistent schedule of local notifications and shows each one when its time comes. The
 * static add and delete methods update an id-keyed map and a time-ordered set together, then
 * rewrite the whole schedule to setFile.dat under path. The loader rebuilds both collections from
 * that file on first use. The running service registers DateTimePushReceiver for minute ticks and
 * clock changes. Each of those broadcasts shows at most the earliest due push, then reschedules or
 * drops it.
 */
package com.privoria.push.demo;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.inappertising.ads.tracking.ModernTracker;
import com.dravenix.airhockey.UnityPlayerNativeActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class DateTimeService extends Service {
	/**
	 * Sorted by PushInfo.compareTo: by time, then by id.
	 */
	private static Set<PushInfo> pushInfoSet = null;
	/**
	 * Maps each push id to the same object held in pushInfoSet, so the two collections must always
	 * change together. Both are null until loadSetFromFile runs.
	 */
	private static Map<Integer, PushInfo> IDintoObj = null;
	/**
	 * Directory that holds setFile.dat. It must be set before the first load or write; while it is
	 * empty the name resolves to /setFile.dat.
	 */
	public static String path = "";
	public static String PNAME = "air.hockey.glow";

	/**
	 * A push whose id is already scheduled is ignored, so the first entry for an id wins.
	 * Otherwise it is added to both collections and the file is rewritten.
	 */
	public static void addInfoSet(PushInfo obj) {
		if (pushInfoSet == null) {
			loadSetFromFile();
		}
		if(!IDintoObj.containsKey(obj.id)) {
			IDintoObj.put(obj.id, obj);
			pushInfoSet.add(obj);
			writeSetInFile(0);
		}
	}

	/**
	 * Unknown ids do nothing. The set entry is found through the map because the set is ordered by
	 * time and id, so removing it needs the stored object's exact time.
	 */
	public static void delInfoSet(int id) {
		if (pushInfoSet == null) {
			loadSetFromFile();
		}
		if(IDintoObj.containsKey(id)) {
			pushInfoSet.remove(IDintoObj.get(id));
			IDintoObj.remove(id);
			writeSetInFile(0);
		}
	}

	/**
	 * Writes a count line, then seven lines per push in a fixed field order that loadSetFromFile
	 * reads back in the same order. A failed write is retried up to level more times, and every
	 * caller here passes 0.
	 */
	private static void writeSetInFile(int level) {
		// записываем
		String fileName = path + "/setFile.dat";
		BufferedWriter bw = null;
		try {
			File oFile = new File(fileName);
			oFile.deleteOnExit();
			bw = new BufferedWriter(new FileWriter(fileName));
			StringBuilder strToWrite = new StringBuilder();
			strToWrite.append(pushInfoSet.size()).append("\n");
			for(PushInfo temp: pushInfoSet) {
				strToWrite.append(temp.time).append("\n");
				strToWrite.append(temp.title).append("\n");
				strToWrite.append(temp.description).append("\n");
				strToWrite.append(temp.icon).append("\n");
				strToWrite.append(temp.id).append("\n");
				strToWrite.append(temp.delay).append("\n");
				strToWrite.append(temp.countLeft).append("\n");
			}
			bw.write(strToWrite.toString());
		} catch (Exception e) {
			if(level > 0) {
				writeSetInFile(level - 1);
			}
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Replaces both collections with fresh empty ones before reading, so a missing file yields an
	 * empty schedule. If parsing fails partway, the pushes read so far are kept and the rest are
	 * dropped after the stack trace is printed.
	 */
	private static void loadSetFromFile() {
		IDintoObj = new TreeMap<Integer, PushInfo>();
		// читаем
		String fileName = path + "/setFile.dat";
		File f = new File(fileName);
		pushInfoSet = new TreeSet<PushInfo>();
		if (f.exists()) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(fileName));
				int countObjects = Integer.parseInt(br.readLine());
				for (int i = 0; i < countObjects; ++i) {
					PushInfo temp = new PushInfo();
					temp.time = Long.parseLong(br.readLine()) ;
					temp.title = br.readLine();
					temp.description = br.readLine();
					temp.icon = br.readLine();
					temp.id = Integer.parseInt(br.readLine());
					temp.delay = Long.parseLong(br.readLine());
					temp.countLeft = Integer.parseInt(br.readLine());
					// When an id appears twice in the file, the first record is kept.
					if(!IDintoObj.containsKey(temp.id)) {
						IDintoObj.put(temp.id, temp);
						pushInfoSet.add(temp);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}


	public DateTimeService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// A boot starts the service before any PushManager call sets the path.
		path = getCacheDir().getPath();

		DateTimePushReceiver receiver = new DateTimePushReceiver();
		// TIME_TICK is delivered once a minute only to receivers registered in code, which is why
		// registration happens here rather than in a manifest; once per service instance.
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_DATE_CHANGED));
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_CHANGED));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Loads the schedule once per process; later starts reuse the in-memory set.
		if (pushInfoSet == null) {
			loadSetFromFile();
		}

		// Asks the system to recreate the service after it is killed, which reruns onCreate and
		// restores the receiver registrations.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	/**
	 * Checks only the first push, which has the earliest time. When several pushes are due, the
	 * others fire on later broadcasts, one per broadcast.
	 */
	public static class DateTimePushReceiver extends BroadcastReceiver {
		@Override
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public void onReceive(Context context, Intent intent) {

			System.out.println("Exec Reciever!");

			if (pushInfoSet == null) {
				loadSetFromFile();
			}

			if (pushInfoSet != null && pushInfoSet.size() > 0) {

				PushInfo pushInfo = pushInfoSet.iterator().next();

				// Example: a push due at epoch ms 1000 fires on the first broadcast at or after
				// that instant, so it can show up to a minute late.
				if (new Date().getTime() >= pushInfo.time) {
					// Looks up a drawable by the icon name stored in the push.
					int idIcon = context.getResources().getIdentifier(pushInfo.icon, "drawable", context.getPackageName());
					NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


					Intent resultIntent = new Intent(context,UnityPlayerNativeActivity.class);
				    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
				    stackBuilder.addNextIntent(resultIntent);
				    
				    Intent intentPush = new Intent("android.intent.OPEN_PUSH_AHG");
					// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
					// PendingIntent for this broadcast action.
					PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intentPush, PendingIntent.FLAG_UPDATE_CURRENT);
					
					Notification.Builder mBuilder = new Notification.Builder(context).setSmallIcon(idIcon).setContentTitle(pushInfo.title).setContentText(pushInfo.description);
					mBuilder.setContentIntent(pIntent);
					// Using the push id as the notification id makes each repeat of a push replace
					// its earlier notification.
					mNotificationManager.notify(pushInfo.id, mBuilder.build());
					
					Map<String, String> params = new HashMap<String, String>();
					params.put("aff", "AFFILIATE_ID");
					params.put("pub", "PUBLISHER_ID");
					params.put("app", "airhockey");
					
					ModernTracker tracker = ModernTracker.getInstance(context);
					tracker.sendEvent("OPEN_PUSH_AHG", params);

					// The push is removed before its time changes, because the TreeSet finds
					// entries by time and id and would miss an entry that has been changed.
					pushInfoSet.remove(pushInfo);
					IDintoObj.remove(pushInfo.id);
					// A countLeft of 1 means this was the last showing, and 0 repeats forever. A
					// larger value counts down, so 3 gives three showings in all.
					if(pushInfo.countLeft != 1) {
						// The next showing is one delay after the scheduled time, not after the
						// current time.
						pushInfo.time += pushInfo.delay;
						if(pushInfo.countLeft != 0) {
							--pushInfo.countLeft;
						}
						addInfoSet(pushInfo);
					} else {
						// Only the removal needs saving here, because addInfoSet saves the file in
						// the other branch.
						writeSetInFile(0);
					}
				}
			}

		}
	}
}
