/*
 * Sells report-paper packages. On creation it starts a location fix and sends separate async POSTs
 * for a banner, an HTML description, the account balance, the package list and a voucher hint, and
 * each callback fills its own views. The user picks a package in the list. A car-coin package is
 * ordered at once with payment 4; any other package opens a bottom popup where balance (3), Alipay
 * (1), WeChat (2) or Bestpay (5) is chosen before submitting. loaddingdan creates the order and
 * stores its serial number, total and payment type in fields, and pay_for posts that serial
 * number, after a password popup when the payment is 3 or 4. The location fields are shared by the
 * order and the banner buy screen, and they stay null until the first fix arrives.
 */
package com.beltevan.chezuobiao_yh.fragment;

import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.bestpay.app.PaymentTask;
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

/****
 * 购买报表
 *
 */
public class Three_fragment2 extends Fragment implements OnClickListener{
	LinearLayout back;
	private TextView chakan;
	/**
	 * Payment-method popup, built once in init and shown from bottom of parentView.
	 */
	private PopupWindow pop = null;
	/**
	 * Panel inside pop that gets the slide-in animation on show and has it cleared on every
	 * dismiss.
	 */
	private LinearLayout ll_popup;
	/**
	 * Panel inside pop2, the password popup built in init2, animated and cleared the same way as
	 * ll_popup.
	 */
	private LinearLayout ll_popup2;
	private View parentView;
	private Button btn1;
	private Button btn2;
	WebView wv;
	/**
	 * Toggle images in the payment popup; the chosen one shows popxuanz and the rest popwxz. cb1
	 * means balance (3), cb2 Alipay (1), cb3 WeChat (2), cb5 Bestpay (5).
	 */
	ImageView cb1,cb2,cb3,cb5;
	/**
	 * Payment code sent as "payment" when the order is created; onClick resets it to 3 (balance)
	 * before each popup and sets 4 for car-coin packages.
	 */
	int type = 3;
	/**
	 * Decides in onClick whether btn1/btn2 order straight away or open the payment popup; set from
	 * the chosen package's paytype.
	 */
	boolean ischebi = false;//是否选中车币
	/**
	 * Sent as "type" to the order endpoint and passed to the buy screen opened from the banner.
	 */
	private String recordType = "1";//1购买报表纸
	TextView tll;
	TextView zhyy;
	/**
	 * Written by MyLocationListener on each fix and read at order or click time, so they are null
	 * until a fix arrives.
	 */
	private String city,area,lat,lng,locations;//定位信息
	ListView listView;
	WtbbAdapter adapter;
	/**
	 * Packages loaded by getmuli; poz indexes into it.
	 */
	List<Baobiao> mlist;
	private String dingid;
	/**
	 * Filled from the order response; payment, not the local type, picks the branch in pay_for.
	 */
	String money,payment;
	/**
	 * Index of the selected package; its default of 0 matches getmuli preselecting the first
	 * package.
	 */
	int poz;
	private PopupWindow pop2;//弹出层
	/**
	 * Stored hash of the payment password from preferences; the code compares it with the string
	 * "null" to detect that none has been set.
	 */
	private String newpwd;
	private TextView conte_id;
	/**
	 * Static, so shared by every instance; reset to 0 on view creation and set to 1 when a
	 * request-1000 result reports -1.
	 */
	public static int payResult;
	/**
	 * Passed through to AliPayUtils2 and the buy screen, and picks the branch after a balance
	 * payment.
	 */
	int style;
	String hui = "https://api.service.example/api/StopRecordOrder/stop_record_notify_url";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the activity's inflater and ignores container, so the returned view is attached by
		// the fragment machinery.
		parentView = getActivity().getLayoutInflater().inflate(R.layout.activity_wtbb, null);
		payResult = 0;
		// Read here and again in onResume, so a password set in SetPayPwdActivity is seen when the
		// user comes back.
		newpwd = DBSharedPreferences.getPreferences().init(getActivity()).GetResultString("pay_password", "");
		mLocationClient = new LocationClient(getActivity().getApplicationContext());//声明LocationClient类
		// The true flag makes the listener request the banner again on its first fix, so that it
		// can carry location data; getguanggao also runs below, so the banner can be fetched
		// twice.
		mLocationClient.registerLocationListener(new MyLocationListener(true));//注册监听函数
		mLocationClient.start();//定位
		// Must run before the requests, because their callbacks write into views and popups that
		// initView and its helpers create.
		initView();
		getguanggao();
		gethtml();
		getXianjin();
		return parentView;
	}
	
	/**
	 * Loads the banner. It is hidden unless is_popup is "1"; otherwise the image is shown and its
	 * click depends on jump: "h5" opens Weiboye with a fixed page, "buy_baobiao" opens WeiboyeBuy.
	 * Any other jump value shows the image with no click action.
	 */
	private void getguanggao() {
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.service.example/api.php/User/BaobiaoBanner",params,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {//获取广告
				String result = new String(arg2);
				try {
					JSONObject jsonObject = new JSONObject(new String(arg2));
					// The status field is itself a JSON string holding code; a nonzero code leaves
					// the banner as the layout defines it.
					int code = new JSONObject(jsonObject.getString("status")).getInt("code");
					if (code == 0) {
						JSONObject jsonObject3 = new JSONObject(jsonObject.getString("data"));
						final String image = jsonObject3.getString("image");
						String is_popup = jsonObject3.getString("is_popup");
						final String title = jsonObject3.getString("title");
						String jump = jsonObject3.getString("jump");
						final String baobiao_id = jsonObject3.getString("baobiao_id");
						final String button_name = jsonObject3.getString("button_name");
						ImageView imageView = (ImageView) parentView.findViewById(R.id.banner);
						if (!is_popup.equals("1")) {//  status =  0 隐藏  1显示
							imageView.setVisibility(View.GONE);
						}else {
							imageLoader.displayImage(image, imageView, gridViewoptions, null);
							if (jump.equals("h5")) {//h5链接
								imageView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										Intent yujing = new Intent(getActivity(), Weiboye.class);
										yujing.putExtra("commids", "https://api.service.example/api.php/Home/baobiaoBanner");
										yujing.putExtra("title", title);
										startActivity(yujing);
									}
								});
							}else if (jump.equals("buy_baobiao")) {//购买报表纸的跳转
								imageView.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										Intent WebPageBuy = new Intent(getActivity(), WeiboyeBuy.class);
										WebPageBuy.putExtra("commids", "https://api.service.example/api.php/Home/baobiaoBanner");
										WebPageBuy.putExtra("title", title);
										WebPageBuy.putExtra("baobiao_id", baobiao_id);
										// The location fields are read when the banner is clicked,
										// not when it loads, so they carry the latest fix.
										WebPageBuy.putExtra("city", city);
										WebPageBuy.putExtra("area", area);
										WebPageBuy.putExtra("lat", lat);
										WebPageBuy.putExtra("lng", lng); 
										WebPageBuy.putExtra("location", locations);
										WebPageBuy.putExtra("button_name", button_name);
										WebPageBuy.putExtra("recordType", recordType);
										WebPageBuy.putExtra("style", style);
										// Request code 2; onActivityResult ignores any result
										// whose resultCode is 2.
										startActivityForResult(WebPageBuy, 2);
									}
								});
							}
						}
					}
				} catch (JSONException e) {
					// A missing key such as jump throws here and skips the rest, leaving the
					// banner unconfigured.
					if (e != null) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				
			}
		});
	}
	/**
	 * Posts the token to the balance endpoint and writes the amount into zhyy in the payment popup
	 * as "(amount元)"; zhyy comes from init, which initView runs before this call.
	 */
	private void getXianjin() {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(getActivity()));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.service.example/api.php/User/balance",params,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Log.e("33333", new String(arg2));
				String result = new String(arg2);
				try {
					JSONObject jsonObject = new JSONObject(new String(arg2));
					// Any code other than 0 leaves the balance label unchanged; network failures
					// are ignored.
					int code = new JSONObject(jsonObject.getString("status")).getInt("code");
					if (code == 0) {
						String data = jsonObject.getString("data");
						zhyy.setText("("+data+"元)");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				
			}
		});
	
	}
	/**
	 * Fetches the page with id 21 and shows the raw response body as HTML, with the server root as
	 * the base URL so relative links and images resolve there.
	 */
	private void gethtml() {
		RequestParams params = new RequestParams();
		params.put("id", 21);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.service.example/api.php/Home/about",params,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Log.e("33333", new String(arg2));
				String result = new String(arg2);
				wv.loadDataWithBaseURL("https://api.service.example/",result,"text/html","UTF-8","https://api.service.example/");  
				// Settings are applied after loading starts; they affect layout and decoding of
				// the page being shown.
				wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);  
				wv.getSettings().setDefaultTextEncodingName("utf-8");  
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				
			}
		});
	}
	@Override
	public void onResume() {	
		super.onResume();
		newpwd = DBSharedPreferences.getPreferences().init(getActivity()).GetResultString("pay_password", "");
	}
	@Override
	public void onDestroy() {
		// Stops the location client so no more fixes write into this fragment's fields after it is
		// destroyed.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}
	/**
	 * Shared singleton loader; the options below cache banner images on disk only and subsample
	 * them by powers of two to save memory.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions gridViewoptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ic_stub)// 设置图片下载期间显示的图片
	.showImageForEmptyUri(R.drawable.ic_empty)// 设置图片Uri为空或是错误的时候显示的图片
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.showImageOnFail(R.drawable.ic_error)// 设置图片加载或解码过程中发生错误显示的图片
	.cacheInMemory(false)// 设置下载的图片是否缓存在内存中
	.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
	.considerExifParams(true)
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	.build();
	private LocationClient mLocationClient = null;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		super.onActivityResult(requestCode, resultCode, arg2);
		if (resultCode == 2) {
			
		}else {
			if (requestCode == 1000) {			
				if (arg2 != null) {
					switch (resultCode) {
					case 1:
						showToast("支付失败");
				        break;
					case 0:
					    showToast("取消支付");
					    break;
					case -1:
						payResult = 1;
						showToast("支付成功");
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
		}
	}
	/**
	 * 界面初始化
	 */
	public void initView() {			
		btn1 = (Button) parentView.findViewById(R.id.btn1);
		btn2 = (Button) parentView.findViewById(R.id.btn2);
		wv = (WebView) parentView.findViewById(R.id.webview);
		// JavaScript is enabled for the HTML loaded by gethtml; wide viewport with overview mode
		// fits the page to the screen width.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setBuiltInZoomControls(true); //设置显示缩放按钮
		wv.setScrollContainer(false);
		wv.setScrollbarFadingEnabled(false);
		wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		wv.setHorizontalScrollBarEnabled(false);   
		wv.setVerticalScrollBarEnabled(false);
		back = (LinearLayout) parentView.findViewById(R.id.wtbbc);
		chakan = (TextView) parentView.findViewById(R.id.chakan);
		conte_id = (TextView) parentView.findViewById(R.id.conte_id);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		back.setOnClickListener(this);
		chakan.setOnClickListener(this);
		 listView = (ListView) parentView.findViewById(R.id.wtlv);
		 mlist = new ArrayList<Baobiao>();
		adapter = new WtbbAdapter(getActivity(), mlist);
		 listView.setAdapter(adapter);
		 // Picking a row makes it the selected package; the row index becomes poz for the next
		 // order.
		 listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Only non-coin packages update the popup total, since a car-coin package never
				// opens that popup.
				if (mlist.get(arg2).getPaytype().equals("1")) {//是车币选项
					ischebi = true;
				}else {
					ischebi = false;
					tll.setText("￥"+mlist.get(arg2).getPrice());
				}
				poz = arg2;
				// The adapter highlights the row at poz; notifyDataSetChanged redraws it.
				adapter.setPoz(arg2);
				adapter.notifyDataSetChanged();
			}
		});
		 // init must run before getmuli, whose callback writes the first price into tll created
		 // there.
		 init();
		 init2();
		 getmuli();//获取购买报表纸的类型等
		 gettishi();//是否有补贴券
	}	 
	  private void init2()
	    {
	    	pop2 = new PopupWindow(getActivity());
	    	View view2 = getActivity().getLayoutInflater().inflate(R.layout.pop_layout_zhifu, null);	    	
	    	ll_popup2 = ((LinearLayout) view2.findViewById(R.id.ll_popup));
	    	
	    	pop2.setWidth(LayoutParams.MATCH_PARENT);	    	
	    	pop2.setHeight(LayoutParams.WRAP_CONTENT);
	    	// A background drawable is needed for outside touches to dismiss a PopupWindow on
	    	// older Android versions.
	    	pop2.setBackgroundDrawable(new BitmapDrawable());
	    	pop2.setFocusable(true);
	    	pop2.setOutsideTouchable(true);
			pop2.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			pop2.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			pop2.setContentView(view2);
			RelativeLayout parent = (RelativeLayout) view2.findViewById(R.id.parent);
			// A tap anywhere on the popup's root layout closes it.
			parent.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					pop2.dismiss();
					ll_popup2.clearAnimation();
				}
			});
			
			final PasswordView pwdView = (PasswordView) view2.findViewById(R.id.pwd_view);
	        // 设置监听
	        pwdView.getCancelImageView().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					pop2.dismiss();
					ll_popup2.clearAnimation();
				}
			});
	        // 输入完成后的处理
	        pwdView.setOnFinishInput(new OnPasswordInputFinish() {
				@Override
				public void inputFinish() {
					// The typed password is wrapped in fixed text on both sides and hashed, then
					// compared with the stored hash. On a match the plain password goes to pay_for
					// as pay_pass; on a mismatch a toast is shown and the popup stays open.
					String str="fuck"+pwdView.getStrPassword()+"fuck";
					str = MD5Encryption.toMD5(str);
					if (str.equals(newpwd)) {//密码正确
						pay_for(pwdView.getStrPassword());
					}else {
						showToast("密码不一致");
					}
				}
			});
	    }
	/**
	 * Asks for the user's subsidy-voucher count and sets the hint text and the view-vouchers link
	 * from it.
	 */
	private void gettishi() {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(getActivity()));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.service.example/api.php/subsidy/getStopTips",params,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject jsonObject = new JSONObject(new String(arg2));
					int code = new JSONObject(jsonObject.getString("status")).getInt("code");
					if (code == 0) {//请求成功
						JSONObject jsonObject3 = new JSONObject(jsonObject.getString("data"));
	                    String nu = jsonObject3.getString("num");
	                    // Compared as text: only the exact string "0" hides the link, and any
	                    // other value shows it.
	                    if (nu.equals("0")) {
	                    	conte_id.setText("您账户无贴条补贴券建议使用贴条保障");
	                    	chakan.setVisibility(View.GONE);
						}else {
							conte_id.setText("您账户仍有未使用的贴条补贴券");
							chakan.setVisibility(View.VISIBLE);
						}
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
	/**
	 * Builds the payment-method popup with its four toggles, the total (tll) and balance (zhyy)
	 * labels, a close image and the pay button.
	 */
	private void init()
	    {
	    	pop = new PopupWindow(getActivity());
	    	View view = getActivity().getLayoutInflater().inflate(R.layout.item_wtbb_popupwindows, null);	    	
	    	ll_popup = ((LinearLayout) view.findViewById(R.id.ll_popup));
	    	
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
				public void onClick(View arg0) {
					pop.dismiss();
					ll_popup.clearAnimation();						
				}
			});
			Button button = (Button) view.findViewById(R.id.pop_fukuan);
			// Creates the order with whatever type the toggles last set.
			button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					loaddingdan();//创建订单
				}
			});
	    }	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the voucher list screen.
		case R.id.chakan://查看补贴券
			Intent p6 = new Intent(getActivity(),MyCard.class);
			startActivity(p6);
			break;
		// Both buttons behave the same way.
		case R.id.btn1:
		case R.id.btn2:
			if (ischebi) {//是车币选项
				// A car-coin package skips the popup and orders with payment 4.
				type = 4;
				loaddingdan();//创建订单
			}else {//不是车币选项
				// Otherwise balance is preselected each time the popup opens, discarding any
				// earlier toggle choice.
				type = 3;
				cb1.setImageResource(R.drawable.popxuanz);
				cb2.setImageResource(R.drawable.popwxz);
				cb3.setImageResource(R.drawable.popwxz);
				cb5.setImageResource(R.drawable.popwxz);	
				// The animation starts before the popup shows so the panel slides in from the
				// bottom.
				ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.pop_yuee:
			// Each toggle below sets its payment code and marks itself as the only chosen image.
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
		default:
			break;
		}
	}
	/**
	 * Loads the packages, parses data as a JSON array of Baobiao with fastjson and copies eight
	 * fields into new objects appended to mlist. initView creates a fresh mlist, so each view
	 * creation starts empty.
	 */
	private void getmuli() {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(getActivity()));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.service.example/api.php/coordinate/showBaoBiao",params,new AsyncHttpResponseHandler() {
			
			@SuppressWarnings("static-access")
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject jsonObject = new JSONObject(new String(arg2));
					int code = new JSONObject(jsonObject.getString("status")).getInt("code");
					if (code == 0) {//请求成功
						String data = jsonObject.getString("data");
						List<Baobiao> lists = JSONArray.parseArray(data, Baobiao.class);
						for (int i = 0; i < lists.size(); i++) {
							Baobiao baobiao = new Baobiao();
							baobiao.setId(lists.get(i).getId());
							baobiao.setPrice(lists.get(i).getPrice());
							baobiao.setButie_price(lists.get(i).getButie_price());
							baobiao.setMarketprice(lists.get(i).getMarketprice());
							baobiao.setTime(lists.get(i).getTime());
							baobiao.setType(lists.get(i).getType());
							baobiao.setUnit(lists.get(i).getUnit());
							baobiao.setPaytype(lists.get(i).getPaytype());
							mlist.add(baobiao);
						}
						// Preselects the first package to match poz 0. For example, if the first
						// item has paytype "1" and price "20", tll shows ￥20 and the buttons order
						// with type 4.
						if (!mlist.isEmpty()) {
							tll.setText("￥"+mlist.get(0).getPrice());
							if (mlist.get(0).getPaytype().equals("1")) {//是车币选项
								ischebi = true;
							}
						}
						adapter.notifyDataSetChanged();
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
	/**
	 * Gets the car-coin balance and compares it with the package price as doubles. If the price is
	 * larger, AlertDialog6 is shown; an equal price passes. For example, balance "15" and price
	 * "20" show the dialog, while "20" and "20" move on to the password check.
	 */
	private void getMoney(final String prString) {
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(getActivity()));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.service.example/api.php/user/capital",params,new AsyncHttpResponseHandler() {			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject jsonObject = new JSONObject(new String(arg2));
					int code = new JSONObject(jsonObject.getString("status")).getInt("code");
					if (code == 0) {//请求成功
						String data = jsonObject.getString("data");//车币
						double b = Double.parseDouble(data);
						double c = Double.parseDouble(prString);
						if (c>b) {//车币不足
							AlertDialog6 dialog = new AlertDialog6(getActivity());
							dialog.builder().setCancelable(true).setbat().setText().show();		
						}else {//车币足够
							// Same check as the balance payment in loaddingdan: no password leads
							// to the setup screen, otherwise the password popup opens.
							if (newpwd.equals("null")) {//无支付密码
								Builder builder = new Builder(getActivity());
								builder.setTitle("提示");
								builder.setMessage("你还未设置支付密码");
								builder.setPositiveButton("现在去设置",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(getActivity(), SetPayPwdActivity.class);
										startActivity(intent);
									}
								});
								builder.setNegativeButton("取消", null);
								builder.create().show();
							}else {//有支付密码
								ll_popup2.startAnimation(AnimationUtils.loadAnimation(getActivity(),
										R.anim.activity_translate_in));
								pop2.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
							}
						}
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
	
	/**
	 * 创建订单
	 */
	private void loaddingdan() {
		// Returns when the list is empty or not loaded yet, for example size 0 with poz 0, so
		// get(poz) cannot go out of range.
		if (poz >= mlist.size()) {
			return;
		}
		Log.e("TYPE", lat+lng);
		RequestParams params = new RequestParams();
		// Location values may still be null if no fix has arrived; they are sent as they are.
		params.put("area", area);
		params.put("city", city);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("payment", type);
		params.put("location", locations);
		params.put("type", recordType);
		params.put("baobiao_id", mlist.get(poz).getId());
		params.put("token", Constants.gettoken(getActivity()));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.service.example/api.php/Coordinate/addOrder",params,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject jsonObject = new JSONObject(new String(arg2));
					JSONObject jsonObject2 = new JSONObject(jsonObject.getString("status"));
					int code = jsonObject2.getInt("code");
					if (code == 0) {//请求成功
						// The serial number kept in dingid identifies the order for pay_for, and
						// payment decides the next step.
						JSONObject jsonObject3 = new JSONObject(jsonObject.getString("data"));
						dingid = jsonObject3.getString("sn");
						money = jsonObject3.getString("totalprice");
						payment = jsonObject3.getString("payment");
						if (payment.equals("4")) {//车币支付
							// Car coin checks the balance first; the package price is passed as
							// the amount to compare.
							getMoney(mlist.get(poz).getPrice());
						}else if (payment.equals("3")) {
							if (newpwd.equals("null")) {//无支付密码
								Builder builder = new Builder(getActivity());
								builder.setTitle("提示");
								builder.setMessage("你还未设置支付密码");
								builder.setPositiveButton("现在去设置",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(getActivity(), SetPayPwdActivity.class);
										startActivity(intent);
									}
								});
								builder.setNegativeButton("取消", null);
								builder.create().show();
								// Returning here skips the success toast below, so it shows only
								// when the order moves on toward payment.
								return;
							}else {//有支付密码
								ll_popup2.startAnimation(AnimationUtils.loadAnimation(getActivity(),
										R.anim.activity_translate_in));
								pop2.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
							}
						}else {
							// Alipay, WeChat and Bestpay need no password, so payment starts at
							// once with an empty pay_pass that pay_for does not send.
							pay_for("");
						}
						showToast("订单提交成功");
					}else {
						// Nonzero codes show the server's msg and leave both popups as they are.
						showToast(jsonObject2.getString("msg"));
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
	/**
	 * Pays the order in dingid using the payment code from the order response. Balance (3) and car
	 * coin (4) send the password; 1, 2 and 5 receive data for the third-party SDKs.
	 */
	private void pay_for(String str) {
		RequestParams params = new RequestParams();
		if (payment.equals("3")||payment.equals("4")) {
			params.put("pay_pass", str);
		}
		params.put("sn", dingid);
		params.put("token", Constants.gettoken(getActivity()));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.service.example/api.php/Coordinate/pay",params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject jsonObject = new JSONObject(new String(arg2));
					JSONObject jsonObjec22 = new JSONObject(jsonObject.getString("status"));
					int code = jsonObjec22.getInt("code");		
					if (code == 0) {//请求成功
						if (payment.equals("1")) {//支付宝
							showToast("正在调起支付宝...");
							// For Alipay, data is a JSON object whose orderStr is handed to
							// AliPayUtils2.
							JSONObject aa = new JSONObject(jsonObject.getString("data"));
							String dd = aa.getString("orderStr");
							AliPayUtils2 payUtils;
							payUtils = new AliPayUtils2(getActivity(), "", "", "", "", 2,style);
							payUtils.payV2S(dd);
						}else if (payment.equals("2")) {//微信
							showToast("正在调起微信...");
							// For WeChat, all request fields, including the signature, come from
							// the server and go to postPayS.
							com.alibaba.fastjson.JSONObject aa = com.alibaba.fastjson.JSONObject.parseObject(jsonObject.getString("data"));
							String appId = aa.getString("appid");//微信AppId
							String partnerId = aa.getString("mch_id");//商户号
							String prepayId = aa.getString("prepay_id");//预支付交易会话ID
							String nonceStr = aa.getString("nonce_str");//随机串
							String timeStamp = aa.getString("timestamp");//时间戳
							String sign = aa.getString("sign");//签名
							postPayS(appId, partnerId, prepayId, nonceStr, timeStamp, sign);
						}else if (payment.equals("3")) {//余额支付
							showToast("支付成功");
							if (style == 1) {
								Intent it = new Intent();
								it.putExtra("ssss", "OK");
								it.setAction("boo");
							}else {
								Intent r = new Intent();
								r.putExtra("ssss", "OK");
							}							
						}else if (payment.equals("4")) {//车币支付
							showToast("支付成功");
						}else if (payment.equals("5")) {//翼支付
							showToast("正在调起翼支付...");
							// For Bestpay, orderStr from data is handed to PaymentTask.pay.
							com.alibaba.fastjson.JSONObject aa = com.alibaba.fastjson.JSONObject.parseObject(jsonObject.getString("data"));
							PaymentTask mPaymentTask = new PaymentTask(getActivity());
							String zhuc = aa.getString("orderStr");
							mPaymentTask.pay(zhuc);
						}
					}else if (code == 10000) {//错误状态码
						showToast(jsonObjec22.getString("msg"));
					}
					// Both popups close after any parsed response whatever the branch; dismissing
					// a popup that is not showing has no effect.
					pop.dismiss();
					ll_popup.clearAnimation();	
					pop2.dismiss();
					ll_popup2.clearAnimation();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// Closes both popups on network failure as well, so the user can retry from the
				// buttons.
				showToast("网络连接失败");
				pop.dismiss();
				ll_popup.clearAnimation();
				pop2.dismiss();
				ll_popup2.clearAnimation();
			}
		});
	}
	/****
	 * 微信支付：本地计算签名
	 * @param appId //开放平台注册后获得
	 * @param partnerId //商户号
	 * @param prepayId //预支付交易会话ID
	 * @param appKey //签名密钥
	 * @param genNonceStr //随机串
	 */
	public void postPay(String appId, String partnerId, String prepayId,String appKey,String genNonceStr) {	
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");//注册微信
		msgApi.registerApp(appId); //注册微信
	    PayReq request = new PayReq();
	    request.appId = appId;
	    request.partnerId = partnerId;
	    request.prepayId= prepayId;
	    request.packageValue = "Sign=WXPay";
	    request.nonceStr= genNonceStr;
	    request.timeStamp= System.currentTimeMillis()/1000+"";//请求时间戳
	    // The insertion order (appid, noncestr, package, partnerid, prepayid, timestamp) is
	    // alphabetical, and the LinkedHashMap keeps it so getSign joins the keys in that order.
	    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
	    map.put("appid", request.appId);
	    map.put("noncestr", request.nonceStr);
	    map.put("package", request.packageValue);
	    map.put("partnerid", request.partnerId);
	    map.put("prepayid", request.prepayId);
	    map.put("timestamp", request.timeStamp);
	    request.sign = getSign(map, appKey);
	    msgApi.sendReq(request);//再调起
	}
	/****
	 * 微信支付：使用服务端返回的签名
	 * @param appId //开放平台注册后获得
	 * @param partnerId //商户号
	 * @param prepayId //预支付交易会话ID
	 * @param genNonceStr //随机串
	 * @param timeStamp //时间戳
	 * @param sign //签名
	 */
	public void postPayS(String appId, String partnerId, String prepayId,String genNonceStr,String timeStamp,String sign) {	
		// Registers the given appId and sends a pay request built entirely from server values;
		// nothing is signed locally.
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), appId);//注册微信appId
		msgApi.registerApp(appId); //注册微信appId
	    PayReq request = new PayReq();
	    request.appId = appId;
	    request.partnerId = partnerId;
	    request.prepayId= prepayId;
	    request.packageValue = "Sign=WXPay";
	    request.nonceStr= genNonceStr;
	    request.timeStamp= timeStamp;
	    request.sign = sign;
	    msgApi.sendReq(request);//再调起
	}
	/**
	 * Joins key=value pairs in map order with "&", appends key=appKey and uppercases the digest
	 * string from MD5. For example, {a=1, b=2} with key K hashes "a=1&b=2&key=K".
	 */
	private String getSign(Map<String, String> map, String appKey) {
	    StringBuffer sb = new StringBuffer();
	    for (String s : map.keySet()) {
	        sb.append(s).append("=").append(map.get(s)).append("&");
	    }
	    sb.append("key=").append(appKey);
	    String sign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
	    return sign;
	}
	
	/**
	 * Receives every location fix while the client runs and overwrites the shared location fields
	 * each time.
	 */
	public class MyLocationListener implements BDLocationListener {

		public MyLocationListener() {
			super();
		}

		public MyLocationListener(boolean flag) {
			needGg = flag;
		}
		
		/**
		 * Set only by the one-argument constructor; the no-argument constructor leaves it false,
		 * so no banner request is made.
		 */
		private boolean needGg = false;// 是否获取广告列表
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());// LatLng（纬度，经度）
				// String concatenation turns the coordinates into decimal text for the request
				// parameters.
				lat = location.getLatitude()+"";
				lng = location.getLongitude()+"";
				// The banner is requested again on the first fix only; clearing the flag stops
				// later fixes from repeating it.
				if (needGg) {
	                getguanggao();
	                needGg = false;
				}
				// An exception while reading the address keeps the previous city, area and
				// locations values. A null address part becomes the text null inside locations.
				try {
					String adstr = location.getAddrStr();//地址
					city = location.getCity();//市
					area = location.getDistrict();//区
					locations = city + area + location.getStreet() + location.getStreetNumber();//具体地址
				} catch (Exception e) {
				}
			}
		}
	}
	/**
	 * Shows a short toast; getActivity() must be non-null, so it is only safe while the fragment
	 * is attached.
	 */
	protected void showToast(String textId) {
		Toast.makeText(getActivity(), textId, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Same as above, but the text comes from a string resource id.
	 */
	protected void showToast(int textId) {
		Toast.makeText(getActivity(), getResources().getString(textId),
				Toast.LENGTH_SHORT).show();
	}
}
