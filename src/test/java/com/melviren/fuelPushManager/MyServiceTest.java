/*
 * Checks MyService under Robolectric by writing start times to the TimeToNotify preferences,
 * starting the service and advancing the main looper one second per tick. After each tick the
 * tests read back the stored times and the notifications posted under id 1, the energy push, and
 * id 2, the reminder push. GameExample reuses the static helpers.
 */
package com.melviren.fuelPushManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

	/** Installs the game that showPush opens, with a launcher activity, as a phone has it. */
	@Before
	public void installGame() {
		PackageInfo game = new PackageInfo();
		game.packageName = "com.gs.roadcombat";
		ShadowPackageManager manager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		manager.installPackage(game);
		ComponentName launcher = new ComponentName(game.packageName, "Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		manager.addActivityIfNotPresent(launcher);
		manager.addIntentFilterForActivity(launcher, filter);
	}

	static SharedPreferences times() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
	}

	/** Writes the times that are given, then creates and starts the service as Android does. */
	static ServiceController<MyService> start(Integer energy, Integer reminder) {
		SharedPreferences.Editor editor = times().edit();
		// A null time leaves that key as already stored.
		if (energy != null)
			editor.putInt("TimeInMilis", energy);
		if (reminder != null)
			editor.putInt("ReminderCallDuration", reminder);
		editor.commit();
		// Runs onCreate and then onStartCommand with flags 0 and start id 1, in the order the
		// system calls them.
		return Robolectric.buildService(MyService.class).create().startCommand(0, 1);
	}

	static void tick() {
		// Moves the paused main looper's clock ahead one second and runs every message due by
		// then; the tests expect each tick to take 1000 from TimeInMilis and 1 from
		// ReminderCallDuration.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static Notification posted(int id) {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void energyPushFiresOnceWhenEnergyIsFull() {
		start(2500, 100);
		tick();
		tick();
		// After two ticks, 2500 has fallen to 1500 and then 500, so there is no energy push yet;
		// the third tick takes it below zero and posts it.
		assertNull(posted(1));
		tick();
		Notification push = posted(1);
		assertEquals("Your Energy is Full!!", push.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals("Right now is the time to escape", push.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertTrue((push.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals("com.gs.roadcombat", shadowOf(push.contentIntent).getSavedIntent().getPackage());
		tick();
		// The same object on the next tick shows the push was not posted again.
		assertSame(push, posted(1));
	}

	@Test
	public void reminderPushFiresAtMinusOneAndServiceStopsItself() {
		MyService service = start(0, 3).get();
		tick();
		tick();
		tick();
		// Reminder 3 counts 2, 1, 0 over three ticks; the push comes on the fourth, at -1, and the
		// service stops itself on the fifth.
		assertNull(posted(2));
		tick();
		Notification push = posted(2);
		assertEquals("Your car is waiting for you.", push.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertFalse(shadowOf(service).isStoppedBySelf());
		tick();
		assertSame(push, posted(2));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void stopRequestZeroesStoredTimesAndStops() {
		MyService service = start(1000, 1).get();
		tick();
		MyService.StopService = true;
		tick();
		// The default of -1 makes a missing key fail instead of passing as zero.
		assertEquals(0, times().getInt("TimeInMilis", -1));
		assertEquals(0, times().getInt("ReminderCallDuration", -1));
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(posted(1));
		assertNull(posted(2));
	}

	@Test
	public void newServiceResumesFromStoredTimes() {
		MyService first = start(10000, 10).get();
		tick();
		tick();
		first.stopTimer(); // the process dies; Android later creates the sticky service anew
		Robolectric.buildService(MyService.class).create();
		tick();
		// Two ticks took 10000 to 8000 before the first service stopped; 7000 after one more tick
		// shows the new service went on from the stored value rather than starting over.
		assertEquals(7000, times().getInt("TimeInMilis", 0));
		assertEquals(7, times().getInt("ReminderCallDuration", 0));
	}
}
