/*
 * File cache for bitmaps in an images folder under the external cache directory, or under the
 * internal one when external storage is unavailable. Every method resolves fileName inside that
 * folder.
 */
package com.brabeno.jallatix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * ImageLoader 的图片文件缓存，存在应用缓存目录的 images 文件夹里
 */
public class FileUtil {

	private File dir;

	public FileUtil(Context context) {
		File base = context.getExternalCacheDir();
		if (base == null) {
			base = context.getCacheDir();
		}
		dir = new File(base, "images");
	}

	// 保存图片（bitmap 为空时不保存）
	public void saveImageBitmap(String fileName, Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			return;
		}
		// The folder is created on first save; an existing folder or a successful mkdirs lets the
		// write go ahead.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
		try {
			// PNG is lossless, so the quality value 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	public boolean isFileExist(String fileName) {
		return new File(dir, fileName).exists();
	}

	public long getFileSize(String fileName) {
		return new File(dir, fileName).length();
	}

	public Bitmap getBitmapFromFileName(String fileName) {
		return BitmapFactory.decodeFile(new File(dir, fileName).getAbsolutePath());
	}
}
