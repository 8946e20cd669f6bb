/*
 * Shows a three-page intro pager with a row of dots under it that tracks the current page. lading
 * inflates one page for each drawable in guideImageIds and builds one dot per page, with the first
 * dot dark. It hands the pages to GuideAdapter along with a callback that opens MainActivity with
 * the extra main set to 0 and closes this screen. The page listener hides the dot row on the last
 * page and otherwise recolours the dots through setImageBackground.
 */
package com.beltevan.chezuobiao_yh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beltevan.chezuobiao_yh.adapteer.GuideAdapter;
import com.beltevan.chezuobiao_yh.entity.BannerInfo;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面
 */
public class GuideActivity extends Activity {
	private ViewPager viewPager;
	private List<View> views;
	private ImageView[] imageViews;
	private GuideAdapter adapter;
	private LinearLayout bottom_layout;
	private Activity activity;
	private BannerInfo bannerInfo;
	BitmapUtils bitmapUtils;
	private List<BannerInfo> bannerInfos = new ArrayList<BannerInfo>();
	int[] guideImageIds = {
			R.drawable.tu1,
			R.drawable.tu2,
			R.drawable.tu3
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		activity = this;
		bitmapUtils = new BitmapUtils(activity);
		initView();
		lading();
	}

	/**
	 * 初始化界面的控件
	 */
	private void initView() {
		viewPager = (ViewPager) this.findViewById(R.id.guide_viewpager);
		bottom_layout = (LinearLayout) this
				.findViewById(R.id.guide_bottom_layout);
	}

	/**
	 * 设置滑动底部的标点的背景色
	 * 
	 * @param selectItemsIndex
	 *            选中点的角标
	 */
	public void setImageBackground(int selectItemsIndex) {
		// Depends on imageViews built in lading; exactly one dot, the one at selectItemsIndex,
		// gets the dark background and all others the white one.
		for (int i = 0; i < imageViews.length; i++) {
			if (i == selectItemsIndex) {
				imageViews[i]
						.setBackgroundResource(R.drawable.dark_dot);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.white_dot);
			}
		}
	}

	public void lading() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		views = new ArrayList<>();
		// The fixed count of 3 matches the three entries of guideImageIds; a larger count would
		// index past the array.
		for (int i = 0; i < 3; i++) {
			View view = inflater.inflate(R.layout.viewpager_guide, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.viewpager_iv);
			imageView.setImageResource(guideImageIds[i]);
			views.add(view);
		}
		// 初始化底部小标点
		imageViews = new ImageView[views.size()];
		for (int i = 0; i < views.size(); i++) {
			// 设置滑动底部的标点样式
			ImageView imageView = new ImageView(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// 设置左右外边距
			params.setMargins(10, 0, 10, 0);
			imageView.setLayoutParams(params);

			// 赋值给成员变量数组，为了后面获取底部小标点即uiView获取图片进行使用
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.dark_dot);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.white_dot);
			}

			// Dots are added in page order, so dot i stands for page i.
			bottom_layout.addView(imageView);
		}
		// 初始化Adapter
		adapter = new GuideAdapter(views, activity, bottom_layout,
				new GuideAdapter.OnJoin() {
					@Override
					public void join() {
						// 跳转到主界面，并关闭引导界面
						Intent loginIntent = new Intent(activity,
								MainActivity.class);
						loginIntent.putExtra("main", 0);
						startActivity(loginIntent);
						finish();
					}
				});
		viewPager.setAdapter(adapter);
		// 绑定回调
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// With three pages, position 2 hides the dots, and swiping back to 0 or 1 shows
				// them again.
				if (position == views.size() - 1) {
					bottom_layout.setVisibility(View.GONE);
				} else {
					bottom_layout.setVisibility(View.VISIBLE);
				}
				setImageBackground(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
}
