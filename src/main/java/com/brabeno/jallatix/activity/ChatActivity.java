/*
 * Runs a one-to-one chat screen with the friend whose IM id, the user's own id and a nickname
 * arrive in the launching Intent. Every conversation row lives in the shared Tools.list as a
 * one-key map: key true for the user's own message, false for the friend's, with a five-character
 * type prefix followed by the text or a local file path. ChatAdapter draws those rows. Text,
 * recorded voice and compressed photos go out through the EC chat SDK and are stored through
 * ChatDao. Receive handlers registered on Tools.params before login store incoming messages,
 * download their media to external storage and append the friend's messages to the list.
 */
package com.brabeno.jallatix.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kingpeng.util.SoundMeter;
import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;
import com.brabeno.jallatix.bean.ChatInfo;
import com.brabeno.jallatix.dao.ChatDao;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.util.DateUtils;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both HttpUtils callbacks: the File one refreshes the list after a media download, and
 * the String one handles the profile lookup made for a new sender.
 */
public class ChatActivity extends BaseActivity implements
		HttpUtils.CallBackFile, HttpUtils.CallBack {

	/**
	 * Turns Timer ticks into icon changes on the thread that created it. what 0 to 2 pick one of
	 * three playing frames and 3 restores the still icon; isleft chooses the incoming or outgoing
	 * drawable set.
	 */
	class AudioAnimationHandler extends Handler {
		ImageView imageView;

		/**
		 * Keeps the icon of the row whose audio is playing, so only that row is animated.
		 */
		public AudioAnimationHandler(ImageView imageView) {
			this.imageView = imageView;
			System.out.println(imageView.getId() + "我的逗逼");
		}

		/**
		 * Other what values are ignored, so an out-of-range index leaves the current frame in
		 * place.
		 */
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				imageView.setImageResource(isleft ? R.drawable.chatfrom_voice_playing_f1
						: R.drawable.chatto_voice_playing_f1);
				break;
			case 1:
				imageView.setImageResource(isleft ? R.drawable.chatfrom_voice_playing_f2
						: R.drawable.chatto_voice_playing_f2);
				break;
			case 2:
				imageView.setImageResource(isleft ? R.drawable.chatfrom_voice_playing_f3
						: R.drawable.chatto_voice_playing_f3);
				break;
			case 3:
				imageView.setImageResource(isleft ? R.drawable.chatfrom_voice_playing
						: R.drawable.chatto_voice_playing);
				break;
			default:
				break;
			}
		}
	}

	// 调节聊天的listview刷新的集合
	class ChatAdapter extends BaseAdapter {

		/**
		 * Fixed folder read for the user's own avatar, separate from the JallaTix folders below.
		 */
		private String path = "/sdcard/myHead/";
		private LayoutInflater mInflater;
		/**
		 * The same list object as Tools.list, so adds made anywhere in the activity show after
		 * notifyDataSetChanged.
		 */
		private List<Map<Boolean, String>> mList;

		public ChatAdapter(Context context, List<Map<Boolean, String>> list) {
			mInflater = LayoutInflater.from(context);
			mList = list;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new row on every call instead of reusing convertView, so each row starts from
		 * the layout's defaults and then hides the side and kinds it does not use.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			class ViewHolder {
				TextView tv_my;
				TextView tv_you;
				ImageButton tv_my_img_btn;
				ImageButton tv_you_img_btn;
				ImageButton tv_my_img_view;
				ImageButton tv_you_img_view;
				ImageView img_my_photo;
				ImageView img_you_photo;
			}
			// Local holder that only groups the row's views for this call; it is not stored on the
			// view.
			final ViewHolder holder = new ViewHolder();

			View itemView = mInflater.inflate(R.layout.item_chat_info, null);

			holder.tv_my = (TextView) itemView.findViewById(R.id.tv_my);
			holder.tv_you = (TextView) itemView.findViewById(R.id.tv_you);
			holder.tv_my_img_btn = (ImageButton) itemView
					.findViewById(R.id.tv_my_img_btn);
			holder.tv_you_img_btn = (ImageButton) itemView
					.findViewById(R.id.tv_you_img_btn);
			holder.tv_my_img_view = (ImageButton) itemView
					.findViewById(R.id.tv_my_img_view);
			holder.tv_you_img_view = (ImageButton) itemView
					.findViewById(R.id.tv_you_img_view);
			holder.img_my_photo = (ImageView) itemView
					.findViewById(R.id.img_my_photo);
			holder.img_you_photo = (ImageView) itemView
					.findViewById(R.id.img_you_photo);

			// Friend avatar that onRequestComplete(String) may have saved under the IM id.
			// decodeFile returns null when the file is absent or unreadable, and the layout's
			// default image then stays.
			Bitmap btimg = BitmapFactory.decodeFile(filenameImgGoodFriend
					+ haoyou + ".jpg");

			if (btimg != null) {
				holder.img_you_photo.setImageBitmap(btimg);
			}

			// Each entry holds one key: true for the user's own message, false for the friend's.
			final Map<Boolean, String> map = mList.get(position);
			Bitmap bt = BitmapFactory.decodeFile(path + "head.jpg");

			if (bt != null) {
				holder.img_my_photo.setImageBitmap(bt);
			}

			// A missing true key counts as empty, so maps holding only the false key are drawn on
			// the friend's side.
			if (TextUtils.isEmpty(map.get(true))) {
				// The first five characters are compared with Tools.Text, Tools.Voice and
				// Tools.Photo. Everything after index 5 is the payload: the message text, or the
				// path of the voice or image file.
				if (map.get(false).substring(0, 5).equals(Tools.Text)) {
					holder.tv_you.setText(map.get(false).substring(5,
							map.get(false).length()));
					holder.tv_you_img_btn.setVisibility(View.GONE);
					holder.tv_you_img_view.setVisibility(View.GONE);
				} else if (map.get(false).substring(0, 5).equals(Tools.Voice)) {
					holder.tv_you.setVisibility(View.GONE);
					holder.tv_you_img_view.setVisibility(View.GONE);

					// Incoming voice rows play through the single activity-wide player, so
					// starting one clip stops the other.
					holder.tv_you_img_btn
							.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									// Set on every touch so AudioAnimationHandler uses the
									// incoming drawable set for this row.
									isleft = true;

									if (event.getAction() == MotionEvent.ACTION_DOWN) {

										// A player that exists but is not playing has finished or
										// never started; releasing it and setting b_st_st makes
										// this press start a fresh playback.
										if (player != null
												&& !player.isPlaying()) {
											player.release();
											b_st_st = true;
										}

										// b_st_st true means the next press plays; false means
										// audio is playing and the press stops it.
										if (b_st_st) {

											// prepare() is synchronous and reads the local file
											// path that follows the prefix.
											player = new MediaPlayer();
											try {
												player.setDataSource(map.get(
														false).substring(5,
														map.get(false).length()));
												player.prepare();
												player.start();
											} catch (IllegalArgumentException e) {
												e.printStackTrace();
											} catch (SecurityException e) {
												e.printStackTrace();
											} catch (IllegalStateException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}

											// Clearing the timer fields and the handler before
											// playAudioAnimation means a new timer and a new
											// handler are created for this row's icon.
											mTimer = null;
											mTimerTask = null;
											audioAnimationHandler = null;

											playAudioAnimation(holder.tv_you_img_btn);

											// Flipping to false makes the next press on any voice
											// row take the stop branch while audio plays.
											b_st_st = false;

										} else {
											// Stops the animation before releasing the player,
											// because the timer task calls player.isPlaying() on
											// every tick.
											if (player.isPlaying()) {
												stopTimer();
												player.stop();
												player.release();
												player = null;
											}
											b_st_st = true;
										}
									}
									return true;
								}
							});

				} else if (map.get(false).substring(0, 5).equals(Tools.Photo)) {
					// A null bitmap from a missing or partly downloaded file leaves the image
					// button with its layout image.
					holder.tv_you.setVisibility(View.GONE);
					holder.tv_you_img_btn.setVisibility(View.GONE);
					Bitmap bm = BitmapFactory.decodeFile(map.get(false)
							.substring(5, map.get(false).length()));
					holder.tv_you_img_view.setImageBitmap(bm);
				}
				// Friend rows hide all of the user's views, including the user's avatar.
				holder.tv_my.setVisibility(View.GONE);
				holder.img_my_photo.setVisibility(View.GONE);
				holder.tv_my_img_btn.setVisibility(View.GONE);
				holder.tv_my_img_view.setVisibility(View.GONE);
			} else {

				// Mirror of the friend branch for the user's own messages, using the true key.
				if (map.get(true).substring(0, 5).equals(Tools.Text)) {
					holder.tv_my.setText(map.get(true).substring(5,
							map.get(true).length()));
					holder.tv_my_img_btn.setVisibility(View.GONE);
					holder.tv_my_img_view.setVisibility(View.GONE);
				} else if (map.get(true).substring(0, 5).equals(Tools.Voice)) {
					holder.tv_my.setVisibility(View.GONE);
					holder.tv_my_img_view.setVisibility(View.GONE);

					// Unlike the friend row, isleft is only set on ACTION_DOWN; returning true
					// consumes every event on this button.
					holder.tv_my_img_btn.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {

								isleft = false;

								if (player != null && !player.isPlaying()) {
									player.release();
									b_st_st = true;
								}

								if (b_st_st) {

									player = new MediaPlayer();
									try {
										player.setDataSource(map.get(true)
												.substring(5,
														map.get(true).length()));
										player.prepare();
										player.start();
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (SecurityException e) {
										e.printStackTrace();
									} catch (IllegalStateException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}

									mTimer = null;
									mTimerTask = null;
									audioAnimationHandler = null;

									playAudioAnimation(holder.tv_my_img_btn);

									b_st_st = false;

								} else {
									if (player.isPlaying()) {
										stopTimer();
										player.stop();
										player.release();
										player = null;
									}
									b_st_st = true;
								}
							}
							return true;
						}
					});
				} else if (map.get(true).substring(0, 5).equals(Tools.Photo)) {
					holder.tv_my.setVisibility(View.GONE);
					holder.tv_my_img_btn.setVisibility(View.GONE);
					Bitmap bm = BitmapFactory.decodeFile(map.get(true)
							.substring(5, map.get(true).length()));
					holder.tv_my_img_view.setImageBitmap(bm);
				}
				// Own rows hide all of the friend's views, including the friend's avatar.
				holder.tv_you.setVisibility(View.GONE);
				holder.img_you_photo.setVisibility(View.GONE);
				holder.tv_you_img_btn.setVisibility(View.GONE);
				holder.tv_you_img_view.setVisibility(View.GONE);
			}
			return itemView;
		}

	}

	/**
	 * Milliseconds between amplitude reads while recording.
	 */
	private static final int POLL_INTERVAL = 300;
	private static final String TAG = "ChatActivity";
	public static boolean isUsed = false;

	private ListView activity_chat_lv;
	private ChatAdapter adapter = null;
	private Button btn_add, btn_send, activity_chat_img_add;
	private EditText activity_chat_et;
	ChatDao chatDao = null;
	ChatInfo chatInfoTemp = null;
	/**
	 * true while the text field shows; false while the hold-to-talk button replaces it.
	 */
	private boolean clickBtn = true;
	private long endVoiceT;
	private String haoyou;
	/**
	 * Side of the row whose voice clip was last pressed; read by AudioAnimationHandler to pick
	 * drawables.
	 */
	boolean isleft;
	private int keyboardHeight;
	private LinearLayout ll_yc;
	private String my;
	private View popUpView;
	private PopupWindow popupWindow;
	private Button bntRecord;
	private SoundMeter mSensor;
	private float recodeTime = 0.0f;

	/**
	 * 1 when idle and 2 while a recording started by the record button is running.
	 */
	private int flag = 1;

	/**
	 * Created on the UI thread during construction, so posted polls run there and may touch views.
	 */
	private Handler mHandler = new Handler();
	/**
	 * The one player shared by all voice rows; null after a stop through a row, onStop or before
	 * the first play.
	 */
	private MediaPlayer player;
	private View rcChat_popup;
	private ImageView volume;
	private LinearLayout voice_rcd_hint_rcding;

	private long startVoiceT;

	private Chronometer timedown;
	private String voiceName;
	private long timeTotalInS = 0;

	private long timeLeftInS = 0;

	/**
	 * true when the next voice-row press should start playback; reset to true after each stop.
	 */
	private boolean b_st_st = true;

	private String nickname;

	/**
	 * Holds a full path for a camera shot until yaSuo replaces it with a bare file name.
	 */
	String photoUrl = "";
	LinearLayout root_layout;
	/**
	 * Storage folders: img_99 and hq_99 hold received images and voice, img_100 and hq_100 the
	 * user's own, temp_100 raw camera output, haoyou_img friend avatars.
	 */
	String filenameImg_99 = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/JallaTix/img_99/";
	String filenameImg_100 = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/JallaTix/img_100/";
	String filenameHq_99 = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/JallaTix/hq_99/";
	String filenameHq_100 = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/JallaTix/hq_100/";
	String filenameImgTemp = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/JallaTix/temp_100/";
	String filenameImgGoodFriend = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/JallaTix/haoyou_img/";

	/**
	 * Calls stop() when run; stop() also removes this task from mHandler.
	 */
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};

	// Create runnable thread to Monitor Voice
	private Runnable mPollTask = new Runnable() {
		// Reschedules itself every POLL_INTERVAL, so the meter keeps updating until stop() removes
		// the callback.
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};

	/**
	 * Last offline count from the SDK, handed back by onGetOfflineMessage; 0 until a count
	 * arrives.
	 */
	int countNum = 0;

	/**
	 * These fields are shared by the receive handlers and the download threads they start. A thread
	 * started for an online message reads them when it runs, not when it is created; an offline
	 * batch hands each thread its own values.
	 */
	String thumbnailFileUrl = null, remoteUrl = null, filepath = null,
			filenameAll = null;

	/**
	 * IM id of the sender whose profile lookup is in flight; onRequestComplete(String) uses it to
	 * name the avatar file.
	 */
	String user_im = "";

	/**
	 * Animation timer and task for the playing voice row; stopTimer cancels both and sets them to
	 * null.
	 */
	Timer mTimer = null;
	TimerTask mTimerTask = null;

	/**
	 * Animation frame counter; it starts at 1, so the first playing tick sends frame 2.
	 */
	int index = 1;

	AudioAnimationHandler audioAnimationHandler = null;

	/**
	 * Builds the attachment popup above the input bar and wires its gallery and camera buttons to
	 * request codes 1 and 2. It must run after initViews and before any tap on the add-image
	 * button, which uses popupWindow, ll_yc and root_layout.
	 */
	private void init_yc() {
		float popUpheight = getResources().getDimension(R.dimen.yc_ll);
		ll_yc = (LinearLayout) findViewById(R.id.ll_yc);
		popUpView = getLayoutInflater().inflate(R.layout.item_chat_gongneng,
				null);

		// Sizes the ll_yc placeholder to the popup height so the content can make room for the
		// popup.
		changeKeyboardHeight((int) popUpheight);

		// The last argument, false, leaves the popup not focusable.
		popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.FILL_PARENT,
				(int) popUpheight, false);

		// 相册
		ImageView img_photo = (ImageView) popUpView
				.findViewById(R.id.img_photo);
		img_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 is answered by the gallery branch of onActivityResult.
				Intent pick_photo = new Intent(Intent.ACTION_PICK, null);
				pick_photo.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(pick_photo, 1);
			}
		});

		ImageView img_photo_graph = (ImageView) popUpView
				.findViewById(R.id.img_photo_graph);
		img_photo_graph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent take_photo = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				// Millisecond timestamp names keep successive shots from overwriting one another.
				String image = System.currentTimeMillis() + ".jpg";

				take_photo.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(filenameImgTemp + image)));

				// Kept as a full path because the camera branch of onActivityResult passes
				// photoUrl straight to yaSuo.
				photoUrl = filenameImgTemp + image;

				startActivityForResult(take_photo, 2);
			}
		});
		root_layout = (LinearLayout) findViewById(R.id.ll_send);
	}

	/**
	 * Asks a crop activity for a 150 by 150 square, returned as a bitmap in the "data" extra under
	 * request code 3.
	 */
	public void cropPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Shrinks the image at filepath and writes it as a JPEG into filenameImg_100. Afterwards
	 * photoUrl holds only the new file name (current millis plus ".jpg"), not a full path, so
	 * callers must prepend filenameImg_100. Returns false, with photoUrl unchanged, when filepath
	 * cannot be opened.
	 */
	private boolean yaSuo(String filepath){

		// Opening the source first means an unreadable path returns before photoUrl or any folder
		// is touched.
		FileInputStream is = null;
		try {
			is = new FileInputStream(filepath);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// From here on photoUrl is only a file name, so the camera's full path is no longer
		// available.
		photoUrl = System.currentTimeMillis() + ".jpg";


		File outFile = new File(filenameImg_100, photoUrl);
		// Creates the img_100 folder if needed so the later FileOutputStream can open the file.
		outFile.getParentFile().mkdirs();

		// 图片压缩---1
		int size = 4;

		BitmapFactory.Options options = new BitmapFactory.Options();

		// A sample size of 4 decodes every fourth pixel in each direction, so a 4000 by 3000 photo
		// becomes 1000 by 750, about one sixteenth of the pixels.
		options.inSampleSize = size;
		Bitmap image = BitmapFactory.decodeStream(is, null, options);

		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 图片压缩---2
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The first pass at quality 100 fixes the size that the loop below checks.
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		int per = 100;
		// Sizes are integer kilobytes, so 500 KB plus up to 1023 bytes still passes. The first
		// loop pass recompresses at quality 100 and later passes at 90, 80 and so on. For a 1200
		// KB start, passes run at 100, then 90, and stop once the output is 500 KB or less.
		while ((baos.toByteArray().length / 1024) > 500) {
			// 循环判断如果压缩后图片是否大于500kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, per, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			per = per - 10;
		}

		// The bitmap is no longer needed once baos holds the JPEG bytes, so its pixel memory is
		// freed before the file is written.
		if (image != null && !image.isRecycled()) {
			image.recycle();
			System.gc();
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(outFile);
			fos.write(baos.toByteArray());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			baos.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns true whenever the source opened, even if writing the output file hit an
		// exception.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 gallery pick, 2 camera capture, 3 crop result.
		switch (requestCode) {
			case 1: // 相册
				if (resultCode == RESULT_OK) {
					// The DATA column holds the file path of the picked media row; only that
					// column is requested.
					String[] proj = { MediaStore.Audio.AudioColumns.DATA };
					Uri originalUri = data.getData();
					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
					cursor.moveToFirst();

					// The path comes from the first row of the cursor.
					final String path = cursor.getString(column_index);

					System.out.println("1" + path);
					// On failure photoUrl is unchanged, so the break keeps an old or empty name
					// from being sent.
					if (!yaSuo(path)) break;
					System.out.println("2" + filenameImg_100+photoUrl);

					// yaSuo leaves only a file name in photoUrl, so the img_100 folder has to be
					// prefixed here.
					sendMsgImage(filenameImg_100 + photoUrl);
				}
				break;
			case 2: // 相机照相
				// photoUrl still holds the full temp_100 path chosen when the camera was launched;
				// yaSuo reads it and then replaces it.
				if (resultCode == RESULT_OK) {
					System.out.println("3" + photoUrl);
					if (!yaSuo(photoUrl)) break;
					System.out.println("4" + filenameImg_100+photoUrl);

					sendMsgImage(filenameImg_100 + photoUrl);

				}
				break;
			// 取得裁剪后的图片
			case 3:
				// The crop activity returns its bitmap in the "data" extra because cropPhoto asked
				// for return-data.
				if (data != null) {
					Bitmap photo = data.getExtras().getParcelable("data");
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Values of 100 or less leave keyboardHeight and the ll_yc layout unchanged.
	 */
	private void changeKeyboardHeight(int popUpheight) {
		if (popUpheight > 100) {
			keyboardHeight = popUpheight;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, keyboardHeight);
			ll_yc.setLayoutParams(params);
		}
	}

	/**
	 * The order matters: the list is cleared before the adapter binds to it, the Intent is read
	 * before the title, history query and login use my and haoyou, and the adapter exists before
	 * queryChatInfo notifies it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.activity_chat);// 设置布局
		AppManager.activityS.add(this);// 加入事件管理集合
		chatDao = new ChatDao(this);
		// Tools.list is static and shared, so rows from a previous chat would show without this
		// clear.
		Tools.list.clear();

		initViews();
		init_yc();
		getIntentInfo();

		setTitle(nickname);

		initAdapter();
		queryChatInfo();

		// Done last so the receive handlers append to a list that already holds the stored
		// history.
		initChat();
	}

	/**
	 * Loads stored messages between my and haoyou and converts each to the list's map form.
	 */
	private void queryChatInfo() {

		List<ChatInfo> list = chatDao.search_feilei_OInfo(my, haoyou);

		for (int i = 0; i < list.size(); i++) {
			ChatInfo c = list.get(i);
			Map<Boolean, String> map = new HashMap<Boolean, String>();

			// isMyOrYou "1" is written for sent messages and "2" for received ones, matching the
			// true and false keys.
			if (c.getIsMyOrYou().equals("1")) {
				map.put(true, c.getMessage());
			} else if (c.getIsMyOrYou().equals("2")) {
				map.put(false, c.getMessage());
			}
			Tools.list.add(map);
		}
		// Called once after the loop, so the whole history shows in one refresh.
		adapter.notifyDataSetChanged();

	}

	// 初始化组件和设置监听
	private void initViews() {
		// Finds the input-bar views and wires the record button, the text watcher, the list's
		// popup dismissal and the click handlers.
		btn_add = (Button) findViewById(R.id.activity_chat_add_btn);
		// 照片按钮
		activity_chat_img_add = (Button) findViewById(R.id.activity_chat_img_add);
		activity_chat_img_add.setOnClickListener(this);

		btn_send = (Button) findViewById(R.id.activity_chat_send_btn);
		bntRecord = (Button) findViewById(R.id.bntRecord);
		rcChat_popup = findViewById(R.id.rcChat_popup);
		volume = (ImageView) findViewById(R.id.volume);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		timedown = (Chronometer) findViewById(R.id.timedown);

		// Replaced by a timestamped .amr name at the start of each recording.
		voiceName = "MySound.mp3";
		mSensor = new SoundMeter();
		// Hold to record: press starts SoundMeter and a 60-tick countdown, release stops it and
		// sends the file.
		bntRecord.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {

				if(event.getAction() == MotionEvent.ACTION_DOWN){
					bntRecord.setBackgroundResource(R.drawable.bg_bule);
					bntRecord.setText("松开 结束");
					bntRecord.setTextColor(getResources().getColor(R.color.white));

					// Window coordinates of the button, compared with the touch position below.
					int[] location = new int[2];
					bntRecord.getLocationInWindow(location);
					int btn_rc_Y = location[1];
					int btn_rc_X = location[0];

					// flag == 1 guards against starting a second recording while one runs.
					if (flag == 1) {
						// Only checks that the external storage directory exists; without it
						// nothing is recorded and flag stays 1.
						if (!Environment.getExternalStorageDirectory().exists()) {
							Toast.makeText(ChatActivity.this, "No SDCard",
									Toast.LENGTH_LONG).show();
						} else {
							System.out.println("2");
							System.out.println(event.getY() + "..." + btn_rc_Y
									+ "...." + event.getX() + "...." + btn_rc_X);
							// Recording starts only when the touch's Y is below btn_rc_Y and its X
							// above btn_rc_X. event.getX() and getY() are relative to the button,
							// while the location is in window coordinates.
							if (event.getY() < btn_rc_Y && event.getX() > btn_rc_X) {
								System.out.println("3");
								rcChat_popup.setVisibility(View.VISIBLE);
								rcChat_popup.bringToFront();
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {

									}
								}, 300);
								// startVoiceT gives both the recording's name and the start time
								// for the short-release branch.
								startVoiceT = System.currentTimeMillis();
								// The same name is later passed to sendVoice, which looks for it
								// under filenameHq_100.
								voiceName = startVoiceT + ".amr";
								start(voiceName);

								// 60 ticks of the Chronometer, about one per second.
								initTimer(60);

								timedown.start();

								// flag 2 marks a running recording for the ACTION_UP branch.
								flag = 2;
							}
						}
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					bntRecord.setBackgroundResource(R.drawable.bg_line);
					bntRecord.setText("按住 说话");
					bntRecord.setTextColor(getResources().getColor(R.color.gray));

					timedown.stop();
					// A timed-out recording is stopped by the tick listener but leaves flag at 2,
					// so releasing still sends it.
					if (flag == 2) {
						rcChat_popup.setVisibility(View.GONE);
						timedown.setVisibility(View.GONE);
						stop();
						flag = 1;

						// Sent on every release after a started recording, however short.
						sendVoice(voiceName);
					} else {
						// Reached when the press did not start a recording; stop() still runs and
						// no message is sent.
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						stop();

						// currentThreadTimeMillis counts thread time, while startVoiceT came from
						// System.currentTimeMillis.
						endVoiceT = SystemClock.currentThreadTimeMillis();
						flag = 1;
						int time = (int) ((endVoiceT - startVoiceT) / 1000);
						System.out.println(time);
					}

				}
				// Returning false lets the button's own touch handling see each event too.
				return false;
			}
		});

		activity_chat_et = (EditText) findViewById(R.id.activity_chat_et);
		// Swaps between the send button and the add-image button depending on whether the field is
		// empty.
		activity_chat_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {

				// Reads the whole field rather than the changed range, so a paste or a full delete
				// is handled the same way.
				if (!activity_chat_et.getText().toString().equals("")) {
					btn_send.setVisibility(View.VISIBLE);
					activity_chat_img_add.setVisibility(View.GONE);

					btn_send.setClickable(true);
					btn_send.setBackgroundResource(R.drawable.bg_title);
					btn_send.setTextColor(getResources().getColor(R.color.white));
				} else {
					btn_send.setVisibility(View.GONE);
					activity_chat_img_add.setVisibility(View.VISIBLE);
					btn_send.setClickable(false);
					btn_send.setBackgroundResource(R.drawable.bg_line);
					btn_send.setTextColor(getResources().getColor(R.color.gray));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		activity_chat_lv = (ListView) findViewById(R.id.activity_chat_lv);

		// Any touch on the message list closes the attachment popup; returning false keeps list
		// scrolling working.
		activity_chat_lv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}

				return false;
			}
		});
		btn_add.setOnClickListener(this);
		btn_send.setOnClickListener(this);
	}

	/**
	 * The argument is a count of one-second ticks. Both the total and the remaining count start at it.
	 */
	private void initTimer(long seconds) {
		// 设置计时器总时长
		timeTotalInS = seconds;
		// Decremented once per tick; the display shows this count.
		timeLeftInS = seconds;
		// 设置计时器每次跳动的回调
		timedown.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

			// Reaching 0 stops the recording on the next tick. With 60, ticks 1 to 60 count down
			// to 0, and tick 61 stops the recording and shows the toast.
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// After the timeout the chronometer is stopped, but flag stays 2 until the button
				// is released.
				if (timeLeftInS <= 0) {
					Toast.makeText(ChatActivity.this, "录音时间到",
							Toast.LENGTH_SHORT).show();
					timedown.stop();
					stop();
					rcChat_popup.setVisibility(View.GONE);
					timedown.setVisibility(View.GONE);

				} else {
					// The decrement happens before the display refresh, so the first tick shows 59
					// for a 60-tick start.
					timeLeftInS--;
					refreshTimeLeft();
				}
			}
		});
	}

	/**
	 * Overwrites the Chronometer's own text with the remaining tick count.
	 */
	private void refreshTimeLeft() {
		timedown.setText("录音时间剩余：" + timeLeftInS);
	}

	/**
	 * Starts SoundMeter recording under the given name and begins the amplitude poll.
	 */
	private void start(String name) {
		mSensor.start(name);
		// The first poll runs after one interval, not at once.
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Removes both posted tasks before stopping the meter, so no poll touches it afterwards, then
	 * resets the volume icon.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		volume.setImageResource(R.drawable.amp1);
	}

	/**
	 * Maps the truncated amplitude onto seven icons in pairs: 0 and 1 amp1, 2 and 3 amp2, up to 10
	 * and 11 amp6. An amplitude of 6.8 becomes 6 and shows amp4.
	 */
	private void updateDisplay(double signalEMA) {

		switch ((int) signalEMA) {
			case 0:
			case 1:
				volume.setImageResource(R.drawable.amp1);
				break;
			case 2:
			case 3:
				volume.setImageResource(R.drawable.amp2);

				break;
			case 4:
			case 5:
				volume.setImageResource(R.drawable.amp3);
				break;
			case 6:
			case 7:
				volume.setImageResource(R.drawable.amp4);
				break;
			case 8:
			case 9:
				volume.setImageResource(R.drawable.amp5);
				break;
			case 10:
			case 11:
				volume.setImageResource(R.drawable.amp6);
				break;
			// Anything outside 0 to 11 shows amp7, including values of 12 and above and negative
			// values.
			default:
				volume.setImageResource(R.drawable.amp7);
				break;
		}
	}

	/**
	 * Stops the animation and any playing audio when the screen is hidden.
	 */
	protected void onStop() {

		super.onStop();
		// The timer is cancelled even when nothing plays, so no tick runs against a released
		// player.
		stopTimer();
		// Reset only when audio was playing; a finished player is released on the next press
		// instead.
		if (player != null && player.isPlaying()) {
			player.stop();
			player.release();
			player = null;
			b_st_st = true;
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.chat, menu);
		return true;
	}

	/**
	 * One handler for the back button, the voice/text toggle, the attachment button and send.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 左边的按钮
			case R.id.activity_base_back_ib:
				finish();
				break;
			case R.id.activity_chat_add_btn:
				// clickBtn true means text mode: the first tap shows the record button, the next
				// restores the text field.
				if (clickBtn) {
					clickBtn = false;
					btn_add.setBackgroundResource(R.drawable.chatting_setmode_keyboard_btn_normal);
					bntRecord.setVisibility(View.VISIBLE);
					activity_chat_et.setVisibility(View.GONE);
				} else {
					clickBtn = true;
					btn_add.setBackgroundResource(R.drawable.icon_chat_voice);
					bntRecord.setVisibility(View.GONE);
					activity_chat_et.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.activity_chat_img_add:
				// Hides the soft keyboard first so the popup does not sit on top of it.
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				// Shows the popup at keyboardHeight, which stays 0 unless changeKeyboardHeight got
				// more than 100.
				if (!popupWindow.isShowing()) {
					ll_yc.setVisibility(View.VISIBLE);
					popupWindow.setHeight(keyboardHeight);
					popupWindow.showAtLocation(root_layout, Gravity.BOTTOM, 0,
							0);
				} else {
					popupWindow.dismiss();

					ll_yc.setVisibility(View.GONE);
				}
				break;

			case R.id.activity_chat_send_btn:
				// An empty field sends nothing.
				if (!activity_chat_et.getText().toString().equals("")) {
					final String text = activity_chat_et.getText().toString();
					// The field is cleared before sending. The text row is only added to the list
					// in the send callback, unlike images and voice, which show before sending.
					activity_chat_et.setText("");

					sendMsg(text);
				}

				break;
			default:
				break;
		}

	}

	/**
	 * Reads the two IM ids and the friend's display name from the launching Intent.
	 */
	private void getIntentInfo() {
		Intent intent = getIntent();

		haoyou = intent.getStringExtra("haoyou"); // 好友
		my = intent.getStringExtra("my"); // 我
		nickname = intent.getStringExtra("nickname"); // 好友名字
		// Resets this friend's unread count, which the receive handler raises for other senders.
		Tools.chatmap.put(haoyou, 0); // 清除map值
	}

	private void initAdapter() {

		// Binds the adapter to Tools.list itself, so later adds to that list reach the ListView.
		adapter = new ChatAdapter(ChatActivity.this, Tools.list);

		activity_chat_lv.setAdapter(adapter);
	}

	/**
	 * 自定义发送图片
	 *
	 */
	private void sendMsgImage(final String text) {
		// Shows the image row first, then sends it, and stores it once the SDK reports completion.
		try {
			Map<Boolean, String> map = new HashMap<Boolean, String>();

			// The stored payload is the compressed file in filenameImg_100, so getView decodes the
			// sent copy.
			map.put(true, Tools.Photo + text);

			Tools.list.add(map);
			adapter.notifyDataSetChanged();

			// From is the user's id; to and the session id are both the friend's id.
			ECMessage msg = ECMessage.createECMessage(ECMessage.Type.IMAGE);
			msg.setForm(my);
			msg.setMsgTime(System.currentTimeMillis());
			msg.setTo(haoyou);
			msg.setSessionId(haoyou);
			msg.setDirection(ECMessage.Direction.SEND);
			ECImageMessageBody msgBody = new ECImageMessageBody();

			msgBody.setLocalUrl(text);

			msg.setBody(msgBody);

			ECChatManager manager = ECDevice.getECChatManager();

			// The completion callback stores the message whenever the SDK passes one back; the
			// ECError is not inspected.
			manager.sendMessage(msg, new ECChatManager.OnSendMessageListener() {
				@Override
				public void onSendMessageComplete(ECError ecError,
												  ECMessage message) {

					if (message != null) {

						ChatInfo c = new ChatInfo();
						c.setChat_my_id(message.getForm());
						c.setChat_you_id(message.getTo());
						c.setNickname(nickname);
						c.setMessage(Tools.Photo + text);
						// A 13-digit millisecond value keeps its first 10 digits, so 1234567890123
						// becomes 1234567890 whole seconds.
						Long timeLong = Long.parseLong((System
								.currentTimeMillis() + "").substring(0, 10));
						c.setTime(DateUtils.getDateToStringLong(timeLong));
						c.setIsMyOrYou("1");

						// Every message gets a chat row; the user record is only inserted when
						// is_userInfo reports 0, then always updated.
						chatDao.add_CInfo(c);

						if (chatDao.is_userInfo(c) == 0) {
							chatDao.add_userInfo(c);
						}

						chatDao.update_userInfo(c);

						// The last stored ChatInfo is kept in chatInfoTemp by every send and
						// receive path.
						chatInfoTemp = c;

					}

				}

				@Override
				public void onProgress(String arg0, int arg1, int arg2) {

				}

				@Override
				public void onComplete(ECError arg0) {

				}
			});

		} catch (Exception e) {
			Log.e("ECSDK_Demo", "send message fail , e=" + e.getMessage());
		}
	}

	/**
	 * 自定义发语音
	 *
	 */
	private void sendVoice(final String path) {

		try {

			Map<Boolean, String> map = new HashMap<Boolean, String>();

			// The payload path is the hq_100 folder plus the name made when recording started.
			map.put(true, Tools.Voice + filenameHq_100 + path);

			Tools.list.add(map);

			adapter.notifyDataSetChanged();

			ECMessage message = ECMessage
					.createECMessage(ECMessage.Type.VOICE);
			message.setForm(my);
			message.setMsgTime(System.currentTimeMillis());
			message.setTo(haoyou);
			message.setSessionId(haoyou);
			message.setDirection(ECMessage.Direction.SEND);
			// The second argument is the play length, passed as 0.
			ECVoiceMessageBody messageBody = new ECVoiceMessageBody(new File(
					filenameHq_100 + path), 0);// 播放长度默认为0

			message.setBody(messageBody);

			ECChatManager manager = ECDevice.getECChatManager();

			manager.sendMessage(message, new ECChatManager.OnSendMessageListener() {
				@Override
				public void onSendMessageComplete(ECError ecError,
												  ECMessage message) {

					if (message != null) {

						ChatInfo c = new ChatInfo();
						c.setChat_my_id(message.getForm());
						c.setChat_you_id(message.getTo());
						c.setNickname(nickname);
						c.setMessage(Tools.Voice + filenameHq_100 + path);
						Long timeLong = Long.parseLong((System
								.currentTimeMillis() + "").substring(0, 10));
						c.setTime(DateUtils.getDateToStringLong(timeLong));
						c.setIsMyOrYou("1");
						chatDao.add_CInfo(c);
						if (chatDao.is_userInfo(c) == 0) {
							chatDao.add_userInfo(c);
						}
						chatDao.update_userInfo(c);

						chatInfoTemp = c;
					}

				}

				@Override
				public void onProgress(String arg0, int arg1, int arg2) {

				}

				@Override
				public void onComplete(ECError arg0) {

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 自定义发文字
	 *
	 */

	private void sendMsg(final String text) {
		// Sends a text message; the row and the stored record are both created only in the
		// completion callback.
		try {

			ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
			msg.setForm(my);
			msg.setMsgTime(System.currentTimeMillis());
			msg.setTo(haoyou);
			msg.setSessionId(haoyou);
			msg.setDirection(ECMessage.Direction.SEND);
			ECTextMessageBody msgBody = new ECTextMessageBody(text);

			msg.setBody(msgBody);

			ECChatManager manager = ECDevice.getECChatManager();

			manager.sendMessage(msg, new ECChatManager.OnSendMessageListener() {

				@Override
				public void onSendMessageComplete(ECError arg0, ECMessage msg) {
					// A null message adds no row, so a send that returns no message leaves no
					// trace in the list.
					if (msg != null) {

						Map<Boolean, String> map = new HashMap<Boolean, String>();

						map.put(true, Tools.Text + text);

						// Appended after any rows added meanwhile, so its position reflects
						// completion order.
						Tools.list.add(map);
						adapter.notifyDataSetChanged();
						ChatInfo c = new ChatInfo();
						c.setChat_my_id(msg.getForm());
						c.setChat_you_id(msg.getTo());
						c.setNickname(nickname);
						c.setMessage(Tools.Text + text);
						Long timeLong = Long.parseLong((System
								.currentTimeMillis() + "").substring(0, 10));
						c.setTime(DateUtils.getDateToStringLong(timeLong));
						c.setIsMyOrYou("1");

						chatDao.add_CInfo(c);

						if (chatDao.is_userInfo(c) == 0) {
							chatDao.add_userInfo(c);
						}

						chatDao.update_userInfo(c);

						chatInfoTemp = c;
					}
				}

				@Override
				public void onProgress(String arg0, int arg1, int arg2) {

				}

				@Override
				public void onComplete(ECError arg0) {

				}
			});

		} catch (Exception e) {
			Log.e("ECSDK_Demo", "send message fail , e=" + e.getMessage());
		}
	}

	// 初始化即时通讯
	private void initChat() {

		// Initialises the SDK once; login setup only runs after initialisation has succeeded.
		if (!ECDevice.isInitialized()) {// 返回当前SDK实例是否已经初始化成功
			System.out.println("登录");
			ECDevice.initial(this, new ECDevice.InitListener() {
				@Override
				public void onInitialized() {
					System.out.println("登录成功");
					initChatAccount();
				}

				@Override
				public void onError(Exception e) {

				}
			});
		} else {
			initChatAccount();
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

	}

	/**
	 * Asks the server for the profile of a new sender, with the stored token and the IM id as form
	 * fields. The reply goes to onRequestComplete(String).
	 */
	private void queryImUser(String user_im) {
		String url = Tools.URL + "Teach/imUserSearch?";

		try {
			HttpUtils.doPostAsynObj(
					url,
					"token=" + Tools.getSharedPreferences(this) + "&user_im="
							+ user_im, this);
			System.out.println(url + "user_im=" + user_im);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Configures the shared Tools.params with this user, force-login mode and the connect and
	 * receive listeners, then logs in. The listeners must be set before ECDevice.login so incoming
	 * messages reach this activity.
	 */
	private void initChatAccount() {

		// 设置参数
		Tools.params.setUserid(my);
		Tools.params.setAppKey("YOUR_APP_KEY");
		Tools.params.setToken("YOUR_APP_TOKEN");

		// FORCE_LOGIN asks the SDK to log in even if the account is signed in elsewhere.
		Tools.params.setMode(ECInitParams.LoginMode.FORCE_LOGIN);// 设置登陆类型
		Tools.params.setOnDeviceConnectListener(new ECDevice.OnECDeviceConnectListener() {
			@Override
			public void onConnect() {

			}

			@Override
			public void onDisconnect(ECError arg0) {
			}

			@Override
			public void onConnectState(ECDevice.ECConnectState arg0, ECError arg1) {
				if (arg0 == ECDevice.ECConnectState.CONNECT_FAILED) {
					int errorCode = arg1.errorCode;
				} else if (arg0 == ECDevice.ECConnectState.CONNECT_SUCCESS) {

				}

			}
		});

		// 设置聊天
		Tools.params.setOnChatReceiveListener(new OnChatReceiveListener() {

			// Handles one online message. Text, image and voice are stored; file messages only
			// record their remote URL; other types are logged and skipped.
			@Override
			public void OnReceivedMessage(ECMessage msg) {

				if (msg != null) {

					ECTextMessageBody textMessageBody;

					System.out.println("我的小弟" + msg.getForm());
					System.out.println(msg.getTo() + " " + my + " "
							+ msg.getForm() + " " + ChatActivity.this.haoyou);

					// Received messages are stored with my_id set to the receiver and you_id set
					// to the sender.
					ECMessage.Type type = msg.getType();

					// Received messages are stored with my_id set to the receiver, you_id set to
					// the sender, and isMyOrYou set to "2". Only the open friend's messages take
					// its nickname; another sender's record is named by its IM id.
					if (type == ECMessage.Type.TXT) {
						textMessageBody = (ECTextMessageBody) msg.getBody();

						ChatInfo c = new ChatInfo();
						c.setChat_my_id(msg.getTo());
						c.setChat_you_id(msg.getForm());
						c.setNickname(msg.getForm().equals(haoyou) ? nickname : msg.getForm());
						c.setMessage(Tools.Text + textMessageBody.getMessage());
						Long timeLong = Long.parseLong((msg.getMsgTime() + "")
								.substring(0, 10));
						c.setTime(DateUtils.getDateToStringLong(timeLong));
						c.setIsMyOrYou("2");
						chatDao.add_CInfo(c);

						// Only a message to the user from the open friend is shown; any other
						// sender raises that sender's unread count instead.
						if (msg.getTo().equals(my)
								&& msg.getForm().equals(haoyou)) {
							Map<Boolean, String> map = new HashMap<Boolean, String>();
							map.put(false,
									Tools.Text + textMessageBody.getMessage());
							Tools.list.add(map);
							adapter.notifyDataSetChanged();
						} else {

							// Both outer branches start an absent sender at 1; a sender already
							// present is incremented, so three messages from one other sender
							// leave 3.
							if (Tools.chatmap.size() > 0) {
								if (Tools.chatmap.containsKey(msg.getForm())) {
									Tools.chatmap.put(msg.getForm(),
											Tools.chatmap.get(msg.getForm()) + 1);
								} else {
									Tools.chatmap.put(msg.getForm(), 1);
								}
							} else {
								Tools.chatmap.put(msg.getForm(), 1);
							}
						}

						// Only the text path looks up a profile, and only when add_userInfo
						// reports a new record. user_im is set first so the reply names the right
						// avatar file.
						if (chatDao.is_userInfo(c) == 0) {
							if (chatDao.add_userInfo(c)) {
								user_im = msg.getForm();
								queryImUser(msg.getForm());
							}
						} else {
							chatDao.update_userInfo(c);
						}
						chatInfoTemp = c;

					} else if (type == ECMessage.Type.FILE) {

						ECFileMessageBody fileMsgBody = (ECFileMessageBody) msg
								.getBody();
						remoteUrl = fileMsgBody.getRemoteUrl();
					} else if (type == ECMessage.Type.IMAGE) {
						ECImageMessageBody imageMsgBody = (ECImageMessageBody) msg
								.getBody();
						thumbnailFileUrl = imageMsgBody.getThumbnailFileUrl();
						remoteUrl = imageMsgBody.getRemoteUrl();
						// Received images go to img_99 under a millisecond name; the path is
						// stored before the download finishes.
						filepath = filenameImg_99;
						filenameAll = System.currentTimeMillis() + ".jpg";
						try {
							// Downloads the thumbnail, not the full image. This thread reads the
							// shared fields when it runs, and downloadFile reports back through
							// onRequestComplete(File).
							new Thread(new Runnable() {
								public void run() {
									try {
										HttpUtils
												.downloadFile(
														thumbnailFileUrl,
														filepath + filenameAll,
														ChatActivity.this);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
						} catch (Exception e) {
							e.printStackTrace();
						}

						ChatInfo c = new ChatInfo();
						c.setChat_my_id(msg.getTo());
						c.setChat_you_id(msg.getForm());
						c.setNickname(msg.getForm().equals(haoyou) ? nickname : msg.getForm());
						// The same path the download writes to, so the row decodes the thumbnail
						// once it is there.
						c.setMessage(Tools.Photo + filepath + filenameAll);

						Long timeLong = Long.parseLong((msg.getMsgTime() + "")
								.substring(0, 10));
						c.setTime(DateUtils.getDateToStringLong(timeLong));
						c.setIsMyOrYou("2");
						chatDao.add_CInfo(c);

						if (msg.getTo().equals(my)
								&& msg.getForm().equals(haoyou)) {
							Map<Boolean, String> map = new HashMap<Boolean, String>();
							map.put(false, Tools.Photo + filepath + filenameAll);
							Tools.list.add(map);
							adapter.notifyDataSetChanged();

						} else {

							if (Tools.chatmap.size() > 0) {
								if (Tools.chatmap.containsKey(msg.getForm())) {
									Tools.chatmap.put(msg.getForm(),
											Tools.chatmap.get(msg.getForm()) + 1);
								} else {
									Tools.chatmap.put(msg.getForm(), 1);
								}
							} else {
								Tools.chatmap.put(msg.getForm(), 1);
							}
						}
						if (chatDao.is_userInfo(c) == 0) {
							chatDao.add_userInfo(c);
						} else {
							chatDao.update_userInfo(c);
						}
						chatInfoTemp = c;

					} else if (type == ECMessage.Type.VOICE) {

						ECVoiceMessageBody voiceMsgBody = (ECVoiceMessageBody) msg
								.getBody();
						remoteUrl = voiceMsgBody.getRemoteUrl();
						// Received voice goes to hq_99 with an .amr name.
						filepath = filenameHq_99;
						filenameAll = System.currentTimeMillis() + ".amr";

						// getdFile gets no callback, so the list is not refreshed when the voice
						// download ends.
						try {
							new Thread(new Runnable() {
								public void run() {
									try {
										HttpUtils.getdFile(remoteUrl, filepath
												+ filenameAll);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Voice messages are stored and counted the same way as images.
						ChatInfo c = new ChatInfo();
						c.setChat_my_id(msg.getTo());
						c.setChat_you_id(msg.getForm());
						c.setNickname(msg.getForm().equals(haoyou) ? nickname : msg.getForm());
						c.setMessage(Tools.Voice + filepath + filenameAll);

						Long timeLong = Long.parseLong((msg.getMsgTime() + "")
								.substring(0, 10));
						c.setTime(DateUtils.getDateToStringLong(timeLong));
						c.setIsMyOrYou("2");
						chatDao.add_CInfo(c);

						if (msg.getTo().equals(my)
								&& msg.getForm().equals(haoyou)) {
							Map<Boolean, String> map = new HashMap<Boolean, String>();
							map.put(false, Tools.Voice + filepath + filenameAll);
							Tools.list.add(map);
							adapter.notifyDataSetChanged();

						} else {

							if (Tools.chatmap.size() > 0) {
								if (Tools.chatmap.containsKey(msg.getForm())) {
									Tools.chatmap.put(msg.getForm(),
											Tools.chatmap.get(msg.getForm()) + 1);
								} else {
									Tools.chatmap.put(msg.getForm(), 1);
								}
							} else {
								Tools.chatmap.put(msg.getForm(), 1);
							}
						}
						if (chatDao.is_userInfo(c) == 0) {
							chatDao.add_userInfo(c);
						} else {
							chatDao.update_userInfo(c);
						}
						chatInfoTemp = c;

					} else {
						Log.e("ECSDK_Demo", "Can't handle msgType=" + type.name()
								+ " , then ignore.");
					}
					// Both URLs stay set after the message, so a later message of another type
					// still sees the last media URLs.
					if (!TextUtils.isEmpty(remoteUrl)) {
						if (!TextUtils.isEmpty(thumbnailFileUrl)) {

						}

					}
				}

			}

			@Override
			public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage arg0) {

			}

			// Records the offline count the SDK reports; onGetOfflineMessage returns it.
			@Override
			public void onOfflineMessageCount(int arg0) {
				countNum = arg0;
			}

			@Override
			public void onReceiveOfflineMessageCompletion() {

			}

			@Override
			public void onServicePersonVersion(int arg0) {

			}

			@Override
			public int onGetOfflineMessage() {

				return countNum;
			}

			@Override
			public void onReceiveDeskMessage(ECMessage arg0) {

			}

			// Stores every offline message and appends it to the visible list whatever its sender,
			// then refreshes once at the end.
			@Override
			public void onReceiveOfflineMessage(List<ECMessage> msgs) {

				// Offline messages never change Tools.chatmap, unlike online ones.
				for (int a = 0; a < msgs.size(); a++) {
					ECMessage msg = msgs.get(a);

					ECTextMessageBody textMessageBody;
					ECMessage.Type type = msg.getType();
					if (type == ECMessage.Type.TXT) {
						textMessageBody = (ECTextMessageBody) msg.getBody();

						ChatInfo c = new ChatInfo();
						c.setChat_my_id(msg.getTo());
						c.setChat_you_id(msg.getForm());
						c.setNickname(msg.getForm().equals(haoyou) ? nickname : msg.getForm());
						c.setMessage(Tools.Text + textMessageBody.getMessage());
						Long timeLong = Long.parseLong((msg.getMsgTime() + "")
								.substring(0, 10));
						c.setTime(DateUtils.getDateToStringLong(timeLong));
						c.setIsMyOrYou("2");
						chatDao.add_CInfo(c);

						// Text rows are added straight to the list; the single notify after the
						// loop shows them.
						Map<Boolean, String> map = new HashMap<Boolean, String>();
						map.put(false, Tools.Text + textMessageBody.getMessage());
						Tools.list.add(map);
						if (chatDao.is_userInfo(c) == 0) {
							chatDao.add_userInfo(c);
						} else {
							chatDao.update_userInfo(c);
						}
						chatInfoTemp = c;
					} else if (type == ECMessage.Type.VOICE) {
						ECVoiceMessageBody voiceMsgBody = (ECVoiceMessageBody) msg
								.getBody();
						remoteUrl = voiceMsgBody.getRemoteUrl();
						filepath = filenameHq_99;
						// The loop index in the name keeps files distinct when several messages
						// share a millisecond: three in one millisecond become t_0.amr, t_1.amr
						// and t_2.amr.
						filenameAll = System.currentTimeMillis() + "_" + a + ".amr";
						// Copied into finals so each thread downloads its own URL and path even
						// after later passes change the shared fields.
						final String voiceUrl = remoteUrl, voiceFile = filepath + filenameAll;

						try {
							new Thread(new Runnable() {
								public void run() {
									try {
										HttpUtils.getdFile(voiceUrl, voiceFile);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
						} catch (Exception e) {
							e.printStackTrace();
						}

						ChatInfo c = new ChatInfo();
						c.setChat_my_id(msg.getTo());
						c.setChat_you_id(msg.getForm());
						c.setNickname(msg.getForm().equals(haoyou) ? nickname : msg.getForm());
						c.setMessage(Tools.Voice + filepath + filenameAll);

						Long timeLong = Long.parseLong((msg.getMsgTime() + "")
								.substring(0, 10));
						c.setTime(DateUtils.getDateToStringLong(timeLong));
						c.setIsMyOrYou("2");
						chatDao.add_CInfo(c);

						Map<Boolean, String> map = new HashMap<Boolean, String>();
						map.put(false, Tools.Voice + filepath + filenameAll);
						Tools.list.add(map);
						if (chatDao.is_userInfo(c) == 0) {
							chatDao.add_userInfo(c);
						} else {
							chatDao.update_userInfo(c);
						}
						chatInfoTemp = c;

					} else if (type == ECMessage.Type.IMAGE) {
						ECImageMessageBody imageMsgBody = (ECImageMessageBody) msg
								.getBody();
						thumbnailFileUrl = imageMsgBody.getThumbnailFileUrl();
						remoteUrl = imageMsgBody.getRemoteUrl();
						filepath = filenameImg_99;
						// Same index-suffix naming as voice, in img_99 and with .jpg.
						filenameAll = System.currentTimeMillis() + "_" + a + ".jpg";
						// Only the thumbnail URL is downloaded, matching the online image path.
						final String thumbUrl = thumbnailFileUrl, imageFile = filepath + filenameAll;
						try {
							new Thread(new Runnable() {
								public void run() {
									try {
										HttpUtils
												.downloadFile(
														thumbUrl,
														imageFile,
														ChatActivity.this);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
						} catch (Exception e) {
							e.printStackTrace();
						}

						ChatInfo c = new ChatInfo();
						c.setChat_my_id(msg.getTo());
						c.setChat_you_id(msg.getForm());
						c.setNickname(msg.getForm().equals(haoyou) ? nickname : msg.getForm());
						c.setMessage(Tools.Photo + filepath + filenameAll);

						Long timeLong = Long.parseLong((msg.getMsgTime() + "")
								.substring(0, 10));
						c.setTime(DateUtils.getDateToStringLong(timeLong));
						c.setIsMyOrYou("2");
						chatDao.add_CInfo(c);

						Map<Boolean, String> map = new HashMap<Boolean, String>();
						map.put(false, Tools.Photo + filepath + filenameAll);
						Tools.list.add(map);
						if (chatDao.is_userInfo(c) == 0) {
							chatDao.add_userInfo(c);
						} else {
							chatDao.update_userInfo(c);
						}
						chatInfoTemp = c;
					}

				}

				// One refresh for the whole batch; image rows refresh again as each download
				// completes.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onSoftVersion(String arg0, int arg1) {

			}
		});

		// 验证是否通过
		if (Tools.params.validate()) {
			// Login runs only if validate() accepts the parameters.
			ECDevice.login(Tools.params); // 先登路在发语音和文字
		}

	}

	/**
	 * Animates the pressed voice icon every 200 ms until playback ends. The new handler is made on
	 * the calling thread, so the Timer thread's messages change the view on that thread.
	 */
	private void playAudioAnimation(ImageView imageView) {
		// Cancels any earlier animation timer still held in mTimer or mTimerTask before a new one
		// is scheduled.
		stopTimer();
		mTimer = new Timer();

		// A handler still set from before gets a frame-3 message, returning the icon it drove to
		// its still image.
		if (audioAnimationHandler != null) {
			android.os.Message msg = new android.os.Message();
			msg.what = 3;
			audioAnimationHandler.sendMessage(msg);
		}

		audioAnimationHandler = new AudioAnimationHandler(imageView);

		mTimerTask = new TimerTask() {
			// Keeps the timer alive until playback has been seen at least once, so a clip still
			// preparing is not cut short.
			public boolean hasPlayed = false; // 是否播放过

			public void run() {
				// player must not be null here; every shown path that nulls it calls stopTimer
				// first.
				if (player.isPlaying()) {
					// 正在播放
					hasPlayed = true;
					// 播放音频动画
					index = (index + 1) % 3; // 用于产生0、1、2循环

					android.os.Message msg = new android.os.Message();
					msg.what = index;
					audioAnimationHandler.sendMessage(msg);
				} else {
					// 没有播放
					android.os.Message msg = new android.os.Message();
					// While not playing, each tick shows the still icon; after playback has been
					// seen, the timer also stops.
					msg.what = 3;
					audioAnimationHandler.sendMessage(msg);

					if (hasPlayed) {
						// 播放过，并且不需要继续播放了，则停止定时器
						stopTimer();
					}
				}
			}
		};

		// First run at once, then every 200 ms; index cycles 2, 0, 1, 2 and so on.
		mTimer.schedule(mTimerTask, 0, 200);

	}

	/**
	 * Cancels and clears both the Timer and its task; safe to call when neither exists.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * Starts analytics page and session timing, paired with onPause.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 统计页面结束
		MobclickAgent.onPause(this);
	}

	/**
	 * Called when an HttpUtils.downloadFile call completes. Downloads started by the receive
	 * handlers run on their own threads, so the list is refreshed through runOnUiThread.
	 */
	@Override
	public void onRequestComplete(File result) {

		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				// Scrolls to the last row so a newly downloaded image is in view; with an empty
				// list this selects -1.
				activity_chat_lv.setSelection(adapter.getCount() - 1);

			}
		});

	}

	/**
	 * Handles the profile lookup reply: reads "image" from the JSON and saves it as the avatar for
	 * user_im.
	 */
	@Override
	public void onRequestComplete(String result) {
		try {
			JSONObject obj = new JSONObject(result);

			System.out.println(obj.get("nickname"));
			System.out.println(obj.get("image"));

			try {
				// The path matches what getView reads for the open friend, filenameImgGoodFriend
				// plus the IM id plus .jpg, so a new sender's avatar appears once that sender's
				// chat is opened.
				HttpUtils.downloadFile(obj.get("image").toString(),
						filenameImgGoodFriend + user_im + ".jpg", this);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
