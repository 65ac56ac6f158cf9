/*
 * Conversation list screen. onResume reloads every conversation row for the logged-in user from
 * ChatDao into all, and filter then copies into shown the rows whose nickname or chat_you_id
 * contains the search text and refreshes the adapter built over shown. Tapping a row opens
 * ChatActivity with that row's partner id, the current user name and the nickname. The two header
 * icons open a popup menu or the add-friend screen, and the address book.
 */
package com.brabeno.jallatix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.activity.AddFriendActivity;
import com.brabeno.jallatix.activity.AddressBookActivity;
import com.brabeno.jallatix.activity.ChatActivity;
import com.brabeno.jallatix.activity.MainActivity;
import com.brabeno.jallatix.adapter.MessageAdapter;
import com.brabeno.jallatix.bean.ChatInfo;
import com.brabeno.jallatix.dao.ChatDao;
import com.brabeno.jallatix.util.AddPopWindow;
import com.brabeno.jallatix.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息界面：当前用户的会话列表（chat.db 的 chatUser），未读数来自 Tools.chatmap；输入框按昵称/IM 号过滤。
 */
public class MessageFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "MessageFragment";

	private ImageView iv_add, iv_the_address_book;
	private EditText et_send_message;
	private ListView message_info;
	private MessageAdapter adapter;
	/**
	 * Replaced wholesale on every refresh and never handed to the adapter.
	 */
	private List<ChatInfo> all = new ArrayList<ChatInfo>();// 全部会话
	/**
	 * The adapter holds this same list instance, so it is cleared and refilled in place; assigning
	 * a new list would leave the adapter showing old rows.
	 */
	private List<ChatInfo> shown = new ArrayList<ChatInfo>();// 过滤后显示的会话

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, container, false);
		iv_add = (ImageView) view.findViewById(R.id.iv_add);
		iv_the_address_book = (ImageView) view.findViewById(R.id.iv_the_address_book);
		et_send_message = (EditText) view.findViewById(R.id.et_send_message);
		message_info = (ListView) view.findViewById(R.id.message_info);
		iv_add.setOnClickListener(this);
		iv_the_address_book.setOnClickListener(this);
		adapter = new MessageAdapter(getActivity(), R.layout.item_message, shown);
		message_info.setAdapter(adapter);
		message_info.setOnItemClickListener(this);
		et_send_message.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Re-filters on every edit, so clearing the box brings back the full list.
				filter();
			}
		});
		return view;
	}

	/** 从数据库重新读取会话（返回本页时调用，以显示新消息和未读数） */
	public void refresh() {
		// Uses getActivity(), so it must run while the fragment is attached, as it does from
		// onResume.
		all = new ChatDao(getActivity()).search_userInfo(Tools.getSharedPreferencesUserName(getActivity()));
		filter();
	}

	private void filter() {
		// The key is trimmed, so whitespace-only input counts as empty and shows every
		// conversation. Matching is a case-sensitive substring test: key "12" matches chat_you_id
		// "a123".
		String key = et_send_message.getText().toString().trim();
		shown.clear();
		for (ChatInfo c : all) {
			if (key.length() == 0 || contains(c.getNickname(), key) || contains(c.getChat_you_id(), key)) {
				shown.add(c);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private static boolean contains(String s, String key) {
		// A null nickname or id simply does not match instead of throwing.
		return s != null && s.contains(key);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add:
			// 菜单只为主界面（MainActivity）准备；其他宿主直接进入添加好友
			if (getActivity() instanceof MainActivity) {
				new AddPopWindow(getActivity()).showPopupWindow(iv_add);
			} else {
				startActivity(new Intent(getActivity(), AddFriendActivity.class));
			}
			break;
		case R.id.iv_the_address_book:
			startActivity(new Intent(getActivity(), AddressBookActivity.class));
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes shown, not all, because the list view displays the filtered list.
		ChatInfo c = shown.get(position);
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		intent.putExtra("haoyou", c.getChat_you_id());
		intent.putExtra("my", Tools.getSharedPreferencesUserName(getActivity()));
		intent.putExtra("nickname", c.getNickname());
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		// Reloading here picks up messages saved while another screen was in front.
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
