/*
 * Shows an array of strings as rows in the given layout and marks one selected index by text
 * colour, for the second level of a two-level menu. setSelectItem only stores the index, so the
 * new highlight appears once the caller notifies the adapter or the list rebinds.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;

/**
 * Second-level menu list of strings; the selected row is highlighted.
 */
public class SearchMoreAdapter extends BaseAdapter {

    private Context context;
    private String[] items;
    private int layoutRes;
    /**
     * -1 matches no position, so no row is highlighted until setSelectItem is called.
     */
    private int selectItem = -1;

    public SearchMoreAdapter(Context context, String[] items, int layoutRes) {
        this.context = context;
        this.items = items;
        this.layoutRes = layoutRes;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView txt;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            txt = (TextView) convertView.findViewById(R.id.shop_list2_tv);
            // The tag holds the TextView itself rather than a holder object, since it is the only
            // view this adapter binds.
            convertView.setTag(txt);
        } else {
            txt = (TextView) convertView.getTag();
        }
        txt.setText(items[position]);
        txt.setTextColor(position == selectItem ? 0xFFFF6600 : 0xFF333333);
        return convertView;
    }
}
