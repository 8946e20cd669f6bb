/*
 * Shows a list of Commodity items in one_item rows and fills only the name and text fields of each
 * row. Rows are inflated once and then reused, with their child views cached in a ViewHolder
 * stored as the view's tag.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.Commodity;

import java.util.List;

public class OneAdapter extends BaseAdapter {
	List<Commodity> list;
	private LayoutInflater mInflater;
	
	/**
	 * The list is kept by reference, and getCount and getView read it directly, so changes appear
	 * once the adapter is notified.
	 */
	public OneAdapter(List<Commodity> list, LayoutInflater m)
	{
		this.list = list;
		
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
		// Child views are looked up once per inflated row; a recycled convertView already holds
		// its ViewHolder in the tag.
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.one_item, null);
			
			viewHolder = new ViewHolder();
			viewHolder.name=(TextView) convertView.findViewById(R.id.coupon_text2);
			viewHolder.youhui=(TextView) convertView.findViewById(R.id.youhui_coupon1);
			viewHolder.adress = (TextView) convertView.findViewById(R.id.addr);
			viewHolder.state = (TextView) convertView.findViewById(R.id.state);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.picture = (ImageView) convertView.findViewById(R.id.coupon_image);
			
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			
			
		}
		// Only name and youhui get item data; the other cached views are left as the layout
		// defines them.
		Commodity commodity = list.get(position);
			viewHolder.name.setText(commodity.getName());
			viewHolder.youhui.setText(commodity.getText());
		
		return convertView;
	}

	class ViewHolder {
		private ImageView picture;
		TextView  adress,time,state,name,youhui;
	}
	
}
