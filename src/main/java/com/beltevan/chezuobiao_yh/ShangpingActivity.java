/*
 * Shows a paged, pull-to-refresh list of goods for the category id passed in the intent, with four
 * tabs that change the list order and a badge showing the cart count. onCreate builds the views in
 * init, then requests page one with getMUli and the cart count with getNum. Tab clicks and
 * pull-down reset start to 1 and clear mlist, while pull-up advances start. Each list response
 * appends parsed ShopBean copies to mlist, which the adapter shares. Tapping an item's button
 * checks stock through kucun, which on success calls saveche to add one unit and refresh the
 * badge.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.adapteer.ShangpingAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.entity.ShopBean;
import com.beltevan.chezuobiao_yh.view.SlidingView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表
 */
public class ShangpingActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Cart count badge: getNum hides it when the server reports "0" and shows it otherwise, and
     * saveche always shows it after an add.
     */
    TextView gou_num;
    //标记
    public static int isok = 0;
    /**
     * Selected sort tab, 0 to 3, sent as the action parameter of every list request.
     */
    int index;
    private RelativeLayout title;
    private ImageView back;
    private TextView jilu;
    private TextView center;
    /**
     * True once the adapter holds at least totalCount items. After that, pull-up sends no request
     * and only ends the spinner through loadOver.
     */
    private boolean mLoadOver = false;
    /**
     * Created with the activity on the main thread, so handleMessage runs there. Message 1 comes
     * from loadOver and ends a pull-up that had nothing more to load.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                showToast(R.string.loading_over);
                adapter.notifyDataSetChanged();
                mPullRefreshListView.onRefreshComplete();

            }
        }

        ;
    };
    String id;
    /**
     * 1-based page number of the current request. It is reset to 1 for a fresh listing,
     * incremented on pull-up, and rolled back when a later page fails.
     */
    private int start = 1;
    /**
     * Generation of the current listing. It is bumped each time page 1 is requested, so callbacks
     * that captured an older value are ignored.
     */
    private int listGen;
    String titles;
    private SlidingView img_trans_bar;
    //滑动时判断全局变量
    private int status;
    /**
     * Width of one tab slot, a third of the display width, used as the step for scrolling the
     * slider.
     */
    private int curTxt;
    private TextView txtHead;
    private TextView txtScience;
    private TextView txtFinance;
    private TextView txtwei;
    /**
     * Reloaded from preferences in each onResume, so a return from the login screen takes effect.
     * Every click handler branches on it.
     */
    boolean isLogin;
    int postok = -1;
    PullToRefreshListView mPullRefreshListView;
    ShangpingAdapter adapter;
    /**
     * Backing list shared with the adapter. It is cleared or appended to in place and then
     * followed by notifyDataSetChanged; it is never replaced.
     */
    List<ShopBean> mlist;
    FrameLayout gouwuche;
    Button shenq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shangping);
        //接收商品id 商品名
        id = getIntent().getStringExtra("id");
        titles = getIntent().getStringExtra("title");
        // init must run first, because getMUli calls notifyDataSetChanged on the adapter that init
        // creates.
        init();
        getMUli();
        getNum();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isLogin = DBSharedPreferences.getPreferences().init(this).GetResultBoolean("isLogin", false);
        /**
         * isok 判断是否添加了物品拖过是返回就重新加载购物车 isok ==0 没做操作，1 ==做了操作
         */
        if (isok != 0) {
            // isok is reset to 0 only inside a successful getNum response with code 0, so a failed
            // refresh is tried again on the next resume.
            getNum();
        }

    }

    /**
     * 查看购物车数量
     */
    private void getNum() {
        RequestParams params = new RequestParams();
        params.put("token", Constants.gettoken(this));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.mall.example/api.php/User/getCartNumber", params, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] arg1, byte[] bt) {
                Log.e("token", new String(bt));
                String string = new String(bt);
                try {
                    // The response nests JSON as strings: status holds an object with code, and
                    // data holds an object with cartcount. Each is therefore read as a string and
                    // parsed again.
                    JSONObject jsonObject = new JSONObject(new String(bt));
                    String xiao = jsonObject.getString("status");
                    JSONObject object = new JSONObject(xiao);
                    int code = object.getInt("code");
                    if (code == 0) {
                        String date = jsonObject.getString("data");
                        JSONObject jsonObject2 = new JSONObject(date);
                        String cartcount = jsonObject2.getString("cartcount");
                        // This is a string comparison, so the badge is hidden only when the server
                        // sends exactly "0".
                        if (cartcount.equals("0")) {
                            gou_num.setVisibility(View.GONE);
                            gou_num.setText(cartcount);
                        } else {
                            gou_num.setVisibility(View.VISIBLE);
                            gou_num.setText(cartcount);
                        }
                        isok = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] bt,
                                  Throwable arg3) {

            }
        });
    }

    private void getMUli() {
        // Clearing mLoadOver and notifying first redraws the list, which the callers that request
        // page 1 have just emptied.
        mLoadOver = false;
        adapter.notifyDataSetChanged();
        // Example: listGen is 2 and a tab is tapped, so start is 1 and gen becomes 3. A slower
        // response from the old tab still carries gen 2 and is dropped in either callback. Pull-up
        // pages keep the same gen, so they count as part of the listing in progress.
        final int gen = start == 1 ? ++listGen : listGen;
        // page is captured here because start may change before the response arrives.
        final int page = start;
        String url = "https://api.mall.example/api.php/Shop/goodsLists";
        RequestParams params = new RequestParams();
        params.put("cateid", id);
        params.put("page", start);
        params.put("action", index);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                if (gen != listGen) {
                    return;
                }
                // start is rolled back only if no newer page was requested in the meantime.
                // Example: pull-up moved start from 2 to 3 and page 3 fails, so start returns to 2
                // and the next pull-up asks for page 3 again. Page 1 needs no rollback.
                if (page > 1 && page == start) {
                    start--;
                }
                showToast("请求失败");
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] arg1, byte[] bt) {
                if (gen != listGen) {
                    return;
                }
                Log.e("33333", new String(bt));
                String string = new String(bt);
                try {
                    JSONObject jsonObject = new JSONObject(new String(bt));
                    String code1 = jsonObject.getString("status");
                    JSONObject jsonObject01 = new JSONObject(code1);
                    int code = jsonObject01.getInt("code");
                    if (code == 0) {
                        Log.e("31111", "22222");
                        // paging.totalCount is read as a string. When it is "0", the list stays
                        // empty and the method returns before data is parsed.
                        String pag = jsonObject.getString("paging");
                        JSONObject jsonObject2 = new JSONObject(pag);
                        String total = jsonObject2.getString("totalCount");
                        String real_url = jsonObject.getString("data");
                        if (total.equals("0")) {
                            showToast("没有数据");
                            adapter.notifyDataSetChanged();
                            mPullRefreshListView.onRefreshComplete();
                            return;
                        } else {
                            List<ShopBean> lsit = JSONArray.parseArray(real_url,
                                    ShopBean.class);
                            // The count is taken before the new items are added, so the sum is the
                            // total after this page. Example: 20 shown plus 10 new against
                            // totalCount 30 gives 30 >= 30, which marks the listing as loaded in
                            // full.
                            if (adapter.getCount() + lsit.size() >= Integer
                                    .valueOf(total)) {
                                mLoadOver = true;
                                Log.e("333333", "88888");
                            }

                            for (int j = 0; j < lsit.size(); j++) {
										/*
                                         * *判断是否是推广商品 如果是限制购物车和立即购买按钮
										 */
                                if (lsit.get(j).getIs_roll().equals("1")) {
                                    gouwuche.setVisibility(View.GONE);
                                }
                                // Each parsed item is copied field by field into a new ShopBean
                                // before it is appended to the shared list.
                                ShopBean bean = new ShopBean();
                                bean.setId(lsit.get(j).getId());
                                bean.setIscollect(lsit.get(j).getIscollect());
                                bean.setLogo(lsit.get(j).getLogo());
                                bean.setLogolarge(lsit.get(j).getLogolarge());
                                bean.setName(lsit.get(j).getName());
                                bean.setNum(lsit.get(j).getNum());
                                bean.setPrice(lsit.get(j).getPrice());
                                bean.setSalescount(lsit.get(j).getSalescount());
                                bean.setSizeurl(lsit.get(j).getSizeurl());
                                bean.setComment(lsit.get(j).getComment());
                                bean.setMarketprice(lsit.get(j).getMarketprice());
                                bean.setSizeurl(lsit.get(j).getSizeurl());
                                bean.setIs_roll(lsit.get(j).getIs_roll());
                                mlist.add(bean);
                            }

                            Log.e("adapter", adapter.getCount() + "");
                            adapter.notifyDataSetChanged();
                            mPullRefreshListView.onRefreshComplete();
                        }
                    } else {
                        // A nonzero code shows the server's msg; optString gives an empty string
                        // when msg is absent.
                        showToast(jsonObject01.optString("msg"));
                        adapter.notifyDataSetChanged();
                        mPullRefreshListView.onRefreshComplete();
                    }

                } catch (JSONException e) {
                    // A malformed response still ends the refresh spinner, so the list does not
                    // stay in its loading state.
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    mPullRefreshListView.onRefreshComplete();
                }
            }

        });
    }

    private void init() {
        mlist = new ArrayList<ShopBean>();
        // Cart button: opens the cart when logged in; otherwise it opens the login screen with the
        // extra shop set to 1.
        gouwuche = (FrameLayout) findViewById(R.id.gouwuche);
        gouwuche.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLogin) {
                    /*
                    * 跳转购物车
					 */
                    Intent it = new Intent(ShangpingActivity.this,
                            ShoppingCarActivity.class);
                    startActivity(it);
                } else {
                    Intent it = new Intent(ShangpingActivity.this,
                            LoginActivity.class);
                    it.putExtra("shop", 1);
                    startActivity(it);
                }
            }
        });
        gou_num = (TextView) findViewById(R.id.gou_num);
        title = (RelativeLayout) findViewById(R.id.title);
        // The back, right and title views are looked up inside the title bar layout.
        back = (ImageView) title.findViewById(R.id.back_img);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /*
                 * 返回
                 */
                finish();
            }
        });
        jilu = (TextView) title.findViewById(R.id.right_img);
        center = (TextView) title.findViewById(R.id.title_text);
        center.setText(titles);
        jilu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                /*
                 * 说明
				 */
                Intent it = new Intent(ShangpingActivity.this,
                        Instructions.class);
                startActivity(it);

            }
        });

        /*
        初始化四个文字
		 */
        txtHead = (TextView) findViewById(R.id.txtHead);
        txtScience = (TextView) findViewById(R.id.txtScience);
        txtFinance = (TextView) findViewById(R.id.txtFinance);
        txtwei = (TextView) findViewById(R.id.txtwei);
        //初始化表头
        img_trans_bar = (SlidingView) findViewById(R.id.slidingView5);

		/*
         * 上拉 下拉
		 */
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.stop_listview);
        // 设置下拉加载效果和上拉加载效果
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 初始化适配器
        adapter = new ShangpingAdapter(this, mlist, getLayoutInflater());

		/*
		 * 适配器点击事件
		 */
        adapter.setOnClickListener(new ShangpingAdapter.OnClickListener() {

            @Override
            public void onPlayClick(BaseAdapter adapter, View view,
                                    int position) {
                // Here position indexes mlist directly. A logged-in user goes through the stock
                // check first, and the item is added to the cart only if that check returns code
                // 0.
                if (isLogin) {
                    //检查库存
                    kucun(mlist.get(position).getId(), position);
                } else {
                    Intent it = new Intent(ShangpingActivity.this,
                            LoginActivity.class);
                    it.putExtra("shop", 1);
                    startActivity(it);
                }
            }

        });

        // The adapter and the item listener are set on the inner ListView. Refresh callbacks come
        // to this activity through OnRefreshListener2.
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        mPullRefreshListView.setOnRefreshListener(this);

        // 为ListView设置Adapter
        actualListView.setAdapter(adapter);
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (isLogin) {
                    Intent it = new Intent(ShangpingActivity.this,
                            Productdetails.class);
                    // The code treats row 0 of the inner ListView as the pull-to-refresh header
                    // row, so position - 1 is the index into mlist.
                    it.putExtra("id", mlist.get(position - 1).getId());
                    it.putExtra("is_roll", mlist.get(position - 1).getIs_roll());
                    startActivity(it);
                } else {
                    Intent it = new Intent(ShangpingActivity.this,
                            LoginActivity.class);
                    it.putExtra("shop", 1);
                    startActivity(it);
                }

            }
        });

		/*
		 * 设置监听事件
		 */
        txtHead.setOnClickListener(this);
        // These tab listeners use this activity's onClick override, which dispatches by view id.
        txtScience.setOnClickListener(this);
        txtFinance.setOnClickListener(this);
        txtwei.setOnClickListener(this);

		/*
         * 设置首个头部点亮
		 */
        setTxtColor(txtHead);

		/*
		 * 设置滑动到的初始位置
		 */
        WindowManager windowManager = getWindowManager();
        // Display width in pixels. Display.getWidth is deprecated, hence the suppression.
        @SuppressWarnings("deprecation")
        int disWidth = (int) windowManager.getDefaultDisplay().getWidth();
        curTxt = disWidth / 3;
        // Starts the slider at offset 0, matching the first tab highlighted just above.
        img_trans_bar.smoothScrollTo(curTxt * 0, 0);

    }

    /**
     * Adds one unit of the item at index mpstion. The id is read from mlist when the request is
     * built, not when the response arrives.
     */
    private void saveche(int mpstion) {
        RequestParams params = new RequestParams();
        //mlist 商品列表
        params.put("id", mlist.get(mpstion).getId());
        params.put("count", 1);
        params.put("token", Constants.gettoken(this));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.mall.example/api.php/User/addCart", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                showToast("请求失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] arg1, byte[] bt) {
                Log.e("33333", new String(bt));
                String string = new String(bt);
                try {
                    JSONObject jsonObject = new JSONObject(new String(bt));
                    String code1 = jsonObject.getString("status");
                    JSONObject jsonObject01 = new JSONObject(code1);
                    int code = jsonObject01.getInt("code");

                    if (code == 0) {
                        String date = jsonObject.getString("data");
                        JSONObject jsonObject2 = new JSONObject(date);
                        String cartcount = jsonObject2.getString("cartcount");
                        // After a successful add, the badge is shown with the returned count even
                        // when that count is "0".
                        gou_num.setVisibility(View.VISIBLE);
                        gou_num.setText(cartcount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * Colours the given tab with deepcook and the other three with deepwhite. An id outside the
     * four tabs changes nothing.
     */
    private void setTxtColor(TextView endTxt) {
        switch (endTxt.getId()) {
            case R.id.txtHead:
                txtHead.setTextColor(getResources().getColor(R.color.deepcook));
                txtScience.setTextColor(getResources().getColor(
                        R.color.deepwhite));
                txtFinance.setTextColor(getResources().getColor(
                        R.color.deepwhite));
                txtwei.setTextColor(getResources().getColor(R.color.deepwhite));
                break;
            case R.id.txtScience:
                txtScience.setTextColor(getResources().getColor(
                        R.color.deepcook));
                txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
                txtFinance.setTextColor(getResources().getColor(
                        R.color.deepwhite));
                txtwei.setTextColor(getResources().getColor(R.color.deepwhite));
                break;
            case R.id.txtFinance:
                txtScience.setTextColor(getResources().getColor(
                        R.color.deepwhite));
                txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
                txtFinance.setTextColor(getResources()
                        .getColor(R.color.deepcook));
                txtwei.setTextColor(getResources().getColor(R.color.deepwhite));
                break;
            case R.id.txtwei:
                txtScience.setTextColor(getResources().getColor(
                        R.color.deepwhite));
                txtHead.setTextColor(getResources().getColor(R.color.deepwhite));
                txtFinance.setTextColor(getResources().getColor(
                        R.color.deepwhite));
                txtwei.setTextColor(getResources().getColor(R.color.deepcook));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab clears mlist, sets its action index, and resets to page 1 so getMUli starts a
        // new generation. It then slides the bar by curTxt times minus the tab number. Example: a
        // 1080-pixel display gives curTxt 360, so the fourth tab scrolls to -1080.
        switch (v.getId()) {
            case R.id.txtHead:
                /*
                 * 热销
				 */
                mlist.clear();
                index = 0;
                start = 1;
                getMUli();
                // 滑动到初始位置
                img_trans_bar.smoothScrollTo(curTxt * 0, 0);

                // 设置变色
                setTxtColor(txtHead);

                break;
            case R.id.txtScience:
                /*
                 * 新品
				 */
                mlist.clear();
                index = 1;
                //全局变量为新品
                status = 1;
                start = 1;
                getMUli();

                img_trans_bar.smoothScrollTo(curTxt * -1, 0);

                // 设置变色
                setTxtColor(txtScience);

                break;
            case R.id.txtFinance:
                /*
                 * 最廉
				 */
                mlist.clear();
                index = 2;
                status = 2;
                start = 1;
                getMUli();
                img_trans_bar.smoothScrollTo(curTxt * -2, 0);

                // 设置变色
                setTxtColor(txtFinance);
                break;
            case R.id.txtwei:
                /*
                 * 卫星
				 */
                mlist.clear();
                index = 3;
                //卫星为-1
                status = -1;
                start = 1;
                getMUli();
                img_trans_bar.smoothScrollTo(curTxt * -3, 0);

                // 设置变色
                setTxtColor(txtwei);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Formats the current date and time in abbreviated form as the header's last-updated
        // label.
        String label = DateUtils.formatDateTime(getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);

        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // 下拉刷新操作
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Resetting start to 1 makes getMUli begin a new generation, so in-flight responses for
        // the old list are ignored.
        start = 1;
        mLoadOver = false;
        mlist.clear();
        getMUli();

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Once mLoadOver is set, no request is made; loadOver only ends the spinner after a delay.
        if (!mLoadOver) {
            ++start;
            getMUli();
        } else {
            loadOver();
        }
    }

    /**
     * Sleeps 400 ms off the main thread, then sends message 1 so that mHandler shows the toast and
     * completes the refresh on the main thread.
     */
    private void loadOver() {

        new Thread(new Runnable() {

            @Override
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

    /**
     * Checks stock for goods vid. poz is the mlist index passed on to saveche when stock is
     * available.
     */
    private void kucun(String vid, final int poz) {
        RequestParams params = new RequestParams();
        params.put("id", vid);
        params.put("token", Constants.gettoken(this));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.mall.example/api.php/User/checkGoodNum", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int arg0, Header[] arg1,
                                          byte[] arg2, Throwable arg3) {
                        showToast("请求失败");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] arg1,
                                          byte[] bt) {
                        Log.e("库存量", new String(bt));
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    new String(bt));
                            String code1 = jsonObject.getString("status");
                            JSONObject jsonObject01 = new JSONObject(code1);
                            int code = jsonObject01.getInt("code");

                            // Code 0 means stock is available. Code 10001 shows the message and
                            // opens the login screen. Any other code only shows the server's
                            // message.
                            if (code == 0) {
                                // 如果返回成功
                                //添加到购物车
                                saveche(poz);
                            } else if (code == 10001) {
                                //未登录
                                String MSg = jsonObject01.getString("msg");
                                showToast(MSg);
                                Intent it = new Intent(ShangpingActivity.this,
                                        LoginActivity.class);
                                it.putExtra("shop",1);
                                startActivity(it);

                            } else {
                                //返回库存不够
                                String MSg = jsonObject01.getString("msg");
                                showToast(MSg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

}
