/*
 * Shows Stop records as rows with a location, a formatted time, a subsidy button and, for
 * guaranteed records, an extra block with subsidy details. Each bind sets the button's text,
 * colours and clickability from the record's status. It also attaches a click handler that reads
 * the stored user: with a bound phone the handler starts Shenqing with the record's id, record
 * type and subsidy price as extras, and otherwise it shows a dialog that offers to open
 * BindPhoneActivity. Row views are reused through a ViewHolder kept in the view tag.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.BindPhoneActivity;
import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.Shenqing;
import com.beltevan.chezuobiao_yh.bean.UserSharedPrefrerences;
import com.beltevan.chezuobiao_yh.entity.Stop;
import com.beltevan.chezuobiao_yh.entity.User;
import com.beltevan.chezuobiao_yh.util.TimeUtil;

import java.util.List;

public class StopAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	List<Stop> list;
	/**
	 * Used to inflate nothing itself; it reads the user, builds the dialog, starts activities and
	 * resolves colours.
	 */
	Context context;
	public StopAdapter(Context c,List<Stop> list,LayoutInflater mInflater){
		this.list = list;
		this.context=c;
		this.mInflater=mInflater;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView=mInflater.inflate(R.layout.stop_item, null);
			holder = new ViewHolder();
			holder.btn = (TextView) convertView.findViewById(R.id.stop_btn);
			holder.adress = (TextView) convertView.findViewById(R.id.adress);
			holder.time=(TextView) convertView.findViewById(R.id.time);
			holder.btime=(TextView) convertView.findViewById(R.id.baoztime); //保障时长
			holder.bprize= (TextView) convertView.findViewById(R.id.baozprize);//补贴金额 
			holder.youbao=(LinearLayout) convertView.findViewById(R.id.youbao);  
			holder.baobiao_name=(TextView) convertView.findViewById(R.id.baobiao_name);  
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		final Stop commodity=list.get(position);
		holder.adress.setText(commodity.getLocation());
		// getTime must hold a numeric string; Long.valueOf throws NumberFormatException otherwise.
		long time=Long.valueOf(commodity.getTime());
		holder.time.setText(TimeUtil.getTime(time));  
		// A new listener is attached on every bind so that it captures this row's record through
		// the final local.
		holder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {   
				User  user= UserSharedPrefrerences.getUser(context);
				// Only the exact value "1" counts as bound; null or any other value leads to the
				// dialog.
				if(user.getBindphone()!= null && user.getBindphone().equals("1"))
				{
					Intent it=new Intent(context,Shenqing.class);
					it.putExtra("pid", commodity.getId());
					it.putExtra("rode_type", commodity.getRecord_type());
					it.putExtra("prize", commodity.getButie_price());  
					context.startActivity(it);
				}else
				{
					AlertDialog.Builder  builder = new AlertDialog.Builder(context);
					builder.setTitle("提示");
					builder.setMessage("你还未绑定手机");
					builder.setPositiveButton("现在去绑定", new DialogInterface.OnClickListener() {  
						@Override
						public void onClick(DialogInterface dialog, int which) {
							context.startActivity(new Intent(context,	BindPhoneActivity.class));
						}
					});
					// The negative button adds nothing beyond the dialog's default dismissal.
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.create().show();

				}
			

			}
		});
		
		// These clickability calls must come after setOnClickListener above, because setting a
		// listener makes the view clickable again. Only status "0" leaves the button clickable;
		// any status outside "0", "-1", "1" and "2" keeps the recycled button's previous look and
		// state.
		if(commodity.getStatus().equals("0")){
			holder.btn.setText("申请补贴");  
			holder.btn.setClickable(true); 
			holder.btn.setTextColor(context.getResources().getColor(R.color.white)); 
			holder.btn.setBackgroundResource(R.drawable.toolbar_bg_bmp1);
		}else if(commodity.getStatus().equals("-1")){
			holder.btn.setText("未  通  过");   
			holder.btn.setClickable(false);
			holder.btn.setTextColor(context.getResources().getColor(R.color.btncar)); 
			holder.btn.setBackgroundResource(R.drawable.toolbar_bg_bmp3);
		}else if(commodity.getStatus().equals("1")){
			holder.btn.setText("已  申  请");    
			holder.btn.setClickable(false);
			holder.btn.setTextColor(context.getResources().getColor(R.color.yellow));  
			holder.btn.setBackgroundResource(R.drawable.toolbar_bg_bmp2);
		}else if(commodity.getStatus().equals("2")){
			holder.btn.setText("已  到  账"); 
			holder.btn.setClickable(false);
			holder.btn.setTextColor(context.getResources().getColor(R.color.btncar));
			holder.btn.setBackgroundResource(R.drawable.toolbar_bg_bmp2);
		}
		//当为有保记录的时候
		 if(commodity.getRecord_type().equals("1")){
			 holder.youbao.setVisibility(View.VISIBLE); 
			 holder.bprize.setText("补贴金额:" + commodity.getButie_price());
			 holder.btime.setText("保障时长:" + commodity.getB_time()); 
			 holder.baobiao_name.setText(commodity.getName()); 
			  if(commodity.getRecord().equals("2")){  
			   holder.baobiao_name.setVisibility(View.VISIBLE); 
			  }else{
			   holder.baobiao_name.setVisibility(View.GONE);
			  }
		 }else{
			 holder.youbao.setVisibility(View.GONE); 
			 holder.baobiao_name.setVisibility(View.GONE);
		 }
		return convertView;
	}

	class ViewHolder {
		TextView btn;
		TextView adress;
		TextView time;
		TextView bprize; 
		TextView btime; 
		LinearLayout youbao; 
		TextView baobiao_name;  
	}
}
