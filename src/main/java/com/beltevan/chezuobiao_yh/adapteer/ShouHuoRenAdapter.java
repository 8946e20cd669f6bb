/*
 * Lists delivery addresses (Adrestos) with name, phone and detail; each row has edit, delete and
 * default-address controls. Edit starts EditShouHuoRenActivity with the row's fields. Delete shows
 * a full-screen confirmation popup; on confirm, deleteAress posts the id and, on status code 0,
 * removes the item and redraws. While ShouHuoRenActivity.hsj is 1 the default controls are hidden.
 * Otherwise, rows not selected forward taps on the check icon through mOnClickListener to the
 * listener given to setOnClickListener, which must be set by then. The context must be an
 * Activity, because the popup is anchored to its window.
 */
package com.beltevan.chezuobiao_yh.adapteer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.chezuobiao_yh.EditShouHuoRenActivity;
import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.ShouHuoRenActivity;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.entity.Adrestos;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShouHuoRenAdapter extends BaseAdapter {
    private Context context;
    List<Adrestos> mlist;

    /**
     * The list is kept by reference, so deleteAress removes from the caller's list as well.
     */
    public ShouHuoRenAdapter(Context context, List<Adrestos> mlist) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shouhuoren_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Adrestos adrestos = mlist.get(position);
        holder.name.setText(adrestos.getName());
        holder.phone.setText(adrestos.getPhone());
        holder.dizhi.setText(adrestos.getDetail());
        // The position tag is what mOnClickListener reports as raw.
        holder.checkBox.setTag(position);
        // hsj is a static field of ShouHuoRenActivity read on every bind; when it is 1 the check
        // icon and the tvmoren label are made invisible.
        if (ShouHuoRenActivity.hsj == 1) {
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.tvmoren.setVisibility(View.INVISIBLE);
        } else {
            // getSelected must not be null here. Only rows not selected attach the forwarder; the
            // selected branch sets only the icon.
            if (adrestos.getSelected().equals("1")) {
                holder.checkBox.setImageResource(R.drawable.icon_yellow_checked);

            } else {
                holder.checkBox.setImageResource(R.drawable.icon_check1);
                holder.checkBox.setOnClickListener(mOnClickListener);
            }
        }

        // The extras use the keys exactly as spelled here, including "adress", with title set to
        // 1; the values are read from the list at tap time, not at bind time.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it11 = new Intent(context, EditShouHuoRenActivity.class);
                it11.putExtra("title", 1);
                it11.putExtra("id", mlist.get(position).getId());
                it11.putExtra("phone", mlist.get(position).getPhone());
                it11.putExtra("adress", mlist.get(position).getDetail());
                it11.putExtra("name", mlist.get(position).getName());
                context.startActivity(it11);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at this bind and goes through the popup to
                // deleteAress.
                delete(mlist.get(position).getId(), position);
            }
        });
        return convertView;
    }

    /**
     * raw is the row position taken from the tapped view's tag.
     */
    public interface OnClickListener {
        void onPlayClick(BaseAdapter adapter, View view, int raw);
    }

    private OnClickListener mListener;

    public void setOnClickListener(OnClickListener l) {
        this.mListener = l;
    }

    /**
     * Reads the Integer tag set in getView and forwards the tap with this adapter to mListener.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            mListener.onPlayClick(ShouHuoRenAdapter.this, v, position);

        }
    };


    /**
     * Cached child views of one address row, kept in the row's tag.
     */
    class ViewHolder {
        private TextView name, phone, dizhi, tvmoren;
        private LinearLayout edit, delete;
        private ImageView checkBox;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.item_shouhuoren_tv_xingming);
            phone = (TextView) view.findViewById(R.id.item_shouhuoren_tv_dianhua);
            dizhi = (TextView) view.findViewById(R.id.item_shouhuoren_tv_dizhi);
            edit = (LinearLayout) view.findViewById(R.id.item_shouhuoren_ll_bianji);
            delete = (LinearLayout) view.findViewById(R.id.item_shouhuoren_ll_shanchu);
            checkBox = (ImageView) view.findViewById(R.id.item_shouhuoren_cb_moren);
            tvmoren = (TextView) view.findViewById(R.id.tvmoren);

        }
    }

    /**
     * The popup fills the window and is focusable. Setting a background drawable lets it close on
     * an outside touch or the back key. Cancel only closes it; confirm closes it and then starts
     * the deletion. Casting context to Activity throws ClassCastException for any other context.
     */
    private void delete(final String id, final int positon) {
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_delete_layout, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.tran));
        TextView cancel = (TextView) view.findViewById(R.id.popupwindow_tv_cancel);
        TextView confirm = (TextView) view.findViewById(R.id.popupwindow_tv_confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                deleteAress(id, positon);
            }
        });
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private void deleteAress(String id, final int postion) {
        // The item is taken before the request, and removed later by object rather than index, so
        // the right entry goes even if positions shift before the response arrives.
        final Adrestos target = mlist.get(postion);
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("token", Constants.gettoken(context));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.shop.example/api.php/User/deleteAddress",
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        Log.e("33333", new String(arg2));
                        String str = new String(arg2);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(new String(arg2));
                            // getString returns the text of "status" whether it is a nested object
                            // or a JSON string, and both parse here.
                            JSONObject status = new JSONObject(jsonObject.getString("status"));
                            int code = status.getInt("code");
                            if (code == 0) {
                                Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
                                // remove(Object) drops the first element equal to target; if it is
                                // already gone, the list stays unchanged.
                                mlist.remove(target);
                                notifyDataSetChanged();
                            } else {
                                Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A malformed response shows the same failure toast as a non-zero code
                            // and leaves the list unchanged.
                            e.printStackTrace();
                            Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        // A failed request shows the failure toast and leaves the list unchanged.
                        Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show();
                    }
                });
    }
}
