/*
 * Collects feedback text and posts it to the server's feedBack endpoint. A click on the commit
 * button calls feedback only when the field is not empty. feedback builds a form body with the
 * stored token and sends it asynchronously with this activity as callback. When the request
 * completes, SubmitActivity is opened, and when that returns, this screen finishes.
 */
package com.brabeno.jallatix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jallatix.activity.R;
import com.jallatix.activity.SubmitActivity;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.Tools;

public class FeedbackActivity extends BaseActivity implements HttpUtils.CallBack {
    private static final String TAG = "FeedbackActivity";
    private Button btn_commit;
    private EditText et_feedback_info;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.activityS.add(this);
		setTitle("意见和建议");
		setView(R.layout.activity_feedback);

		btn_commit = (Button)findViewById(R.id.btn_commit);
        et_feedback_info = (EditText)findViewById(R.id.et_feedback_info);
		btn_commit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
                // Only an exactly empty string blocks sending; text of spaces alone is still sent.
                if (!et_feedback_info.getText().toString().equals("")){
                    feedback();
                }

			}});

	}

    private void feedback(){
        // The body ends up as "token=<stored
        // value>&data={version=1.0,sys_version=22,contents=<text>}". For input "hi" the data part
        // is data={version=1.0,sys_version=22,contents=hi}.
        String Url = Tools.URL+"Public/feedBack?";
        String Jsonobject = "";
        Jsonobject+="version=1.0,";
        Jsonobject+="sys_version=22,";
        Jsonobject+="contents=";
        Jsonobject+=et_feedback_info.getText().toString();
        // The text is appended without escaping, so a comma or brace typed by the user ends up
        // inside the braces as literal characters.
        Jsonobject = "&data={"+Jsonobject+"}";
        try {
            // A failure while starting the request is only printed, and no completion callback
            // follows, so the screen stays open.
            HttpUtils.doPostAsyn(Url, "token=" + Tools.getSharedPreferences(this)+ Jsonobject, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.feedback, menu);
        return true;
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
        Intent in = new Intent(this,SubmitActivity.class);
        in.putExtra("code","commit");
        // Request code 110 is not checked in onActivityResult.
        startActivityForResult(in,110);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from SubmitActivity closes this screen, so the user goes back past the
        // feedback page.
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
