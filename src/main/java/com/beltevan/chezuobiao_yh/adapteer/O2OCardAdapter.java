/*
 * Binds a list of Cards to rows of item_cardjuan_layout and reuses inflated rows through a
 * ViewHolder kept in each row's tag. getView parses each card's money string as a double and shows
 * it with at most two decimals. It picks the title prefix and the description by the card's type
 * code "1", "2" or "3", and shows valid_time formatted by TimeUtil. The constructor keeps the
 * caller's list itself rather than a copy, so changes to it appear once the adapter is notified.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.entity.Caaa;
import com.beltevan.chezuobiao_yh.entity.Cards;
import com.beltevan.chezuobiao_yh.util.TimeUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class O2OCardAdapter extends BaseAdapter {
    private Context context;
    private List<Cards> list;
    public O2OCardAdapter(Context context, List<Cards> list){
        this.context=context;
        this.list=list;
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
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        O2OCardAdapter.ViewHolder viewHolder;
        // Child views are looked up only for a freshly inflated row; a recycled convertView
        // already carries its ViewHolder in the tag, which skips the findViewById calls.
        if (convertView == null){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_cardjuan_layout,null);
            viewHolder=new O2OCardAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(O2OCardAdapter.ViewHolder)convertView.getTag();
        }
       Cards cards=list.get(position);
        // money must be a numeric string, for example "12.50" parses to 12.5 and "#.##" renders it
        // as "12.5", while "30" renders as "30".
        double prize=Double.parseDouble(cards.getMoney());
        NumberFormat nf2 = new DecimalFormat("#.##");
        viewHolder.prize.setText(nf2.format(prize));
        viewHolder.juan.setText(cards.getId());
        // The type code chooses the title prefix and the description text; each branch puts the
        // same formatted amount into the title.
        if(cards.getType().equals("1")) {

            viewHolder.name.setText("贴条补贴"+nf2.format(prize)+"元券");
            viewHolder.context.setText("仅限违法停车后申请补贴使用");
        }
        else if(cards.getType().equals("2")) {

            viewHolder.name.setText("免费服务"+nf2.format(prize)+"元券");
            // For type 2 the shop field is parsed as a JSON array of Caaa, and the name of its
            // first element becomes the description.
            List<Caaa> list= JSONArray.parseArray(cards.getShop(),Caaa.class);
           viewHolder.context.setText(list.get(0).getName());
        }
        else if(cards.getType().equals("3")) {
            viewHolder.name.setText("现金红包"+nf2.format(prize)+"元券");
            viewHolder.context.setText("使用现金的时候用来抵押");
        }
       // valid_time is parsed as a long before TimeUtil formats it.
       long time=Long.valueOf(cards.getValid_time());
        viewHolder.time.setText(TimeUtil.getTime(time));
        viewHolder.layout.setBackgroundResource(R.drawable.card);
        return convertView;
    }


    class ViewHolder{
        private TextView name,prize,time,context,juan;
        private LinearLayout layout;
        private ImageView imageView;
        public ViewHolder(View view){

            imageView = (ImageView) view.findViewById(R.id.item_my_car_iv);
            prize = (TextView) view.findViewById(R.id.prize);
            juan = (TextView) view.findViewById(R.id.juanhao);
            name = (TextView) view.findViewById(R.id.cardname);
            context = (TextView) view.findViewById(R.id.context);
            time = (TextView) view.findViewById(R.id.lastimeS);
            layout = (LinearLayout) view.findViewById(R.id.leftz);

        }
    }
}
