/*
 * Shows the selectable 报表 packages, one Baobiao per row, with a check icon on the single row whose
 * position equals poz. Price and market price share one currency format, chosen per row by
 * paytype, and the market price is struck through. The caller picks a row with setPoz and then has
 * to refresh the list for the icon to move.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.Baobiao;

import java.util.List;

/**
 * 报表 packages: duration, subsidy, price (车币 when paytype is "1") and market price; the row set
 * with setPoz is checked.
 */
public class WtbbAdapter extends BaseAdapter {

    private Context context;
    private List<Baobiao> mlist;
    /**
     * Defaults to 0, so the first package shows as checked before any choice. A value outside
     * 0..count-1 leaves every row unchecked.
     */
    private int poz = 0;

    public WtbbAdapter(Context context, List<Baobiao> mlist) {
        this.context = context;
        this.mlist = mlist;
    }

    public void setPoz(int poz) {
        this.poz = poz;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_wtbb, parent, false);
            holder = new ViewHolder();
            holder.check = (ImageView) convertView.findViewById(R.id.wtbb_iv_check);
            holder.name = (TextView) convertView.findViewById(R.id.wtbb_tv_name);
            holder.butie = (TextView) convertView.findViewById(R.id.wtbb_tv_butie);
            holder.price = (TextView) convertView.findViewById(R.id.wtbb_tv_price);
            holder.marketprice = (TextView) convertView.findViewById(R.id.wtbb_tv_marketprice);
            // The strike-through is set once when the row is inflated, and recycled rows keep it.
            holder.marketprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Baobiao baobiao = mlist.get(position);
        // Time and unit are joined with no separator; for example, time "3" and unit "X" give
        // "3X".
        holder.name.setText(baobiao.getTime() + baobiao.getUnit());
        holder.butie.setText("补贴金额:" + baobiao.getButie_price());
        // Paytype "1" appends 车币 to both amounts, so price 50 shows "50车币". Any other paytype,
        // null included, puts ￥ in front and shows "￥50".
        if ("1".equals(baobiao.getPaytype())) {
            holder.price.setText(baobiao.getPrice() + "车币");
            holder.marketprice.setText(baobiao.getMarketprice() + "车币");
        } else {
            holder.price.setText("￥" + baobiao.getPrice());
            holder.marketprice.setText("￥" + baobiao.getMarketprice());
        }
        holder.check.setImageResource(position == poz ? R.drawable.icon_yellow_checked : R.drawable.icon_check1);
        return convertView;
    }

    class ViewHolder {
        ImageView check;
        TextView name;
        TextView butie;
        TextView price;
        TextView marketprice;
    }
}
