/*
 * Binds a list of Pinglun2 shop reviews to list rows. It reuses the row layout and RatedHolder of
 * PinlunAdapter2, so both review lists look alike. Each row gets the name, a circular avatar
 * loaded from PinlunAdapter2.HEAD_BASE plus the head path, a time string from PinlunAdapter.time,
 * the content, and the two ratings passed to holder.rate. The shop's reply line is shown only when
 * there is reply text.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.Pinglun2;
import com.beltevan.chezuobiao_yh.util.ImageConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 店铺评论: head, name, time, speed stars, service grade, content and the shop's reply (scontent).
 */
public class PinlunAdapter3 extends BaseAdapter {

    private Context context;
    private List<Pinglun2> mlist;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public PinlunAdapter3(Context context, List<Pinglun2> mlist) {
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
        // The holder is made once per inflated row and kept in the view's tag, so recycled rows
        // skip the findViewById lookups.
        PinlunAdapter2.RatedHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_pinlun2, parent, false);
            holder = new PinlunAdapter2.RatedHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PinlunAdapter2.RatedHolder) convertView.getTag();
        }
        Pinglun2 pinglun = mlist.get(position);
        holder.name.setText(pinglun.getName());
        imageLoader.displayImage(PinlunAdapter2.HEAD_BASE + pinglun.getHead(), holder.head,
                ImageConfig.getCircleConfig(), null);
        holder.time.setText(PinlunAdapter.time(pinglun.getAdd_time()));
        holder.content.setText(pinglun.getContent());
        holder.rate(pinglun.getSpeed(), pinglun.getService());
        // An empty reply or the literal text "null" counts as no reply. Visibility is set in both
        // branches because a recycled row may still carry the previous item's state.
        if (TextUtils.isEmpty(pinglun.getScontent()) || "null".equals(pinglun.getScontent())) {
            holder.reply.setVisibility(View.GONE);
        } else {
            holder.reply.setVisibility(View.VISIBLE);
            holder.reply.setText("商家回复：" + pinglun.getScontent());
        }
        return convertView;
    }
}
