/*
 * Edits the school field and keeps it mirrored in Tools.myInfo[2], from where other screens read
 * it. onCreate loads the saved value from the "email" key of the detail preferences, copies it
 * once, then attaches textWatcher. After that, each edit updates myInfo[2] at once, and the
 * preferences are not written back.
 */
package com.brabeno.jallatix.activity;

import android.app.Activity;
import android.content.SharedPreferences;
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

public class LocationSchoolActivity extends Activity {
    private static final String TAG = "LocationSchoolActivity";
    private EditText et_location_school_info;
    /**
     * Detail preferences, read once in onCreate to prefill the field.
     */
    SharedPreferences sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_school);
        AppManager.activityS.add(this);
        sp =  Tools.getSharedPreferencesDetail(this);
        et_location_school_info = (EditText)findViewById(R.id.et_location_school_info);
        et_location_school_info.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes Enter key events so the editor action does not go further; other
                // actions, and those with no key event, return false.
                if(event != null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER){
                    return true;
                }
                return false;
            }
        });
        // Prefilled from the "email" key, with an empty string when it is missing.
        et_location_school_info.setText(sp.getString("email",""));
        // Copied by hand because the watcher is attached only on the next line, so it does not see
        // this setText.
        Tools.myInfo[2]=et_location_school_info.getText().toString();
        et_location_school_info.addTextChangedListener(textWatcher);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.location_school, menu);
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

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Copies the whole field on every change, so myInfo[2] always equals the current text,
            // including an empty string.
            Tools.myInfo[2]=et_location_school_info.getText().toString();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

}
