/*
 * Renders O2o_item orders into o2oding_item rows and turns each order's status code into a status
 * label and the text of an action button. While binding, it writes each row's status code (0 to 3)
 * into the caller's mast map under the row position, so the caller can look up a row's status by
 * position. Button clicks go through one shared View.OnClickListener, which reads the position
 * from the button's tag and passes it, with this adapter and the view, to the OnClickListener
 * given to setOnClickListener. That listener has to be set before rows are bound, because getView
 * attaches the click handler only when mListener is non-null.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.O2o_item;
import com.beltevan.chezuobiao_yh.entity.Shangpin;
import com.beltevan.chezuobiao_yh.util.TimeUtil;

import java.util.List;
import java.util.Map;

public class O2odingAdapter extends BaseAdapter {
	/**
	 * Shared with the caller and filled in getView: the key is a row position and the value is
	 * that row's status code as an int.
	 */
	Map<Integer,Integer> mast;
	List<O2o_item> list;
	Context context;
	private LayoutInflater mInflater;
	private List<Shangpin> polist;
	public O2odingAdapter(Context c, List<O2o_item> list, LayoutInflater m, Map<Integer,Integer> mast)
	{
		this.list = list;
		this.context = c;
		this.mInflater =m;
		this.mast=mast;
	}
	@Override
	public int getCount() {

		return list.size();
	}

	public void setOnClickListener(OnClickListener l) {

		mListener=l;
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
		// A fresh row has its six TextViews looked up once and cached in a ViewHolder stored as
		// the tag; a recycled row takes the holder back from the tag.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.o2oding_item, null);

			viewHolder = new ViewHolder();
			viewHolder.go=(TextView) convertView.findViewById(R.id.goto1);
			viewHolder.statas = (TextView) convertView.findViewById(R.id.ding_name);
			viewHolder.prize = (TextView) convertView.findViewById(R.id.prise);
			viewHolder.time = (TextView) convertView.findViewById(R.id.ding_time);
			viewHolder.title=(TextView) convertView.findViewById(R.id.title2);
			viewHolder.content=(TextView) convertView.findViewById(R.id.contengt);
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();


		}
		O2o_item commodity = list.get(position);

		// Codes "0" to "3" each write their own number into mast and set the label and button
		// text; code "6" sets only the texts and writes nothing to mast.
		if(commodity.getStatus().equals("0")){
			Log.e("执行次数",""+position);
			mast.put(position,0);
			viewHolder.statas.setText("待支付");
			viewHolder.go.setText("去支付");
			viewHolder.go.setVisibility(View.VISIBLE);
		}
		else if(commodity.getStatus().equals("1")){
			mast.put(position,1);
			viewHolder.statas.setText("待使用");
			viewHolder.go.setText("申请退款");
			viewHolder.go.setVisibility(View.VISIBLE);
		}
		else if(commodity.getStatus().equals("2")){
			mast.put(position,2);
			viewHolder.statas.setText("待评价");
			viewHolder.go.setText("去评价");
			viewHolder.go.setVisibility(View.VISIBLE);
		}
		else if(commodity.getStatus().equals("3")){
			mast.put(position,3);
			viewHolder.statas.setText("已完成");
			viewHolder.go.setText("已完成");
			viewHolder.go.setVisibility(View.VISIBLE);
		}
		else if(commodity.getStatus().equals("6")){
			viewHolder.statas.setText("退款中");
			viewHolder.go.setText("退款中");
			viewHolder.go.setVisibility(View.VISIBLE);
		}
		// The position travels in the button's tag, so the shared handler can tell which row was
		// clicked even after this view has been recycled for another position.
		viewHolder.go.setTag(position);
		if (mListener != null) {
			viewHolder.go.setOnClickListener(mOnClickListener);
		}
		// add_time is parsed as a long for TimeUtil.
		long time=Long.valueOf(commodity.getAdd_time());
		viewHolder.time.setText(TimeUtil.getTime(time));
		viewHolder.prize.setText(commodity.getPrice());
		viewHolder.title.setText(commodity.getName());
		viewHolder.content.setText(commodity.getContent());
		
		return convertView;
	}

	class ViewHolder {
		private TextView statas, prize, time, go,title,content;
	}
	private OnClickListener mListener;

	/**
	 * One handler serves every row and takes the index from the tag that getView set.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			mListener.onPlayClick(O2odingAdapter.this, v, index);
		}
	};

	/**
	 * Callback for action-button clicks. It receives the adapter, the clicked view and the row
	 * position.
	 */
	public static interface OnClickListener{

		public void onPlayClick(BaseAdapter ailiaoBeanAdapter, View v, int index);
	}
}
