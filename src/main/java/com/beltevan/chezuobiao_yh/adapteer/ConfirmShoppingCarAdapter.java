/*
 * Binds a list of ShopCard entries to item_confirm_shoppingcar_layout rows, showing the goods
 * name, count, market price, price and image, all read from each entry's info object. getView
 * reuses recycled rows through the ViewHolder stored in the view's tag and sets every shown view
 * on each bind. Images load through the shared ImageLoader with the options built once per
 * adapter.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.ShopCard;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class ConfirmShoppingCarAdapter extends BaseAdapter {
	private Context context;

	List<ShopCard> lists;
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
	public ConfirmShoppingCarAdapter(Context context, List<ShopCard> lists) {
		super();
		this.context = context;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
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
					R.layout.item_confirm_shoppingcar_layout, null);
			holder = new ViewHolder(convertView);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// getInfo must not be null, because every field shown here is read through it.
		ShopCard card = lists.get(position);
		holder.name.setText(card.getInfo().getName());
		// The count gets an "x" prefix, so 3 shows as "x3".
		holder.num.setText("x" + card.getCount());
		
		// Both prices must parse as doubles, or parseDouble throws. One "#.##" formatter serves
		// both, so "128.00" shows as "128" and "59.90" as "59.9".
		double marketPrice = Double.parseDouble(card.getInfo().getMarketprice());
		NumberFormat nf = new DecimalFormat("#.##");  
		holder.yuanjia.setText(nf.format(marketPrice));
		
		double price = Double.parseDouble(card.getInfo().getPrice());
		holder.price.setText(nf.format(price));
		// The image loads asynchronously, and the stub drawable shows until it arrives. An empty
		// URI or a failed load gets its own drawable from gridViewoptions.
		imageLoader.displayImage(card.getInfo().getImg(),
				holder.picture, gridViewoptions, null);
		
		return convertView;
	}

	class ViewHolder {
		private TextView name,  num, yuanjia,price;
		private ImageView picture;

		public ViewHolder(View view) {
			name = (TextView) view
					.findViewById(R.id.item_confirm_shoppingcar_tv_name);
			num = (TextView) view
					.findViewById(R.id.item_confirm_shoppingcar_tv_num);
			yuanjia = (TextView) view
					.findViewById(R.id.item_confirm_shoppingcar_tv_yuanjia);
			price = (TextView) view
					.findViewById(R.id.item_confirm_shoppingcar_tv_price);
			picture = (ImageView) view
					.findViewById(R.id.item_confirm_shoppingcar_iv_pic);
		}

	}
}
