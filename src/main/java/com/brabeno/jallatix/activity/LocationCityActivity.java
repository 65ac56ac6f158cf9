/*
 * Shows the user's city and, on creation, starts two independent requests. getInterInfo posts the
 * stored token with type=2 to the area endpoint, and onRequestComplete stores each returned uid in
 * the configuration preferences. MyThread looks up the city from the device's IP on a worker
 * thread and passes the mapped name through MyHandler. The handler runs on the main looper, writes
 * the name into both buttons and Tools.myInfo[3]. myHandler must be assigned before any MyThread
 * starts.
 */
package com.brabeno.jallatix.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.util.CityInfo;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.Tools;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationCityActivity extends Activity implements HttpUtils.CallBack {
	private static final String TAG = "LocationCityActivity";
	private Button bt_visit_city;
	private Button bt_gps_city;
	/**
	 * Base server comes from the "jallatix.area.server" system property, with a fixed address as
	 * the fallback.
	 */
	String Url = System.getProperty("jallatix.area.server", "http://203.0.113.10") + "/wyy/App/Common/area?";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_city);
        AppManager.activityS.add(this);
        getInterInfo();
		bt_gps_city = (Button)findViewById(R.id.bt_gps_city);
		bt_visit_city = (Button)findViewById(R.id.bt_visit_city);
		//事件处理: 在线程中进行解析,使用Handler来更行界面
		myHandler = new MyHandler(this.getMainLooper());
		bt_gps_city.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				bt_gps_city.setText("定位中...");

				//开启新线程获取所在城市
				MyThread m = new MyThread();
				new Thread(m).start();
			}

		});
		// The lookup runs once on start; the button click repeats it. A failed lookup leaves the
		// text at 定位中...
		bt_gps_city.setText("定位中...");
		//开启新线程获取所在城市
		MyThread m = new MyThread();
		new Thread(m).start();
    }

	private void getInterInfo(){
		try {
			String JsonObject = "";
			JsonObject+="&type=2";
			HttpUtils.doPostAsyn(Url, "token=" + Tools.getSharedPreferences(this)+JsonObject, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.location_city, menu);
        return true;
    }

    /***********
     * 定位
     ***********/
    private String cityName = "";
    class MyThread implements Runnable
	{
		public void run()
		{
			//通过IP获取当前所在城市
			HttpClient httpClient = new DefaultHttpClient();
			// The address comes from the sGetAddrUrl field initializer, which is already set when
			// onCreate runs.
			HttpGet request = new HttpGet(sGetAddrUrl);

			try {
				HttpResponse response = httpClient.execute(request);
				// Only a 200 reply is parsed; any other status sends no message, so the buttons
				// keep their old text.
				if (response.getStatusLine().getStatusCode() == 200) {
					String str = EntityUtils.toString(response.getEntity());
					str = str.trim();
							JSONObject jsonObject = new JSONObject(str);
							String city =jsonObject.getString("city");
							// The city is lowercased before CityInfo.ChangeCity maps it to the
							// displayed name.
							city = city.toLowerCase();
							cityName = CityInfo.ChangeCity(city);
							//发送给handler进行处理
							Message msg =myHandler.obtainMessage();
							Bundle b = new Bundle();
							b.putString("cityName", cityName);
							msg.setData(b);
							myHandler.sendMessage(msg);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Runs after success and after each caught failure, releasing the client's
				// connections either way.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * The IP lookup endpoint is taken from the "jallatix.ipapi" property, with ip-api.com's JSON
	 * path as the default.
	 */
	public String sGetAddrUrl =System.getProperty("jallatix.ipapi", "http://ip-api.com") + "/json/";

	MyHandler myHandler;
	 class MyHandler extends Handler
	{
		public MyHandler(){

		}
		public MyHandler(Looper L){
			super(L);
		}
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			bt_gps_city.setText(b.getString("cityName"));
			// Shares the located city with other screens through index 3 of Tools.myInfo.
			Tools.myInfo[3] =b.getString("cityName");
			bt_visit_city.setText(b.getString("cityName"));
		}
	}
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart( TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

	@Override
	public void onRequestComplete(String result) {
		JSONArray jsonArray = null;
		try {
			// Expects a JSON array; for any other body the JSONException is printed and nothing is
			// saved.
			jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = (JSONObject) jsonArray.get(i);
				System.out.println(object.toString());
				SharedPreferences sp =  Tools.getSharedPreferencesConfiguration(this);
				SharedPreferences.Editor edit=sp.edit();
				// Each element overwrites the same "uid" key, so after [{uid:a},{uid:b}] only "b"
				// remains.
				edit.putString("uid", object.getString("uid"));
				edit.commit();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
