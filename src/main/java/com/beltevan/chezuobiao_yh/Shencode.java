/*
 * Shows the details of one subsidy application, picked by the "id" string extra, and lets the user
 * share it or open the wallet. onCreate binds the views in init, then getdail posts the id and
 * token to the server. On success, getdail fills in the photos, time, location and a status badge
 * from the response. The activity is its own click listener: onClick closes the screen, opens the
 * share sheet, or starts MyWalletActivity.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.util.TimeUtil;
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

public class Shencode extends BaseActivity {
	ImageView back, right, image1, image2;
	TextView adress, times, stop, content, content2, text1, text2;
	String id;
	LinearLayout lay0;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Photo display settings: decoded as RGB_565, cached on disk but not in memory, downsampled by
	 * powers of two, and drawn with rounded corners of radius 30.
	 */
	DisplayImageOptions gridViewoptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageOnFail(R.drawable.ic_error).cacheInMemory(false)
			.cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.displayer(new RoundedBitmapDisplayer(30)).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shencode);
		// If the extra is missing, id is null and is still sent in the request.
		id = getIntent().getStringExtra("id");
		// init must run before getdail, because the response handler writes into the views that
		// init looks up.
		init();
		getdail();
	}

	private void getdail() {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("token", Constants.gettoken(Shencode.this));
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.service.example/api.php/Coordinate/show";
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] arg1, byte[] arg2) {
				Log.e("33333", new String(arg2));
				String str = new String(arg2);
				try {
					JSONObject JSONObjectall = new JSONObject(new String(arg2));
					// "status" and "data" each hold a JSON string that is parsed again. A missing
					// key throws JSONException, which the catch below logs, so the screen keeps
					// its layout defaults. Only code 0 changes the UI.
					JSONObject jsonObject = new JSONObject(
							JSONObjectall.getString("status"));
					if (jsonObject.getInt("code") == 0) {
						JSONObject data = new JSONObject(
								JSONObjectall.getString("data"));
						String info = data.getString("inform");
						String driving = data.getString("driving");
						// The server returns relative image paths, so each is joined onto the host
						// before loading.
						imageLoader.displayImage("https://api.service.example/" + info, image1,
								gridViewoptions, null);
						imageLoader.displayImage("https://api.service.example/" + driving,
								image2, gridViewoptions, null);
						// "time" comes as a string and is parsed to a long. A non-numeric value
						// throws NumberFormatException, which the JSONException catch does not
						// handle.
						long time = Long.valueOf(data.getString("time"));
						times.setText(TimeUtil.getTime(time));
						adress.setText(data.getString("location"));
						// Data status "1" means applied and awaiting review: lay0 is shown and the
						// badge turns yellow. The coupon line comes from subsidy_info.
						if (data.getString("status").equals("1")) {
							// 已申请
							stop.setText("已申请");
							content2.setText("平台审核通过后,您的补贴款将发放到您的账户中");

							lay0.setVisibility(View.VISIBLE);
							stop.setTextColor(getResources().getColor(
									R.color.yellow));
							stop.setBackgroundResource(R.drawable.toolbar_bg_bmp2);
							JSONObject subsidy_info = new JSONObject(
									data.getString("subsidy_info"));
							String money = subsidy_info.getString("money");
							String type = subsidy_info.getString("type");
							// The type picks the coupon wording, with the amount inserted. A type
							// other than "1" to "3" leaves content as it was.
							if (type.equals("1")) {
								content.setText("你已成功使用贴条补贴" + money + "元券");
							} else if (type.equals("2")) {
								content.setText("你已成功使用免费服务" + money + "元券");
							} else if (type.equals("3")) {
								content.setText("你已成功使用现金红包" + money + "元券");
							}
						} else if (data.getString("status").equals("-1")) {
							// 没通过
							stop.setText("未通过");
							// A rejected application reads no subsidy_info and leaves lay0 and
							// text1 as laid out.
							content.setText("很遗憾，你的补贴申请未通过审核");
							stop.setTextColor(getResources().getColor(
									R.color.btncar));
							stop.setBackgroundResource(R.drawable.toolbar_bg_bmp3);
						} else if (data.getString("status").equals("2")) {
							// This text is overwritten below when type is "1" to "3". For example,
							// type "2" with money "5" ends as the free-service sentence with 5.
							content.setText("申请已到账，请到我的钱包里查看");
							content2.setText("您的补贴已发放到您的账户中");
							stop.setText("已到账");
							// This is the only place text1, the wallet link, becomes visible, so
							// it can only be tapped once the subsidy has been paid.
							text1.setVisibility(View.VISIBLE);
							lay0.setVisibility(View.VISIBLE);
							stop.setTextColor(getResources().getColor(
									R.color.btncar));
							stop.setBackgroundResource(R.drawable.toolbar_bg_bmp2);
							JSONObject subsidy_info = new JSONObject(
									data.getString("subsidy_info"));
							String money = subsidy_info.getString("money");
							String type = subsidy_info.getString("type");
							if (type.equals("1")) {
								content.setText("你已成功使用贴条补贴" + money + "元券");
							} else if (type.equals("2")) {
								content.setText("你已成功使用免费服务" + money + "元券");
							} else if (type.equals("3")) {
								content.setText("你已成功使用现金红包" + money + "元券");
							}
						}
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

	private void init() {
		right = (ImageView) findViewById(R.id.weixin);
		back = (ImageView) findViewById(R.id.iv_back);
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		adress = (TextView) findViewById(R.id.adresshen);
		times = (TextView) findViewById(R.id.timeshen);
		stop = (TextView) findViewById(R.id.stop_btn);
		content = (TextView) findViewById(R.id.code_context);
		content2 = (TextView) findViewById(R.id.code_context2);
		text1 = (TextView) findViewById(R.id.code_money);
		text2 = (TextView) findViewById(R.id.text2);
		lay0 = (LinearLayout) findViewById(R.id.lay0);
		// Both start hidden, and nothing in this class shows text2 again.
		text1.setVisibility(View.GONE);
		text2.setVisibility(View.GONE);
		// Clicks on these five views go to onClick below.
		right.setOnClickListener(this);
		back.setOnClickListener(this);
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		text1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then the switch acts on the view id.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.weixin:
			// The SDK is initialised on each share tap, before the share dialog is built.
			ShareSDK.initSDK(Shencode.this);
			 OnekeyShare oks = new OnekeyShare();
			 // The share link ends with the stored "tjma" preference, which defaults to empty. In
			 // that case the link is just the base path.
			 String currentStrUrl = "https://api.service.example/Home/Download/share/code/"
			 +
			 DBSharedPreferences.getPreferences().init(Shencode.this).GetResultString("tjma","");
			// 关闭sso授权
			 oks.disableSSOWhenAuthorize();

			 // 标题
			 oks.setTitle("我在车坐标使用贴条补贴券得到补贴啦，大家快来使用");
			 // 标题的网络链接
			 if (!TextUtils.isEmpty(currentStrUrl)) {
			 oks.setTitleUrl(currentStrUrl);
			 }
			 // 图片的网络路径
			 oks.setImageUrl(
			 "http://www.mob.com/static/app/icon/1476276187.png");
			 // The same link is used as the title link, the content link and the site link.
			 oks.setUrl(currentStrUrl);
			 oks.setSiteUrl(currentStrUrl);
			 oks.setText("");
			 // 启动分享GUI
			 oks.show(Shencode.this);
			break;
		case R.id.code_money:
			// Reached only through text1, which is tappable only in the paid state.
			Intent it = new Intent(Shencode.this, MyWalletActivity.class);
			startActivity(it);
			break;
		}
	}
}
