/*
 * Shows Friend entries as rows with a name and a count badge, reusing rows through a static holder
 * kept in the view tag. The badge is hidden when the count is exactly "0" and shown for any other
 * value.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.Friend;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ThreeAdapter extends BaseAdapter {

	private List<Friend> mListAll;
	private LayoutInflater mInflater;
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ThreeAdapter(List<Friend> mListAll, Context context) {
		this.mListAll = mListAll;
		mInflater = LayoutInflater.from(context);
		this.context = context;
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
		return position;
	}

	static final class MyHolder {

		TextView nameTxt;
		ImageView student_item_checked;
		TextView num;

		ImageView imageView;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final MyHolder holder;
		if (convertView == null) {
			holder = new MyHolder();
			convertView = mInflater.inflate(R.layout.friends_lv_item, null);// 绑定布局
			holder.nameTxt = (TextView) convertView
					.findViewById(R.id.student_item_tv_title);
			holder.num = (TextView) convertView.findViewById(R.id.student_magcount);
			holder.imageView = (ImageView) convertView.findViewById(R.id.student_item_iv);
			
			// The badge background is set once at inflation, because it is the same for every row.
			holder.num.setBackgroundResource(R.drawable.toolbar_bg_bmp);
			 
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		
		final Friend  friend =mListAll.get(position); 
		holder.nameTxt.setText(friend.getName());   
		// getCount must be non-null, since equals is called on it; both branches set visibility,
		// so a recycled row never keeps the previous row's badge state.
		if(friend.getCount().equals("0")) {
			holder.num.setVisibility(View.GONE);
		} else {
			holder.num.setVisibility(View.VISIBLE);
		}

		// The text is set even when the badge is hidden, and the count string is shown as is, for
		// example "12".
		holder.num.setText(friend.getCount());
		return convertView;
	}
}
