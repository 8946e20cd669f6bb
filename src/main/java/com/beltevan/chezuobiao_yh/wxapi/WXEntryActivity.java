/*
 * Receives the WeChat login result: onCreate hands the launch intent to the SDK, which calls
 * onResp. A granted authorization code is exchanged for an access token and openid, and those for
 * the user's profile, through two chained GET requests. The profile JSON goes to the
 * WechatObservable observers and the activity finishes. A cancel, an error or a failed request
 * shows a toast and finishes instead.
 */
package com.beltevan.chezuobiao_yh.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.beltevan.chezuobiao_yh.observer.WechatObservable;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录回调：用授权码换取 openid 和用户信息，交给登录页、设置页（WechatObservable 的观察者）
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String APP_ID = "YOUR_WX_APP_ID";
	private static final String APP_SECRET = "YOUR_WX_APP_SECRET";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only a SendAuth response with errCode 0 carries a usable code; any other response is
		// treated as cancelled.
		if (resp instanceof SendAuth.Resp && resp.errCode == 0) {
			getToken(((SendAuth.Resp) resp).code);
		} else {
			Toast.makeText(this, "微信授权已取消", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void getToken(String code) {
		get("https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + APP_ID + "&secret=" + APP_SECRET
				+ "&code=" + code + "&grant_type=authorization_code", new Reply() {
			@Override
			public void on(JSONObject token) throws JSONException {
				get("https://api.weixin.qq.com/sns/userinfo?access_token=" + token.getString("access_token")
						+ "&openid=" + token.getString("openid"), new Reply() {
					@Override
					public void on(JSONObject userInfo) {
						// Observers get the userinfo JSON as received, and the activity closes
						// once it is sent.
						WechatObservable.getObserverable().sendStateChange(userInfo);
						finish();
					}
				});
			}
		});
	}

	private interface Reply {
		/**
		 * Allowed to throw, so a reply missing a key, such as an error body without access_token,
		 * reaches the failure path.
		 */
		void on(JSONObject json) throws JSONException;
	}

	private void get(String url, final Reply reply) {
		new AsyncHttpClient().get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					reply.on(new JSONObject(new String(responseBody)));
				} catch (JSONException e) {
					// Unparseable or incomplete replies take the same toast-and-finish route as
					// HTTP failures.
					onFailure(statusCode, headers, responseBody, e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(WXEntryActivity.this, "微信登录失败", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
