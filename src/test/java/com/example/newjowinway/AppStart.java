/*
 * Launches the activity the package names as launcher and follows at most five screens: each pass
 * advances the main looper two seconds, sleeps so other threads can finish, prints the screen,
 * taps start on the welcome screen, then moves to whichever activity that screen started.
 */
package com.example.newjowinway;

import static com.example.newjowinway.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start, not a test: runs the launcher activity and prints each screen that comes up with its visible texts. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void run() throws Exception {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity screen = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		for (int i = 0; i < 5 && screen != null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Thread.sleep(1500);
			idle();
			System.out.println("== " + screen.getClass().getSimpleName() + "\n" + texts(screen.getWindow().getDecorView()));
			if (screen instanceof WelcomeActivity)
				screen.findViewById(R.id.welcome_start).performClick();
			Intent next = shadowOf(screen).getNextStartedActivity();
			// A screen that starts nothing ends the walk early.
			screen = next == null ? null : start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		}
	}
}
