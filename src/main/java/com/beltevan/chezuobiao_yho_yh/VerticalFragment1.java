/*
 * Shows one product's detail page inside a fragment. On creation it reads the product id from the
 * host activity's intent, wires up the quantity, back, favorite and review-link views, and posts
 * the id and a token to a goods-detail endpoint. The success callback fills in the price, name,
 * stock and favorite state, stores the product's web address in shared preferences, and appends
 * one comment to the list. It then sends message 0 to the handler, which builds the image carousel
 * and its indicator dots from the collected image addresses. Quantity changes are capped by the
 * fetched stock and copied into Productdetails.num. The favorite toggle posts to a second endpoint
 * and flips `boot` only when the server's code is 0.
 */
package com.beltevan.chezuobiao_yho_yh;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.chezuobiao_yh.Evaluate;
import com.beltevan.chezuobiao_yh.Productdetails;
import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.adapteer.ImagpagerAdapter;
import com.beltevan.chezuobiao_yh.adapteer.PinlunAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.entity.Pinglun;
import com.beltevan.chezuobiao_yh.entity.User;
import com.beltevan.chezuobiao_yh.view.ScaleAnimatorUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerticalFragment1 extends Fragment {


	 TextView nums,textView;// 数量 数值
	ImageView jia,back,collect;// 添加车
	ImageView jian;// 减号车

	String id;
	/**
	 * Stock count parsed from the detail response's "num". It stays 0 until that response arrives,
	 * so before then the add button only shows the out-of-stock toast.
	 */
	int apps;
	/**
	 * True while the product is favorited. It is set from "iscollect" and after each successful
	 * toggle, and it chooses between action 1 (remove) and action 0 (add).
	 */
	boolean boot;// 用来判断收藏
	TextView prize;//显示售价
	TextView old; //原价
	TextView jiesan;//介绍
	private ImageLoader imageLoader = ImageLoader.getInstance();//加载图片缓存类
	/**
	 * Shows a stub while loading, a placeholder for an empty address and an error image on
	 * failure. Images are cached on disk but not in memory, and are downsampled by powers of two.
	 */
	DisplayImageOptions gridViewoptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub) // resource or drawable
			.showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
			.bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnFail(R.drawable.ic_error) // resource or drawable
			.cacheInMemory(false).cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.build();// 构建完成
	TextView names,pj_num;//显示产品名称商品评价
	ListView pl_listview;//评论列表
	List<Pinglun> mlist;
	PinlunAdapter adapter;
	private LinearLayout layout;
	// 轮播
	ImagpagerAdapter viewpager;
	/**
	 * One dot per carousel image, with the dot index equal to the page index; getpost relies on
	 * this.
	 */
	ImageView[] imag;// 用来轮播红点
	// LayoutInflater来加载布局文件
	LayoutInflater inflater;
	View[] views;// 用来存储我们的轮播条
	List<View> list;// 用来轮播的集合
	/**
	 * Filled by the detail callback before message 0 is sent, then read by the handler.
	 */
	List<String> list2;//轮播图片地址集合
	ViewPager pager;
	FrameLayout pagerLayout;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View views = inflater.inflate(R.layout.vertical_fragment1, null);
		// This id is reused for the detail request, for the favorite request and as the extra
		// passed to Evaluate.
		id =getActivity().getIntent().getStringExtra("id");
		// Sets "html" to empty until the detail response stores this product's sizeurl under the
		// same key.
		DBSharedPreferences.getPreferences().init(getActivity()).SaveResultString("html", "");//保存当前网址判断商品款式

		mlist =new ArrayList<Pinglun>();
		jian = (ImageView) views.findViewById(R.id.item_shoppingcar_iv_jian);
		jia = (ImageView) views.findViewById(R.id.item_shoppingcar_iv_add);
		nums = (TextView) views.findViewById(R.id.item_shoppingcar_tv_num);

		jia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The displayed text is the only record of the quantity, so it is parsed back on
				// every click.
				int count = Integer.valueOf(nums.getText().toString());
				// With apps = 3, a display of 2 becomes 3, while a display of 3 shows the
				// out-of-stock toast.
				if (count<apps) {
					nums.setText(""+(count+1));
					// Mirrors the display into a static field so the quantity can be read outside
					// this fragment.
					Productdetails.num = count+1;
				}else {
					Toast.makeText(getActivity(), "库存不足", Toast.LENGTH_SHORT).show();
				}
			}
		});
		jian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int count = Integer.valueOf(nums.getText().toString());
				// Decreases only while the count is above 1 and stock is positive. With apps = 5,
				// 2 becomes 1, while 1 stays and shows the toast.
				if (Integer.valueOf(nums.getText().toString())>1 && apps>0) {
					nums.setText(""+(count-1));
					Productdetails.num = count-1;
				}else {
					Toast.makeText(getActivity(), "至少选择1个", Toast.LENGTH_SHORT).show();
				}
			}
		});
		back = (ImageView) views.findViewById(R.id.backs);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getActivity().finish();
			}
		});
		collect = (ImageView) views.findViewById(R.id.soucang);
		collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Already favorited sends action 1 (remove); otherwise action 0 (add).
				if (boot) {// 之前已经收藏了
					saveCollect(1);
				} else {// 还未收藏
					saveCollect(0);
				}

			}
		});
		pj_num = (TextView) views.findViewById(R.id.pj_num);
		prize = (TextView) views.findViewById(R.id.spprize);
		names = (TextView) views.findViewById(R.id.spname);
		jiesan = (TextView) views.findViewById(R.id.jiesan);
		// The returned inflater is discarded; the field of that name is filled lazily in the
		// handler.
		LayoutInflater.from(getActivity());
		pl_listview = (ListView) views.findViewById(R.id.fragment2_listview);

		textView = (TextView) views.findViewById(R.id.yejiao);


		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(),Evaluate.class);
				it.putExtra("id",id);
				getActivity().startActivity(it);

			}
		});


		// The adapter keeps this same mlist instance, which the detail callback appends to before
		// calling notifyDataSetChanged.
		adapter = new PinlunAdapter(getActivity(), mlist);//初始化启动评论条目
		pl_listview.setAdapter(adapter);//初始化启动评论条目
		old = (TextView) views.findViewById(R.id.old_textview);
		// Strikes through the original price so it reads as crossed out next to the sale price.
		old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		list2 =new ArrayList<String>();
		pager = (ViewPager) views.findViewById(R.id.vipager);
		layout = (LinearLayout) views.findViewById(R.id.layout);
		// Started after every view is looked up, because the callback writes into them.
		saves(id);
		return views;
	}
	// 收藏内容
		private void saveCollect(final int action) {
			RequestParams params = new RequestParams();
			params.put("id",id);
			params.put("action", action);
			params.put("token", Constants.gettoken(getActivity()));
			AsyncHttpClient client = new AsyncHttpClient();
			client.post("https://api.store.example/api.php/Shop/goodsCollect", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					Log.e("33333", new String(arg2));
					new String(arg2);
					try {
						JSONObject jsonObject = new JSONObject(new String(arg2));
						// "status" arrives as a nested object that is parsed again from its string
						// form; its "code" of 0 means success.
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("status"));
						int code = jsonObject1.getInt("code");
						if (code == 0) {
							// The captured action decides which state to apply: 0 marks the
							// product favorited, anything else marks it not favorited.
							if (action == 0) {
								boot = true;
								Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
								collect.setImageResource(R.drawable.collect1);
								ScaleAnimatorUtils.setScalse(collect);
							}else {
								boot = false;
								Toast.makeText(getActivity(), "取消收藏成功", Toast.LENGTH_SHORT).show();
								collect.setImageResource(R.drawable.collects0);
								ScaleAnimatorUtils.setScalse(collect);
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					// getActivity() is null once the fragment is detached, so the toast is skipped
					// then.
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "收藏失败", Toast.LENGTH_SHORT).show();
					}
				}

			});
		}
		//图片轮播
		Handler handler = new Handler() {
			// Message 0 builds one page and one dot per address in list2; an empty list2 yields no
			// pages and no dots. The page listener is attached whatever the message code.
			public void handleMessage(android.os.Message msg) {

				if (msg.what ==0) {
					views = new View[list2.size()];
					imag = new ImageView[list2.size()];
					// 加载轮播红色点代码
					for (int j = 0; j < list2.size(); j++) {
						imag[j] = new ImageView(getActivity());
						imag[j].setPadding(10, 0, 10, 10);
						// Only the first dot starts highlighted, matching the pager's initial page
						// 0.
						if (j == 0) {//设置第一个红点显示
							imag[j].setImageResource(R.drawable.qipao_fxcli);
						} else {
							imag[j].setImageResource(R.drawable.qipao_fxnor);
						}
						layout.addView(imag[j]);//将红点布局并设置初始出现几个红点
					}

					// 轮播图加载
					for (int i = 0; i < views.length; i++) {// 根据指定长度保存view数组
						// The field is lazily initialized because the onCreateView parameter of
						// the same name is not stored.
						if (inflater == null) {
							inflater = LayoutInflater.from(getActivity());
						}
						views[i] = inflater.inflate(R.layout.imagview, null);
						ImageView imagview = (ImageView) views[i].findViewById(R.id.imag123);
						// Loads asynchronously into the page's image view using the options above.
						imageLoader.displayImage( list2.get(i), imagview, gridViewoptions, null);//这里是图片的地址
					}
					list = new ArrayList<View>();// 存储view容器
					for (int ie = 0; ie < views.length; ie++) {
						list.add(views[ie]);
					}
					// 构造适配器
					viewpager = new ImagpagerAdapter(list);
					// 装载
					pager.setAdapter(viewpager);

				}
				// 设置页面改变监听，做切换
				pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					// Forwards the selected position to getpost so the highlighted dot follows the
					// page.
					@Override
					public void onPageSelected(int arg0) {
						// 实现红点切换
						getpost(arg0);

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});

			};
		};

		// 设置当前被选中的页面
		protected void getpost(int arg0) {
			// Loops over list, whose size equals the number of dots. With 3 images and page 1
			// selected, dot 1 is highlighted and dots 0 and 2 are shown normal.
			for (int i = 0; i < list.size(); i++) {
				if (arg0 ==i) {
					imag[i].setImageResource(R.drawable.qipao_fxcli);
				}else {
					imag[i].setImageResource(R.drawable.qipao_fxnor);
				}	
			}
		}
		//网络请求商品详情
		private void saves(String id2) {
			RequestParams params = new RequestParams();
			params.put("id",id2);
			params.put("token", Constants.gettoken(getActivity()));
			AsyncHttpClient client = new AsyncHttpClient();
			client.post("https://api.store.example/api.php/Shop/goodsDetail", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					// Stops if the fragment was detached while the request was running.
					if (getActivity() == null) {
						return;
					}
					Log.e("33333", new String(arg2));
					new String(arg2);
					try {
						JSONObject jsonObject = new JSONObject(new String(arg2));
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("status"));
						int code = jsonObject1.getInt("code");
						if (code == 0) {
							JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
							String price1 = jsonObject2.getString("price");//售价
							String marketprice = jsonObject2.getString("marketprice");//原价
							String num = jsonObject2.getString("num");//库存数
							String jiesao = jsonObject2.getString("standard");
							 // Commas in "standard" become line breaks, so "a,b" shows on two
							 // lines.
							 jiesan.setText(jiesao.replace(",", "\n"));
							apps = Integer.valueOf(num);
							String name = jsonObject2.getString("name");
							String iscollect = jsonObject2.getString("iscollect");//是否收藏
							String comment_count = jsonObject2.getString("comment_count");//商品评论数
							String logolarge = jsonObject2.getString("logolarge");//轮播图片地址
							// 没有图集时用大图代替
							JSONArray jo = jsonObject2.optJSONArray("gallery");
							if (jo!=null) {
								for (int ie = 0; ie < jo.length(); ie++) {
									JSONObject jo2 =jo.getJSONObject(ie);
									String st = jo2.getString("smallurl");
									list2.add(st);
								}
							}else {
								list2.add(logolarge);
							}
							String sizeurl = jsonObject2.getString("sizeurl");//商品网页
							// Replaces the empty "html" value saved in onCreateView.
							DBSharedPreferences.getPreferences().init(getActivity()).SaveResultString("html", sizeurl);
							//保留两位小数
							double b = Double.parseDouble(price1);
							// The pattern "#.##" keeps at most two decimals and drops trailing
							// zeros, so 12.50 shows as "12.5" and 10.0 as "10".
							NumberFormat nf = new DecimalFormat("#.##");
							prize.setText(nf.format(b));
							//保留两位小数原价
							double c = Double.parseDouble(marketprice);
							old.setText(nf.format(c)+"元");
							names.setText(name);
							pj_num.setText("商品评价("+comment_count+")");
							textView.setText("查看全部"+comment_count+"条评论");
							// A value of "1" means favorited; any other string means not
							// favorited.
							if (iscollect.equals("1")) {
								boot = true;
								collect.setImageResource(R.drawable.collect1);
							}else {
								boot = false;
								collect.setImageResource(R.drawable.collects0);
							}

							// Sent after list2 is complete, so the handler builds the carousel
							// from every address. Because it is sent before the comment parsing, a
							// JSONException there still leaves the carousel built.
							handler.sendEmptyMessage(0);

							// Only one comment is shown. Its content and user fields are nested
							// objects parsed from their string forms.
							JSONObject comment_content = new JSONObject(jsonObject2.getString("comment_content"));
							JSONObject comment_user = new JSONObject(jsonObject2.getString("comment_user"));
							String createtime = comment_content.getString("createtime");
							String comments = comment_content.getString("content");
							comment_user.getString("phone");
							String nickname = comment_user.getString("nickname");
							String head = comment_user.getString("head");
							Pinglun pinglun =new Pinglun();
							pinglun.setContent(comments);
							pinglun.setCreatetime(createtime);
							User user = new User();
							user.setHead(
									"https://api.store.example/" + head);
							user.setNickname(nickname);
							pinglun.setUser(user);
							mlist.add(pinglun);
							android.util.Log.e("size", mlist.size()+"");
							// Redraws the list now that mlist holds the parsed comment.
							adapter.notifyDataSetChanged();

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					// The failure toast is likewise skipped when the fragment is no longer
					// attached.
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
					}
				}

			});
		}

}
