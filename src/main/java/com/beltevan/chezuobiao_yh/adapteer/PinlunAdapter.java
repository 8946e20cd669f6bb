/*
 * Lists product comments with the user's head image, nickname, time and text, loading the head
 * address as given through a circular image config. Its static time() helper turns numeric second
 * timestamps into display text and is also used by PinlunAdapter2.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.Pinglun;
import com.beltevan.chezuobiao_yh.entity.User;
import com.beltevan.chezuobiao_yh.util.ImageConfig;
import com.beltevan.chezuobiao_yh.util.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商品评论 (product page): head, nickname, time and content. The head is a full address here.
 */
public class PinlunAdapter extends BaseAdapter {

    private Context context;
    private List<Pinglun> mlist;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public PinlunAdapter(Context context, List<Pinglun> mlist) {
        this.context = context;
        this.mlist = mlist;
    }

    /** Server times are seconds as a numeric string; anything else is shown as it is. */
    static String time(String t) {
        // A null time shows as empty text.
        if (t == null) {
            return "";
        }
        // Only all-digit text goes through TimeUtil: "1500000000" is converted, while "12:30"
        // fails the pattern and is shown unchanged.
        return t.matches("[0-9]+") ? TimeUtil.getTime(Long.valueOf(t)) : t;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_pinlun, parent, false);
            holder = new ViewHolder();
            holder.head = (ImageView) convertView.findViewById(R.id.pinlun_iv_head);
            holder.name = (TextView) convertView.findViewById(R.id.pinlun_tv_name);
            holder.time = (TextView) convertView.findViewById(R.id.pinlun_tv_time);
            holder.content = (TextView) convertView.findViewById(R.id.pinlun_tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Pinglun pinglun = mlist.get(position);
        User user = pinglun.getUser();
        // A comment without a user gets an empty name and a null image address, which the loader
        // handles as an empty address.
        holder.name.setText(user == null ? "" : user.getNickname());
        imageLoader.displayImage(user == null ? null : user.getHead(), holder.head, ImageConfig.getCircleConfig(), null);
        holder.time.setText(time(pinglun.getCreatetime()));
        holder.content.setText(pinglun.getContent());
        return convertView;
    }

    class ViewHolder {
        ImageView head;
        TextView name;
        TextView time;
        TextView content;
    }
}
