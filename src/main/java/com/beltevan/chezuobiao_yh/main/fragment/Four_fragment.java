/*
 * Builds the account tab: it shows the stored user's phone, name and avatar, the cart-count badge,
 * and a membership tier and points figure taken from the server. onCreateView inflates the layout,
 * binds the annotated views and click handler, and writes 3 into the static MainActivity.dusc.
 * Each onResume re-reads the "isLogin" preference, starts two asynchronous POSTs (cart count, user
 * detail) that carry the stored token, and then fills the labels from the locally saved User.
 * Clicks open the matching screen when the user is logged in and open LoginActivity otherwise.
 */
package com.beltevan.chezuobiao_yh.main.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.CheBiDingdan;
import com.beltevan.chezuobiao_yh.LoginActivity;
import com.beltevan.chezuobiao_yh.MainActivity;
import com.beltevan.chezuobiao_yh.MyCarActivity;
import com.beltevan.chezuobiao_yh.MyCard;
import com.beltevan.chezuobiao_yh.MyDataActivity;
import com.beltevan.chezuobiao_yh.MyWalletActivity;
import com.beltevan.chezuobiao_yh.O2oDingdan;
import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.SettingsActivity;
import com.beltevan.chezuobiao_yh.ShoppingCarActivity;
import com.beltevan.chezuobiao_yh.ShouHuoRenActivity;
import com.beltevan.chezuobiao_yh.Shoucang;
import com.beltevan.chezuobiao_yh.Stopcar;
import com.beltevan.chezuobiao_yh.Tuijianfanli;
import com.beltevan.chezuobiao_yh.Webviews;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.bean.UserSharedPrefrerences;
import com.beltevan.chezuobiao_yh.entity.User;
import com.beltevan.chezuobiao_yh.util.ImageConfig;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Four_fragment extends Fragment implements View.OnClickListener {
	@ViewInject(R.id.fragement_iv_head)
	ImageView ivHead;

	@ViewInject(R.id.fragement_iv_setting)
	ImageView ivSetting;

	@ViewInject(R.id.fragement_tv_name)
	TextView tvName;

	@ViewInject(R.id.fragement_tv_level)
	TextView tvLevel;

	@ViewInject(R.id.dangqian)
	TextView phoneText;

	@ViewInject(R.id.fragement_tv_jifen)
	TextView tvJifen;

	View view;

	/**
	 * Read from the "isLogin" preference (default false) in both onCreateView and onResume, so a
	 * login done in another activity takes effect when this tab resumes.
	 */
	Boolean isLogin;
	int[] levelIcons = { R.drawable.icon_v1, R.drawable.icon_v2, R.drawable.icon_v3, R.drawable.icon_v4, R.drawable.icon_v5, R.drawable.icon_v6, R.drawable.icon_v7 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in the view field, which onResume passes to initview.
		view = inflater.inflate(R.layout.fragemt_my_center_layout, null);
		// Fills every @ViewInject field and registers onClick for the @OnClick ids; it must run
		// before onResume, whose methods and callbacks write to tvCar, tvLevel and tvJifen.
		ViewUtils.inject(this, view);
		isLogin = DBSharedPreferences.getPreferences().init(getActivity()).GetResultBoolean("isLogin", false);

		// Static value shared with MainActivity; this tab writes 3 and the category tab writes 2.
		MainActivity.dusc=3;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		isLogin = DBSharedPreferences.getPreferences().init(getActivity()).GetResultBoolean("isLogin", false);
		// Both requests return at once and their callbacks update the badge and tier later, so
		// initview's local data appears first.
		getNum();
		initert();
		initview(view);
	}

	private void initview(View view) {
		// Loaded from shared preferences on every resume, so edits saved elsewhere show when the
		// tab comes back.
		user = UserSharedPrefrerences.getUser(getActivity());
		phoneText.setText(user.getPhone());
		// An empty nickname shows a prompt label instead of a blank name.
		if (user.getNickname().equals("")) {
			tvName.setText("修改名字");
		} else {
			tvName.setText(user.getNickname());
		}
		// The stored head is compared with the literal text "null"; in that case no load is
		// started and the layout's image stays.
		if (!user.getHead().equals("null")) {
			imageLoader.displayImage(user.getHead(), ivHead, ImageConfig.getCircleConfig(), null);
		}

	}

	/**
	 * xUtils routes clicks on every listed id to this method; ids with no case below fall to the
	 * default branch and do nothing.
	 */
	@Override
	@OnClick({ R.id.fragement_iv_setting, R.id.fragement_fl_car, R.id.fragement_ll_shoucang, R.id.fragement_ll_money, R.id.fragement_ll_kaquan, R.id.fragement_ll_chebi, R.id.fragement_ll_xiche,
			R.id.fragement_ll_cheliang, R.id.fragement_ll_jilu, R.id.fragement_ll_gonglue, R.id.fragement_ll_fanli, R.id.fragement_ll_guanli, R.id.gerenshezhi, R.id.fragement_fl_message, 2131624262})
	public void onClick(View v) {
		// When logged out, any listed view opens LoginActivity, whichever one was tapped.
		if (isLogin) {
			switch (v.getId()) {
				case R.id.gerenshezhi:// 个人资料
					Intent dataIntent = new Intent(getActivity(), MyDataActivity.class);
					startActivity(dataIntent);

					break;
				case R.id.fragement_iv_setting:// 设置
					Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);
					startActivity(settingsIntent);
					break;
				case R.id.fragement_fl_car:// 购物车
					startActivity(new Intent(getActivity(), ShoppingCarActivity.class));
					break;
				// Asks first; only the positive button builds the dial intent. ACTION_DIAL opens
				// the dialer with the number filled in but does not place the call.
				case R.id.fragement_fl_message:
					AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
					b.setTitle("提示");
					b.setMessage("确定拨打客户电话吗？");
					b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "10086"));
							getActivity().startActivity(intent);
						}
					});
					b.setNegativeButton("取消", null);
					b.create().show();
					break;
				case R.id.fragement_ll_kaquan:// 车券卡
					startActivity(new Intent(getActivity(), MyCard.class));
					break;
				case R.id.fragement_ll_money:// 我的钱包
					startActivity(new Intent(getActivity(), MyWalletActivity.class));
					break;
				case R.id.fragement_ll_shoucang:// 收藏
					startActivity(new Intent(getActivity(), Shoucang.class));
					break;
				case R.id.fragement_ll_chebi:// 车币订单
					startActivity(new Intent(getActivity(), CheBiDingdan.class));
					break;
				case R.id.fragement_ll_xiche:// O2O洗车订单
					startActivity(new Intent(getActivity(), O2oDingdan.class));
					break;
				case R.id.fragement_ll_cheliang:// 我的车辆
					startActivity(new Intent(getActivity(), MyCarActivity.class));
					break;
				case R.id.fragement_ll_jilu:// O2O扣时记录
					Intent stopcarIntent = new Intent(getActivity(), Stopcar.class);
					startActivity(stopcarIntent);
					break;
				case R.id.fragement_ll_gonglue:// 新手攻略
					Intent webIntent = new Intent(getActivity(), Webviews.class);
					// Webviews receives the string extra "commids" set to "6".
					webIntent.putExtra("commids", "6");
					startActivity(webIntent);
					break;
				case R.id.fragement_ll_fanli:// 推荐返利
					Intent fanliIntent = new Intent(getActivity(), Tuijianfanli.class);
					startActivity(fanliIntent);
					break;
				case R.id.fragement_ll_guanli:// 收货地址
					Intent addressIntent = new Intent(getActivity(), ShouHuoRenActivity.class);
					startActivity(addressIntent);
					break;
				default:
					break;
			}
		} else {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@ViewInject(R.id.fragement_ll_shoucang)
	LinearLayout llShouCang;
	@ViewInject(R.id.fragement_fl_car)
	LinearLayout llCar;
	@ViewInject(R.id.fragement_tv_car)
	TextView tvCar;
	@ViewInject(R.id.fragement_fl_message)
	ImageView tvMessage;
	@ViewInject(R.id.fragement_ll_kaquan)
	LinearLayout llKaquan;
	@ViewInject(R.id.fragement_ll_money)
	LinearLayout llQianbao;
	@ViewInject(R.id.fragement_ll_chebi)
	LinearLayout llChebi;
	@ViewInject(R.id.fragement_ll_cheliang)
	LinearLayout llCheliang;
	@ViewInject(R.id.fragement_ll_xiche)
	LinearLayout llXiche;
	@ViewInject(R.id.fragement_ll_jilu)
	LinearLayout llJilu;
	@ViewInject(R.id.fragement_ll_gonglue)
	LinearLayout llGonglue;
	@ViewInject(R.id.fragement_ll_fanli)
	LinearLayout llFanli;
	@ViewInject(R.id.fragement_ll_guanli)
	LinearLayout llGuanli;
	@ViewInject(R.id.gerenshezhi)
	LinearLayout shezhi;

	User user;

	/**
	 * Posts the token to getCartNumber. On status code 0 it reads data.cartcount as a string and
	 * sets the tvCar badge: "0" hides it and any other value, e.g. "3", shows it with that text.
	 */
	private void getNum() {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(getActivity()));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.carapp.example/api.php/User/getCartNumber", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.e("token", new String(responseBody));
				String str = new String(responseBody);
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					// status is read as text and parsed again to get code, so a status that is not
					// a JSON object throws JSONException, which is caught below and leaves the
					// badge as it was.
					int code = new JSONObject(jsonObject.getString("status")).getInt("code");
					if (code == 0) {
						String cartcount = new JSONObject(jsonObject.getString("data")).getString("cartcount");
						if (cartcount.equals("0")) {
							tvCar.setVisibility(View.GONE);
							tvCar.setText(cartcount);
						} else {
							tvCar.setVisibility(View.VISIBLE);
							tvCar.setText(cartcount);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A failed request leaves the badge in its previous state.
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			}
		});

	}

	/**
	 * Shared singleton loader; initview uses it with the circle config from ImageConfig.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Options for a rounded (radius 100) display, cached on disk but not in memory, decoded as
	 * RGB_565 and downsampled by powers of two.
	 */
	DisplayImageOptions gridViewoptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageOnFail(R.drawable.ic_error)
			.cacheInMemory(false)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.displayer(new RoundedBitmapDisplayer(100))
			.build();

	/**
	 * Posts the token to user/detail. On code 0 every listed field is read from data, but only
	 * integral drives the UI. Any missing key throws JSONException, which skips both label
	 * updates.
	 */
	private void initert() {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(getActivity()));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.carapp.example/api.php/user/detail", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				// the response carries the token and payment password, so only the status is logged
				Log.e("login", "version1GetGroupUserById:" + i);
				try {
					JSONObject jsonObject = new JSONObject(new String(bytes));
					JSONObject JSONstatus = new JSONObject(jsonObject.getString("status"));
					int code = JSONstatus.getInt("code");
					if (code == 0) {
						JSONObject JSONdata = new JSONObject(jsonObject.getString("data"));
						String uid = JSONdata.getString("uid");
						String phone = JSONdata.getString("phone");
						String nickname = JSONdata.getString("nickname");
						String head = JSONdata.getString("head");
						String level = JSONdata.getString("level");
						String gender = JSONdata.getString("gender");
						String contact = JSONdata.getString("contact");
						String token = JSONdata.getString("token");
						String enable = JSONdata.getString("enable");
						String createtime = JSONdata.getString("createtime");
						String collectgoodscount = JSONdata.getString("collectgoodscount");
						String collectshopcount = JSONdata.getString("collectshopcount");
						String pay_password = JSONdata.getString("pay_password");
						String integral = JSONdata.getString("integral");
						// Integral picks one of seven tiers by half-open ranges: e.g. 75000 falls
						// in [50000, 200000) and gets the third label. A negative value matches no
						// branch, so the tier label keeps its previous text.
						int sddgg = Integer.valueOf(integral);
						if (sddgg >= 0 && sddgg < 10000) {
							tvLevel.setText("普通会员");
						} else if (10000 <= sddgg && sddgg < 50000) {
							tvLevel.setText("铜卡会员");
						} else if (50000 <= sddgg && sddgg < 200000) {
							tvLevel.setText("银卡会员");
						} else if (200000 <= sddgg && sddgg < 500000) {
							tvLevel.setText("金卡会员");
						} else if (500000 <= sddgg && sddgg < 1000000) {
							tvLevel.setText("铂金会员");
						} else if (1000000 <= sddgg && sddgg < 5000000) {
							tvLevel.setText("钻石会员");
						} else if (5000000 <= sddgg) {
							tvLevel.setText("至尊会员");
						}

						// The raw integral string is shown with a points suffix.
						tvJifen.setText(integral + "成长值");

					} else {
						// With a non-zero code, neither the tier label nor the points label is
						// changed.
						String errmsg = JSONstatus.getString("msg");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

			}
		});
	}
}
