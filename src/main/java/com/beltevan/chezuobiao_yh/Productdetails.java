/*
 * Shows a product page as two stacked fragments, with a bottom bar to add the item to the cart,
 * open the cart, or buy it. The launching intent supplies "id" and "is_roll". When is_roll is "1",
 * the cart controls are hidden and buying becomes a points redemption that submits the order
 * directly; otherwise buying opens the address screen. Adding to the cart checks stock with kucun,
 * then calls saveche, which updates the cart badge; onResume refreshes that badge. Redemption runs
 * loaddingdan, which stores the new order id in dingid and opens the password popup built by init;
 * a matching password then calls pay_for.
 */
package com.beltevan.chezuobiao_yh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.encryption.MD5Encryption;
import com.beltevan.chezuobiao_yh.util.SetTopView;
import com.beltevan.chezuobiao_yh.view.AlertDialog3;
import com.beltevan.chezuobiao_yh.view.DragLayout;
import com.beltevan.chezuobiao_yh.view.DragLayout.ShowNextPageNotifier;
import com.beltevan.chezuobiao_yh.view.OnPasswordInputFinish;
import com.beltevan.chezuobiao_yh.view.PasswordView;
import com.beltevan.chezuobiao_yho_yh.VerticalFragment1;
import com.beltevan.chezuobiao_yho_yh.VerticalFragment3;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Productdetails extends FragmentActivity implements OnClickListener {

	/**
	 * Public and static, so it outlives this activity and is shared by every instance; onDestroy
	 * sets it back to 1 so the next product page starts at one item.
	 */
	public static int num = 1;
	RelativeLayout gouwuche;
	TextView addche, goumai;
	String id;
	private PopupWindow pop;
	private LinearLayout ll_popup;
	TextView num_tv_car;
	private VerticalFragment1 fragment1;
	private VerticalFragment3 fragment3;
	/**
	 * newpwd is the stored pay-password hash read in loaddingdan; dingid is the order id from
	 * nowSubmitOrder and must be set before pay_for posts it.
	 */
	private String newpwd, chanpinid, dingid;// 支付密码
	private View parentView;
	private DragLayout draglayout;

	/**
	 * Value "1" selects points-redemption mode. initView and onClick call equals on it, so the
	 * launching intent must supply this extra.
	 */
	String is_roll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		parentView = getLayoutInflater().inflate(R.layout.activity_productdetails, null);
		setContentView(parentView);
		new SetTopView(Productdetails.this, parentView, R.string.prisons, true);
		id = getIntent().getStringExtra("id");
		is_roll = getIntent().getStringExtra("is_roll");
		initView();
		// Builds the payment popup that loaddingdan shows and pay_for dismisses, so it has to
		// exist before any buy tap.
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the badge is fetched again after returning from other screens
		// such as the cart.
		getNum();
	}

	private void initView() {
		fragment1 = new VerticalFragment1();
		fragment3 = new VerticalFragment3();

		goumai = (TextView) parentView.findViewById(R.id.goumai);
		addche = (TextView) parentView.findViewById(R.id.addche);
		gouwuche = (RelativeLayout) parentView.findViewById(R.id.goshop);
		num_tv_car = (TextView) parentView.findViewById(R.id.num_tv_car);
		// In redemption mode only the buy button stays visible, and its label becomes "redeem
		// now".
		if (is_roll.equals("1")) {
			addche.setVisibility(View.GONE);
			gouwuche.setVisibility(View.GONE);
			goumai.setText("立即兑换");
		}
		goumai.setOnClickListener(this);
		addche.setOnClickListener(this);
		gouwuche.setOnClickListener(this);
		// Both fragments are added in one transaction, but fragment3 only fills its content when
		// the user drags to the second page.
		getSupportFragmentManager().beginTransaction().add(R.id.first, fragment1).add(R.id.second, fragment3).commit();

		ShowNextPageNotifier nextIntf = new ShowNextPageNotifier() {

			@Override
			public void onDragNext() {
				fragment3.initView();
			}
		};

		draglayout = (DragLayout) findViewById(R.id.draglayout);
		draglayout.setNextPageListener(nextIntf);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addche:
			// Checks stock first; saveche runs only when checkGoodNum answers with code 0.
			kucun(id);
			break;
		case R.id.goumai:
			// Redemption submits the order at once with an empty address id and the shared
			// quantity. A normal purchase instead passes the product id, type 1 and the quantity
			// to the address screen.
			if (is_roll.equals("1")) {
				// 积分兑换
				 loaddingdan("", id, num);
			} else {
				Intent it = new Intent(Productdetails.this, ShouHuoRenActivity.class);
				it.putExtra("souhuoid", id);
				it.putExtra("type", 1);
				it.putExtra("num", num);
				startActivity(it);
			}
			break;
		case R.id.goshop:
			Intent it2 = new Intent(Productdetails.this, ShoppingCarActivity.class);
			startActivity(it2);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取购物车数量
	 */
	private void getNum() {
		// Only the token is sent, so the server resolves the cart from the logged-in user.
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(Productdetails.this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop-backend.example/api.php/User/getCartNumber", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.e("token", new String(responseBody));
				String str = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					// Responses have the form {"status":{"code","msg"},"data":{...}}; each part is
					// read as a string and parsed again as its own object.
					JSONObject jsonobject = new JSONObject(jsonObject.getString("status"));
					int code = jsonobject.getInt("code");// 0表示成功
					if (code == 0) {
						JSONObject jsonobject2 = new JSONObject(jsonObject.getString("data"));
						String cartcount = jsonobject2.getString("cartcount");
						// A count of "0" hides the badge instead of showing zero; any other value
						// makes it visible.
						if (cartcount.equals("0")) {
							num_tv_car.setVisibility(View.GONE);
							num_tv_car.setText(cartcount);
						} else {
							num_tv_car.setVisibility(View.VISIBLE);
							num_tv_car.setText(cartcount);
						}
					} else {
						// Any non-zero code is treated as a lost login: LoginActivity opens with
						// shop=1 and this page closes.
						String msg2 = jsonobject.getString("msg");
						Intent it7 = new Intent(Productdetails.this, LoginActivity.class);
						it7.putExtra("shop", 1);
						startActivity(it7);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			}

		});

	}

	private void saveche() {
		RequestParams params = new RequestParams();
		params.put("id", id);
		// Always adds one unit, whatever the value of num. On code 0 the badge is forced visible
		// with the returned total; other codes and network failures change nothing.
		params.put("count", 1);
		params.put("token", Constants.gettoken(Productdetails.this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop-backend.example/api.php/User/addCart", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.e("33333", new String(responseBody));
				String str = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					JSONObject jsonobject = new JSONObject(jsonObject.getString("status"));
					int code = jsonobject.getInt("code");// 0表示成功
					if (code == 0) {
						JSONObject jsonobject2 = new JSONObject(jsonObject.getString("data"));
						String cartcount = jsonobject2.getString("cartcount");
						num_tv_car.setVisibility(View.VISIBLE);
						num_tv_car.setText(cartcount);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			}

		});

	}

	// 提交订单
	private void loaddingdan(String dizhiid, String id2, int i) {
		Log.e("ssssss", dizhiid);
		Log.e("id", id2);
		Log.e("count", i + "");
		newpwd = DBSharedPreferences.getPreferences().init(Productdetails.this).GetResultString("pay_password", "");
		// Only the literal text "null" opens the set-password prompt. Any other stored value,
		// including the empty default, goes on to submit the order.
		if (newpwd.equals("null")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(Productdetails.this);
			builder.setTitle("提示");
			builder.setMessage("你还未设置支付密码");
			builder.setPositiveButton("现在去设置", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Intent intent = new Intent(Productdetails.this, SetPayPwdActivity.class);
					startActivity(intent);
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		} else {
			RequestParams params = new RequestParams();
			params.put("id", id2);
			// Payment type is fixed at 1, and dizhiid is only logged, not sent.
			params.put("count", i);
			params.put("payment", 1);
			params.put("token", Constants.gettoken(Productdetails.this));
			AsyncHttpClient client = new AsyncHttpClient();
			client.post("https://api.shop-backend.example/api.php/Order/nowSubmitOrder", params, new AsyncHttpResponseHandler() {
				String payprice;

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					Log.e("33333", new String(responseBody));
					String str = new String(responseBody);
					try {
						JSONObject jsonObject = new JSONObject(new String(responseBody));
						JSONObject jsonobject = new JSONObject(jsonObject.getString("status"));
						int code = jsonobject.getInt("code");// 0表示成功
						if (code == 0) {
							JSONObject jsonobject2 = new JSONObject(jsonObject.getString("data"));
							JSONObject jsonobject3 = new JSONObject(jsonobject2.getString("order"));
							// The order id is kept for pay_for, and the password sheet slides in
							// from the bottom, so the password is asked for only after the server
							// has created the order.
							dingid = jsonobject3.getString("id");
							payprice = jsonobject2.getString("payprice");
							ll_popup.startAnimation(AnimationUtils.loadAnimation(Productdetails.this, R.anim.activity_translate_in));
							pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
						} else {
							// A rejected order shows the server's message, and no popup appears.
							String msg = jsonobject.getString("msg");
							Toast.makeText(Productdetails.this, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				}

			});
		}

	}

	/**
	 * Posts the entered digits together with dingid and the token. Code 0 shows a success dialog
	 * and code 10000 an insufficient-balance dialog; tapping the image in either one closes the
	 * page. Other codes show the server's msg as a toast.
	 */
	private void pay_for(String strPassword) {
		Log.e("pay_password", "id" + dingid);
		RequestParams params = new RequestParams();
		params.put("pay_password", strPassword);
		params.put("id", dingid);
		params.put("token", Constants.gettoken(Productdetails.this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop-backend.example/api.php/Order/Pay", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.e("33333", new String(responseBody));
				String str = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					JSONObject jsonobject = new JSONObject(jsonObject.getString("status"));
					int code = jsonobject.getInt("code");// 0表示成功
					if (code == 0) {
						// Three font-tagged fragments are joined so that the middle phrase, naming
						// the coupon section, uses the accent colour; each colour is the int
						// returned by getColor.
						String tishi = "<font color='" + getResources().getColor(R.color.black) + "'>支付成功!请到</font>";
						String fabutishi = "<font color='" + getResources().getColor(R.color.main_bg2) + "'>我的卡券</font>";
						String remenhuodong = "<font color='" + getResources().getColor(R.color.black) + "'>中查看</font>";
						String infodialog = tishi + fabutishi + remenhuodong;
						final AlertDialog3 dialog = new AlertDialog3(Productdetails.this);
						dialog.builder().setTitle("").setMsg(Html.fromHtml(infodialog)).setImag(R.drawable.payok).setimgebtn(new OnClickListener() {

							@Override
							public void onClick(View v) {
								finish();
							}
						}).show();
					} else if (code == 10000) {
						final AlertDialog3 dialog = new AlertDialog3(Productdetails.this);
						dialog.builder().setTitle("").setMsg("余额不足！").setImag(R.drawable.jint).setimgebtn(new OnClickListener() {

							@Override
							public void onClick(View v) {
								finish();
							}
						}).show();
					} else {
						String msg = jsonobject.getString("msg");
						Toast.makeText(Productdetails.this, msg, Toast.LENGTH_SHORT).show();
					}
					// Reached after every status branch, but a JSONException skips it, leaving the
					// popup shown.
					pop.dismiss();
					ll_popup.clearAnimation();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// On a transport failure the outcome of the payment is unknown, so the sheet
				// closes and the user is told to check the order later rather than retry.
				pop.dismiss();
				ll_popup.clearAnimation();
				Toast.makeText(Productdetails.this, "网络异常，支付结果未知，请稍后查看订单", Toast.LENGTH_LONG).show();
			}

		});

	}

	private void init() {

		// Built once per activity; loaddingdan and pay_for only show or dismiss this same
		// instance.
		pop = new PopupWindow(Productdetails.this);

		View view = getLayoutInflater().inflate(R.layout.pop_layout_zhifu, null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// Lets the soft keyboard open and resizes the popup, so the password field stays visible.
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		final PasswordView pwdView = (PasswordView) view.findViewById(R.id.pwd_view);

		// Tapping the surrounding area only hides the sheet, while the cancel icon also finishes
		// the activity.
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		pwdView.getCancelImageView().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				finish();
			}
		});
		pwdView.setOnFinishInput(new OnPasswordInputFinish() {
			@Override
			public void inputFinish() {
				// 加盐后取MD5，与本地保存的支付密码比对
				String Password = "fuck" + pwdView.getStrPassword() + "fuck";
				Password = MD5Encryption.toMD5(Password);

				// The raw entry is sent to the server only after it matches locally. A mismatch
				// leaves the sheet open, so the user can type again.
				if (Password.equals(newpwd)) {
					pay_for(pwdView.getStrPassword());
				} else {
					Toast.makeText(Productdetails.this, "支付密码错误", Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	/**
	 * The parameter shadows the field; onClick passes the field itself, so both hold the same
	 * product id.
	 */
	private void kucun(String id) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("token", Constants.gettoken(Productdetails.this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.shop-backend.example/api.php/User/checkGoodNum", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.e("库存量", new String(responseBody));
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					JSONObject jsonobject = new JSONObject(jsonObject.getString("status"));
					int code = jsonobject.getInt("code");// 0表示成功
					if (code == 0) {
						saveche();
					} else {
						String msg = jsonobject.getString("msg");
						Toast.makeText(Productdetails.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			}

		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared quantity, so a later product page does not inherit this page's count.
		num=1;
	}

}
