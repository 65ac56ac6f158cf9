/*
 * Stand-in for the yuntongxun IM SDK (not served by any registry): sends chat messages.
 * Sends run one after another on a worker thread. A picture, voice or file body's local file is
 * uploaded to the backend's file store (POST bytes to Tools.SERVER + "/wyy/Uploads/IM/<unique name>")
 * and the body gets the remote URL (pictures also a thumbnail URL). The receiver then gets a RECEIVE
 * copy through ECDevice: at once if logged in, else as an offline message at login.
 * "form" may name any user, so a test can send as another user with the same call.
 */
package com.yuntongxun.ecsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brabeno.jallatix.util.Tools;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.UUID;

public class ECChatManager implements ECManager {

	public interface OnSendMessageListener extends OnBaseListener {
		void onSendMessageComplete(ECError error, ECMessage message);

		void onProgress(String msgId, int total, int progress);

		void onComplete(ECError error);
	}

	private static final int THUMB_SIDE = 240; // 缩略图最长边（像素）

	private final ECHandlerHelper worker = new ECHandlerHelper();

	ECChatManager() {
	}

	/** 发送消息；form 为空时用当前登录用户。listener 可为 null */
	public void sendMessage(final ECMessage msg, final OnSendMessageListener listener) {
		if (msg.getForm() == null || msg.getForm().length() == 0) {
			msg.setForm(ECDevice.loggedInUser());
		}
		if (msg.getMsgId() == null) {
			msg.setMsgId(UUID.randomUUID().toString());
		}
		if (msg.getMsgTime() == 0) {
			msg.setMsgTime(System.currentTimeMillis());
		}
		msg.setMsgStatus(ECMessage.MessageStatus.SENDING);
		worker.postRunnOnThead(new Runnable() {
			public void run() {
				send(msg, listener);
			}
		});
	}

	private void send(final ECMessage msg, final OnSendMessageListener listener) {
		ECError result;
		int bytes = -1;
		try {
			if (msg.getForm() == null || msg.getTo() == null || msg.getTo().length() == 0) {
				throw new IOException("message needs a sender and a receiver");
			}
			if (msg.getBody() instanceof ECFileMessageBody) {
				bytes = upload((ECFileMessageBody) msg.getBody(), msg.getType());
			}
			result = new ECError(ECError.SUCCESS, "ok");
		} catch (Exception e) {
			result = new ECError(-1, String.valueOf(e.getMessage()));
		}
		final ECError error = result;
		final int total = bytes;
		msg.setMsgStatus(error.errorCode == ECError.SUCCESS ? ECMessage.MessageStatus.SUCCESS
				: ECMessage.MessageStatus.FAILED);
		if (listener != null) {
			ECHandlerHelper.postRunnOnUI(new Runnable() {
				public void run() {
					if (total >= 0) {
						listener.onProgress(msg.getMsgId(), total, total);
					}
					listener.onSendMessageComplete(error, msg);
					listener.onComplete(error);
				}
			});
		}
		if (error.errorCode == ECError.SUCCESS) {
			ECMessage in = ECMessage.createECMessage(msg.getType());
			in.setMsgId(msg.getMsgId());
			in.setForm(msg.getForm());
			in.setTo(msg.getTo());
			in.setSessionId(msg.getForm());
			in.setMsgTime(msg.getMsgTime());
			in.setDirection(ECMessage.Direction.RECEIVE);
			in.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
			in.setBody(msg.getBody());
			// Unlike the real yuntongxun SDK, which sends messages through its cloud service, this
			// stub hands the receiver's copy to ECDevice inside the same process, so only a user
			// who logs in within this process ever receives it.
			ECDevice.deliver(in);
		}
	}

	// 上传本地文件，填入远程地址；图片另传一张缩略图（小图直接用原图）。返回文件字节数
	private static int upload(ECFileMessageBody body, ECMessage.Type type) throws IOException {
		if (body.getLocalUrl() == null) {
			if (body.getRemoteUrl() == null) {
				throw new IOException("file body has no local file");
			}
			return 0;
		}
		File file = new File(body.getLocalUrl());
		byte[] data = Files.readAllBytes(file.toPath());
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String ext = dot >= 0 ? name.substring(dot) : type == ECMessage.Type.VOICE ? ".amr" : ".jpg";
		String base = UUID.randomUUID().toString().replace("-", "");
		body.setRemoteUrl(put(data, base + ext));
		if (body instanceof ECImageMessageBody) {
			((ECImageMessageBody) body).setThumbnailFileUrl(put(thumbnail(data), base + "_thumb.jpg"));
		}
		return data.length;
	}

	private static byte[] thumbnail(byte[] data) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, o);
		int side = Math.max(o.outWidth, o.outHeight);
		if (side <= THUMB_SIDE) {
			return data;
		}
		o = new BitmapFactory.Options();
		o.inSampleSize = (side + THUMB_SIDE - 1) / THUMB_SIDE;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, o);
		if (bitmap == null) {
			return data;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		bitmap.recycle();
		return out.toByteArray();
	}

	private static String put(byte[] data, String name) throws IOException {
		String url = Tools.SERVER + "/wyy/Uploads/IM/" + name;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(data.length);
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		OutputStream out = conn.getOutputStream();
		out.write(data);
		out.close();
		int code = conn.getResponseCode();
		InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
		if (in != null) {
			in.close();
		}
		conn.disconnect();
		if (code / 100 != 2) {
			throw new IOException("upload " + url + ": HTTP " + code);
		}
		return url;
	}
}
