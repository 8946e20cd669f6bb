/*
 * Backs the right-hand sub-category list, where each Pres in mlist becomes one row with a logo and
 * a name. Tapping a row starts ShangpingActivity with that Pres's id and name as "id" and "title".
 * The separate string list supplies only the header text above row 0, taken from its first
 * element; later elements are never read. Logos load through the shared ImageLoader with the
 * options below, and a holder in each row's tag keeps the looked-up views.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.ShangpingActivity;
import com.beltevan.chezuobiao_yh.entity.Pres;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 小分类 (right list): logo and name of each sub-category; row 0 also shows the big category name
 * (the first element of list). A tap opens that category's goods list.
 */
public class SmallClassifyAdapter extends BaseAdapter {

    private Context context;
    private List<Pres> mlist;
    private List<String> list;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Stub, empty-URI and error drawables cover the loading states. Images are cached on disc but
     * not in memory, decoded as RGB_565 and downsampled by powers of two, which keeps bitmap
     * memory low for a long list.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_stub)
            .showImageForEmptyUri(R.drawable.ic_empty)
            .showImageOnFail(R.drawable.ic_error)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(false).cacheOnDisc(true).considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build();

    public SmallClassifyAdapter(Context context, List<Pres> mlist, List<String> list) {
        this.context = context;
        this.mlist = mlist;
        this.list = list;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_small_classify, parent, false);
            holder = new ViewHolder();
            holder.header = (TextView) convertView.findViewById(R.id.small_classify_tv_header);
            holder.item = (LinearLayout) convertView.findViewById(R.id.small_classify_ll_item);
            holder.logo = (ImageView) convertView.findViewById(R.id.small_classify_iv_logo);
            holder.name = (TextView) convertView.findViewById(R.id.small_classify_tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The header is hidden on every other row and whenever list is empty. Setting GONE
        // explicitly matters because a recycled row-0 view can be reused at another position.
        if (position == 0 && !list.isEmpty()) {
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(list.get(0));
        } else {
            holder.header.setVisibility(View.GONE);
        }
        // Declared final so the click listener below can capture this row's item.
        final Pres pres = mlist.get(position);
        holder.name.setText(pres.getName());
        imageLoader.displayImage(pres.getLogo(), holder.logo, options, null);
        // A new listener is set on every bind, so a recycled view opens the item it now shows, not
        // the one it was first created for.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, ShangpingActivity.class);
                it.putExtra("id", pres.getId());
                it.putExtra("title", pres.getName());
                context.startActivity(it);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView header;
        LinearLayout item;
        ImageView logo;
        TextView name;
    }
}
