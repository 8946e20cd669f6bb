/*
 * Binds a list of Cards coupons to item_cardjuan_layout rows, showing the amount, the card id, a
 * type-dependent name and description, and the receive and valid-until times. The coupon type
 * decides which extra views and which text appear. The valid flag decides the row background and
 * whether the time views show. getView reuses recycled rows through the ViewHolder stored in the
 * view's tag, so every view one row changes must be reset or set again for the next row.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.Cards;
import com.beltevan.chezuobiao_yh.util.TimeUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class CardAdapter extends BaseAdapter {
	private Context context;
	private List<Cards> list;

	public CardAdapter(Context context, List<Cards> list) {
		super();
		this.context = context;
		this.list = list;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_cardjuan_layout, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		Cards card = list.get(position);
		
		 // money must parse as a double, or parseDouble throws. The "#.##" pattern shows "20.00"
		 // as "20", "5.5" as "5.5" and "7.125" as "7.12".
		 double price = Double.parseDouble(card.getMoney());  
			NumberFormat nf = new DecimalFormat("#.##");  
			holder.prize.setText(nf.format(price));
			
		holder.juan.setText(card.getId());
			// getType() must not be null. Types "1" and "3" show layout2 and the amount. Type "2"
			// shows the amount and the yuan label. Each type sets its own name and description,
			// and any other type leaves both empty. layout2 and the yuan label start hidden.
			holder.layout2.setVisibility(View.GONE);
			holder.yuan.setVisibility(View.GONE);
			// Name and description are cleared first because a recycled row would otherwise keep
			// the previous card's text when the type is not 1, 2 or 3.
			holder.name.setText("");
			holder.context.setText("");
			if (card.getType().equals("1")) {
				holder.layout2.setVisibility(View.VISIBLE);
				holder.prize.setVisibility(View.VISIBLE);
				double a = Double.parseDouble(card.getMoney());
				Log.e("sssss",card.getMoney());
				holder.name.setText(card.getName());
				holder.context.setText("仅限违法停车后申请补贴使用");
			} else if(card.getType().equals("2")){
				
				holder.name.setText(card.getName());
				holder.prize.setVisibility(View.VISIBLE);
				holder.yuan.setVisibility(View.VISIBLE);
				holder.context.setText("凭此券商家提供免费服务");
			} else if(card.getType().equals("3"))
			{
				holder.layout2.setVisibility(View.VISIBLE);
				holder.prize.setVisibility(View.VISIBLE);
				holder.name.setText(card.getName());
				holder.context.setText("使用现金的时候用来抵用");
			}
			// Both times are held as numeric strings, and Long.valueOf throws
			// NumberFormatException on non-digit text before either time is shown.
			// TimeUtil.getTime1 turns each long into the displayed text.
			long rtime = Long.valueOf(card.getReceive_time());
			long time = Long.valueOf(card.getValid_time());
			holder.rtime.setText(TimeUtil.getTime1(rtime));
			holder.time.setText(TimeUtil.getTime1(time));
			
			// A valid value of 1 gives the card background with both times and tast shown; any
			// other value gives card2 and hides all three. Both branches set all four views, so a
			// recycled row never keeps the other state.
			if (card.getValid()==1) {
				holder.layout.setBackgroundResource(R.drawable.card);
				holder.rtime.setVisibility(View.VISIBLE);;
				holder.time.setVisibility(View.VISIBLE);
				holder.tast.setVisibility(View.VISIBLE);;
			}else{
				holder.layout.setBackgroundResource(R.drawable.card2);
				holder.rtime.setVisibility(View.GONE);
				holder.time.setVisibility(View.GONE);
				holder.tast.setVisibility(View.GONE);
			}
		return convertView;
	}

	class ViewHolder {
		private ImageView imageView;
		private TextView juan;
		private TextView prize;
		private TextView name;
		private TextView yuan;
		/**
		 * This is a TextView for the description, not the adapter's Context; inside getView,
		 * holder.context always refers to this view.
		 */
		private TextView context;
		private RelativeLayout layout2;
		private LinearLayout layout;
		private TextView rtime,time,tast;


		public ViewHolder(View view) {

			imageView = (ImageView) view.findViewById(R.id.item_my_car_iv);
			prize = (TextView) view.findViewById(R.id.prize);
			juan = (TextView) view.findViewById(R.id.juanhao);
			name = (TextView) view.findViewById(R.id.cardname);
			yuan = (TextView) view.findViewById(R.id.yuan);
			layout2 = (RelativeLayout) view.findViewById(R.id.ioio);
			context = (TextView) view.findViewById(R.id.context);
			rtime = (TextView) view.findViewById(R.id.lastimeR);
			time = (TextView) view.findViewById(R.id.lastimeS);
			tast = (TextView) view.findViewById(R.id.tast);
			layout = (LinearLayout) view.findViewById(R.id.leftz);
		}

	}
}
