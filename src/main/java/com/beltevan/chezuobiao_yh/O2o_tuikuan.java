/*
 * Shows the refund screen for one order passed in the intent as an `O2o_item`, displaying its
 * name, quantity, discount and total. The confirm button opens a dialog, and only its positive
 * choice calls `tuikuan`. That method posts the user token and the order's sn. On status code 0 it
 * shows the server message, disables the button, relabels it and sets `O2oDingdan.one` to 1, a
 * static field shared with that class.
 */
package com.beltevan.chezuobiao_yh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.entity.O2o_item;
import com.beltevan.chezuobiao_yh.util.SetTopView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class O2o_tuikuan extends BaseActivity {
	O2o_item item;
	TextView name, num, youhui, money;
	Button btn;
	private View parentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.activity_tuikuan, null);
		setContentView(parentView);
		
		SetTopView setTopView = new SetTopView(O2o_tuikuan.this, parentView, R.string.shenqingtuk,
				true);
		// The caller must supply the order under "tuikuan". It is dereferenced on the next line,
		// so a missing extra fails here.
		item = (O2o_item) getIntent().getSerializableExtra("tuikuan");
		Log.e("33333", item.getNum());
		name = (TextView) parentView.findViewById(R.id.tk_name);
		num = (TextView) parentView.findViewById(R.id.tk_num);
		youhui = (TextView) parentView.findViewById(R.id.tk_juan);
		money = (TextView) parentView.findViewById(R.id.tk_money);
		name.setText(item.getName());
		num.setText(item.getNum());
		youhui.setText(item.getDiscount_price());
		money.setText(item.getTotalprice());
		btn = (Button) parentView.findViewById(R.id.tuikuan_btn_confirm);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(O2o_tuikuan.this);
				builder.setTitle("提示");
				builder.setMessage("你确定要退款吗");
				builder.setPositiveButton("马上退", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						tuikuan();
					}
				});
				// A null listener just dismisses the dialog without sending anything.
				builder.setNegativeButton("我在想想", null);
				builder.create().show();
			}
		});
	}

	private void tuikuan() {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		params.put("sn", item.getSn());
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.app-service.example/api.php?s=/User/serve_refund", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Log.e("33333", new String(arg2));
				String str = new String(arg2);
				JSONObject json1;
				try {
					json1 = new JSONObject(new String(arg2));
					JSONObject json2 = new JSONObject(json1.getString("status"));
					int num = json2.getInt("code");
					// Only code 0 changes the screen. Other codes and unparsable replies leave the
					// button active.
					if (num == 0) {
						showToast(json2.getString("msg"));
						// Disabling the button keeps the same order from being submitted again
						// from this screen.
						btn.setClickable(false);
						btn.setText("已申请");
						O2oDingdan.one = 1;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			// A failed request leaves the screen unchanged, so the user can tap confirm again.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

			}
		});
	}
}
