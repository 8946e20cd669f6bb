/*
 * Binds Cicle posts to onenew_item rows, showing the title, description, comment and read counts,
 * the author text and a picture. The picture path from getPic is appended to a fixed base URL and
 * loaded asynchronously by Universal Image Loader. The shared display options show placeholder
 * drawables while loading, for an empty URI and on failure. Rows are inflated once and recycled
 * through a ViewHolder kept in the tag.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.Cicle;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class OnenewAdapter extends BaseAdapter {
	List<Cicle> list;
	private LayoutInflater mInflater;
	/**
	 * ImageLoader is a process-wide singleton, and the library requires it to be initialised with
	 * a configuration before displayImage can load anything.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * RGB_565 stores 2 bytes per pixel instead of 4, IN_SAMPLE_POWER_OF_2 decodes at a size
	 * reduced by powers of two, and downloads are cached on disk but not in memory.
	 */
	DisplayImageOptions gridViewoptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub) // 设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.ic_empty)// 设置图片Uri为空或是错误的时候显示的图片
			.bitmapConfig(Bitmap.Config.RGB_565)  
			.showImageOnFail(R.drawable.ic_error) // 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(false)// 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// 设置图片以如何的编码方式显示
			.build();// 构建完成
	Context context;
	public OnenewAdapter(Context c, List<Cicle> list, LayoutInflater m)
	{
		this.list = list;
		this.context = c;
		this.mInflater =m;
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
		ViewHolder viewHolder = null;
		// Only a fresh row has its views looked up; a recycled row returns its cached holder from
		// the tag.
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.onenew_item, null);
			
			viewHolder = new ViewHolder();
			
			viewHolder.btn = (TextView) convertView.findViewById(R.id.stop_btn);
			viewHolder.name=(TextView) convertView.findViewById(R.id.onename);
			viewHolder.baobiao_name = (TextView) convertView.findViewById(R.id.baobiao_name);
			viewHolder.yanj = (TextView) convertView.findViewById(R.id.liulan);
			viewHolder.content = (TextView) convertView.findViewById(R.id.onecontent);
			viewHolder.pinl = (TextView) convertView.findViewById(R.id.pinlun);
			viewHolder.imageView= (ImageView) convertView.findViewById(R.id.oneimag);
			
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			
			
		}
		Cicle commodity = list.get(position);
			// These five setters run on every bind, so a recycled row shows the current post's
			// texts and not those of the previous one.
			viewHolder.name.setText(commodity.getTitle());
			viewHolder.content.setText(commodity.getDes());
			viewHolder.pinl.setText(commodity.getComment_num());
			viewHolder.yanj.setText(commodity.getRead_num());
			viewHolder.baobiao_name.setText(commodity.getCreate_by_txt());
			// The address is the base URL plus the pic path; a null listener means no loading
			// callbacks are delivered.
			imageLoader.displayImage("https://api.app.example/" + commodity.getPic(),
					viewHolder.imageView, gridViewoptions, null);
		return convertView;
	}

	class ViewHolder {
		TextView  baobiao_name,name,btn,pinl,yanj,content;
		LinearLayout youbao;
		ImageView imageView;
	}
	
}
