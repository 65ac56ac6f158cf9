/*
 * Stand-in for the yuntongxun IM SDK (not served by any registry): posts work to the main thread
 * (static) or, in order, to this helper's own worker thread.
 */
package com.yuntongxun.ecsdk.platformtools;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ECHandlerHelper {

	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ECHandlerHelper");
			t.setDaemon(true);
			return t;
		}
	});

	public static void postRunnOnUI(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void postRunnOnThead(Runnable r) {
		worker.execute(r);
	}
}
