/*
 * Shows two amounts fetched with the stored token, the capital service's figure in mTvChebi and
 * the balance service's figure in mTvMoney, and opens CheBiActivity, SetPayPwdActivity or
 * MyBalanceActivity from its rows. Both requests run on create, and onResume repeats them only
 * while the shared static index is nonzero.
 */
package com.beltevan.chezuobiao_yh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.bean.Constants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.wallet_tv_chebi)
	private TextView mTvChebi;
	@ViewInject(R.id.wallet_tv_money)
	private TextView mTvMoney;
	/**
	 * Nothing in this class changes index; at 0 the amounts load once per creation.
	 */
	public static int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_wallet);
		ViewUtils.inject(this);
		getMoney();
		getXianjin();

	}

	/**
	 * Fetches the balance service; its data field must be plain numeric text.
	 */
	private void getXianjin() {
		{

			RequestParams params = new RequestParams();
			params.put("token", Constants.gettoken(this));
			AsyncHttpClient client = new AsyncHttpClient();
			client.post("https://api.autoapp.example/api.php/User/balance",
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {

							String s3 = "";
							try {
								final JSONObject jsonObject = new JSONObject(
										new String(responseBody));

								JSONObject jsonObject2 = new JSONObject(
										jsonObject.getString("status"));
								int code = jsonObject2.getInt("code");

								if (code == 0) {

									s3 = jsonObject.getString("data");
									double a = Double.parseDouble(s3);
									// The #.## pattern keeps up to two decimals and drops trailing
									// zeros: 12.5 shows "12.5", 3.456 shows "3.46", 10.0 shows
									// "10".
									NumberFormat nf = new DecimalFormat(
											"#.##");
									mTvMoney.setText(nf.format(a));

								}

							} catch (JSONException e) {

								e.printStackTrace();
							}

						}

						// Failures are silent and the text view keeps its previous text.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
						}

					});

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so with index nonzero at launch each request is
		// sent twice.
		if (index != 0) {
			getMoney();
			getXianjin();
		}
	}

	@OnClick({ R.id.wallet_iv_back, R.id.wallet_ll_chebi, R.id.wallet_ll_set_pwd, R.id.wallet_ll_balance })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wallet_iv_back:
			finish();
			break;
		case R.id.wallet_ll_chebi: //我的车币
			startActivity(new Intent(this,CheBiActivity.class));
			break;
		case R.id.wallet_ll_set_pwd: //设置支付密码
			startActivity(new Intent(this,SetPayPwdActivity.class));
			break;
		case R.id.wallet_ll_balance: //我的余額
			startActivity(new Intent(this,MyBalanceActivity.class));
			break;
		}
	}

	String chebi;

	/**
	 * Same parsing and formatting as getXianjin, but against the capital service and writing into
	 * mTvChebi.
	 */
	private void getMoney() {

		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.autoapp.example/api.php/user/capital", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						String s3 = "";
						try {
							final JSONObject jsonObject = new JSONObject(
									new String(responseBody));

							JSONObject jsonObject2 = new JSONObject(
									jsonObject.getString("status"));
							int code = jsonObject2.getInt("code");

							if (code == 0) {

								s3 = jsonObject.getString("data");
								double a = Double.parseDouble(s3);
								NumberFormat nf = new DecimalFormat("#.##");
								mTvChebi.setText(nf.format(a));

							}

						} catch (JSONException e) {

							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}

				});

	}
	
}
