/*
 * Menu of move-car features. Each of the four text items checks a login flag from
 * DBSharedPreferences. A logged-in user goes to JiaPhoneActivity or to Webviews with a page URL
 * and title; otherwise LoginActivity opens instead. The window draws under translucent status and
 * navigation bars.
 */
package com.beltevan.chezuobiao_yh.xinban;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.BaseActivity;
import com.beltevan.chezuobiao_yh.LoginActivity;
import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.Webviews;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;

public class PhoneaddActivity extends BaseActivity {
	TextView text1,text2,text3,text4;
	ImageView back;
    private View parentView;
	boolean isLogin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The flags are added before super.onCreate and setContentView, so the window is
		// translucent from the first layout.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_phoneadd, null);
		setContentView(parentView);
		text1=(TextView)findViewById(R.id.txt1);
		text2=(TextView)findViewById(R.id.txt2);
		text3=(TextView)findViewById(R.id.txt3);
		text4=(TextView)findViewById(R.id.txt4);
		back=(ImageView)findViewById(R.id.back_imgs);
		text1.setOnClickListener(this);
		text2.setOnClickListener(this);
		text3.setOnClickListener(this);
		text4.setOnClickListener(this);
		back.setOnClickListener(this);
		// Initial read of the flag; onClick reads it again before each use.
		isLogin = DBSharedPreferences.getPreferences().init(this).GetResultBoolean("isLogin", false);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Reading again on every tap means a login finished in LoginActivity takes effect once the
		// user returns, without recreating this screen.
		isLogin = DBSharedPreferences.getPreferences().init(this).GetResultBoolean("isLogin", false);
		switch (v.getId()) {

		case R.id.back_imgs:
			// The back icon just closes this screen.
			PhoneaddActivity.this.finish();
			break;
			case R.id.txt1:
				if (isLogin) {
					Intent it=new Intent(this, JiaPhoneActivity.class);
					startActivity(it);
				} else {
					startActivity(new Intent(this,
							LoginActivity.class));
				}
				break;
			case R.id.txt2:
				if (isLogin) {
					// Webviews takes the page to load from "fullUrl" and its header text from
					// "title".
					Intent it2=new Intent(this, Webviews.class);
					it2.putExtra("fullUrl","https://api.parking-app.example/index.php/Home/MoveCar");
					it2.putExtra("title","通知车主移车");
					startActivity(it2);
				} else {
					startActivity(new Intent(this,
							LoginActivity.class));
				}
				break;
			case R.id.txt4:
				if (isLogin) {
					Intent it4=new Intent(this, Webviews.class);
					it4.putExtra("fullUrl","https://api.parking-app.example/index.php/Home/MoveCar/test");
					it4.putExtra("title","移车电话加密测试");
					startActivity(it4);
				} else {
					startActivity(new Intent(this,
							LoginActivity.class));
				}
				break;
			case R.id.txt3:
				if (isLogin) {
					Intent it3=new Intent(this, Webviews.class);
					it3.putExtra("fullUrl","https://api.parking-app.example/index.php/Home/MoveCar/getQrCode");
					it3.putExtra("title","生成二维码");
					startActivity(it3);
				} else {
					startActivity(new Intent(this,
							LoginActivity.class));
				}
				break;

		default:
			break;
		}

	}


}
