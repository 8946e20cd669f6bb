/*
 * Builds the home tab: a pull-to-refresh article list whose header holds an auto-rotating pager, a
 * vertical text ticker, four promo images, an eight-item shortcut grid and category tabs.
 * onCreateView creates the shared lists, wires the views in initview, starts Baidu location, and
 * fires the banner, ticker, popup and category requests. Each response is parsed from a JSON
 * envelope whose status.code must be 0 before any view changes. A location fix saves coordinates
 * and posts the city to handler, which chains the weather and then the traffic-restriction
 * request, while the province drives the fuel-price request. Selecting a tab, pulling down or
 * pulling up calls getMUli, which pages articles into mlist2 and shares the request flag with
 * getfenlei, so only one of the two is in flight at a time.
 */
package com.beltevan.chezuobiao_yh.main.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.beltevan.chezuobiao_yh.Illegalquery;
import com.beltevan.chezuobiao_yh.LoginActivity;
import com.beltevan.chezuobiao_yh.MainActivity;
import com.beltevan.chezuobiao_yh.MyCard;
import com.beltevan.chezuobiao_yh.MyCars;
import com.beltevan.chezuobiao_yh.Productdetails;
import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.Tuijianfanli;
import com.beltevan.chezuobiao_yh.Webviews;
import com.beltevan.chezuobiao_yh.Weiboye;
import com.beltevan.chezuobiao_yh.WeiboyeBuy;
import com.beltevan.chezuobiao_yh.Yaoyiyao;
import com.beltevan.chezuobiao_yh.adapteer.OnenewAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.entity.Banner;
import com.beltevan.chezuobiao_yh.entity.Cicle;
import com.beltevan.chezuobiao_yh.entity.Commodity;
import com.beltevan.chezuobiao_yh.entity.Fostent;
import com.beltevan.chezuobiao_yh.entity.Leixing;
import com.beltevan.chezuobiao_yh.entity.Wenzhang;
import com.beltevan.chezuobiao_yh.util.SharedPreferenceHelper;
import com.beltevan.chezuobiao_yh.view.ScrollTextView;
import com.beltevan.chezuobiao_yh.xinban.CarDuihuaning;
import com.beltevan.chezuobiao_yh.xinban.PhoneaddActivity;
import com.beltevan.chezuobiao_yh.xinban.WeiTingBaobiao;
import com.beltevan.chezuobiao_yh.xinban.Wtshareing;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询
 */
public class One_fragment extends Fragment implements OnClickListener,
		OnItemClickListener, OnRefreshListener2<ListView> {
	// /下拉刷新列表listview
	PullToRefreshListView mPullRefreshListView;
	// 左上角定位
	private TextView dingwei;
	public static int index;
	/**
	 * Screen the fragment runs on, taken in onCreateView; getguanggao sizes the popup panel from
	 * its width.
	 */
	private Display display;
	ListView listView;
	/**
	 * Shows mlist2 in the pull-to-refresh list; every clear or append of mlist2 must be followed
	 * by notifyDataSetChanged before the list redraws.
	 */
	OnenewAdapter adapter;

	LinearLayout wlaoy;
	/**
	 * Weather, fuel-price and restriction labels live in headPage, the first pager page, and are
	 * filled only by the requests that a location fix starts.
	 */
	TextView tq1, tq2, tq3, tq4, yj1, yj2, yj3, xianxing;
	ImageView itianq;
	/**
	 * Four promo slots in the list header, filled in order from mlist by getFour.
	 */
	private ImageView iamg1, iamg2, iamg3, iamg4;
	// handler控制viewPager自动滚动
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Auto-rotation timer for the banner pager: each AUTO message moves one page forward and
		// schedules the next, so the single sendEmptyMessageDelayed in initContentView keeps it
		// running until onDestroyView removes AUTO.
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case AUTO:
				int index = vPager_News.getCurrentItem();
				// Wraps after the last page: with four pages and page 3 showing, index becomes -1,
				// so page 0 is shown next.
				if (index >= pageList.size() - 1) {
					index = -1;
				}
				vPager_News.setCurrentItem(index + 1);
				mHandler.sendEmptyMessageDelayed(AUTO, delay);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Main-thread receiver for two senders: the location listeners post what 0 with a city or
	 * address as obj, and loadOver's worker thread posts what 1.
	 */
	Handler handler = new Handler() {
	
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 0) {

				Log.e("2222", "3333" + msg.obj.toString());
				// The city is saved under the same key that onActivityResult overwrites, then used
				// right away for the weather request.
				helper2.saveFlag("city", msg.obj.toString());
				gettianqi(msg.obj.toString());

			}
			if (msg.what == 1) {

				Toast.makeText(getActivity(), "加载完成", Toast.LENGTH_LONG).show();
				// 刷新列表数据
				adapter.notifyDataSetChanged();
				// Closes the pull-up spinner after loadOver found that every page is already
				// loaded.
				mPullRefreshListView.onRefreshComplete();
			}
		}

	};

	// xUtil工具类
	private BitmapUtils bitmapUtils;
	// 定义商品数据数组
	private List<Commodity> list;
	// 分享list
	private List<Fostent> mlist;
	// 帖子list
	private List<Cicle> mlist2;
	/**
	 * Adapter for the eight-entry shortcut grid, backed by item and gridIcons.
	 */
	Myadapter myadapter;
	// 轮播页面
	private List<View> pageList;
	private ScrollTextView verticalScrollTV;
	// 轮播图所有对象数组
	View[] strm;
	// 标识登录状态
	boolean isLogin;
	LayoutInflater inflater;
	// GrideView对象
	GridView gv;

	// 获取天气信息
	SharedPreferenceHelper helper2;
	/**
	 * Category tabs; tab position i always matches entry i of integerList, which holds that
	 * category's id.
	 */
	TabLayout mTabLayout;

	String adres;
	ImageView sousuo;
	int type;
	/**
	 * Goods id from the ticker's type2 entry, sent to Productdetails when ticker slot 5 is tapped.
	 */
	String shopid;
	/**
	 * District from the last location fix; forwarded to the share screen and the popup purchase
	 * page.
	 */
	String area;
	/**
	 * Stays false while getfenlei adds tabs, so the selections that addTab makes do not each start
	 * a load; set true just before the first tab is selected.
	 */
	boolean ischu;
	TextView num;
	ImageView yujing;
	Button shenq;
	// 轮播图触摸的起止坐标
	float x1;
	float x2;
	float y1;
	float y2;
	// 文字播报内容
	private String[] items = null;
	private String[] items2 = new String[] { "111111111111111111111111111",
			"2222222222222", "33333333333333333333" };
	/**
	 * Filled by getImge before initContentView builds one pager page per entry; banner click
	 * handlers index it by the tag stored on their image.
	 */
	List<Banner> bannerList;
	ViewPager vPager_News;
	/**
	 * Position of the selected category tab; pull-down and pull-up reuse it to pick the category
	 * id.
	 */
	int poz;
	// 定位经纬度
	double lat = 0;
	// 定位经纬度
	double lng = 0;
	FrameLayout news;
	// 默认无
	String city = "";
	// 省
	String province = "";
	// 油价涨跌图标
	ImageView image1, image2, image3;
	/**
	 * Passed unchanged to WeiboyeBuy from the popup advert.
	 */
	String recordType = "1";

	/**
	 * Created and started in initview, unregistered and stopped in onDestroyView.
	 */
	private LocationClient mLocationClient = null;
	private MyLocationListener2 mMyLocationListener;

	// 菜单展示
	String[] item = new String[] { "违章查询", "移车电话加密", "违章提醒", "免费兑换", "幸运摇奖",
			"禁停分享", "邀请有奖", "卡券兑换" };
	// 菜单图标展示
	int[] gridIcons = new int[] { R.drawable.chaxunn, R.drawable.yichejm,
	R.drawable.weiztx, R.drawable.mianfdh, R.drawable.xinyunyj,
		R.drawable.jintfx, R.drawable.yaoqingyj, R.drawable.kajudh };
	// 控制viewpager自动播放
	private final long delay = 3000;
	/**
	 * What-code for the pager timer; delay is its period, 3000 ms between pages.
	 */
	private final int AUTO = 0;
	// 缓存图片
	private ImageLoader imageLoader = ImageLoader.getInstance();
	// 设置缓存
	DisplayImageOptions gridViewoptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			// 设置图片下载期间显示的图像
			.showImageForEmptyUri(R.drawable.ic_empty)
			// 设置图片Uri为空或是错误的时候显示的图像
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.showImageOnFail(R.drawable.ic_error)
			// 设置图片加载或解码过程中发生错误显示的图像
			.cacheInMemory(false)
			// 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true)
			// 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true)
			// 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			// 设置图片以如何的编码方式显示
			.build(); // 创建配置过得DisplayImageOption对象
	/**
	 * Last page index reported by onPageSelected.
	 */
	private int currentItem;

	/**
	 * Root layout inflated in onCreateView; initview looks the article list up in it.
	 */
	View view;
	/**
	 * One-based page number sent to getMUli; reset to 1 on a tab change and on pull-down,
	 * incremented on pull-up.
	 */
	private int start = 1;
	/**
	 * Set when the rows already shown plus the rows just received reach totalCount; pull-up then
	 * makes no request and only closes the spinner.
	 */
	private boolean mLoadOver = false;
	// 接口请求防止连续请求
	public boolean request = true;

	/**
	 * The lists are created before initview because the article adapter takes mlist2 by reference
	 * and the category callbacks write into integerList. initview must run before the requests,
	 * since their callbacks write into the views it looks up. The login flag is read only here, so
	 * a login made later is not seen by this view until onCreateView runs again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so layout parameters from container are not applied to the
		// root.
		view = inflater.inflate(R.layout.one_fragment, null);
		MainActivity.dusc = 0;
		// 获取登录状态
		isLogin = DBSharedPreferences.getPreferences().init(getActivity())
				.GetResultBoolean("isLogin", false);
		// 获取天气帮助类写入
		helper2 = new SharedPreferenceHelper(getActivity(), "city");
		// 获取窗口管理器
		WindowManager windowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		// 获取屏幕对象
		display = windowManager.getDefaultDisplay();
		// 分享
		mlist = new ArrayList<Fostent>();
		// 帖子
		mlist2 = new ArrayList<Cicle>();
		// Category ids, appended by getfenlei in tab order.
		integerList = new ArrayList<String>();
		initview();
		// 请求轮播数据
		getImge();
		// 请求文字播报
		getwenzhang();
		
		// Popup advert fetch; this is its only trigger here, because the location listener is
		// built with needGg false.
		getguanggao();
		getfenlei();
		return view;
	}

	// 获取天气
	private void gettianqi(String city) {
		// Posts the city name and, on status code 0, fills the weather labels from data.today and
		// picks a background and icon from data.weather_id; a weather_id other than 1 to 4 leaves
		// the previous background and icon. Only a successful reply goes on to getxianxing for the
		// same city, so restriction text appears only after the weather arrives. Failures are
		// ignored and the labels keep what they showed.
		RequestParams params = new RequestParams();
		params.put("city", city);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.carservice.example/api.php/Weather/getWeather",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("天气", new String(arg2));
						String nick = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									arg2));
							JSONObject status = new JSONObject(
									jsonObject.getString("status"));
							int cod = status.getInt("code");
							if (cod == 0) {
								JSONObject jsonObject3 = new JSONObject(
										jsonObject.getString("data"));
								JSONObject jsonObject4 = new JSONObject(
										jsonObject3.getString("today"));

								String weather = jsonObject4
										.getString("weather");
								String dress_index = jsonObject4
										.getString("temperature");
								String wash_index = jsonObject4
										.getString("wash_index");
								tq1.setText(weather);
								tq2.setText(wash_index);
								tq3.setText(dress_index);
								tq4.setText(wash_index);
								// weather_id is read from data itself, not from data.today like
								// the other fields.
								String state = jsonObject3
										.getString("weather_id");
								if (state.equals("1")) {
									// 多云
									wlaoy.setBackgroundResource(R.drawable.duoy);
									itianq
											.setImageResource(R.drawable.iduoyun);

								} else if (state.equals("2")) {
									// 晴天
									wlaoy.setBackgroundResource(R.drawable.qingt);
									itianq
											.setImageResource(R.drawable.iqingt);

								} else if (state.equals("3")) {
									// 雨天
									wlaoy.setBackgroundResource(R.drawable.xiayua);
									itianq
											.setImageResource(R.drawable.iyuqing);

								} else if (state.equals("4")) {
									// 雪天
									wlaoy.setBackgroundResource(R.drawable.xiaxu);
									itianq.setImageResource(R.drawable.ixue);
								}

								getxianxing(city);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}
				});
	}

	/**
	 * Category ids in tab order; getMUli reads the entry at the tab position as cid, so it can
	 * only run after getfenlei has succeeded.
	 */
	List<String> integerList;

	/**
	 * Loads article categories and builds one tab per category. The request flag is cleared before
	 * posting and restored in both callbacks, so a call made while getMUli or another getfenlei
	 * holds the flag does nothing.
	 */
	private void getfenlei() {
		if (request) {
			RequestParams params = new RequestParams();
			AsyncHttpClient client = new AsyncHttpClient();
			request = false;
			client.post("https://api.carservice.example/api.php/Article/getCateList",
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							// Restored before the tabs are built: selecting tab 0 below calls
							// getMUli, which would skip its request while the flag is still false.
							request = true;
							Log.e("天气", new String(arg2));
							String nick = new String(arg2);
							try {
								JSONObject jsonObject = new JSONObject(
										new String(arg2));
								JSONObject status = new JSONObject(
										jsonObject.getString("status"));
								int cod = status.getInt("code");
								if (cod == 0) {
									List<Leixing> lsit = JSONArray.parseArray(
											jsonObject.getString("data"),
											Leixing.class);
									// Id and tab are added in the same iteration so tab position i
									// always maps to integerList entry i.
									for (int i = 0; i < lsit.size(); i++) {
										integerList.add(lsit.get(i).getId());
										mTabLayout.addTab(mTabLayout
												.newTab().setText(
														lsit.get(i).getName()),
												true);
									}

									mTabLayout
											.setTabMode(TabLayout.MODE_SCROLLABLE);
									// From here on, tab selections load articles; selecting tab 0
									// next loads the first category with start reset to 1.
									ischu = true;
									mTabLayout.getTabAt(0).select();
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							request = true;

						}
					});
		}
	}

	// 获取当前行限行
	private void getxianxing(String city) {
		// Posts the city and, on status code 0, shows data.xxweihao followed by the restriction
		// suffix; failures leave the label unchanged.
		RequestParams params = new RequestParams();
		params.put("city", city);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.carservice.example/api.php/Weather/getXianXing",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("天气", new String(arg2));
						String nick = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									arg2));
							JSONObject status = new JSONObject(
									jsonObject.getString("status"));
							int cod = status.getInt("code");
							if (cod == 0) {
								JSONObject jsonObject3 = new JSONObject(
										jsonObject.getString("data"));

								String wash_index = jsonObject3
										.getString("xxweihao");
								xianxing.setText(wash_index + "限行");
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}
				});
	}

	// 获取当前汽油省
	private void getyoujia(final String city) {
		// Sends the province name under the province key; on status code 0 shows data.b90, b93 and
		// b97 under the labels #90, #92 and #95, then sets a trend icon for each.
		RequestParams params = new RequestParams();
		params.put("province", city);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.carservice.example/api.php/Weather/getOilCitys",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("油价", new String(arg2));
						String nick = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									arg2));
							JSONObject status = new JSONObject(
									jsonObject.getString("status"));
							int cod = status.getInt("code");
							Log.e("油价", "1111");
							if (cod == 0) {
								JSONObject jsonObject3 = new JSONObject(
										jsonObject.getString("data"));
								Log.e("油价", "222");
								String weather = jsonObject3.getString("b90");
								String dress_index = jsonObject3
										.getString("b93");
								String wash_index = jsonObject3
										.getString("b97");
								Log.e("油价", weather);
								// Label errors are caught here so the trend icons below are still
								// set.
								try {
									yj1.setText("#90 " + weather);
									yj2.setText("#92 " + dress_index);
									yj3.setText("#95 " + wash_index);
								} catch (Exception e4) {
									e4.printStackTrace();
								}

								// Each *_increase value of 0, -1 or 1 picks its own drawable; any
								// other value leaves that icon as it was.
								if (jsonObject3.getString("b90_increase")
										.equals("0")) {
									image1.setImageResource(R.drawable.cheping);
								} else if (jsonObject3.getString(
										"b90_increase").equals("-1")) {
									image1.setImageResource(R.drawable.jiang);
								} else if (jsonObject3.getString(
										"b90_increase").equals("1")) {
									image1.setImageResource(R.drawable.sheng);
								}

								if (jsonObject3.getString("b93_increase")
										.equals("0")) {
									image2.setImageResource(R.drawable.cheping);
								} else if (jsonObject3.getString(
										"b93_increase").equals("-1")) {
									image2.setImageResource(R.drawable.jiang);
								} else if (jsonObject3.getString(
										"b93_increase").equals("1")) {
									image2.setImageResource(R.drawable.sheng);
								}

								if (jsonObject3.getString("b97_increase")
										.equals("0")) {
									image3.setImageResource(R.drawable.cheping);
								} else if (jsonObject3.getString(
										"b97_increase").equals("-1")) {
									image3.setImageResource(R.drawable.jiang);
								} else if (jsonObject3.getString(
										"b97_increase").equals("1")) {
									image3.setImageResource(R.drawable.sheng);
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}
				});
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Promo images are reloaded on every resume, not only when the view is created.
		getFour();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing AUTO stops the pager timer so no message advances a destroyed pager;
		// unregistering the listener and stopping the client keeps later fixes from reaching this
		// fragment.
		mHandler.removeMessages(AUTO);
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mMyLocationListener);
			mLocationClient.stop();
		}
	}

	/**
	 * 获取分享数据
	 */
	private void getFour() {
		// Sends the user token; on status code 0 replaces mlist with copies of each entry's image,
		// url and title and loads up to the first four images into the promo slots. With fewer
		// than four entries the remaining slots keep whatever they showed before.
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(getActivity()));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.carservice.example/api.php/Home/FourAd", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("图片", new String(arg2));
						String nick = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									arg2));
							JSONObject status = new JSONObject(
									jsonObject.getString("status"));
							int cod = status.getInt("code");
							if (cod == 0) {
								String data = jsonObject.getString("data");
								List<Fostent> list = JSONArray.parseArray(data,
										Fostent.class);
								// Cleared first so repeated resumes do not pile up entries.
								mlist.clear();
								for (int i = 0; i < list.size(); i++) {
									Fostent fostent = new Fostent();
									fostent.setImage(list.get(i).getImage());
									fostent.setUrl(list.get(i).getUrl());
									fostent.setTitle(list.get(i).getTitle());
									mlist.add(fostent);
								}
								if (mlist.size() > 0)
								imageLoader.displayImage(mlist.get
										(0).getImage(),
										iamg1, gridViewoptions, null);
								if (mlist.size() > 1)
								imageLoader.displayImage(mlist.get
										(1).getImage(),
										iamg2, gridViewoptions, null);
								if (mlist.size() > 2)
								imageLoader.displayImage(mlist.get
										(2).getImage(),
										iamg3, gridViewoptions, null);
								if (mlist.size() > 3)
								imageLoader.displayImage(mlist.get
										(3).getImage(),
										iamg4, gridViewoptions, null);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}
				});
	}

	
	
	// 获取未读信息数
	private void getnews() {
		// Fetches the unread message count for the token; a count of "0" hides the num badge, and
		// any other value is shown as text.
		RequestParams params = new RequestParams();
		params.put("token", Constants.gettoken(getActivity()));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.carservice.example/api.php/user/getUnredMessageCount",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("未读消息", new String(arg2));
						String nick = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									arg2));
							JSONObject status = new JSONObject(
									jsonObject.getString("status"));
							int cod = status.getInt("code");
							if (cod == 0) {
								JSONObject data = new JSONObject(
										jsonObject.getString("data"));
								String count = data.getString("count");
								if (count.equals("0")) {
									num.setVisibility(View.GONE);
								} else {
									num.setVisibility(View.VISIBLE);
									num.setText(count);
								}

							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}
				});
	}

	// 获取文字播报
	private void getwenzhang() {
		// Builds the seven ticker lines: type1 entries fill from index 0, slot 5 is the shop
		// exchange line from type2 and slot 6 the coupon line from type3. The ticker click handler
		// in initview depends on these slot numbers.
		RequestParams params = new RequestParams();
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.carservice.example/api.php/User/wenzilunbo",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e("文字广播", new String(arg2));
						String nick = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(new String(
									arg2));
							JSONObject status = new JSONObject(
									jsonObject.getString("status"));
							int cod = status.getInt("code");
							if (cod == 0) {
								JSONObject jsonObject3 = new JSONObject(
										jsonObject.getString("data"));
								List<Wenzhang> list = JSONArray.parseArray(
										jsonObject3.getString("type1"),
										Wenzhang.class);
								items = new String[7];
								for (int i = 0; i < list.size(); i++) {
									items[i] = list.get(i).getPhone() + "获得了"
											+ list.get(i).getPrize();
								}
								JSONObject jsonObject4 = new JSONObject(
										jsonObject3.getString("type2"));
								items[5] = jsonObject4.getString("phone")
										+ "在车币商城兑换了"
										+ jsonObject4.getString("name");
								// Kept so a tap on ticker slot 5 opens this product.
								shopid = jsonObject4.getString("goods_id");
								JSONObject jsonObject5 = new JSONObject(
										jsonObject3.getString("type3"));
								items[6] = jsonObject5.getString("phone")
										+ "获得了违停补贴券";
								
								// Scrolling starts only after every slot has been assigned.
								verticalScrollTV.setItems(items);
								verticalScrollTV.startScroll();
								Log.e("来了", "55555" + items[6]);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}
				});
	}

	/**
	 * A public no-argument constructor lets the framework recreate the fragment.
	 */
	public One_fragment() {
		super();
	}

	/**
	 * Wires the list, its header, tabs, pager, grid and ticker, then builds the weather page and
	 * starts location last, so the first fix finds every label in place. Banner pages and the
	 * pager adapter are added later by initContentView once getImge returns.
	 */
	@SuppressLint("NewApi")
	@TargetApi(9)
	private void initview() {
		dotViewsList = new ArrayList<View>();
		inflater = getActivity().getLayoutInflater();
		// 初始化列表布局
		View Headview = inflater.inflate(R.layout.one_title, null);
		// BOTH lets the list be pulled from the top to refresh and from the bottom to load the
		// next page.
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.stop_listview);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		// The adapter keeps the mlist2 reference, so each later clear and add in this class
		// changes what it shows.
		adapter = new OnenewAdapter(getActivity(), mlist2, getActivity()
				.getLayoutInflater());

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		// 设置滚动文字
		verticalScrollTV = (ScrollTextView) Headview.findViewById(R.id.avst);
		iamg1 = (ImageView) Headview.findViewById(R.id.iamg1);
		iamg2 = (ImageView) Headview.findViewById(R.id.iamg2);
		iamg3 = (ImageView) Headview.findViewById(R.id.iamg3);
		iamg4 = (ImageView) Headview.findViewById(R.id.iamg4);
		// 设置列表头view
		actualListView.addHeaderView(Headview);
		mPullRefreshListView.setOnRefreshListener(this);
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count header rows, so 2 is subtracted to reach mlist2: position 2
				// opens entry 0. Logged-out users go to LoginActivity instead.
				if (isLogin) {
					Intent it = new Intent(getActivity(), Webviews.class);
					it.putExtra(
							"fullUrl",
							"https://api.carservice.example/api.php/Article/detail?token="
									+ Constants.gettoken(getActivity())
									+ "&id=" + mlist2.get(position - 2).getId());
					it.putExtra("title", mlist2.get(position - 2).getTitle());
					startActivity(it);
				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}

			}
		});
		mTabLayout = (TabLayout) Headview.findViewById(R.id.tab_layout);
		mTabLayout.setVisibility(View.GONE);
		 mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
					@Override
             public void onTabSelected(TabLayout.Tab tab) {
				 Log.e("ceshi",""+tab.getPosition());
				 // Ignored until getfenlei finishes; afterwards a new tab clears the list, resets
				 // paging and loads page 1 of that category.
				 if (ischu) {
					 mlist2.clear();
					 start=1;
					 poz = tab.getPosition();
					 getMUli(tab.getPosition());
				}
            }
					@Override
             public void onTabUnselected(TabLayout.Tab tab) {

             }
					@Override
             public void onTabReselected(TabLayout.Tab tab) {
             }
         });
		//轮播图
		vPager_News = (ViewPager) Headview.findViewById(R.id.vPager_News);
		dotLayout = (LinearLayout) Headview.findViewById(R.id.dotLayout);
		
		// Removes any dots from an earlier layout before initContentView adds one per page.
		dotLayout.removeAllViews();
		vPager_News.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Records where a touch starts and ends; returning false below lets the pager
				// still handle the swipe itself.
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
						x1 = arg1.getX();
						y1 = arg1.getY();
					break;

				case MotionEvent.ACTION_UP:
					x2 = arg1.getX();
					y2 = arg1.getY();
					float xx = x2 - x1;
					float yy = y2 - y1;
					// Only drags at least as wide as they are tall count. Ending right of the
					// start while on the last page jumps to page 0; ending left while on page 0
					// jumps to the last page, e.g. down at x 300 and up at x 100 on page 0 of five
					// pages goes to page 4.
					if (Math.abs(xx) >= Math.abs(yy)) {
						// 左右拉的
						if (xx > 0) {
							int index1 = vPager_News.getCurrentItem();
							if (index1 == pageList.size() - 1) {
								vPager_News.setCurrentItem(0);
							}

						} else if (xx < 0) {
							int index2 = vPager_News.getCurrentItem();
							if (index2 == 0) {
								vPager_News.setCurrentItem(pageList.size() - 1);
							}
						}

					}
					break;
				}
				// 默认为false，上下左右滑动均可
				return false;
			}

		});
		vPager_News.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {// 位置改变事件监听
				currentItem = arg0;
				// 更新底部轮播点
				for (int i = 0; i < dotViewsList.size(); i++) {

					// With one dot per page, arg0 never exceeds the last dot, so the modulo branch
					// picks the same dot as the direct match; e.g. with five dots and page 4
					// selected, only dot 4 is highlighted.
					if (i == arg0
							|| (arg0 >= dotViewsList.size() - 1 && i == arg0
									% dotViewsList.size())) {
						dotViewsList.get(i).setBackgroundResource(
								R.drawable.con_bannermove_button_select);

					} else {

						dotViewsList.get(i).setBackgroundResource(
								R.drawable.con_bannermove_button_noselect);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Created here but filled only when getImge succeeds.
		pageList = new ArrayList<View>();
		bannerList = new ArrayList<Banner>();
		// 获取gridview控件
		gv = (GridView) Headview.findViewById(R.id.gridView2);
		myadapter = new Myadapter();
		gv.setAdapter(myadapter);
		// Grid taps go to this fragment's onItemClick, keyed by grid position.
		gv.setOnItemClickListener(One_fragment.this);
		verticalScrollTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Slots follow getwenzhang: 5 opens the product from the type2 line, 6 opens
				// Webviews with commids 16, and any other slot opens WeiTingBaobiao with style 2
				// for logged-in users or the login screen otherwise.
				int pox = verticalScrollTV.getCurrentPosition();
				Log.e("sssss", "" + pox);
				if (pox == 5) {
					Intent it = new Intent(getActivity(), Productdetails.class);
					it.putExtra("id", shopid);
					it.putExtra("is_roll", "0");
					startActivity(it);
				} else if (pox == 6) {
					Intent it3 = new Intent(getActivity(), Webviews.class);
					it3.putExtra("commids", "16");
					startActivity(it3);
				} else {
					if (isLogin) {
						Intent it3 = new Intent(getActivity(),
								WeiTingBaobiao.class);
						it3.putExtra("style", 2);
						startActivity(it3);
					} else {
						startActivity(new Intent(getActivity(),
								LoginActivity.class));
					}
				}
			}
		});
		// 天气、油价页：定位后的天气和油价可能比轮播先到，所以先建好
		headPage = inflater.inflate(R.layout.activity_shoue, null);
		wlaoy = (LinearLayout) headPage.findViewById(R.id.wlaoy);
		tq1 = (TextView) headPage.findViewById(R.id.tq1);
		tq2 = (TextView) headPage.findViewById(R.id.tq2);
		tq3 = (TextView) headPage.findViewById(R.id.tq3);
		tq4 = (TextView) headPage.findViewById(R.id.tq4);
		yj1 = (TextView) headPage.findViewById(R.id.yj1);
		yj2 = (TextView) headPage.findViewById(R.id.yj2);
		itianq = (ImageView) headPage.findViewById(R.id.itianq);
		yj3 = (TextView) headPage.findViewById(R.id.yj3);
		xianxing = (TextView) headPage.findViewById(R.id.xianxing);
		image1 = (ImageView) headPage.findViewById(R.id.img1);
		image2 = (ImageView) headPage.findViewById(R.id.img2);
		image3 = (ImageView) headPage.findViewById(R.id.img3);
		// Built with needGg false, so fixes never repeat the popup request that onCreateView
		// already made.
		mLocationClient = new LocationClient(getActivity().getApplicationContext());
		 mMyLocationListener = new MyLocationListener2(false);
		mLocationClient.registerLocationListener(mMyLocationListener);
		InitLocation();
		// Started after InitLocation so the first fix uses the configured options.
		mLocationClient.start();
	}
	/**
	 * Weather and price page, inflated in initview and added as page 0 by initContentView.
	 */
	private View headPage;
	// 底部轮播点
	private List<View> dotViewsList;
	/**
	 * Holds the dot views; its children are added together with dotViewsList so both stay in step
	 * with pageList.
	 */
	LinearLayout dotLayout;
	
	/**
	 * 初始化viewPaper 加载到listview里面
	 */
	@TargetApi(9)
	private void initContentView() {
		// Builds the page list in a fixed order: headPage, then a page that opens MyCars for
		// logged-in users, then one page per banner, so banner j is page j+2. It then adds one dot
		// per page, highlights the first, attaches the adapter and schedules the first
		// auto-advance; e.g. three banners give five pages and five dots. Every call appends to
		// pageList and the dots, and getImge calls it once per successful response.
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		View sciencePage = inflater.inflate((R.layout.page_content2),
				null);
		sciencePage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (isLogin) {
					Intent it=new Intent(getActivity(),MyCars.class);
					getActivity().startActivity(it);
				}else{
					startActivity(new Intent(getActivity(),LoginActivity.class));
				}
			}
		});
		pageList.add(headPage);
		pageList.add(sciencePage);
		strm = new View[bannerList.size()];
		// 加载导航广播页面
		for (int j = 0; j < bannerList.size(); j++) {
			strm[j] = inflater.inflate((R.layout.page_content2), null);
			ImageView view = (ImageView) strm[j].findViewById(R.id.jajj);
			imageLoader.displayImage(bannerList.get(j).getImg() + "", view);
			// The banner index is stored as a tag so the click handler knows which entry was
			// tapped.
			view.setTag(j);
			
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					int poz = (Integer) arg0.getTag();
					// A web banner opens Weiboye with its page value as commids. Any other type
					// treats page as a fully qualified activity class name, and param, when
					// present, as a JSON object whose is_roll and id become extras. A missing
					// class, bad JSON or a missing key is caught and logged, and nothing opens.
					if (bannerList.get(poz).getType().equals("web")) {
						Intent it = new Intent(getActivity(),
								Weiboye.class);
						it.putExtra("commids", bannerList.get(poz)
								.getPage());
						getActivity().startActivity(it);
					} else {
						// page为跳转的类名，param不为null时携带参数
						 String str=bannerList.get(poz).getPage();
						 String parm=bannerList.get(poz).getParam();
						 try {
							if(parm==null){
								 //只携带了跳转的类
								 Intent in=new Intent(getActivity(),Class.forName(str));
								 getActivity().startActivity(in);
							} else{
								//携带参数
								JSONObject obj=new JSONObject(parm);	 
								 Intent in=new Intent(getActivity(),Class.forName(str));
								 in.putExtra("is_roll", obj.getString("is_roll"));
								 in.putExtra("id", obj.getString("id"));
								 getActivity().startActivity(in);
							}				 
						} catch (Exception e) {
							e.printStackTrace();
						}	
					}
				}
			});
			pageList.add(strm[j]);
		}
		// 初始化并添加轮播小点
		for (int i = 0; i < pageList.size(); i++) {
			ImageView dotView = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new
					LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 4;
			params.rightMargin = 4;
			dotLayout.addView(dotView, params);
			dotViewsList.add(dotView);
		}
		for (int i = 0; i < dotViewsList.size(); i++) {
			if (i == 0) {
				dotViewsList.get(0).setBackgroundResource(
						R.drawable.con_bannermove_button_select);
			} else {
				dotViewsList.get(i).setBackgroundResource(
						R.drawable.con_bannermove_button_noselect);
			}
		}
		// 设置轮播适配器
		vPager_News.setAdapter(new MyPageAdapter(pageList));
		// 开启自动轮播
		mHandler.sendEmptyMessageDelayed(AUTO, delay);
	}
	//监听弹窗的返回
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 is handled, whatever the request code; its weizhi extra replaces the
		// saved city.
		super.onActivityResult(requestCode, resultCode, data);
		 
	 	if(resultCode==1){
        	helper2.saveFlag("city", data.getStringExtra("weizhi"));
	 	}
	}

	// gridviewdapter
	class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			// item and gridIcons are parallel arrays; the count comes from item, so both must keep
			// the same length and the same order as the cases in onItemClick.
			return item.length;
		}

		@Override
		public Object getItem(int arg0) {
			return item[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {

			ViewHolder hoder;
			// Rows are recycled: a new row stores a ViewHolder as its tag, and a reused row
			// returns it, so findViewById runs once per inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gaid_item, null);
				hoder = new ViewHolder(convertView);
				convertView.setTag(hoder);
			} else {
				hoder = (ViewHolder) convertView.getTag();
			}
			// 显示菜单名
			hoder.tv.setText(item[arg0]);
			// 显示图标
			hoder.imageView.setImageResource(gridIcons[arg0]);

			return convertView;
		}
	}

	// 缓存类
	class ViewHolder {
		// 文本
		TextView tv;
		// 图像
		ImageView imageView;

		/**
		 * Looks up the label and icon once, when the row is first inflated.
		 */
		public ViewHolder(View v) {
			tv = (TextView) v.findViewById(R.id.text);
			imageView = (ImageView) v.findViewById(R.id.imag);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Cases follow the order of item: 0 opens the violation query without a login check, while
		// every other case sends logged-out users to LoginActivity first.
		switch (arg2) {
		case 0:
			Intent it7 = new Intent(getActivity(), Illegalquery.class);
			startActivity(it7);
			break;
		case 1:
			if (isLogin) {
				Intent it = new Intent(getActivity(), PhoneaddActivity.class);
				startActivity(it);
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}

			break;
		case 2:
			if (isLogin) {
				Intent it = new Intent(getActivity(), MyCars.class);
				it.putExtra("type", 0);
				startActivity(it);
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}

			break;
		case 3:
			if (isLogin) {
				Intent it = new Intent(getActivity(), CarDuihuaning.class);
				startActivity(it);
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}

			break;
		case 4:
			if (isLogin) {
			Intent it = new Intent(getActivity(), Yaoyiyao.class);

			startActivity(it);
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		case 5:
			if (isLogin) {
				Intent it = new Intent(getActivity(), Wtshareing.class);
				it.putExtra("type", 1);
				// Coordinates are sent as text and stay 0 until the first fix; adres and area are
				// null and city empty until a fix with a city arrives.
				it.putExtra("lat", "" + lat);
				it.putExtra("lng", "" + lng);
				it.putExtra("location", adres);
				it.putExtra("city", city);
				it.putExtra("area", area);
				startActivity(it);
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		case 6:
			if (isLogin) {
				Intent it = new Intent(getActivity(), Tuijianfanli.class);
				it.putExtra("type", 1);
				startActivity(it);
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		case 7:
			if (isLogin) {
				Intent it = new Intent(getActivity(), MyCard.class);
				it.putExtra("type", 1);
				startActivity(it);
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Configures the client for Baidu coordinates with full address detail and no cached fix; it
	 * must run before start in initview.
	 */
	private void InitLocation(){
		  LocationClientOption option = new  LocationClientOption();
		  option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
		  option.setAddrType("all");//可选，不设置 或者设置为"all"返回详细地址信息
		  option.setProdName("通过GPS定位我当前的位置");
		  
		  option.disableCache(true);
		  //禁止启用缓存
		  option.setPriority(1); 
		  //设置优先级
		  mLocationClient.setLocOption(option);
		  
		 }
	
	/**
	 * 监听函数，有新位置的时候，格式化成字符串，输出到屏幕
	 */
	public class MyLocationListener implements BDLocationListener {
 
		/**
		 * Saves the fix, shows its address as a toast, and posts the full address string to
		 * handler as message 0, which then uses it as the city for the weather request. Any
		 * exception from the address step is swallowed.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
		 
			if (location != null) {
				
				
				LatLng latLng = new LatLng(location.getLatitude(),location.getLongitude());
				lat=location.getLatitude();
				 lng=location.getLongitude();
				DBSharedPreferences.getPreferences().init(getActivity()).SaveResultString("lat", ""+lat);
				DBSharedPreferences.getPreferences().init(getActivity()).SaveResultString("lng", ""+lng);
				try {		
					String addr=location.getAddrStr();		
					Toast.makeText(getActivity(), addr, Toast.LENGTH_SHORT).show();
					if (addr != null) {
						Message message = Message.obtain();
						message.obj = addr;
						message.what = 0;
						//通知handler获取天气
						handler.sendMessage(message);
					}
					
				} catch (Exception e) {
				 
				}
			 
 				
			}
		}
 
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Restarts the current category from page 1: paging and the end flag are reset and the
		// list cleared before getMUli reloads it.
		String lable = DateUtils.formatDateTime(getActivity()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);

		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);
		start = 1;
		mLoadOver = false;
		mlist2.clear();
		getMUli(poz);

	}

	// /触底加载更多
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String lable = DateUtils.formatDateTime(getActivity()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lable);

		// Once the last page has arrived, no request is made; loadOver only closes the spinner.
		if (!mLoadOver) {
			// 页码加一
			start++;
			// 加载数据
			getMUli(poz);
		} else {
			// 加载完以后的动作
			loadOver();
		}
	}

	// /加载完以后的动作
	private void loadOver() {
		// Waits 400 ms on a worker thread, then posts message 1 so the toast, list refresh and
		// spinner close run on the main thread through handler.
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Thread.sleep(400);
					handler.sendEmptyMessage(1);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// //帖子接口

	private void getMUli(int indec) {
// Loads page start of the category at tab position indec. It needs integerList to be filled, and
// it does nothing while another request holds the request flag.
if (request) {
	Log.e("aaaaa", "aaaaa");
	mLoadOver = false;
	RequestParams params = new RequestParams();
	// List.get throws when indec has no entry, so this only works after getfenlei has added the
	// tabs.
	params.put("cid", integerList.get(indec));
	params.put("page", start);
	Log.e("wocao", start+integerList.get(indec));
	AsyncHttpClient client = new AsyncHttpClient();
	request = false;
	client.post("https://api.carservice.example/api.php/Article/getList", params,
			new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			request = true;
			if (getActivity() == null) {
				return; // the home screen is gone
			}
			Log.e("我来了", new String(arg2));
			String nick = new String(arg2);
			try {
				JSONObject jsonObject = new JSONObject(new String(
						arg2));
				JSONObject status = new JSONObject(
						jsonObject.getString("status"));
				int cod = status.getInt("code");
				if (cod == 0) {
					JSONObject jsonObject3 = new JSONObject(
							jsonObject.getString("data"));
					JSONObject jsonObject4 = new JSONObject(
							jsonObject3.getString("paging"));
					String total = jsonObject4.getString("totalCount");
					String data = jsonObject3.getString("data");
					// A data value equal to the text null marks a page past the end; the list is
					// left as it is.
					if (data.equals("null")) {
						Toast.makeText(getActivity(), "加载完毕", Toast.LENGTH_SHORT).show();
						mPullRefreshListView.onRefreshComplete();

					} else if (total.equals("0")) {
						Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT).show();
						adapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();
					} else {
						List<Cicle> lsit = JSONArray.parseArray(data, Cicle.class);
						// The end is checked before appending: e.g. totalCount 25, 20 rows counted
						// by the adapter and 5 received gives 25 >= 25, so later pull-ups stop
						// requesting.
						if ((adapter.getCount() + lsit.size()) >= Integer
								.valueOf(total)) {
							mLoadOver = true;
							Log.e("我来了", "88888");
							mPullRefreshListView.onRefreshComplete();
						}

						// Each parsed row is copied field by field into a new Cicle before it
						// joins mlist2.
						for (int i = 0; i < lsit.size(); i++) {
							Cicle cicle = new Cicle();

							cicle.setBanner_pic(lsit.get(i)
									.getBanner_pic());
							cicle.setCid(lsit.get(i).getCid());
							cicle.setId(lsit.get(i).getId());
							cicle.setCreate_time(lsit.get(i)
									.getCreate_time());
							cicle.setDes(lsit.get(i)
									.getDes());
							cicle.setPic(lsit.get(i)
									.getPic());
							cicle.setRead_num(lsit.get(i).getRead_num());
							cicle.setComment_num(lsit.get(i).getComment_num());
							cicle.setTitle(lsit.get(i).getTitle());
							cicle.setCreate_by_txt(lsit.get(i).getCreate_by_txt());
							mlist2.add(cicle);

						}
						Log.e("adapter", "" + adapter.getCount());
						adapter.notifyDataSetChanged();
						mPullRefreshListView.onRefreshComplete();

					}
				} else {
					// Any non-zero code opens LoginActivity with shop set to 1.
					String msg = status.getString("msg");
					Intent it7 = new Intent(getActivity(), LoginActivity.class);
					it7.putExtra("shop", 1);
					startActivity(it7);
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {
			// The flag is restored on failure too, so the next tab change, pull or load can
			// request again.
			request = true;
			if (getActivity() == null) {
				return; // the home screen is gone
			}
			Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();

		}
	});
	}

	}
	
	/**
	 * Asks for Android banners; on status code 0 copies image, type, page and param of each entry
	 * into bannerList and then builds the pager. On failure or a non-zero code the pager never
	 * gets an adapter and auto-rotation never starts.
	 */
	private void getImge() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("type", "android");
		client.post("https://api.carservice.example/api.php/Home/getBanners",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (getActivity() == null) {
							return; // the home screen is gone
						}
						Log.e("banner", "banner:" + new String(arg2));
						String nick = new String(arg2);

						try {
							JSONObject jsonObject = new JSONObject(new String(
									arg2));
							JSONObject status = new JSONObject(
									jsonObject.getString("status"));
							int cod = status.getInt("code");
							if (cod == 0) {
								List<Banner> list = JSONArray.parseArray(
										jsonObject.getString("data"),
										Banner.class);
								for (int i = 0; i < list.size(); i++) {
									Banner banner = new Banner();
									banner.setImg(list.get(i).getImg());
									banner.setType(list.get(i).getType());
									banner.setPage(list.get(i).getPage());
									banner.setParam(list.get(i).getParam());
									bannerList.add(banner);
								}
								initContentView();
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

					}
				});
	}

	/**
	 * Handles each fix: it saves the coordinates, then, when the fix carries a city, records
	 * province, city, district and street address, requests fuel prices for the province and posts
	 * the shortened city name to handler for the weather chain. needGg makes the first fix also
	 * trigger the popup request.
	 */
	public class MyLocationListener2 implements BDLocationListener {
		private boolean needGg = false;
		public MyLocationListener2() {}
		
		public MyLocationListener2(boolean needGg) {
			this.needGg = needGg;
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				lat = location.getLatitude();
				lng = location.getLongitude();
				if (needGg) {
					getguanggao();
					// Cleared so later fixes do not repeat the popup request.
					needGg = false;
				}
				DBSharedPreferences.getPreferences().init(getActivity()).SaveResultString("lat", "" + lat);
				DBSharedPreferences.getPreferences().init(getActivity()).SaveResultString("lng", "" + lng);
				if (location.getCity() != null) {
					province = location.getProvince();
					city = location.getCity();
					area = location.getDistrict();
					adres = city + area + location.getStreet() + location.getStreetNumber();
					// Drops the final character of the city name, e.g. a four-character name is
					// sent as three, before the weather and restriction requests use it.
					String currentCity = location.getCity().substring(0, location.getCity().length() - 1);		
					getyoujia(location.getProvince());
					Message message = Message.obtain();
					message.obj = currentCity;
					message.what = 0;
					handler.sendMessage(message);
				}
			}
		}

		public void onReceivePoi(BDLocation arg0) {
			
		}
	}

	/**
	 * Fetches the popup advert and, when is_popup is 1 and the timing rule below allows it, shows
	 * its image in a dialog whose tap action depends on jump.
	 */
	private void getguanggao() {
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.carservice.example/api.php/User/PopupBanner", params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (getActivity() == null) {
							return; // the home screen is gone
						}
						Log.e("首页广告", new String(arg2));
						String nick = new String(arg2);
						try {
							JSONObject jsonObject = new JSONObject(new String(arg2));
							JSONObject status = new JSONObject(jsonObject.getString("status"));
							int cod = status.getInt("code");
							if (cod == 0) {
								JSONObject data = new JSONObject(jsonObject.getString("data"));
								String image = data.getString("image");
								String is_popup = data.getString("is_popup");
								final String title = data.getString("title");
								String jump = data.getString("jump");
								final String baobiao_id = data.getString("baobiao_id");
								String cache_time = data.getString("cache_time");
								String button_name = data.getString("button_name");
								if (is_popup.equals("1")) {
									// Shown when there is no token, no stored time, or the stored
									// second count plus cache_time is at most the current second:
									// e.g. readTime 1000 and cache_time 600 show it again from
									// second 1600 on.
									String readTime = DBSharedPreferences.getPreferences().init(getActivity()).GetResultString("readTime", "");
									// 未登录、从未展示过或缓存时间已过时弹出
									if (Constants.gettoken(getActivity()).equals("") || 
											readTime.equals("") || Long.parseLong(readTime) + Long.parseLong(cache_time) <= System.currentTimeMillis() / 1000) {
										// With a token, the show time is stored to start the cache
										// window; without one it is blanked, so the popup shows on
										// the next check as well.
										if (!Constants.gettoken(getActivity()).equals("")) {
											DBSharedPreferences.getPreferences().init(getActivity()).SaveResultString("readTime", Long.toString(System.currentTimeMillis() / 1000));
										} else {
											DBSharedPreferences.getPreferences().init(getActivity()).SaveResultString("readTime", "");
										}
										View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_dialog_layout3, null);
										LinearLayout lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
										ImageView imageView = (ImageView) view.findViewById(R.id.guangg);
										ImageView close = (ImageView) view.findViewById(R.id.close);
										imageLoader.displayImage(image, imageView, gridViewoptions, null);
										final Dialog dialog = new Dialog(getActivity(), R.style.AlertDialogStyle);
										dialog.setContentView(view);
										// The panel is 85% of the display width, e.g. 918 pixels
										// on a 1080-pixel display, with the height set by its
										// content.
										lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
										dialog.show();
										close.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View arg0) {
												dialog.dismiss();
											}
										});
										// h5 opens the popup page in Weiboye and buy_baobiao opens
										// WeiboyeBuy with the location fields; with any other
										// value only the close button responds.
										if (jump.equals("h5")) {
											lLayout_bg.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View arg0) {
													dialog.dismiss();
													Intent yujing = new Intent(getActivity(),Weiboye.class);
													yujing.putExtra("commids", "https://api.carservice.example/api.php/Home/popupBanner");
													yujing.putExtra("title", title);
													startActivity(yujing);
												}
											});
										} else if (jump.equals("buy_baobiao")) {
											lLayout_bg.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View arg0) {
													dialog.dismiss();
													Intent WebPageBuy = new Intent(getActivity(),
															WeiboyeBuy.class);
													WebPageBuy.putExtra("commids", "https://api.carservice.example/api.php/Home/popupBanner");
													WebPageBuy.putExtra("title", title);
													WebPageBuy.putExtra("baobiao_id", baobiao_id);
													WebPageBuy.putExtra("city", city);
													WebPageBuy.putExtra("area", area);
													WebPageBuy.putExtra("lat", "" + lat);
													WebPageBuy.putExtra("lng", "" + lng);
													WebPageBuy.putExtra("location", adres);
													WebPageBuy.putExtra("button_name", button_name);
													WebPageBuy.putExtra("recordType", recordType);
													// Started for a result with request code 2;
													// onActivityResult reacts only to result code 1.
													startActivityForResult(WebPageBuy, 2);
												}
											});
										}
									}
								}
							}
						} catch (JSONException e1) {
							if (e1 != null) {
								e1.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					}
				});
	}
	
}
