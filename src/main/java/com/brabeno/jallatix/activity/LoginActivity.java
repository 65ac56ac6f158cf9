/*
 * Runs the login screen. A tap on the login button checks the typed username and password, hashes
 * the password, posts the form to the login endpoint and opens LoadingActivity at the same moment.
 * This activity is the HTTP callback. When a reply arrives, onRequestComplete stores the returned
 * token, user_im and username in the user-info preferences, closes the loading screen and starts
 * MainActivity. The two text links both open RegisterActivity, and only the "login" extra tells
 * them apart. onResume and onPause report this page to MobclickAgent under TAG.
 */
package com.brabeno.jallatix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.MD5;
import com.brabeno.jallatix.util.Tools;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements HttpUtils.CallBack {

	private TextView tv_forgot_password ;
	private TextView tv_registered_account ;
	
	/**
	 * The form body is not part of this URL; doPostAsyn sends it separately as the post data.
	 */
	String Url= Tools.URL + "Enter/login?";
	private EditText et_real_username;
	private EditText et_real_pass;
	private Button btn_login;
	String code = "";
	private static final String TAG = "LoginActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("登录");
		setView(R.layout.activity_login);
		AppManager.activityS.add(this);
		setBackButton();
		tv_forgot_password = (TextView)findViewById(R.id.tv_forgot_password);
		tv_registered_account =(TextView)findViewById(R.id.tv_registered_account);
		et_real_username = (EditText)findViewById(R.id.et_real_username);
		et_real_pass = (EditText)findViewById(R.id.et_real_pass);
		btn_login = (Button)findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields must be filled, the username must be exactly 11 characters and the
				// password at least 6. A 10-character username, for example, makes the tap do
				// nothing, with no message shown.
				if(!TextUtils.isEmpty(et_real_username.getText().toString()) && !TextUtils.isEmpty(et_real_pass.getText().toString()) && et_real_username.getText().toString().length() ==11 && et_real_pass.getText().toString().length()>=6)
				{
					String password="";
					try {
						// The password goes through encryptToSHA and then getMD5. If that throws
						// NoSuchAlgorithmException, password stays "" and the request is still
						// sent.
						password = MD5.getMD5(MD5.encryptToSHA(et_real_pass.getText().toString()));
					} catch (NoSuchAlgorithmException e1) {
						e1.printStackTrace();
					}
					// type=2 is fixed for every login sent from this screen.
					String info="username="+et_real_username.getText().toString()+"&password="+password+"&type=2";
					System.out.println(Url);
					try {
						// The post returns at once, and the reply comes later through
						// onRequestComplete. The loading screen is started right after and tagged
						// "Activity"="Login".
						HttpUtils.doPostAsyn(Url, info, LoginActivity.this);
						Intent inten = new Intent(LoginActivity.this,LoadingActivity.class);
						inten.putExtra("Activity", "Login");
						startActivity(inten);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		});
		tv_forgot_password.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Same target as the register link below; only the "login" extra value differs
            	// ("forgot" here, "registered" there).
            	Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
            	intent.putExtra("login", "forgot");
            	LoginActivity.this.startActivity(intent);
            }
        });
		tv_registered_account.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
				intent.putExtra("login", "registered");
				LoginActivity.this.startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, using the same TAG.
		MobclickAgent.onPageStart(TAG); //统计页面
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
		try {
			// Every reply waits one second on the calling thread before it is handled.
			Thread.sleep(1000);
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
		// A reply equal to "1014", "1015" or "1016" skips this block, so nothing is saved and
		// nothing is closed or started here.
		if(!result.equals("1014") && !result.equals("1015") && !result.equals("1016"))
		{
        			String token = "";
        			String user_im = "";
        			try {
        				// The reply must be JSON with both "token" and "user_im". If either is
        				// missing or parsing fails, the loading screen is closed and the method
        				// returns without saving.
        				JSONObject json = new JSONObject(result);
        				token = json.getString("token");
        				user_im = json.getString("user_im");
        			} catch (JSONException e) {
						e.printStackTrace();
						LoadingActivity.getInstance().closeA();
						return;
					}
        			SharedPreferences	mySharedPreferences = Tools.getSharedPreferencesUserInfo(LoginActivity.this);
    				SharedPreferences.Editor editor = mySharedPreferences.edit(); 
    				editor.putString("token", token);
    				editor.putString("user_im", user_im);
    				editor.putString("username", et_real_username.getText().toString());
    				// commit writes synchronously, so the token is stored before MainActivity
    				// starts.
    				editor.commit();
    				Tools.ref = true;
    				// The loading screen is closed before MainActivity is launched.
    				LoadingActivity.getInstance().closeA();
        			Intent	intent = new Intent(LoginActivity.this,MainActivity.class);
        			startActivity(intent);
		}
	}

}
