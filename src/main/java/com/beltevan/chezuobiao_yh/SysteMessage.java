/*
 * Shows the user's messages as a paged list fetched from a remote endpoint, and lets the user mark
 * messages and delete them in bulk. getMUli posts the page number and token, then turns each
 * returned item into a string map appended to mListAll, which the adapter displays. Pull-down
 * restarts at page 1, and pull-up asks for the next page until mLoadOver is set. Each row's
 * checkedType holds "0" outside edit mode, "1" when shown but unmarked and "2" when marked. The
 * delete icon, row taps and the select-all bar switch these values, and delete sends the marked
 * ids, then reloads from page 1 on success.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.adapteer.SysetemAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.entity.Systems;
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

public class SysteMessage extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    PullToRefreshListView mPullRefreshListView;
    /**
     * Filled on each delete press with the "index" value of every marked row; getMUli sets that
     * value to the item's position within its own page.
     */
    List<Integer> list;
    /**
     * Created empty and handed to the adapter; nothing in this class writes to it.
     */
    private Map<Integer, Boolean> mIsSelected;
    /**
     * Backing rows shared with the adapter, each keyed content, createtime, type, checkedType,
     * index and id; they are changed in place and then shown through notifyDataSetChanged.
     */
    private List<Map<String, String>> mListAll;
    private LinearLayout student_bottom, qunxuan;
    private ImageView image;
    ImageView back, delete;
    TextView shanchu, qx;
    View view;
    /**
     * Set once the rows already shown plus the incoming page reach the server's total; pull-up
     * then stops requesting. getMUli, pull-down and a successful delete clear it.
     */
    private boolean mLoadOver = false;
    /**
     * True while edit mode is off; each tap on the delete icon flips it.
     */
    private boolean isok = true;
    /**
     * Select-all state: true means the next tap on the bar marks every row.
     */
    private boolean isheh = true;
    /**
     * One-based page number sent as "page".
     */
    private int start = 1;
    SysetemAdapter adapter;
    /**
     * Built during activity construction on the main thread, so handleMessage runs there and may
     * touch views on behalf of loadOver's worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the only one sent, by loadOver, once every page is loaded.
            if (msg.what == 1) {
                showToast(R.string.loading_over);
                adapter.notifyDataSetChanged();
                mPullRefreshListView.onRefreshComplete();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = this.getLayoutInflater().inflate(R.layout.systemessage, null);
        setContentView(view);
        mIsSelected = new HashMap<Integer, Boolean>();
        student_bottom = (LinearLayout) this.findViewById(R.id.student_bottom);
        image = (ImageView) this.findViewById(R.id.hehe);
        back = (ImageView) this.findViewById(R.id.icon_back);
        back.setOnClickListener(this);
        qunxuan = (LinearLayout) this.findViewById(R.id.quanxuan);
        qunxuan.setOnClickListener(this);
        shanchu = (TextView) this.findViewById(R.id.student_sure);
        qx = (TextView) this.findViewById(R.id.student_select);
        shanchu.setOnClickListener(this);
        mPullRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.sys_listview);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        list = new ArrayList<Integer>();
        mListAll = new ArrayList<Map<String, String>>();
        // The adapter gets the same list and map instances, so later edits to mListAll show after
        // notifyDataSetChanged.
        adapter = new SysetemAdapter(mListAll, getLayoutInflater(), mIsSelected);
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setAdapter(adapter);
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                // position is offset by one because of the pull-to-refresh header
                Map<String, String> mMap = mListAll.get(position - 1);
                // Toggles a row between "1" and "2"; a row still at "0" also becomes "1" here.
                if ("1".equals(mMap.get("checkedType"))) {
                    mMap.put("checkedType", "2");
                } else {
                    mMap.put("checkedType", "1");
                }
                adapter.notifyDataSetChanged();
            }

        });
        mPullRefreshListView.setOnRefreshListener(this);
        delete = (ImageView) this.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Entering edit mode sets every row to "1" and slides the bottom bar in; leaving
                // sets every row back to "0" and hides the bar.
                if (isok) {
                    for (Map<String, String> map : mListAll) {
                        map.put("checkedType", "1");
                    }

                    student_bottom.setVisibility(View.VISIBLE);
                    student_bottom.startAnimation(AnimationUtils
                            .loadAnimation(SysteMessage.this,
                                    R.anim.activity_in2));

                    adapter.notifyDataSetChanged();
                    isok = false;
                } else {
                    isok = true;
                    student_bottom.setVisibility(View.GONE);
                    for (Map<String, String> map : mListAll) {
                        map.put("checkedType", "0");
                    }
                    adapter.notifyDataSetChanged();

                }
            }
        });
        getMUli();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.quanxuan:
                // The first tap marks every row "2" and swaps the checkbox icon; the next tap
                // returns every row to "1".
                if (isheh) {
                    image.setImageResource(R.drawable.chark2);
                    isheh = false;
                    for (Map<String, String> map : mListAll) {
                        map.put("checkedType", "2");
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    image.setImageResource(R.drawable.chark1);
                    isheh = true;
                    for (Map<String, String> map : mListAll) {
                        map.put("checkedType", "1");
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.student_sure:
                // Rebuilt from scratch on each press. For example, marked ids 7 and 12 give
                // "7,12," and the trailing comma is then cut to "7,12".
                ids = "";
                list.clear();
                for (Map<String, String> map : mListAll) {
                    if ("2".equals(map.get("checkedType"))) {
                        ids += map.get("id") + ",";
                        list.add(Integer.valueOf(map.get("index")));
                    }
                }
                if (ids.length() > 0) {
                    ids = ids.substring(0, ids.length() - 1);
                    if (mListAll.size() != 0) {
                        delete();
                    } else {
                        showToast("没有可删除的商品！");
                    }
                } else {
                    showToast("请选择要删除的消息");
                }
                break;
            default:
                break;
        }
    }

    private void getMUli() {
        // Cleared before each request; the success branch may set it again for this page.
        mLoadOver = false;
        RequestParams params = new RequestParams();
        params.put("page", start);
        params.put("token", Constants.gettoken(this));
        Log.e("page", start + "");
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.carseat.example/api.php/user/messageLists", params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                showToast("请求失败");
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                Log.e("33333", new String(arg2));

                try {
                    // The body must be an object whose "status" is read as text and parsed again
                    // for code and msg; "data" holds the item array and "paging" holds totalCount.
                    JSONObject jsonObject = new JSONObject(new String(arg2));
                    JSONObject status_json = new JSONObject(
                            jsonObject.getString("status"));
                    int code = status_json.getInt("code");
                    Log.e("333333", "444444");
                    // A non-zero code shows the server's msg and sends the user to LoginActivity
                    // with extra "shop" set to 1, closing this screen.
                    if (code == 0) {
                        String data = jsonObject.getString("data");
                        // A page that is literally "[]" leaves the rows untouched;
                        // onRefreshComplete still runs so the spinner stops.
                        if (data.equals("[]")) {
                            showToast("没有消息!");
                            mPullRefreshListView.onRefreshComplete();
                            return;
                        } else {
                            JSONObject jsonObject2 = new JSONObject(
                                    jsonObject.getString("paging"));
                            String allcout = jsonObject2.getString("totalCount");
                            if (allcout.equals("0")) {
                                showToast("没有消息了");
                                adapter.notifyDataSetChanged();
                                mPullRefreshListView.onRefreshComplete();
                            } else {

                                List<Systems> lsit = JSONArray.parseArray(data, Systems.class);

                                // Example: with 10 rows shown, a page of 10 and a total of "20",
                                // 20 >= 20 sets mLoadOver, so the next pull-up shows the
                                // loaded-all toast instead of requesting.
                                if (adapter.getCount() + lsit.size() >= Integer
                                        .valueOf(allcout)) {
                                    mLoadOver = true;
                                    Log.e("333333", "88888");
                                }
                                // Each parsed item is copied into a fresh Systems and then into a
                                // string map; new rows start at checkedType "0".
                                for (int j = 0; j < lsit.size(); j++) {
                                    Systems systems = new Systems();
                                    systems.setContent(lsit.get(j).getContent());
                                    systems.setCreatetime(lsit.get(j).getCreatetime());
                                    systems.setType(lsit.get(j).getType());
                                    systems.setId(lsit.get(j).getId());

                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("content", systems.getContent());
                                    map.put("createtime", systems.getCreatetime());
                                    map.put("type", systems.getType());
                                    map.put("checkedType", "0");
                                    // j counts from 0 within each page, so index is a per-page
                                    // position, not a position in mListAll.
                                    map.put("index", j + "");
                                    map.put("id", systems.getId());
                                    mListAll.add(map);
                                }

                                Log.e("adapter", adapter.getCount()
                                        + "" + mListAll.size());

                                adapter.notifyDataSetChanged();
                                mPullRefreshListView
                                        .onRefreshComplete();

                            }
                        }
                    } else {
                        String msg = status_json.getString("msg");
                        showToast(msg);
                        Intent intent = new Intent(SysteMessage.this, LoginActivity.class);
                        intent.putExtra("shop", 1);
                        startActivity(intent);
                        finish();
                    }

                } catch (JSONException e) {
                    // Malformed JSON ends as the generic failure toast, and the refresh animation
                    // is stopped.
                    e.printStackTrace();
                    showToast("请求失败");
                    mPullRefreshListView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The current date and time, abbreviated, becomes the last-updated label.
        String label = DateUtils.formatDateTime(getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Paging is reset and the rows are cleared before the request, so page 1 replaces the list
        // instead of appending to it.
        start = 1;
        mLoadOver = false;
        mListAll.clear();
        adapter.notifyDataSetChanged();
        getMUli();

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Once everything is loaded no request is sent; loadOver ends the refresh instead.
        if (!mLoadOver) {
            start++;
            getMUli();
        } else {
            loadOver();
        }
    }

    // Waits briefly, then lets the handler report that everything is loaded
    private void loadOver() {
        // A worker thread sleeps 400 ms, then posts message 1; the handler shows the toast,
        // refreshes the adapter and ends the refresh on the UI thread.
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
     * Comma-joined ids of the marked rows, written by the student_sure click and read by delete.
     */
    String ids;

    private void delete() {
        Log.e("ssssss", ids);
        Log.e("size", list.size() + "--");
        RequestParams params = new RequestParams();
        // All marked ids go in the single "id" parameter, separated by commas.
        params.put("id", ids);
        params.put("token", Constants.gettoken(this));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.carseat.example/api.php/User/delMessage", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        showToast("请求失败");
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] header, byte[] body) {
                        Log.e("33333", new String(body));
                        String reg = new String(body);
                        try {
                            JSONObject json = new JSONObject(new String(body));
                            JSONObject json2 = new JSONObject(
                                    json.getString("status"));
                            int code = json2.getInt("code");
                            // Success leaves edit mode, hides the bottom bar and reloads from page
                            // 1 so deleted messages drop out; other codes leave the list and edit
                            // mode as they are.
                            if (code == 0) {
                                isok = true;
                                student_bottom.setVisibility(View.GONE);
                                start = 1;
                                mLoadOver = false;
                                mListAll.clear();
                                adapter.notifyDataSetChanged();
                                getMUli();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
