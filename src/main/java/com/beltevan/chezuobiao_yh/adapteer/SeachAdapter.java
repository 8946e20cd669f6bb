/*
 * Renders Seacho2o search results as seach_item rows. Each row shows the title, the address, a
 * star rating with its score, the price, the old price, sales and collect counts, the distance and
 * a shop logo. The buy button of each row starts the Order_o2o activity with the item's id and
 * price as string extras and an empty num extra. The logo is loaded by Universal Image Loader from
 * a fixed base URL plus the shop path, or replaced by the empty placeholder when that path is
 * empty. Rows are inflated once and recycled through a ViewHolder kept in the tag.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.Order_o2o;
import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.Seacho2o;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class SeachAdapter extends BaseAdapter {
	List<Seacho2o> list;
	Context context;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * ARGB_8888 keeps full colour at 4 bytes per pixel, and images are cached on disk but not in
	 * memory.
	 */
	DisplayImageOptions gridViewoptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub) // 设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.ic_empty)// 设置图片Uri为空或是错误的时候显示的图片
			.bitmapConfig(Bitmap.Config.ARGB_8888)  
			.showImageOnFail(R.drawable.ic_error) // 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(false)// 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// 设置图片以如何的编码方式显示
			.build();// 构建完成
	public SeachAdapter(Context context,List<Seacho2o> list, LayoutInflater m)
	{
		this.list=list;
		this.context=context;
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
		// A fresh row has all eleven child views looked up once; a recycled row takes its cached
		// holder from the tag.
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.seach_item, null);
			
			viewHolder = new ViewHolder();
			viewHolder.name=(TextView) convertView.findViewById(R.id.name_pin);
			viewHolder.fenshu=(TextView) convertView.findViewById(R.id.fenshus);
			viewHolder.gm_num = (TextView) convertView.findViewById(R.id.peo_nums);
			viewHolder.pinlun_num=(TextView) convertView.findViewById(R.id.pinlun_nums);
			viewHolder.juli=(TextView) convertView.findViewById(R.id.juli);
			viewHolder.prize=(TextView) convertView.findViewById(R.id.prizes);
			viewHolder.state = (TextView) convertView.findViewById(R.id.states);
			viewHolder.goumai = (TextView) convertView.findViewById(R.id.goumais);
			viewHolder.picture = (ImageView) convertView.findViewById(R.id.logos);
			viewHolder.adress = (TextView) convertView.findViewById(R.id.names);
			viewHolder.bar=(RatingBar) convertView.findViewById(R.id.room_ratingbars);
			
			
			
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			
		}
		Seacho2o commodity = list.get(position);
		
			viewHolder.name.setText(commodity.getTitle());
			viewHolder.adress.setText(commodity.getAddress());
			// speed must be a numeric string, and the same value drives both the RatingBar and the
			// score text, for example "4.5" gives a rating of 4.5 and the text "4.5分".
			float count=Float.valueOf(commodity.getSpeed());
			viewHolder.bar.setRating(count);
			viewHolder.fenshu.setText(commodity.getSpeed()+"分");
			// price must parse as a double, for example "25.00" becomes 25.0, which "#.##" prints
			// as "25元".
			double prize=Double.parseDouble(commodity.getPrice());
			NumberFormat nf2 = new DecimalFormat("#.##");
			viewHolder.prize.setText(nf2.format(prize)+"元");
			viewHolder.state.setText(commodity.getOld_price());
			viewHolder.gm_num.setText(commodity.getSalescount()+"已购买");
			viewHolder.pinlun_num.setText(commodity.getCollect_num()+"评论数");
			// Dividing by 1000f yields a float, so 2500 becomes 2.5 before the 公里 suffix.
			viewHolder.juli.setText(commodity.getDistance()/1000f+"公里");
			// getShop is compared with equals, so it must be non-null. When the path is empty, any
			// pending load for this recycled ImageView is cancelled before the placeholder is set,
			// so a late download for the row's previous item cannot overwrite it.
			if(!commodity.getShop().equals(""))
			imageLoader.displayImage("https://api.app.example/"+commodity.getShop(), viewHolder.picture,
					gridViewoptions, null);
			else {
				imageLoader.cancelDisplayTask(viewHolder.picture);
				viewHolder.picture.setImageResource(R.drawable.ic_empty);
			}
			
			
			// The position goes into the tag and the listener reads it back, so the intent is
			// built from the item currently bound to this row.
			viewHolder.goumai.setTag(position);
			
			viewHolder.goumai.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int poz=(Integer) v.getTag();
					Intent intent=new Intent(context,Order_o2o.class);
				    // Both values are turned into strings by concatenation with "", and num is
				    // always sent as an empty string.
				    intent.putExtra("shopid",""+list.get(poz).getId());
					intent.putExtra("money",""+list.get(poz).getPrice());
					intent.putExtra("num","");
					context.startActivity(intent);
					
				}
			});
			
		
		return convertView;
	}
	
	class ViewHolder{
		TextView  name,fenshu,gm_num,pinlun_num,juli,prize,state,youhui,adress,goumai;
		ImageView picture;
		RatingBar bar;
	}


}
