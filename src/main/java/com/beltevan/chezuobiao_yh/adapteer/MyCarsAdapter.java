/*
 * Renders the user's cars as rows showing a licence, a remote photo, a status badge and a
 * selected/unselected check icon, all read from one string map per row. getView stores the row
 * position in the select area's tag. One shared click listener reads that tag and passes the tap
 * to the OnClickListeners registered through setOnClickListener, which must be set before a tap.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

public class MyCarsAdapter extends BaseAdapter {

	/**
	 * Each row map is read for the keys checkedType, license, selected and car_img.
	 */
	private List<Map<String, String>> mListAll;
	private LayoutInflater mInflater;
	private Map<Integer, Boolean> mIsSelected;
	boolean isShowShortText = false;
	// 声明ImageLoader:缓存图片
	private ImageLoader imageLoader = ImageLoader.getInstance();// 实例
	// 图片的参数配置
	DisplayImageOptions gridViewoptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)// 默认显示图片
			.showImageForEmptyUri(R.drawable.ic_empty)// 当遇到空的地址时显示的图片
			.bitmapConfig(Bitmap.Config.RGB_565)// 图片编码方式
			.showImageOnFail(R.drawable.ic_error).cacheInMemory(false)
			.cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// 图片大小缩放方式
			.build();// 创建配置完毕

	public MyCarsAdapter(List<Map<String, String>> list,
			LayoutInflater inflater, Map<Integer, Boolean> isSelected) {
		mListAll = list;
		mIsSelected = isSelected;
		mInflater = inflater;
	}

	@Override
	public int getCount() {
		return mListAll.size();
	}

	@Override
	public Object getItem(int position) {
		return mListAll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Registers the receiver of select-area taps; mOnClickListener calls it without a null check.
	 */
	public void setOnClickListener(OnClickListeners listener) {
		mListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_my_car_layout, null);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> mMap = mListAll.get(position);

		// A checkedType of "0" hides the badge, and "1" or "2" show one of two badge images.
		if (mMap.get("checkedType").equals("0")) {

			holder.picture.setVisibility(View.GONE);
		}else if ("1".equals(mMap.get("checkedType"))) {
			
			holder.picture.setVisibility(View.VISIBLE);
			holder.picture.setImageResource(R.drawable.chark1);
			
		}else if ("2".equals(mMap.get("checkedType"))) {
			
			holder.picture.setVisibility(View.VISIBLE);
			holder.picture.setImageResource(R.drawable.chark2);
		}

		holder.id.setText(mMap.get("license"));
		// The position is kept in the tag so the single shared listener knows which row was
		// tapped, even after views are recycled.
		holder.checkSelect.setTag(position);
		// Only a selected value of exactly "1" shows the checked icon.
		if (mMap.get("selected").equals("1")) {
			holder.checkBox.setImageResource(R.drawable.icon_yellow_checked);
		} else {
			holder.checkBox.setImageResource(R.drawable.icon_check1);
		}
		holder.checkSelect.setOnClickListener(mOnClickListener);
		// The photo URL is the server base joined with the row's relative car_img path.
		imageLoader.displayImage("https://api.sample-service.example/" + mMap.get("car_img"), holder.imageView,
				gridViewoptions, null);
		return convertView;
	}

	class ViewHolder {
		private ImageView imageView;
		private TextView id;
		private ImageView picture;
		private ImageView checkBox;
		private LinearLayout checkSelect;

		public ViewHolder(View view) {
			imageView = (ImageView) view.findViewById(R.id.item_my_car_iv);
			id = (TextView) view.findViewById(R.id.item_my_car_tv_id);
			picture = (ImageView) view.findViewById(R.id.sys_imag);
			checkBox = (ImageView) view
					.findViewById(R.id.item_my_car_cb_default);
			checkSelect = (LinearLayout) view
					.findViewById(R.id.item_my_car_tv_select);
		}
	}

	private OnClickListeners mListener = null;
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position;
			position = (Integer) v.getTag();
			mListener.onPlayClick(MyCarsAdapter.this, v, position);
		}
	};

	/**
	 * Callback for select-area taps, given this adapter, the tapped view and the row position.
	 */
	public interface OnClickListeners {
		public void onPlayClick(BaseAdapter adapter, View view, int position);
	}
}
