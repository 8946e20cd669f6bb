/*
 * Binds a list of BigClassifyBean to single-text rows, colouring the row whose isSelect() is true
 * white with orange text and the rest grey with dark text. The adapter keeps the list it was
 * given, so changes to that list show after a refresh.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.BigClassifyBean;

import java.util.List;

/**
 * 大分类 (left list); the row whose isSelect() is true is highlighted.
 */
public class BigClassifyAdapter extends BaseAdapter {

    private Context context;
    private List<BigClassifyBean> mlist;

    public BigClassifyAdapter(Context context, List<BigClassifyBean> mlist) {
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
        TextView name;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_big_classify, parent, false);
            name = (TextView) convertView.findViewById(R.id.big_classify_tv_name);
            // The TextView itself is the tag, since a row has no other view to cache.
            convertView.setTag(name);
        } else {
            name = (TextView) convertView.getTag();
        }
        BigClassifyBean bean = mlist.get(position);
        name.setText(bean.getName());
        // Both branches set both colours because a recycled row keeps whatever colours its last
        // position had.
        if (bean.isSelect()) {
            name.setBackgroundColor(0xFFFFFFFF);
            name.setTextColor(0xFFFF6600);
        } else {
            name.setBackgroundColor(0xFFF2F2F2);
            name.setTextColor(0xFF333333);
        }
        return convertView;
    }
}
