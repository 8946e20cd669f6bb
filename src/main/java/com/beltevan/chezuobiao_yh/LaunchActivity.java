/*
 * Shows a full-screen GIF splash for two seconds and then opens the next screen. When the timer
 * finishes, TimeCount reads the "isFirst" flag and posts a message: 2 for a first launch, which
 * leads to GuideActivity, and 0 otherwise, which leads to MainActivity with main=0. The handler
 * starts that screen and finishes the splash. onDestroy cancels the timer and clears pending
 * messages, so leaving early opens nothing.
 */
package com.beltevan.chezuobiao_yh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.ant.liao.GifView;
import com.beltevan.chezuobiao_yh.bean.AppUtils;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.entity.UserInfo;

public class LaunchActivity extends Activity {

	private Activity activity;
	private UserInfo userInfo;
	private String mobile;
	private String pwd;
	// 根据消息类型跳转到对应页面
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent activityIntent = null;
			switch (msg.what) {
				case 0:
					activityIntent = new Intent(activity,MainActivity.class);
					activityIntent.putExtra("main", 0);
					break;
				case 1:
					activityIntent = new Intent(activity,LoginActivity.class);
					break;
				case 2:
					activityIntent = new Intent(activity,GuideActivity.class);
					break;
				default:
					break;
			}
			startActivity(activityIntent);
			finish();
		};
	};

	private int mLoginType;//登录类型，默认为1手机，2表示QQ，3表示微信
	private String mOpenid;
	private GifView gifLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_launch);

		gifLoading=(GifView)findViewById(R.id.loading);
		gifLoading.setGifImage(R.drawable.first);
		gifLoading.setGifImageType(GifView.GifImageType.COVER);
		// Scales the GIF to the full screen size.
		gifLoading.setShowDimension(AppUtils.getScreeWidth(this), AppUtils.getScreeHeight(this));
		activity=this;

		// Runs for 2000 ms with 1000 ms ticks; onTick does nothing, so only onFinish matters.
		count = new TimeCount(2000, 1000);
		count.start();
	}

	@Override
	protected void onDestroy() {
		if (count != null) {
			count.cancel();
		}
		// Drops any message already posted, so a finished timer cannot start a screen after this
		// activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private TimeCount count;

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Defaults to true, so a missing flag counts as a first launch; nothing in this class
			// sets it to false.
			boolean isFirst=DBSharedPreferences.getPreferences().init(activity).GetResultBoolean("isFirst", true);
			if(isFirst)
			handler.sendEmptyMessage(2);
			else
				handler.sendEmptyMessage(0);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
		}
	}

	/**
	 * Loads the saved account name, password and login type (default 1); types 2 and 3 read the QQ
	 * or WeChat openid, and other types leave mOpenid unchanged.
	 */
	private void login(){
		mobile = DBSharedPreferences.getPreferences().init(activity)
				.GetResultString("account_name", "");
		pwd= DBSharedPreferences.getPreferences().init(activity)
				.GetResultString("account_pwd", "");
		mLoginType= DBSharedPreferences.getPreferences().init(activity)
				.GetResultInt("account_type", 1);
		if (mLoginType == 2) {
			mOpenid = DBSharedPreferences.getPreferences().init(activity)
					.GetResultString("account_qq_openid", "");
		} else if (mLoginType == 3) {
			mOpenid = DBSharedPreferences.getPreferences().init(activity)
					.GetResultString("account_weixin_openid", "");
		}
	}

}
