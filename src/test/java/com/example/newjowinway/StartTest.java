/*
 * Checks how the splash screen routes on launch. The saved first-login flag decides between the
 * welcome screen and the font screen. The welcome button and the font screen's timed start both
 * lead to the main screen.
 */
package com.example.newjowinway;

import static com.example.newjowinway.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import android.content.Intent;
import android.os.Looper;

import com.example.utils.Myshared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstLaunchOpensWelcomeWhoseButtonOpensMain() {
		SplashActivity splash = start(SplashActivity.class, null);
		Intent welcome = next(splash);
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		// Launching the splash on a fresh install records the flag as "1".
		assertEquals("1", new Myshared(app()).getString(Myshared.ISFIRSTLOGIN, "0"));
		WelcomeActivity w = start(WelcomeActivity.class, welcome);
		w.findViewById(R.id.welcome_start).performClick();
		assertEquals(MainActivity.class.getName(), next(w).getComponent().getClassName());
	}

	@Test
	public void laterLaunchOpensFontThenMainWithItsTabs() {
		// Presetting the flag makes this launch count as a later one.
		new Myshared(app()).saveData(Myshared.ISFIRSTLOGIN, "1");
		Intent font = next(start(SplashActivity.class, null));
		assertEquals(FontActivity.class.getName(), font.getComponent().getClassName());
		FontActivity f = start(FontActivity.class, font);
		// Advances the main looper two seconds so the font screen's delayed start of the main
		// screen can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent main = next(f);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		String shown = texts(start(MainActivity.class, main).getWindow().getDecorView());
		assertTrue(shown, shown.contains("汽车票") && shown.contains("用车") && shown.contains("我"));
		// The main screen must show today's date as yyyy-MM-dd.
		assertTrue(shown, shown.contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
	}
}
