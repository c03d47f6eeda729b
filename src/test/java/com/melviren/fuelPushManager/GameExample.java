/*
 * Drives MyService through simulated seconds from the command line. It stores the energy and
 * reminder times given as system properties, starts the service, then advances the main looper one
 * second at a time. Each second it prints the stored times and any newly posted notification,
 * until the service stops itself or an hour has passed.
 */
package com.melviren.fuelPushManager;

import static com.melviren.fuelPushManager.MyServiceTest.posted;
import static com.melviren.fuelPushManager.MyServiceTest.times;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the game's part on a phone that Robolectric stands in for: writes the times, starts
 * MyService and prints what it does each second. Run it with
 * mvn -q test -Dtest=GameExample -Denergy=2500 -Dreminder=3 [-Dstop=2]
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	@Test
	public void run() {
		// GameExample is not a MyServiceTest, so that class's @Before does not run here and the
		// game is installed by hand.
		new MyServiceTest().installGame();
		Integer stop = Integer.getInteger("stop");
		MyService service = MyServiceTest
				.start(Integer.getInteger("energy"), Integer.getInteger("reminder")).get();
		Notification[] shown = new Notification[3];
		for (int second = 1; second <= 3600; second++) {
			// With stop=2 the flag is set just before the third tick, so the service runs two full
			// seconds first.
			if (stop != null && second == stop + 1)
				MyService.StopService = true;
			MyServiceTest.tick();
			System.out.println("second " + second + ": TimeInMilis "
					+ times().getInt("TimeInMilis", 0) + ", ReminderCallDuration "
					+ times().getInt("ReminderCallDuration", 0));
			for (int id = 1; id <= 2; id++) {
				Notification push = posted(id);
				// Reference comparison prints a notification only when a different object has been
				// posted under that id since the last second.
				if (push != null && push != shown[id])
					System.out.println("  notification " + id + ": "
							+ push.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
							+ push.extras.getCharSequence(Notification.EXTRA_TEXT) + ", opens "
							+ shadowOf(push.contentIntent).getSavedIntent().getPackage());
				shown[id] = push;
			}
			if (shadowOf(service).isStoppedBySelf()) {
				System.out.println("  service stopped itself at second " + second);
				return;
			}
		}
	}
}
