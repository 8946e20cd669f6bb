/*
 * Shows system messages from string maps, each with a fixed title, a time, a check mark and its
 * content held in both a short and a long text view. After every bind, a one-shot global layout
 * listener checks the short view's line count, then shows or hides a toggle image and stores a
 * flag for the position in the caller's shared mIsSelected map. Tapping the toggle swaps the short
 * and long views and flips that flag. The tap handler unboxes the stored flag, so the position
 * needs an entry first, which the layout listener provides.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.util.TimeUtil;

import java.util.List;
import java.util.Map;

public class SysetemAdapter extends BaseAdapter {

  
    private LayoutInflater mInflater;
    private List<Map<String, String>> mListAll;
    private Map<Integer, Boolean>  mIsSelected;
    boolean isShowShortText=false; 
    
   
    public SysetemAdapter(List<Map<String, String>> mListAll,LayoutInflater mInflater,Map<Integer, Boolean> mIsSelected){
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
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {     
            convertView=mInflater.inflate(R.layout.system_item, null);
            holder=new ViewHolder();
            holder.shorts=(TextView) convertView.findViewById(R.id.tv_desc_short);     
            holder.picture=(ImageView) convertView.findViewById(R.id.sys_imag);  
            holder.textimg=(ImageView) convertView.findViewById(R.id.textimag);
            holder.title=(TextView) convertView.findViewById(R.id.sys_name);
            holder.longs=(TextView) convertView.findViewById(R.id.tv_desc_long);     
            holder.time=(TextView) convertView.findViewById(R.id.sys_time); 
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        // Each bind resets the row to the collapsed state, so a recycled row never keeps another
        // message's expanded view.
        Map<String, String> mMap=mListAll.get(position);
        holder.shorts.setText(mMap.get("content"));  
        holder.shorts.setVisibility(View.VISIBLE);
        holder.longs.setVisibility(View.GONE);
        holder.textimg.setImageResource(R.drawable.start1);
        holder.textimg.setVisibility(View.GONE);
	
        holder.longs.setText(mMap.get("content"));
        // The holder keeps the latest listener, so one still pending from an earlier bind of the
        // same recycled view can tell that it is stale.
        holder.layoutListener=new MyClickListener2(holder,position);
        holder.shorts.getViewTreeObserver().addOnGlobalLayoutListener(holder.layoutListener);   
        holder.title.setText("系统消息");  
        // createtime must be a numeric string; Long.valueOf throws otherwise.
        long time=Long.valueOf(mMap.get("createtime")); 
        holder.time.setText(TimeUtil.getTime(time));  
       holder.textimg.setOnClickListener(new MyClickListener(holder,position));
		// As with the mark in other rows, a value outside "0", "1" and "2" leaves the recycled
		// image unchanged, and the key must be present for equals.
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
        return convertView;
    }
    class ViewHolder { 
        TextView shorts;  
        TextView longs;    
        TextView title;    
        ImageView picture;   
        ImageView textimg;
        TextView time; 
        MyClickListener2 layoutListener;
    }
    
    /**
     * Runs once, after the next layout pass of its bind. If the short view has more than 4 lines, it shows the toggle
     * icon and stores true for the position. Otherwise it hides the icon and stores false.
     */
    class MyClickListener2 implements ViewTreeObserver.OnGlobalLayoutListener {
    	ViewHolder holder;
    	int position;
    	public MyClickListener2(ViewHolder holder,int position) {
			this.holder=holder;
			this.position=position;
		}
    	@Override
    	public void onGlobalLayout() {    
    		// The listener removes itself first, so it acts at most once per bind.
    		holder.shorts.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    		// A stale listener left from an earlier bind of this holder returns here, so it cannot
    		// write another position's flag or change the toggle.
    		if(holder.layoutListener!=this){
    			return;
    		}
    		// The line count is known only after layout, which is why the check waits for this
    		// callback; a six-line message stores true and shows the icon.
    		if(holder.shorts.getLineCount()>4){ 
    			mIsSelected.put(position, true);
    			holder.textimg.setVisibility(View.VISIBLE);  
    			
    		}else{   
    			mIsSelected.put(position, false);
    			holder.textimg.setVisibility(View.GONE); 
    		}
    	}
    }
    
    class MyClickListener implements android.view.View.OnClickListener {
    	ViewHolder holder;
    	int position;
    	public MyClickListener(ViewHolder holder,int position) {
			this.holder=holder;
			this.position=position;
		}
    	@Override
    	public void onClick(View v) {
    		// true marks a collapsed row, so a tap expands it: start2 icon, long view shown, flag
    		// set to false. The next tap reverses this.
    		if(mIsSelected.get(position)){
    			holder.textimg.setImageResource(R.drawable.start2);
    			holder.shorts.setVisibility(View.GONE); 
    			holder.longs.setVisibility(View.VISIBLE);    
    			mIsSelected.put(position, false);
    		}else{     
    			holder.textimg.setImageResource(R.drawable.start1);
    			holder.shorts.setVisibility(View.VISIBLE);   
    			holder.longs.setVisibility(View.GONE);  
    			mIsSelected.put(position, true);
    		}
    		
    	}
    }
    
    /**
     * Compares the two views' current heights: when the long view is taller, it shows the short
     * view and returns true, and otherwise it shows the long view. Before layout both heights are
     * 0, so the long view is shown.
     */
    private boolean mesureDescription(TextView shortView,TextView longView){
	boolean result=false;
    	int shortHeight=shortView.getHeight();
    	int longHeight=longView.getHeight();
    	if(longHeight>shortHeight){
    		shortView.setVisibility(View.VISIBLE);
    		longView.setVisibility(View.GONE);
    		result=true;
    	}else{
    		shortView.setVisibility(View.GONE);
    		longView.setVisibility(View.VISIBLE);
    	}
    	return result;
    }
}
