/*
 * Runs the course sign-up screen, where the user sets a number of class hours and sees the total
 * cost. onCreate reads the course name and hourly price from the launching Intent, sets 10 hours,
 * then initViews fills the labels. The hour count in num is shared state: the plus and minus
 * buttons change it and write it back into the text field, and the text watcher re-parses the
 * field into num. The Intent extras must therefore be read before initViews runs.
 */
package com.brabeno.jallatix.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.util.ToastUtils;

public class CourseSignUpActivity extends BaseActivity {
    private static final String TAG = "CourseSignUpActivity";

    /**
     * Course name from the "teachType" extra; it is shown as given, even when null.
     */
    private String course;
    /**
     * Hourly price from the "price" extra; 0 when the extra is missing.
     */
    private int price;
    /**
     * Current number of hours, shared by the buttons and the text watcher. It is a long, so
     * price*num is computed in long arithmetic.
     */
    private long num;

    private EditText et;
    private ImageButton ib_add;
    private ImageButton ib_sub;

    private TextView tv_course;
    private TextView tv_hour;
    private TextView tv_price;
    private TextView tv_total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.activityS.add(this);
        setTitle("课程报名");
        setView(R.layout.activity_course_sign_up);

        course = getIntent().getStringExtra("teachType");
        price = getIntent().getIntExtra("price", 0);
        // Starts at 10 hours, but only the total label reflects this at first; the hour label is
        // filled by the first button press or edit.
        num = 10;

        initViews();
    }

    private void initViews(){
        et = (EditText) findViewById(R.id.activity_course_sign_up_et);
        ib_add = (ImageButton) findViewById(R.id.activity_course_sign_up_add_ib);
        ib_sub = (ImageButton) findViewById(R.id.activity_course_sign_up_sub_ib);

        tv_course = (TextView) findViewById(R.id.activity_course_sign_up_course_tv);
        tv_hour = (TextView) findViewById(R.id.activity_course_sign_up_hour_tv);
        tv_price = (TextView) findViewById(R.id.activity_course_sign_up_price_tv);
        tv_total = (TextView) findViewById(R.id.activity_course_sign_up_total_tv);

        tv_course.setText(course);
        tv_price.setText(price+"元/小时");
        // Initial total, for example price 50 and num 10 gives "500元".
        tv_total.setText((price*num) + "元");

        ib_add.setOnClickListener(this);
        ib_sub.setOnClickListener(this);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the first 10 characters are parsed, so at most 10 digits reach
                // Long.parseLong and the value always fits in a long. The EditText itself keeps
                // the longer text.
                String str = et.getText().toString();
                if(str.length() > 10){
                    str = str.substring(0,10);
                    ToastUtils.showShort(CourseSignUpActivity.this,"输入课时太多");
                }
                // An empty or blank field counts as 0 hours, so clearing the field sets the total
                // to "0元".
                long num = str.trim().equals("") ? 0 : Long.parseLong(str);
                CourseSignUpActivity.this.num = num;
                tv_hour.setText(CourseSignUpActivity.this.num+"小时");
                tv_total.setText((price*CourseSignUpActivity.this.num) + "元");
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            //减课时
            case R.id.activity_course_sign_up_sub_ib:
                // Stops at 0 so the count never goes negative through the minus button.
                if(num <= 0)
                    ToastUtils.showShort(this,"课时数量已经等于0,无法继续减少");
                else {
                    num--;
                    // setText also fires afterTextChanged, which parses the same value back into
                    // num and refreshes both labels again.
                    et.setText(num+"");
                    tv_hour.setText(num+"小时");
                    tv_total.setText((price*num) + "元");
                }
                break;
            //增课时
            case R.id.activity_course_sign_up_add_ib:
                // Adding has no upper bound here; the 10-character cap applies only when the text
                // is parsed.
                num++;
                et.setText(num+"");
                tv_hour.setText(num+"小时");
                tv_total.setText((price*num) + "元");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

}
