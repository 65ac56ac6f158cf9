/*
 * CountDownTimer bound to one button. Each tick disables the button and shows the seconds left;
 * onFinish restores the text captured at construction and re-enables it. The caller must call
 * start().
 */
package com.brabeno.jallatix.util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复原来的文字
 */
public class TimeCountUtil extends CountDownTimer {

	private Button btn;
	private CharSequence oldText;// 按钮原来的文字

	public TimeCountUtil(Activity mActivity, long millisInFuture,
			long countDownInterval, Button btn) {
		super(millisInFuture, countDownInterval);
		this.btn = btn;
		// Captured once here, so text set on the button later is lost at finish.
		this.oldText = btn.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		btn.setClickable(false);
		btn.setEnabled(false);
		// 向上取整，第一下显示 60 而不是 59
		btn.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		btn.setText(oldText);
		btn.setClickable(true);
		btn.setEnabled(true);
	}
}
