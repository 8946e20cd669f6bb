/*
 * Binds a list of Shangpin goods to rows of item_confirm_shoppingjia_layout, showing each item's
 * name, price, logo image and bought quantity. CbdingAdapter builds a new instance of this adapter
 * for each order row it binds and sets it on that row's nested list. getView reuses recycled rows
 * through the ViewHolder kept in the view's tag. It rewrites every field it shows on each call, so
 * no text or style carries over from an earlier item.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.Shangpin;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class CBdingdan2Adapter extends BaseAdapter {
	private Context context;

	List<Shangpin> lists;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions gridViewoptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			// 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.ic_empty)
			// 设置图片Uri为空或是错误的时候显示的图片
			.bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.ic_error)
			// 设置图片加载或解码过程中发生错误显示的图片。
			.cacheInMemory(false)
			// 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true)
			// 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true)
			// 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			// 设置图片以如何的编码方式显示
			.build(); // 构建完成
	public CBdingdan2Adapter(Context context, List<Shangpin> lists) {
		super();
		this.context = context;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	private OnClickListener mListener;
	public void setOnClickListener(OnClickListener l) {
		mListener = l;
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_confirm_shoppingjia_layout, null);
			holder = new ViewHolder(convertView);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		final Shangpin card = lists.get(position);
		holder.name.setText(card.getName());
		
		// goods_price must parse as a double, or parseDouble throws NumberFormatException (or
		// NullPointerException for null). The "#.##" pattern drops trailing zeros and rounds to at
		// most two places, so "12.50" shows as "12.5", "10.00" as "10" and "3.456" as "3.46".
		double price1 = Double.parseDouble(card.getGoods_price());
		NumberFormat nf = new DecimalFormat("#.##");  
		holder.price.setText(nf.format(price1));
		imageLoader.displayImage(card.getLogo(),
				holder.picture, gridViewoptions, null);
		// The button is restyled as a plain label: the quantity with an "X" prefix (buycount 2
		// gives "X2"), black text and no background. All three are set on every bind, so a
		// recycled button always looks the same.
		holder.go.setText("X"+card.getBuycount());
		holder.go.setTextColor(context.getResources().getColor(R.color.black));
		holder.go.setBackground(null);
		
		return convertView;
	}

	class ViewHolder {
		private TextView name,  yuanjia,price;
		private Button go;
		private ImageView picture;

		public ViewHolder(View view) {
			name = (TextView) view
					.findViewById(R.id.item_confirm_shoppingcar_tv_name);
			go = (Button) view
					.findViewById(R.id.gopj);
			yuanjia = (TextView) view
					.findViewById(R.id.item_confirm_shoppingcar_tv_yuanjia);
			price = (TextView) view
					.findViewById(R.id.item_confirm_shoppingcar_tv_price);
			picture = (ImageView) view
					.findViewById(R.id.item_confirm_shoppingcar_iv_pic);
		}

	}

	/**
	 * Callback that receives this adapter, the clicked view and the row position; it is registered
	 * through setOnClickListener.
	 */
	public interface OnClickListener{
		public void onPlayClick(BaseAdapter adapter, View view, int position);
	}
	/**
	 * Reads the clicked view's tag as an Integer position and forwards it to the listener from
	 * setOnClickListener, which must already be set. A tag that is not an Integer fails the cast.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
            
			int position = (Integer) v.getTag();
			
			mListener.onPlayClick(CBdingdan2Adapter.this, v, position);
		}
	};
	
}
