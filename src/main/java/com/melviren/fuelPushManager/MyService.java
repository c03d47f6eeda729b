/*
 * Runs a background countdown of two stored timers and posts a notification when each one runs
 * out. onCreate schedules updateTime on a Handler once a second. Each tick reads or updates both
 * values in the TimeToNotify preferences, so a restarted service resumes from the last saved
 * value. The static StopService flag is checked on every tick; when set, it clears both values and
 * ends the service. isServiceActive records whether the counts have been loaded in this run.
 */
package com.melviren.fuelPushManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class MyService extends Service {

	public static boolean isServiceActive = false;
	public static String ReminderText, EnergyText, PackageName;
	public static boolean StopService = false;
	int energyPushTimeLeft, reminderTimeLeft;

	Bitmap bmp = null;

	private final Handler mHandler = new Handler();
	/**
	 * Any exception from a tick stops the service instead of leaving it to reschedule.
	 */
	Runnable mUpdateTime = new Runnable() {
		public void run() {
			try {
				updateTime();
			} catch (Exception ex) {
				stopSelf();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Resetting the flag makes the first tick reload both counts from preferences.
		isServiceActive = false;
		StopService = false;
		stopTimer();
		Log.e("", " Service Start");
		mHandler.postDelayed(mUpdateTime, 1000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, and onCreate
		// then resumes ticking from the saved values.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stopTimer();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs once a second: counts down the stored energy and reminder times,
	 * shows a notification when each one runs out and stops when both have.
	 */
	void updateTime() {
		Log.e("", " timer started ");
		if (StopService) {
			mHandler.removeCallbacks(mUpdateTime);
			Log.e("", " pause service called");
			SharedPreferences settings = getApplicationContext()
					.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putInt("TimeInMilis", 0);
			prefEditor.commit();
			prefEditor.putInt("ReminderCallDuration", 0);
			prefEditor.commit();
			isServiceActive = false;
			stopSelf();
		} else {
			if (!isServiceActive) {
				isServiceActive = true;
				SharedPreferences settings = getSharedPreferences(
						"TimeToNotify", Context.MODE_PRIVATE);
				int energyPushTime = settings.getInt("TimeInMilis", 0);
				Log.e("", " energyPushTime = " + energyPushTime);
				int timeReminder = settings
						.getInt("ReminderCallDuration", 0);
				Log.e("", " timeReminder = " + timeReminder);
				energyPushTimeLeft = energyPushTime;
				reminderTimeLeft = timeReminder;
			}

			// The energy count is in milliseconds and drops by 1000 each tick, while the reminder
			// count drops by 1 each tick, so it counts seconds.
			energyPushTimeLeft = energyPushTimeLeft - 1000;
			Log.e("", "" + energyPushTimeLeft);
			SharedPreferences settings = getApplicationContext()
					.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putInt("TimeInMilis", energyPushTimeLeft);
			prefEditor.commit();

			reminderTimeLeft--;
			Log.e("", "" + reminderTimeLeft);
			prefEditor.putInt("ReminderCallDuration", reminderTimeLeft);
			prefEditor.commit();

			// The window matches only the tick that crosses zero. For example, a stored 2500 gives
			// 1500, then 500, then -500, which notifies once.
			if (energyPushTimeLeft < 0 && energyPushTimeLeft >= -1000) {
				showPush("Your Energy is Full!!",
						"Right now is the time to escape", 1);
			}
			if (reminderTimeLeft < 0 && reminderTimeLeft >= -1) {
				showPush("Your car is waiting for you.",
						"Show your feury on the roads", 2);
			}

			// Both counts must be past their notify windows before the service stops; until then,
			// the next tick is posted.
			if (reminderTimeLeft < -1 && energyPushTimeLeft < -1000) {
				Log.e("", " Stopping Service ");
				stopSelf();
			} else {
				mHandler.postDelayed(mUpdateTime, 1000);
			}

		}
	}

	void showPush(CharSequence tickertext, CharSequence description, int requestCode) {
		Log.e("showPush", tickertext.toString());
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		int icon;
		try {
			// The icon comes from another installed package. If that package is absent, a drawable
			// named app_icon is looked up by name instead.
			icon = getPackageManager().getApplicationInfo("com.gs.roadcombat", 0).icon;
		} catch (PackageManager.NameNotFoundException e) {
			icon = getResources().getIdentifier("app_icon", "drawable", "com.gs.roadcombat");
			e.printStackTrace();
		}

		Notification notification = new Notification(icon, tickertext,
				System.currentTimeMillis());

		Intent notificationIntent = getPackageManager()
				.getLaunchIntentForPackage("com.gs.roadcombat");
		// requestCode serves as both the pending intent code and the notification id, so each kind
		// of notification replaces only its own earlier one.
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				requestCode, notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		notification.setLatestEventInfo(this, tickertext, description, contentIntent);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		if (mNotificationManager != null)
			mNotificationManager.notify(requestCode, notification);
	}

	/**
	 * Stops the timer.
	 */
	public void stopTimer() {
		try {
			// Removes any pending tick, so no tick runs after onDestroy.
			mHandler.removeCallbacks(mUpdateTime);
		} catch (Exception e) {
		}
	}
}
