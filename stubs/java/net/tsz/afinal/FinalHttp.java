// Stand-in for the afinal library (not served by any registry): HTTP GET and POST off the main thread, answered on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {
	private String userAgent;

	public void configUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public <T> void get(String url, AjaxCallBack<T> callBack) {
		send(url, null, callBack);
	}

	/** The parameters go in a form body, not in the URL. */
	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		send(url, params.toString(), callBack);
	}

	@SuppressWarnings("unchecked")
	private <T> void send(String url, String form, AjaxCallBack<T> callBack) {
		Handler main = new Handler(Looper.getMainLooper());
		main.post(callBack::onStart);
		// Each request starts a new thread and is sent once, with no retry. The afinal library's
		// FinalHttp runs requests on a shared thread pool and retries failed ones.
		new Thread(() -> {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				c.setConnectTimeout(10000);
				c.setReadTimeout(10000);
				if (userAgent != null) c.setRequestProperty("User-Agent", userAgent);
				if (form != null) {
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					try (OutputStream out = c.getOutputStream()) {
						out.write(form.getBytes(StandardCharsets.UTF_8));
					}
				}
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
