/*
 * Binds a list of Dingdan orders to chebiding_item rows. Each row shows a status label, an action
 * button, the creation time, the total price, the first item's name and count, and a nested list
 * of all goods in the order. On every bind the nested list gets a new CBdingdan2Adapter built from
 * copies of the order's goods, and tapping any of its items opens PingjialiebianActivity with that
 * order's details. While binding, the adapter writes each row's status code into the caller's mast
 * map under the row position.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.PingjialiebianActivity;
import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.Dingdan;
import com.beltevan.chezuobiao_yh.entity.Shangpin;
import com.beltevan.chezuobiao_yh.util.TimeUtil;
import com.beltevan.chezuobiao_yh.view.MyListView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CbdingAdapter extends BaseAdapter {
	Context context;
	 private LayoutInflater mInflater;
	List<Dingdan> list;
	/**
	 * Shared with the caller, this map holds position to status code (0 to 3) and is filled in as
	 * getView binds rows. A position not yet bound has no entry.
	 */
	Map<Integer, Integer> mast;


	public CbdingAdapter(Context c,List<Dingdan> list,LayoutInflater mInflater,Map<Integer, Integer> mast) {
        this.list=list;
        this.context=c;
		this.mInflater=mInflater;
		this.mast=mast;
        	}
	public int getCount() {
	return list.size();
	}
	private OnClickListener mListener;
	public void setOnClickListener(OnClickListener l) {
		mListener = l;
	}
	public Object getItem(int position) {
		
		return list.get(position);
	}
	public long getItemId(int position) {
	return position;
	}
	private List<Shangpin> polist;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		final 
		ViewHolder holder;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.chebiding_item, null);
			holder=new ViewHolder();
			
			holder.go=(TextView) convertView.findViewById(R.id.goto1);
			holder.statas=(TextView) convertView.findViewById(R.id.ding_name);
			holder.prize=(TextView) convertView.findViewById(R.id.prise);
			holder.time=(TextView) convertView.findViewById(R.id.ding_time);
			holder.name=(TextView) convertView.findViewById(R.id.namez);
			holder.num=(TextView) convertView.findViewById(R.id.numz);
			holder.gridView=(MyListView) convertView.findViewById(R.id.shangping);
			//把holder对象设置到这个View的tag保存起来
			convertView.setTag(holder);
		}else{
		//打开这个View如果已经缓存了Holder那么直接取出
		holder=(ViewHolder) convertView.getTag();
		}
		Dingdan commodity =list.get(position);
		   List<Shangpin> polist=new ArrayList<Shangpin>();
			//设置holder中相关元素的数据
			if (commodity.getStatus().equals("0")) {
				mast.put(position, 0);
				holder.statas.setText("待支付");
				holder.go.setText("去支付");
				holder.go.setVisibility(View.VISIBLE);
			}else if (commodity.getStatus().equals("1")) {
				mast.put(position, 1);
				holder.statas.setText("待收货");
				holder.go.setText("确认收货");
				holder.go.setVisibility(View.VISIBLE);
				
			}else if (commodity.getStatus().equals("2")) {
				mast.put(position, 2);
				holder.statas.setText("待评价");
				holder.go.setText("去评价");
				holder.go.setVisibility(View.VISIBLE);
			}else if (commodity.getStatus().equals("3")) {
				mast.put(position, 3);
				holder.statas.setText("已完成");
				holder.go.setVisibility(View.GONE);
			}
			// The button's tag holds the row position, so a click handler can find the order from
			// the view alone.
			holder.go.setTag(position);
			// createtime and totalprice must be numeric strings, or these parses throw. The price
			// shows with at most two decimals, so "99.90" shows as "99.9".
			long time = Long.valueOf(commodity.getCreatetime());
			holder.time.setText(TimeUtil.getTime(time));
			 double price = Double.parseDouble(commodity.getTotalprice());  
				NumberFormat nf = new DecimalFormat("#.##");  
				holder.prize.setText(nf.format(price));
				holder.name.setText("");
				holder.num.setText("");
				// A non-null goods list must hold at least one item, because get(0) is read for
				// the summary line.
				if (commodity.getList()!=null) {
					holder.name.setText(commodity.getList().get(0).getName());
					holder.num.setText("兑换"+commodity.getList().get(0).getBuycount()+"件");
					

					
					
					// Only logo, buycount, name and goods_price are copied, which are the fields
					// CBdingdan2Adapter reads.
					for (int i = 0; i < commodity.getList().size(); i++) {
						Shangpin shangpin=new Shangpin();
						shangpin.setLogo(commodity.getList().get(i).getLogo());
						shangpin.setBuycount(commodity.getList().get(i).getBuycount());
						shangpin.setName(commodity.getList().get(i).getName());
						shangpin.setGoods_price(commodity.getList().get(i).getGoods_price());
						polist.add(shangpin);
					}
				
				}
			
			CBdingdan2Adapter twosaadapter=new CBdingdan2Adapter(context, polist);
			holder.gridView.setTag(position);
			holder.gridView.setAdapter(twosaadapter);
			final int poz=position;
			// Every item in the nested list opens the same screen for order poz; the tapped item's
			// position pos is not used.
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						final int pos, long id) {
					Intent it=new Intent(context,PingjialiebianActivity.class);
					
					// The cast requires getList to return a Serializable list; otherwise it throws
					// ClassCastException.
					it.putExtra("id", (Serializable)list.get(poz).getList());
					it.putExtra("state", list.get(poz).getStatus());
					it.putExtra("time", list.get(poz).getCreatetime());
					it.putExtra("bianhao", list.get(poz).getId());
					it.putExtra("adress", list.get(poz).getAddress());
					context.startActivity(it);
					
				}
			});
			
		return convertView;
	}
	
	class ViewHolder{
		private TextView statas,prize,name,num;
		private TextView time,go;
		private MyListView gridView;
	}
	
	public interface OnClickListener{
		public void onPlayClick(BaseAdapter adapter, View view, int position);
	}

/**
 * Expects an Integer position in the view's tag, the form getView stores on the go button. It
 * forwards that position with this adapter to the listener from setOnClickListener, which must
 * already be set.
 */
private View.OnClickListener mOnClickListener = new View.OnClickListener() {

	public void onClick(View v) {
        
		int position = (Integer) v.getTag();
		
		mListener.onPlayClick(CbdingAdapter.this, v, position);
	}
};
}
