/*
 * Friend search screen: the trimmed username goes to GoodFriendActivity with gongneng "search" and
 * haoyou set to the name, while the other link opens the same activity with gongneng "query" only.
 */
package com.brabeno.jallatix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jallatix.activity.GoodFriendActivity;
import com.jallatix.activity.R;

/**
 * 添加好友：输入用户名搜索，结果在 GoodFriendActivity（gongneng=search）里显示；“我的好友”打开好友列表（gongneng=query）
 */
public class AddFriendActivity extends BaseActivity {

	private EditText et_friend_username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("添加好友");
		setView(R.layout.activity_add_friend);
		et_friend_username = (EditText) findViewById(R.id.et_friend_username);
		// Both views use this activity as their listener, so onClick below tells them apart by
		// view id after BaseActivity.onClick has run.
		findViewById(R.id.iv_search_friend).setOnClickListener(this);
		findViewById(R.id.tv_my_collection).setOnClickListener(this);
	}

	private void search() {
		String name = et_friend_username.getText().toString().trim();
		// Input made only of spaces trims to length 0 and is stopped here, so GoodFriendActivity
		// never receives an empty haoyou.
		if (name.length() == 0) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, GoodFriendActivity.class);
		intent.putExtra("gongneng", "search");
		intent.putExtra("haoyou", name);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.iv_search_friend) {
			search();
		} else if (v.getId() == R.id.tv_my_collection) {
			startActivity(new Intent(this, GoodFriendActivity.class).putExtra("gongneng", "query"));
		}
	}
}
