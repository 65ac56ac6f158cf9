/*
 * Stand-in for com.example.testpic.PublishedActivity (not served by any registry): the composer
 * for a new Discover post. Text plus up to 9 pictures from the gallery or the camera, sent as
 * multipart/form-data (token, theme, one jpeg "photo" part per picture) to
 * Tools.URL + "Common/releaseTheme". A "[]" reply sets result 963 and closes the page.
 */
package com.example.testpic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.brabeno.jallatix.util.Tools;
import com.jallatix.activity.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PublishedActivity extends Activity {

	public static final int RESULT_POSTED = 963;
	private static final int TAKE_PICTURE = 1, PICK_PICTURE = 2, MAX_PICTURES = 9;

	private final List<File> pictures = new ArrayList<File>();
	private final List<Bitmap> thumbs = new ArrayList<Bitmap>();
	private File cameraFile;
	private EditText etInfo;
	private View send;
	private BaseAdapter gridAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectimg);
		etInfo = (EditText) findViewById(R.id.et_info);
		findViewById(R.id.img_back_selectimg).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		send = findViewById(R.id.activity_selectimg_send);
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
		GridView grid = (GridView) findViewById(R.id.noScrollgridview);
		// The pictures, then an "add" cell while fewer than 9 are chosen.
		gridAdapter = new BaseAdapter() {
			public int getCount() {
				return Math.min(thumbs.size() + 1, MAX_PICTURES);
			}

			public Object getItem(int position) {
				return position < thumbs.size() ? pictures.get(position) : null;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_published_grida, parent, false);
				}
				ImageView iv = (ImageView) convertView.findViewById(R.id.item_grida_image);
				if (position < thumbs.size()) {
					iv.setImageBitmap(thumbs.get(position));
				} else {
					iv.setImageResource(R.drawable.icon_addpic_unfocused);
				}
				return convertView;
			}
		};
		grid.setAdapter(gridAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= thumbs.size()) {
					showSourcePopup();
				}
			}
		});
	}

	/** Camera, gallery or cancel, from item_popupwindows at the bottom of the screen. */
	private void showSourcePopup() {
		View content = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
				if (v.getId() == R.id.item_popupwindows_camera) {
					File dir = new File(Environment.getExternalStorageDirectory(), "JallaTix/temp_100");
					dir.mkdirs();
					cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
					startActivityForResult(intent, TAKE_PICTURE);
				} else if (v.getId() == R.id.item_popupwindows_Photo) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent, PICK_PICTURE);
				}
			}
		};
		content.findViewById(R.id.item_popupwindows_camera).setOnClickListener(listener);
		content.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(listener);
		content.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(listener);
		popup.showAtLocation((View) findViewById(R.id.noScrollgridview), Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || (requestCode != TAKE_PICTURE && requestCode != PICK_PICTURE)) {
			return;
		}
		Uri uri = requestCode == TAKE_PICTURE ? (cameraFile == null ? null : Uri.fromFile(cameraFile))
				: (data == null ? null : data.getData());
		if (uri != null && addPicture(uri)) {
			gridAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
		}
	}

	/** Copies the picture as a jpeg of at most 1280 px a side into the cache, with a thumbnail. */
	private boolean addPicture(Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			int sample = 1;
			while (Math.max(opts.outWidth, opts.outHeight) / sample > 1280) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bm = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			if (bm == null) {
				return false;
			}
			File file = new File(getCacheDir(), "publish_" + System.currentTimeMillis() + "_" + pictures.size() + ".jpg");
			OutputStream out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 85, out);
			out.close();
			pictures.add(file);
			thumbs.add(ThumbnailUtils.extractThumbnail(bm, 160, 160));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void send() {
		final String theme = etInfo.getText().toString();
		if (theme.trim().length() == 0 && pictures.isEmpty()) {
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}
		send.setEnabled(false);
		final String token = Tools.getSharedPreferences(this);
		final List<File> files = new ArrayList<File>(pictures);
		new Thread() {
			public void run() {
				String reply;
				try {
					reply = post(Tools.URL + "Common/releaseTheme", token, theme, files);
				} catch (Exception e) {
					e.printStackTrace();
					reply = "error";
				}
				final boolean posted = "[]".equals(reply.trim());
				if (posted) {
					for (File f : files) {
						f.delete();
					}
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (posted) {
							setResult(RESULT_POSTED);
							finish();
						} else {
							send.setEnabled(true);
							Toast.makeText(PublishedActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	/** multipart/form-data POST; returns the reply body. */
	private static String post(String url, String token, String theme, List<File> files) throws Exception {
		String boundary = "----publish" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		String[][] texts = { { "token", token }, { "theme", theme } };
		for (String[] t : texts) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + t[0] + "\"\r\n\r\n" + t[1]
					+ "\r\n").getBytes("UTF-8"));
		}
		byte[] buf = new byte[8192];
		int n;
		for (File f : files) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"" + f.getName()
					+ "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(f);
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		if (conn.getResponseCode() != 200) {
			conn.disconnect();
			return "error";
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		while ((n = in.read(buf)) != -1) {
			body.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return body.toString("UTF-8");
	}
}
