/*
 * Lets the user pick a top-up amount and a payment channel, then starts a two-step payment. A
 * preset label sets money directly, while typing in mEtOther zeroes it and the typed value is read
 * at confirm time. type holds the channel chosen by the mutually exclusive check boxes. Confirm
 * calls chongzhi, which posts token, money and type and passes the returned id to getsdk. getsdk
 * posts that id and, by type, hands the returned data to AliPayUtils, to WXAPI through postPayS or
 * to PaymentTask, or for type 4 only shows the server message.
 */
package com.beltevan.chezuobiao_yh;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bestpay.app.PaymentTask;
import com.beltevan.chezuobiao_yh.bean.Constants;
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

public class CheBiChongZhiActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	@ViewInject(R.id.chebi_tv_100)
	private TextView mTv100;
	@ViewInject(R.id.chebi_tv_1000)
	private TextView mTv1000;
	@ViewInject(R.id.chebi_tv_10000)
	private TextView mTv10000;
	@ViewInject(R.id.chebi_tv_5000)
	private TextView mTv5000;
	@ViewInject(R.id.chebi_tv_50000)
	private TextView mTv50000;
	@ViewInject(R.id.chebi_et_other)
	private EditText mEtOther;
	@ViewInject(R.id.chebi_cb_weixin)
	private CheckBox mCbWeixin;
	@ViewInject(R.id.chebi_cb_zhifubao)
	private CheckBox mCbZhifubao;
	@ViewInject(R.id.chebi_cb_yizhifu)
	private CheckBox mCbYizhifu;
	@ViewInject(R.id.chebi_cb_xianjin)
	private CheckBox mCbXianjin;
	@ViewInject(R.id.chebi_btn_confirm)
	private Button paybtn;
	@ViewInject(R.id.chebi_tv_jine)
	private TextView Mnum;
	/**
	 * Chosen amount, already divided by 100; 0 means the custom field is the source and is
	 * converted on confirm.
	 */
	float money = 1;

	// 1支付宝 2微信 3翼支付 4线下
	int type = 1;
	String hui_url = "https://api.appserver.example/index.php/api/order/notifyurl_car";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_che_bi_chong_zhi);
		ViewUtils.inject(this);

		initDada();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1000 carries a result string in the Intent; a missing or empty one is shown
		// as an empty toast.
		if (requestCode == 1000 && data != null) {
			String result = data.getStringExtra("result");
			if (TextUtils.isEmpty(result))
				result = "";
			showToast(result);
		}
	}

	private void initDada() {
		select();
		mEtOther.addTextChangedListener(new TextWatcher() {

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Any edit to the custom field clears the preset highlights and zeroes money, so
				// confirm falls back to the typed text.
				clearState();
				money = 0;
				mEtOther.setBackground(getResources().getDrawable(R.drawable.yellow_6dp_stroke_shape));
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is skipped; otherwise the typed integer is shown divided by 100, for
				// example 250 shows 2.5.
				if (!mEtOther.getText().toString().equals("")) {
					Mnum.setText(Integer.valueOf(s.toString()) / 100f + "");
				}
			}
		});
	}

	@Override
	@OnClick({ R.id.chebi_iv_back, R.id.chebi_btn_confirm })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chebi_iv_back:
			finish();
			// Sets CheBiActivity's flag so its onResume fetches the balance again after this
			// screen closes.
			CheBiActivity.index = 1;
			break;
		case R.id.chebi_btn_confirm:
			// money is 0 only after an edit to the custom field, so the typed integer is converted
			// here; 500 gives 5.0.
			if (money == 0 && !mEtOther.getText().toString().equals("")) {
				money = Integer.valueOf(mEtOther.getText().toString()) / 100f;
			}
			// Rounds to hundredths before the check: money 0.004 gives round(0.4) = 0, so 0.0
			// fails and only the toast shows, while 0.01 gives 1 and passes.
			double monye_all = Math.round(money * 100) * 0.01;
			if (monye_all>=0.01) {
				chongzhi();
			} else {
				showToast("至少充值1车币哟亲~");
			}
			break;
		default:
			break;
		}

	}

	@Override
	@OnCompoundButtonCheckedChange({ R.id.chebi_cb_yizhifu, R.id.chebi_cb_zhifubao, R.id.chebi_cb_weixin,
			R.id.chebi_cb_xianjin })
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.chebi_cb_yizhifu:
			// Checking a box sets type and unchecks the other three; those unchecks re-enter this
			// method with isChecked false, where setChecked(false) on a box that is already
			// unchecked changes nothing and fires no further callback.
			if (isChecked) {
				type = 3;
				mCbWeixin.setChecked(false);
				mCbZhifubao.setChecked(false);
				mCbXianjin.setChecked(false);
			} else {
				mCbYizhifu.setChecked(false);
			}
			break;
		case R.id.chebi_cb_zhifubao:
			if (isChecked) {
				mCbWeixin.setChecked(false);
				mCbYizhifu.setChecked(false);
				mCbXianjin.setChecked(false);
				type = 1;
			} else {
				mCbZhifubao.setChecked(false);
			}
			break;
		case R.id.chebi_cb_weixin:
			if (isChecked) {
				type = 2;
				mCbYizhifu.setChecked(false);
				mCbZhifubao.setChecked(false);
				mCbXianjin.setChecked(false);
			} else {
				mCbWeixin.setChecked(false);
			}
			break;
		case R.id.chebi_cb_xianjin:
			if (isChecked) {
				type = 4;
				mCbWeixin.setChecked(false);
				mCbZhifubao.setChecked(false);
				mCbYizhifu.setChecked(false);
			} else {
				mCbXianjin.setChecked(false);
			}
			break;

		default:
			break;
		}

	}

	private void select() {
		final TextView[] textView = { mTv100, mTv1000, mTv10000, mTv5000, mTv50000 };
		for (int i = 0; i < textView.length; i++) {
			final int position = i;
			textView[i].setOnClickListener(new View.OnClickListener() {

				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				@Override
				public void onClick(View v) {
					// The custom field is cleared first because its watcher zeroes money; if money
					// were set before this, the watcher would wipe it.
					mEtOther.setText("");
					// The label's last two characters are dropped and the rest parsed as an
					// integer; a label of 5000 followed by two characters gives 5000 / 100f =
					// 50.0.
					money = Integer.valueOf(textView[position].getText().toString().substring(0,
							textView[position].getText().toString().length() - 2)) / 100f;
					Mnum.setText(money + "");
					// clearState runs before the highlight so only the tapped preset stays marked.
					clearState();
					textView[position].setBackground(getResources().getDrawable(R.drawable.yellow_6dp_stroke_shape));

				}
			});
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void clearState() {
		TextView[] textView = { mTv100, mTv1000, mTv10000, mTv5000, mTv50000 };
		for (int j = 0; j < textView.length; j++) {
			textView[j].setBackground(getResources().getDrawable(R.drawable.white_6dp_shape));
		}
		mEtOther.setBackground(getResources().getDrawable(R.drawable.white_6dp_shape));
	}

	/**
	 * Second step of a payment: it exchanges the order id for channel-specific data. type is read
	 * when this response arrives, so a channel changed after confirm decides the branch taken.
	 */
	private void getsdk(String id) {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		params.put("id", id);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.appserver.example/api.php/User/carPay", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject responseObj = new JSONObject(new String(responseBody));
					JSONObject status = new JSONObject(responseObj.getString("status"));

					int code = status.getInt("code");
					if (code == 0) {
						if (type == 1) {
							showToast("正在调起支付宝...");

							// For channels 1 and 3 the data object carries a ready orderStr, which
							// is passed straight to the payment library.
							JSONObject dataObj = new JSONObject(responseObj.getString("data"));
							String orderStr = dataObj.getString("orderStr");
							AliPayUtils aliPayUtils = new AliPayUtils(CheBiChongZhiActivity.this, "", "", "", "", 0);
							aliPayUtils.payV2S(orderStr);

						} else if (type == 2) {
							showToast("正在调起微信...");

							// The server returns the already signed fields; mch_id is passed on as
							// partnerId and timestamp and sign are used unchanged.
							com.alibaba.fastjson.JSONObject data = com.alibaba.fastjson.JSONObject
									.parseObject(responseObj.getString("data"));
							String appid = data.getString("appid");
							String mch_id = data.getString("mch_id");
							String prepay_id = data.getString("prepay_id");
							String nonce_str = data.getString("nonce_str");
							String timestamp = data.getString("timestamp");
							String sign = data.getString("sign");

							// 调用微信支付...
							postPayS(appid, mch_id, prepay_id, nonce_str, timestamp, sign);
						} else if (type == 3) {
							showToast("正在调起翼支付...");
							com.alibaba.fastjson.JSONObject data = com.alibaba.fastjson.JSONObject.parseObject(
									responseObj.getString("data"));
							PaymentTask mPaymentTask = new PaymentTask(CheBiChongZhiActivity.this);

							mPaymentTask.pay(data.getString("orderStr"));

						} else if (type == 4) {
							showToast(status.getString("msg"));
						}

					}
				} catch (JSONException e) {
					Log.e("ssssss", "error");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});

	}

	/**
	 * 账户充值
	 */
	private void chongzhi() {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		params.put("money", money);
		params.put("payment", type);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.appserver.example/api.php/User/carMoneyPay", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject responseObj = new JSONObject(new String(responseBody));
					JSONObject status = new JSONObject(responseObj.getString("status"));
					// data is parsed before code is checked, so a response without a data object
					// ends in the catch block whatever its code.
					JSONObject data = new JSONObject(responseObj.getString("data"));

					int code = status.getInt("code");
					if (code == 0) {
						// Only a zero code goes on to getsdk, with the id of the record the server
						// created.
						getsdk(data.getString("id"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("充值请求失败，请稍后重试");
			}
		});
	}

	/**
	 * 微信支付接口，在本地生成签名
	 * 
	 * @param appid
	 * @param partnerId
	 * @param prepayid
	 * @param appKey
	 *            签名密钥
	 * @param nonceStr
	 */
	public void postPay(final String appid, final String partnerId, final String prepayid, final String appKey,
			final String nonceStr) {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		msgApi.registerApp(appid);

		PayReq request = new PayReq();
		request.appId = appid;
		request.partnerId = partnerId;
		request.prepayId = prepayid;
		request.packageValue = "Sign=WXPay";
		request.nonceStr = nonceStr;
		request.timeStamp = System.currentTimeMillis() / 1000 + "";
		// Insertion order fixes the order of the signed string; the keys are added alphabetically:
		// appid, noncestr, package, partnerid, prepayid, timestamp.
		LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
		linkedHashMap.put("appid", request.appId);
		linkedHashMap.put("noncestr", request.nonceStr);
		linkedHashMap.put("package", request.packageValue);
		linkedHashMap.put("partnerid", request.partnerId);
		linkedHashMap.put("prepayid", request.prepayId);
		linkedHashMap.put("timestamp", request.timeStamp);
		// Unlike postPayS, the request is signed on the device with appKey, using the current Unix
		// time in seconds as its timestamp.
		request.sign = getSign(linkedHashMap, appKey);

		msgApi.sendReq(request);
	}

	/**
	 * 微信支付接口
	 * 
	 * @param appid
	 *            应用APPID
	 * @param partnerId
	 *            商户号
	 * @param prepayid
	 *            预支付交易会话ID
	 * @param nonceStr
	 *            随机字符串
	 * @param timeStamp
	 *            时间戳
	 * @param sign
	 *            签名
	 */
	public void postPayS(final String appid, final String partnerId, final String prepayid, final String nonceStr,
			final String timeStamp, final String sign) {
		// Every field, including the sign, comes from the caller as given; nothing is signed on
		// the device.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, appid);
		msgApi.registerApp(appid);
		PayReq request = new PayReq();
		request.appId = appid;
		request.partnerId = partnerId;
		request.prepayId = prepayid;
		request.packageValue = "Sign=WXPay";
		request.nonceStr = nonceStr;
		request.timeStamp = timeStamp;

		request.sign = sign;
		msgApi.sendReq(request);
	}

	/**
	 * 生成签名（key=value&...&key=appKey 的大写 MD5）
	 */
	private String getSign(Map<String, String> linkedHashMap, String appKey) {
		StringBuffer sb = new StringBuffer();
		// Example: entries appid=a and noncestr=n with key K give appid=a&noncestr=n&key=K, whose
		// MD5 hex is upper-cased.
		for (String string : linkedHashMap.keySet()) {
			sb.append(string).append("=").append(linkedHashMap.get(string)).append("&");
		}
		sb.append("key=").append(appKey);
		String sign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();

		return sign;
	}
}
