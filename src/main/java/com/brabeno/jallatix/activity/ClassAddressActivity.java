/*
 * Edits the class address in one text field, copying the full text into the shared Tools.myInfo[1]
 * on every change so other screens can read it. Enter key events from the field are consumed, so
 * Enter does not trigger the default editor action.
 */
package com.brabeno.jallatix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.util.Tools;

public class ClassAddressActivity extends Activity {
	
	private EditText et_class_address_info ;
	private static final String TAG = "ClassAddressActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_address);
		AppManager.activityS.add(this);
		
		et_class_address_info = (EditText) findViewById(R.id.et_class_address_info);
		// Returning true marks an Enter key event as handled. IME actions come with a null event,
		// return false and keep the default behaviour.
		et_class_address_info.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 拦截回车键
				return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}   
		});   
		et_class_address_info.addTextChangedListener(textWatcher);
	}
	/**
	 * Field initializers run before onCreate, so this watcher is already built when onCreate
	 * registers it.
	 */
	private TextWatcher textWatcher = new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Copies the whole current text, not the changed range, so the slot always holds the
			// latest full address.
			Tools.myInfo[1] = et_class_address_info.getText().toString();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	};
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.class_address, menu);
		return true;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ClassAddressActivity");
		
		MobclickAgent.onResume(ClassAddressActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ClassAddressActivity");
		MobclickAgent.onPause(ClassAddressActivity.this);
	}
}
