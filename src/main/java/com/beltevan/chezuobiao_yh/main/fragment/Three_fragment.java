/*
 * Runs the shop-category screen as two linked lists: top-level categories on the left and the
 * selected one's subcategories on the right. onCreateView binds the views, writes 2 into
 * MainActivity.dusc, and calls initData, which creates the backing lists, attaches the adapters,
 * and fetches cateOneList. Once that arrives, the first category is marked selected and getMU
 * loads its subcategories from categoryLists. Tapping a left item moves the selected flag and
 * calls getMU again; a request counter makes only the newest subcategory response update the right
 * list. All list updates change the shared lists in place and then notify the adapters.
 */
package com.beltevan.chezuobiao_yh.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.ChebiSeaching;
import com.beltevan.chezuobiao_yh.MainActivity;
import com.beltevan.chezuobiao_yh.R;
import com.beltevan.chezuobiao_yh.adapteer.BigClassifyAdapter;
import com.beltevan.chezuobiao_yh.adapteer.SmallClassifyAdapter;
import com.beltevan.chezuobiao_yh.entity.BigClassifyBean;
import com.beltevan.chezuobiao_yh.entity.Pres;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城分类
 */
public class Three_fragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.back_img)
    ImageView back;
    @ViewInject(R.id.fragment_iv_search)
    ImageView ivSearch;
    @ViewInject(R.id.fragment_lv_left)
    ListView lvLeft;
    @ViewInject(R.id.fragment_lv_right)
    ListView lvRight;

    /**
     * Adapter and lists are created together in initData; the adapters keep these same list
     * objects, so later changes need only notifyDataSetChanged.
     */
    private BigClassifyAdapter mBigClassifyAdapter;
    private SmallClassifyAdapter mSmallClassifyAdapter;
    private List<BigClassifyBean> mBigClassifyList;
    private List<Pres> mlist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_duihuan_layout, null);
        ViewUtils.inject(this, view);
        MainActivity.dusc=2;
        initData();
        return view;
    }

    /**
     * The lists are created before the adapters that wrap them; getdata and getMU then clear and
     * add to these instances and never reassign them.
     */
    private void initData() {
        mBigClassifyList = new ArrayList<>();
        list = new ArrayList<>();
        mBigClassifyAdapter = new BigClassifyAdapter(getActivity(), mBigClassifyList);
        lvLeft.setAdapter(mBigClassifyAdapter);

        mlist = new ArrayList<>();
        // Besides the subcategories, the right adapter gets list, which holds the selected
        // top-level name after a successful load.
        mSmallClassifyAdapter = new SmallClassifyAdapter(getActivity(), mlist, list);
        lvRight.setAdapter(mSmallClassifyAdapter);
        getdata();
    }

    /**
     * Posts no parameters. On code 0 it parses data as a JSON array with fastjson and copies each
     * id and name into a new bean whose select flag is true only at index 0. For three categories
     * the flags come out true, false, false.
     */
    private void getdata() {
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.carapp.example/api.php/Shop/cateOneList", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.e("33333", new String(bytes));
                String str = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    int code = new JSONObject(jsonObject.getString("status")).getInt("code");
                    if (code == 0) {
                        String data = jsonObject.getString("data");
                        List<BigClassifyBean> list = JSONArray.parseArray(data, BigClassifyBean.class);
                        for (int j = 0; j < list.size(); j++) {
                            BigClassifyBean pres = new BigClassifyBean();
                            if (j == 0) {
                                pres.setSelect(true);
                            } else {
                                pres.setSelect(false);
                            }
                            pres.setId(list.get(j).getId());
                            pres.setName(list.get(j).getName());
                            // Entries are added to whatever the list already holds; initData
                            // supplies a new empty list before each call.
                            mBigClassifyList.add(pres);
                        }
                        mBigClassifyAdapter.notifyDataSetChanged();
                        // Loads the right list only when at least one category came back.
                        if (!mBigClassifyList.isEmpty()) {
                            getMU(mBigClassifyList.get(0).getId(), mBigClassifyList.get(0).getName());
                        }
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

    @OnClick({R.id.back_img, R.id.fragment_iv_search})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img://返回

                // Back finishes the host activity, not only this fragment.
                getActivity().finish();

                break;
            case R.id.fragment_iv_search:
                Intent searchIntent = new Intent(getActivity(), ChebiSeaching.class);
                startActivity(searchIntent);
                break;
            default:
                break;
        }
    }

    @OnItemClick({R.id.fragment_lv_left})
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        for (int j = 0; j < mBigClassifyList.size(); j++) {
            if (mBigClassifyList.get(j).isSelect()) {
                mBigClassifyList.get(j).setSelect(false);
                mBigClassifyList.get(i).setSelect(true);
                mBigClassifyAdapter.notifyDataSetChanged();
                break;
            }
        }
        getMU(mBigClassifyList.get(i).getId(), mBigClassifyList.get(i).getName());
    }

    List<String> list;
    /**
     * Counts getMU calls; each response handler compares its own number with this value.
     */
    private int mMuRequest;

    private void getMU(String id, final String name) {
        // Example: tapping A takes number 1 and tapping B takes number 2. If A's response arrives
        // last, 1 differs from 2 and it is dropped, so the right list always matches the last tap.
        final int req = ++mMuRequest;
        // Both lists are emptied at once, but the adapter is only notified after a successful
        // response.
        mlist.clear();
        list.clear();
        RequestParams params = new RequestParams();
        params.put("id", id);
        Log.e("999", id);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.carapp.example/api.php/Shop/categoryLists", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (req != mMuRequest) {
                    return;
                }
                Log.e("555555", new String(bytes));
                String str = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    int code = new JSONObject(jsonObject.getString("status")).getInt("code");
                    if (code == 0) {
                        mlist.clear();
                        list.clear();
                        // The subcategory array is nested twice, as data.data, and each entry's
                        // id, name, logo and son are copied into a new Pres.
                        String data1 = new JSONObject(jsonObject.getString("data")).getString("data");
                        List<Pres> lists = JSONArray.parseArray(data1, Pres.class);
                        for (int j = 0; j < lists.size(); j++) {
                            Pres pres = new Pres();
                            pres.setId(lists.get(j).getId());
                            pres.setName(lists.get(j).getName());
                            pres.setLogo(lists.get(j).getLogo());
                            pres.setSon(lists.get(j).getSon());
                            mlist.add(pres);
                        }
                        // name comes from the getMU call, so after the clear above list holds
                        // exactly one entry, the selected top-level name.
                        list.add(name);
                        mSmallClassifyAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure the lists stay as getMU cleared them and the adapter is not notified.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }
}
