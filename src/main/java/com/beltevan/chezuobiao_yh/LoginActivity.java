/*
 * Signs a user in by one of three routes (phone and password, WeChat, or QQ), and each route ends
 * in a POST to the shop server whose JSON reply is copied into a User and saved to shared
 * preferences with an isLogin flag. WeChat results arrive through update, once the WeChat button
 * has registered this activity with WechatObservable. QQ results arrive through qqCallback, which
 * onActivityResult must feed, and getQQUserInfo then fetches the profile. The three server replies
 * are parsed the same way: status.code 0 means success, and anything else shows status.msg. On
 * success the activity finishes, and unless the launch intent's shop extra is 1 it first calls
 * getfanli, calls exit on the app object and opens MainActivity.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.bean.NutApp;
import com.beltevan.chezuobiao_yh.bean.UserSharedPrefrerences;
import com.beltevan.chezuobiao_yh.entity.User;
import com.beltevan.chezuobiao_yh.observer.WechatObservable;
import com.beltevan.chezuobiao_yh.xinban.HomeActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Observable;
import java.util.Observer;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Observer so the WeChat authorization result, published through WechatObservable, can
 * be delivered to update on this instance.
 */
public class LoginActivity extends BaseActivity implements Observer{
	ImageView back;
	RelativeLayout title;
	Button button;
	Button tyButton;
	ImageButton wxButton;
	ImageButton qqButton;
	TextView zhuce;
	TextView forget;
	EditText ed1;
	EditText ed2;
	View view;
	/**
	 * Read from the launch intent's shop extra, default 0. Only the value 1 skips getfanli, exit
	 * and the jump to MainActivity after a successful login, so the activity just finishes and
	 * returns to whatever started it.
	 */
	int shop;
	/**
	 * Receives the WeChat user profile as a JSONObject and forwards five of its fields to
	 * wxinitert. If any of openid, nickname, sex, headimgurl or unionid is missing, getString
	 * throws, and only the progress dialog is closed.
	 */
	@Override
	public void update(Observable observable, Object data) {
		JSONObject jsonObject=(JSONObject) data;
		try {
			wxinitert(jsonObject.getString("openid"), jsonObject.getString("nickname"), jsonObject.getString("sex"), jsonObject.getString("headimgurl"),jsonObject.getString("unionid"));
		} catch (JSONException e) {
			disDialog();
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view=getLayoutInflater().inflate(R.layout.activity_login, null);
		setContentView(view);
		shop=getIntent().getIntExtra("shop",0);
		// Registers this activity with the app object, which the success paths and the back button
		// later call exit on.
		NutApp.getDBcApplication().addActivity(this);
		title=(RelativeLayout) findViewById(R.id.title);
		back=(ImageView) title.findViewById(R.id.back_img3);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value of MainActivity.index decides where back leads: 3 calls exit and
				// reopens MainActivity with the dusc value as the main extra, 2 calls exit and
				// opens HomeActivity, and any other value simply finishes.
				if(MainActivity.index==3){
					NutApp.getDBcApplication().exit();
					Intent it=new Intent(LoginActivity.this,MainActivity.class);
					it.putExtra("main", MainActivity.dusc);
					startActivity(it);
				}else if(MainActivity.index==2){
					NutApp.getDBcApplication().exit();
					Intent it=new Intent(LoginActivity.this,HomeActivity.class);
					startActivity(it);
				}
				finish();
			}
		});
		button=(Button) findViewById(R.id.login_btn);
		tyButton=(Button) findViewById(R.id.tylogin_btn);
		wxButton=(ImageButton) findViewById(R.id.wxlogin_btn);
		qqButton=(ImageButton) findViewById(R.id.qqlogin_btn);
		zhuce=(TextView) findViewById(R.id.zhuce);
		forget=(TextView) findViewById(R.id.forget);
		ed1=(EditText) findViewById(R.id.user_name_et);
		ed2=(EditText) findViewById(R.id.user_password_et);
		zhuce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent(LoginActivity.this,RegisterActivity.class);
				// The type extra 0 opens RegisterActivity for registration; the forget link below
				// reuses the same screen with type 1.
				it.putExtra("type", 0);
				startActivity(it);
			}
		});
		forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent(LoginActivity.this,RegisterActivity.class);
				it.putExtra("type", 1);
				// Request code 1 lets onActivityResult recognise the reply from this screen and
				// prefill the phone and password fields.
				startActivityForResult(it, 1);
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must be non-empty before the request is sent; no progress dialog is
				// shown for this route, so the disDialog calls in initert's handlers have nothing
				// of their own to close.
				if(!ed1.getText().toString().equals("")&&!ed2.getText().toString().equals("")){
					initert(ed1.getText().toString(), ed2.getText().toString());
				}else {
					showToast("请填写完整信息");
				}
			}
		});
		tyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent(LoginActivity.this,TyLoginActivity.class);
				it.putExtra("type", 0);
				startActivity(it);
			}
		});
		wxButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Constants.mWxApi.isWXAppInstalled()) {
					showToast("您还未安装微信客户端");
				} else {
					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					// The state string is sent with the request and comes back unchanged with the
					// WeChat response.
					req.state = "diandi_wx_login";
					// The observer and the login reference are set before sendReq so that they are
					// already in place when the WeChat result is published.
					WechatObservable.getObserverable().addObserver(LoginActivity.this);
					WechatObservable.login=LoginActivity.this;
					Constants.mWxApi.sendReq(req);
					// Covers the switch to WeChat; onResume closes it again when this activity
					// returns to the foreground.
					createDialog(null);
				}
			}
		});
		qqButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The QQ SDK's reply reaches qqCallback only through onActivityResult, which hands
				// the result data to the Tencent handlers.
				Constants.mQqApi.login(LoginActivity.this, "get_simple_userinfo", qqCallback);
				createDialog(null);
			}
		});
		// Assigned at the end of onCreate, which is early enough because the WeChat and QQ click
		// handlers that read these fields can only run after onCreate returns.
		Constants.mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		Constants.mWxApi.registerApp("YOUR_WX_APP_ID");
		Constants.mQqApi = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Closes any dialog left open by a click handler when the user comes back from the WeChat
		// or QQ screen.
		disDialog();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters this instance so that later WeChat results are not delivered to a destroyed
		// activity.
		WechatObservable.getObserverable().deleteObserver(this);
		// The reference is cleared only if it still points to this instance, so a newer
		// LoginActivity that has registered itself keeps its reference.
		if (WechatObservable.login == this) {
			WechatObservable.login = null;
		}
	}

	/**
	 * Handles the QQ authorization result; errors and cancellation close the dialog and show a
	 * toast.
	 */
	IUiListener qqCallback = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			JSONObject jsonObject=(JSONObject) response;
			try {
				createDialog("登陆中...");
				// The open id and the access token must be set on the shared Tencent instance
				// before getQQUserInfo runs, because that call builds its UserInfo from
				// getQQToken.
				Constants.mQqApi.setOpenId(jsonObject.getString("openid"));
				Constants.mQqApi.setAccessToken(jsonObject.getString("access_token"), jsonObject.getString("expires_in"));
				getQQUserInfo(jsonObject.getString("openid"));
			} catch (JSONException e) {
				disDialog();
				e.printStackTrace();
			}
		}
		@Override
		public void onError(UiError uiError) {
			String errmsg="errcode="+uiError.errorCode+" errmsg="+uiError.errorMessage+" errdetail="+uiError.errorDetail;
			disDialog();
			showToast(errmsg);
		}
		@Override
		public void onCancel() {
			disDialog();
			showToast("已取消");
		}
	};
	
	/**
	 * Fetches the QQ profile with the token stored by qqCallback, then passes the open id with
	 * nickname, gender and the figureurl_qq_2 avatar to qqinitert.
	 */
	public void getQQUserInfo(final String openid) {
		UserInfo userInfo=new UserInfo(LoginActivity.this, Constants.mQqApi.getQQToken());
		userInfo.getUserInfo(new IUiListener() {
			@Override
			public void onComplete(Object response) {
				JSONObject jsonObject=(JSONObject) response;
				try {
					qqinitert(openid, jsonObject.getString("nickname"), jsonObject.getString("gender"), jsonObject.getString("figureurl_qq_2"));
				} catch (JSONException e) {
					disDialog();
					e.printStackTrace();
				}
			}
			@Override
			public void onError(UiError uiError) {
				String errmsg="errcode="+uiError.errorCode+" errmsg="+uiError.errorMessage+" errdetail="+uiError.errorDetail;
				disDialog();
				showToast(errmsg);
			}
			@Override
			public void onCancel() {
				disDialog();
				showToast("已取消");
			}
		});
	}
	
	/**
	 * Posts the phone number and password as form fields. On a code-0 reply it stores the profile
	 * together with the password as it was typed.
	 */
	private void initert(final String phoneNumber, final String password) {
		RequestParams params = new RequestParams();
		params.put("phone", phoneNumber);
		params.put("password", password);
		AsyncHttpClient client = new AsyncHttpClient();
		String url2="https://api.shopapp.example/api.php/user/login";
		client.post(url2, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				disDialog();
				// the response body holds the session token, so only its size is logged
				Log.e("login", "version1GetGroupUserById:" + responseBody.length);
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					// The status value is read as a string and parsed again, which works whether
					// the server sends it as a nested object or as a string holding JSON.
					JSONObject object = new JSONObject(jsonObject.getString("status"));
					if (object.getInt("code") == 0) {
						// Every key read below must be present in data; a single missing key
						// throws JSONException, which is only printed, so the user sees no message
						// and stays on this screen.
						JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
						String uid = jsonObject2.getString("uid");
						String phone = jsonObject2.getString("phone");
						String nickname = jsonObject2.getString("nickname");
						String wxnickname = jsonObject2.getString("wx_nickname");
						String qqnickname = jsonObject2.getString("qq_nickname");
						String bindphone = jsonObject2.getString("bind_phone");
						String bindwx = jsonObject2.getString("bind_wx");
						String bindqq = jsonObject2.getString("bind_qq");
						String head = jsonObject2.getString("head");
						String level = jsonObject2.getString("level");
						String gender = jsonObject2.getString("gender");
						String contact = jsonObject2.getString("contact");
						String token = jsonObject2.getString("token");
						String enable = jsonObject2.getString("enable");
						String createtime = jsonObject2.getString("createtime");
						String collectgoodscount = jsonObject2.getString("collectgoodscount");
						String collectshopcount = jsonObject2.getString("collectshopcount");
						String pay_password = jsonObject2.getString("pay_password");
						String integral = jsonObject2.getString("integral");
						String chebi = jsonObject2.getString("chebi");
						String area = jsonObject2.getString("area");
						String birthday = jsonObject2.getString("birthday");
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
						user.setWxnickname(wxnickname);
						user.setQqnickname(qqnickname);
						user.setBindphone(bindphone);
						user.setBindwx(bindwx);
						user.setBindqq(bindqq);
						user.setPhone(phone);
						user.setToken(token);
						user.setUid(uid);
						user.setArea(area);
						user.setIntegral(integral);
						user.setPay_password(pay_password);
						user.setChebi(chebi);
						user.setBirthday(birthday);
						// Only this route stores a real password; the WeChat and QQ routes store
						// an empty string.
						user.setPassword(password);
						UserSharedPrefrerences.setShardPreferences(LoginActivity.this, user);
						// Set after the User is saved, so code that checks isLogin finds the
						// profile already stored.
						DBSharedPreferences.getPreferences().init(LoginActivity.this).SaveResultBoolean("isLogin", true);
						// For example, shop 0 (the default) runs getfanli with the new token,
						// calls exit and starts MainActivity, while shop 1 skips all three.
						if(shop!=1){
							getfanli(token);
							NutApp.getDBcApplication().exit();
							Intent it=new Intent(LoginActivity.this,MainActivity.class);
							startActivity(it);
						}
						// Runs in both shop cases, so a successful login always closes this
						// screen.
						finish();
					} else {
						String msg = object.getString("msg");
						showToast(msg);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				disDialog();
			}
		});
	}
	
	/**
	 * Sends the WeChat profile fields to the wxLogin endpoint and handles the reply the same way
	 * as initert.
	 */
	private void wxinitert(final String openid, final String nickname, final String sex, final String headimgurl,final String unionid) {
		RequestParams params = new RequestParams();
		params.put("open_id", openid);
		params.put("nick_name", nickname);
		params.put("sex", sex);
		params.put("headimgurl", headimgurl);
		// Only the WeChat call sends a union id; qqinitert posts no such field.
		params.put("union_id", unionid);
		AsyncHttpClient client = new AsyncHttpClient();
		String url2="https://api.shopapp.example/api.php/user/wxLogin";
		client.post(url2, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				disDialog();
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					JSONObject object = new JSONObject(jsonObject.getString("status"));
					if (object.getInt("code") == 0) {
						JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
						String uid = jsonObject2.getString("uid");
						String phone = jsonObject2.getString("phone");
						String nickname = jsonObject2.getString("nickname");
						String wxnickname = jsonObject2.getString("wx_nickname");
						String qqnickname = jsonObject2.getString("qq_nickname");
						String bindphone = jsonObject2.getString("bind_phone");
						String bindwx = jsonObject2.getString("bind_wx");
						String bindqq = jsonObject2.getString("bind_qq");
						String head = jsonObject2.getString("head");
						String level = jsonObject2.getString("level");
						String gender = jsonObject2.getString("gender");
						String contact = jsonObject2.getString("contact");
						String token = jsonObject2.getString("token");
						String enable = jsonObject2.getString("enable");
						String createtime = jsonObject2.getString("createtime");
						String collectgoodscount = jsonObject2.getString("collectgoodscount");
						String collectshopcount = jsonObject2.getString("collectshopcount");
						String pay_password = jsonObject2.getString("pay_password");
						String integral = jsonObject2.getString("integral");
						String chebi = jsonObject2.getString("chebi");
						String area = jsonObject2.getString("area");
						String birthday = jsonObject2.getString("birthday");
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
						user.setWxnickname(wxnickname);
						user.setQqnickname(qqnickname);
						user.setBindphone(bindphone);
						user.setBindwx(bindwx);
						user.setBindqq(bindqq);
						user.setPhone(phone);
						user.setToken(token);
						user.setUid(uid);
						user.setArea(area);
						user.setIntegral(integral);
						user.setPay_password(pay_password);
						user.setChebi(chebi);
						user.setBirthday(birthday);
						// Third-party logins have no local password, so an empty string is stored
						// in its place.
						user.setPassword("");
						UserSharedPrefrerences.setShardPreferences(LoginActivity.this, user);
						DBSharedPreferences.getPreferences().init(LoginActivity.this).SaveResultBoolean("isLogin", true);
						if(shop!=1){
							getfanli(token);
							NutApp.getDBcApplication().exit();
							Intent it=new Intent(LoginActivity.this,MainActivity.class);
							startActivity(it);
						}
						finish();
					} else {
						String msg = object.getString("msg");
						disDialog();
						showToast(msg);
					}
				} catch (JSONException e) {
					disDialog();
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				disDialog();
			}
		});
	}
	
	/**
	 * Public because getQQUserInfo's listener calls it with the profile fields; it posts them to
	 * qqLogin and parses the reply as initert does.
	 */
	public void qqinitert(final String openid, final String nickname, final String sex, final String headimgurl) {
		RequestParams params = new RequestParams();
		params.put("open_id", openid);
		params.put("nick_name", nickname);
		params.put("sex", sex);
		params.put("headimgurl", headimgurl);
		AsyncHttpClient client = new AsyncHttpClient();
		String url2="https://api.shopapp.example/api.php/user/qqLogin";
		client.post(url2, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				disDialog();
				// the response body holds the session token, so only its size is logged
				Log.e("login", "version1GetGroupUserById:" + responseBody.length);
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					JSONObject object = new JSONObject(jsonObject.getString("status"));
					if (object.getInt("code") == 0) {
						JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
						String uid = jsonObject2.getString("uid");
						String phone = jsonObject2.getString("phone");
						String nickname = jsonObject2.getString("nickname");
						String wxnickname = jsonObject2.getString("wx_nickname");
						String qqnickname = jsonObject2.getString("qq_nickname");
						String bindphone = jsonObject2.getString("bind_phone");
						String bindwx = jsonObject2.getString("bind_wx");
						String bindqq = jsonObject2.getString("bind_qq");
						String head = jsonObject2.getString("head");
						String level = jsonObject2.getString("level");
						String gender = jsonObject2.getString("gender");
						String contact = jsonObject2.getString("contact");
						String token = jsonObject2.getString("token");
						String enable = jsonObject2.getString("enable");
						String createtime = jsonObject2.getString("createtime");
						String collectgoodscount = jsonObject2.getString("collectgoodscount");
						String collectshopcount = jsonObject2.getString("collectshopcount");
						String pay_password = jsonObject2.getString("pay_password");
						String integral = jsonObject2.getString("integral");
						String chebi = jsonObject2.getString("chebi");
						String area = jsonObject2.getString("area");
						String birthday = jsonObject2.getString("birthday");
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
						user.setWxnickname(wxnickname);
						user.setQqnickname(qqnickname);
						user.setBindphone(bindphone);
						user.setBindwx(bindwx);
						user.setBindqq(bindqq);
						user.setPhone(phone);
						user.setToken(token);
						user.setUid(uid);
						user.setArea(area);
						user.setIntegral(integral);
						user.setPay_password(pay_password);
						user.setChebi(chebi);
						user.setBirthday(birthday);
						user.setPassword("");
						UserSharedPrefrerences.setShardPreferences(LoginActivity.this, user);
						DBSharedPreferences.getPreferences().init(LoginActivity.this).SaveResultBoolean("isLogin", true);
						if(shop!=1){
							getfanli(token);
							NutApp.getDBcApplication().exit();
							Intent it=new Intent(LoginActivity.this,MainActivity.class);
							startActivity(it);
						}
						finish();
					} else {
						String msg = object.getString("msg");
						disDialog();
						showToast(msg);
					}
				} catch (JSONException e) {
					disDialog();
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				disDialog();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both fields are filled from the name and pad extras only for request code 1 and only
		// when there is result data; otherwise they are left as they are.
		if(requestCode==1 && data!=null){
			ed1.setText(data.getStringExtra("name"));
			ed2.setText(data.getStringExtra("pad"));
		}
		// These forwarding calls run for every request code, so the QQ SDK can pick out its own
		// result and invoke qqCallback.
		Constants.mQqApi.onActivityResultData(requestCode, resultCode, data, qqCallback);
		Tencent.handleResultData(data,qqCallback);
	}
	
	/**
	 * Posts the login token to the recommend endpoint and, on code 0, stores the data value as a
	 * string under the tjma key.
	 */
	private void getfanli(final String token) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		AsyncHttpClient client = new AsyncHttpClient();
		String url2="https://api.shopapp.example/api.php/User/recommend";
		// The reply may arrive after this activity has finished, since the success paths call
		// finish right after starting this request; LoginActivity.this is still used as the
		// preferences context.
		client.post(url2, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.e("33333", new String(responseBody));
				String result=new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					JSONObject jsonObject2 = new JSONObject(jsonObject.getString("status"));
					int code=jsonObject2.getInt("code");
					if(code==0){
						// Stored as the raw string from the response, without further parsing.
						String data=jsonObject.getString("data");
						DBSharedPreferences.getPreferences().init(LoginActivity.this).SaveResultString("tjma", data);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			
			// A failed request is ignored: nothing is stored and no message is shown.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			}
		});
	}
}
