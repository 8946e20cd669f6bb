/*
 * Shows Twoitem posts as rows with a nickname, a title, content, a formatted time, a picture and a
 * round avatar. Both images are loaded asynchronously by Universal Image Loader from a fixed base
 * address joined with the item's relative path. The avatar uses the options from
 * ImageConfig.getCircleConfig. Row views are reused through a ViewHolder stored in the view tag.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.Twoitem;
import com.beltevan.chezuobiao_yh.util.ImageConfig;
import com.beltevan.chezuobiao_yh.util.TimeUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class TwoAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Options used only for the picture: stub, empty-URI and error drawables, RGB_565 bitmaps,
	 * disk caching without memory caching, EXIF orientation honoured and power-of-two
	 * downsampling.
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
	.build();
	List<Twoitem> list;
	/**
	 * The inflater comes from the caller; the list is kept by reference, so changes to it show
	 * after notifyDataSetChanged.
	 */
	public TwoAdapter(List<Twoitem> list,LayoutInflater mInflater){
		this.list = list;
		this.mInflater=mInflater;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its children are looked up only when there is no view to recycle.
		if (convertView == null) {
			convertView=mInflater.inflate(R.layout.two_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.picture = (ImageView) convertView
					.findViewById(R.id.coupon_image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.context = (TextView) convertView.findViewById(R.id.context); 
			holder.time = (TextView) convertView.findViewById(R.id.time); 
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		Twoitem commodity=list.get(position);
		holder.name.setText(commodity.getNickname());
		holder.title.setText(commodity.getTitle());  
		holder.context.setText(commodity.getContent()); 
		// add_time must be a numeric string; Long.valueOf throws otherwise, and TimeUtil.getTime
		// formats the result.
		long time=Long.valueOf(commodity.getAdd_time());
		holder.time.setText(TimeUtil.getTime(time)); 
		
		// Because the path is appended to the base address, a null path becomes the text "null"
		// inside the address, not an empty URI.
		imageLoader.displayImage("https://api.service.example/"+commodity.getImg(), holder.picture, gridViewoptions, null);
		imageLoader.displayImage("https://api.service.example/"+commodity.getHead(), holder.head,ImageConfig.getCircleConfig(), null);
		
		return convertView;
	}

	class ViewHolder {

		TextView name;
		ImageView head;
		TextView context;
		TextView title;
		ImageView picture;
		TextView time;
	}
}
