/*
 * Binds a list of Rents records to chaxun_item rows, showing each record's address, content, time,
 * fine and points as text. The caller supplies the LayoutInflater, so the adapter keeps no
 * Context. getView reuses recycled rows through the ViewHolder stored in the view's tag and sets
 * all five views on each bind.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.Rents;

import java.util.List;

public class ChaxunAdapter extends BaseAdapter {
	List<Rents> list;
	 private LayoutInflater mInflater;
	

	public ChaxunAdapter(List<Rents> list,LayoutInflater mInflater) {
        this.list=list;
        this.mInflater=mInflater;
        	}
	public int getCount() {
	return list.size();
	}
	
	public Object getItem(int position) {
		
		return list.get(position);
	}
	public long getItemId(int position) {
	return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		final 
		ViewHolder holder;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.chaxun_item, null);
			holder=new ViewHolder();
			
			holder.adress=(TextView) convertView.findViewById(R.id.wf_adress);
			holder.state=(TextView) convertView.findViewById(R.id.wf_xingwei);
			
			holder.time=(TextView) convertView.findViewById(R.id.wf_time);
			holder.fakuan=(TextView) convertView.findViewById(R.id.fakuan2);
			holder.koufen=(TextView) convertView.findViewById(R.id.koufen2);
			
			//把holder对象设置到这个View的tag保存起来
			convertView.setTag(holder);
		}else{
		//打开这个View如果已经缓存了Holder那么直接取出
		holder=(ViewHolder) convertView.getTag();
		}
		Rents commodity =list.get(position);
		   
			//设置holder中相关元素的数据
			
			
			holder.fakuan.setText("罚款："+commodity.getPrice());
			// The fine on the line above and the score here are each appended to a fixed label by
			// string concatenation. A null value therefore shows as the text "null" instead of
			// throwing.
			holder.koufen.setText("扣分："+commodity.getScore());
			holder.adress.setText(commodity.getAddress());
			holder.state.setText(commodity.getContent());
			holder.time.setText(commodity.getTime());
			
			
		return convertView;
	}
	
	class ViewHolder{
		TextView state,adress,fakuan,koufen,time;
		
	}
	
}
