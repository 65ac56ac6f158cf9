/*
 * Shows the teacher's profile page: a cached head image, a nickname, a teaching level, a balance,
 * a taught count and a score, plus entries that open the order, account, info, settings and about
 * screens. The profile is posted to the server with the saved token, and the reply is stored in
 * the detail preferences `sp`. A message to `handler` then refills the views from `sp` through
 * `initInfo`. `initInfo` also loads the head image from its stored URL and may write it to a file
 * under `path`. That file is shown first the next time the view is built.
 */
package com.brabeno.jallatix.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.jallatix.activity.AppointmentAdminActivity;
import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.activity.AboutUsActivity;
import com.brabeno.jallatix.activity.LoadingActivity;
import com.brabeno.jallatix.activity.MainActivity;
import com.brabeno.jallatix.activity.MyAccountActivity;
import com.brabeno.jallatix.activity.MyInfoActivity;
import com.brabeno.jallatix.activity.MyOrderActivity;
import com.brabeno.jallatix.activity.SettingActivity;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 说明:老师端--我的老师界面
 */
public class MyTeacherFragment extends Fragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,HttpUtils.CallBack{

	private static final String TAG = "MyTeacherFragment";

	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * The inflated layout is kept across `onCreateView` calls, so the lookups, listeners and swipe
	 * setup run only once for this fragment instance.
	 */
	private View view;

	private ImageView ivHead;

	private RelativeLayout relative_photo,relative_one_to_one_order, relative_setting, relative_my_info,
			relative_about_we, relative_appointment_admin;
	private LinearLayout  linear_waiting_payment, linear_ongoing, linear_complete,
			linear_my_account, linear_count_teaching, linear_my_score;

	private TextView tv_title,tv_level,tv_money,tv_cumulative_teaching,tv_score;
	/**
	 * Detail preferences that hold the profile written by `onRequestComplete` and read by
	 * `initInfo` and `onActivityResult`.
	 */
	SharedPreferences sp;
	/**
	 * Folder of the cached head image; every read and write uses the file `head.jpg` inside it.
	 */
	private static String path = "/sdcard/myHead/";// sd路径
	/**
	 * Bitmap last decoded from the head file; it stays null when the file is missing or cannot be
	 * decoded.
	 */
	Bitmap bt;
	/** The head the image loader placed last; only it is written to the head file. */
	private volatile Bitmap loaded;
	/**
	 * The `UserInfo` preferences, read here only for the login token sent with each profile
	 * request.
	 */
	SharedPreferences sharedPreferences;
	
	
	/**
	 * The body is sent as `token=<value>`; with no stored token the body is just `token=`.
	 */
	String Url=Tools.URL+"Teach/userInfo?";
	String UrlImg=Tools.URL+"Teach/AlterUserInfo/image/head.jpg";
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_my_teacher, container,
					false);
			sp = Tools.getSharedPreferencesDetail(getActivity());
			initView(view);
			// 实例化SwipeRefreshLayout
			mSwipeLayout = (SwipeRefreshLayout) view
					.findViewById(R.id.id_swipe_ly);
			mSwipeLayout.setOnRefreshListener(this);
			// 设置进度条的颜色主题，最多能设置四种
			mSwipeLayout.setColorScheme(android.R.color.holo_green_dark,
					android.R.color.holo_green_light,
					android.R.color.holo_orange_light,
					android.R.color.holo_red_light);
		}
		// A cached view may still belong to the container of an earlier creation, and it must be
		// detached before it is returned for reuse.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		
		// The token is read again on every call, so a token saved after the first creation is
		// still used.
		sharedPreferences=getActivity().getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		String token=sharedPreferences.getString("token", "");
		try {
			// The profile is fetched here only while Tools.ref is true. onRequestComplete clears
			// it once a profile has been stored, so later view creations reuse the stored values.
			if(Tools.ref){
			HttpUtils.doPostAsyn(Url,"token="+token,  this);
			// This loading screen is closed by the handler once a reply other than "1023" has been
			// handled.
			Intent inten=new Intent(getActivity(),LoadingActivity.class);
			inten.putExtra("Activity", "MyInfo");
			startActivity(inten);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		return view;
	}

	// 控件初始化,监听回调接口
	public void initView(View v) {
		// 一对一订单管理
		relative_one_to_one_order = (RelativeLayout) v
				.findViewById(R.id.relative_one_to_one_order);
		relative_one_to_one_order.setOnClickListener(this);

		// 设置
		relative_setting = (RelativeLayout) v
				.findViewById(R.id.relative_setting);
		relative_setting.setOnClickListener(this);

		// 我的资料
		relative_my_info = (RelativeLayout) v
				.findViewById(R.id.relative_my_info);
		relative_my_info.setOnClickListener(this);

		// 关于我们
		relative_about_we = (RelativeLayout) v.findViewById(R.id.relative_about_we);
		relative_about_we.setOnClickListener(this);

		// 陪读印样管理
		relative_appointment_admin = (RelativeLayout) v
				.findViewById(R.id.relative_appointment_admin);
		relative_appointment_admin.setOnClickListener(this);

		// 头像
		relative_photo = (RelativeLayout) v.findViewById(R.id.relative_photo);
		relative_photo.setOnClickListener(this);

		// 我的账户
		linear_my_account = (LinearLayout) v
				.findViewById(R.id.linear_my_account);
		linear_my_account.setOnClickListener(this);

		// 累计试讲
		linear_count_teaching = (LinearLayout) v
				.findViewById(R.id.linear_count_teaching);
		linear_count_teaching.setOnClickListener(this);

		// 我的评分
		linear_my_score = (LinearLayout) v.findViewById(R.id.linear_my_score);
		linear_my_score.setOnClickListener(this);

		// 待付款
		linear_waiting_payment = (LinearLayout) v
				.findViewById(R.id.linear_waiting_payment);
		linear_waiting_payment.setOnClickListener(this);

		// 进行中
		linear_ongoing = (LinearLayout) v.findViewById(R.id.linear_ongoing);
		linear_ongoing.setOnClickListener(this);

		// 已完成
		linear_complete = (LinearLayout) v.findViewById(R.id.linear_complete);
		linear_complete.setOnClickListener(this);
		
		ivHead = (ImageView) view
				.findViewById(R.id.img_photo);
		
		// A head saved by `setPicToView` earlier is shown at once, before the network image
		// arrives; with no file the layout's default image stays.
		bt=BitmapFactory.decodeFile(path+"head.jpg");
		if(bt!=null){
			ivHead.setImageBitmap(bt);
		}
			
		//判断sp是否有值对其进行判断赋值
		
		tv_title=(TextView)view.findViewById(R.id.tv_title);
		tv_level=(TextView)view.findViewById(R.id.tv_level);
		tv_money=(TextView)view.findViewById(R.id.tv_money);
		tv_cumulative_teaching=(TextView)view.findViewById(R.id.tv_cumulative_teaching);
		tv_score=(TextView)view.findViewById(R.id.tv_score);
		
		// Fills the text from whatever `sp` holds now, which may be empty or stale until the
		// request answers and `handler` calls `initInfo` again.
		initInfo();

	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// Three of the entries pass `curr` as "1", "2" or "3" to the order screen, while
		// `relative_one_to_one_order` passes no `curr` at all.
		switch (v.getId()) {

		case R.id.relative_photo:
			startActivity(new Intent(getActivity(), AppointmentAdminActivity.class));
			break;
		// 个人资料
		case R.id.relative_my_info:
			Intent intent=new Intent(getActivity(),MyInfoActivity.class);
			// `onActivityResult` does not check request codes 111 and 332; it rereads the head
			// file after any result.
			startActivityForResult(intent, 111);
			break;

		// 设置
		case R.id.relative_setting:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;

		// 我的账户
		case R.id.linear_my_account:
			Intent intentAcc =new Intent(getActivity(), MyAccountActivity.class);
                   // The account screen gets the balance exactly as it is shown, as text, and not
                   // as a number.
                   intentAcc.putExtra("money", tv_money.getText().toString());
			startActivityForResult(intentAcc,332);

			
			
			break;

		// 一对一订单管理
		case R.id.relative_one_to_one_order:
			startActivity(new Intent(getActivity(), MyOrderActivity.class));
			break;

		// 待付款
		case R.id.linear_waiting_payment:
			Intent intent1=new Intent(getActivity(), MyOrderActivity.class);
			intent1.putExtra("curr", "1");
			startActivity(intent1);
			break;

		// 进行中
		case R.id.linear_ongoing:

			Intent intent2 =new Intent(getActivity(), MyOrderActivity.class);
			intent2.putExtra("curr", "2");
			startActivity(intent2);
			
			
			break;

		// 已完成
		case R.id.linear_complete:
			Intent intent3 =new Intent(getActivity(), MyOrderActivity.class);
			intent3.putExtra("curr", "3");
			startActivity(intent3);
			
			break;

		// 陪读印样管理
		case R.id.relative_appointment_admin:
			startActivity(new Intent(getActivity(),
					AppointmentAdminActivity.class));
			break;

		// 关于我们
		case R.id.relative_about_we:
			startActivity(new Intent(getActivity(), AboutUsActivity.class));
			break;

		default:
			break;
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // Result code 753 from any started screen refreshes only the balance, from the `over`
	        // value already in `sp`.
	        if(resultCode==753){
	        	tv_money.setText(sp.getString("over", ""));
	        }
	        
	        // The info screen may have replaced the head file, so it is decoded again; a missing
	        // file leaves the current image.
	        bt=BitmapFactory.decodeFile(path+"head.jpg");
			if(bt!=null){
				ivHead.setImageBitmap(bt);
			}
	        
	}

	@Override
	public void onRequestComplete(String result) {
		try {
			// Every reply is held for one second before it is parsed.
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Nothing is stored and no message is sent for the reply `1023`.
		if(!result.equals("1023")){
			try {
				JSONObject json = new JSONObject(result);
				SharedPreferences.Editor editor=sp.edit();
				editor.putString("nickname", json.getString("nickname"));
				editor.putString("image", json.getString("image"));
				editor.putString("sex",json.getString("sex"));
				editor.putString("sort",json.getString("sort"));
				editor.putString("subject", json.getString("subject"));
				editor.putString("year",json.getString("year"));
				editor.putString("teach", json.getString("teach"));
				editor.putString("stu_num", json.getString("stu_num"));
				editor.putString("area", json.getString("area"));
				editor.putString("summary", json.getString("summary"));
				editor.putString("score", json.getString("score"));
				editor.putString("over",json.getString("over"));
				editor.putString("email",json.getString("email"));
				editor.putString("city",json.getString("city"));
				editor.commit();
				// The flag is cleared only after a commit, so the next view creation shows the
				// stored profile instead of fetching it again.
				Tools.ref=false;
             
				handler.sendEmptyMessage(17);
				
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that fails to parse still sends message 17, so the loading screen
				// closes. No key reaches storage, because `commit` is never called. `Tools.ref`
				// stays true, so the next view creation requests the profile again.
				handler.sendEmptyMessage(17);
			}
		}	
	}
	
	/**
	 * The message code is ignored; any message closes the loading screen and refills the views. It
	 * runs on the looper this handler was bound to when the fragment was built.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingActivity.getInstance().closeA();
			initInfo();
		}
	};
	
	private void initInfo(){
		tv_title.setText(sp.getString("nickname",""));
		// `sort` gives the exam label: "1" gives TOFEL, "2" gives LELTS, "3" gives A-level and "4"
		// gives GRE. Any other value gives an empty label.
		String sk="";
		if(sp.getString("sort","").equals("1")){
			sk="TOFEL";
		}else if(sp.getString("sort","").equals("2")){
			sk="LELTS";
		}else if(sp.getString("sort","").equals("3")){
			sk="A-level";
		}else if(sp.getString("sort","").equals("4")){
			sk="GRE";
		}
		String str="";
		// An empty subject leaves the level blank. Otherwise each comma-separated code 1–4 becomes
		// the label plus a skill, and other codes stay as they are. For example, sort "2" with
		// subject "1,3" gives "LELTS听力,LELTS口语".
		if(!TextUtils.isEmpty(sp.getString("subject", ""))){	
		String st[]=sp.getString("subject","").split(",");
		for(int i=0;i<st.length;i++){
			if(st[i].equals("1")){
				st[i]=sk+"听力";
			}else if(st[i].equals("2")){
				st[i]=sk+"阅读";
			}else if(st[i].equals("3")){
				st[i]=sk+"口语";
			}else if(st[i].equals("4")){
				st[i]=sk+"写作";
			}
			// A comma is added after every item except the last, so "1" alone becomes just
			// "<label>听力".
			if((st.length-1)==i){
				str=str+st[i];
			}else{
				str=str+st[i]+",";
			}   
		  }
		}
		
		tv_level.setText(str);
		tv_money.setText(sp.getString("over", ""));
		tv_cumulative_teaching.setText(sp.getString("teach","") );
		tv_score.setText(sp.getString("score",""));
		// The shared loader gets a default configuration here if nothing has set it up yet,
		// because `displayImage` needs a set-up loader.
		if(!MainActivity.imageLoader.isInited()){
			MainActivity.imageLoader
			.init(ImageLoaderConfiguration.createDefault(getActivity()));
		}
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.pictures_no)// 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.ic_empty)// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.ic_error)// 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
			.build();
		// The URL stored under `image` is used. An empty value shows `ic_empty`, and a failed load
		// shows `ic_error`. The listener records the bitmap that finished loading for the check
		// made a second later.
		MainActivity.imageLoader.displayImage(sp.getString("image", ""), ivHead, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				loaded = loadedImage;
			}
		});
		
		// Waits one second so the loader can place the downloaded image. If the view shows it
		// then, it is written to the head file for use on the next start; the stub or error
		// image is not.
		new Thread(new Runnable() {	
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					Drawable image=ivHead.getDrawable();
					if(image instanceof BitmapDrawable && ((BitmapDrawable)image).getBitmap()==loaded){
						setPicToView(loaded);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();	
	}
	
	//将头像保存到SD卡
	private void setPicToView(Bitmap mBitmap) {
		// The method returns silently without writing when external storage is not mounted.
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		FileOutputStream out = null;
		File file = new File(path);
		// The folder is created if it is absent; an existing `head.jpg` is overwritten.
		file.mkdirs();
		String fileName = path + "head.jpg";
		try {
			out = new FileOutputStream(fileName);
			// The image is written as JPEG at quality 100; the stream is flushed and closed in
			// `finally` even if writing fails.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	
	/**
	 * 页面统计开始
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyTeacherFragment");

	}

	/**
	 * 页面统计结束
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyTeacherFragment");
	}


	@Override
	public void onRefresh() {
		// A delay of 1.5 seconds runs on a worker thread before `mHandler` is signaled, so the UI
		// thread is not blocked.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(0);
			}
		}).start();

	}

	/**
	 * The spinner is hidden as soon as the request is sent, not when its reply arrives.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			queryMyInfo();
			mSwipeLayout.setRefreshing(false);// 加载完毕后隐藏进度条
		}
	};

	public void queryMyInfo() {
		try {
		// Unlike `onCreateView`, this request ignores `Tools.ref` and opens no loading screen; its
		// reply still goes through `onRequestComplete` and `handler`.
		HttpUtils.doPostAsyn(Url,"token="+sharedPreferences.getString("token", ""),  this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
