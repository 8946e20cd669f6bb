/*
 * Shows a list of strings, one per row, in the filter popup, reusing recycled rows and rebinding
 * only the text.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;

import java.util.List;

/**
 * Plain text rows for the filter popup.
 */
public class XiaoyouCategoryAdapter extends BaseAdapter {

    private List<String> list;
    private Context context;

    public XiaoyouCategoryAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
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
        // The inflated layout's root must be a TextView, because the row view itself is cast to
        // TextView below. Any other root makes that cast throw ClassCastException.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_xiaoyou_category, parent, false);
        }
        ((TextView) convertView).setText(list.get(position));
        return convertView;
    }
}
