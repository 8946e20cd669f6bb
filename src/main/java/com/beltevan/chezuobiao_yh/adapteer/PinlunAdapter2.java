/*
 * Lists comments like PinlunAdapter but adds a rating row: up to five lit stars from the speed
 * value and a text grade from the service value. Head images are relative paths, prefixed with
 * HEAD_BASE before loading, and times go through PinlunAdapter.time(). RatedHolder caches the row
 * views and does the rating in rate(), so every bind resets all five stars and the grade text.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商品评论 list: like PinlunAdapter plus the speed stars (1-5) and the service grade.
 */
public class PinlunAdapter2 extends BaseAdapter {

    /**
     * Base address put in front of each user's head path before loading.
     */
    static final String HEAD_BASE = "https://api.store.example/";

    private Context context;
    private List<Pinglun> mlist;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public PinlunAdapter2(Context context, List<Pinglun> mlist) {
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
        RatedHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_pinlun2, parent, false);
            holder = new RatedHolder(convertView);
            // The reply view is hidden once at inflation and never shown by this adapter.
            holder.reply.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (RatedHolder) convertView.getTag();
        }
        Pinglun pinglun = mlist.get(position);
        User user = pinglun.getUser();
        holder.name.setText(user == null ? "" : user.getNickname());
        // With no user the address is null rather than HEAD_BASE alone, so the loader treats it as
        // empty.
        imageLoader.displayImage(user == null ? null : HEAD_BASE + user.getHead(), holder.head,
                ImageConfig.getCircleConfig(), null);
        holder.time.setText(PinlunAdapter.time(pinglun.getCreatetime()));
        holder.content.setText(pinglun.getContent());
        holder.rate(pinglun.getSpeed(), pinglun.getService());
        return convertView;
    }

    static class RatedHolder {
        ImageView head;
        TextView name;
        TextView time;
        TextView content;
        TextView service;
        TextView reply;
        /**
         * Star views in order, star1 first; rate() lights them from the left.
         */
        ImageView[] stars = new ImageView[5];

        RatedHolder(View view) {
            head = (ImageView) view.findViewById(R.id.pinlun_iv_head);
            name = (TextView) view.findViewById(R.id.pinlun_tv_name);
            time = (TextView) view.findViewById(R.id.pinlun_tv_time);
            content = (TextView) view.findViewById(R.id.pinlun_tv_content);
            service = (TextView) view.findViewById(R.id.pinlun_tv_service);
            reply = (TextView) view.findViewById(R.id.pinlun_tv_reply);
            stars[0] = (ImageView) view.findViewById(R.id.pinlun_iv_star1);
            stars[1] = (ImageView) view.findViewById(R.id.pinlun_iv_star2);
            stars[2] = (ImageView) view.findViewById(R.id.pinlun_iv_star3);
            stars[3] = (ImageView) view.findViewById(R.id.pinlun_iv_star4);
            stars[4] = (ImageView) view.findViewById(R.id.pinlun_iv_star5);
        }

        /** speed "1".."5" lit stars; service "3" 好评, "2" 中评, "1" 差评 (as MyPingjia sends them). */
        void rate(String speed, String grade) {
            // A null or non-numeric speed counts as 0 lit stars. Example: "3" lights stars 0 to 2
            // with xingxing2 and leaves 3 and 4 as xingxing3; "7" lights all five, since every
            // index is below it.
            int lit = speed != null && speed.matches("[0-9]+") ? Integer.parseInt(speed) : 0;
            for (int i = 0; i < stars.length; i++) {
                stars[i].setImageResource(i < lit ? R.drawable.xingxing2 : R.drawable.xingxing3);
            }
            // Any grade other than 1 to 3 clears the text, so a recycled row never keeps the
            // previous comment's grade.
            if ("3".equals(grade)) {
                service.setText("好评");
            } else if ("2".equals(grade)) {
                service.setText("中评");
            } else if ("1".equals(grade)) {
                service.setText("差评");
            } else {
                service.setText("");
            }
        }
    }
}
