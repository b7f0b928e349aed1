/*
 * Wraps one private SharedPreferences file named newjowinway. Every instance reads and writes that
 * same file, so a value saved through one instance is seen by all of them.
 */
package com.example.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Myshared {

	public static final String ISLOGINSTATE = "isLoginState";
	public static final String ISFIRSTLOGIN = "isFirstLogin";
	private final Context context;

	public Myshared(Context context) {
		this.context = context;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("newjowinway", Context.MODE_PRIVATE);
	}

	public String getString(String key, String def) {
		return prefs().getString(key, def);
	}

	public int getInt(String key, int def) {
		return prefs().getInt(key, def);
	}

	public void saveData(String key, String value) {
		// apply() writes to disk in the background, but the in-memory value is visible to the next
		// read right away.
		prefs().edit().putString(key, value).apply();
	}

	public void saveData(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	public void removeData(String key) {
		prefs().edit().remove(key).apply();
	}
}
