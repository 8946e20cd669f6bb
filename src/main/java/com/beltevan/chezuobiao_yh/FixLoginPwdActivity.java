/*
 * Lets a user change the login password after the old one is checked against the copy saved in
 * preferences. onCreate reads the stored phone and password. onResume blocks use of the screen
 * until the phone is bound, offering to open BindPhoneActivity or closing the screen. Confirming
 * checks the old password locally, then checks that the new one is non-empty and typed the same
 * twice. Only then does forget post phone, new and old password to the server. On success the
 * stored password is replaced, so later local checks compare against the new value.
 */
package com.beltevan.chezuobiao_yh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.bean.UserSharedPrefrerences;
import com.beltevan.chezuobiao_yh.entity.User;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 修改登录密码界面
 *
 */
public class FixLoginPwdActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled by ViewUtils.inject in onCreate, which runs after setContentView so the ids resolve
	 * against the loaded layout.
	 */
	@ViewInject(R.id.fix_login_pwd_et_new)
	private EditText mEtNewPwd;
	@ViewInject(R.id.fix_login_pwd_et_confirm)
	private EditText mEtConfirmPwd;
	@ViewInject(R.id.fix_login_pwd_et_old)
	private EditText mEtOldPwd;
	String phone, old;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fix_login_pwd);
		ViewUtils.inject(this);
		phone = DBSharedPreferences.getPreferences().init(this)
				.GetResultString("phone", "");
		// Stored password used for the local old-password comparison in onClick.
		old=DBSharedPreferences.getPreferences().init(this).GetResultString("password", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running this check on every resume shows the dialog again after returning from the bind
		// screen if the phone is still not bound, because the positive button leaves this activity
		// open underneath.
		User user = UserSharedPrefrerences.getUser(FixLoginPwdActivity.this);
		// The null test comes first so equals is never called on a missing flag; any value other
		// than "1" counts as unbound.
		if (user.getBindphone() == null  || !user.getBindphone().equals("1")) {
			AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
			mAlertDialog.setTitle("提示");
			mAlertDialog.setMessage("你还未绑定手机");
			mAlertDialog.setPositiveButton("现在去绑定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							FixLoginPwdActivity.this.startActivity(new Intent(FixLoginPwdActivity.this, BindPhoneActivity.class));
						}
					});
			mAlertDialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							FixLoginPwdActivity.this.finish();
						}
					});
			mAlertDialog.create().show();
		}
	}

	/**
	 * The annotation, processed by ViewUtils.inject, sends both the back and confirm clicks to
	 * this method.
	 */
	@Override
	@OnClick({ R.id.fix_login_pwd_iv_back, R.id.fix_login_pwd_btn_confirm })
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fix_login_pwd_iv_back:
				this.finish();
				break;
			case R.id.fix_login_pwd_btn_confirm:
				String old_password = mEtOldPwd.getText().toString();
				String password = mEtNewPwd.getText().toString();
				String apassword = mEtConfirmPwd.getText().toString();
				Log.e("ssssss", phone);
				// The old password is checked first, so a wrong old password gives its own message
				// even when the new fields also mismatch.
				if (old.equals(old_password)) {
					if (apassword.equals(password) && !apassword.equals("")) {
						forget(phone, mEtNewPwd.getText().toString(),
								old_password);

					} else {
						showToast("密码不能为空或两次密码不一致！");

					}
				} else {
					showToast("旧密码输入错误");
				}
				break;
		}
		}

	private void forget(String phone, final String password,
	String old_password) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("password", password);
		params.put("old_password", old_password);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop.example/api.php/User/resetPasswods", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						disDialog();
						Log.e("login", "version1GetGroupUserById:"
								+ new String(arg2));
						try {
							JSONObject jsonObject = new JSONObject(
									new String(arg2));
							JSONObject status = new JSONObject(jsonObject
									.getString("status"));
							int code = status.getInt("code");
							// Only code 0 saves the new password and closes the screen; any other
							// code keeps the stored password and leaves the form open.
							if (code == 0) {
								showToast("修改成功");
								DBSharedPreferences.getPreferences()
										.init(FixLoginPwdActivity.this)
										.SaveResultString("password", password);
								finish();

							} else {
								showToast("修改失败");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					};

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					java.lang.Throwable arg3) {
						disDialog();
						// On a network failure neither preferences nor the server-side result is
						// known to have changed, so the stored password is left as is.
						showToast("修改失败，请检查网络");

					}
				});

	}
}
