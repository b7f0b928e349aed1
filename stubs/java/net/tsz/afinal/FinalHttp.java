// Stand-in for the afinal library (not served by any registry): HTTP GET off the main thread, answered on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.tsz.afinal.http.AjaxCallBack;

public class FinalHttp {
	private String userAgent;

	public void configUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	@SuppressWarnings("unchecked")
	public <T> void get(String url, AjaxCallBack<T> callBack) {
		Handler main = new Handler(Looper.getMainLooper());
		main.post(callBack::onStart);
		new Thread(() -> {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				c.setConnectTimeout(10000);
				c.setReadTimeout(10000);
				if (userAgent != null) c.setRequestProperty("User-Agent", userAgent);
				int code = c.getResponseCode();
				String msg = c.getResponseMessage();
				InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
				String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
				c.disconnect();
				if (code < 300) main.post(() -> callBack.onSuccess((T) body));
				else main.post(() -> callBack.onFailure(new IOException("HTTP " + code + " " + msg), code, body));
			} catch (IOException e) {
				main.post(() -> callBack.onFailure(e, 0, e.toString()));
			}
		}).start();
	}
}
