/*
 * Lists the user's cars with photo, licence and a default-car check mark, and reports taps on the
 * mark to a listener. getView stores the row position as the tag of the mark's container, and one
 * shared click listener reads that tag back to tell the caller which car was tapped. Photos load
 * asynchronously through the shared ImageLoader from a base address plus each car's image path.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.Car;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 车型管理: car photo, licence and the default mark (selected "1"); a tap on the mark calls
 * {@link OnClickListener#onPlayClick} with the row position.
 */
public class MyCarAdapter extends BaseAdapter {

    public interface OnClickListener {
        void onPlayClick(BaseAdapter adapter, View view, int position);
    }

    private Context context;
    private List<Car> mlist;
    private OnClickListener mListener;
    /**
     * The application-wide loader singleton; it must be configured before the first displayImage
     * call.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Placeholder drawables cover loading, an empty path and failure; RGB_565 uses half the memory
     * per pixel of ARGB_8888, images are cached on disk only and decoded at a power-of-two sample
     * size.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_stub)
            .showImageForEmptyUri(R.drawable.ic_empty)
            .showImageOnFail(R.drawable.ic_error)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(false).cacheOnDisc(true).considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build();

    public MyCarAdapter(Context context, List<Car> mlist) {
        this.context = context;
        this.mlist = mlist;
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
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

    /**
     * One listener serves every row; the position comes from the tapped view's tag, and taps are
     * dropped while no listener is set.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onPlayClick(MyCarAdapter.this, v, (Integer) v.getTag());
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_car_layout, parent, false);
            holder = new ViewHolder(convertView);
            // The picture view is hidden once when the row is inflated and never shown here.
            holder.picture.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Car car = mlist.get(position);
        holder.license.setText(car.getLicense());
        // Only selected "1" shows the yellow check; anything else shows the empty box, which also
        // resets recycled rows.
        if ("1".equals(car.getSelected())) {
            holder.checkBox.setImageResource(R.drawable.icon_yellow_checked);
        } else {
            holder.checkBox.setImageResource(R.drawable.icon_check1);
        }
        // The tag is rewritten on every bind, so a recycled row reports its current position, not
        // the one it was built for.
        holder.checkSelect.setTag(position);
        holder.checkSelect.setOnClickListener(mOnClickListener);
        // car_img is appended to a fixed base address; while it loads, ic_stub is shown.
        imageLoader.displayImage("https://api.app.example/" + car.getCar_img(), holder.imageView, options, null);
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView license;
        ImageView picture;
        ImageView checkBox;
        LinearLayout checkSelect;

        ViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.item_my_car_iv);
            license = (TextView) view.findViewById(R.id.item_my_car_tv_id);
            picture = (ImageView) view.findViewById(R.id.sys_imag);
            checkBox = (ImageView) view.findViewById(R.id.item_my_car_cb_default);
            checkSelect = (LinearLayout) view.findViewById(R.id.item_my_car_tv_select);
        }
    }
}
