/*
 * Shows one bank card taken from the launching Intent's "data" extra and lets the user delete it.
 * onCreate fills the name, type and number views from that Bank. The delete button opens a
 * confirmation popup through delete, and only its confirm button calls deleteAress, which posts
 * the card id and login token to the server. On status code 0 it shows a toast, sets
 * BindBankActivity.index to 1 and finishes; any other code, or a failed request, leaves the screen
 * open.
 */
package com.beltevan.chezuobiao_yh;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.entity.Bank;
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
 * 显示银行卡详细信息的Activity
 *         {@link TiXianActivity} {@link BindBankActivity}
 */
public class ManageBankActivity extends Activity implements OnClickListener {

	@ViewInject(R.id.manage_bank_name)
	private TextView mTvName; // 银行卡类型
	@ViewInject(R.id.manage_bank_type)
	private TextView mTvType; // 银行卡类型
	@ViewInject(R.id.manage_bank_kahao)
	private TextView mTvKahao; // 银行卡号
	Bank bank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_manage_bank);
		ViewUtils.inject(this);
		// The extra must be present; if it is missing, bank is null and the getType call below
		// throws NullPointerException.
		bank = (Bank) getIntent().getSerializableExtra("data");

		mTvName.setText(bank.getType());
		// Genre "1" is shown as a debit card and every other value as a credit card, so a new
		// genre code would be labelled credit.
		if (bank.getGenre().equals("1")) {
			mTvType.setText("储蓄卡");
		} else {
			mTvType.setText("信用卡");
		}
		mTvKahao.setText(bank.getBank());

	}

	@OnClick({ R.id.manage_bank_iv_back, R.id.manage_bank_iv_delete })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manage_bank_iv_back: // 返回
			finish();
			break;

		case R.id.manage_bank_iv_delete: // 删除银行卡
			// Deletion does not start here; it waits for the popup's confirm button.
			delete(bank.getId());
			break;

		default:
			break;
		}
	}

	private void delete(final String id) {
		View contentView2 = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_delete_layout, null);
		// The last argument makes the popup focusable, so it takes touches and the back key, and
		// MATCH_PARENT in both directions lets it cover the screen.
		final PopupWindow popupWindow = new PopupWindow(contentView2,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.tran));
		TextView name = (TextView) contentView2.findViewById(R.id.names);
		name.setText("你确定删除此银行卡吗？");
		TextView cancle = (TextView) contentView2
				.findViewById(R.id.popupwindow_tv_cancel);
		TextView confirm = (TextView) contentView2
				.findViewById(R.id.popupwindow_tv_confirm);
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed before the request is sent, so the dialog is gone
				// whatever the server answers.
				popupWindow.dismiss();
				deleteAress(id);
			}
		});

		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

	}

	private void deleteAress(String id) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.app.example/api.php/User/delbank", params,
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
							// The response's "status" value is parsed again as its own JSON
							// object, and only a code of 0 counts as success.
							int code = status.getInt("code");
							if (code == 0) {
								Toast.makeText(ManageBankActivity.this, "删除成功",
										Toast.LENGTH_LONG).show();
								// Sets the shared static field to 1 before this screen closes.
								BindBankActivity.index = 1;
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(ManageBankActivity.this, "删除失败",
									Toast.LENGTH_LONG).show();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}
}
