/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent pass the incoming intent to the IWXAPI,
 * which calls onResp with the result. onResp picks a message from the error code. It then sets the
 * success flags on WeiTingBaobiao and WeiboyeBuy, or zeroes ok on cancel or error. For pay
 * responses it shows a dialog whose button may open O2oDingdan before finishing this activity.
 */
package com.beltevan.chezuobiao_yh.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.beltevan.chezuobiao_yh.O2oDingdan;
import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.WeiboyeBuy;
import com.beltevan.chezuobiao_yh.xinban.WeiTingBaobiao;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调
 *
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;
	/**
	 * Shared static counter: onResp zeroes it on cancel or error, and the dialog button opens
	 * O2oDingdan only when it is exactly 1, then decrements it back to 0.
	 */
	public static int ok=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weixin_pay);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the callback just delivered
		// when the activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		String result = "";
		if (resp.errCode == -2) {
			result = "微信支付取消";
			ok = ok - ok;
		} else if (resp.errCode == -1) {
			result = "微信支付异常";
			ok = ok - ok;
		}else if(resp.errCode==0){
			result = "微信支付成功";
			WeiTingBaobiao.a = 1;
			WeiboyeBuy.paySucceeded = 1;
		}
		// 5 is the pay command type
		if (resp.getType() == 5) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(WXPayEntryActivity.this);
			dialog.setTitle("提示");

			String lg = result;
			dialog.setMessage(lg);
			dialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						if(ok==1){
							ok--;
							WXPayEntryActivity.this.startActivity(new Intent(WXPayEntryActivity.this, O2oDingdan.class));
						}
							WXPayEntryActivity.this.finish();

						}
					});
			dialog.show();
		}
	}
}
