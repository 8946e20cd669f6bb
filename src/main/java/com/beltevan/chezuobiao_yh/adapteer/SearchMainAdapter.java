package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;

import java.util.List;
import java.util.Map;

/**
 * First-level menu list: shows map "txt" and highlights the selected row. With single == false the
 * list is the left half of a two-level menu, so the selected row takes the right list's white
 * background; with single == true only the text colour marks the selection.
 */
public class SearchMainAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> list;
    private int layoutRes;
    private boolean single;
    private int selectItem = -1;

    public SearchMainAdapter(Context context, List<Map<String, Object>> list, int layoutRes, boolean single) {
        this.context = context;
        this.list = list;
        this.layoutRes = layoutRes;
        this.single = single;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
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
        TextView txt;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            txt = (TextView) convertView.findViewById(R.id.shop_list1_tv);
            convertView.setTag(txt);
        } else {
            txt = (TextView) convertView.getTag();
        }
        txt.setText(String.valueOf(list.get(position).get("txt")));
        boolean selected = position == selectItem;
        txt.setTextColor(selected ? 0xFFFF6600 : 0xFF333333);
        if (!single) {
            convertView.setBackgroundColor(selected ? 0xFFFFFFFF : 0xFFF2F2F2);
        }
        return convertView;
    }
}
