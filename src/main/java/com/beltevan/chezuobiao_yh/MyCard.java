/*
 * Lists the user's coupon cards in three tabs and redeems coupon codes typed into a dialog.
 * onCreate reads the token from preferences and opens the redemption dialog at once when the
 * intent's type is 1. init then builds the title bar, tabs and adapter over mlist, and getMUli
 * loads the first tab. Each tab click sets status to 1, 2 or 3, reloads, moves the sliding
 * indicator and recolours the tab labels. duihuan posts a code to Subsidy/exchange and reloads the
 * current tab on success; mlist is shared by the adapter, the loader and the item click that opens
 * CardDeailActivity.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.adapteer.CardAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.entity.Cards;
import com.beltevan.chezuobiao_yh.view.AlertDialog;
import com.beltevan.chezuobiao_yh.view.SlidingView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCard extends BaseActivity {
    private ImageView back;
    private TextView center;
    private RelativeLayout title;
    ListView mPullRefreshListView;
    List<Cards> mlist;
    private TextView jilu;
    private TextView txtHead;
    private TextView txtScience;
    private TextView txtFinance;
    private SlidingView img_trans_bar;
    private int curTxt;
    private int index;
    Button shenq;
    String token;
    /**
     * Tab selector sent as the "type" parameter of the list request: 1, 2 or 3 for txtHead,
     * txtScience and txtFinance.
     */
    private int status = 1;
    private boolean mLoadOver = false;
    private int start = 1;
    String city, location, area;
    CardAdapter adapter;
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycard);
        // The list request uses this stored token, while duihuan reads its token through
        // Constants.gettoken.
        token = DBSharedPreferences.getPreferences().GetResultString("token", "");
        type = getIntent().getIntExtra("type", 0);
        // Type 1 opens the same redemption dialog as the title bar's button right away. Its button
        // can only be pressed after onCreate returns, so init has already run by the time duihuan
        // reloads the list.
        if (type == 1) {
            final AlertDialog dialog1 = new AlertDialog(this);
            dialog1.builder().setTitle("请输入卡券兑换码").setvisitiy3()
                    .sethint1("请输入卡券兑换码").setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty code is rejected with a toast and no request is made.
                    if (!dialog1.getedict1().equals("")) {
                        duihuan(dialog1.getedict1());
                    } else {
                        Toast.makeText(MyCard.this, "不能为空", Toast.LENGTH_LONG).show();
                    }
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            })
                    .show();
        }
        // init must precede getMUli, which clears mlist and notifies the adapter that init
        // creates.
        init();
        getMUli();
    }

    private void getMUli() {
        // Clearing and notifying first empties the list on screen while the new tab loads.
        mlist.clear();
        adapter.notifyDataSetChanged();
        mLoadOver = false;
        // Captures the tab this request is for. For example, a click on txtScience (status 2)
        // followed by a click on txtFinance (status 3) before the first reply makes that reply see
        // reqStatus 2 != 3, so it is dropped and cannot fill the wrong tab.
        final int reqStatus = status;
        RequestParams params = new RequestParams();
        params.put("type", status);
        params.put("token", token);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.autoapp.example/api.php/Subsidy/lists", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("33333", new String(responseBody));
                String retult = new String(responseBody);
                if (reqStatus != status) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    JSONObject jsonObject1 = new JSONObject(jsonObject.getString("status"));
                    int code = jsonObject1.getInt("code");
                    if (code == 0) {
                        // Cleared again because two requests for the same tab can both pass the
                        // check, and each reply should replace the list rather than add to it.
                        mlist.clear();
                        String datas = jsonObject.getString("data");
                        // fastjson maps the "data" array onto Cards objects by property name.
                        List<Cards> mldata = JSONArray.parseArray(datas, Cards.class);
                        for (int i = 0; i < mldata.size(); i++) {
                            Cards map = new Cards();
                            // Only cards whose valid field is 1 are copied into fresh Cards
                            // objects; all others are skipped.
                            if (mldata.get(i).getValid() == 1) {
                                map.setId(mldata.get(i).getId());
                                map.setRoll_id(mldata.get(i).getRoll_id());
                                map.setSource(mldata.get(i).getSource());
                                map.setUid(mldata.get(i).getUid());
                                map.setMoney(mldata.get(i).getMoney());
                                map.setStatus(mldata.get(i).getStatus());
                                map.setStatus_type(mldata.get(i).getStatus_type());
                                map.setValid(mldata.get(i).getValid());
                                map.setType(mldata.get(i).getType());
                                map.setReceive_time(mldata.get(i).getReceive_time());
                                map.setValid_time(mldata.get(i).getValid_time());
                                map.setInfo(mldata.get(i).getInfo());
                                map.setShop(mldata.get(i).getShop());
                                map.setName(mldata.get(i).getName());
                                map.setSn(mldata.get(i).getSn());
                                mlist.add(map);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        String msg = jsonObject1.getString("msg");
                        showToast(msg);
                        Intent it = new Intent(MyCard.this,
                                LoginActivity.class);
                        it.putExtra("shop", 1);
                        startActivity(it);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast("请求失败");
            }
        });
    }

    /**
     * Creates mlist and the adapter over it, wires the title bar, list and tab clicks, and places
     * the indicator on the first tab.
     */
    private void init() {
        mlist = new ArrayList<>();
        title = (RelativeLayout) findViewById(R.id.title);
        back = (ImageView) title.findViewById(R.id.back_img);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title bar's right view is reused as a text button that opens the redemption dialog.
        jilu = (TextView) title.findViewById(R.id.right_img);
        jilu.setText("兑换卡券");
        jilu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog dialog1 = new AlertDialog(MyCard.this);
                dialog1.builder().setTitle("请输入卡券兑换码").setvisitiy3()
                        .sethint1("请输入卡券兑换码").setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!dialog1.getedict1().equals("")) {
                            duihuan(dialog1.getedict1());
                        } else {
                            Toast.makeText(MyCard.this, "不能为空", Toast.LENGTH_LONG).show();
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                        .show();
            }
        });
        center = (TextView) title.findViewById(R.id.title_text);

        center.setText("我的卡券");
        txtHead = (TextView) findViewById(R.id.txtHead);
        txtScience = (TextView) findViewById(R.id.txtScience);
        txtFinance = (TextView) findViewById(R.id.txtFinance);
        img_trans_bar = (SlidingView) findViewById(R.id.slidingView2);

        mPullRefreshListView = (ListView) findViewById(R.id.stop_listview);
        adapter = new CardAdapter(MyCard.this, mlist);
        mPullRefreshListView.setAdapter(adapter);
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes straight into mlist, the same list the adapter shows.
                Intent it = new Intent(MyCard.this,
                        CardDeailActivity.class);
                // The card goes into the intent as an extra, so Cards must be Serializable or
                // Parcelable.
                it.putExtra("rolls", mlist.get(position));
                startActivity(it);
            }
        });
        txtHead.setOnClickListener(this);
        txtScience.setOnClickListener(this);
        txtFinance.setOnClickListener(this);

        setTxtColor(txtHead);

        // Each tab is a third of the display width. On a 1080-pixel display curTxt is 360, so the
        // indicator scrolls to 0, -360 or -720 for the first, second or third tab.
        int disWidth = getWindowManager().getDefaultDisplay().getWidth();
        curTxt = disWidth / 3;
        img_trans_bar.smoothScrollTo(curTxt * 0, 0);

    }

    /**
     * Gives the chosen tab the deepcook colour and the other two deepwhite; an id outside the
     * three tabs changes nothing.
     */
    private void setTxtColor(TextView endTxt) {
        switch (endTxt.getId()) {
            case R.id.txtHead:
                txtHead.setTextColor(getResources().getColor(R.color.deepcook));
                txtScience.setTextColor(getResources().getColor(
                        R.color.deepwhite));
                txtFinance.setTextColor(getResources()
                        .getColor(R.color.deepwhite));
                break;
            case R.id.txtScience:
                txtScience.setTextColor(getResources()
                        .getColor(R.color.deepcook));
                txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
                txtFinance.setTextColor(getResources()
                        .getColor(R.color.deepwhite));
                break;
            case R.id.txtFinance:
                txtScience.setTextColor(
                        getResources().getColor(R.color.deepwhite));
                txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
                txtFinance
                        .setTextColor(getResources().getColor(R.color.deepcook));
                break;
        }
    }

    /**
     * Each tab case sets status before calling getMUli, because both the request and its
     * stale-reply check read status. It then moves the indicator and recolours the labels.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtHead:
                mlist.clear();
                index = 0;
                status = 1;
                getMUli();
                img_trans_bar.smoothScrollTo(curTxt * 0, 0);
                setTxtColor(txtHead);

                break;
            case R.id.txtScience:
                mlist.clear();
                index = 1;
                status = 2;
                getMUli();
                img_trans_bar.smoothScrollTo(curTxt * -1, 0);
                setTxtColor(txtScience);
                break;
            case R.id.txtFinance:
                mlist.clear();
                index = 2;
                status = 3;
                getMUli();
                img_trans_bar.smoothScrollTo(curTxt * -2, 0);
                setTxtColor(txtFinance);
                break;
        }
    }

    /**
     * Sends the typed code with the token from Constants.gettoken.
     */
    private void duihuan(String pass) {
        RequestParams params = new RequestParams();
        params.put("token", Constants.gettoken(this));
        params.put("code", pass);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.autoapp.example/api.php/Subsidy/exchange", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("33333", new String(responseBody));
                String retult = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(retult);
                    JSONObject jsonObject1 = new JSONObject(jsonObject.getString("status"));
                    int code = jsonObject1.getInt("code");
                    // On code 0 the server's message is shown and the current tab reloads with its
                    // status unchanged. Any other code only shows the message, without the login
                    // redirect that getMUli performs.
                    if (code == 0) {
                        Log.e("sssss", "222");
                        String msg = jsonObject1.getString("msg");
                        showToast(msg);
                        getMUli();
                    } else {
                        showToast(jsonObject1.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast("请求失败");
            }
        });
    }
}
