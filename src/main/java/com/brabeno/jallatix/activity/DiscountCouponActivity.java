/*
 * Shows the coupon page from a static layout and an options menu. It adds itself to
 * AppManager.activityS on creation and reports page start and end to the analytics SDK on resume
 * and pause.
 */
package com.brabeno.jallatix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.manager.AppManager;

/**
 * 优惠券页面
 */
public class DiscountCouponActivity extends Activity{
    /**
     * Page name sent to the analytics calls in onResume and onPause.
     */
    private static final String TAG = "DiscountCouponActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_coupon);
        // Registered in the shared activity list only after the content view is set.
        AppManager.activityS.add(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.discount_coupon, menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart and onPageEnd are paired by this same TAG, so the page duration is measured
        // between resume and pause.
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
