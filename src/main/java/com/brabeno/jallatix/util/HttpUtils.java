/*
 * HttpURLConnection helper. doPost sends a form-encoded POST and returns the trimmed UTF-8 body.
 * async wraps any Request in a new thread and delivers either the result or "error", and the
 * upload builds a multipart body by hand. downloadFile and getdFile stream a URL to disk on the
 * caller's thread. open gives every connection a 15 second connect and read timeout, and readReply
 * treats any status other than 200 as failure.
 */
package com.brabeno.jallatix.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 网络请求：参数串作为 POST 的请求体，在新线程里发送，回调也在该线程里执行。失败时回调 "error"；回调为 null 时丢弃回复。
 */
public class HttpUtils {

	/**
	 * Milliseconds, applied to both connect and read.
	 */
	private static final int TIMEOUT = 15000;

	public interface CallBack {
		void onRequestComplete(String result);
	}

	public interface CallBackFile {
		void onRequestComplete(File result);
	}

	/**
	 * Returns at once. The callback runs on the worker thread, so UI work must be posted to the
	 * main thread by the caller.
	 */
	public static void doPostAsyn(final String urlStr, final String params, CallBack callBack) throws Exception {
		async(new Request() {
			public String send() throws Exception {
				return doPost(urlStr, params);
			}
		}, callBack);
	}

	/** 一次请求：返回回复 */
	private interface Request {
		String send() throws Exception;
	}

	/** 在新线程里发送请求，失败时回调 "error"，回调为 null 时丢弃回复 */
	private static void async(final Request request, final CallBack callBack) {
		new Thread() {
			public void run() {
				String result;
				try {
					result = request.send();
				} catch (Exception e) {
					e.printStackTrace();
					// Every exception from send, including a non-200 status raised by readReply,
					// reaches the callback as this one string.
					result = "error";
				}
				if (callBack != null) {
					callBack.onRequestComplete(result);
				}
			}
		}.start();
	}

	/**
	 * Same as doPostAsyn; the named variants add no behaviour.
	 */
	public static void doPostAsynObj(String urlStr, String params, CallBack callBack) throws Exception {
		doPostAsyn(urlStr, params, callBack);
	}

	public static void doPostCouresAsyn(String urlStr, String params, CallBack callBack) throws Exception {
		doPostAsyn(urlStr, params, callBack);
	}

	public static void doPostDelCouresAsyn(String urlStr, String params, CallBack callBack) throws Exception {
		doPostAsyn(urlStr, params, callBack);
	}

	public static void doPostMonthCouresAsyn(String urlStr, String params, CallBack callBack) throws Exception {
		doPostAsyn(urlStr, params, callBack);
	}

	/** 发送 POST 请求，返回去掉首尾空白的回复 */
	public static String doPost(String urlStr, String params) throws Exception {
		HttpURLConnection conn = open(urlStr);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		// A null params still sends an empty body, because the output stream is opened and closed
		// anyway.
		if (params != null) {
			out.write(params.getBytes("UTF-8"));
		}
		out.close();
		return readReply(conn);
	}

	/** multipart 上传：每个参数一段文本，文件一段（字段 image） */
	public static void doPostUploadSubmit(final String urlStr, final Map<String, String> params, final File file,
			CallBack callBack) throws Exception {
		async(new Request() {
			public String send() throws Exception {
				// The timestamp makes the boundary differ per request; the boundary must not
				// appear inside any part's content.
				String boundary = "----jallatix" + System.currentTimeMillis();
				HttpURLConnection conn = open(urlStr);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream out = conn.getOutputStream();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Each text part is a boundary line, a Content-Disposition header with the
					// key, a blank line, the value and a CRLF.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
				}
				// The file part is always labelled image/jpeg, whatever its real type.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				copy(in, out);
				in.close();
				// The closing boundary has two trailing dashes, which ends the multipart body.
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
				out.close();
				return readReply(conn);
			}
		}, callBack);
	}

	/** 下载 url 到 localPath，完成后回调（阻塞调用） */
	public static void downloadFile(String urlStr, String localPath, CallBackFile callBack) {
		// The callback fires only on success; a failed download never reaches it.
		if (getdFile(urlStr, localPath) && callBack != null) {
			callBack.onRequestComplete(new File(localPath));
		}
	}

	/** 下载 url 到 localPath（阻塞调用） */
	public static boolean getdFile(String urlStr, String localPath) {
		try {
			HttpURLConnection conn = open(urlStr);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			File file = new File(localPath);
			// Creates missing parent directories; a bare file name has no parent and skips this
			// step.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			copy(in, out);
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static HttpURLConnection open(String urlStr) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String readReply(HttpURLConnection conn) throws Exception {
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + conn.getResponseCode());
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		copy(in, bos);
		in.close();
		// Trimming removes surrounding whitespace and newlines, so callers can compare the reply
		// directly.
		return new String(bos.toByteArray(), "UTF-8").trim();
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}
}
