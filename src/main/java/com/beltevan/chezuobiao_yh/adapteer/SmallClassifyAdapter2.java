/*
 * Shows Product entries as rows with a name, a description, an old price and a current price,
 * reusing row views through a ViewHolder built from the inflated layout. A separate list of
 * strings supplies a header that appears only on the first row.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.Product;

import java.util.List;

/**
 * 小分类 product
 *
 */
public class SmallClassifyAdapter2 extends BaseAdapter {

	private List<Product> mlist;
	private Context context;
	/**
	 * Only element 0 is read, so this list must be non-empty whenever mlist is.
	 */
	List<String> list;

	public SmallClassifyAdapter2(Context context,
			List<Product> mlist, List<String> list) {
		this.context = context;
		this.mlist = mlist;
		this.list = list;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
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
					R.layout.item_small_shops_layout, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The header visibility is set for every position, because a recycled view that once
		// showed row 0 would otherwise keep the header visible.
		if (position == 0) {
			holder.name.setVisibility(View.VISIBLE);
			holder.name.setText(list.get(0));
		} else {
			holder.name.setVisibility(View.GONE);
		}

		holder.nameX.setText(mlist.get(position).getName());
		holder.content.setText(mlist.get(position).getContent());
		// Both prices get a full-width yen sign as a prefix; string concatenation turns a null
		// price into the text "null".
		holder.yuan.setText("￥" + mlist.get(position).getOld_price());
		holder.xian.setText("￥" + mlist.get(position).getPrice());
		// setFlags replaces every existing paint flag with the strike-through flag alone.
		holder.yuan.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线

		return convertView;
	}

	class ViewHolder {
		private TextView name;
		private TextView nameX;
		private TextView content;
		private TextView yuan;
		private TextView xian;
		private TextView mai;

		/**
		 * Looks up the child views once, when the row is first inflated.
		 */
		public ViewHolder(View view) {
			this.name = (TextView) view.findViewById(R.id.item_small_tv_name);
			this.nameX = (TextView) view.findViewById(R.id.naiii);  
			this.content = (TextView) view.findViewById(R.id.conttt); 
			this.yuan = (TextView) view.findViewById(R.id.yuan);
			this.xian = (TextView) view.findViewById(R.id.xian);
			this.mai = (TextView) view.findViewById(R.id.mai); 
		}
	}

}
