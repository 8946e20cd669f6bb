/*
 * Runs the settings screen: it shows the cache size and checks the server for a newer app version,
 * and it lets the user clear the cache, change the password, log out and bind a phone, WeChat or
 * QQ account. onCreate measures the cache, starts the version check and stores new WeChat and QQ
 * SDK handles in Constants. onResume reloads the stored User, which onClick then reads to decide
 * whether a bind tap does anything. WeChat binding goes through WechatObservable into update() and
 * then bindWx, and QQ binding goes through qqCallback and getQQUserInfo into bindQq. Both bind
 * calls rebuild the User from the server reply and save it to shared preferences.
 */
package com.beltevan.chezuobiao_yh;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.bean.NutApp;
import com.beltevan.chezuobiao_yh.bean.UserSharedPrefrerences;
import com.beltevan.chezuobiao_yh.entity.NewestAppVersionInfo;
import com.beltevan.chezuobiao_yh.entity.User;
import com.beltevan.chezuobiao_yh.observer.WechatObservable;
import com.beltevan.chezuobiao_yh.util.UpdateVersion;
import com.beltevan.chezuobiao_yh.view.MyProgressBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity implements View.OnClickListener,Observer {
	/**
	 * Made visible by updateApp when the server version differs from the installed one; onClick
	 * reads its visibility as the "update available" signal.
	 */
	private TextView mTvNewVersion;
	/**
	 * Created only when the update reply has code 0, then handed to UpdateVersion together with
	 * content.
	 */
	private NewestAppVersionInfo appVersionInfo;
	/**
	 * Stays empty until the update reply arrives; DownAsyncTask returns 1 at once while it is
	 * empty.
	 */
	private String download_url="";
	/**
	 * Checked after each chunk is written, so setting it stops the download loop at the next chunk
	 * and makes doInBackground return 1.
	 */
	private boolean interceptFlag;// 用户取消下载
	TextView clean_num;
	/**
	 * Resolved once when the class loads; the wipe action deletes everything under fileDir.
	 */
	public static final String CACHES_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Vehicle";
	public static File fileDir = new File(CACHES_PATH);
	/**
	 * Release notes from the update reply, passed to UpdateVersion.
	 */
	String content;
    TextView isbindphone;
	String isfoce;
	/**
	 * Set on a network failure or on any exception while reading the update reply; onClick reports
	 * a failed check only when no new version label is shown.
	 */
	boolean updateFailed;
	/**
	 * Reloaded from preferences in every onResume and replaced after a successful WeChat bind; the
	 * bind taps compare its flags against "1".
	 */
	User user;
	TextView isbindwx;
	TextView isbindqq;
	/**
	 * Called by WechatObservable after the WeChat auth request sent from onClick; data must be a
	 * JSONObject with openid, nickname and unionid, and if any key is missing the progress dialog
	 * is closed and no bind request is sent.
	 */
	@Override
	public void update(Observable observable, Object data) {
		JSONObject jsonObject=(JSONObject) data;
		try {
			createDialog("绑定中...");
			bindWx(jsonObject.getString("openid"),jsonObject.getString("nickname"),jsonObject.getString("unionid"));
		} catch (JSONException e) {
			disDialog();
			e.printStackTrace();
		}
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		MainActivity.index=0;
		ViewUtils.inject(this);
		NutApp.getDBcApplication().addActivity(this);
		mTvNewVersion = (TextView) findViewById(R.id.settings_tv_new_version);
		clean_num=(TextView) findViewById(R.id.clean);
		isbindphone=(TextView) findViewById(R.id.bindphone);
		isbindwx=(TextView) findViewById(R.id.bindwx);
		isbindqq=(TextView) findViewById(R.id.bindqq);
		// Locale.US forces a dot as the decimal mark so the "0.0" test works in every locale; for
		// example 2.345 gives "2.3" and the label "2.3M", while 0.04 gives "0.0" and hides the
		// label.
		String sur=String.format(Locale.US, "%.1f", NutApp.getDirSize(NutApp.fileDir));
		if (sur.equals("0.0")) {
			clean_num.setVisibility(View.GONE);
		} else {
			clean_num.setText(sur+"M");
		}
		// Asynchronous; the reply updates mTvNewVersion, appVersionInfo, download_url and content
		// later on the handler's callback.
		updateApp();
		// The handles live in static Constants fields, so each creation of this screen replaces
		// the shared WeChat and QQ instances used by the callbacks below.
		Constants.mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",false);
		Constants.mWxApi.registerApp("YOUR_WX_APP_ID");
		Constants.mQqApi = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
	}
	/**
	 * Every id listed here is routed to this method by ViewUtils; an id handled in the switch but
	 * missing from this list would never be reached.
	 */
	@OnClick({ R.id.settings_iv_back, R.id.settings_ll_wipe,R.id.settings_ll_contact,R.id.settings_ll_pwd,R.id.settings_ll_update,R.id.settings_btn_logout,R.id.settings_ll_about,R.id.settings_ll_bind_phoe,R.id.settings_ll_xieyi,R.id.settings_ll_bind_wx,R.id.settings_ll_bind_qq })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.settings_iv_back:
				SettingsActivity.this.finish();
				break;
			case R.id.settings_ll_xieyi:
				Intent it2 =new Intent(SettingsActivity.this,Webviews.class);
				// Webviews picks its page from the "commids" extra, so the agreement entry and the
				// about entry differ only in this value.
				it2.putExtra("commids","19");
				startActivity(it2);
				break;
			case R.id.settings_ll_contact:
				startActivity(new Intent(SettingsActivity.this, ContactActivity.class));
				break;
			case R.id.settings_ll_about:
				Intent it1 =new Intent(SettingsActivity.this,Webviews.class);
				it1.putExtra("commids","1");
				startActivity(it1);
				break;
			case R.id.settings_ll_bind_phoe:
               // A bind_phone flag of "1" means the phone is already bound, and the tap then does
               // nothing.
               if(!user.getBindphone().equals("1"))
               {
            	   startActivity(new Intent(SettingsActivity.this, BindPhoneActivity.class));
               }
				break;
			case R.id.settings_ll_bind_wx:
				 if(!user.getBindwx().equals("1"))
				 {
					 // Without the WeChat client the break leaves the switch, so no observer is
					 // registered and no request is sent.
					 if(!Constants.mWxApi.isWXAppInstalled())
					   {
						   showToast("您还未安装微信客户端");
						   break;
					   }
					 SendAuth.Req req = new SendAuth.Req();
					 req.scope = "snsapi_userinfo";
					 req.state = "diandi_wx_login";
					 // Registered before sendReq so that update() receives the auth result;
					 // onDestroy removes it.
					 WechatObservable.getObserverable().addObserver(this);
					 Constants.mWxApi.sendReq(req);
				 }
				break;
			case R.id.settings_ll_bind_qq:
				 if(!user.getBindqq().equals("1"))
				 {
					 // The login result reaches qqCallback, and when the SDK returns through an
					 // activity result, onActivityResult passes it on to the same callback.
					 Constants.mQqApi.login(this, "get_simple_userinfo", qqCallback);
				 }
				 break;
			case R.id.settings_ll_pwd:
				startActivity(new Intent(SettingsActivity.this, PasswordSetActivity.class));
				break;
			case R.id.settings_ll_wipe:
				// The dialog stays up for 1.5 seconds on a worker thread; the deletion itself then
				// runs on the UI thread, together with the toast and hiding the size label.
				createDialog("清理中");
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						SettingsActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								disDialog();
								NutApp.RecursionDeleteFile(new File(fileDir.getPath()));
								showToast("清理完成");
								clean_num.setVisibility(View.GONE);
							}
						});
					}
				}).start();
				break;
			case R.id.settings_ll_update:
				// Three outcomes: the label is visible, so the update dialog opens; the check
				// failed, so a failure toast shows; otherwise the app counts as up to date, which
				// also covers a check that has not answered yet.
				if(mTvNewVersion.getVisibility() == View.VISIBLE){
					UpdateVersion updateVersion=new UpdateVersion(this,appVersionInfo,content);
					updateVersion.checkUpdate();
				}else if(updateFailed){
					showToast("检查更新失败");
				}else{
					showToast("已是最新版本！");
				}
				
				break;
			case R.id.settings_btn_logout:
				// The empty User overwrites the saved profile and isLogin is cleared before the
				// login screen starts and the application closes its activity list.
				User user=new User();
				UserSharedPrefrerences.setShardPreferences(this,user);
				DBSharedPreferences.getPreferences().init(this).SaveResultBoolean("isLogin", false);
				Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
				startActivity(intent);
				NutApp.getDBcApplication().exit();
				break;
		}
	}

	/**
	 * On success the openid and token are stored on the shared Tencent instance first, because
	 * getQQUserInfo builds its UserInfo from that instance's token.
	 */
	public IUiListener qqCallback = new IUiListener() {
	
		@Override
		public void onComplete(Object response) {
			JSONObject jsonObject=(JSONObject) response;
			try {
				createDialog("绑定中...");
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
			 // The SDK's code, message and detail are joined into one toast, e.g. "errcode=-6
			 // errmsg=... errdetail=...".
			 String tipString="errcode=" + uiError.errorCode + " errmsg=" + uiError.errorMessage + " errdetail=" + uiError.errorDetail;
			 disDialog();
			 SettingsActivity.this.showToast(tipString);
		}
	
		@Override
		public void onCancel() {
			disDialog();
			SettingsActivity.this.showToast("已取消");
		}
	};

	/**
	 * Uses the token set in qqCallback to fetch the QQ profile, then passes the captured openid
	 * and the profile nickname to bindQq; a reply without a nickname closes the dialog.
	 */
	public void getQQUserInfo(final String openid){
	  	final UserInfo info = new UserInfo(this, Constants.mQqApi.getQQToken());
	  	info.getUserInfo(new IUiListener() {
		  	@Override
		  	public void onComplete(Object response) {
		  		JSONObject jsonObject=(JSONObject) response;		  		
		  		try {
					bindQq(openid,jsonObject.getString("nickname"));
				} catch (JSONException e) {
					disDialog();
					e.printStackTrace();
				}
		  	}
		  	@Override
		  	public void onError(UiError uiError) {
		  		String tipString="errcode=" + uiError.errorCode + " errmsg=" + uiError.errorMessage + " errdetail=" + uiError.errorDetail;
				 disDialog();
				 SettingsActivity.this.showToast(tipString);
		  	}
		  	@Override
		  	public void onCancel() {
		  		disDialog();
				SettingsActivity.this.showToast("已取消");
		  	}
	}); 
}
	
	/**
	 * Posts system=android. The "status" value is read with getString and parsed again, so it
	 * works whether the server sends a nested object or a JSON string, and a code of 0 means data
	 * holds url, is_force, content and version.
	 */
	private void updateApp() {
		RequestParams params = new RequestParams();
        params.put("system", "android");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.service.example/api.php/Home/update", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.e("upda", new String(responseBody));
				try {
					JSONObject jsonObject1 = new JSONObject(new String(responseBody));
					JSONObject jsonObject_status = new JSONObject(jsonObject1.getString("status"));
					int code = jsonObject_status.getInt("code");
					if(code==0){
						appVersionInfo=new NewestAppVersionInfo();
						PackageManager pm = getPackageManager();
						// A NameNotFoundException here falls into the general catch and marks the
						// check as failed.
						PackageInfo pinfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
						JSONObject jsonObject3=new JSONObject(jsonObject1.getString("data"));
						download_url = jsonObject3.getString("url");
						isfoce = jsonObject3.getString("is_force");
						content = jsonObject3.getString("content");
						appVersionInfo.setDownloadurl(download_url);
						Log.e("download_url", content);
						// An empty url or the literal text "null" counts as a bad reply: a toast
						// shows and the new version label stays hidden.
						if (TextUtils.isEmpty(download_url) || download_url.equals("null")) {
							Toast.makeText(SettingsActivity.this, R.string.down_apk_url_wrong, Toast.LENGTH_SHORT).show();
						} else {
							String versionCode = pinfo.versionName;
							// Plain string equality on versionName, so "1.2" against "1.3" shows
							// the label, and "1.2" against "1.2.0" shows it too.
							if(versionCode.equals(jsonObject3.getString("version"))){
							}else{
								mTvNewVersion.setVisibility(View.VISIBLE);
							}
							
						}
					}else{
						// A nonzero code is read as "nothing newer" and shows a toast.
						showToast("已是最新版本");
					}
				} catch (Exception e) {
					updateFailed = true;
					e.printStackTrace();
				}
			}
	
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				updateFailed = true;
			}
		});
	}
    /**
     * Sends the WeChat ids together with the session token from Constants. On code 0 every data
     * field must be present, since one missing key throws JSONException, closes the dialog and
     * saves nothing. Otherwise the server's msg is shown, and a network failure only closes the
     * dialog.
     */
    private void bindWx(String openid,String nickname,String unionid)
    {
    	RequestParams params = new RequestParams();
    	params.put("open_id",openid);
        params.put("nick_name",nickname);
        params.put("union_id",unionid);
        params.put("token",Constants.gettoken(SettingsActivity.this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.service.example/api.php/user/bindWx",params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jsonObject1 = new JSONObject(new String(responseBody));
					JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("status"));
					int code = jsonObject2.getInt("code");
					if (code == 0) {
						JSONObject jsonObject3 = new JSONObject(jsonObject1.getString("data"));
						String uid = jsonObject3.getString("uid");
						String phone = jsonObject3.getString("phone");
						String nickname = jsonObject3.getString("nickname");
						String wxnickname = jsonObject3.getString("wx_nickname");
						String qqnickname = jsonObject3.getString("qq_nickname");
						String bindphone = jsonObject3.getString("bind_phone");
						String bindwx=jsonObject3.getString("bind_wx");
						String bindqq=jsonObject3.getString("bind_qq");
						String head = jsonObject3.getString("head");
						String level = jsonObject3.getString("level");
						String gender = jsonObject3.getString("gender");
						String contact = jsonObject3.getString("contact");
						String token = jsonObject3.getString("token");
						String enable = jsonObject3.getString("enable");
						String createtime = jsonObject3.getString("createtime");
						String collectgoodscount = jsonObject3.getString("collectgoodscount");
						String collectshopcount = jsonObject3.getString("collectshopcount");
						String pay_password = jsonObject3.getString("pay_password");
						String integral = jsonObject3.getString("integral");
						String chebi = jsonObject3.getString("chebi");
						String area = jsonObject3.getString("area");
						String birthday = jsonObject3.getString("birthday");
						User user =new User();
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
						// The password is stored empty, because the reply carries none.
						user.setPassword("");
						UserSharedPrefrerences.setShardPreferences(SettingsActivity.this, user);
						// Updating the field makes later taps in this session see bind_wx as "1"
						// without waiting for onResume.
						SettingsActivity.this.user = user;
						disDialog();
						isbindwx.setText(user.getWxnickname());
						showToast("绑定成功");
					}else{
						String msg = jsonObject2.getString("msg");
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
    * Same flow as bindWx, but without union_id. Only the saved preferences and the QQ label change
    * here, so the user field picks up the new bind_qq flag at the next onResume.
    */
   public void bindQq(String openid,String nickname)
   {
	   	RequestParams params = new RequestParams();
    	params.put("open_id",openid);
        params.put("nick_name",nickname);
        params.put("token",Constants.gettoken(SettingsActivity.this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.service.example/api.php/user/bindQq",params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jsonObject1 = new JSONObject(new String(responseBody));
					JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("status"));
					int code = jsonObject2.getInt("code");
					if (code == 0) {
						JSONObject jsonObject3 = new JSONObject(jsonObject1.getString("data"));
						String uid = jsonObject3.getString("uid");
						String phone = jsonObject3.getString("phone");
						String nickname = jsonObject3.getString("nickname");
						String wxnickname = jsonObject3.getString("wx_nickname");
						String qqnickname = jsonObject3.getString("qq_nickname");
						String bindphone = jsonObject3.getString("bind_phone");
						String bindwx=jsonObject3.getString("bind_wx");
						String bindqq=jsonObject3.getString("bind_qq");
						String head = jsonObject3.getString("head");
						String level = jsonObject3.getString("level");
						String gender = jsonObject3.getString("gender");
						String contact = jsonObject3.getString("contact");
						String token = jsonObject3.getString("token");
						String enable = jsonObject3.getString("enable");
						String createtime = jsonObject3.getString("createtime");
						String collectgoodscount = jsonObject3.getString("collectgoodscount");
						String collectshopcount = jsonObject3.getString("collectshopcount");
						String pay_password = jsonObject3.getString("pay_password");
						String integral = jsonObject3.getString("integral");
						String chebi = jsonObject3.getString("chebi");
						String area = jsonObject3.getString("area");
						String birthday = jsonObject3.getString("birthday");
						User user =new User();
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
						UserSharedPrefrerences.setShardPreferences(SettingsActivity.this, user);
						disDialog();
						isbindqq.setText(user.getQqnickname());
						showToast("绑定成功");
					}else{
						String msg = jsonObject2.getString("msg");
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
	 * Only request code 11101 with result code -1 is passed to Tencent.handleResultData, which
	 * sends the login result to qqCallback.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 11101) {
			if (resultCode == -1) 
			{
				Tencent.handleResultData(data, qqCallback);
			}
		super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Streams the APK at download_url into a fixed file on external storage while publishing
	 * percent progress. It returns 1 when the url is empty or the user cancelled, and 0 otherwise.
	 */
	class DownAsyncTask extends AsyncTask<Void, Integer, Integer> {
		private Dialog dialogDown;
		private MyProgressBar progressBar;

		/**
		 * The progress bar is looked up in the given view, so that view must contain
		 * R.id.progress.
		 */
		private DownAsyncTask(Dialog dialogDown, View view) {
			this.dialogDown = dialogDown;
			progressBar = (MyProgressBar) view.findViewById(R.id.progress);
		}
		@Override
		protected Integer doInBackground(Void... params) {
			int updateTotalSize = 0;
			int progress = 0;
			try {
				if (TextUtils.isEmpty(download_url)) {
					return 1;
				}
				URL url = new URL(download_url);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// This is -1 when the server sends no length, and the percentage below then comes
				// out negative.
				updateTotalSize = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File("/sdcard/NutStore/updatedemo/");
				if (!file.exists()) {
					file.mkdirs();
				}
				String apkFile = "/sdcard/NutStore/updatedemo/vehice.apk";
				File ApkFile = new File(apkFile);
				FileOutputStream fos = new FileOutputStream(ApkFile);
				int count = 0;
				byte[] buf = new byte[1024];
	
				do {
					// read returns -1 at the end of the stream; count and progress are updated
					// before that check, but the break comes before the write, so no bytes are
					// written for it.
					int numread = is.read(buf);
					count += numread;

					// 计算进度条的当前位置
					progress = (int) (((float) count / updateTotalSize) * 100);
					if (numread <= 0) {
						break;
					}
					fos.write(buf, 0, numread);
					publishProgress(progress);

				} while (!interceptFlag);
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return interceptFlag ? 1 : 0;
		}
	}
	/**
	 * Removing the observer stops WechatObservable from calling update() on this activity after it
	 * is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		WechatObservable.getObserverable().deleteObserver(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloading on each resume picks up binds saved elsewhere, such as a phone bound in
		// BindPhoneActivity or a QQ bind saved by bindQq.
		user = UserSharedPrefrerences.getUser(this);
		 // A flag of "1" shows the bound phone or nickname; any other value shows "未绑定".
		 if(user.getBindphone().equals("1"))
		  {
			  isbindphone.setText(user.getPhone());
		  }else
		  {
			  isbindphone.setText("未绑定");
		  }
		 
		 if(user.getBindwx().equals("1"))
		  {
			 isbindwx.setText(user.getWxnickname());
		  }else
		  {
			  isbindwx.setText("未绑定");
		  }
		 
		 if(user.getBindqq().equals("1"))
		  {
			 isbindqq.setText(user.getQqnickname());
		  }else
		  {
			  isbindqq.setText("未绑定");
		  }
	}


}
