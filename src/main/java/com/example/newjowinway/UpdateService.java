/*
 * Downloads an APK from the URL in the start intent into a fixed file in the external storage
 * "download" folder, shows progress in a notification, then opens the installer. onStart stores
 * the URL and calls start. start builds the notification, runs UpdateThread on a new thread and
 * starts a Timer that cycles the notification icon every 500 ms. The worker calls downloadFile,
 * which posts progress messages to handler, then posts success or failure. handler runs on the
 * main thread, updates the notification, cancels the timer and stops the service. On success it
 * also starts the installer and exits the process.
 */
package com.example.newjowinway;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.RemoteViews;

import com.example.utils.UtilsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 更新服务类
 * 
 */
public class UpdateService extends Service {
	private String down_url;
	/**
	 * Message codes that the worker thread sends to handler.
	 */
	private final int DOWNLOAD_PROGRESS = 1;
	private final int DOWNLOAD_FAIL = 2;
	private final int DOWNLOAD_SUCCESS = 3;
	private String app_name;
	/**
	 * Icon level the timer cycles through 0, 1, 2, 3, then back to 0.
	 */
	private int count = 0;// 记录通知栏图标数
	File updateFile = null;
	// 通知栏更新管理器变量
	NotificationManager updateNotificationMgr = null;
	Notification updateNotification = null;
	Intent updateIntent = null;
	Timer timer = null;
	public int acount = 0;

	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// The download starts only when an intent is delivered.
		if (intent != null) {
			app_name = intent.getStringExtra("app_name");
			down_url = intent.getStringExtra("url");
			Log.i("www",app_name+"---"+down_url);
			start();
		}
		super.onStart(intent, startId);
	}

	private void start() {
		// 获取SD卡根目录
		String path = Environment.getExternalStorageDirectory().getPath()+ File.separator + "download"+ File.separator;
		if (path != null) {
			// 创建目录
			File paths = new File(path);
			if (!paths.exists()) {
				paths.mkdirs();
			}
			// 创建文件
			updateFile = new File(path + "cance-vjowinway" + ".apk");

			updateNotificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			updateNotification = new Notification();
			updateNotification.icon = R.drawable.notification_icon;
			updateNotification.defaults = Notification.DEFAULT_LIGHTS;
			updateIntent = new Intent(this, UpdateService.class);

			updateNotification.contentView = new RemoteViews(getPackageName(),R.layout.notification_view);

			// Every update uses id 0, so it replaces this one notification instead of adding more.
			updateNotificationMgr.notify(0, updateNotification);
			// 线程启动下载任务
			new Thread(new UpdateThread()).start();

			// 定时轮换通知栏图标
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					updateNotification.iconLevel = count;
					if (count == 3) {
						count = 0;
					} else {
						count++;
					}
					try {
						updateNotificationMgr.notify(0, updateNotification);

					} catch (Exception e) {
					}

				}
			}, 500, 500);
		}
	}

	/**
	 * 通知栏更新动态效果
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOAD_PROGRESS:

				// The bar's maximum is 100 and arg1 is a percentage that rises in steps of 5.
				updateNotification.contentView.setProgressBar(R.id.content_view_progress, 100, msg.arg1, false);
				updateNotification.contentView.setTextViewText(R.id.content_view_text1, getString(R.string.downloaded)
						+ msg.arg1 + "%");
				try {
					updateNotificationMgr.notify(0, updateNotification);
				} catch (Exception e) {
				}

				break;
			case DOWNLOAD_FAIL:
				// 下载失败
				updateNotification.contentView.setTextViewText(R.id.content_view_text1, getString(R.string.downloaderror));

				try {
					updateNotificationMgr.notify(0, updateNotification);
				} catch (Exception e) {
				}
				// The timer is cancelled first, so it stops posting icon updates once the service
				// stops.
				timer.cancel();
				stopService(updateIntent);
				break;
			case DOWNLOAD_SUCCESS:
				// 下载完成后清除所有下载信息，执行安装提示
				Intent intent = new Intent(Intent.ACTION_VIEW);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
					 intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri apkUri = FileProvider.getUriForFile(UpdateService.this, "com.example.newjowinway.fileProvider", updateFile);
					intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

				}else {
					intent.setDataAndType(Uri.fromFile(updateFile),
							"application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}



				timer.cancel();
				stopService(updateIntent);


				UtilsLog.spact.startActivity(intent);
				onDestroy();
				// Ends the whole process right after handing the APK to the installer.
				System.exit(0);

				break;
			default:
				stopService(updateIntent);
				break;
			}
		}
	};

	/**
	 * 从服务器中下载文件
	 * 
	 * @throws Exception
	 */
	public long downloadFile(String updateUrl, final File saveFile)
			throws Exception {
		int current = 0;
		long downLoadFileSize = 0;// 记录已下载的大小
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(updateUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (current > 0) {
				// 当前追加形式
				httpConnection.setRequestProperty("RANGE", "bytes=" + current + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// HttpURLConnection returns -1 here when the server sends no length.
			int updateFileSize = httpConnection.getContentLength();// 获取服务器上更新文件的大小
			// Other error codes make getInputStream throw an IOException, which the catch below
			// rethrows.
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("conection net 404！");
			}
			is = httpConnection.getInputStream();
			fos = new FileOutputStream(saveFile);
			byte[] buffer = new byte[1024 * 8];
			int byteCount = 0;
			while ((byteCount = is.read(buffer)) != -1) { // 读取开始下载
				fos.write(buffer, 0, byteCount);
				downLoadFileSize += byteCount;
				// 进度条改动
				if (updateFileSize == -1) {
					updateFileSize = 10;
				}
				// Example: with 1000 bytes expected and 100 read, sum is 10.
				int sum = (int) (downLoadFileSize * 100 / updateFileSize);
				// 每5%刷新一下
				if (current == 0 || (sum - 5) > current) {
					current += 5;
					Message ms = handler.obtainMessage();
					ms.what = DOWNLOAD_PROGRESS;
					ms.arg1 = current;
					handler.sendMessage(ms);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown so UpdateThread posts DOWNLOAD_FAIL.
			throw e;
		} finally {
			// Connection and streams are closed on both success and failure.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		// Counts the bytes written; UpdateThread treats 0 as a failed download.
		return downLoadFileSize;
	}

	class UpdateThread implements Runnable {
		/**
		 * The message is taken when start creates this Runnable, and run sets its code before
		 * sending.
		 */
		Message msg = handler.obtainMessage();

		public void run() {
			msg.what = DOWNLOAD_SUCCESS;
			try {
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				if (downloadFile(down_url, updateFile) > 0) {
					handler.sendMessage(msg);
				} else {
					msg.what = DOWNLOAD_FAIL;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = DOWNLOAD_FAIL;
				handler.sendMessage(msg);
			}
		}
	}
}
