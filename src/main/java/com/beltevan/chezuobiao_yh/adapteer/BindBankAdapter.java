/*
 * Lists bound bank cards, each row showing the bank type, whether it is a debit or credit card,
 * and a masked number that keeps only the last four characters. Rows are recycled through a
 * ViewHolder stored as the view's tag.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.Bank;

import java.util.List;

/**
 * 已绑定的银行卡: bank name, card kind and the last 4 digits.
 */
public class BindBankAdapter extends BaseAdapter {

    private Context context;
    private List<Bank> mlist;

    public BindBankAdapter(Context context, List<Bank> mlist) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_bind_bank, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.bind_bank_item_tv_name);
            holder.genre = (TextView) convertView.findViewById(R.id.bind_bank_item_tv_genre);
            holder.number = (TextView) convertView.findViewById(R.id.bind_bank_item_tv_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Bank bank = mlist.get(position);
        holder.name.setText(bank.getType());
        // Only genre "1" shows 储蓄卡; every other value, null included, shows 信用卡.
        holder.genre.setText("1".equals(bank.getGenre()) ? "储蓄卡" : "信用卡");
        // A null card is treated as empty, so the masking below always has a string to cut.
        String card = bank.getBank() == null ? "" : bank.getBank();
        // Math.max keeps the start index at least 0: "12345678" shows its last four, 5678, while
        // "123" is shown whole and an empty card shows only the mask.
        holder.number.setText("**** **** **** " + card.substring(Math.max(0, card.length() - 4)));
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView genre;
        TextView number;
    }
}
