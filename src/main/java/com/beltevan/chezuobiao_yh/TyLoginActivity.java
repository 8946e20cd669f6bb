/*
 * Signs a user in with a phone number and a verification code in three server calls. The code
 * button checks the number and posts it to getcode, and a success reply starts a Timer whose ticks
 * reach the main thread through handler, which counts the button down from 60 and re-enables it at
 * zero. The login button posts number and code to checkcode, and only a passing check calls
 * initert, which posts them to tylogin. A successful login stores the returned user and an isLogin
 * flag in preferences, calls the application's exit, opens HomeActivity and finishes; other server
 * codes are shown as toasts or ignored.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.bean.NutApp;
import com.beltevan.chezuobiao_yh.bean.UserSharedPrefrerences;
import com.beltevan.chezuobiao_yh.entity.User;
import com.beltevan.chezuobiao_yh.util.AppInfoUtil;
import com.beltevan.chezuobiao_yh.xinban.HomeActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TyLoginActivity extends BaseActivity {
	
	ImageView back;
	RelativeLayout title;
	TextView title_text;
	/**
	 * 账号
	 */
	EditText zhanhao;
	/**
	 * 验证码
	 */
	EditText yanzhengma;
	/**
	 * 登录按钮
	 */
	Button btn;

	RelativeLayout tuijian;
	
	/**
	 * Created anew on each successful code request; cancelled by the handler at zero and in
	 * onDestroy.
	 */
	private Timer timer;

	private TimerTask timerTask;
	/**
	 * 协议
	 */
	LinearLayout layout_xieyi;
	
	
	/**
	 * Not clickable while the countdown runs, so a new code can be requested only after the
	 * handler makes it clickable again.
	 */
	Button getcode_btn;
	
	private View parentView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated view is kept so initview can look up the form fields through it.
		parentView = getLayoutInflater().inflate(R.layout.activity_tylogin,
				null);
		setContentView(parentView);
		// Must run before the two setText calls below, which use views it looks up.
		initview();
		
		btn.setText("登录");
		title_text.setText("天翼停车保障卡登录");
		
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		// Drops countdown messages still queued so the handler does not touch the button after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initview() {
		title = (RelativeLayout) findViewById(R.id.title);
		back = (ImageView) title.findViewById(R.id.back_img);
		title_text = (TextView) title.findViewById(R.id.title_text);
		
		layout_xieyi = (LinearLayout)findViewById(R.id.layout_xieyi);
		tuijian = (RelativeLayout) findViewById(R.id.tuijian);
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands result code 1 with empty name and pad extras back to the starting
				// activity.
				Intent it = new Intent();
				it.putExtra("name", "");
				it.putExtra("pad", "");
				TyLoginActivity.this.setResult(1, it);
				TyLoginActivity.this.finish();
			}
		});
		

		zhanhao = (EditText) parentView.findViewById(R.id.regn1);
		yanzhengma = (EditText) parentView.findViewById(R.id.login_getcode_et);
		btn = (Button) parentView.findViewById(R.id.regn_btn);
		getcode_btn = (Button) parentView.findViewById(R.id.login_getcode_btn);
		
		
		getcode_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A code is requested only for a non-empty number that AppInfoUtil.isPhoneNum
				// accepts.
				if (zhanhao.getText().toString()
						.equals("")|| !AppInfoUtil.isPhoneNum(zhanhao.getText().toString())) 
				{
					showToast("请输入正确的手机号码！");
				
				}else {
					getcode(zhanhao.getText().toString());
				}
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only checks that both fields are filled; whether the code is right is decided by
				// the server in yanzheng.
				if (zhanhao.getText().toString()
						.equals("")
						|| yanzhengma.getText().toString().equals("")) {
					showToast("请填写完整信息");
				} else {
					yanzheng(zhanhao.getText().toString(),
							yanzhengma.getText().toString());
				}
			}
		});
	}

	
	/**
	 * Seconds left in the countdown; the timer task decrements it and the handler puts it back to
	 * 60 at zero.
	 */
	private int mTime = 60;
	
	/**
	 * Runs on the main thread, so timer ticks update the button here instead of on the Timer
	 * thread; msg.what carries the remaining seconds.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// At zero the button label and clickability are restored and the timer stops.
			if (msg.what == 0) {
				getcode_btn.setText("获取验证码");
				getcode_btn.setClickable(true);
				timer.cancel();
				mTime = 60;
			} else {
				getcode_btn.setText("" + msg.what);
				getcode_btn.setClickable(false);
			}
		}
	};
	/**
	 * 获取验证码
	 * @param phones
	 */
	private void getcode(String phones) {
		RequestParams params = new RequestParams();
		 
		params.put("phone", phones);
		params.put("type", 2);
		AsyncHttpClient client = new AsyncHttpClient();
		
		client.post("https://api.parking.example/api.php/user/getcode", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						disDialog();

						Log.e("login",
								"version1GetGroupUserById:" + new String(arg2));
						try {
							JSONObject jsonObject = new JSONObject(new String(arg2));
							// The status member is itself a JSON object with code and msg: code
							// 10000 shows msg, code 0 starts the countdown, and any other code
							// does nothing.
							JSONObject statusObject = new JSONObject(jsonObject.getString("status"));
							String nm = statusObject.getString("code");
							if (nm.equals("10000")) {
								showToast(statusObject.getString("msg"));
							}
							else if (nm.equals("0")) {
								// Stops a task left from an earlier request before a new Timer is
								// made.
								if(timerTask!=null){
									timerTask.cancel();
								}
								
								timer = new Timer();
								timerTask = new TimerTask() {

									@Override
									public void run() {
										mTime--;
										handler.sendEmptyMessage(mTime);
									}
								};
								// The first tick runs at once and then every 1000 ms: mTime goes
								// from 60 to 59 and the button shows 59, and the 60th tick sends
								// 0, which resets it.
								timer.schedule(timerTask, 0, 1000);

						}
						
						} catch (JSONException e) {
							// Malformed JSON or a missing key only prints a stack trace; the user
							// sees no message.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

						disDialog();
					}
				});
	}
	/**
	 * Asks checkcode to confirm the code for the phone; code 0 moves on to the login call, code
	 * 10000 shows msg, other codes are ignored.
	 */
	private void yanzheng(String phones, String code) {
		RequestParams params = new RequestParams();
		
		params.put("phone", phones);
		params.put("code", code);
		AsyncHttpClient client = new AsyncHttpClient();
		
			client.post("https://api.parking.example/api.php/user/checkcode", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
							disDialog();

							Log.e("login",
									"version1GetGroupUserById:" + new String(arg2));
							try {
								JSONObject jsonObject = new JSONObject(new String(arg2));
								JSONObject statusObject = new JSONObject(jsonObject.getString("status"));
								String nm = statusObject.getString("code");
								String msg = statusObject.getString("msg");
								if (nm.equals("10000")) {
									showToast(msg);
								}
								else if (nm.equals("0")) {
									// Reads the fields again instead of using the parameters, so
									// initert sends whatever the fields hold when the reply
									// arrives.
									initert(zhanhao.getText().toString(), yanzhengma
											.getText().toString());
					
							}
							
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2,
								Throwable arg3) {

							disDialog();
						}
					});
	}

	/**
	 * Logs in on tylogin with the phone and code and, on status code 0, turns the data object into
	 * a stored User.
	 */
	private void initert(String nm, String pad) {
		RequestParams params = new RequestParams();
		
		params.put("phone", nm);
		params.put("code", pad);
		AsyncHttpClient client = new AsyncHttpClient();
		
			client.post("https://api.parking.example/api.php/user/tylogin", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
							disDialog();

							// the response carries the token, so only the status is logged
							Log.e("login",
									"version1GetGroupUserById:" + arg0);
							try {
								JSONObject jsonObject = new JSONObject(new String(
										arg2));
								JSONObject statusObject = new JSONObject(jsonObject
										.getString("status"));
								// Here code is read as an int, and every non-zero value shows msg.
								int n = statusObject.getInt("code");
								if (n == 0) {

									// Each getString below throws JSONException if its key is
									// absent, which abandons the whole login with no user saved.
									JSONObject dataObject = new JSONObject(
											jsonObject.getString("data"));
									String uid = dataObject.getString("uid");
									String userPhone = dataObject.getString("phone");
									String nickname = dataObject
											.getString("nickname");
									String head = dataObject.getString("head");
									String level = dataObject.getString("level");
									String gender = dataObject.getString("gender");
									String contact = dataObject.getString("contact");
									String token = dataObject.getString("token");
									String enable = dataObject.getString("enable");
									String createtime = dataObject
											.getString("createtime");
									String collectgoodscount = dataObject
											.getString("collectgoodscount");
									String collectshopcount = dataObject
											.getString("collectshopcount");
									String pay_password = dataObject
											.getString("pay_password");
									String integral = dataObject.getString("integral");
									String chebi = dataObject.getString("chebi");
									String area = dataObject.getString("area");
									String birthday = dataObject.getString("birthday");
									
									User user = new User();
									user.setCollectgoodscount(collectgoodscount);
									user.setCollectshopcount(collectshopcount);
									user.setContact(contact);
									user.setCreatetime(createtime);
									user.setEnable(enable);
									user.setGender(gender);
									user.setHead(head);
									user.setLevel(level);
									user.setNickname(nickname);
									user.setPhone(userPhone);
									user.setToken(token);
									user.setUid(uid);
									user.setArea(area);
									// The verification code passed in as pad is what gets stored
									// as the user's password.
									user.setPassword(pad);
									user.setIntegral(integral);
									user.setPay_password(pay_password);
									user.setChebi(chebi);
									user.setBirthday(birthday);
									
									// User preferences are written before the isLogin flag, so the
									// flag is set only after the user record is saved.
									UserSharedPrefrerences.setShardPreferences(
											TyLoginActivity.this, user);
									
									DBSharedPreferences.getPreferences()
											.init(TyLoginActivity.this)
											.SaveResultBoolean("isLogin", true);

									
									
									// Runs before HomeActivity is started, so the new screen opens
									// after the application's exit step.
									NutApp.getDBcApplication().exit();
									Intent it = new Intent(TyLoginActivity.this,
											HomeActivity.class);
									
									startActivity(it);
									TyLoginActivity.this.finish();
								} else {
									String msg = statusObject.getString("msg");

									showToast(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2,
								Throwable arg3) {

							// Network or HTTP failures only close the dialog, with no message.
							disDialog();
						}
					});
	}

}
