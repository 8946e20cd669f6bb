/*
 * Binds a list of ShopBean items to rows of shangping_item: each row shows the item name cut to 30
 * characters, its comment and sales counts, its price and struck-through market price formatted to
 * at most two decimals, and a logo loaded by the shared ImageLoader. The add icon carries its row
 * position as a tag. For items whose is_roll is not "1", a tap on it goes through mOnClickListener
 * to the listener given to setOnClickListener, with the adapter, the view and the position. That
 * listener must be set before such a tap.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.ShopBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * 商品列表Adapter
 */
public class ShangpingAdapter extends BaseAdapter {

    boolean isShowShortText = false;
    List<ShopBean> mlist;

    private OnClickListener mListener;
    private OnClickListener mListener2;
    private LayoutInflater mInflater;

    /**
     * getInstance returns the process-wide loader, which must be initialised before getView first
     * runs.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * While loading, the row shows ic_stub; for an empty URI it shows ic_empty and on failure
     * ic_error. Images are cached on disk only, decoded as RGB_565 (two bytes per pixel) and
     * downsampled by powers of two.
     */
    DisplayImageOptions gridViewoptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_stub)
            .showImageForEmptyUri(R.drawable.ic_empty)
            .bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.ic_error)
            .cacheInMemory(false)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build();

    /**
     * The list is kept by reference, so changes made to it by the caller show after
     * notifyDataSetChanged.
     */
    public ShangpingAdapter(Context context, List<ShopBean> mlist, LayoutInflater mInflater) {
        this.mlist = mlist;
        this.mInflater = mInflater;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mlist.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The id is the position itself, so ids are not stable when the list changes.
        return arg0;
    }

    public void setOnClickListener(OnClickListener l) {
        mListener = l;
    }

    public void setOnClickListener2(OnClickListener l) {
        mListener2 = l;
    }

    @Override
    public View getView(final int position, View arg1, ViewGroup arg2) {
        ViewHolder holder;
        // Inflates and looks up the child views only when there is no recycled row; the holder
        // stored in the tag skips findViewById on later binds.
        if (arg1 == null) {
            arg1 = mInflater.inflate(R.layout.shangping_item, null);
            holder = new ViewHolder();
            holder.picture = (ImageView) arg1.findViewById(R.id.imag_logo);
            holder.title = (TextView) arg1.findViewById(R.id.coupon_text2);
            holder.jianshu = (TextView) arg1.findViewById(R.id.jianshu);
            holder.num = (TextView) arg1.findViewById(R.id.nums);
            holder.yuanjia = (TextView) arg1.findViewById(R.id.yuanjia);
            holder.pinlun = (TextView) arg1.findViewById(R.id.pinlun);
            holder.add = (ImageView) arg1.findViewById(R.id.jiajia);

            arg1.setTag(holder);
        } else {
            holder = (ViewHolder) arg1.getTag();
        }

        // Longer names are cut to their first 30 characters with no ellipsis; for example, a
        // 45-character name shows characters 0 to 29.
        if (mlist.get(position).getName().length() > 30) {
            holder.title.setText(mlist.get(position).getName().substring(0, 30));
        } else {
            holder.title.setText(mlist.get(position).getName());
        }
        holder.pinlun.setText(mlist.get(position).getComment() + "条评论数");
        holder.jianshu.setText("已兑" + mlist.get(position).getSalescount() + "件");
        // Price and market price are numeric strings; a non-numeric value throws
        // NumberFormatException and null throws NullPointerException.
        double c = Double.parseDouble(mlist.get(position).getPrice());

        // "#.##" keeps up to two decimals and drops trailing zeros: "12.50" shows 12.5, "8.00"
        // shows 8, and "3.456" shows 3.46.
        NumberFormat nf = new DecimalFormat("#.##");
        holder.num.setText(nf.format(c));

        double b = Double.parseDouble(mlist.get(position).getMarketprice());
        holder.yuanjia.setText("原价：" + nf.format(b) + "元");
        holder.yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        imageLoader.displayImage(mlist.get(position).getLogo(), holder.picture, gridViewoptions, null);
        // The tag is reset on every bind, so a recycled row reports its current position to
        // mOnClickListener.
        holder.add.setTag(position);
        // When is_roll is "1", the row shows duihuan and the icon ignores taps. Otherwise the row
        // shows plus_jia, and setOnClickListener also makes the view clickable again, which undoes
        // the setClickable(false) a recycled row may carry.
        if (mlist.get(position).getIs_roll().equals("1")) {
            holder.add.setImageResource(R.drawable.duihuan);
            holder.add.setOnClickListener(null);
            holder.add.setClickable(false);

        } else {
            holder.add.setImageResource(R.drawable.plus_jia);
            holder.add.setOnClickListener(mOnClickListener);
        }

        return arg1;
    }

    /**
     * Cached child views of one row, kept in the row's tag.
     */
    class ViewHolder {
        ImageView picture;

        TextView title;

        TextView jianshu;
        TextView num;

        TextView yuanjia;
        TextView pinlun;
        ImageView textimg;
        ImageView add;
    }

    public interface OnClickListener {
        /**
         * raw is the row position taken from the tapped view's tag.
         */
        void onPlayClick(BaseAdapter adapter, View view, int raw);
    }

    /**
     * Reads the Integer tag set in getView and forwards the tap to mListener.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            mListener.onPlayClick(ShangpingAdapter.this, v, position);
        }
    };

    private View.OnClickListener mOnClickListener2 = new View.OnClickListener() {
        public void onClick(View v) {

            int position = (Integer) v.getTag();
            mListener.onPlayClick(ShangpingAdapter.this, v, position);

        }
    };

}
