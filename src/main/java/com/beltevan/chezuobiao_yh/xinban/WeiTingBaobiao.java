/*
 * Sells a parking protection package (a Baobiao item) and records a stop location. On creation it
 * loads a banner, an HTML description, the user's balance, the package list and a tip about
 * subsidy vouchers, each by its own asynchronous POST. Both main buttons first refresh the
 * position through a Baidu LocationClient. The listener then either reports a plain stop (StopCar)
 * or starts a purchase (BuyBaobiao). A purchase creates an order in loaddingdan, then pays in
 * pay_for through the password popup, a balance check or a payment SDK. Fields such as type, poz,
 * ischebi, payment and dingid carry the choices between these asynchronous steps. The style extra
 * decides how the outcome is reported to the caller.
 */
package com.beltevan.chezuobiao_yh.xinban;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.bestpay.app.PaymentTask;
import com.beltevan.chezuobiao_yh.BaseActivity;
import com.beltevan.chezuobiao_yh.MainActivity;
import com.beltevan.chezuobiao_yh.MyCard;
import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.SetPayPwdActivity;
import com.beltevan.chezuobiao_yh.Weiboye;
import com.beltevan.chezuobiao_yh.WeiboyeBuy;
import com.beltevan.chezuobiao_yh.adapteer.WtbbAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.bean.MD5;
import com.beltevan.chezuobiao_yh.encryption.MD5Encryption;
import com.beltevan.chezuobiao_yh.entity.Baobiao;
import com.beltevan.chezuobiao_yh.util.AliPayUtils2;
import com.beltevan.chezuobiao_yh.view.AlertDialog6;
import com.beltevan.chezuobiao_yh.view.OnPasswordInputFinish;
import com.beltevan.chezuobiao_yh.view.PasswordView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiTingBaobiao extends BaseActivity {
	/**
	 * Shares mlist with this screen; setPoz marks which row is drawn as selected.
	 */
	WtbbAdapter adapter;
	WebView wv;
	private PopupWindow pop = null;
	private View parentView;
	private Button btn1, btn2;
	LinearLayout back;
	/**
	 * The same list object is handed to the adapter, so rows added by getmuli appear after
	 * notifyDataSetChanged without creating a new adapter.
	 */
	List<Baobiao> mlist;
	ListView listView;
	private LinearLayout ll_popup, ll_popup2;
	private PopupWindow pop2;
	ImageView cb1, cb2, cb3, cb5;
	/**
	 * Payment method code sent as "payment" when the order is created: 3 by default and for the
	 * balance icon, 1, 2 and 5 for the other popup icons, 4 when the chosen package has paytype
	 * "1".
	 */
	int type = 3;
	private TextView chakan, conte_id;
	/**
	 * Index into mlist of the chosen package; it starts at 0, which matches the first row whose
	 * price getmuli writes into tll.
	 */
	int poz;
	/**
	 * Order number ("sn") returned by addOrder; pay_for sends it back to identify the order.
	 */
	private String dingid;
	String money;
	TextView tll,zhyy;
	/**
	 * The location fields start as intent extras and are overwritten by the location listener
	 * before being posted. newpwd holds the stored password digest, and the literal text "null" is
	 * treated as no password set.
	 */
	private String province, city, area, lat, lng, location, recordType,
			newpwd;
	/**
	 * Payment code echoed by the server in the addOrder response; pay_for branches on this value,
	 * not on the local type field.
	 */
	String payment;
	/**
	 * True when the selected package has paytype "1"; BuyBaobiao then orders at once with type 4
	 * instead of opening the method popup.
	 */
	boolean ischebi = false;
	String hui = "https://api.parkapp.example/"
			+ "api/StopRecordOrder/stop_record_notify_url";
	/**
	 * Replaced on every Dingwei call; the previous client is stopped first so that two clients
	 * never deliver locations together.
	 */
	private LocationClient mLocationClient = null;
	// 1 once a payment has succeeded; checked in onResume
	public static int a;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Banner image options: disk caching only, decoded at ARGB_8888 and downsampled by powers of
	 * two to limit memory.
	 */
	DisplayImageOptions gridViewoptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.showImageOnFail(R.drawable.ic_error).cacheInMemory(false)
			.cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	/**
	 * Intent extra, 0 when absent: 1 reports by broadcasting action "boo", 2 opens MainActivity,
	 * and any other value uses setResult(2).
	 */
	int style;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// parentView is kept because both popups are shown with showAtLocation anchored to it.
		parentView = getLayoutInflater().inflate(R.layout.activity_wtbb, null);
		setContentView(parentView);
		// a is static, so it outlives earlier instances; without this reset a value of 1 left by a
		// previous payment would make onResume finish this screen at once.
		a = 0;
		// Read only here; a password set later is not seen by this instance until it is created
		// again.
		newpwd = DBSharedPreferences.getPreferences().init(this)
				.GetResultString("pay_password", "");
		area = getIntent().getStringExtra("area");
		city = getIntent().getStringExtra("city");
		lat = getIntent().getStringExtra("lat");
		lng = getIntent().getStringExtra("lng");
		style = getIntent().getIntExtra("style", 0);
		location = getIntent().getStringExtra("location");
		recordType = getIntent().getStringExtra("recordType");
		// initView must run first because the network callbacks started afterwards write into
		// views it creates, such as zhyy in the payment popup.
		initView();
		getguanggao();
		gethtml();
		getXianjin();
	}

	/**
	 * Fetches banner settings. With is_popup "1" it shows the image and picks its click target
	 * from "jump"; otherwise the banner is hidden.
	 */
	private void getguanggao() {
		final RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.parkapp.example/" + "api.php/User/BaobiaoBanner", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String strA = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							JSONObject js = new JSONObject(
									jsonObject.getString("status"));
							int code = js.getInt("code");
							if (code == 0) {
								JSONObject jsonObject3 = new JSONObject(
										jsonObject.getString("data"));
								final String image = jsonObject3
										.getString("image");
								String is_popup = jsonObject3
										.getString("is_popup");
								final String title = jsonObject3
										.getString("title");
								final String jump = jsonObject3
										.getString("jump");
								final String baobiao_id = jsonObject3
										.getString("baobiao_id");
								final String button_name = jsonObject3
										.getString("button_name");
								ImageView imageView = (ImageView) findViewById(R.id.banner);
								if (!is_popup.equals("1")) {
									imageView.setVisibility(View.GONE);
								} else {
									imageLoader.displayImage(image, imageView,
											gridViewoptions, null);
									// "h5" opens a web page, and "buy_baobiao" opens a purchase
									// page that receives this screen's location and style extras.
									// Any other jump value leaves the image shown with no click
									// action.
									if (jump.equals("h5")) {
										imageView
												.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														Intent yujing = new Intent(
																WeiTingBaobiao.this,
																Weiboye.class);
														yujing.putExtra(
																"commids",
																"https://api.parkapp.example/"
																		+ "api.php/Home/baobiaoBanner");
														yujing.putExtra("title",
																title);
														startActivity(yujing);
													}
												});
									} else if (jump.equals("buy_baobiao")) {
										imageView
												.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														Intent WebPageBuy = new Intent(
																WeiTingBaobiao.this,
																WeiboyeBuy.class);
														WebPageBuy
																.putExtra(
																		"commids",
																		"https://api.parkapp.example/"
																				+ "api.php/Home/baobiaoBanner");
														WebPageBuy.putExtra(
																"title", title);
														WebPageBuy.putExtra(
																"baobiao_id",
																baobiao_id);
														WebPageBuy.putExtra(
																"city", city);
														WebPageBuy.putExtra(
																"area", area);
														WebPageBuy.putExtra(
																"lat", lat);
														WebPageBuy.putExtra(
																"lng", lng);
														WebPageBuy.putExtra(
																"location",
																location);
														WebPageBuy
																.putExtra(
																		"button_name",
																		button_name);
														WebPageBuy.putExtra(
																"recordType",
																recordType);
														WebPageBuy.putExtra(
																"style", style);
														// Request code 2. A child that finishes with result
														// code 2 is forwarded by onActivityResult, which
														// checks the result code before the request code.
														startActivityForResult(
																WebPageBuy, 2);
													}
												});
									}
								}
							}

						} catch (JSONException e) {
							if (e != null) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Fetches the account balance and shows it in the payment popup's zhyy label as "(amount元)";
	 * failures leave the label unchanged.
	 */
	private void getXianjin() {
		final RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.parkapp.example/" + "api.php/User/balance", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e("33333", new String(responseBody));
						String strA = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							JSONObject js = new JSONObject(
									jsonObject.getString("status"));
							int code = js.getInt("code");
							if (code == 0) {
								String data = jsonObject.getString("data");
								zhyy.setText("("+data+"元)");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Loads an about page with id 21 as raw HTML. The base URL lets relative links and images in
	 * that HTML resolve against the API host.
	 */
	private void gethtml() {
		final RequestParams params = new RequestParams();
		params.put("id", 21);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.parkapp.example/" + "api.php/Home/about", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e("33333", new String(responseBody));
						String strA = new String(responseBody);
						wv.loadDataWithBaseURL("https://api.parkapp.example/", strA,
								"text/html", "UTF-8", "https://api.parkapp.example/");
						wv.getSettings().setLayoutAlgorithm(
								WebSettings.LayoutAlgorithm.NORMAL);
						wv.getSettings().setDefaultTextEncodingName("utf-8");
					}
				});
	}

	/**
	 * After a payment SDK returns RESULT_OK, onActivityResult sets a to 1, and this method then
	 * reports success according to style.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (a == 1) {
			if (style == 1) {
				Intent it = new Intent();
				it.putExtra("ssss", "OK");
				it.setAction("boo");
				sendBroadcast(it);
			}else if(style == 2){
				// For style 2 the screen is not finished; the return skips finish() and only
				// MainActivity is started on top.
				Intent it = new Intent(WeiTingBaobiao.this, MainActivity.class);
				it.putExtra("main", 3);
				it.putExtra("type", "1");
				startActivity(it);
				return;
			}  else {
				Intent it = new Intent();
				it.putExtra("ssss", "OK");
				setResult(2, it);
			}
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Result code 2 is handled for any request code, so a purchase completed in WeiboyeBuy is
		 // passed straight back to this screen's caller.
		 if(resultCode == 2){
			 Intent it = new Intent();
	        	it.putExtra("ssss", data.getStringExtra("ssss"));
	        	setResult(2, it);
	        	finish();
		 }else
		if (requestCode == 1000) {
			// Request code 1000 carries a payment result. Only RESULT_OK sets a, so onResume
			// finishes the screen only then; the other codes just show a toast.
			if (data != null) {
				switch (resultCode) {
				case Activity.RESULT_OK:
					a = 1;
					showToast("支付成功");
					break;
				case Activity.RESULT_CANCELED:
					// 取消支付的结果
					showToast("取消支付");
					break;
				case 1:
					// 支付失败
					showToast("支付失败");
					break;
				case 512:
					showToast("支付失败");
					break;
				// Codes not listed above show the success toast but leave a at 0, so the screen
				// stays open.
				default:
					showToast("支付成功");
					break;
				}
			}
		}
	}

	/**
	 * Binds views, configures the WebView, wires clicks and builds both popups before starting the
	 * list and tip requests.
	 */
	@Override
	protected void initView() {
		super.initView();
		conte_id = (TextView) findViewById(R.id.conte_id);
		btn1 = (Button) findViewById(R.id.btn1);
		btn2 = (Button) findViewById(R.id.btn2);
		wv = (WebView) findViewById(R.id.webview);
		// JavaScript is enabled for the loaded HTML; wide viewport together with overview mode
		// scales the page to the screen width.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.setScrollContainer(false);
		wv.setScrollbarFadingEnabled(false);
		wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		wv.setHorizontalScrollBarEnabled(false);// 水平不显示
		wv.setVerticalScrollBarEnabled(false); // 垂直不显示
		back = (LinearLayout) findViewById(R.id.wtbbc);
		chakan = (TextView) findViewById(R.id.chakan);
		// These views route to this activity's onClick switch; the popup icons are added there
		// later by init.
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		back.setOnClickListener(this);
		chakan.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.wtlv);
		mlist = new ArrayList<Baobiao>();
		adapter = new WtbbAdapter(this, mlist);
		listView.setAdapter(adapter);
		// Selecting a row sets ischebi from the row's paytype. The popup total is updated only for
		// non-"1" rows, so it keeps the last such price after a "1" row is chosen.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mlist.get(position).getPaytype().equals("1")) {
					ischebi = true;
				} else {
					ischebi = false;
					tll.setText("￥" + mlist.get(position).getPrice());
				}
				poz = position;
				adapter.setPoz(position);
				adapter.notifyDataSetChanged();
			}
		});
		// init must run before getmuli because getmuli's callback writes the total into tll, which
		// init creates; init2 builds pop2, which the password flows show.
		init();
		init2();
		getmuli();
		gettishi();
	}

	/**
	 * Builds the password popup (pop2). Completing the input checks it against newpwd and, on a
	 * match, pays the pending order.
	 */
	private void init2() {
		pop2 = new PopupWindow(this);
		View view = getLayoutInflater().inflate(
				R.layout.pop_layout_zhifu, null);
		ll_popup2 = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop2.setWidth(LayoutParams.MATCH_PARENT);
		pop2.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that outside touches and the back key can dismiss the
		// focusable popup.
		pop2.setBackgroundDrawable(new BitmapDrawable());
		pop2.setFocusable(true);
		pop2.setOutsideTouchable(true);
		pop2.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pop2.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop2.setContentView(view);
		// Tapping the popup's outer area or the cancel icon dismisses it and clears the slide-in
		// animation set when it was shown.
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop2.dismiss();
				ll_popup2.clearAnimation();
			}
		});
		final PasswordView pwdView = (PasswordView) view.findViewById(R.id.pwd_view);
		pwdView.getCancelImageView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop2.dismiss();
				ll_popup2.clearAnimation();
			}
		});

		pwdView.setOnFinishInput(new OnPasswordInputFinish() {
			@Override
			public void inputFinish() {
				// the stored pay password is the MD5 of the salted input
				String str = "fuck" + pwdView.getStrPassword() + "fuck";
				str = MD5Encryption.toMD5(str);
				// A match sends the raw input, not its digest, as pay_pass through pay_for; a
				// mismatch only shows a toast and keeps the popup open for another try.
				if (str.equals(newpwd)) {
					pay_for(pwdView.getStrPassword());
				} else {
					showToast("密码不一致");
				}
			}
		});
	}

	/**
	 * Asks the server for the number of unused stop-subsidy vouchers and switches the hint text
	 * and the "view" link to match.
	 */
	private void gettishi() {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.parkapp.example/" + "api.php/subsidy/getStopTips", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							JSONObject js = new JSONObject(
									jsonObject.getString("status"));
							int code = js.getInt("code");
							if (code == 0) {
								JSONObject jsonObject3 = new JSONObject(
										jsonObject.getString("data"));
								String num = jsonObject3.getString("num");
								// The count is compared as text, so only the exact string "0"
								// hides the link; any other value shows it.
								if (!num.equals("0")) {
									conte_id.setText("您账户仍有未使用的贴条补贴券");
									chakan.setVisibility(View.VISIBLE);
								} else {
									conte_id.setText("您账户无贴条补贴券建议使用贴条保障");
									chakan.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Builds the payment method popup (pop). The four icons behave as one radio group through
	 * onClick, tll shows the package price and zhyy the balance.
	 */
	private void init() {
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(
				R.layout.item_wtbb_popupwindows, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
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
		zhyy = (TextView) view.findViewById(R.id.zhyy);
		ImageView close = (ImageView) view.findViewById(R.id.closes);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// Pay creates the order with whatever method type currently holds.
		Button button = (Button) view.findViewById(R.id.pop_fukuan);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loaddingdan();
			}
		});
	}

	/**
	 * Dispatches clicks for the screen buttons and the popup's method icons.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.wtbbc:
			finish();
			break;
		case R.id.chakan:
			Intent myCardIntent = new Intent(this, MyCard.class);
			startActivity(myCardIntent);
			break;
		// "-1" makes the location listener call StopCar; "1" makes it call BuyBaobiao.
		case R.id.btn1:
			Dingwei("-1");
			break;
		case R.id.btn2:
			Dingwei("1");
			break;
		// Each method icon sets type and marks itself selected while the other three are drawn
		// unselected, so exactly one appears chosen.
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
		}
	}

	/**
	 * Reports a stop without buying a package. It sends "sss" where the paid paths send "OK",
	 * using the same three routes chosen by style.
	 */
	private void StopCar() {
		if (style == 1) {
			Intent it = new Intent();
			it.putExtra("ssss", "sss");
			it.setAction("boo");
			sendBroadcast(it);
			finish();
		} else if (style == 2) {
			// For style 2 the stop is first posted to the server; MainActivity opens only when
			// that request returns code 0.
			getOk("0");
		} else {
			Intent it = new Intent();
			it.putExtra("ssss", "sss");
			setResult(2, it);
			finish();
		}
	}

	/**
	 * Posts the current coordinates and address; the type parameter shadows the payment field type
	 * and is what gets sent.
	 */
	private void getOk(final String type) {
		RequestParams params = new RequestParams();
		params.put("uid", Constants.getuid(this));
		params.put("city", city);
		params.put("area", area);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("token", Constants.gettoken(this));
		params.put("location", location);
		params.put("type", type);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.parkapp.example/" + "api.php/Coordinate/add", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							JSONObject js = new JSONObject(
									jsonObject.getString("status"));
							int code = js.getInt("code");
							// Opens MainActivity with type "0", while the paid paths pass "1".
							// This screen is not finished here.
							if (code == 0) {
								Intent it = new Intent(WeiTingBaobiao.this,
										MainActivity.class);
								it.putExtra("main", 3);
								it.putExtra("type", "0");
								startActivity(it);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Entered from the location listener when recordType "1" is requested.
	 */
	private void BuyBaobiao() {
		if (ischebi) {
			// Packages with paytype "1" skip method selection and are ordered immediately with
			// method 4.
			type = 4;
			loaddingdan();
		} else {
			// The selection is reset to balance each time the popup opens, so a method chosen in
			// an earlier, abandoned popup does not carry over.
			type = 3;
			cb1.setImageResource(R.drawable.popxuanz);
			cb2.setImageResource(R.drawable.popwxz);
			cb3.setImageResource(R.drawable.popwxz);
			cb5.setImageResource(R.drawable.popwxz);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(
					WeiTingBaobiao.this, R.anim.activity_translate_in));
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Shows a progress dialog and starts a fresh location request; the listener created with
	 * recordType decides what happens once a position arrives.
	 */
	private void Dingwei(final String recordType) {
		createDialog("刷新当前位置...");
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll coordinates, high-accuracy mode and address lookup let the listener read city,
		// district and street along with latitude and longitude.
		option.setCoorType("bd09ll");
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationMode.Hight_Accuracy);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new MyWTLocationListener(
				recordType));
		mLocationClient.start();
	}

	/**
	 * Loads the purchasable packages into mlist. The items are appended, never cleared, which is
	 * consistent with this running only once from initView.
	 */
	private void getmuli() {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.parkapp.example/" + "api.php/coordinate/showBaoBiao",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							JSONObject js = new JSONObject(
									jsonObject.getString("status"));
							int code = js.getInt("code");
							if (code == 0) {
								String data = jsonObject.getString("data");
								// fastjson parses the data array into Baobiao objects, and each is
								// copied field by field into a new instance that is added to
								// mlist.
								List<Baobiao> lists = JSONArray.parseArray(
										data, Baobiao.class);
								for (int i = 0; i < lists.size(); i++) {
									Baobiao baobiao = new Baobiao();
									baobiao.setId(lists.get(i).getId());
									baobiao.setPrice(lists.get(i).getPrice());
									baobiao.setButie_price(lists.get(i)
											.getButie_price());
									baobiao.setMarketprice(lists.get(i)
											.getMarketprice());
									baobiao.setTime(lists.get(i).getTime());
									baobiao.setType(lists.get(i).getType());
									baobiao.setUnit(lists.get(i).getUnit());
									baobiao.setPaytype(lists.get(i).getPaytype());
									mlist.add(baobiao);
								}
								// The first package becomes the default: its price is shown and,
								// if its paytype is "1", ischebi is set, matching the initial poz
								// of 0.
								if (!mlist.isEmpty()) {
									tll.setText("￥" + mlist.get(0).getPrice());
									if (mlist.get(0).getPaytype().equals("1")) {
										ischebi = true;
									}
								}
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Fetches the account funds, compares them with cost and then either warns, asks for a
	 * password to be set, or opens the password popup.
	 */
	private void getMoney(final String cost) {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.parkapp.example/" + "api.php/user/capital", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							JSONObject js = new JSONObject(
									jsonObject.getString("status"));
							int code = js.getInt("code");
							if (code == 0) {
								String data = jsonObject.getString("data");
								Double budget = Double.parseDouble(data);
								Double cost2 = Double.parseDouble(cost);
								// Both values are parsed as doubles; for example cost "12.5"
								// against funds "10" shows the insufficient-funds dialog, while
								// "8" against "10" continues to the password step.
								if (cost2 > budget) {
									AlertDialog6 alertDialog6 = new AlertDialog6(
											WeiTingBaobiao.this);
									alertDialog6.builder().setCancelable(true)
											.setbat().setText().show();
								} else {
									// Matches the text "null", the marker for no pay password, and
									// offers to open SetPayPwdActivity instead of the popup.
									if (newpwd.equals("null")) {
										Builder builder = new Builder(
												WeiTingBaobiao.this);
										builder.setTitle("提示");
										builder.setMessage("你还未设置支付密码");
										builder.setPositiveButton(
												"现在去设置",
												new android.content.DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														startActivity(new Intent(
																WeiTingBaobiao.this,
																SetPayPwdActivity.class));
													}
												});
										builder.setNegativeButton("取消", null);
										builder.create().show();
									} else {
										ll_popup2
												.startAnimation(AnimationUtils
														.loadAnimation(
																WeiTingBaobiao.this,
																R.anim.activity_translate_in));
										pop2.showAtLocation(parentView,
												Gravity.BOTTOM, 0, 0);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Inner class, so it writes the activity's location fields directly; recordTypeIn chooses
	 * between the stop and purchase flows.
	 */
	public class MyWTLocationListener implements BDLocationListener {
		private String recordTypeIn;

		public MyWTLocationListener() {

		}

		public MyWTLocationListener(String recordType) {
			this.recordTypeIn = recordType;
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is ignored and the progress dialog stays open until a later callback
			// delivers a position.
			if (location != null) {
				lat = location.getLatitude() + "";
				lng = location.getLongitude() + "";
				// The coordinates are also saved in preferences as strings.
				DBSharedPreferences.getPreferences().init(WeiTingBaobiao.this)
						.SaveResultString("lat", "" + lat);
				DBSharedPreferences.getPreferences().init(WeiTingBaobiao.this)
						.SaveResultString("lng", "" + lng);
				// Address fields are read inside a try block; if one of them throws, the remaining
				// fields keep their previous values and the flow still continues below.
				try {
					province = location.getProvince();
					city = location.getCity();
					area = location.getDistrict();
					// The address is built by joining city, district, street and street number
					// with no separators.
					WeiTingBaobiao.this.location = city
							+ area
							+ location.getStreet()
							+ location
									.getStreetNumber();
				} catch (Exception e) {
				}
				try {
					disDialog();
					// Unregistering and stopping after the first fix makes one location callback
					// drive one flow.
					mLocationClient.unRegisterLocationListener(this);
					mLocationClient.stop();
					// Only "1" stores the request type in the outer recordType, which loaddingdan
					// later sends. Any other value, such as "-1", goes to StopCar and leaves
					// recordType unchanged.
					if (recordTypeIn.equals("1")) {
						recordType = recordTypeIn;
						BuyBaobiao();
					} else {
						StopCar();
					}
				} catch (Exception e) {
					if (e != null) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Creates an order on the server for the package at poz with the chosen method. The response
	 * then decides how payment continues.
	 */
	private void loaddingdan() {
		Log.e("TYPE", lat + lng);
		RequestParams params = new RequestParams();
		params.put("area", area);
		params.put("city", city);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("payment", type);// 支付方式
		params.put("location", location);
		params.put("type", recordType);
		// poz must index an existing row; with an empty list this get throws before any request is
		// sent.
		params.put("baobiao_id", mlist.get(poz).getId());
		params.put("token", Constants.gettoken(this));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.parkapp.example/" + "api.php/Coordinate/addOrder", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							JSONObject js = new JSONObject(
									jsonObject.getString("status"));
							int code = js.getInt("code");
							if (code == 0) {
								JSONObject js2 = new JSONObject(
										jsonObject.getString("data"));
								// The server's payment code is saved in payment and drives the
								// next step here and in pay_for.
								dingid = js2.getString("sn");
								money = js2.getString("totalprice");
								payment = js2.getString("payment");
								// Method 4 checks the funds against the package's list price, not
								// the returned totalprice. Method 3 goes straight to the password
								// popup, and any other method calls pay_for with an empty
								// password.
								if (payment.equals("4")) {
									getMoney(mlist.get(poz).getPrice());
								} else if (payment.equals("3")) {
									if (newpwd.equals("null")) {
										Builder builder = new Builder(
												WeiTingBaobiao.this);
										builder.setTitle("提示");
										builder.setMessage("你还未设置支付密码");
										builder.setPositiveButton(
												"现在去设置",
												new android.content.DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														startActivity(new Intent(
																WeiTingBaobiao.this,
																SetPayPwdActivity.class));
													}
												});
										builder.setNegativeButton("取消", null);
										builder.create().show();
										return;
									}
									ll_popup2
											.startAnimation(AnimationUtils
													.loadAnimation(
															WeiTingBaobiao.this,
															R.anim.activity_translate_in));
									pop2.showAtLocation(parentView,
											Gravity.BOTTOM, 0, 0);
								} else {
									// SDK methods need no password, and pay_for leaves pay_pass
									// out for them.
									pay_for("");
								}
								// Shown for every accepted order except a balance order without a
								// password, where the early return skips it.
								showToast("订单提交成功");
							} else {
								showToast(js.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Asks the server to pay order dingid, then acts on the payment code saved from addOrder.
	 */
	private void pay_for(String str) {
		RequestParams params = new RequestParams();
		// pay_pass is sent only for balance-style methods 3 and 4; sn and token are always sent.
		if (payment.equals("3") || payment.equals("4")) {
			params.put("pay_pass", str);
						}
			params.put("sn", dingid);
					params.put("token", Constants.gettoken(this));
			AsyncHttpClient client = new AsyncHttpClient();
			client.post("https://api.parkapp.example/" + "api.php/Coordinate/pay", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								JSONObject jsonObject = new JSONObject(
										new String(responseBody));
								JSONObject js = new JSONObject(jsonObject
										.getString("status"));
								int code = js.getInt("code");
								if (code == 0) {
									// Methods 1, 2 and 5 hand the server's order data to a payment
									// SDK, and the outcome arrives later through onActivityResult
									// and onResume. Methods 3 and 4 are settled by this response
									// and report success at once.
									if (payment.equals("1")) {
										showToast("正在调起支付宝...");
										JSONObject js2 = new JSONObject(
												jsonObject.getString("data"));
										String order = js2
												.getString("orderStr");
										AliPayUtils2 payUtils = new AliPayUtils2(
												WeiTingBaobiao.this, "", "", "",
												"", 2,style);
										payUtils.payV2S(order);
									} else if (payment.equals("2")) {
										// The server supplies every WeChat field, including the
										// signature, so postPayS signs nothing locally.
										showToast("正在调起微信...");
										com.alibaba.fastjson.JSONObject js2 = com.alibaba.fastjson.JSONObject
												.parseObject(jsonObject
														.getString("data"));
										postPayS(js2.getString("appid"),
												js2.getString("mch_id"),
												js2.getString("prepay_id"),
												js2.getString("nonce_str"),
												js2.getString("timestamp"),
												js2.getString("sign"));
									} else if (payment.equals("3")) {
										// Reports success with the same three routes onResume
										// uses; for style 2 the screen is not finished.
										showToast("支付成功");
										if (style == 1) {
											Intent it = new Intent();
											it.putExtra("ssss", "OK");
											it.setAction("boo");
											sendBroadcast(it);
											finish();
										}else if(style == 2){
											Intent it = new Intent(WeiTingBaobiao.this, MainActivity.class);
											it.putExtra("main", 3);
											it.putExtra("type", "1");
											startActivity(it);
										} else {
											Intent it = new Intent();
											it.putExtra("ssss", "OK");
											setResult(2, it);
											finish();
										}
									} else if (payment.equals("4")) {
										showToast("支付成功");
										if (style == 1) {
											Intent it = new Intent();
											it.putExtra("ssss", "OK");
											it.setAction("boo");
											sendBroadcast(it);
											finish();
										}else if(style == 2){
											Intent it = new Intent(WeiTingBaobiao.this, MainActivity.class);
											it.putExtra("main", 3);
											it.putExtra("type", "1");
											startActivity(it);
										}  else {
											Intent it = new Intent();
											it.putExtra("ssss", "OK");
											setResult(2, it);
											finish();
										}
									} else if (payment.equals("5")) {
										// PaymentTask receives the server's orderStr; its result
										// is expected back through onActivityResult with request
										// code 1000.
										showToast("正在调起翼支付...");
										com.alibaba.fastjson.JSONObject objectB = com.alibaba.fastjson.JSONObject
												.parseObject(jsonObject
														.getString("data"));
										PaymentTask mPaymentTask = new PaymentTask(
												WeiTingBaobiao.this);
										mPaymentTask.pay(objectB
												.getString("orderStr"));
									}
								} else if (code == 10000) {
									// Code 10000 shows the server message; any other nonzero code
									// passes silently.
									showToast(js.getString("msg"));
								}
								// Both popups are closed after every parsed response, whether or
								// not the payment succeeded.
								pop.dismiss();
								ll_popup.clearAnimation();
								pop2.dismiss();
								ll_popup2.clearAnimation();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
	}

	/**
	 * Builds and signs a WeChat PayReq locally with key, using the current time in seconds as the
	 * timestamp. The API object is created with a fixed id string and then registered with appid.
	 */
	public void postPay(String appid, String mchid, String prepayid,
			String key, String noncestr) {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		msgApi.registerApp(appid);

		PayReq request = new PayReq();

		request.appId = appid;
		request.partnerId = mchid;
		request.prepayId = prepayid;
		request.packageValue = "Sign=WXPay";
		request.nonceStr = noncestr;
		request.timeStamp = System.currentTimeMillis() / 1000 + "";

		// LinkedHashMap keeps insertion order, and the keys are inserted alphabetically, so
		// getSign joins them in sorted order.
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("appid", request.appId);
		map.put("noncestr", request.nonceStr);
		map.put("package", request.packageValue);
		map.put("partnerid", request.partnerId);
		map.put("prepayid", request.prepayId);
		map.put("timestamp", request.timeStamp);
		request.sign = getSign(map, key);
		msgApi.sendReq(request);
	}

	/**
	 * Sends a WeChat pay request built entirely from server-provided values, including timestamp
	 * and sign.
	 */
	public void postPayS(String appid, String mchid, String prepayid,
			String noncestr, String timestamp, String sign) {

		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, appid);
		msgApi.registerApp(appid);

		PayReq request = new PayReq();
		request.appId = appid;
		request.partnerId = mchid;
		request.prepayId = prepayid;
		request.packageValue = "Sign=WXPay";
		request.nonceStr = noncestr;
		request.timeStamp = timestamp;
		request.sign = sign;
		msgApi.sendReq(request);
	}

	/**
	 * Joins the entries in the map's iteration order as key=value&, then appends key=<key>. For
	 * example {appid=A, noncestr=N} with key K gives "appid=A&noncestr=N&key=K", which is then
	 * digested.
	 */
	private String getSign(Map<String, String> params, String key) {
		StringBuffer sb = new StringBuffer();
		for (String s : params.keySet()) {
			sb.append(s).append("=").append(params.get(s)).append("&");
		}
		sb.append("key=").append(key);
		// The digest string from MD5.getMessageDigest is uppercased before it is returned as the
		// signature.
		String sign = MD5.getMessageDigest(sb.toString().getBytes())
				.toUpperCase();
		return sign;
	}
}
