/*
 * Runs the search screen: it resolves the saved city name to area records, loads top-level
 * categories, then the subcategories of the chosen one, and lists paged service results in a
 * pull-to-refresh list. Each step starts the next from its network success callback, in the order
 * getCity, getfenlei, getfenlei2, getMUli, so the first search only runs once all three lookups
 * have succeeded. The filter state is shared by every later query: area id and level, subcategory
 * id, and sort fields. Tabs, popups, item clicks and pull gestures change that state and re-run
 * getMUli. Pull-up paging keeps a page counter and a loaded-item count in step with the server's
 * total.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.beltevan.chezuobiao_yh.adapteer.SeachAdapter;
import com.beltevan.chezuobiao_yh.adapteer.SearchMainAdapter;
import com.beltevan.chezuobiao_yh.adapteer.SearchMoreAdapter;
import com.beltevan.chezuobiao_yh.adapteer.XiaoyouCategoryAdapter;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.beltevan.chezuobiao_yh.bean.Model;
import com.beltevan.chezuobiao_yh.entity.Pres;
import com.beltevan.chezuobiao_yh.entity.Rawert;
import com.beltevan.chezuobiao_yh.entity.Seacho2o;
import com.beltevan.chezuobiao_yh.util.AppInfoUtil;
import com.beltevan.chezuobiao_yh.util.SharedPreferenceHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives the pull-down and pull-up gestures of the result list, which restart or extend
 * paging.
 */
public class SeachActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Set once the loaded-item count reaches the server's total for the current query. It stops
     * further pull-up page requests until the query restarts.
     */
    private boolean mLoadOver = false;
    /**
     * Message code handled by mHandler once a pull-up finds nothing more to load.
     */
    private static final int LOADOVER = 1; // 加载完成
    private TextView mCategoryOneTxt, mCategoryTwoTxt;
    private TextView mCategoryFourTxt;
    private ImageView mPopBg;
    private PopupWindow mPopupWindow, mPopupWindow2;
    private View mPopView, mPopView2;
    /**
     * Backing list of the shared dropdown adapter. It is cleared and refilled with either the area
     * names or the sort names, depending on which tab opened the popup.
     */
    private List<String> mCategoryList;
    private List<String> mCategoryOneList;
    private List<String> mCategoryTwoList;
    private List<String> mCategoryFourList;
    private ListView mCategoryListView;
    private XiaoyouCategoryAdapter mCategoryAdapter;
    /**
     * Which tab the shared popup is serving: 1 is area and 4 is sort. 2 only marks that the
     * separate category popup is open.
     */
    private int mCategorySelectIndex = 1;
    private PullToRefreshListView mPullRefreshListView;
    private ListView mShoplist_onelist1, mShoplist_twolist1;
    private SearchMoreAdapter twoadapter1 = null;
    private SearchMainAdapter oneadapter1 = null;
    private SearchMainAdapter oneadapter2 = null;
    /**
     * image3 is never assigned here. Only image1, image2 and image4 get their arrow icons toggled.
     */
    ImageView image1, image2, image3, image4;
    ImageView back, seach;
    EditText editText;
    /**
     * Tab whose popup was opened last, or 0 when none is considered open. A second tap on the same
     * tab uses it to close the popups instead of reopening.
     */
    int index = 0;
    /**
     * Area id of the current query: the city's parent id for the city-wide entry, or a district
     * id.
     */
    String diquid = "";
    String fenleiid = "";
    /**
     * Sort code of the current query. When it is empty, weizhiid is sent as "asc" instead of a
     * "paixu" value.
     */
    String paixuid = "";
    /**
     * Value sent as "asc" when no paixuid is set. "1" goes with the first sort entry.
     */
    String weizhiid = "1";
    String lat;
    String lng;
    /**
     * Top-level category names, filled in the same loop as mlist, so index i names mlist.get(i).
     */
    String[] lift;
    String city;
    private LatLng cenpt;
    private List<Map<String, Object>> mainList1;
    private List<Map<String, Object>> mainList2;
    private String one;
    /**
     * Top-level categories in server order. Position i of the left category list maps to
     * mlist.get(i).
     */
    private List<Pres> mlist;
    /**
     * Subcategories of the most recently loaded top category. It is replaced on each getfenlei2
     * response, and the right list's positions index into it.
     */
    private List<Pres> mlist2;
    /**
     * Area entries. Index 0 is a synthetic city-wide entry holding only the city's parent id, and
     * the districts follow in server order.
     */
    private List<Rawert> mliList;
    /**
     * Name of the active subcategory. Each result item carries it in its old-price field.
     */
    String morenfenlei;
    /**
     * 1-based page number sent as "page". Pull-up increments it, a failed request steps it back,
     * and every new filter resets it to 1.
     */
    private int start = 1;
    /**
     * Items received across pages of the current query, compared with the server's totalCount to
     * decide mLoadOver.
     */
    private int mLoadedCount = 0;
    private LocationClient mLocationClient = null;//声明LocationClient类实例
    /**
     * 初始化加载view两个listview
     */
    private void initModel1() {
        // Builds one row map per top category, keyed "txt", for the left list of the category
        // popup. It relies on lift and mlist having the same length.
        mainList1 = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < mlist.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("txt", lift[i]);
            mainList1.add(map);
        }
    }
    /**
     * 初始化加载view两个listview
     */
    private void initModel2() {
        // Rows come from the fixed Model.LISTVIEWTXT array, not from the server.
        mainList2 = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < Model.LISTVIEWTXT.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("txt", Model.LISTVIEWTXT[i]);
            mainList2.add(map);
        }
    }

    /**
     * 0 means the query filters by city_id, 1 means by district_id. It is passed to getMUli as its
     * last argument.
     */
    int areaLevel;//判断分级

    /**
     * Results shown in the pull-to-refresh list. It is cleared before each page-1 query and
     * appended to on each page.
     */
    List<Seacho2o> seachlist;
    private SeachAdapter seachadapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seaching);
        // Reads the city name from the "city" preference file. getCity and the area tab label both
        // append "市" to it.
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(SeachActivity.this, "city");
        city = sharedPreferenceHelper.getString("city");
        seachlist = new ArrayList<Seacho2o>();
        mliList = new ArrayList<Rawert>();
        mlist = new ArrayList<Pres>();
        mlist2 = new ArrayList<Pres>();
        // Views and the shared popup adapter must exist before getCity runs, because its callback
        // fills mCategoryOneList and notifies mCategoryAdapter.
        initview();
        getCity();

        // Coordinates are read after getCity starts. Its response, and the chained calls that
        // finally reach getMUli, are delivered after onCreate returns, so lat and lng are set
        // before any search request reads them.
        lat = DBSharedPreferences.getPreferences().init(SeachActivity.this).GetResultString("lat", "");
        lng = DBSharedPreferences.getPreferences().init(SeachActivity.this).GetResultString("lng", "");
    }

    /**
     * Loads top-level categories (request without an id), fills mlist and lift, and builds both
     * category adapters. It then loads the subcategories of the first top category.
     */
    private void getfenlei() {
        final RequestParams params = new RequestParams();
        params.put("token", Constants.gettoken(this));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.appserver.example/api.php/User/categoryLists", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                showToast("请求失败");
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                Log.e("33333", new String(arg2));
                String date = new String(arg2);
                try {
                    JSONObject all = new JSONObject(new String(arg2));
                    String status = all.getString("status");
                    JSONObject jsonstatus = new JSONObject(status);
                    int stode = jsonstatus.getInt("code");
                    // A status code of 0 means success. Any other code, and a JSON error, end the
                    // chain silently, with no toast and no search.
                    if (stode == 0) {
                        String date2 = all.getString("data");
                        // The list sits one level deeper, as data.data, and is compared to "[]" as
                        // text before parsing.
                        String data = new JSONObject(date2).getString("data");
                        if (!data.equals("[]")) {
                            List<Pres> lists = JSONArray.parseArray(data,
                                    Pres.class);
                            lift = new String[lists.size()];
                            for (int i = 0; i < lists.size(); i++) {
                                Pres pres = new Pres();
                                pres.setId(lists.get(i).getId());
                                pres.setName(lists.get(i).getName());
                                pres.setLogo(lists.get(i).getLogo());
                                lift[i] = lists.get(i).getName();
                                // mlist is never cleared, so each call appends. It is only called
                                // once, from getCity's success path.
                                mlist.add(pres);
                            }
                            initModel1();
                            initModel2();

                            oneadapter1 = new SearchMainAdapter(
                                    SeachActivity.this, mainList1,
                                    R.layout.shop_list1_item, false);
                            // Highlights the first top category to match the getfenlei2 call
                            // below, which loads its subcategories.
                            oneadapter1.setSelectItem(0);
                            mShoplist_onelist1.setAdapter(oneadapter1);

                            oneadapter2 = new SearchMainAdapter(
                                    SeachActivity.this, mainList2,
                                    R.layout.shop_list1_item, true);
                            // oneadapter2 is built and given a selection, but it is not set on any
                            // list view in this class.
                            oneadapter2.setSelectItem(0);

                            // Assumes at least one category was parsed. An empty array here would
                            // throw IndexOutOfBoundsException.
                            getfenlei2(mlist.get(0).getId());
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the subcategories of top category id into mlist2 and the right list. It makes the
     * first one active and restarts the search at page 1 with it.
     */
    private void getfenlei2(String id) {
        final RequestParams params = new RequestParams();
        params.put("token", Constants.gettoken(this));
        params.put("id", id);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.appserver.example/api.php/User/categoryLists", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                showToast("请求失败");
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                Log.e("33333", new String(arg2));
                String date = new String(arg2);
                try {
                    JSONObject all = new JSONObject(new String(arg2));
                    String status = all.getString("status");
                    JSONObject jsonstatus = new JSONObject(status);
                    int stode = jsonstatus.getInt("code");
                    if (stode == 0) {
                        String date2 = all.getString("data");
                        String data = new JSONObject(date2).getString("data");
                        // This emptiness test reads the outer "data" string, while the parsed list
                        // comes from the nested data.data.
                        if (!all.getString("data").equals("[]")) {
                            List<Pres> lists = JSONArray.parseArray(data, Pres.class);
                            String[] Right = new String[lists.size()];
                            mlist2.clear();
                            for (int i = 0; i < lists.size(); i++) {
                                Pres pres = new Pres();
                                pres.setId(lists.get(i).getId());
                                pres.setName(lists.get(i).getName());
                                mlist2.add(pres);
                                // Every iteration stores the first item's id, so after the loop
                                // one holds lists.get(0)'s id.
                                one = lists.get(0).getId();
                                Right[i] = lists.get(i).getName();
                            }

                            initAdapter1(Right);
                            fenleiid = one;
                            morenfenlei = lists.get(0).getName();
                            mCategoryTwoTxt.setText(morenfenlei);
                            seachlist.clear();
                            start = 1;
                            // Runs with the city-wide parent id and level 0 literally, not with
                            // diquid and areaLevel. The third argument is not read by getMUli.
                            // mliList must already hold the city-wide entry, which getCity adds
                            // before calling getfenlei.
                            getMUli(mliList.get(0).getParentid(), one, "1", 0);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts one page of the service search for the current filters. On success it appends visible
     * items to seachlist and updates mLoadOver. Callers must clear seachlist and set start to 1
     * themselves for a fresh query. The a argument picks the area field: 0 sends diquid2 as
     * city_id, anything else as district_id.
     */
    private void getMUli(String diquid2, String one, String num, int a) {
        // Re-enabled here and set again only when this response reaches the total, so each new
        // query can page again.
        mLoadOver = false;
        final RequestParams params = new RequestParams();
        // The "lat" key carries lng and the "lng" key carries lat as read from preferences.
        params.put("lat", lng);
        params.put("lng", lat);
        if (a == 0) {
            params.put("city_id", diquid2);
        } else {
            params.put("district_id", diquid2);
        }
        params.put("classify_id", one);
        // Exactly one sort field is sent. For example, paixuid "" with weizhiid "1" sends asc=1,
        // and paixuid "2" sends paixu=2 with no asc.
        if (paixuid.equals("")) {
            params.put("asc", weizhiid);
        } else {
            params.put("paixu", paixuid);
        }
        params.put("page", start);
        Log.e("classify_id", one);
        Log.e("asc", paixuid);
        Log.e("district_id", diquid2);
        Log.e("lat", "" + lat);
        Log.e("lng", "" + lng);
        Log.e("a", "" + a);


        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.appserver.example/api.php/User/serve_list", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                showToast("请求失败");
                // Undoes the pull-up increment so the next pull-up asks for the same page again.
                // Page 1 is never decremented.
                if (start > 1) {
                    start--;
                }
                mPullRefreshListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                Log.e("搜索结果", new String(arg2));
                // The adapter and click listener are created on the first successful response
                // only, and later responses reuse them through notifyDataSetChanged.
                if (seachadapter == null) {
                    ListView actualListView = mPullRefreshListView.getRefreshableView();
                    seachadapter = new SeachAdapter(SeachActivity.this, seachlist, getLayoutInflater());
                    actualListView.setAdapter(seachadapter);
                    actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            // Subtracts one from position, so tapping position 1 opens
                            // seachlist.get(0). This assumes exactly one header row ahead of the
                            // data. Only items with status "1" open details; the others show a
                            // notice.
                            if (seachlist.get(position - 1).getStatus().equals("1")) {
                                Intent it = new Intent(SeachActivity.this, Shopsdeails.class);
                                it.putExtra("shopid", seachlist.get(position - 1).getShop_id());
                                it.putExtra("id", seachlist.get(position - 1).getId());
                                startActivity(it);

                            } else {
                                showToast("该商铺已停用服务！");
                            }
                        }
                    });
                }
                String date = new String(arg2);

                try {
                    JSONObject all = new JSONObject(new String(arg2));
                    String status = all.getString("status");
                    JSONObject jsonstatus = new JSONObject(status);
                    int stode = jsonstatus.getInt("code");
                    if (stode == 0) {
                        // An empty data array, a totalCount of "0", a nonzero code and a JSON
                        // error each end the refresh animation so the list does not stay spinning.
                        if (!all.getString("data").equals("[]")) {
                            String paging = all.getString("paging");
                            JSONObject json = new JSONObject(paging);
                            String date2 = all.getString("data");
                            String total = json.getString("totalCount");
                            if (total.equals("0")) {
                                showToast("没有数据");
                                seachadapter
                                        .notifyDataSetChanged();
                                mPullRefreshListView.onRefreshComplete();
                            } else {
                                List<Seacho2o> lsit = JSONArray.parseArray(
                                        date2, Seacho2o.class);
                                // Page 1 starts the count from zero, and later pages add to it.
                                // For example, with total 25 and 10 items per page, the counts are
                                // 10, 20, then 25, and only the third page sets mLoadOver. All
                                // returned items are counted, including those skipped below.
                                mLoadedCount = (start == 1 ? 0 : mLoadedCount) + lsit.size();
                                if (mLoadedCount >= Integer
                                        .valueOf(total)) {
                                    mLoadOver = true;
                                    Log.e("333333", "88888");
                                }
                                for (int i = 0; i < lsit.size(); i++) {
                                    Seacho2o Rawert = new Seacho2o();
                                    // Only items with status "1" are copied into the list. Any
                                    // other status is dropped, yet it still counts toward
                                    // mLoadedCount.
                                    if (lsit.get(i).getStatus().equals("1")) {
                                        Rawert.setAddress(lsit.get(i)
                                                .getAddress());
                                        Rawert.setTitle(lsit.get(i).getTitle());
                                        Rawert.setStatus(lsit.get(i).getStatus());
                                        Rawert.setSpeed(lsit.get(i).getSpeed());
                                        Rawert.setLogo(lsit.get(i).getLogo());
                                        Rawert.setShop(lsit.get(i).getShop());
                                        Rawert.setDistance(lsit.get(i).getDistance());
                                        Rawert.setId(lsit.get(i).getId());
                                        Rawert.setPrice(lsit.get(i).getPrice());
                                        Rawert.setSalescount(lsit.get(i).getSalescount());
                                        Rawert.setCollect_num(lsit.get(i).getCollect_num());
                                        Rawert.setShop_id(lsit.get(i).getShop_id());
                                        // The old-price field is filled with the active
                                        // subcategory name, not a price from the response.
                                        Rawert.setOld_price(morenfenlei);
                                        seachlist.add(Rawert);
                                    }

                                }
                                seachadapter
                                        .notifyDataSetChanged();
                                mPullRefreshListView.onRefreshComplete();
                            }
                        } else {
                            showToast("没有相关数据");
                            seachadapter
                                    .notifyDataSetChanged();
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
        });
    }
    /**
     * 根据城市名搜索城市信息
     */
    private void getCity() {
        // The city name goes out with "市" appended. The response builds the area list and then
        // starts the category chain through getfenlei.
        mLoadOver = false;
        final RequestParams params = new RequestParams();
        params.put("name", city + "市");
        params.put("token", Constants.gettoken(this));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.appserver.example/api.php/User/city_name", params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                showToast("请求失败");
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                Log.e("33333", new String(arg2));
                String date = new String(arg2);
                try {
                    JSONObject all = new JSONObject(new String(arg2));
                    String status = all.getString("status");
                    JSONObject jsonstatus = new JSONObject(status);
                    int stode = jsonstatus.getInt("code");
                    if (stode == 0) {
                        String data = all.getString("data");
                        if (!all.getString("data").equals("[]")) {
                            List<Rawert> lsit = JSONArray.parseArray(data,
                                    Rawert.class);
                            Rawert rawert = new Rawert();
                            rawert.setName("全市范围");
                            // The city-wide entry takes its parent id from the first district, so
                            // every returned district is assumed to share that parent. With an
                            // empty array this would throw.
                            rawert.setParentid(lsit.get(0).getParentid());
                            // mliList is appended to, never cleared, so its order matches
                            // mCategoryOneList: position 0 is city-wide and position n is district
                            // n-1.
                            mliList.add(rawert);
                            for (int i = 0; i < lsit.size(); i++) {
                                Rawert rawert1 = new Rawert();
                                rawert1.setId(lsit.get(i).getId());
                                rawert1.setName(lsit.get(i).getName());
                                rawert1.setParentid(lsit.get(i).getParentid());
                                mliList.add(rawert1);

                            }
                            for (int i = 0; i < mliList.size(); i++) {
                                Log.e("22222", mliList.get(i).getName());
                                mCategoryOneList.add(mliList.get(i).getName());
                            }
                            // Shows the area names in the shared dropdown right away. A tab click
                            // clears and refills it later.
                            mCategoryList.addAll(mCategoryOneList);
                            mCategoryAdapter.notifyDataSetChanged();
                            // Initial filter: the whole city, level 0, and no paixu, so "asc" with
                            // weizhiid is sent.
                            diquid = mliList.get(0).getParentid();
                            paixuid = "";
                            areaLevel = 0;
                            getfenlei();

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Built with the no-argument constructor during field initialisation, so it runs on the
     * activity's main thread. That lets loadOver's background thread touch views through it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOADOVER:
                    // Stops the pull-up animation and tells the user there is nothing more,
                    // without changing start or the list.
                    showToast(R.string.loading_over);
                    seachadapter
                            .notifyDataSetChanged();
                    mPullRefreshListView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Inflates both popup layouts, wires the shared dropdown's item handler, which acts by tab,
     * and the two category lists. It sets up the pull-to-refresh list in both directions and the
     * initial tab labels.
     */
    private void initview() {

        mPopView = getLayoutInflater().inflate(
                R.layout.category_popupwindow, null);
        mPopView2 = getLayoutInflater().inflate(
                R.layout.category_popupwindow2, null);
        mPopBg = (ImageView) findViewById(R.id.pop_bg);
        image1 = (ImageView) findViewById(R.id.imge1);
        image2 = (ImageView) findViewById(R.id.imge2);
        image4 = (ImageView) findViewById(R.id.imge4);
        back = (ImageView) findViewById(R.id.back_img);
        back.setOnClickListener(this);
        seach = (ImageView) findViewById(R.id.fragment_iv_search);
        seach.setOnClickListener(this);
        mCategoryList = new ArrayList<String>();
        mCategoryOneList = new ArrayList<String>();
        mCategoryTwoList = new ArrayList<String>();
        mCategoryFourList = new ArrayList<String>();
        String[] newTypeArray = getResources().getStringArray(
                R.array.newtype_id_array);

        String[] four = getResources().getStringArray(
                R.array.release_type_id_array);

        // Replaces the empty list created above with a fixed-size view of the resource array.
        mCategoryTwoList = Arrays.asList(newTypeArray);

        // Sort labels from a resource array. Position 0 is the distance-first default shown on the
        // sort tab.
        mCategoryFourList = Arrays.asList(four);
        mCategoryListView = (ListView) mPopView.findViewById(R.id.listview);
        mShoplist_onelist1 = (ListView) mPopView2.findViewById(R.id.Shoplist_onelist1);
        mShoplist_twolist1 = (ListView) mPopView2.findViewById(R.id.Shoplist_twolist1);
        Onelistclick1 click1 = new Onelistclick1();
        Twolistclick1 click2 = new Twolistclick1();
        mShoplist_onelist1.setOnItemClickListener(click1);
        mShoplist_twolist1.setOnItemClickListener(click2);

        // Recreates the list the adapter will hold. mCategoryOneList is still empty at this point
        // and is filled by getCity's response.
        mCategoryList = new ArrayList<String>();
        mCategoryList.addAll(mCategoryOneList);
        mCategoryAdapter = new XiaoyouCategoryAdapter(mCategoryList,
                this);
        mCategoryListView.setAdapter(mCategoryAdapter);
        mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The same list view serves the area and sort tabs, so mCategorySelectIndex
                // decides how position is read. Each branch resets index to 0, since the popup is
                // about to close, and restarts the query at page 1.
                switch (mCategorySelectIndex) {
                    case 1:
                        index = 0;
                        mCategoryOneTxt
                                .setText(mCategoryList.get(position));
                        // Position 0 is the synthetic city-wide entry, queried by the city's
                        // parent id. Any other position is a district, whose id sits at the same
                        // index in mliList because both lists were filled in the same order.
                        if (position == 0) {
                            areaLevel = 0;
                            diquid = mliList.get(0).getParentid();
                        } else {
                            areaLevel = 1;
                            diquid = mliList.get(position).getId();
                        }
                        seachlist.clear();
                        start = 1;
                        getMUli(diquid, fenleiid, paixuid, areaLevel);
                        break;
                    case 4:
                        index = 0;
                        // This value is overwritten in both branches below.
                        paixuid = String.valueOf(position + 1);
                        // Position 0 means "asc" with "1". Any other position n sends paixu=n. For
                        // example, the third entry (position 2) sends paixu=2.
                        if (position == 0) {
                            weizhiid = "1";
                            paixuid = "";
                        } else {
                            weizhiid = "";
                            paixuid = position + "";
                        }
                        mCategoryFourTxt
                                .setText(mCategoryList.get(position));
                        seachlist.clear();
                        start = 1;
                        getMUli(diquid, fenleiid, paixuid, areaLevel);
                        break;
                }
                mPopupWindow.dismiss();
            }
        });
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.video_listview);
        // BOTH enables pull-down to reload page 1 and pull-up to fetch the next page.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(this);

        mCategoryOneTxt = (TextView) findViewById(R.id.category_txt_1);
        mCategoryOneTxt.setText(city + "市");
        mCategoryTwoTxt = (TextView) findViewById(R.id.category_txt_2);

        mCategoryFourTxt = (TextView) findViewById(R.id.category_txt_4);
        mCategoryFourTxt.setText("距离优先");

        findViewById(R.id.category_view_1).setOnClickListener(this);
        findViewById(R.id.category_view_2).setOnClickListener(this);
        findViewById(R.id.category_view_4).setOnClickListener(this);

    }

    /**
     * Shows the subcategory names in the right list of the category popup. Positions line up with
     * mlist2, which getfenlei2 filled in the same loop.
     */
    private void initAdapter1(String[] right) {

        twoadapter1 = new SearchMoreAdapter(SeachActivity.this, right,
                R.layout.shop_list2_item);
        mShoplist_twolist1.setAdapter(twoadapter1);

        twoadapter1.notifyDataSetChanged();

    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The "last updated" label shows the current date and time in abbreviated form.
        String label = DateUtils.formatDateTime(getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // A pull-down discards current results and paging state and queries page 1 again with the
        // current filters.
        start = 1;
        mLoadOver = false;
        seachlist.clear();
        getMUli(diquid, fenleiid, paixuid,areaLevel);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatDateTime(getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

        // Advances the page only while the server may have more. Otherwise no request is made and
        // the refresh is ended through loadOver.
        if (!mLoadOver) {
            start++;

            getMUli(diquid, fenleiid, paixuid,areaLevel);
        } else {
            loadOver();
        }
    }

    /**
     * Waits 400 ms on a background thread, then posts LOADOVER to mHandler. The refresh is
     * therefore completed on the main thread after the pull-up callback has returned.
     */
    private void loadOver() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(400);
                    mHandler.sendEmptyMessage(LOADOVER);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Left list of the category popup: picking a top category reloads the subcategory list and the
     * results for its first subcategory. The popup stays open.
     */
    private class Onelistclick1 implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // arg2 indexes mlist directly, since the left list's rows were built from mlist in
            // order.
            getfenlei2(mlist.get(arg2).getId());
            oneadapter1.setSelectItem(arg2);
            oneadapter1.notifyDataSetChanged();

        }
    }

    /**
     * Right list of the category popup: picking a subcategory makes it the active filter, closes
     * the popup and restarts the results at page 1.
     */
    private class Twolistclick1 implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            twoadapter1.setSelectItem(arg2);
            index = 0;
            mCategoryTwoTxt.setText(mlist2.get(arg2).getName());
            morenfenlei = mlist2.get(arg2).getName();
            fenleiid = mlist2.get(arg2).getId();
            mPopupWindow2.dismiss();
            seachlist.clear();
            start = 1;
            getMUli(diquid, fenleiid, paixuid,areaLevel);

        }
    }

    /**
     * Handles the back button, the search icon and the three filter tabs. The popups are created
     * on the first click, and their dismiss listeners are set again on every click. The dismiss
     * listeners hide the dimming background and reset all tab arrows.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (mPopupWindow == null) {

            mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, true);
            // A non-null background drawable together with setOutsideTouchable lets a touch
            // outside the popup dismiss it.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setFocusable(false);
        }
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mPopBg.setVisibility(View.GONE);
                image1.setImageResource(R.drawable.qy_up);
                image2.setImageResource(R.drawable.qy_up);
                image4.setImageResource(R.drawable.qy_up);
            }
        });
        if (mPopupWindow2 == null) {

            mPopupWindow2 = new PopupWindow(mPopView2, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, true);
            mPopupWindow2.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow2.setOutsideTouchable(true);
            mPopupWindow2.setTouchable(true);
            mPopupWindow2.setFocusable(false);
        }

        mPopupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mPopBg.setVisibility(View.GONE);
                image1.setImageResource(R.drawable.qy_up);
                image2.setImageResource(R.drawable.qy_up);
                image4.setImageResource(R.drawable.qy_up);
            }
        });

        // Cleared on every click, including back and search. Only the area and sort tabs refill
        // it, and tab 2 leaves it empty.
        mCategoryList.clear();
        Intent it;
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.fragment_iv_search:
                it = new Intent(SeachActivity.this, O2oSeaching.class);
                startActivity(it);
                break;
            case R.id.category_view_1:
                image1.setImageResource(R.drawable.qy_down);
                mCategorySelectIndex = 1;
                mCategoryList.addAll(mCategoryOneList);
                mPopBg.setVisibility(View.VISIBLE);
                // The shared popup is anchored under the area label, 12 dp down, and shows area
                // names.
                mPopupWindow.showAsDropDown(mCategoryOneTxt, 0,
                        AppInfoUtil.dip2px(this, 12));
                mCategoryAdapter.notifyDataSetChanged();
                break;
            case R.id.category_view_2:
                image2.setImageResource(R.drawable.qy_down);
                mCategorySelectIndex = 2;
                mPopBg.setVisibility(View.VISIBLE);
                // The category tab opens the separate two-list popup. mCategoryList is not used by
                // it.
                mPopupWindow2.showAsDropDown(mCategoryTwoTxt, 0,
                        AppInfoUtil.dip2px(this, 12));
                break;

            case R.id.category_view_4:
                image4.setImageResource(R.drawable.qy_down);
                mCategorySelectIndex = 4;
                mCategoryList.addAll(mCategoryFourList);
                mPopBg.setVisibility(View.VISIBLE);
                // The same popup used for areas is anchored under the sort label and now shows
                // sort names.
                mPopupWindow.showAsDropDown(mCategoryFourTxt, 0,
                        AppInfoUtil.dip2px(this, 12));
                mCategoryAdapter.notifyDataSetChanged();
                break;
        }

        // Toggles by tab. For example, tapping the area tab with index 0 sets index to 1 and
        // leaves the popup open. Tapping it again finds index equal to 1, dismisses both popups
        // and sets index back to 0. Back and search keep mCategorySelectIndex, so they can also
        // reach this branch.
        if (index != mCategorySelectIndex) {
            index = mCategorySelectIndex;
        } else {
            mPopupWindow.dismiss();
            mPopupWindow2.dismiss();
            index = 0;
        }

    }
}
