/*
 * Shows the cart items chosen for checkout, the default delivery address and the wallet balance,
 * then submits an order and pays it after the user enters a payment password in a bottom popup.
 * onCreate reads the stored password hash and the comma-separated item ids, builds the popup and
 * adapter, then fires three independent async requests (items, address, balance) whose callbacks
 * fill views and fields. A checkout click needs a stored password, at least one item and a loaded
 * address id before it calls loaddingdan. A successful submit stores the order id in dingid and
 * shows the popup. A finished password entry is checked locally against the hash and then sent by
 * pay_for with dingid.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.adapteer.ConfirmShoppingCarAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.encryption.MD5Encryption;
import com.beltevan.chezuobiao_yh.entity.ShopCard;
import com.beltevan.chezuobiao_yh.view.OnPasswordInputFinish;
import com.beltevan.chezuobiao_yh.view.PasswordView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmShoppingCarActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.shopping_car_lv)
	private ListView mListView;
	@ViewInject(R.id.shopping_car_tv_jiesuan)
	private TextView mTvJiesuan;
	@ViewInject(R.id.confirm_shoppingcar_tv_keyong)
	private TextView mTvKeyong;
	@ViewInject(R.id.shopping_car_tv_price)
	private TextView mTvPrice;
	@ViewInject(R.id.confirm_shoppingcar_tv_xingming)
	private TextView mTvXingming;
	@ViewInject(R.id.confirm_shoppingcar_tv_dianhua)
	private TextView mTvDianhua;
	@ViewInject(R.id.confirm_shoppingcar_tv_dizhi)
	private TextView mTvDizhi;

	/**
	 * Wraps the same `lists` instance that getShops appends to, so a notifyDataSetChanged call is
	 * enough to show new rows.
	 */
	private ConfirmShoppingCarAdapter mConfirmShoppingCarAdapter;

	/**
	 * Payment-password popup built once in init, shown only after an order is submitted, and
	 * dismissed on cancel, on a tap on its root layout or when a pay response is parsed.
	 */
	private PopupWindow pop;
	private LinearLayout ll_popup;
	private View parentView;

	/**
	 * Comma-joined ids of the rows in `lists`, rebuilt from scratch on every checkout click.
	 */
	String cart_id;
	/**
	 * Starts empty and is set only by a successful getdress; checkout is refused while it is still
	 * empty.
	 */
	String dizhiid;
	List<ShopCard> lists;
	/**
	 * Comma-separated id string from the "id" extra, sent unchanged to the order-list request.
	 */
	String ids;
	/**
	 * Static flag read in onResume: when it is non-zero, the default address is fetched again on
	 * each resume.
	 */
	public static int index = 0;
	/**
	 * Stored hash of the payment password; the literal text "null" is treated as "no password set"
	 * by both checkout checks.
	 */
	private String newpwd;
	/**
	 * Order id taken from the submitOrder response; it is null until an order succeeds, and
	 * pay_for sends it.
	 */
	private String dingid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		parentView = getLayoutInflater().inflate(
				R.layout.activity_confirm_shopping_car, null);
		setContentView(parentView);
		ViewUtils.inject(this);
		// Read once here, so a password set later is not seen until this screen is created again.
		newpwd = DBSharedPreferences.getPreferences().init(this)
				.GetResultString("pay_password", "");
		dizhiid = "";

		ids = getIntent().getStringExtra("id");
		// Example: "3,7,9" splits into 3 parts, so the button reads "去结算(3)".
		int itemCount = ids.split(",").length;
		mTvJiesuan.setText("去结算(" + itemCount + ")");
		lists = new ArrayList<>();
		// init must come first because the request callbacks use pop and ll_popup; initData must
		// come before getShops so the adapter exists when its callback notifies it.
		init();
		initData();
		getShops();
		getdress();
		getMoney();

	}

	/**
	 * 获取钱包金额
	 */
	private void getMoney() {
		// Posts only the token; the reply carries a "status" object with "code" and, on code 0,
		// the balance as a string in "data".
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client1 = new AsyncHttpClient();
		client1.post("https://api.shop-backend.example/api.php/user/capital", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e("33333", new String(responseBody));
						String json = new String(responseBody);
						try {
							JSONObject jsonObject1 = new JSONObject(
									new String(responseBody));
							// "status" is read as a string and parsed again as its own JSON object
							// before its code is taken.
							JSONObject ob = new JSONObject(
									jsonObject1.getString("status"));
							int status = ob.getInt("code");

							if (status == 0) {
								String data = jsonObject1.getString("data");
								double a2d = Double.parseDouble(data);
								// "#.##" keeps at most two decimals and drops trailing zeros, e.g.
								// 8.0 shows "8" and 3.10 shows "3.1".
								NumberFormat nf = new DecimalFormat("#.##");
								mTvKeyong.setText(nf.format(a2d) + "车币");
							} else if (status == 10000) {
								showToast("此订单已支付");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Network failures are ignored, so the balance keeps its layout text.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

	private void init() {
		// Configured here but not shown; loaddingdan shows it after a successful submit.
		pop = new PopupWindow(ConfirmShoppingCarActivity.this);

		View view = getLayoutInflater()
				.inflate(R.layout.pop_layout_zhifu, null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// With a background, focusable and outside-touchable all set, touches outside the popup
		// and the back key can dismiss it; the IME settings let the keyboard resize it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		// Tapping the popup's root layout leaves checkout entirely: the popup closes, the activity
		// finishes and ShangpingActivity.isok is set to 1.
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				finish();
				ShangpingActivity.isok = 1;// 刷新购物车
			}
		});

		final PasswordView pwdView = (PasswordView) view
				.findViewById(R.id.pwd_view);

		pwdView.getCancelImageView().setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg0) {
						pop.dismiss();
						ll_popup.clearAnimation();
						finish();
						ShangpingActivity.isok = 1;// 刷新购物车
					}
				});

		// Runs when PasswordView reports full input: the entry is wrapped in a fixed prefix and
		// suffix, MD5-hashed and compared to newpwd. A match sends the raw entry to pay_for; a
		// mismatch shows a toast and leaves the popup open.
		pwdView.setOnFinishInput(new OnPasswordInputFinish() {

			@Override
			public void inputFinish() {
				String str = "fuck" + pwdView.getStrPassword() + "fuck";
				str = MD5Encryption.toMD5(str);
				if (str.equals(newpwd)) {
					pay_for(pwdView.getStrPassword());

				} else {
					showToast("密码不一致");
				}
			}
		});

	}

	/**
	 * 确定支付
	 * 
	 * @param pwd
	 */
	private void pay_for(String pwd) {
		// Relies on dingid set by loaddingdan's success callback; the popup stays up until a
		// response arrives.
		Log.e("pay_password", "id" + dingid);
		RequestParams params = new RequestParams();
		params.put("pay_password", pwd);
		params.put("id", dingid);
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client1 = new AsyncHttpClient();
		client1.post("https://api.shop-backend.example/api.php/Order/Pay", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e("33333", new String(responseBody));
						String json = new String(responseBody);
						try {
							JSONObject jsonObject1 = new JSONObject(
									new String(responseBody));
							JSONObject ob = new JSONObject(
									jsonObject1.getString("status"));
							int status = ob.getInt("code");

							// Success sets the cart-refresh flag, opens CheBiDingdan with type 1
							// and closes this screen.
							if (status == 0) {
								showToast("支付成功");
								ShangpingActivity.isok = 1;// 刷新购物车
								Intent it=new Intent(ConfirmShoppingCarActivity.this,CheBiDingdan.class);
								it.putExtra("type", 1);
								startActivity(it);
								finish();

							} else if (status == 10000) {
								// Code 10000 shows the server message; other non-zero codes show
								// nothing.
								showToast(ob.getString("msg"));
							}
							// Runs for every parsed code, including after finish() on success.
							pop.dismiss();
							ll_popup.clearAnimation();
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("支付结果未知，请查看订单");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A network failure also leaves the popup open, so the user can try again.
						showToast("网络错误，支付失败，请查看订单");
					}
				});
	}

	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped on the first resume unless the static flag is already non-zero, since onCreate
		// has just started a fetch.
		if (index != 0) {
			getdress();
		}
	}

	/**
	 * On code 0 it fills name, phone and detail and stores the address id in dizhiid. On any other
	 * code it blanks the name and phone and shows a prompt to set a default address. JSON errors
	 * and network failures change nothing.
	 */
	private void getdress() {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client1 = new AsyncHttpClient();
		client1.post("https://api.shop-backend.example/api.php/User/DefaultAddress", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e("33333", new String(responseBody));
						String json = new String(responseBody);
						try {
							JSONObject jsonObject1 = new JSONObject(
									new String(responseBody));
							JSONObject ob = new JSONObject(
									jsonObject1.getString("status"));
							int status = ob.getInt("code");

							if (status == 0) {
								JSONObject d = new JSONObject(
										jsonObject1.getString("data"));
								String name = d.getString("name");
								String phone = d.getString("phone");
								String detail = d.getString("detail");
								dizhiid = d.getString("id");

								mTvXingming.setText(name);
								mTvDianhua.setText(phone);
								mTvDizhi.setText(detail);

							} else {
								mTvXingming.setText("");
								mTvDianhua.setText("");
								mTvDizhi.setText("点击设置默认地址");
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

	/**
	 * Posts the id list and token. On code 0, data.money is shown as returned and data.list is
	 * parsed by fastjson into ShopCard objects.
	 */
	private void getShops() {
		RequestParams params = new RequestParams();
		params.put("id", ids);
		Log.e("ids", ids);
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client1 = new AsyncHttpClient();
		client1.post("https://api.shop-backend.example/api.php/User/orderList", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e("SDHD", new String(responseBody));
						String json = new String(responseBody);
						try {
							JSONObject jsonObject1 = new JSONObject(
									new String(responseBody));
							JSONObject ob = new JSONObject(
									jsonObject1.getString("status"));
							int status = ob.getInt("code");

							if (status == 0) {
								JSONObject d = new JSONObject(
										jsonObject1.getString("data"));
								String data1 = d.getString("list");
								String money = d.getString("money");
								Log.e("ssss", money);
								mTvPrice.setText(money);

								List<ShopCard> list = JSONArray.parseArray(
										data1, ShopCard.class);

								// Copies only count, info, uid and id into fresh ShopCard objects
								// and appends them; `lists` is never cleared here, so a second
								// call would add duplicate rows.
								for (int i = 0; i < list.size(); i++) {
									ShopCard shopCard = new ShopCard();
									shopCard.setCount(list.get(i).getCount());
									shopCard.setInfo(list.get(i).getInfo());
									shopCard.setUid(list.get(i).getUid());
									shopCard.setId(list.get(i).getId());
									lists.add(shopCard);
								}

								mConfirmShoppingCarAdapter
										.notifyDataSetChanged();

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

	private void initData() {
		mConfirmShoppingCarAdapter = new ConfirmShoppingCarAdapter(this, lists);
		mListView.setAdapter(mConfirmShoppingCarAdapter);
	}

	/**
	 * Dispatches by view id: back closes the screen, the address row opens ShouHuoRenActivity, and
	 * checkout validates before submitting.
	 */
	@OnClick({ 2131624157, 2131624158, 2131624159, 2131624160, 2131624168 })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopping_car_iv_back:
			finish();
			break;
		case R.id.confirm_shoppingcar_ll_dizhi:

			Intent it5 = new Intent(ConfirmShoppingCarActivity.this,
					ShouHuoRenActivity.class);
			startActivity(it5);
			break;

		case R.id.shopping_car_tv_jiesuan:
			// Example: rows with ids 3 and 7 give "3,7," here, which is trimmed later.
			cart_id = "";
			for (int i = 0; i < lists.size(); i++) {
				cart_id += lists.get(i).getId() + ",";
			}
			// The password check runs before the address check; break stops checkout. The positive
			// button opens SetPayPwdActivity and also finishes this screen.
			if (newpwd.equals("null")) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						ConfirmShoppingCarActivity.this);
				alertDialog.setTitle("提示");
				alertDialog.setMessage("你还未设置支付密码");
				alertDialog.setPositiveButton("现在去设置", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent it = new Intent(
								ConfirmShoppingCarActivity.this,
								SetPayPwdActivity.class);
						startActivity(it);
						finish();
					}
				});
				alertDialog.setNegativeButton("取消", null);
				AlertDialog sd = alertDialog.create();
				sd.show();
				break;
			}

			// Needs at least one row and an address id from getdress; an empty cart also gets the
			// address toast.
			if (cart_id.length() > 0 && !dizhiid.equals("")) {

				// Drops the trailing comma: "3,7," becomes "3,7".
				cart_id = cart_id.substring(0, cart_id.length() - 1);
				Log.e("2222", "3333");
				Log.e("dizhi", dizhiid);
				Log.e("cart_id", cart_id);
				loaddingdan();
			} else {

				showToast("地址不能为空。");
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 生成订单
	 */
	private void loaddingdan() {
		// Repeats the "null" check. Here the positive button opens SetPayPwdActivity without
		// finishing this screen.
		if (newpwd.equals("null")) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					ConfirmShoppingCarActivity.this);
			alertDialog.setTitle("提示");
			alertDialog.setMessage("你还未设置支付密码");
			alertDialog.setPositiveButton("现在去设置", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent it = new Intent(ConfirmShoppingCarActivity.this,
							SetPayPwdActivity.class);
					startActivity(it);

				}
			});
			alertDialog.setNegativeButton("取消", null);
			AlertDialog sd = alertDialog.create();
			sd.show();
		} else {
			RequestParams params = new RequestParams();
			// Sends the address id, the trimmed cart ids, payment 1 and the token.
			params.put("addressid", dizhiid);
			params.put("cart_id", cart_id);
			params.put("payment", 1);

			params.put("token", Constants.gettoken(ConfirmShoppingCarActivity.this));
			AsyncHttpClient client1 = new AsyncHttpClient();
			client1.post("https://api.shop-backend.example/api.php/Order/submitOrder", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							Log.e("33333", new String(responseBody));
							String json = new String(responseBody);
							try {
								JSONObject jsonObject1 = new JSONObject(
										new String(responseBody));
								JSONObject jsonObject2 = new JSONObject(
										jsonObject1.getString("status"));
								int status = jsonObject2.getInt("code");

								if (status == 0) {

									// The new order id sits at data.order.id and is kept for
									// pay_for before the popup slides in from the bottom of
									// parentView.
									JSONObject jsonObject = new JSONObject(
											jsonObject1.getString("data"));
									JSONObject userstring = new JSONObject(
											jsonObject.getString("order"));
									dingid = userstring.getString("id");
									showToast("订单提交成功");

									ll_popup.startAnimation(AnimationUtils
											.loadAnimation(
													ConfirmShoppingCarActivity.this,
													R.anim.activity_translate_in));
									pop.showAtLocation(parentView,
											Gravity.BOTTOM, 0, 0);
								} else {
									// Any non-zero code shows the server message and no popup is
									// shown.
									showToast(jsonObject2.getString("msg"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// On network failure dingid keeps its previous value and the popup
							// stays hidden.
							showToast("网络错误，订单提交失败");
						}
					});
		}

	}
}
