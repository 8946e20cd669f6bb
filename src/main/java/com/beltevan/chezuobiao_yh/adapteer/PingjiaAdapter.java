/*
 * Lists Shangpin goods in item_confirm_shoppingjia_layout rows, in one of two modes chosen by the
 * static ispj flag. When ispj is true, each row's button invites the user to write a review or to
 * change one, depending on whether the matching list2 entry is empty. Its clicks are forwarded
 * with the row position to the OnClickListener given to setOnClickListener. When ispj is false,
 * the button shows "X" followed by the buy count, in black with no background. Each row also shows
 * the name, the price with at most two decimals and the logo image.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.Shangpin;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class PingjiaAdapter extends BaseAdapter{
    List<Shangpin> lists;
    /**
     * Runs parallel to lists: entry i is the review text for item i, and an empty string means no
     * review yet. It is read only when ispj is true and must then be at least as long as lists.
     */
    List<String> list2;
    /**
     * Because this field is static, one value is shared by every PingjiaAdapter instance, and
     * getView reads it again on each bind.
     */
    public static boolean ispj=false;
    private Context context;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions gridViewoptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_stub) // 设置图片在下载期间显示的图片
            .showImageForEmptyUri(R.drawable.ic_empty)// 设置图片Uri为空或是错误的时候显示的图片
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnFail(R.drawable.ic_error) // 设置图片加载/解码过程中错误时候显示的图片
            .cacheInMemory(false)// 设置下载的图片是否缓存在内存中
            .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
            .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// 设置图片以如何的编码方式显示
            .build();// 构建完成
    public PingjiaAdapter(Context context, List<Shangpin> list, List<String> list2){
        this.context=context;
       this.lists=list;
        this.list2=list2;
    }
    @Override
    public int getCount() {
        return lists.size();
    }

    public void setOnClickListener(OnClickListener l) {

        mListener=l;
    }
    @Override
    public Object getItem(int position) {

        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_confirm_shoppingjia_layout,null);
            viewHolder=new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        Shangpin card=lists.get(position);
        viewHolder.name.setText(card.getName());
        // goods_price must parse as a double, for example "99.90" becomes 99.9 and shows as
        // "99.9".
        double price = Double.parseDouble(card.getGoods_price());
        NumberFormat nf = new DecimalFormat("#.##");
        viewHolder.price.setText(nf.format(price));
       // The logo value is used as the full image address; the display options show placeholder
       // drawables while loading, for an empty URI and on failure.
       imageLoader.displayImage(card.getLogo(), viewHolder.picture,
                gridViewoptions, null);
        // In review mode onClick calls mListener directly, so setOnClickListener must have been
        // called before the first click.
        if(ispj){
            if(list2.get(position).equals(""))
            viewHolder.go.setText("去评价");
            else
                viewHolder.go.setText("修改评价");
            // The tag carries the position so the shared handler knows which item was clicked.
            viewHolder.go.setTag(position);
            viewHolder.go.setOnClickListener(mOnClickListener);
        }
        else{
            // A buy count of 3, for example, shows as "X3".
            viewHolder.go.setText("X"+card.getBuycount());
            viewHolder.go.setTextColor(context.getResources().getColor(R.color.black));
            viewHolder.go.setBackground(null);
        }
        return convertView;
    }

    class ViewHolder{
        private TextView name,yuanjia,price;
        private Button go;
        private ImageView picture;
        public ViewHolder(View view){

            picture = (ImageView) view.findViewById(R.id.item_confirm_shoppingcar_iv_pic);
            name = (TextView) view.findViewById(R.id.item_confirm_shoppingcar_tv_name);
            go = (Button) view.findViewById(R.id.gopj);
            yuanjia = (TextView) view.findViewById(R.id.item_confirm_shoppingcar_tv_yuanjia);
            price = (TextView) view.findViewById(R.id.item_confirm_shoppingcar_tv_price);
        }
    }


    private OnClickListener mListener;

    /**
     * One handler serves every row and reads the item index from the button's tag.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            mListener.onPlayClick(PingjiaAdapter.this, v, index);
        }
    };

    /**
     * Callback for the review button. It receives this adapter, the button and the row position.
     */
    public static interface OnClickListener{

        public void onPlayClick(BaseAdapter ailiaoBeanAdapter, View v, int index);
    }


}
