/*
 * Shows a purchase web page for a report item and runs the order-and-pay flow behind its buy
 * button. The buy button opens a bottom popup where the user picks a payment type and sees the
 * price and balance. That popup's pay button first gets a location fix, then posts an order
 * carrying the location and type. The payment code in the server's reply picks the next step: a
 * balance check, the password popup, or a direct pay call. pay_for either finishes a balance
 * payment with a result or hands off to an external payment component. The static paySucceeded
 * flag links those external flows back: onResume closes the page once it is 1.
 */
package com.beltevan.chezuobiao_yh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bestpay.app.PaymentTask;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.bean.NutApp;
import com.beltevan.chezuobiao_yh.encryption.MD5Encryption;
import com.beltevan.chezuobiao_yh.util.AliPayUtils2;
import com.beltevan.chezuobiao_yh.view.AlertDialog6;
import com.beltevan.chezuobiao_yh.view.OnPasswordInputFinish;
import com.beltevan.chezuobiao_yh.view.PasswordView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboyeBuy extends BaseActivity implements View.OnClickListener {

	private View parentView;
	/**
	 * Payment-type popup built in init(); pay_for dismisses it after any reply it can parse.
	 */
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private LinearLayout ll_popup2;
	/**
	 * Password popup built in init2(). It is shown by getMoney or loaddingdan, and only when a pay
	 * password is set.
	 */
	private PopupWindow pop2;
	WebView wv;
	String str;
	private LocationClient mLocationClient = null;
	String lat;
	String lng;
	String area;
	String city;
	String location;
	String dingid;
	/**
	 * Sent as "payment" to addOrder: 3 for pop_yuee, 1 for pop_zhifubao, 2 for pop_weixin and 5
	 * for pop_yizhifu. It is reset to 3 each time the buy button opens the popup.
	 */
	int type = 3;
	ImageView cb1;
	ImageView cb2;
	ImageView cb3;
	ImageView cb5;
	TextView zhyy;
	TextView tll;
	// Set to 1 once a payment reports success; onResume then closes the page
	public static int paySucceeded = 0;
	String baobiao_id;
	String money;
	String payment;
	/**
	 * Stored password hash read in onCreate. The text "null" is treated as no password set, and
	 * any other value is compared with the hash of the entered digits.
	 */
	String newpwd;
	TextView title;
	RelativeLayout back;
	String titles;
	ProgressDialog pd;
	/**
	 * Intent extra. When it is 1, success is reported by a broadcast with action "boo"; otherwise
	 * it is reported by setResult(2) with extra ssss=OK.
	 */
	int style = 0;
	String recordType;
	TextView webbuy;
	String buttonName;
	TextView title_text;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.weiboyebuy, null);
		setContentView(parentView);
		// Reset here so a 1 left over from an earlier purchase does not close this page on its
		// first onResume.
		paySucceeded = 0;
		newpwd = DBSharedPreferences.getPreferences()
				.init(WeiboyeBuy.this)
				.GetResultString("pay_password", "");
		str = getIntent().getStringExtra("commids");
		titles = getIntent().getStringExtra("title");
		baobiao_id = getIntent().getStringExtra("baobiao_id");
		city = getIntent().getStringExtra("city");
		area = getIntent().getStringExtra("area");
		lat = getIntent().getStringExtra("lat");
		lng = getIntent().getStringExtra("lng");
		location = getIntent().getStringExtra("location");
		recordType = getIntent().getStringExtra("recordType");
		style = getIntent().getIntExtra("style", 0);
		buttonName = getIntent().getStringExtra("button_name");
		initView();
		init();
		init2();
		// getXianjin's callback writes into zhyy, so it runs only after init has looked up that
		// view. getPrice is called inside init just after tll is found, for the same reason.
		getXianjin();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs when the user comes back from an external payment screen. A success
		// flag set during that time closes the page here, with the same result routing as style
		// describes.
		if (paySucceeded == 1) {
			if (style == 1) {
				Intent it=new Intent();
				it.putExtra("ssss", "OK");
				it.setAction("boo");
				sendBroadcast(it);
			}else {
				Intent it=new Intent();
				it.putExtra("ssss", "OK");
				setResult(2, it);
			}
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only replies to request code 1000 that carry data are handled. Only RESULT_OK sets
		// paySucceeded. The default branch shows a success toast without setting the flag, so the
		// page stays open in that case.
		if (requestCode == 1000 && data != null) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				paySucceeded = 1;
				showToast("支付成功");
				break;
			case Activity.RESULT_CANCELED:
				showToast("取消支付");
				break;
			case 1:
				showToast("支付失败");
				break;
			case 512:
				showToast("支付失败");
				break;
			default:
				showToast("支付成功");
				break;
			}
		}
	}

	@Override
	protected void initView() {
		title = (TextView) findViewById(R.id.title_text);
		title.setText(titles);
		wv = (WebView) findViewById(R.id.webviewbuy);
		wv.loadUrl(new String(str));
		// MyWebViewClient keeps every followed link inside this WebView and drives the loading
		// dialog.
		wv.setWebViewClient(new WeiboyeBuy.MyWebViewClient());
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setSupportMultipleWindows(true);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webbuy = (TextView) findViewById(R.id.webbuy);
		webbuy.setClickable(true);
		webbuy.setOnClickListener(this);
		webbuy.setText(buttonName);
		back = (RelativeLayout) findViewById(R.id.weiboyebuy_title);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void init() {
		pop = new PopupWindow(this);
		View view = this.getLayoutInflater().inflate(
				R.layout.item_wtbb_popupwindows, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable together with setOutsideTouchable lets a tap outside the popup
		// dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop.setContentView(view);
		cb1 = (ImageView) view.findViewById(R.id.pop_yuee);
		cb2 = (ImageView) view.findViewById(R.id.pop_zhifubao);
		cb3 = (ImageView) view.findViewById(R.id.pop_weixin);
		cb5 = (ImageView) view.findViewById(R.id.pop_yizhifu);
		cb1.setOnClickListener(this);
		cb2.setOnClickListener(this);
		cb3.setOnClickListener(this);
		cb5.setOnClickListener(this);
		tll = (TextView) view.findViewById(R.id.toomoney);
		getPrice();
		zhyy = (TextView) view.findViewById(R.id.zhyy);
		ImageView close = (ImageView) view.findViewById(R.id.closes);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		Button button = (Button) view.findViewById(R.id.pop_fukuan);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An order is placed only after onReceiveLocation receives a non-null fix, so the
				// progress dialog stays up until one arrives.
				Dingwei();
			}
		});
	}

	private void init2() {
		pop2 = new PopupWindow(this);
		View view = this.getLayoutInflater().inflate(
				R.layout.pop_layout_zhifu, null);
		ll_popup2 = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop2.setWidth(LayoutParams.MATCH_PARENT);
		pop2.setHeight(LayoutParams.WRAP_CONTENT);
		pop2.setBackgroundDrawable(new BitmapDrawable());
		pop2.setFocusable(true);
		pop2.setOutsideTouchable(true);
		pop2.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pop2.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop2.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop2.dismiss();
				ll_popup2.clearAnimation();
			}
		});
		final PasswordView pwdView = (PasswordView) view
				.findViewById(R.id.pwd_view);
		pwdView.getCancelImageView().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pop2.dismiss();
						ll_popup2.clearAnimation();
					}
				});
		pwdView.setOnFinishInput(new OnPasswordInputFinish() {

			@Override
			public void inputFinish() {
				// The entered digits are wrapped with a fixed prefix and suffix, MD5-hashed and
				// compared with newpwd. On a match, the plain digits go to pay_for as pay_pass.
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
	 * Posts the token to the balance endpoint. When status.code is 0, zhyy shows the data value as
	 * "(amount元)"; a failure or another code leaves the text unchanged.
	 */
	private void getXianjin() {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.paysite.example/api.php/User/balance", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String string = new String(arg2);
							JSONObject subObj = new JSONObject(string);
							// status is read as a string and parsed again as its own object. This
							// works whether the server sends it as a nested object or as JSON
							// text.
							int code = new JSONObject(subObj
									.getString("status"))
									.getInt("code");
							if (code == 0) {
								String obj = subObj.getString("data");
								zhyy.setText("(" + obj + "元)");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
					}
				});

	}

	/**
	 * Shows the report price from baoBiaoDetail as "￥price" without checking status. Parse errors
	 * and failures leave tll unchanged.
	 */
	public void getPrice() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("baobiao_id", baobiao_id);
		params.put("token", Constants.gettoken(this));
		client.post("https://api.paysite.example/api.php/Coordinate/baoBiaoDetail", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject subobj = new JSONObject(string);
							JSONObject subs = new JSONObject(
									subobj.getString("data"));
							tll.setText("￥" + subs.getString("price"));
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pop_yuee:
			type = 3;
			cb1.setImageResource(R.drawable.popxuanz);
			cb2.setImageResource(R.drawable.popwxz);
			cb3.setImageResource(R.drawable.popwxz);
			cb5.setImageResource(R.drawable.popwxz);
			break;
		case R.id.pop_zhifubao:
			type = 1;
			cb2.setImageResource(R.drawable.popxuanz);
			cb1.setImageResource(R.drawable.popwxz);
			cb3.setImageResource(R.drawable.popwxz);
			cb5.setImageResource(R.drawable.popwxz);
			break;
		case R.id.pop_weixin:
			type = 2;
			cb3.setImageResource(R.drawable.popxuanz);
			cb1.setImageResource(R.drawable.popwxz);
			cb2.setImageResource(R.drawable.popwxz);
			cb5.setImageResource(R.drawable.popwxz);
			break;
		case R.id.pop_yizhifu:
			type = 5;
			cb5.setImageResource(R.drawable.popxuanz);
			cb1.setImageResource(R.drawable.popwxz);
			cb2.setImageResource(R.drawable.popwxz);
			cb3.setImageResource(R.drawable.popwxz);
			break;
		case R.id.webbuy:
			// A user who is not logged in is sent to LoginActivity. MainActivity.index is set to
			// 2, NutApp's exit is called and this page finishes.
			if (!DBSharedPreferences.getPreferences().init(WeiboyeBuy.this).GetResultBoolean("isLogin", false)) {
				startActivity(new Intent(WeiboyeBuy.this, LoginActivity.class));
				MainActivity.index=2;
				NutApp.getDBcApplication().exit();
				finish();
			}
			type = 3;
			cb1.setImageResource(R.drawable.popxuanz);
			cb2.setImageResource(R.drawable.popwxz);
			cb3.setImageResource(R.drawable.popwxz);
			cb5.setImageResource(R.drawable.popwxz);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.activity_translate_in));
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the account capital and compares it with the order total prString. It shows
	 * AlertDialog6 when the balance is too low; otherwise it checks for a pay password and opens
	 * the password popup.
	 */
	private void getMoney(final String prString) {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.paysite.example/api.php/user/capital", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String str = new String(arg2);
							JSONObject json = new JSONObject(str);
							int code = new JSONObject(json
									.getString("status")).getInt("code");
							if (code == 0) {
								String data = json.getString("data");
								double money = Double.parseDouble(data);
								double prc = Double.parseDouble(prString);
								// Both amounts are truncated toward zero before comparing. Price
								// 9.9 with balance 9.5 gives 9 against 9, which is not greater, so
								// the password popup opens. Price 10.2 with balance 9.9 gives 10 >
								// 9, so AlertDialog6 is shown instead.
								int moneys = (int) money;
								int prcs = (int) prc;
								if (prcs > moneys) {
									AlertDialog6 dialog = new AlertDialog6(
											WeiboyeBuy.this);
									dialog.builder().setCancelable(true)
											.setbat().setText().show();
								} else {
									// Same no-password check as loaddingdan. It offers
									// SetPayPwdActivity and returns without showing pop2.
									if (newpwd.equals("null")) {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												WeiboyeBuy.this);
										builder.setTitle("提示");
										builder.setMessage("你还未设置支付密码");
										builder.setPositiveButton("现在去设置",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														startActivity(new Intent(
																WeiboyeBuy.this,
																SetPayPwdActivity.class));
													}
												});
										builder.setNegativeButton("取消", null);
										builder.create().show();
										return;
									}
									ll_popup2.startAnimation(AnimationUtils
											.loadAnimation(WeiboyeBuy.this,
													R.anim.activity_translate_in));
									pop2.showAtLocation(parentView,
											Gravity.BOTTOM, 0, 0);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Each call makes a new LocationClient with high accuracy, bd09ll coordinates and address
	 * lookup. The listener uses the address to build the location text sent with the order.
	 */
	private void Dingwei() {
		createDialog("刷新当前位置...");
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		// 配置定位SDK参数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setOpenGps(true);
		option.setIsNeedAddress(true);// 是否需要地址信息
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		mLocationClient.setLocOption(option);
		// 注册监听函数
		mLocationClient.registerLocationListener(new MyHYWTLocationListener());
		mLocationClient.start();
	}

	/**
	 * On the first non-null fix, the listener saves lat and lng to preferences and rebuilds city,
	 * area and location. It then unregisters and stops the client, so loaddingdan runs once per
	 * Dingwei call. A null fix does nothing and leaves the dialog showing.
	 */
	public class MyHYWTLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 非空判断
			if (location != null) {
				lat = "" + location.getLatitude();
				lng = "" + location.getLongitude();
				DBSharedPreferences.getPreferences().init(WeiboyeBuy.this)
						.SaveResultString("lat", "" + lat);
				DBSharedPreferences.getPreferences().init(WeiboyeBuy.this)
						.SaveResultString("lng", "" + lng);
				// 根据经纬度反查地址
				try {
					// Address lookups are wrapped so a throw here still lets the order go out,
					// keeping whatever city, area and location were already set.
					city = location.getCity();// 城市
					area = location.getDistrict(); // 区县
					// The qualifier is needed because the parameter named location hides the field
					// of the same name.
					WeiboyeBuy.this.location = city + area + location.getStreet()
							+ location.getStreetNumber();
				} catch (Exception e) {
				}
				try {
					mLocationClient.unRegisterLocationListener(this);
					mLocationClient.stop();
					loaddingdan();
				} catch (Exception e) {
					// If stopping the client or starting the order throws, the progress dialog is
					// closed here. Otherwise loaddingdan's callbacks close it.
					disDialog();
					if (e != null) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// 下单
	private void loaddingdan() {
		Log.e("TYPE", lat + lng);
		RequestParams params = new RequestParams();
		params.put("area", area);
		params.put("city", city);
		params.put("lat", lat);
		params.put("lng", lng);
		// The selected type goes out as "payment", while recordType from the intent goes out as
		// "type".
		params.put("payment", type);
		params.put("location", location);
		params.put("type", recordType);
		params.put("baobiao_id", baobiao_id);
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.paysite.example/api.php/Coordinate/addOrder", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						disDialog();
						JSONObject json;
						try {
							json = new JSONObject(new String(arg2));
							JSONObject status = new JSONObject(json.getString("status"));
							int code = status.getInt("code");
							if (code == 0) {
								JSONObject objs = new JSONObject(json.getString("data"));
								// sn is kept in dingid for pay_for. The server's payment code
								// decides the next step: "4" checks the balance against
								// totalprice, "3" asks for the password, and any other code calls
								// pay_for with an empty password.
								dingid = objs.getString("sn");
								money = objs.getString("totalprice");
								payment = objs.getString("payment");
								if (payment.equals("4")) {
									getMoney(money);
								} else if (payment.equals("3")) {
									if (newpwd.equals("null")) {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												WeiboyeBuy.this);
										builder.setTitle("提示");
										builder.setMessage("你还未设置支付密码");
										builder.setPositiveButton("现在去设置",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														startActivity(new Intent(
																WeiboyeBuy.this,
																SetPayPwdActivity.class));
													}
												});
										builder.setNegativeButton("取消", null);
										builder.create().show();
										return;
									}
									ll_popup2.startAnimation(AnimationUtils
											.loadAnimation(WeiboyeBuy.this,
													R.anim.activity_translate_in));
									pop2.showAtLocation(parentView,
											Gravity.BOTTOM, 0, 0);
								} else {
									pay_for("");
								}
								// This toast follows every branch except the early return taken
								// when no pay password is set.
								showToast("订单提交成功");
							} else {
								showToast(status.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						disDialog();
					}
				});
	}

	private void pay_for(final String payPassword) {
		RequestParams params = new RequestParams();
		// pay_pass is sent only for payment codes 3 and 4; other codes send just sn and token.
		if (payment.equals("3") || payment.equals("4")) {
			params.put("pay_pass", payPassword);
		}
		params.put("sn", dingid);
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.paysite.example/api.php/Coordinate/pay", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						JSONObject json;
						try {
							json = new JSONObject(new String(arg2));
							JSONObject status = new JSONObject(
									json.getString("status"));
							int code = status.getInt("code");
							// For code 0, the action depends on payment. Code 1 hands orderStr to
							// AliPayUtils2, 2 builds a WeChat request, 3 and 4 are finished here,
							// and 5 hands orderStr to PaymentTask. Code 10000 shows the server
							// message; other codes show nothing.
							if (code == 0) {
								if (payment.equals("1")) {
									JSONObject data = new JSONObject(
											json.getString("data"));
									String orderStr = data.getString("orderStr");
									AliPayUtils2 pay = new AliPayUtils2(
											WeiboyeBuy.this, "", "", "", "", 2,style);
									pay.payV2S(orderStr);
								} else if (payment.equals("2")) {
									showToast("正在调起微信支付...");
									com.alibaba.fastjson.JSONObject objs = com.alibaba.fastjson.JSONObject
											.parseObject(json.getString("data"));
									postPayS(objs.getString("appid"),
											objs.getString("mch_id"),
											objs.getString("prepay_id"),
											objs.getString("nonce_str"),
											objs.getString("timestamp"),
											objs.getString("sign"));
								} else if (payment.equals("3")) {
									showToast("支付成功");
									// Unlike onResume, style 1 here both sets the result and sends
									// the "boo" broadcast before finishing.
									if (style == 1) {
										Intent it=new Intent();
										it.putExtra("ssss", "OK");
										it.setAction("boo");
										WeiboyeBuy.this.setResult(2, it);
										sendBroadcast(it);
										finish();
									} else {
										Intent it=new Intent();
										it.putExtra("ssss", "OK");
										WeiboyeBuy.this.setResult(2, it);
										finish();
									}
								} else if (payment.equals("4")) {
									showToast("支付成功");
									if (style == 1) {
										Intent it=new Intent();
										it.putExtra("ssss", "OK");
										it.setAction("boo");
										WeiboyeBuy.this.setResult(2, it);
										sendBroadcast(it);
										finish();
									} else {
										Intent it=new Intent();
										it.putExtra("ssss", "OK");
										WeiboyeBuy.this.setResult(2, it);
										finish();
									}
								}else if (payment.equals("5")) {
									showToast("正在调起翼支付...");
									com.alibaba.fastjson.JSONObject objs = com.alibaba.fastjson.JSONObject
											.parseObject(json.getString("data"));
									PaymentTask mPaymentTask = new PaymentTask(WeiboyeBuy.this);
									mPaymentTask.pay(objs.getString("orderStr"));
								}
							} else if (code == 10000) {
								showToast(status.getString("msg"));
							}
							// Runs after any reply that parses, success or not. A JSONException
							// skips it and leaves the popup open.
							pop.dismiss();
							ll_popup.clearAnimation();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
					}
				});
	}

	public void postPayS(String appId, String partnerId, String prepayId,
			String genNonceStr, String timeStamp, String sign) {
		// The app id is registered before sending. sendReq only hands the request over, and no
		// reply is handled in this class.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, appId);
		msgApi.registerApp(appId);
		PayReq request = new PayReq();
		request.appId = appId;
		request.partnerId = partnerId;
		request.prepayId = prepayId;
		// Fixed package value. The remaining fields come unchanged from the pay endpoint's data,
		// where the server has already signed them.
		request.packageValue = "Sign=WXPay";
		request.nonceStr = genNonceStr;
		request.timeStamp = timeStamp;
		request.sign = sign;
		msgApi.sendReq(request);
	}

	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every clicked link in the same view, and returning true stops the system from
			// opening it elsewhere.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// pd is created only once. After the first page finishes, later page starts see it as
			// non-null and do not show it again, while onPageFinished keeps dismissing it.
			if (pd == null) {
				pd = ProgressDialog.show(WeiboyeBuy.this, "", "加载中。。。");
				pd.show();
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (pd != null) {
				pd.dismiss();
			}
			super.onPageFinished(view, url);
		}
	}
}
