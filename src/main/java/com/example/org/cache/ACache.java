/*
 * Stores JSON arrays as UTF-8 files in an ACache folder under the app cache directory, one file
 * per key, and reads them back. A key maps to a file named by its hashCode, so keys with equal
 * hash codes map to the same file. Failures never reach the caller: put prints the stack trace,
 * and getAsJSONArray returns null.
 */
package com.example.org.cache;

import android.content.Context;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ACache {

	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		// Runs on every get() call; mkdirs does nothing when the folder already exists.
		dir.mkdirs();
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	private File file(String key) {
		return new File(dir, String.valueOf(key.hashCode()));
	}

	public void put(String key, JSONArray value) {
		try {
			OutputStream out = new FileOutputStream(file(key));
			try {
				out.write(value.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public JSONArray getAsJSONArray(String key) {
		File f = file(key);
		// A key that was never written returns null, the same result as an unreadable file or text
		// that is not a JSON array.
		if (!f.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(f);
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				// Reads in 4 KB chunks until read returns -1, and decodes as UTF-8 to match the
				// encoding put writes.
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
				return new JSONArray(buf.toString("UTF-8"));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
