/*
 * Collects a six-digit pay password through a hidden text field mirrored by six indicator views,
 * and posts it to the server with the "code" extra and the login token. When the server returns
 * status code 0, it saves a salted MD5 of the password in shared preferences under "pay_password".
 * That is the value PingjialiebianActivity checks typed passwords against.
 */
package com.beltevan.chezuobiao_yh;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.encryption.MD5Encryption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PlsSetPswActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.pls_set_pay_pwd_et)
	private EditText mEtPwd;
	@ViewInject(R.id.pls_set_pay_pwd_tv1)
	private TextView mTv1;
	@ViewInject(R.id.pls_set_pay_pwd_tv2)
	private TextView mTv2;
	@ViewInject(R.id.pls_set_pay_pwd_tv3)
	private TextView mTv3;
	@ViewInject(R.id.pls_set_pay_pwd_tv4)
	private TextView mTv4;
	@ViewInject(R.id.pls_set_pay_pwd_tv5)
	private TextView mTv5;
	@ViewInject(R.id.pls_set_pay_pwd_tv6)
	private TextView mTv6;
	/**
	 * Taken from the launching Intent and sent unchanged; it is null if the extra is absent.
	 */
	String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pls_set_psw);
		ViewUtils.inject(this);
		code = getIntent().getStringExtra("code");
		initData();

	}

	void initData() {
		mEtPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Keeps newpad only at exactly six characters, so typing a sixth digit and then
			// deleting one sets it back to null and the confirm button refuses.
			@Override
			public void afterTextChanged(Editable s) {
				int length = s.toString().length();
				changColor(length);
				if (length == 6) {
					newpad = String.valueOf(s);

				} else {
					newpad = null;
				}
			}
		});
	}

	String newpad;

	/**
	 * Shows the first count indicators and hides the rest; 0 hides all six, and any count of 6 or
	 * more shows all six.
	 */
	void changColor(int count) {
		final TextView[] textView = { mTv1, mTv2, mTv3, mTv4, mTv5, mTv6 };
		for (int i = 0; i < textView.length; i++) {
			if (i < count) {
				textView[i].setVisibility(View.VISIBLE);
			} else {
				textView[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	@OnClick({ R.id.pls_set_pay_pwd_iv_back, R.id.pls_set_pay_pwd_btn_confirm })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pls_set_pay_pwd_iv_back:
			finish();
			break;
		case R.id.pls_set_pay_pwd_btn_confirm:
			if (newpad != null && newpad.length() == 6) {
				Setpay_pad();
			} else {
				showToast("必须6位");
			}
			break;
		}
	}

	/**
	 * On status code 0 the activity is finished before the hash is saved, which is fine because
	 * the save still runs in the same callback; other codes and network failures show nothing.
	 */
	private void Setpay_pad() {
		RequestParams params = new RequestParams();
		params.put("newpwd", newpad);
		params.put("code", code);
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop.example/api.php/User/PayPassword",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e("33333", new String(responseBody));
						new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							JSONObject jsonObject2 = new JSONObject(jsonObject
									.getString("status"));
							// This local code shadows the field and holds the server's status
							// code.
							int code = jsonObject2.getInt("code");
							if (code == 0) {
								showToast("设置成功");
								PlsSetPswActivity.this.finish();
								// The hash has to be built exactly as in PingjialiebianActivity's
								// inputFinish, with the same prefix, suffix and MD5, or later
								// payment checks will never match.
								String str = "fuck" + newpad + "fuck";
								DBSharedPreferences
										.getPreferences()
										.init(PlsSetPswActivity.this)
										.SaveResultString("pay_password",
												MD5Encryption.toMD5(str));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("设置失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});

	}
}
