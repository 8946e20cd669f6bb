/*
 * Tops up the account balance. The user enters an amount and, optionally, an account phone, ticks
 * one of three payment methods and confirms. chongzhi posts the amount, method code and phone to
 * create an order, and its sn goes to getsdk. getsdk requests payment parameters and hands them to
 * AliPayUtils for code 1, to the WXAPI SDK through postPayS for code 2, or to PaymentTask for code
 * 3. Both requests read the shared payment field, so the order and the payment launch use the same
 * method.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.bestpay.app.PaymentTask;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.bean.MD5;
import com.beltevan.chezuobiao_yh.util.AliPayUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChongZhiActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	@ViewInject(R.id.chongzhi_et_zhanghao)
	private EditText mEtZhanghao;

	@ViewInject(R.id.chongzhi_et_balance)
	private EditText mEtBalance;

	@ViewInject(R.id.chongzhi_cb_zhifubao)
	private CheckBox mCbZhifubao;

	@ViewInject(R.id.chongzhi_cb_weixin)
	private CheckBox mCbWeixin;

	@ViewInject(R.id.chongzhi_cb_yizhifu)
	private CheckBox mCbYizhifu;

	@ViewInject(R.id.chongzhi_btn_confirm)
	private Button btn;

	/**
	 * Payment method code: 1 matches the zhifubao box, 2 the weixin box and 3 the yizhifu box; it
	 * starts at 1 before any box is ticked.
	 */
	int payment = 1;

	/**
	 * Account phone taken from saved preferences, or empty if none is saved; it is overwritten by
	 * the account field whenever that field is filled in.
	 */
	String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chong_zhi);

		// Binds the ViewInject fields and hooks up the OnClick and checked-change annotated
		// methods, so it must run after setContentView.
		ViewUtils.inject(this);

		phone = DBSharedPreferences.getPreferences().init(this).GetResultString("phone", "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results for request code 1000 that carry data are shown; a missing result becomes
		// an empty toast.
		if (requestCode == 1000 && data != null) {
			String result = data.getStringExtra("result");
			if (TextUtils.isEmpty(result)) {
				result = "";
			}
			showToast(result);

		}
	}

	@OnCompoundButtonCheckedChange({ R.id.chongzhi_cb_yizhifu, R.id.chongzhi_cb_zhifubao, R.id.chongzhi_cb_weixin })
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.chongzhi_cb_yizhifu:
			// Ticking a box unticks the other two. Those calls re-enter this method with isChecked
			// false, and the else branch then unticks a box that is already unticked, which
			// changes nothing.
			if (isChecked) {
				payment = 3;
				mCbWeixin.setChecked(false);
				mCbZhifubao.setChecked(false);
			} else {
				mCbYizhifu.setChecked(false);
			}

			break;

		case R.id.chongzhi_cb_zhifubao:
			if (isChecked) {
				payment = 1;
				mCbWeixin.setChecked(false);
				mCbYizhifu.setChecked(false);
			} else {
				mCbZhifubao.setChecked(false);
			}

			break;

		case R.id.chongzhi_cb_weixin:
			if (isChecked) {
				payment = 2;
				mCbYizhifu.setChecked(false);
				mCbZhifubao.setChecked(false);
			} else {
				mCbWeixin.setChecked(false);
			}

			break;

		default:
			break;
		}
	}

	@OnClick({ R.id.chongzhi_iv_back, R.id.chongzhi_btn_confirm })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chongzhi_iv_back:
			finish();
			break;
		case R.id.chongzhi_btn_confirm:
			// Only an empty amount is rejected here; any other text is sent exactly as typed.
			if (!mEtBalance.getText().toString().equals("")) {
				if (!mEtZhanghao.getText().toString().equals("")) {
					phone = mEtZhanghao.getText().toString();
				}
				chongzhi();
			} else {
				showToast("请填写充值金额");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Second step: asks the server for the payment parameters of order sn and launches the method
	 * chosen in payment. On a zero status code, MyWalletActivity.index is set to 1 before the
	 * launch.
	 */
	private void getsdk(String id) {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		params.put("sn", id);
		AsyncHttpClient client = new AsyncHttpClient();

		client.post("https://api.shop-service.example/api.php/User/capital_pay", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] result) {
				try {
					JSONObject jsonObject = new JSONObject(new String(result));
					JSONObject jsonObject2 = new JSONObject(jsonObject.getString("status"));
					if (jsonObject2.getInt("code") == 0) {
						MyWalletActivity.index = 1;
						if (payment == 1) {
							showToast("正在调起支付宝...");
							JSONObject json2 = new JSONObject(jsonObject.getString("data"));

							String string = json2.getString("orderStr");
							AliPayUtils payUtils = new AliPayUtils(ChongZhiActivity.this, "", "", "", "", 0);

							payUtils.payV2S(string);
						} else if (payment == 2) {
							showToast("正在调起微信...");
							// The server supplies every WXAPI field, including sign and timestamp,
							// so postPayS sends them without signing anything locally.
							com.alibaba.fastjson.JSONObject json2 = com.alibaba.fastjson.JSONObject.parseObject(jsonObject.getString("data"));

							String appId = json2.getString("appid");
							String partnerId = json2.getString("mch_id");
							String prepayId = json2.getString("prepay_id");
							String nonceStr = json2.getString("nonce_str");
							String timeStamp = json2.getString("timestamp");
							String sign = json2.getString("sign");
							postPayS(appId, partnerId, prepayId, nonceStr, timeStamp, sign);

						} else if (payment == 3) {
							showToast("正在调起翼支付...");
							com.alibaba.fastjson.JSONObject json2 = com.alibaba.fastjson.JSONObject.parseObject(jsonObject.getString("data"));
							PaymentTask mPaymentTask = new PaymentTask(ChongZhiActivity.this);// 创建payTask对象
							String order = json2.getString("orderStr");
							mPaymentTask.pay(order);

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] result, Throwable arg3) {
			}

		});
	}

	/**
	 * First step: creates a top-up order for the typed amount, the method code and the phone, then
	 * passes the returned sn to getsdk.
	 */
	private void chongzhi() {
		Log.e("phone", phone);
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));

		params.put("money", mEtBalance.getText().toString());
		params.put("payment", payment);
		params.put("phone", phone);
		AsyncHttpClient client = new AsyncHttpClient();

		client.post("https://api.shop-service.example/api.php/User/add_capital_order", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] result) {
				try {
					JSONObject jsonObject = new JSONObject(new String(result));
					JSONObject jsonObject2 = new JSONObject(jsonObject.getString("status"));
					if (jsonObject2.getInt("code") == 0) {

						JSONObject jsonObject3 = new JSONObject(jsonObject.getString("data"));
						getsdk(jsonObject3.getString("sn"));

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] result, Throwable arg3) {
			}

		});
	}

	/**
	 * Builds a PayReq whose timestamp is the current Unix time in seconds, signs it locally with
	 * appKey through getSign, and sends it.
	 */
	public void postPay(String appId, String partnerId, String prepayId, String appKey, String genNonceStr) {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// 将该app注册到微信
		msgApi.registerApp(appId);

		PayReq request = new PayReq();
		request.appId = appId;
		request.partnerId = partnerId;
		request.prepayId = prepayId;
		request.packageValue = "Sign=WXPay";
		request.nonceStr = genNonceStr;
		request.timeStamp = System.currentTimeMillis() / 1000 + "";// 当前时间的秒数
		// Keys are inserted in alphabetical order, and LinkedHashMap keeps that order, which fixes
		// the order of the signed string.
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("appid", request.appId);
		map.put("noncestr", request.nonceStr);
		map.put("package", request.packageValue);
		map.put("partnerid", request.partnerId);
		map.put("prepayid", request.prepayId);
		map.put("timestamp", request.timeStamp);
		request.sign = getSign(map, appKey);
		msgApi.sendReq(request);// 向微信发起支付请求
	}

	public void postPayS(String appId, String partnerId, String prepayId, String genNonceStr, String timeStamp,
			String sign) {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, appId);
		// 将该app注册到微信
		msgApi.registerApp(appId);
		PayReq request = new PayReq();
		request.appId = appId;
		request.partnerId = partnerId;
		request.prepayId = prepayId;
		request.packageValue = "Sign=WXPay";
		request.nonceStr = genNonceStr;
		request.timeStamp = timeStamp;
		request.sign = sign;
		msgApi.sendReq(request);
	}

	/**
	 * Joins the map as key=value pairs, each followed by &, appends key=appKey, then upper-cases
	 * the MD5 digest. For example, {appid=a, noncestr=n} with key k signs
	 * appid=a&noncestr=n&key=k.
	 */
	private String getSign(Map<String, String> map, String appKey) {
		StringBuffer sb = new StringBuffer();
		for (String key : map.keySet()) {
			sb.append(key).append("=").append(map.get(key)).append("&");
		}
		sb.append("key=").append(appKey);
		String sign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
		return sign;
	}
}
