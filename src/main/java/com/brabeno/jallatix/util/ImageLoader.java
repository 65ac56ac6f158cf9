/*
 * Loads bitmaps by URL through three tiers: an in-memory LRU cache, files held by FileUtil, and a
 * download on a two-thread pool. loadBitmapFromUrl returns a cached bitmap at once. On a miss it
 * returns null, later passes the downloaded bitmap to the OnImageLoad callback, and stores it in
 * both caches. Cache keys are the URL with every non-word character removed.
 */
package com.brabeno.jallatix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	private LruCache<String, Bitmap> mMemoryCache;
	private FileUtil mStorageCache;
	private ExecutorService mService;

	public ImageLoader(Context context) {

		// 获取应用程序最大可用内存
		long maxMemory = Runtime.getRuntime().maxMemory();

		// 设置LruCache的大小
		int cacheSize = (int) maxMemory / 8;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// 每次存入缓存时调用
				return value.getRowBytes() * value.getHeight();
			}
		};

		// 存储文件控制类
		mStorageCache = new FileUtil(context);

	}

	// 获得全局的线程池
	public ExecutorService getThreadPool() {

		if (mService == null) {
			// Double-checked creation builds the pool only once. After cancelDownload clears it,
			// the next call builds a new one.
			synchronized (ExecutorService.class) {

				if (mService == null) {
					mService = Executors.newFixedThreadPool(2);
				}
			}

		}
		return mService;
	}

	// 从内存中获取bitmap
	public Bitmap getBitmapFromMemoryCache(String key) {
		Bitmap bitmap = mMemoryCache.get(key);
		return bitmap;
	}

	// 添加bitmap到内存中
	public void putBitmapToMemoryCache(String fileName, Bitmap bitmap) {
		// An existing entry under the same key is kept, and null bitmaps are never stored.
		if (getBitmapFromMemoryCache(fileName) == null) {
			if (bitmap != null)
				mMemoryCache.put(fileName, bitmap);
		}
	}

	// 先去内存和文件里获取图片，如果没有联网下载，需要传一个接口回调实现图片加载通知
	public Bitmap loadBitmapFromUrl(final String url, final OnImageLoad imageLoad) {

		final String subUrl = url.replaceAll("[^\\w]", "");
		Bitmap bitmap = getBitmapFromMemoryOrStorage(subUrl);
		if (bitmap == null) {
			// 定义一个handler，刷新图片
			final Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Bitmap bitmap = (Bitmap) msg.obj;
					imageLoad.loadImageFromWeb(bitmap, url);
				}
			};
			getThreadPool().execute(new Runnable() {
				public void run() {
					Bitmap bitmap = downloadBitmapFromUrl(url);
					Message msg = Message.obtain();
					msg.obj = bitmap;
					// A failed download still notifies the callback, with a null bitmap.
					handler.sendMessage(msg);

					// 将Bitmap对象添加到内存缓存当中
					putBitmapToMemoryCache(subUrl, bitmap);
					try {
						mStorageCache.saveImageBitmap(subUrl, bitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});

		}
		return bitmap;
	}

	// 下载图片
	public Bitmap downloadBitmapFromUrl(String urlString) {
		Bitmap bitmap = null;
		InputStream is = null;
		HttpURLConnection huc = null;

		try {
			URL url = new URL(urlString);
			huc = (HttpURLConnection) url.openConnection();
			// Both timeouts are ten seconds. Any exception or undecodable body leaves the result
			// null.
			huc.setReadTimeout(10000);
			huc.setDoInput(true);
			huc.setDoOutput(false);
			huc.setConnectTimeout(10000);
			is = huc.getInputStream();
			// 关闭流之前解码
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭资源
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (huc != null) {
				huc.disconnect();
			}
		}
		return bitmap;
	}

	private Bitmap getBitmapFromMemoryOrStorage(String fileName) {
		Bitmap bitmap = getBitmapFromMemoryCache(fileName);
		if (bitmap == null) {
			// 如果文件存在并且文件长度大于0
			if (mStorageCache.isFileExist(fileName) && mStorageCache.getFileSize(fileName) > 0) {
				bitmap = mStorageCache.getBitmapFromFileName(fileName);
				putBitmapToMemoryCache(fileName, bitmap);
			}
		}
		return bitmap;
	}

	// 取消任务时调用
	public synchronized void cancelDownload() {
		if (mService != null) {
			mService.shutdown();
			mService = null;
		}
	}

	public interface OnImageLoad {
		public void loadImageFromWeb(Bitmap bitmap, String url);
	}
}
