/*
 * Binds a list of string maps to product rows, one map per row, and reuses row views through a
 * ViewHolder kept in each view's tag. getView fills the texts from the map keys, formats the two
 * prices, shows a check mark chosen by checkedType and loads the logo asynchronously with
 * Universal Image Loader. Taps on a row's add image go through one shared View.OnClickListener,
 * which reads the row position from the view tag and forwards it to the listener given to
 * setOnClickListener, so that listener must be set before any tap.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

public class ShoucangAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<Map<String, String>> mListAll;
	private Map<Integer, Boolean>  mIsSelected;
	boolean isShowShortText=false;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Display options shared by every row: stub, empty-URI and error drawables, RGB_565 bitmaps at
	 * two bytes per pixel, disk caching without memory caching, EXIF orientation honoured and
	 * power-of-two downsampling.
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
	/**
	 * The list is kept by reference, so the caller's later changes show after
	 * notifyDataSetChanged.
	 */
	public ShoucangAdapter(List<Map<String, String>> mListAll,LayoutInflater mInflater,Map<Integer, Boolean> mIsSelected){
		this.mListAll = mListAll;
		this.mIsSelected=mIsSelected;
		this.mInflater=mInflater;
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
		// Ids are the positions themselves, so they are not stable when the list changes.
		return position;
	}

	/**
	 * Callback for a row's add image; it receives this adapter, the tapped view and the row
	 * position.
	 */
	public interface OnClickListener{
		public void onPlayClick(BaseAdapter adapter,View v,int position);
	}
	
	private OnClickListener mListener;
	public void setOnClickListener(OnClickListener l){
		this.mListener=l;
	}
	/**
	 * One instance serves every row, because the position is read from the tag set in getView
	 * rather than captured.
	 */
	private View.OnClickListener mOnClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int position=(Integer) v.getTag();
			mListener.onPlayClick(ShoucangAdapter.this, v, position);
		}
	};
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is no recycled view; the holder caches the child
		// lookups for later binds.
		if (convertView == null) {
			convertView=mInflater.inflate(R.layout.collect_item, null);
			holder=new ViewHolder();
			holder.picture=(ImageView) convertView.findViewById(R.id.sys_imag);
			holder.logo=(ImageView) convertView.findViewById(R.id.coupon_image);
			holder.title=(TextView) convertView.findViewById(R.id.coupon_text2);
			holder.jianshu=(TextView) convertView.findViewById(R.id.jianshu); 
			holder.yuanjia=(TextView) convertView.findViewById(R.id.yuanjia);
			holder.num=(TextView) convertView.findViewById(R.id.nums);
			holder.pinlun=(TextView) convertView.findViewById(R.id.pinlun);
			holder.add=(ImageView) convertView.findViewById(R.id.jiajia);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
	
		Map<String, String> mMap=mListAll.get(position);
		holder.title.setText(mMap.get("name"));    
		holder.jianshu.setText("已兑" + mMap.get("salescount")+"件");  
		holder.pinlun.setText(mMap.get("comment") + "条评论数");
		// price and marketprice must be numeric strings; Double.parseDouble throws on null or
		// non-numeric text.
		double price = Double.parseDouble(mMap.get("price"));
		// "#.##" keeps at most two decimals and drops trailing zeros: 12.50 gives "12.5", 8.0
		// gives "8" and 3.456 gives "3.46".
		NumberFormat nf = new DecimalFormat("#.##");
		holder.num.setText(nf.format(price));
		double marketPrice = Double.parseDouble(mMap.get("marketprice"));
		holder.yuanjia.setText("原价：" + nf.format(marketPrice) + "元");
		// "0" hides the mark and "1" or "2" picks one of two drawables; any other value leaves the
		// recycled view's mark as it was. The key must be present, because equals is called on its
		// value.
		if (mMap.get("checkedType").equals("0"))
		{
			holder.picture.setVisibility(View.GONE);
		}else if ("1".equals(mMap.get("checkedType") ))
		{
			holder.picture.setVisibility(View.VISIBLE);
			holder.picture.setImageResource(R.drawable.chark1);
		}else if("2".equals(mMap.get("checkedType") ))
		{
			holder.picture.setVisibility(View.VISIBLE);
			holder.picture.setImageResource(R.drawable.chark2);
		}
		imageLoader.displayImage(mMap.get("logo"), holder.logo, gridViewoptions, null);
		// The tag is reset on every bind, because a recycled view may still carry the position of
		// another row.
		holder.add.setTag(position);
		holder.add.setOnClickListener(mOnClickListener);
		return convertView;
	}
	
	class ViewHolder { 
        TextView pinlun;  
        TextView yuanjia;
        TextView num;
        TextView jianshu;    
   
        TextView title;    
        ImageView picture;   
        ImageView logo;      
        ImageView textimg;    
        ImageView add;      
    }

}
