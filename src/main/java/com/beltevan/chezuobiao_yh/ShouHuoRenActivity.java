/*
 * Lists the user's saved delivery addresses from the server and works in one of two modes. With
 * type 0, a row's button makes that address the default; with type 1, tapping a row submits an
 * order for a product and then pays for it. The address list is fetched into mlist, which backs
 * the adapter, and every reload appends to it, so each caller clears mlist first. In selection
 * mode, loaddingdan checks for a stored pay password, submits the order, keeps the returned order
 * id in dingid and slides up a password popup built in init; completing the password entry checks
 * the password and calls pay_for with that id.
 */
package com.beltevan.chezuobiao_yh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.adapteer.ShouHuoRenAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.encryption.MD5Encryption;
import com.beltevan.chezuobiao_yh.entity.Adrestos;
import com.beltevan.chezuobiao_yh.view.OnPasswordInputFinish;
import com.beltevan.chezuobiao_yh.view.PasswordView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShouHuoRenActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.shou_huo_ren_lv)
	private ListView mListView;
	TextView title;

	private ShouHuoRenAdapter mShouHuoRenAdapter;

	List<Adrestos> mlist;

	/**
	 * Static flag read in onResume: any non-zero value makes the next resume clear and re-fetch
	 * the address list, after which it is set back to 0. Being static, it is shared by every
	 * instance.
	 */
	public static int index = 0;
	/**
	 * Static mode marker: set to 1 in onCreate when launched with type 1 and back to 0 in
	 * onDestroy.
	 */
	public static int hsj = 0; // 0，1

	private View parentView;
	private PopupWindow pop;
	private LinearLayout ll_popup;

	/**
	 * Product id from the "souhuoid" extra, sent as "id" when an order is submitted.
	 */
	private String chanpinid;
	/**
	 * Filled from the order-submit response and read by pay_for; it stays null until an order
	 * succeeds.
	 */
	private String dingid; // 订单id
	/**
	 * Stored pay-password hash, read from preferences each time loaddingdan runs and compared in
	 * the popup's input callback.
	 */
	private String newpwd;
	/**
	 * type comes from the "type" extra, default 0 for address management and 1 for choosing an
	 * address for an order; num is the order quantity from "num", default 1.
	 */
	int type;
	int num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		parentView = getLayoutInflater().inflate(R.layout.activity_shou_huo_ren,
				null);
		setContentView(parentView);
		// Fills the @ViewInject fields and binds the @OnClick handler; it must run after
		// setContentView and before initData, which uses mListView.
		ViewUtils.inject(this);
		Intent in = getIntent();
		chanpinid = in.getStringExtra("souhuoid");
		num = in.getIntExtra("num", 1);
		type = in.getIntExtra("type", 0);
		// For example, launched with type 1 and num 3: hsj becomes 1, the title shows the
		// selection heading, and tapping a row later submits count 3.
		if (type == 1) {
			hsj = 1;
		}

		initData();
		init();
	}

	private void init() {
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.pop_layout_zhifu, null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable, together with focusable and outside-touchable, lets a touch
		// outside the popup dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		// 设置软键盘的模式：SOFT_INPUT_ADJUST_RESIZE 这个属性表示Activity的主窗口总是会被调整大小，从而保证软键盘显示空间。
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setOnDismissListener(new poponDismissListener());
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		// Tapping the popup's outer area only hides it; an order already submitted is left as it
		// is.
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		final PasswordView pwdView = (PasswordView) view
				.findViewById(R.id.pwd_view);
		// Cancel in the password view hides the popup and also closes this screen.
		pwdView.getCancelImageView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pop.dismiss();
				ll_popup.clearAnimation();
				finish();
			}
		});
		pwdView.setOnFinishInput(new OnPasswordInputFinish() {
			@Override
			public void inputFinish() {
				// The entered digits are wrapped in a fixed prefix and suffix, MD5-hashed and
				// compared with newpwd. On a match the plain password goes to pay_for; otherwise a
				// mismatch toast appears and the popup stays open.
				String mi0 = "fuck" + pwdView.getStrPassword() + "fuck";
				String mi = MD5Encryption.toMD5(mi0);
				if (mi.equals(newpwd)) {
					pay_for(pwdView.getStrPassword());
				} else {
					showToast("密码不一致");
				}
			}
		});
		// A type of 1 shows the address-selection heading; any other value shows the management
		// heading.
		title = (TextView) findViewById(R.id.text_title);
		if (type == 1) {
			title.setText("选择收货人地址");
		}else {
			title.setText("收货人管理");
		}
	}

	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			// 这里自动关闭popupwindow，所以不做操作
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mlist = new ArrayList<Adrestos>();
		mShouHuoRenAdapter = new ShouHuoRenAdapter(this, mlist);
		mListView.setAdapter(mShouHuoRenAdapter);
		// Row taps act only in selection mode and only when chanpinid is non-empty; they submit an
		// order for the tapped address.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (type == 1) {
					if (!chanpinid.equals("")) {
						if (chanpinid.length() > 0) {
							Log.e("333333", "4444");
							loaddingdan(mlist.get(arg2).getId(), chanpinid, num);
						} else {
							showToast("地址不能为空。");
						}
					}
				}
			}
		});
		// The adapter's per-row button callback sets that address as the default, but only when
		// type is 0.
		mShouHuoRenAdapter.setOnClickListener(new ShouHuoRenAdapter.OnClickListener() {
			@Override
			public void onPlayClick(BaseAdapter iAdapter, View view, int position) {
				Log.e("sssss", mlist.get(position).getId());
				if (type == 0) {
					setMoren(mlist.get(position).getId());
				}
			}
		});

		// First fetch; results arrive asynchronously, so the list starts out empty.
		getAdrlist();
	}

	@OnClick({ R.id.shou_huo_ren_iv_back, R.id.shou_huo_btn_add_address })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back also sets ConfirmShoppingCarActivity.index to 1; finish() only schedules the close,
		// so that assignment still runs.
		case R.id.shou_huo_ren_iv_back: // 返回
			finish();
			ConfirmShoppingCarActivity.index = 1;
			break;
		case R.id.shou_huo_btn_add_address: // 添加新收货人
			startActivity(new Intent(ShouHuoRenActivity.this,
					EditShouHuoRenActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing and notifying before the request empties the visible list at once, since
		// getAdrlist appends rather than replaces.
		if (index != 0) {
			mlist.clear();
			mShouHuoRenAdapter.notifyDataSetChanged();
			getAdrlist();
			index = 0;
		}
	}

	/**
	 * Posts the login token, then reads status.code. On 0, a "[]" data array shows a no-address
	 * toast; otherwise the array is parsed with fastjson and each entry's six fields are copied
	 * into a new Adrestos appended to mlist. Other codes, JSON errors and network failures leave
	 * the list unchanged.
	 */
	private void getAdrlist() {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop.example/api.php/User/addressLists", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("33333", new String(arg2));
						String str = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									arg2));
							JSONObject jsonObject2 = new JSONObject(
									jsonObject.getString("status"));
							int code = jsonObject2.getInt("code");
							if (code == 0) { // 访问成功
								if (jsonObject.getString("data").equals("[]")) {
									showToast("还未设置地址");
								} else {
									String data1 = jsonObject.getString("data");
									List<Adrestos> lists = JSONArray.parseArray(
											data1, Adrestos.class);
									for (int i = 0; i < lists.size(); i++) {
										Adrestos adrestos = new Adrestos();
										adrestos.setDetail(lists.get(i)
												.getDetail());
										adrestos.setId(lists.get(i).getId());
										adrestos.setName(lists.get(i).getName());
										adrestos.setPhone(lists.get(i)
												.getPhone());
										adrestos.setSelected(lists.get(i)
												.getSelected());
										adrestos.setUid(lists.get(i).getUid());
										mlist.add(adrestos);
									}
									mShouHuoRenAdapter.notifyDataSetChanged();
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {

					}
				});
	}

	// 设为默认地址
	private void setMoren(String id) {
		// On code 0, shows a success toast, clears mlist and reloads so the refreshed list shows
		// the new default.
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop.example/api.php/User/setDefaultAddress", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("33333", new String(arg2));
						String str = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									arg2));
							JSONObject jsonObject2 = new JSONObject(
									jsonObject.getString("status"));
							int code = jsonObject2.getInt("code");
							if (code == 0) { // 访问成功
								Toast.makeText(ShouHuoRenActivity.this,
										"设置成功", 1).show();
								mlist.clear();
								getAdrlist();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {

					}
				});
	}

	private void loaddingdan(String dizhiid, String chanpinid, int num) {
		// If the stored value is the text "null", a dialog offers to open SetPayPwdActivity and no
		// order is sent.
		newpwd = DBSharedPreferences.getPreferences().init(this)
				.GetResultString("pay_password", "");
		if (newpwd.equals("null")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("你还未设置支付密码");
			builder.setPositiveButton("现在去设置",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent in = new Intent(ShouHuoRenActivity.this,
									SetPayPwdActivity.class);
							startActivity(in);
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		} else {
			Log.e("ssssss", dizhiid);
			Log.e("id", chanpinid);
			Log.e("count", "" + num);
			// Sends the address id, product id, quantity num, a fixed payment value of 1 and the
			// token.
			RequestParams params = new RequestParams();
			params.put("addressid", dizhiid);
			params.put("id", chanpinid);
			params.put("count", num);
			params.put("payment", 1);
			params.put("token", Constants.gettoken(this));
			AsyncHttpClient client = new AsyncHttpClient();
			client.post("https://api.shop.example/api.php/Order/nowSubmitOrder", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							Log.e("33333", new String(arg2));
							String str = new String(arg2);
							try {
								JSONObject jsonObject = new JSONObject(
										new String(arg2));
								JSONObject jsonObject2 = new JSONObject(
										jsonObject.getString("status"));
								int code = jsonObject2.getInt("code");
								if (code == 0) { // 访问成功
									JSONObject jsonObject3 = new JSONObject(
											jsonObject.getString("data"));
									JSONObject jsonObject4 = new JSONObject(
											jsonObject3.getString("order"));
									// The order id is kept for pay_for. The popup is shown only
									// after this point, so dingid is set before any payment
									// started from it.
									dingid = jsonObject4.getString("id");
									String pay = jsonObject3
											.getString("payprice");
									showToast("订单提交成功");

									ll_popup.startAnimation(AnimationUtils
											.loadAnimation(
													ShouHuoRenActivity.this,
													R.anim.activity_translate_in));
									pop.showAtLocation(parentView,
											Gravity.BOTTOM, 0, 0);
								} else {
									// A non-zero code shows the server's msg; a missing field in a
									// success response falls into the catch and shows the retry
									// toast.
									showToast(jsonObject2.getString("msg"));
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
								showToast("订单数据异常，请重试");
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							showToast("订单提交失败，请检查网络");
						}
					});
		}
	}

	// 支付
	private void pay_for(String str) {
		// Sends the plain pay password, the order id held in dingid and the token.
		Log.e("pay_password", "id" + dingid);
		RequestParams params = new RequestParams();
		params.put("pay_password", str);
		params.put("id", dingid);
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop.example/api.php/Order/Pay", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("33333", new String(arg2));
						String str = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									arg2));
							JSONObject jsonObject2 = new JSONObject(
									jsonObject.getString("status"));
							int code = jsonObject2.getInt("code");
							// Code 0 opens CheBiDingdan with type 1 and closes this screen; 10000
							// shows the server's message; any other code shows nothing. For every
							// parsed code the popup is then hidden.
							if (code == 0) { // 访问成功
								showToast("支付成功");
								Intent it = new Intent(ShouHuoRenActivity.this,
										CheBiDingdan.class);
								it.putExtra("type", 1);
								startActivity(it);
								finish();
							} else if (code == 10000) {
								showToast(jsonObject2.getString("msg"));
							}
							pop.dismiss();
							ll_popup.clearAnimation();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// A network failure leaves the popup open and only asks the user to check
						// the order's status.
						showToast("支付请求失败，请检查网络后查看订单状态");
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared mode flag once this screen is destroyed.
		hsj = 0;
	}

}
