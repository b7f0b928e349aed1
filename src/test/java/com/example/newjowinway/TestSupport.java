package com.example.newjowinway;

import static org.junit.Assert.fail;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.tsz.afinal.http.AjaxParams;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.example.utils.Myshared;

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

	/** Logs in as a seeded user of stubs/server/data, as LoginActivity would. */
	public static void loginAs(String phone, String token) {
		Myshared m = new Myshared(app());
		m.saveData("token", token);
		m.saveData("userid", phone);
		m.saveData(Myshared.ISLOGINSTATE, "1");
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The latest dialog (widgets.AlertDialog builds an android.app.AlertDialog). */
	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The last code the SMS stand-in sent to a phone (stubs/server writes target/sms-outbox.txt). */
	public static String sms(String phone) throws IOException {
		String code = null;
		for (String l : Files.readAllLines(Paths.get("target/sms-outbox.txt")))
			if (l.startsWith(phone + "\t"))
				code = l.split("\t")[1];
		return code;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** A GET to the server stand-in with these parameters; the raw reply. */
	public static String call(String api, String... kv) throws Exception {
		AjaxParams p = new AjaxParams();
		for (int i = 0; i < kv.length; i += 2)
			p.put(kv[i], kv[i + 1]);
		try (InputStream in = new URL(api + "?" + p).openStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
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
