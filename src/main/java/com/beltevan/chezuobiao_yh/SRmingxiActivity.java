/*
 * Shows a pull-to-refresh list of cash-detail entries loaded from the server. onCreate reads the
 * token, pay password and intent extras, then calls init, which builds the views and binds the
 * adapter to mlist, and then calls getMUli, which posts the token and appends the parsed records
 * to mlist. mlist is shared by the adapter, the fetch, surehuo and pay_for. Every reload path (the
 * tab clicks and onResume) clears mlist before fetching, because getMUli only appends. The static
 * flag one lets other code ask for a fresh reload the next time this screen resumes.
 */
package com.beltevan.chezuobiao_yh;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.adapteer.MingxiAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.entity.Root;
import com.beltevan.chezuobiao_yh.view.SlidingView3;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SRmingxiActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

    private View parentView;
    private TextView txtHead,txtScience,txtFinance,txtwei	,txtwancheng;
    /**
     * Reload request flag; when it is nonzero, onResume resets it to 0, clears the list and
     * fetches again.
     */
    public static int one=0;
    private ImageView back;
    private SlidingView3 img_trans_bar;
    private TextView center;
    private TextView jilu;
    /**
     * Per-tab slide distance for the indicator; tab k scrolls it to curTxt * -k.
     */
    private int curTxt;
    private PopupWindow pop;
    private int index;
    private int status;
    /**
     * Set to false at the start of every getMUli call.
     */
    private boolean mLoadOver = false;
    /**
     * Reset to 1 on every path that clears mlist.
     */
    private int start=1;
    List<Root>  mlist;
    String str;
    MingxiAdapter   adapter;
    PullToRefreshListView mPullRefreshListView;
    private RelativeLayout title;
    String token;
    Map<Integer,Integer> mast;
    private LinearLayout ll_popup;
    Button  shenq;
    /**
     * Index into mlist that pay_for uses to pick the order id it sends.
     */
    int poz;
    private String dingid;
    private String newpwd;
    /**
     * Created during field initialisation on the UI thread, so handleMessage runs there; this lets
     * loadOver's background thread trigger the toast, the adapter refresh and the end of the
     * refresh animation through message 1.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showToast(R.string.loading_over);
                adapter.notifyDataSetChanged();
                mPullRefreshListView.onRefreshComplete();
            }
        }
    };
    String  city;
    String   area;
    String  location;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.srmingxi);
        // Inflates a second, detached copy of the layout; the findViewById calls in init read the
        // content view set on the line above, not this tree.
        parentView = getLayoutInflater().inflate(R.layout.srmingxi, null);
        mast=new HashMap<>();
        token= DBSharedPreferences.getPreferences().GetResultString("token", "");
        newpwd=DBSharedPreferences.getPreferences().init(this).GetResultString("pay_password","");
        // Each extra is null if the starting intent did not supply it.
        city=getIntent().getStringExtra("city");
        area=getIntent().getStringExtra("area");
        location=getIntent().getStringExtra("location");
        // init must run before getMUli, because the response callback uses mlist, adapter and
        // mPullRefreshListView, which init creates.
        init();
        getMUli();
    }

    private void getMUli() {
        mLoadOver=false;
        RequestParams params=new RequestParams();
        // Only the token is sent; start, status and index are not part of this request.
        params.put("token",  Constants.gettoken(this));
        AsyncHttpClient client=new AsyncHttpClient();
        client.post("https://api.service.example/api.php/User/money_info", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.e("33333", new String(bytes));

                String jsonstr = new String(bytes);
                try {
                    // Expected body: an object whose "status" holds "code" and whose "data" holds
                    // the records; getString on "status" yields its JSON text, which the next line
                    // parses again as an object.
                    JSONObject JSON=new JSONObject(new String(bytes));
                    JSONObject json=new JSONObject(JSON.getString("status"));
                    int code=json.getInt("code");
                    if  (code==0){
                        Log.e("33333","3333");
                        // The test matches only the exact text "[]"; a body like "[ ]" falls
                        // through to parseArray, yields an empty list and adds nothing, so the
                        // screen looks the same except that no toast is shown.
                        if (JSON.getString("data").equals("[]")){
                            showToast("没有数据");
                            adapter.notifyDataSetChanged();
                            mPullRefreshListView.onRefreshComplete();
                        }else{
                            String	jsonstr2 = JSON.getString("data");
                            // fastjson maps each array element onto a Root by property name.
                            List<Root>  lsit=( List<Root>) JSONArray.parseArray(jsonstr2, Root.class);
                            // Only money, add_time, remark, is_inc and type are copied into the
                            // fresh Root objects added to mlist.
                            for (int q = 0; q < lsit.size(); q++) {
                                Root root=new Root();
                                root.setMoney(lsit.get(q).getMoney());
                                root.setAdd_time(lsit.get(q).getAdd_time());
                                root.setRemark(lsit.get(q).getRemark());
                                root.setIs_inc(lsit.get(q).getIs_inc());
                                root.setType(lsit.get(q).getType());
                                // Entries are appended, so a caller that wants a fresh list must
                                // clear mlist first.
                                mlist.add(root);
                            }
                            adapter.notifyDataSetChanged();
                            mPullRefreshListView.onRefreshComplete();
                        }
                    } else {
                        showToast("请求失败");
                        mPullRefreshListView.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("请求失败");
                    mPullRefreshListView.onRefreshComplete();
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showToast("请求失败");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (one!=0){
            one=0;
            start=1;
            // Cleared before refetching because getMUli appends to mlist.
            mlist.clear();
            getMUli();
        }
    }

    private void init() {
        mlist=new ArrayList<>();
        title=(RelativeLayout)findViewById(R.id.title);
        back=(ImageView)title.findViewById(R.id.back_img);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        jilu=(TextView)title.findViewById(R.id.right_img);
        center=(TextView)title.findViewById(R.id.title_text);
        center.setText("现金明细");
        txtHead=(TextView)findViewById(R.id.txtHead);
        txtScience=(TextView)findViewById(R.id.txtScience);
        txtFinance=(TextView)findViewById(R.id.txtFinance);
        txtwei=(TextView)findViewById(R.id.txtwei);
        txtwancheng	=(TextView)findViewById(R.id.txtwanc);
        img_trans_bar=(SlidingView3)findViewById(R.id.slidingView2);
        mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.stop_listview);
        // BOTH allows pulling from the top and from the bottom, which map to onPullDownToRefresh
        // and onPullUpToRefresh.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The adapter holds this same mlist instance, so any change to mlist followed by
        // notifyDataSetChanged updates the rows.
        adapter=new MingxiAdapter(this,mlist);
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setAdapter(adapter);
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
    }
    // 改变标题颜色
    private void setTxtColor(TextView endTxt) {
        // Gives the tapped tab the deepcook colour and all others deepwhite; an id outside the
        // five cases leaves every colour as it was.
        switch (endTxt.getId()) {
            case R.id.txtHead:
                txtHead.setTextColor(getResources().getColor(R.color.deepcook));
                txtScience.setTextColor(getResources().getColor(R.color.deepwhite));
                txtFinance.setTextColor(getResources().getColor(R.color.deepwhite));
                txtwei.setTextColor(getResources().getColor(R.color.deepwhite));
                txtwancheng.setTextColor(getResources().getColor(R.color.deepwhite));
                break;
            case R.id.txtScience:
                txtScience.setTextColor(getResources().getColor(R.color.deepcook));
                txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
                txtFinance.setTextColor(getResources().getColor(R.color.deepwhite));
                txtwei.setTextColor(getResources().getColor(R.color.deepwhite));
                txtwancheng.setTextColor(getResources().getColor(R.color.deepwhite));
                break;
            case R.id.txtFinance:
                txtScience.setTextColor(getResources().getColor(R.color.deepwhite));
                txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
                txtFinance.setTextColor(getResources().getColor(R.color.deepcook));
                txtwei.setTextColor(getResources().getColor(R.color.deepwhite));
                txtwancheng.setTextColor(getResources().getColor(R.color.deepwhite));
                break;
            case R.id.txtwei:
                txtScience.setTextColor(getResources().getColor(R.color.deepwhite));
                txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
                txtFinance.setTextColor(getResources().getColor(R.color.deepwhite));
                txtwei.setTextColor(getResources().getColor(R.color.deepcook));
                txtwancheng.setTextColor(getResources().getColor(R.color.deepwhite));
                break;
            case R.id.txtwanc:
                txtScience.setTextColor(getResources().getColor(R.color.deepwhite));
                txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
                txtFinance.setTextColor(getResources().getColor(R.color.deepwhite));
                txtwei.setTextColor(getResources().getColor(R.color.deepwhite));
                txtwancheng.setTextColor(getResources().getColor(R.color.deepcook));
                break;
            default:
                break;
        }
     }
    /**
     * Posts the token and the id of entry poz, and removes that entry when the server answers with
     * code 0. poz must satisfy 0 <= poz < mlist.size() when called, or mlist.get throws
     * IndexOutOfBoundsException.
     */
    private void surehuo(final int  poz) {
        RequestParams params=new RequestParams();
        params.put("token",Constants.gettoken(this));
        params.put("id",mlist.get(poz).getId());
        Log.e("id",mlist.get(poz).getId());
        AsyncHttpClient client=new AsyncHttpClient();
        client.post("https://api.service.example/api.php/Order/confirmReceipt",params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.e("33333",new String(bytes));
                String	jsonstr = new String(bytes);
                try {
                    JSONObject  JSON=new JSONObject(new String(bytes));
                    JSONObject   json=new JSONObject(JSON.getString("status"));
                    int  code=json.getInt("code");
                    if (code==0){
                        // poz is an int, so this removes by position rather than by object.
                        mlist.remove(poz);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each tab case clears mlist, sets index and status, resets start, refetches, slides the
        // indicator and recolours the tabs. For example, txtFinance sets index 2 and status 1 and
        // scrolls to curTxt * -2.
        switch (v.getId()) {
            case R.id.txtHead:
                mlist.clear();
                index = 0;
                start=1;
                getMUli();
                // curTxt * 0 is 0, so the first tab returns the indicator to its origin.
                img_trans_bar.smoothScrollTo(curTxt * 0, 0);
                setTxtColor(txtHead);
                break;
            case R.id.txtScience:
                mlist.clear();
                index = 1;
                status=0;
                start=1;
                getMUli();
                img_trans_bar.smoothScrollTo(curTxt * -1, 0);
                setTxtColor(txtScience);
                break;
            case R.id.txtFinance:
                mlist.clear();
                index = 2;
                status=1;
                start=1;
                getMUli();
                img_trans_bar.smoothScrollTo(curTxt * -2, 0);
                setTxtColor(txtFinance);
                break;
            case R.id.txtwei:
                mlist.clear();
                index = 3;
                status=2;
                start=1;
                getMUli();
                img_trans_bar.smoothScrollTo(curTxt * -3, 0);
                setTxtColor(txtwei);
                break;
            case R.id.txtwanc:
                mlist.clear();
                // Both txtwei and txtwanc set index to 3; they differ in status (2 and 3) and in
                // the scroll offset (-3 and -4).
                index = 3;
                status=3;
                start=1;
                getMUli();
                img_trans_bar.smoothScrollTo(curTxt * -4, 0);
                setTxtColor(txtwancheng);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {

    }
    /**
     * Sleeps 400 ms on a worker thread and then sends message 1, so the view work runs on the UI
     * thread in mHandler; if the sleep is interrupted, no message is sent.
     */
    private void loadOver() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(400);
                    mHandler.sendEmptyMessage(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {

    }


    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {

        }
    }
        /**
         * Posts the pay password str, the id of entry poz and the token. Code 0 shows a success
         * toast, code 10000 shows the server's msg, and any other code shows nothing. After any
         * parsed reply, pop is dismissed and ll_popup's animation is cleared, so both must be
         * non-null by then.
         */
        private void pay_for(String  str){
            // Logs dingid, while the id actually sent comes from mlist.get(poz).
            Log.e("pay_password","id"+dingid);
            com.loopj.android.http.RequestParams params=new com.loopj.android.http.RequestParams();
            params.put("pay_password",str);
            params.put("id",mlist.get(poz).getId());
            params.put("token",Constants.gettoken(this));
            AsyncHttpClient client=new AsyncHttpClient();
            client.post("https://api.service.example/api.php/Order/Pay",params,new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    Log.e("33333",new String(bytes));
                    String	jsonstr = new String(bytes);
                    try {
                        JSONObject  JSON=new JSONObject(new String(bytes));
                        JSONObject   json=new JSONObject(JSON.getString("status"));
                        int  code=json.getInt("code");
                        if (code==0){
                            showToast("支付成功");
                        }else if (code==10000){
                            showToast(json.getString("msg"));
                        }
                        // Runs for every code once parsing succeeds; a JSONException skips it and
                        // leaves the popup showing.
                        pop.dismiss();
                        ll_popup.clearAnimation();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                }
            });
        }
}
