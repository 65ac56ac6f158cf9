/*
 * Holds process-wide static state shared between screens, such as server URLs, user info slots,
 * chat lists and refresh flags. It also offers small helpers for screen size, recursive file
 * deletion and the app's three SharedPreferences files. The URL fields and the storage state are
 * computed once when the class loads, so later changes to SERVER or to the SD card are not
 * reflected in them. The preference getters read the token and IM number from UserInfo and the
 * nickname from UserDetailInfo, and deleteSp wipes all three files.
 */
package com.brabeno.jallatix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.yuntongxun.ecsdk.ECInitParams;
import com.brabeno.jallatix.bean.ChatInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tools {

	public static NetworkInfo wifiNetInfo;
	public static NetworkInfo mobNetInfo;

	public static String Text = "0x11*";
	public static String Photo = "0x12*";
	public static String Voice = "0x13*";

	/* 各种地址 */
	public static String apkUrl = "http://gdown.baidu.com/data/wisegame/bd47bd249440eb5f/shenmiaotaowang2.apk";

	public static ECInitParams params = new ECInitParams();

	public static String you_img_head = "";// 对方的头像

	public static List<String> imgList = new ArrayList<String>();// CoursePagerAdapter表示传过来的数据

	// 表示request infomation structure类型
	public static String key_cancel = "-1";
	public static String key_going = "1";
	public static String key_complete = "0";
	public static String key_wancheng = "10";// 表示关注，取消关注，回复功能

	public static boolean[] orderTabReload = new boolean[] { false, false, false };// 待付款、进行中、已完成三个订单页是否需从数据库重新载入

	public static boolean b_course = false;// 表示在课时里面

	public static int monthOffset = 1;

	public static String[] bank = new String[2];
	public static String[] province = new String[2];
	public static String[] city = new String[2];

	/**
	 * Read once at class load; deleteFile compares against this snapshot, not the current state.
	 */
	private static String sdState = Environment.getExternalStorageState();
	private static String path = Environment.getExternalStorageDirectory().toString();

	// 几个地址（系统属性 jallatix.server 可指向别的服务器）
	public static String SERVER = System.getProperty("jallatix.server", "http://203.0.113.1");
	/**
	 * Login requests in DataInteractionUtil append Enter/login? to this base.
	 */
	public static String URL = SERVER + "/wyy/App/";
	public static String URLIMG = SERVER + "/wyy/Uploads/Theme/";
	public static String URLCON = SERVER + "/wyy/Uploads/Picture/";

	// (id、im、pic、token、skill)为预留
	public static String[] myInfo = new String[6];
	public static String[] time = new String[3];// requestinformation的时间，time[2]表示历史详情传过去的时间
	public static List<Map<Boolean, String>> list = new ArrayList<Map<Boolean, String>>();

	public static List<ChatInfo> chatList = new ArrayList<ChatInfo>();
	public static Map<String, Integer> chatmap = new HashMap<String, Integer>();
	public static List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	public static List<Integer> integerList = new ArrayList<Integer>();

	public static ArrayList<String> listTeach = new ArrayList<String>();

	public static boolean ref = true;// 刷新小红点
	public static boolean ref_dis = true;

	public static int[] getScreenSize(Context con) {
		int[] size = new int[2];
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// Index 0 is the width and index 1 the height, both in pixels of the default display.
		size[0] = dm.widthPixels;
		size[1] = dm.heightPixels;
		return size;

	}

	public static void deleteFile(File file) {
		/* 有存储卡的情况下 */
		if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
			/* 文件存在的情况下 */
			if (file.exists()) {
				/* 是文件的情况下 */
				if (file.isFile()) {
					file.delete();
				}
				/* 是文件夹的情况下，递归查找 */
				else if (file.isDirectory()) {
					// Children are deleted depth-first, so each directory is already empty by the
					// time its own delete runs.
					File files[] = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						deleteFile(files[i]);
					}
				}
				/* 遍历完成后,删除文件夹 */
				file.delete();
			}
		}
	}

	/**
	 * 获取登录用户的token值
	 */
	public static String getSharedPreferences(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Defaults to empty, and the isEmpty check also turns a null into an empty string, so
		// callers always get a non-null value.
		String token = preferences.getString("token", "");
		if (TextUtils.isEmpty(token)) {
			token = "";
		}
		return token;
	}

	/**
	 * 获取登录用户的IM号
	 */
	public static String getSharedPreferencesUserName(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		String userIm = preferences.getString("user_im", "");
		if (TextUtils.isEmpty(userIm)) {
			userIm = "";
		}
		return userIm;
	}

	/**
	 * 获取登录用户的昵称
	 */
	public static String getSharedPreferencesNickName(Context mContext) {
		SharedPreferences preferences = mContext.getSharedPreferences("UserDetailInfo", Context.MODE_PRIVATE);
		String nickname = preferences.getString("nickname", "");
		if (TextUtils.isEmpty(nickname)) {
			nickname = "";
		}
		return nickname;
	}

	/**
	 * UserDetailInfo
	 */
	public static SharedPreferences getSharedPreferencesDetail(Context context) {
		return context.getSharedPreferences("UserDetailInfo", Context.MODE_PRIVATE);
	}

	/**
	 * UserInfo
	 */
	public static SharedPreferences getSharedPreferencesUserInfo(Context context) {
		return context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	}

	/**
	 * UserConfigurationInfo
	 */
	public static SharedPreferences getSharedPreferencesConfiguration(Context context) {
		return context.getSharedPreferences("UserConfigurationInfo", Context.MODE_PRIVATE);
	}

	/**
	 * 清除UserInfo和UserDetailInfo和UserConfigurationInfo里面的所有内容
	 */
	public static void deleteSp(Context context) {
		// commit writes each file synchronously before the next one is cleared.
		context.getSharedPreferences("UserConfigurationInfo", Context.MODE_PRIVATE).edit().clear().commit();
		context.getSharedPreferences("UserDetailInfo", Context.MODE_PRIVATE).edit().clear().commit();
		context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().clear().commit();
	}
}
