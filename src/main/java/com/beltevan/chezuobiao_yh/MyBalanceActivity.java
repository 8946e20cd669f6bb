/*
 * Shows the account balance and opens the income-detail, withdraw, top-up and bind-card screens.
 * Clicks reach onClick through the xUtils @OnClick binding set up by ViewUtils.inject in onCreate.
 * getMoney runs on every onResume, so the balance reloads each time the user returns from one of
 * those screens.
 */
package com.beltevan.chezuobiao_yh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * @description 我的余额
 */
public class MyBalanceActivity extends Activity implements
		android.view.View.OnClickListener {
	@ViewInject(R.id.my_balance_tv_balance)
	private TextView mTvBalance; // 账户余额
	private boolean isok=true;
	@ViewInject(R.id.srmx)
	private TextView MX;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_balance);
		ViewUtils.inject(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate refreshes the balance after a withdrawal or top-up
		// screen closes.
		getMoney();
	}

	@OnClick({ R.id.srmx ,R.id.my_balance_iv_back, R.id.my_balance_ll_tixian,
			R.id.my_balance_ll_chongzhi, R.id.my_balance_ll_bind })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_balance_iv_back: // 返回
			finish();
			break;
        case R.id.srmx:
        	startActivity(new Intent(this, SRmingxiActivity.class));
        	break;
		case R.id.my_balance_ll_tixian: // 提现
			startActivity(new Intent(this, TiXianActivity.class));
			break;

		case R.id.my_balance_ll_chongzhi: // 充值
			startActivity(new Intent(this, ChongZhiActivity.class));
			break;

		case R.id.my_balance_ll_bind: // 绑定银行卡
			startActivity(new Intent(this, BindBankActivity.class));
			break;

		default:
			break;
		}
	}

	private void getMoney() {
		// 创建一个请求数据的对象
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.app.example/api.php/User/balance", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e("33333", new String(responseBody));
						String strJson = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							JSONObject status = new JSONObject(jsonObject
									.getString("status"));
							int code = status.getInt("code");
							if (code == 0) {
								// The balance arrives as text in "data" and is parsed as a double
								// before formatting.
								String moneys=jsonObject.getString("data");
								double moneys2= Double.parseDouble(moneys);
								// "#.##" keeps at most two decimals and drops trailing zeros: 3.0
								// shows as "3", 12.5 as "12.5" and 7.126 as "7.13".
								NumberFormat df = new DecimalFormat("#.##");
								mTvBalance.setText(df.format(moneys2));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// Only a failed HTTP request shows this toast; a non-zero code or bad JSON
					// leaves the previous balance text in place.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(MyBalanceActivity.this, "获取余额失败", Toast.LENGTH_SHORT).show();
						
					}
				});
	}
}
