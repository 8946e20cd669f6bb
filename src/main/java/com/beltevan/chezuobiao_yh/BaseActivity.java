/*
 * Shared base for the app's screens. Its onCreate hides the title bar, records the screen width
 * and starts the push agent. Push message bodies are logged, and a pending push stored on NutApp
 * is dispatched when any subclass resumes. It also offers toast helpers and a loading dialog that
 * subclasses open with createDialog and close with disDialog.
 */
package com.beltevan.chezuobiao_yh;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.chezuobiao_yh.bean.AppUtils;
import com.beltevan.chezuobiao_yh.bean.NutApp;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotifyClickActivity;

import java.util.Map;

public class BaseActivity extends UmengNotifyClickActivity implements
		View.OnClickListener{

	protected int mWidth;// 屏幕宽度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this precedes
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState); 
		// 适配屏幕
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width in pixels, left for subclasses to size views.
		mWidth = dm.widthPixels;

		// 注册推送服务
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();

	}

	private static String TAG = BaseActivity.class.getName();
	public Dialog dialog;

	@Override
	public void onMessage(Intent intent) {
		super.onMessage(intent);
		// The push payload's text arrives in the "body" extra.
		String message = intent.getStringExtra("body");
				Log.i(TAG, message);
	
	}
	/**
	 * 初始化标题栏右侧按钮
	 */
	protected void initRightView(int drawable) {

		// Shows the drawable in the title bar's right image and routes its taps to this activity's
		// onClick, which subclasses override.
		ImageView right_img = (ImageView) findViewById(R.id.title).findViewById(
				R.id.right_img);
		right_img.setImageResource(drawable);
		right_img.setOnClickListener(this);
	}
		@Override
		protected void onResume() {
			super.onResume();
			// The pending push is cleared after dispatch so only the first screen to resume
			// handles it.
			if (NutApp.unRunumsg != null) {
				Map<String, String> extra = NutApp.unRunumsg.extra;
				AppUtils.push(NutApp.inFront, extra, this);
				NutApp.unRunumsg = null;
			}
		}

	protected void initView() {

	}

	/**
	 * 显示加载中对话框
	 * 
	 * @param msg
	 *            显示的信息
	 */
	public void createDialog(final String msg) {
		// 初始化对话框
		String show = msg;
		// A null message falls back to a default waiting text.
		if (msg == null) {
			show = "请稍后...";
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout dialogLL = (LinearLayout) inflater.inflate(
				R.layout.dialog_base, null);
		TextView tv_msg = (TextView) dialogLL.findViewById(R.id.tv_msg);
		tv_msg.setText(show);

		// Each call builds a new dialog and stores it in the field, so disDialog closes only the
		// latest one.
		dialog = new Dialog(this, R.style.dialog_mass);
		Window win = dialog.getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(params);
		dialog.setContentView(dialogLL);
		dialog.show();
	}

	@Override
	public void onClick(View v) {

	}


	protected void showToast(String t_str){
		Toast.makeText(this, t_str, Toast.LENGTH_SHORT).show();
	}
	
	protected void showToast(int resId){
		Toast.makeText(this, getResources().getString(resId), Toast.LENGTH_SHORT).show();
	}
	/**
	 * 取消加载中对话框
	 */
	public void disDialog() {
		// Skips dismissal when the activity is finishing or no dialog is showing.
		if (!this.isFinishing() && dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	
	
}
