/*
 * Shows the signed-in user's profile page and acts as a menu into the account screens. onCreate
 * finds the views, attaches click handlers, fills the header from the user cached in preferences
 * (initview), then asks the server for the user's details (initert) to show growth points and a
 * membership tier. onResume runs initview again, so changes made in other screens appear when the
 * user comes back. Taps on menu rows go through onClick and start the matching screen. If the
 * server answers with a non-zero code, the page shows the server's message, opens login and closes
 * itself.
 */
package com.beltevan.chezuobiao_yh.xinban;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.BaseActivity;
import com.beltevan.chezuobiao_yh.BindPhoneActivity;
import com.beltevan.chezuobiao_yh.CheBiDingdan;
import com.beltevan.chezuobiao_yh.LoginActivity;
import com.beltevan.chezuobiao_yh.MyCard;
import com.beltevan.chezuobiao_yh.MyCars;
import com.beltevan.chezuobiao_yh.MyDataActivity;
import com.beltevan.chezuobiao_yh.MyWalletActivity;
import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.SettingsActivity;
import com.beltevan.chezuobiao_yh.ShoppingCarActivity;
import com.beltevan.chezuobiao_yh.ShouHuoRenActivity;
import com.beltevan.chezuobiao_yh.Shoucang;
import com.beltevan.chezuobiao_yh.Stopcar;
import com.beltevan.chezuobiao_yh.Tuijianfanli;
import com.beltevan.chezuobiao_yh.Webviews;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.NutApp;
import com.beltevan.chezuobiao_yh.bean.UserSharedPrefrerences;
import com.beltevan.chezuobiao_yh.entity.User;
import com.beltevan.chezuobiao_yh.util.ImageConfig;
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

public class MineActivity extends BaseActivity {
	/**
	 * Menu row containers; every one except back sends its taps to this activity's onClick, which
	 * picks the target screen by view id.
	 */
	LinearLayout back, kaju, geren, qianb, colle, goucar, mycar, stopjl, chedui,
			huiyuangg, fanli, sheup, souhuodz;
	TextView name, tvLevel, userID, userjfen;
	ImageView head, kefu, back_shouye;
	private View parentView;
	User user;
	/**
	 * Shared ImageLoader singleton; initview uses it to draw the avatar into head.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	//头像配置
	DisplayImageOptions gridViewoptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			// null or empty URI
			.showImageForEmptyUri(R.drawable.ic_empty)
			.bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.ic_error)

			.cacheInMemory(false).cacheOnDisc(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.displayer(new RoundedBitmapDisplayer(100)).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept in parentView so onResume can pass the same view tree to
		// initview again.
		parentView = getLayoutInflater().inflate(R.layout.activity_mine, null);
		setContentView(parentView);
		NutApp.getDBcApplication().addActivity(this);
		back = (LinearLayout) parentView.findViewById(R.id.minebc);
		kefu = (ImageView) parentView.findViewById(R.id.kefu2);
		head = (ImageView) parentView.findViewById(R.id.mhead);
		name = (TextView) parentView.findViewById(R.id.fragement_tv_name);
		tvLevel = (TextView) parentView.findViewById(R.id.fragement_tv_level);
		userID = (TextView) parentView.findViewById(R.id.fragement_tv_id);
		userjfen = (TextView) parentView.findViewById(R.id.fragement_tv_jifen);
		back_shouye = (ImageView) parentView.findViewById(R.id.back_shouye);
		kaju = (LinearLayout) parentView.findViewById(R.id.kabao);
		geren = (LinearLayout) parentView.findViewById(R.id.gerenshezhi);
		qianb = (LinearLayout) parentView.findViewById(R.id.qianbao);
		colle = (LinearLayout) parentView.findViewById(R.id.shoucang);
		goucar = (LinearLayout) parentView.findViewById(R.id.gouwc);
		mycar = (LinearLayout) parentView.findViewById(R.id.cheliang);
		stopjl = (LinearLayout) parentView.findViewById(R.id.jilu);
		chedui = (LinearLayout) parentView.findViewById(R.id.cheduih);
		huiyuangg = (LinearLayout) parentView.findViewById(R.id.huiyuan);
		fanli = (LinearLayout) parentView.findViewById(R.id.fanlis);
		sheup = (LinearLayout) parentView.findViewById(R.id.sheup);
		souhuodz = (LinearLayout) parentView.findViewById(R.id.souhuodz);
		// These listeners all point at onClick below; back and kefu get their own anonymous
		// listeners further down instead.
		kaju.setOnClickListener(this);
		geren.setOnClickListener(this);
		qianb.setOnClickListener(this);
		colle.setOnClickListener(this);
		goucar.setOnClickListener(this);
		mycar.setOnClickListener(this);
		stopjl.setOnClickListener(this);
		chedui.setOnClickListener(this);
		huiyuangg.setOnClickListener(this);
		fanli.setOnClickListener(this);
		sheup.setOnClickListener(this);
		souhuodz.setOnClickListener(this);
		back_shouye.setOnClickListener(this);

		back.setOnClickListener(new View.OnClickListener() { // 返回按钮监听
					@Override
					public void onClick(View arg0) {
						MineActivity.this.finish();
					}
				});
		kefu.setOnClickListener(new View.OnClickListener() { // 客服电话
					@Override
					public void onClick(View arg0) {
						// Asks for confirmation first; only the positive button acts, and
						// ACTION_DIAL opens the dialer with the number filled in rather than
						// placing the call. The negative button has a null listener, so it just
						// closes the dialog.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MineActivity.this);
						builder.setTitle("提示");
						builder.setMessage("确定拨打客服电话吗？");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// 打开拨号界面
								Intent intent = new Intent(
										Intent.ACTION_DIAL, Uri
												.parse("tel:00000000000"));
								startActivity(intent);
							}
						});
						builder.setNegativeButton("取消", null);
						builder.create().show();
					}
				});
		// initview shows cached data at once; initert then fills level and points when the
		// asynchronous reply arrives. On first launch initview runs twice, here and again in
		// onResume.
		initview(parentView);
		initert();
	}

	private void initview(View view) {
		// 用户信息
		user = UserSharedPrefrerences.getUser(this);
		if (user.getBindphone().equals("1")) {
			userID.setText("ID:" + user.getPhone());
		} else {
			userID.setText("ID:绑定手机");
			// The check is repeated inside the click, so the bind screen opens only while the
			// current cached user still has no bound phone, even though this listener stays
			// attached.
			userID.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!user.getBindphone().equals("1")) {
						startActivity(new Intent(MineActivity.this,
								BindPhoneActivity.class));
					}
				}
			});
		}

		// An empty nickname shows a placeholder that invites the user to set a name.
		if(user.getNickname().equals("")){
			name.setText("修改名字");
		}else {
			name.setText(user.getNickname());
		}
		// Compares with the literal text "null"; in that case the ImageView keeps whatever image
		// it already shows. Otherwise the URL is drawn with the circular config from ImageConfig.
		if (!user.getHead().equals("null")) {
			imageLoader.displayImage(user.getHead(), head,
					ImageConfig.getCircleConfig(), null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the cached user after returning from screens such as MyDataActivity or
		// BindPhoneActivity.
		initview(parentView);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity's onClick runs first, then the id switch below.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.jilu:

			Intent it2 = new Intent(this,Stopcar.class);
			startActivity(it2);
			break;
			case R.id.gerenshezhi:
				Intent it = new Intent(this, MyDataActivity.class);
				startActivity(it);
				break;
			case R.id.kabao:
				startActivity(new Intent(this, MyCard.class));
				break;
			case R.id.qianbao:
				startActivity(new Intent(this, MyWalletActivity.class));
				break;
			case R.id.shoucang:
				startActivity(new Intent(this, Shoucang.class));
				break;
			case R.id.gouwc:
				startActivity(new Intent(this, ShoppingCarActivity.class));
				break;
			case R.id.cheliang:
				startActivity(new Intent(this, MyCars.class));
				break;
			case R.id.cheduih:
				startActivity(new Intent(this, CheBiDingdan.class));
				break;
			case R.id.huiyuan:
				Intent ite=new Intent(this,Webviews.class);
				ite.putExtra("commids", "6");
				startActivity(ite);
				break;
			case R.id.fanlis:
				Intent ity=new Intent(this,Tuijianfanli.class);
				startActivity(ity);
				break;
			case R.id.souhuodz:
				Intent it11 = new Intent(this, ShouHuoRenActivity.class);
				startActivity(it11);
				break;
			case R.id.sheup:
				Intent it0 = new Intent(this, SettingsActivity.class);
				startActivity(it0);
				break;
			// Finishes the page, the same as the back row.
			case R.id.back_shouye:
				this.finish();
				break;
			default:
				break;
		}

	}

	private void initert() {
		// 获取用户信息
		RequestParams params = new RequestParams();

		// The stored token is the only request parameter; the server identifies the user from it.
		params.put("token", Constants.gettoken(this));

		com.loopj.android.http.AsyncHttpClient client = new AsyncHttpClient();
		// With loopj's AsyncHttpResponseHandler the callbacks run on the thread that created the
		// handler, here the UI thread, so they can set text on views directly.
		client.post("https://api.parking-app.example/api.php/user/detail", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						Log.e("login", "version1GetGroupUserById");
						try {
							// The reply holds "status" and "data" objects. Each is read with
							// getString and parsed again, so parsing works whether the server
							// sends nested objects or JSON text inside strings. A status code of 0
							// means success.
							JSONObject jsonObject = new JSONObject(new String(responseBody));
							JSONObject jsonObject2 = new JSONObject(
									jsonObject.getString("status"));
							if (jsonObject2.getInt("code") == 0) {
								JSONObject jsonObject3 = new JSONObject(
										jsonObject.getString("data"));
								// These results are discarded. A missing key still throws
								// JSONException, which jumps to the catch and skips the level and
								// points update.
								jsonObject3.getString("uid");
								jsonObject3.getString("phone");
								jsonObject3.getString("nickname");
								jsonObject3.getString("head");
								jsonObject3.getString("level");
								jsonObject3.getString("gender");
								jsonObject3.getString("contact");
								jsonObject3.getString("token");
								jsonObject3.getString("enable");
								jsonObject3.getString("createtime");
								jsonObject3
										.getString("collectgoodscount");
								jsonObject3
										.getString("collectshopcount");
								jsonObject3
										.getString("pay_password");
								String userjifen = jsonObject3.getString("integral");
								// Each tier's lower bound is included and its upper bound
								// excluded. For example, 75000 passes the 50000≤fen<200000 test
								// and shows 银卡会员, and exactly 10000 shows 铜卡会员. A negative value
								// matches no branch and leaves tvLevel unchanged.
								int fen = Integer.valueOf(userjifen);  //判断成长值
								if(fen>=0&&fen<10000){
									tvLevel.setText("普通会员");
								}else if(10000<=fen&&fen<50000){
									tvLevel.setText("铜卡会员");
								}else if(50000<=fen&&fen<200000){
									tvLevel.setText("银卡会员");
								}else if(200000<=fen&&fen<500000){
									tvLevel.setText("金卡会员");
								}else if(500000<=fen&&fen<1000000){
									tvLevel.setText("铂金会员");
								}else if(1000000<=fen&&fen<5000000){
									tvLevel.setText("钻石会员");
								}else if(5000000<=fen){
									tvLevel.setText("至尊会员");
								}
								 // Shows the raw integral text followed by 成长值.
								 MineActivity.this.userjfen.setText(userjifen + "成长值");




							} else {
								// On any non-zero code the server's msg is toasted and login opens
								// with the extra "shop" set to 1. finish() takes this page off the
								// back stack, so pressing back from login does not return to it.
								String msg = jsonObject2.getString("msg");
								showToast(msg);
								Intent it7 = new Intent(MineActivity.this,
										LoginActivity.class);
								it7.putExtra("shop", 1); // 跳转传值

								startActivity(it7);
								MineActivity.this.finish();
							}
						} catch (JSONException e1) {
							// JSON errors are only printed, so the header keeps its cached values.
							e1.printStackTrace();
						}
					}

					// Network failures are ignored; level and points keep their layout defaults.
					@Override
					public void onFailure(int arg0, Header[] arg1,
										  byte[] arg2, Throwable arg3) {

					}
				});
	}
}
