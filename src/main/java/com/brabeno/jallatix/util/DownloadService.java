/*
 * Started service that downloads the package at Tools.apkUrl on a background thread into
 * app-specific storage. It updates one notification through a RemoteViews progress layout, then
 * marks the notification finished and stops itself. The downloading flag ignores start requests
 * while a transfer runs. onCreate must set up manager, builder and views before showProgress is
 * called.
 */
package com.brabeno.jallatix.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.jallatix.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包（Tools.apkUrl），通知栏显示进度，下完后停止自己
 */
public class DownloadService extends Service {

	private static final int NOTIFY_ID = 0x2001;
	private static final String CHANNEL_ID = "download";

	private NotificationManager manager;
	private Notification.Builder builder;
	private RemoteViews views;
	/**
	 * Set in onStartCommand and cleared by the worker when it finishes, so a start request during
	 * a download does nothing.
	 */
	private boolean downloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Android O and later require a notification channel; IMPORTANCE_LOW shows progress
		// without sound.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					"下载", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		views = new RemoteViews(getPackageName(), R.layout.view_notification_download);
		builder.setSmallIcon(R.drawable.ic_launcher).setOngoing(true)
				.setOnlyAlertOnce(true).setContent(views);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 已经在下载就不重复下载
		if (!downloading) {
			downloading = true;
			// Read once at start, so the worker uses the URL as it was when the download began.
			final String url = Tools.apkUrl;
			showProgress("正在下载", 0, 0);
			new Thread(new Runnable() {
				@Override
				public void run() {
					download(url);
				}
			}).start();
		}
		// With START_NOT_STICKY, the system does not restart the service if the process is killed.
		return START_NOT_STICKY;
	}

	private void download(String urlString) {
		// Prefers external app files, which may be unavailable, and falls back to internal
		// storage.
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		// Uses the last path segment as the file name, so ".../app.apk" gives "app.apk"; a name
		// not ending in .apk becomes update.apk.
		String name = urlString.substring(urlString.lastIndexOf('/') + 1);
		if (!name.endsWith(".apk")) {
			name = "update.apk";
		}
		File file = new File(dir, name);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlString).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			long total = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int lastPercent = -1;
				int len;
				while ((len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
					done += len;
					// Percent of a known length: 4096000 of 8192000 bytes is 50. getContentLength
					// returns -1 when the length is unknown, which makes percent -1.
					int percent = total > 0 ? (int) (done * 100 / total) : -1;
					// 百分比变了才刷新通知
					if (percent != lastPercent || total <= 0) {
						lastPercent = percent;
						showProgress("正在下载", percent, done);
					}
				}
			} finally {
				fos.close();
				is.close();
			}
			showProgress("下载完成", 100, file.length());
		} catch (Exception e) {
			e.printStackTrace();
			showProgress("下载失败", 0, 0);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Runs after success or failure and makes the final notification dismissible.
		builder.setOngoing(false);
		manager.notify(NOTIFY_ID, builder.build());
		downloading = false;
		stopSelf();
	}

	/**
	 * percent 为 -1 表示不知道总长度，只显示已下载的 KB
	 */
	private void showProgress(String tips, int percent, long bytes) {
		views.setTextViewText(R.id.view_notification_download_tips_tv, tips);
		if (percent >= 0) {
			views.setTextViewText(R.id.view_notification_download_progress_tv, percent + "%");
			views.setProgressBar(R.id.view_notification_download_pb, 100, percent, false);
		} else {
			views.setTextViewText(R.id.view_notification_download_progress_tv, bytes / 1024 + "KB");
			views.setProgressBar(R.id.view_notification_download_pb, 100, 0, true);
		}
		manager.notify(NOTIFY_ID, builder.build());
	}
}
