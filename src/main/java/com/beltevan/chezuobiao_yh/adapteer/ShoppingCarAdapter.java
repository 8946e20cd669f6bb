/*
 * Shows shopping cart rows built from string maps and keeps each row's quantity in mIsSelected,
 * keyed by position. Every getView binds one row, then sumTotals recomputes the number of chosen
 * rows and the money total over the whole list, and the results go into the total, checkout and
 * select-all views passed to the constructor. The plus and minus icons change the local quantity
 * within 1 to the stock in "num", show it at once and post it with setnum. A response with status
 * code 0 sets the static keepCounts to 1 and redraws the list. From then on getView keeps the
 * local quantities instead of reloading them from each map's "count".
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCarAdapter extends BaseAdapter {
    private Context context;
    List<Map<String, String>> mListAll;
    /**
     * Maps position to quantity as a string, so quantities follow positions, not goods ids, if the
     * list is reordered.
     */
    Map<Integer, String> mIsSelected = new HashMap<>();
    /**
     * Not read anywhere in this class.
     */
    int itemIndex;
    TextView allprize, mTvJiesuan;
    ImageView mIvAlll, image;
    /**
     * count and money are rebuilt by sumTotals and only read in getView right after it runs.
     */
    int count = 0;
    // 0: counts are taken from the item data; 1: after a count change the local counts are kept
    public static int keepCounts = 0;
    double money = 0.00;

    private ImageLoader imageLoader = ImageLoader.getInstance();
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
     * The total text, checkout text and the two select icons belong to the host screen; the
     * adapter only writes into them.
     */
    public ShoppingCarAdapter(Context context, List<Map<String, String>> mListAll1, TextView allprizes, TextView mTvJiesuantm, ImageView mIvAll1, ImageView mIv1) {
        this.context = context;
        this.mListAll = mListAll1;
        this.allprize = allprizes;
        this.mTvJiesuan = mTvJiesuantm;
        this.mIvAlll = mIvAll1;
        this.image = mIv1;
    }

    @Override
    public int getCount() {
        return mListAll.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mListAll.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shoppingcar_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, String> mMap = mListAll.get(position);
        // With keepCounts 0, every bind reloads the quantity from "count". With 1, a stored
        // quantity wins: after plus takes a row from 2 to 3, the redraw keeps 3 even if the map
        // still says 2.
        if (keepCounts == 0 || !mIsSelected.containsKey(position)) {
            mIsSelected.put(position, mMap.get("count"));
        }
        holder.name.setText(mMap.get("name"));
        double b = Double.parseDouble(mMap.get("price"));
        NumberFormat nf = new DecimalFormat("#.##");
        holder.price.setText(nf.format(b));

        double c = Double.parseDouble(mMap.get("marketprice"));
        holder.yuanjia.setText(nf.format(c));
        imageLoader.displayImage(mMap.get("img"), holder.picture, gridViewoptions, null);
        holder.num.setText(mIsSelected.get(position));
        // Runs over the whole list on every row bind, so the totals cover all rows, not just the
        // visible ones, at a cost proportional to the list size per bind.
        sumTotals();

        // New listeners capture this bind's holder and position. setOnClickListener makes the
        // icons clickable, so the setClickable calls below must come after these lines to take
        // effect.
        holder.add.setOnClickListener(new MyClickListener(holder, position));
        holder.jian.setOnClickListener(new MyClickListener2(holder, position));
        // checkedType "1" or "2" shows chark1 or chark2 and locks plus and minus. Otherwise
        // checkedType2 "1" or "2" shows chark1 or chark4 and unlocks them. If no branch matches,
        // the select icon keeps the state it had on the recycled row.
        if ("1".equals(mMap.get("checkedType"))) {
            holder.select.setVisibility(View.VISIBLE);

            holder.select.setImageResource(R.drawable.chark1);
            holder.add.setClickable(false);
            holder.jian.setClickable(false);
        } else if ("2".equals(mMap.get("checkedType"))) {
            holder.select.setVisibility(View.VISIBLE);
            holder.select.setImageResource(R.drawable.chark2);
            holder.add.setClickable(false);
            holder.jian.setClickable(false);
        } else if ("1".equals(mMap.get("checkedType2"))) {
            holder.select.setVisibility(View.VISIBLE);
            holder.select.setImageResource(R.drawable.chark1);
            holder.add.setClickable(true);
            holder.jian.setClickable(true);
        } else if ("2".equals(mMap.get("checkedType2"))) {
            holder.select.setVisibility(View.VISIBLE);
            holder.select.setImageResource(R.drawable.chark4);
            holder.add.setClickable(true);
            holder.jian.setClickable(true);
        }
        // Select-all is shown as on only when every row was counted by sumTotals; for example, 3
        // rows and a count of 3.
        if (mListAll.size() == count) {
            mIvAlll.setImageResource(R.drawable.chark4);
            image.setImageResource(R.drawable.chark2);
            Log.e("33333", "11111");
        } else {
            mIvAlll.setImageResource(R.drawable.chark1);
            image.setImageResource(R.drawable.chark1);
            Log.e("33333", "222222");
        }
        allprize.setText(nf.format(money) + "");
        // The checkout label shows the chosen-row count in parentheses.
        mTvJiesuan.setText("去结算(" + count + ")");
        return convertView;
    }

    /**
     * Rows with checkedType "2" add to count but not to money. Rows whose checkedType is not "1"
     * and whose checkedType2 is "2" add to count and add quantity times price. Quantity comes from
     * mIsSelected, or from "count" if none is stored; for example, quantity "3" at price "12.5"
     * adds 37.5. A non-integer quantity throws NumberFormatException.
     */
    private void sumTotals() {
        count = 0;
        money = 0.00;
        for (int i = 0; i < mListAll.size(); i++) {
            Map<String, String> m = mListAll.get(i);
            if ("2".equals(m.get("checkedType"))) {
                count++;
            } else if (!"1".equals(m.get("checkedType")) && "2".equals(m.get("checkedType2"))) {
                count++;
                String n = mIsSelected.containsKey(i) ? mIsSelected.get(i) : m.get("count");
                money += (Integer.valueOf(n) * Double.valueOf(m.get("price")));
            }
        }
    }

    class MyClickListener implements View.OnClickListener {
        ViewHolder holder;
        int position;

        public MyClickListener(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // a is the current local quantity and b is the stock from "num". With a=4 and b=5, one
            // tap gives 5; the next tap shows the out-of-stock toast.
            int a = Integer.valueOf(mIsSelected.get(position));
            int b = Integer.valueOf(mListAll.get(position).get("num"));
            if (a >= 0 && a < b) {

                a++;
                holder.num.setText(a + "");
                mIsSelected.put(position, a + "");

                // The local quantity and text are already updated here and stay so whatever the
                // request returns; totals refresh only when a successful response triggers
                // notifyDataSetChanged.
                setnum(mListAll.get(position).get("goods_id"), a);
            } else {
                Toast.makeText(context, "库存不足啦", Toast.LENGTH_SHORT).show();
            }

        }
    }

    class MyClickListener2 implements View.OnClickListener {
        ViewHolder holder;
        int position;

        public MyClickListener2(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int a = Integer.valueOf(mIsSelected.get(position));
            // Minus stops at 1 without a message, so the quantity never drops below 1.
            if (a > 1) {
                --a;
                mIsSelected.put(position, a + "");
                holder.num.setText(a + "");
                setnum(mListAll.get(position).get("goods_id"), a);
            }

        }
    }

    class ViewHolder {
        private TextView name;
        private TextView num;
        private TextView yuanjia;
        private TextView price;
        private ImageView select;
        private ImageView jian;
        private ImageView add;
        private ImageView picture;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.item_shoppingcar_tv_name);
            num = (TextView) view.findViewById(R.id.item_shoppingcar_tv_num);
            yuanjia = (TextView) view.findViewById(R.id.item_shoppingcar_tv_yuanjia);
            price = (TextView) view.findViewById(R.id.item_shoppingcar_tv_price);
            select = (ImageView) view.findViewById(R.id.item_shoppingcar_iv_select);
            jian = (ImageView) view.findViewById(R.id.item_shoppingcar_iv_jian);
            add = (ImageView) view.findViewById(R.id.item_shoppingcar_iv_add);
            picture = (ImageView) view.findViewById(R.id.item_shoppingcar_iv_pic);
        }
    }

    /**
     * Posts the goods id, the new quantity and the stored token. The handler's callbacks run on
     * the thread that created the client, which here is the UI thread, so they may touch views.
     */
    private void setnum(String id, int count) {

        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("count", count);
        params.put("token", Constants.gettoken(context));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.shop.example/api.php/User/adjustCount",
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        Log.e("33333", new String(arg2));
                        String str = new String(arg2);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(new String(arg2));
                            // getString returns the text of "status" whether it is a nested object
                            // or a string holding JSON, and both parse here.
                            JSONObject status = new JSONObject(jsonObject.getString("status"));
                            int code = status.getInt("code");
                            if (code == 0) {
                                // keepCounts is static, so it applies to every ShoppingCarAdapter
                                // instance; nothing in this class sets it back to 0.
                                keepCounts = 1;
                                notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
