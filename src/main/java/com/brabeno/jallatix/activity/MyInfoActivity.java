/*
 * Shows and edits a teacher profile screen. onCreate binds the rows and clears the shared
 * Tools.myInfo slots. On the first launch per configuration store it also asks the server for
 * profile data, and it then fills the rows from the detail SharedPreferences. Row taps open popups
 * or sub-screens started for result, and onActivityResult copies their picks back from
 * Tools.myInfo or Tools.listTeach. The avatar runs from pick or capture to crop (request 3) to
 * upload, and a reply of "success" in onRequestComplete keeps it and hides the progress bar
 * through the handler.
 */
package com.brabeno.jallatix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallatix.activity.IntroductionActivity;
import com.jallatix.activity.R;
import com.jallatix.activity.TeachingAddressActivity;
import com.jallatix.activity.TeachingScopeDialogActivity;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.bean.UserInfo;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.Tools;
import com.brabeno.jallatix.view.SelectPicPopupWindow;
import com.brabeno.jallatix.view.SelectSchoolPopupWindow;
import com.brabeno.jallatix.view.SelectSexPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for every row and as the HttpUtils callback for both the profile
 * fetch and the avatar upload, so both requests report to the same onRequestComplete, which reacts
 * only to the reply text.
 */
public class MyInfoActivity extends Activity implements View.OnClickListener,
		HttpUtils.CallBack {
	private static final String TAG = "MyInfoActivity";
	private RelativeLayout relative_photo, relative_sex, relative_nickname,relative_place_region, 
			relative_the_class_address, relative_email, relative_of_school_age,
			relative_teaching_scope, relative_teaching,
			relative_locating_city, relative_introduction;
	private TextView tv_queding, tv_my_info_sex, tv_my_info_place_region,
			tv_my_info_class_address, tv_my_info_phone, tv_email,
			tv_teaching_scope, tv_teaching, tv_my_info_locating_city,tv_my_info_introduction,title;
	private EditText et_my_info_nickname, et_year_info;
	private ImageView ivHead;
	private Bitmap head;// 头像Bitmap
	/**
	 * Folder for the avatar that onCreate shows at start; written only after the server accepts an
	 * upload, while pathTemp holds the copy that is sent.
	 */
	private static String path = "/sdcard/myHead/";// sd路径
	private static String pathTemp = "/sdcard/Temp/";// sd路径
	/**
	 * Profile fetch endpoint; getInterInfo posts the token to it as a form body.
	 */
	String Url = Tools.URL+"Common/display?";
	private ProgressBar pb_img;
	/**
	 * sp first holds the configuration store in onCreate, then getIntentInfo reassigns it to the
	 * detail store.
	 */
	SharedPreferences spd,sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		AppManager.activityS.add(this);
		pb_img = (ProgressBar) findViewById(R.id.pb_img);
		tv_my_info_place_region = (TextView) findViewById(R.id.tv_my_info_place_region);
		tv_my_info_class_address = (TextView) findViewById(R.id.tv_my_info_class_address);
		tv_my_info_locating_city = (TextView) findViewById(R.id.tv_my_info_locating_city);
		tv_my_info_phone = (TextView) findViewById(R.id.tv_my_info_phone);
		tv_queding = (TextView) findViewById(R.id.tv_queding);
		title = (TextView) findViewById(R.id.title);
		tv_queding.setOnClickListener(this);
		tv_email = (TextView) findViewById(R.id.tv_email);
		relative_photo = (RelativeLayout) findViewById(R.id.relative_photo);
		relative_photo.setOnClickListener(this);
		relative_sex = (RelativeLayout) findViewById(R.id.relative_sex);
		relative_sex.setOnClickListener(this);
		relative_nickname = (RelativeLayout) findViewById(R.id.relative_nickname);
		relative_nickname.setOnClickListener(this);
		relative_place_region = (RelativeLayout) findViewById(R.id.relative_place_region);
		relative_place_region.setOnClickListener(this);
		relative_the_class_address = (RelativeLayout) findViewById(R.id.relative_the_class_address);
		relative_the_class_address.setOnClickListener(this);
		relative_email = (RelativeLayout) findViewById(R.id.relative_email);
		relative_email.setOnClickListener(this);
		relative_of_school_age = (RelativeLayout) findViewById(R.id.relative_of_school_age);
		relative_of_school_age.setOnClickListener(this);
		relative_teaching_scope = (RelativeLayout) findViewById(R.id.relative_teaching_scope);
		relative_teaching_scope.setOnClickListener(this);
		relative_teaching = (RelativeLayout) findViewById(R.id.relative_teaching);
		relative_teaching.setOnClickListener(this);
		relative_locating_city = (RelativeLayout) findViewById(R.id.relative_locating_city);
		relative_locating_city.setOnClickListener(this);
		relative_introduction = (RelativeLayout) findViewById(R.id.relative_introduction);
		relative_introduction.setOnClickListener(this);
		tv_my_info_introduction = (TextView) findViewById(R.id.tv_my_info_introduction);
		tv_teaching = (TextView) findViewById(R.id.tv_teaching);
		tv_my_info_sex = (TextView) findViewById(R.id.tv_my_info_sex);
		tv_teaching_scope = (TextView) findViewById(R.id.tv_teaching_scope);
		et_my_info_nickname = (EditText) findViewById(R.id.et_my_info_nickName);
		et_my_info_nickname.setSelection(et_my_info_nickname.getText().length());
		et_year_info = (EditText) findViewById(R.id.et_year_info);
		et_year_info.setSelection(et_year_info.getText().length());
		// 头像显示
		ivHead = (ImageView) findViewById(R.id.info_iv_photo);
		// decodeFile returns null when no avatar has been saved yet, so the layout's default image
		// stays in place.
		Bitmap bt = BitmapFactory.decodeFile(path + "head.jpg");// 从SD卡中找头像，转换成Bitmap
		if (bt != null) {
			ivHead.setImageBitmap(bt);
		}
		// Clears every shared result slot so onActivityResult does not show picks left from an
		// earlier visit; an empty slot later means the sub-screen chose nothing.
		for (int i = 0; i < Tools.myInfo .length; i++) {
			Tools.myInfo[i] = "";
		}
		sp = Tools.getSharedPreferencesConfiguration(this);
		// The "first" flag is written before the fetch, so the server is asked only once per
		// configuration store; the fetch is asynchronous, so getIntentInfo below fills the rows
		// from what the detail store already held.
		if(TextUtils.isEmpty(sp.getString("first", ""))){
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("first", "true");//不为空代表不是首次登陆
			editor.commit();
			getInterInfo();
		}
		getIntentInfo();
	}

	private void getInterInfo() {
		try {
			// Exceptions thrown while starting the request are printed and dropped; any reply
			// arrives in onRequestComplete.
			HttpUtils.doPostAsyn(Url, "token=" + Tools.getSharedPreferences(this), this);// 请求地址
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}

	/**
	 * Fills every row from the detail preferences; a missing key reads as an empty string.
	 */
	private void getIntentInfo() {
		sp = Tools.getSharedPreferencesDetail(this);
		title.setText(sp.getString("nickname", ""));	
		et_my_info_nickname.setText(sp.getString("nickname", ""));
		// Any value other than "1", including a missing one, shows 女; the confirm branch maps the
		// labels back to "1" and "2".
		if(sp.getString("sex", "").equals("1")){
			tv_my_info_sex.setText("男");
		}else{
			tv_my_info_sex.setText("女");
		}
		// Codes 1 to 3 map to fixed labels, and any other value, including none, falls to GRE; the
		// confirm branch applies the reverse mapping with equalsIgnoreCase.
		if(sp.getString("sort", "").equals("1")){
			tv_teaching.setText("TOFEL");
		}else if(sp.getString("sort", "").equals("2")){
			tv_teaching.setText("LELTS");
		}else if(sp.getString("sort", "").equals("3")){
			tv_teaching.setText("A-level");
		}else{
			tv_teaching.setText("GRE");
		}
		String str = "";
		if(!TextUtils.isEmpty(sp.getString("subject", ""))){
		// Turns a comma list of codes into labels joined by commas, e.g. "1,3" gives 听力,口语;
		// unknown codes are kept unchanged and no trailing comma is added.
		String[] strArr = sp.getString("subject", "").split(",");
		for (int i = 0; i < strArr.length; i++) {
			if (strArr[i].equals("1")) {
				strArr[i] = "听力";
			} else if (strArr[i].equals("2")) {
				strArr[i] = "阅读";
			} else if (strArr[i].equals("3")) {
				strArr[i] = "口语";
			} else if (strArr[i].equals("4")) {
				strArr[i] = "写作";
			}
			if (strArr.length - 1 == i) {
				str = str + strArr[i];
			} else {
				str = str + strArr[i] + ",";
			}
		}
		}
		tv_teaching_scope.setText(str);
		et_year_info.setText(sp.getString("year", ""));
		tv_my_info_place_region.setText(sp.getString("area", ""));
		tv_email.setText(sp.getString("email", ""));
		// The literal text "null" counts as no city and leaves the row's layout text.
		if(!sp.getString("city", "").equals("null")){
			tv_my_info_locating_city.setText(sp.getString("city", ""));
		}
		tv_my_info_introduction.setText(sp.getString("summary", ""));
		// The phone number comes from a separate "UserInfo" store opened in private mode.
		SharedPreferences spsharedPreferences = this.getSharedPreferences("UserInfo", MODE_PRIVATE);
		tv_my_info_phone.setText(spsharedPreferences.getString("username", ""));
	

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_info, menu);
		return true;
	}

	// 为弹出窗口实现监听类
	SelectPicPopupWindow menuWindow;
	/**
	 * Handles the photo popup: the camera writes its shot to head.jpg at the external storage root
	 * (request 2), the gallery returns a content URI (request 1), and both continue to cropPhoto
	 * in onActivityResult.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent cameraintent = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				// 指定文件路径和名字
				cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), "head.jpg")));
				startActivityForResult(cameraintent, 2);
				break;
			case R.id.btn_pick_photo:
				Intent picturePicking = new Intent(Intent.ACTION_PICK, null);
				picturePicking.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(picturePicking, 1);
				break;
			default:
				break;

			}

		}

	};

	/**
	 * Only the shown label changes; the confirm branch derives the sex code from it.
	 */
	private View.OnClickListener sexOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sexWindow.dismiss();
			switch (v.getId()) {

			case R.id.tv_man:
				tv_my_info_sex.setText("男");
				break;
			case R.id.tv_woman:
				tv_my_info_sex.setText("女");
				break;

			}

		}

	};

	/**
	 * Only the shown label changes; the confirm branch turns it back into sort codes 1 to 4, so
	 * the label texts here must match the ones compared there.
	 */
	private View.OnClickListener schoolOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			schoolWindow.dismiss();
			switch (v.getId()) {
			case R.id.tv_kouyu:
				tv_teaching.setText("TOFEL");
				break;
			case R.id.tv_xiezuo:
				tv_teaching.setText("LELTS");
				break;
			case R.id.tv_yuedu:
				tv_teaching.setText("A-level");
				break;
			case R.id.tv_tingli:
				tv_teaching.setText("GRE");
				break;
			}

		}

	};

	SelectSexPopupWindow sexWindow;
	SelectSchoolPopupWindow schoolWindow;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Builds a UserInfo from what the rows show, not from preferences, so edits not yet saved
		// are included.
		case R.id.tv_queding:
			Intent couresDialogActivity = new Intent(this,CouresDialogActivity.class);
			couresDialogActivity.putExtra("coures", "coures");
			UserInfo userInfo = new UserInfo();
			userInfo.setNickname(et_my_info_nickname.getText().toString());
			if(tv_my_info_sex.getText().toString().equals("男")){
				userInfo.setSex("1");
			}else{
				userInfo.setSex("2");
			}
			// Subject codes come from Tools.listTeach, which the scope sub-screen fills, not from
			// the scope row's text; with an empty list the subject is an empty string. Example:
			// [阅读, 写作] gives "2,4".
			List<String> list = new ArrayList<String>();
			String str = "";
				if(Tools.listTeach.size()>0){
					for (int i = 0; i < Tools.listTeach.size(); i++) {
						if(Tools.listTeach.get(i).equals("听力")){
							list.add("1");
						}else if(Tools.listTeach.get(i).equals("阅读")){
							list.add("2");
						}else if(Tools.listTeach.get(i).equals("口语")){
							list.add("3");
						}else if(Tools.listTeach.get(i).equals("写作")){
							list.add("4");
						}
					}
				}
				if(list.size()>0){
				for (int i = 0; i < list.size(); i++) {
					
					if (list.size() - 1 == i) {	
						str = str	+  list.get(i) + "";
						
					} else {
						str = str	+  list.get(i) + ",";
					}
					
				}
			}
			// Any label not matched here, GRE included, becomes sort "4".
			if(tv_teaching.getText().toString().equalsIgnoreCase("TOFEL")){
				userInfo.setSort("1");
			}else if(tv_teaching.getText().toString().equalsIgnoreCase("LELTS")){
				userInfo.setSort("2");
			}else if(tv_teaching.getText().toString().equalsIgnoreCase("A-level")){
				userInfo.setSort("3");
			}else{
				userInfo.setSort("4");
			}
			userInfo.setSubject(str);		
			userInfo.setYear(et_year_info.getText().toString());
			userInfo.setEmail(tv_email.getText().toString());
			userInfo.setArea(tv_my_info_place_region.getText().toString());
			userInfo.setCity(Tools.getSharedPreferencesConfiguration(this).getString("uid", ""));
			userInfo.setSummary(tv_my_info_introduction.getText().toString());
			Bundle bundle = new Bundle();
			bundle.putSerializable("UserInfo", userInfo);
			couresDialogActivity.putExtras(bundle);
			startActivity(couresDialogActivity);		
			
			break;
		case R.id.relative_photo:
			// 实例化SelectPicPopupWindow
			menuWindow = new SelectPicPopupWindow(MyInfoActivity.this,
					itemsOnClick);
			// 显示窗口
			menuWindow.showAtLocation((View) this.findViewById(R.id.relative_parent),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		case R.id.relative_nickname:
			// The row gives up focus so the nickname field can take it, put the cursor at the end
			// and raise the keyboard.
			relative_nickname.setFocusable(false);    
			relative_nickname.setFocusableInTouchMode(false); 
			et_my_info_nickname.requestFocus();
			// 设置焦点为true  
			et_my_info_nickname.setFocusable(true);     
			et_my_info_nickname.setFocusableInTouchMode(true);  
			et_my_info_nickname.setSelection(et_my_info_nickname.getText().length());
			InputMethodManager inputManager = (InputMethodManager) et_my_info_nickname.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager.showSoftInput(et_my_info_nickname, 0); 
			break;
		case R.id.relative_sex:
			sexWindow = new SelectSexPopupWindow(MyInfoActivity.this,
					sexOnClick);
			// 显示窗口
			sexWindow.showAtLocation((View) this.findViewById(R.id.relative_parent),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		case R.id.relative_teaching:
			schoolWindow = new SelectSchoolPopupWindow(MyInfoActivity.this,
					schoolOnClick);
			// 显示窗口
			schoolWindow.showAtLocation((View) this.findViewById(R.id.relative_parent),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		case R.id.relative_teaching_scope:
			Intent teachingScopeDialogActivity = new Intent(this,TeachingScopeDialogActivity.class);
			// Request codes 11 to 16 choose the branch in onActivityResult's second switch, so a
			// changed code must be changed in both places.
			startActivityForResult(teachingScopeDialogActivity, 14);
			break;
		case R.id.relative_of_school_age:
			et_year_info.requestFocus();
			// 设置焦点为true  
			et_year_info.setFocusable(true);     
			et_year_info.setFocusableInTouchMode(true);  
			et_year_info.setSelection(et_year_info.getText().length());
			InputMethodManager inputManager2 = (InputMethodManager) et_year_info.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager2.showSoftInput(et_year_info, 0); 
			break;
		case R.id.relative_place_region:
			Intent intentPlaceRegion = new Intent(this,
					TeachingAddressActivity.class);
			startActivityForResult(intentPlaceRegion, 11);
			break;
		case R.id.relative_email:
			Intent intentLocationSchool = new Intent(this,
					LocationSchoolActivity.class);
			startActivityForResult(intentLocationSchool, 13);
			break;
		case R.id.relative_locating_city:
			Intent locationCityActivity = new Intent(this,LocationCityActivity.class);
			startActivityForResult(locationCityActivity, 15);
			break;
		case R.id.relative_introduction:
			Intent introductionActivity = new Intent(this,IntroductionActivity.class);
			startActivityForResult(introductionActivity, 16);
			break;
		case R.id.relative_the_class_address:
			Intent intentClassAddress = new Intent(this,
					ClassAddressActivity.class);
			startActivityForResult(intentClassAddress, 12);
			break;
		}

	}

	// 调用摄像头或者图库返回数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests 1 and 2 go on to cropping only on RESULT_OK; request 3 is the crop result.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				cropPhoto(data.getData());// 裁剪图片
			}

			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// The same file the camera intent was told to write in itemsOnClick.
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/head.jpg");
				cropPhoto(Uri.fromFile(temp));// 裁剪图片
			}

			break;
		case 3:
			if (data != null) {
				// The cropped bitmap comes from the "data" extra because cropPhoto asked for
				// return-data.
				head = data.getExtras().getParcelable("data");// 拿到裁剪后数据data
				if (head != null) {
					System.out.println(Environment.getExternalStorageDirectory()
							+ "/head.jpg");
					// The temp copy is written before the upload reads it from pathTemp; the
					// progress bar shown next is hidden by the handler after a "success" reply.
					setPicToViewTemp(head);// 保存在SD卡中
					pb_img.setVisibility(View.VISIBLE);
					File temp = new File(pathTemp + "head.jpg");
					ivHead.setImageBitmap(head);// 用ImageView显示出来

					String UrlUser = Tools.URL+"Teach/AlterUserInfo?";// 上传地址
					Map<String, String> map = new HashMap<String, String>();
					map.put("token", Tools.getSharedPreferences(this));
					try {
						// Sends the token with the temp file; the reply reaches onRequestComplete.
						HttpUtils.doPostUploadSubmit(UrlUser, map, temp, this);// 请求地址
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			break;
		}
		// This switch runs for every result code; a slot its sub-screen left empty keeps the row:
		// Tools.myInfo[0] area, [1] class address, [2] location school (shown in the email
		// row), [3] city, [4] introduction; request 14 rebuilds the scope text from
		// Tools.listTeach.
		switch (requestCode) {
		case 11:
			if (!TextUtils.isEmpty(Tools.myInfo[0])) tv_my_info_place_region.setText(Tools.myInfo[0]);
			break;
		case 12:
			if (!TextUtils.isEmpty(Tools.myInfo[1])) tv_my_info_class_address.setText(Tools.myInfo[1]);
			break;
		case 13:
			if (!TextUtils.isEmpty(Tools.myInfo[2])) tv_email.setText(Tools.myInfo[2]);
			break;
		case 14:
			// Joins the labels with commas and no trailing comma, e.g. [听力, 口语] gives 听力,口语; an
			// empty list clears the row.
			String str="";
			for (int i = 0; i < Tools.listTeach.size(); i++) {
				if (Tools.listTeach.size() - 1 == i) {	
					str = str	+  Tools.listTeach.get(i) + "";
					
				} else {
					str = str	+  Tools.listTeach.get(i) + ",";
				}
				
			}	
			tv_teaching_scope.setText(str);
			break;
		case 15:
			if (!TextUtils.isEmpty(Tools.myInfo[3])) tv_my_info_locating_city.setText(Tools.myInfo[3]);
			break;
		case 16:
			if (!TextUtils.isEmpty(Tools.myInfo[4])) tv_my_info_introduction.setText(Tools.myInfo[4]);
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 裁剪图片方法实现
	public void cropPhoto(Uri uri) {
		// Asks a crop activity for a square 150 by 150 image returned inline as a bitmap extra;
		// its result arrives as request 3.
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
	 * 保存裁剪之后的图片数据
	 * 
	 */
	private void setPicToView(Bitmap mBitmap) {
		// Writes at full JPEG quality to the head folder that onCreate reads, and returns without
		// writing when external storage is not mounted.
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			return;
		}
		FileOutputStream out = null;
		File file = new File(path);
		// The result of mkdirs is ignored; a folder that already exists is fine.
		file.mkdirs();// 创建文件夹
		String fileName = path + "head.jpg";// 图片名字
		try {
			out = new FileOutputStream(fileName);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 把数据写入文件
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// The null check lets the finally block run even when the stream never opened.
			try {
				// 关闭流
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Works like setPicToView, but writes into the temp folder that serves as the upload source.
	 */
	private void setPicToViewTemp(Bitmap mBitmap) {
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			return;
		}
		FileOutputStream out = null;
		File file = new File(pathTemp);
		file.mkdirs();// 创建文件夹
		String fileName = pathTemp + "head.jpg";// 图片名字
		try {
			out = new FileOutputStream(fileName);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 把数据写入文件
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				// 关闭流
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking is paired: onPageStart here matches onPageEnd in onPause.
		MobclickAgent.onPageStart("MyInfoActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyInfoActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Any message hides the upload progress bar. The handler is created with the activity, so it
	 * runs on the main thread where views may be changed.
	 */
	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			pb_img.setVisibility(View.GONE);
		}
		
	};
	@Override
	public void onRequestComplete(String result) {
		System.out.println(result);
		// Only a reply of exactly "success" saves head as the avatar and hides the progress bar;
		// every other reply leaves the screen unchanged.
		if (!result.equals("[]")) {
			 if(result.equals("success")){
				 setPicToView(head);// 保存在SD卡中
				 handler.sendEmptyMessage(17);
			}
			if(result.equals("1069")){
				
			}
			
		}
	}
}
