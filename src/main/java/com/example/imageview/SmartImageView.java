/*
 * Loads an image from a URL on a background daemon thread and applies it on the main thread. It
 * shows an optional loading resource first and an optional fallback on failure. Each call starts
 * its own thread, and the url field decides which result may still be shown.
 */
package com.example.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SmartImageView extends ImageView {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private String url;

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(final String url, final Integer fallbackResource, Integer loadingResource) {
		this.url = url;
		if (loadingResource != null) {
			setImageResource(loadingResource);
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						// A later setImageUrl call replaces the field, so older results are
						// dropped; the check compares String references, not content.
						if (url != SmartImageView.this.url) {
							return;
						}
						if (bitmap != null) {
							setImageBitmap(bitmap);
						} else if (fallbackResource != null) {
							setImageResource(fallbackResource);
						}
					}
				});
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure, including a bad URL or a timeout, yields null and leads to the fallback
			// image.
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
