/*
 * Lists cash records with remark, formatted time and a signed, coloured amount, reusing
 * CbmingxiAdapter's row layout and holder.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.Root;
import com.beltevan.chezuobiao_yh.util.TimeUtil;

import java.util.List;

/**
 * 现金明细: remark, time and the signed amount (is_inc "1" = income).
 */
public class MingxiAdapter extends BaseAdapter {

    private Context context;
    private List<Root> mlist;

    public MingxiAdapter(Context context, List<Root> mlist) {
        this.context = context;
        this.mlist = mlist;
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
        CbmingxiAdapter.MingxiHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_mingxi, parent, false);
            holder = new CbmingxiAdapter.MingxiHolder(convertView);
            holder.status.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (CbmingxiAdapter.MingxiHolder) convertView.getTag();
        }
        Root root = mlist.get(position);
        holder.title.setText(root.getRemark());
        // add_time must be a decimal digit string; Long.valueOf throws NumberFormatException for
        // anything else.
        holder.time.setText(TimeUtil.getTime(Long.valueOf(root.getAdd_time())));
        // Only is_inc "1" counts as income: money "10" shows as +10 in orange, and any other
        // value, null included, shows -10 in green. Both branches set the colour because a
        // recycled row keeps the previous one.
        if ("1".equals(root.getIs_inc())) {
            holder.money.setText("+" + root.getMoney());
            holder.money.setTextColor(0xFFFF6600);
        } else {
            holder.money.setText("-" + root.getMoney());
            holder.money.setTextColor(0xFF339933);
        }
        return convertView;
    }
}
