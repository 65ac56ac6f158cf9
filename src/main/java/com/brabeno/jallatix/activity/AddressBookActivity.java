/*
 * Shows the user's contacts from the shared list Tools.mData. On creation it opens the loading
 * screen for a result. When that or any other screen returns, a handler message fills the list
 * with each entry's "name". Tapping a contact opens a chat with that contact's phone and name and
 * the user's own username. Two header rows open the add-friend and new-group screens.
 */
package com.brabeno.jallatix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.util.Tools;

public class AddressBookActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "AddressBookActivity";

	private LinearLayout ll_new_friend, ll_a_group_chat;

	private ListView lv_address_book_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.activityS.add(this);
		setTitle("通讯录");
		setView(R.layout.activity_address_book);
		
		ll_new_friend = (LinearLayout) findViewById(R.id.ll_new_friend);
		ll_a_group_chat = (LinearLayout) findViewById(R.id.ll_a_group_chat);
		lv_address_book_info = (ListView) findViewById(R.id.lv_address_book_info);
		
		ll_new_friend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(AddressBookActivity.this,AddFriendActivity.class));
			}
		});
		
		ll_a_group_chat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(AddressBookActivity.this,BuildGroupActivity.class));
			}
		});
		// The list is filled only after this screen returns, through onActivityResult.
		startActivityForResult(new Intent(this, LoadingActivity.class), 100);
		lv_address_book_info.setOnItemClickListener(this);
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// With no contacts the list gets no adapter and stays blank.
			if (Tools.mData.size()>0) {
				SimpleAdapter adapter = new SimpleAdapter(
						AddressBookActivity.this, Tools.mData,
						R.layout.item_address_book, new String[] { "name" },
						new int[] { R.id.tv_name });
				lv_address_book_info.setAdapter(adapter);
			}
		};
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every returning screen refreshes the list, whatever its request or result code.
		handler.sendEmptyMessage(17);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.address_book, menu);
		return true;
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The tapped contact's number and name are the friend; "my" is the logged-in user's IM id.
		startActivity(new Intent(this,ChatActivity.class).putExtra("haoyou", Tools.mData.get(arg2).get("phone").toString())
				.putExtra("my", Tools.getSharedPreferencesUserName(this)).putExtra("nickname", Tools.mData.get(arg2).get("name").toString()));
	}
	@Override
	public void onResume() {
		super.onResume();
		  // Page analytics start here and are ended in onPause.
		  MobclickAgent.onPageStart("AddressBookActivity"); //统计页面  
		  MobclickAgent.onResume(this);
	}
	  
	@Override
	public void onPause() { 
	    super.onPause(); 
	    MobclickAgent.onPageEnd("AddressBookActivity"); 
	    MobclickAgent.onPause(this); 
	}
}
