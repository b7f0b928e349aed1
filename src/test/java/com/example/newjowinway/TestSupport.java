package com.example.newjowinway;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The tests' shared helper: start screens, let the main looper run, wait for the server's replies. */
public class TestSupport {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static <T extends Activity> T start(Class<T> c, Intent i) {
		T a = Robolectric.buildActivity(c, i == null ? new Intent(app(), c) : i.setClass(app(), c)).setup().get();
		idle();
		return a;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/** Runs the main looper until cond holds (the server answers off the main thread). */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The next activity a started, waiting for it. */
	public static Intent next(Activity a) {
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	/** Every visible text of a view tree, one per line. */
	public static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			b.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}
}
