/*
 * Lists withdrawal records (Txminxi) using the row layout and MingxiHolder of CbmingxiAdapter.
 * Each row is titled 提现 and shows the amount after a ￥ sign, the formatted add time and a state
 * label.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.Txminxi;
import com.beltevan.chezuobiao_yh.util.TimeUtil;

import java.util.List;

/**
 * 提现明细: amount, time and state of each withdrawal.
 */
public class TxmingxiAdapter extends BaseAdapter {

    private Context context;
    private List<Txminxi> mlist;

    public TxmingxiAdapter(Context context, List<Txminxi> mlist) {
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
            convertView.setTag(holder);
        } else {
            holder = (CbmingxiAdapter.MingxiHolder) convertView.getTag();
        }
        Txminxi txminxi = mlist.get(position);
        // The title is fixed because every record in this list is a withdrawal.
        holder.title.setText("提现");
        holder.money.setText("￥" + txminxi.getMoney());
        // add_time must be a decimal number string, because Long.valueOf throws
        // NumberFormatException for null, empty or non-numeric text.
        holder.time.setText(TimeUtil.getTime(Long.valueOf(txminxi.getAdd_time())));
        // Comparing from the literal side accepts a null status. "1" gives 已到账, "0" gives 审核中, and
        // any other value, null included, falls through to 未通过.
        if ("1".equals(txminxi.getStatus())) {
            holder.status.setText("已到账");
        } else if ("0".equals(txminxi.getStatus())) {
            holder.status.setText("审核中");
        } else {
            holder.status.setText("未通过");
        }
        return convertView;
    }
}
