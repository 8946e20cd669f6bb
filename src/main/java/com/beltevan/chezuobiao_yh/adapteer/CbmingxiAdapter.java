/*
 * Lists car-coin records with the fixed title 车币, the amount as sent and the formatted add time.
 * Its MingxiHolder is static and package-visible, so MingxiAdapter reuses the same row layout and
 * holder.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.Cbmx;
import com.beltevan.chezuobiao_yh.util.TimeUtil;

import java.util.List;

/**
 * 车币明细: amount and time of each car-coin movement.
 */
public class CbmingxiAdapter extends BaseAdapter {

    private Context context;
    private List<Cbmx> mlist;

    public CbmingxiAdapter(Context context, List<Cbmx> mlist) {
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
        MingxiHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_mingxi, parent, false);
            // status is hidden once at inflation; no row shows it, so recycled rows stay hidden
            // too.
            holder = new MingxiHolder(convertView);
            holder.status.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (MingxiHolder) convertView.getTag();
        }
        Cbmx cbmx = mlist.get(position);
        holder.title.setText("车币");
        // The amount is shown as sent, with no sign or colour, unlike MingxiAdapter.
        holder.money.setText(cbmx.getMoney());
        // add_time is a numeric string (seconds).
        holder.time.setText(TimeUtil.getTime(Long.valueOf(cbmx.getAdd_time())));
        return convertView;
    }

    /**
     * Caches the four views of adapter_mingxi; MingxiAdapter uses it too, so changing any of these
     * ids affects both lists.
     */
    static class MingxiHolder {
        TextView title;
        TextView time;
        TextView money;
        TextView status;

        MingxiHolder(View view) {
            title = (TextView) view.findViewById(R.id.mingxi_tv_title);
            time = (TextView) view.findViewById(R.id.mingxi_tv_time);
            money = (TextView) view.findViewById(R.id.mingxi_tv_money);
            status = (TextView) view.findViewById(R.id.mingxi_tv_status);
        }
    }
}
