/*
 * Shows either the signed-in user's friend list or a single searched user, chosen by the
 * "gongneng" intent extra, in a list whose rows open a chat. onCreate sends an asynchronous POST
 * with this activity as the callback. onRequestComplete parses the reply into GoodFriendInfo
 * items, saves each avatar under filenameImgGoodFriend, and hands the items to the handler, which
 * appends them to the list the adapter shows. In the adapter, tapping an avatar reveals the
 * details panel and sends a second request. The adapter parses that reply itself and writes it
 * into the sex, city and school fields.
 */
package com.jallatix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.activity.BaseActivity;
import com.brabeno.jallatix.activity.ChatActivity;
import com.brabeno.jallatix.activity.MainActivity;
import com.brabeno.jallatix.bean.GoodFriendInfo;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.Tools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * @void 好友列表 / 搜索用户界面
 */

public class GoodFriendActivity extends BaseActivity implements HttpUtils.CallBack {
	private static final String TAG = "GoodFriendActivity";
	private TextView gone_sex, gone_school, gone_city;
	private ListView lv_goodfriend;
	GoodFriendAdapter goodAdapter = null;
	private LinearLayout gone_ll;
	/**
	 * When true, the reply is parsed as an array of friends; when false, as a single user object.
	 * It is set in onCreate before the request is sent, so onRequestComplete sees the mode that
	 * matches the request.
	 */
	private boolean isQuery = true;

	/**
	 * Backing list shared with the adapter; only the activity's handler appends to it, right
	 * before notifying the adapter.
	 */
	List<GoodFriendInfo> list = new ArrayList<GoodFriendInfo>();
	/**
	 * Folder under external storage where avatar copies are saved, one file per user named
	 * "<user_im>.jpg".
	 */
	String filenameImgGoodFriend = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/JallaTix/" + "haoyou_img/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的好友");
		setView(R.layout.activity_good_friend);
		initView();

		initAdapter();
		// Any value other than "query" or "search" sends no request and the list stays empty. The
		// intent must carry this extra. initAdapter runs before either request so the list view
		// already has its adapter when results arrive.
		if (getIntent().getStringExtra("gongneng").equals("query")) {
			isQuery = true;
			queryGoodFriend();
		} else if (getIntent().getStringExtra("gongneng").equals("search")) {
			isQuery = false;
			setTitle("搜索用户");
			queryFriend(getIntent().getStringExtra("haoyou"));
		}
	}

	/** UI */
	private void initView() {
		gone_ll = (LinearLayout) findViewById(R.id.gone_ll);
		gone_sex = (TextView) findViewById(R.id.gone_sex);
		gone_school = (TextView) findViewById(R.id.gone_school);
		gone_city = (TextView) findViewById(R.id.gone_city);
		lv_goodfriend = (ListView) findViewById(R.id.lv_goodfriend);
		/***
		 * 点击Item响应事件
		 */

		lv_goodfriend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The hidden tv_date view holds the row's user_im (set in getView), so it supplies
				// the friend id passed to the chat as "haoyou", while tv_title gives the remark
				// name.
				TextView dateText = (TextView) view.findViewById(R.id.tv_date);
				TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
				Intent intent = new Intent(GoodFriendActivity.this,
						ChatActivity.class);
				intent.putExtra("nickname", tv_title.getText().toString());
				intent.putExtra("haoyou", dateText.getText().toString());
				intent.putExtra("my", Tools.getSharedPreferencesUserName(GoodFriendActivity.this));
				startActivityForResult(intent, 998);


			}
		});
	}

	/** Adapter */
	private void initAdapter() {
		goodAdapter = new GoodFriendAdapter(this, R.layout.item_message, list);
		lv_goodfriend.setAdapter(goodAdapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.good_friend, menu);
		return true;
	}

	private void queryGoodFriend() {
		// Posts only the stored token; the reply reaches this activity's onRequestComplete with
		// isQuery true.
		String url = Tools.URL + "Common/friendList?";
		try {
			HttpUtils.doPostAsyn(url, "token=" + Tools.getSharedPreferences(this), this);
			System.out.println(url + "token=***");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the save path for a user's avatar and rejects names that resolve outside the folder.
	 * For "abc" it returns ".../haoyou_img/abc.jpg". For "../abc" the canonical target is
	 * ".../JallaTix/abc.jpg", which lacks the base prefix, so an IOException is thrown. Appending
	 * the separator keeps a sibling folder such as "haoyou_img2" from passing the prefix test. The
	 * string returned is the unresolved path, not the canonical one.
	 */
	private String friendImagePath(String userIm) throws IOException {
		File base = new File(filenameImgGoodFriend);
		File target = new File(base, userIm + ".jpg");
		String basePath = base.getCanonicalPath() + File.separator;
		if (!target.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid file name: " + userIm);
		}
		return filenameImgGoodFriend + userIm + ".jpg";
	}

	private void queryFriend(String haoyou) {
		String url = Tools.URL + "Teach/searchUser?";
		try {
			// The search term goes into the body as the username field; the single-object reply is
			// parsed with isQuery false.
			HttpUtils.doPostAsyn(url, "token=" + Tools.getSharedPreferences(this) + "&username=" + haoyou, this);
			System.out.println(url + "token=***");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 好友列表适配器，点击头像时请求用户详情 */

	class GoodFriendAdapter extends ArrayAdapter implements HttpUtils.CallBack {

		Context context;
		DisplayImageOptions options;

		public GoodFriendAdapter(Context context, int textViewResourceId,
								 List<GoodFriendInfo> objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
			resourceId = textViewResourceId;
			// Loading, empty-URI and failure each get their own placeholder, images are cached in
			// memory and on disc, and corners are rounded with radius 360 / 6 = 60.
			options = new DisplayImageOptions.Builder()
					// 设置图片在下载期间显示的图片
					.showStubImage(R.drawable.pictures_no)
					// 设置图片Uri为空或是错误的时候显示的图片
					.showImageForEmptyUri(R.drawable.ic_empty)
					// 设置图片加载/解码过程中错误时候显示的图片
					.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
					.cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(360 / 6)).build();

		}

		/**
		 * Row layout passed to the constructor and inflated by getView for each new row.
		 */
		private int resourceId;
		
		private class ViewHolder {
			private TextView dateText;

			private ImageView imageView;

			private TextView titleText;

			private TextView contentText;
			 
            private TextView red_spot;
		}

		/**
		 * One field reused across calls; getView assigns it from the new or recycled row before
		 * any use, so its value only matters within a single call.
		 */
		ViewHolder viewHolder;

		public View getView(int position, View convertView, ViewGroup parent) {

			final GoodFriendInfo goodInfo = (GoodFriendInfo) getItem(position);

			View view;
			// On a fresh row the child views are looked up once and kept in the tag; recycled rows
			// take them from the tag. The date and red-spot views are hidden only here, which
			// holds because nothing here makes them visible again.
			if (convertView == null) {
				// 没有缓存
				view = LayoutInflater.from(getContext()).inflate(resourceId,
						null);
				viewHolder = new ViewHolder();
				viewHolder.dateText = (TextView) view
						.findViewById(R.id.tv_date);

				viewHolder.imageView = (ImageView) view
						.findViewById(R.id.img_photo);

				viewHolder.contentText = (TextView) view
						.findViewById(R.id.tv_info);

				viewHolder.titleText = (TextView) view
						.findViewById(R.id.tv_title);
			    viewHolder.red_spot = (TextView) view
                        .findViewById(R.id.red_spot);
				
				viewHolder.dateText.setVisibility(View.GONE);
		         viewHolder.red_spot.setVisibility(View.GONE);
				view.setTag(viewHolder);

			} else {
				view = convertView;

				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.titleText.setText(goodInfo.getRemarkname());

			MainActivity.imageLoader.displayImage(goodInfo.getImage(),
					viewHolder.imageView, options, null);

			// A new listener is set on every bind, so a recycled image view opens the details of
			// the item it now shows, not the one it held before.
			viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					gone_ll.setVisibility(View.VISIBLE);
					queryGoodFriendDel(goodInfo.getType(), goodInfo.getId());
				}
			});

			// tv_date stays hidden but carries user_im for the item click handler.
			viewHolder.dateText.setText(goodInfo.getUser_im());
			// Type "2" labels a teacher and "3" a student; any other value gets the fallback
			// label.
			if (goodInfo.getType().equals("2")) {
				viewHolder.contentText.setText("老师");
			} else if (goodInfo.getType().equals("3")) {
				viewHolder.contentText.setText("学生");
			} else {
				viewHolder.contentText.setText("逗逼");
			}
			return view;
		}

		/**
		 * User type of the latest details request; the handler reads it to choose between the
		 * school line and the subject line.
		 */
		String type = "";

		/**
		 * Sends token, type and uid. Because the adapter passes itself as the callback, the reply
		 * reaches the adapter's onRequestComplete, not the activity's.
		 */
		private void queryGoodFriendDel(String type1, String uid) {

			type = type1;
			String url = Tools.URL + "Common/userInfo?";
			try {
				HttpUtils.doPostAsynObj(url, "token=" + Tools.getSharedPreferences(context) + "&type=" + type1
						+ "&uid=" + uid, this);
				System.out.println(url + "token=***" + "&type=" + type1 + "&uid=" + uid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Last parsed user-details reply, set by onRequestComplete and read by the handler below.
		 */
		JSONObject obj = null;

		@Override
		public void onRequestComplete(String result) {
			try {
				// If the reply is not a JSON object, no message is sent and the panel keeps its
				// earlier text.
				obj = new JSONObject(result);
				handler.sendEmptyMessage(0x11);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					// Sex "1" and "2" map to male and female; any other value leaves the previous
					// text in place.
					if (obj.getString("sex").equals("1")) {
						gone_sex.setText("性别:男");
					} else if (obj.getString("sex").equals("2")) {
						gone_sex.setText("性别:女");
					}
					if (obj.getString("city").equals("")) {
						gone_city.setText("所在城市:没有备注");
					} else {
						gone_city.setText("所在城市:" + obj.getString("city"));
					}
					// Students ("3") show their school and teachers ("2") their subjects; for any
					// other type the school line keeps its earlier text.
					if (type.equals("3")) {
						if (obj.getString("school").equals("")) {
							gone_school.setText("学校:没有备注");
						} else {
							gone_school.setText("学校:" + obj.getString("school"));
						}
					} else if (type.equals("2")) {
						if (!(obj.getString("subject").equals(""))) {
							StringBuffer buffer = new StringBuffer();
							// Subject codes 1–4 map to labels, and other codes are skipped. For
							// example "1,3" builds "听力,口语,", and the substring drops the trailing
							// comma to give "听力,口语"; with no known code the placeholder shows.
							String[] arrs = obj.getString("subject").split(",");
							for (int i = 0; i < arrs.length; i++) {
								if (arrs[i].equals("1")) {
									buffer.append("听力,");
								} else if (arrs[i].equals("2")) {
									buffer.append("阅读,");
								} else if (arrs[i].equals("3")) {
									buffer.append("口语,");
								} else if (arrs[i].equals("4")) {
									buffer.append("写作,");
								}
							}
							gone_school.setText("教课类型:" + (buffer.length() == 0 ? "没有备注"
									: buffer.substring(0, buffer.length() - 1)));
						} else {
							gone_school.setText("教课类型:没有备注");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GoodFriendActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GoodFriendActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRequestComplete(String result) {
		// An exact "[]" reply means no results and skips parsing. Items are collected in a local
		// list, so the shared list is touched only by the handler.
		if (!result.equals("[]")) {
			List<GoodFriendInfo> parsed = new ArrayList<GoodFriendInfo>();
			try {
				if (isQuery) {
					JSONArray array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						GoodFriendInfo info = new GoodFriendInfo();
						info.setId(obj.getString("uid"));
						info.setImage(obj.getString("image"));
						info.setUser_im(obj.getString("user_im"));
						info.setType(obj.getString("type"));
						info.setRemarkname(obj.getString("remarkname"));
						parsed.add(info);
						// A failed path check or download is caught per friend, so the friend is
						// still listed and the loop goes on to the rest.
						try {
							HttpUtils.getdFile(info.getImage(),
									friendImagePath(info.getUser_im()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						System.out.println(info.getImage() + "\n" + filenameImgGoodFriend + info.getUser_im() + ".jpg");
					}
				} else {
					// A search reply is one object, and its display name comes from "nickname"
					// rather than "remarkname".
					JSONObject obj = new JSONObject(result);
					GoodFriendInfo info = new GoodFriendInfo();
					info.setId(obj.getString("uid"));
					info.setImage(obj.getString("image"));
					info.setUser_im(obj.getString("user_im"));
					info.setType(obj.getString("type"));
					info.setRemarkname(obj.getString("nickname"));
					parsed.add(info);
					try {
						HttpUtils.getdFile(info.getImage(),
								friendImagePath(info.getUser_im()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					System.out.println(info.getImage() + "\n" + filenameImgGoodFriend + info.getUser_im() + ".jpg");
				}
				// The friends reach the adapter's list through the handler, whose no-argument
				// constructor bound it to the thread that built the activity, so they are added
				// and notifyDataSetChanged runs on that thread's looper.
				handler.obtainMessage(0x11, parsed).sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only onRequestComplete sends to this handler, and it always puts the parsed list in msg.obj,
	 * so the cast holds.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			list.addAll((List<GoodFriendInfo>) msg.obj);
			goodAdapter.notifyDataSetChanged();
		}
	};
}
