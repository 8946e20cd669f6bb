/*
 * Runs a prize-wheel screen. On creation it sends three asynchronous POSTs carrying the stored
 * token: one for the user's coin balance, one for the list of recent winners shown in a scrolling
 * banner, and one for an HTML page shown in an embedded WebView. Pressing the draw button posts to
 * the turntable endpoint, and the server's reward code picks the sector the LuckyPanView spins to.
 * A background thread then posts the prize text through the Handler, so the toast shows on the
 * main thread. A successful draw re-reads the balance, and every successful balance read chains to
 * the car_number endpoint; a non-zero balance status sends the user to LoginActivity and closes
 * this screen.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.entity.Gundong;
import com.beltevan.chezuobiao_yh.entity.Jiang;
import com.beltevan.chezuobiao_yh.util.SetTopView;
import com.beltevan.chezuobiao_yh.util.SharedPreferenceHelper;
import com.beltevan.chezuobiao_yh.view.LuckyPanView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoujiangActivity extends BaseActivity {
    /**
     * The wheel view; the draw button checks isStart() before requesting, so a spin in progress
     * blocks a new request.
     */
    private LuckyPanView mLuckyPanView;
    private ImageView mStartBtn;
    ScrollView scool;
    TextView text;
    Button button;
    List<Gundong> mlist;
    /**
     * Accumulates the banner HTML; getgun appends to it rather than resetting it, so each call
     * adds to whatever was built before.
     */
    String gundongs = "";
    /**
     * Maps a prize id from the cached Jiang entries to the label shown in the banner; getgun fills
     * it before rendering winners, and an id missing from it yields null, which string
     * concatenation writes as the text "null".
     */
    Map<String, String> map = new HashMap<>();
    WebView wv;
    TextView gundong;
    List<String> listt;
    private View parentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root is inflated by hand so the same instance can be both set as content and passed
        // to SetTopView.
        parentView = getLayoutInflater().inflate(R.layout.activity_choujiang, null);
        setContentView(parentView);
        new SetTopView(this, parentView, R.string.choujia, true);

        wv=(WebView) findViewById(R.id.webview);
        WebSettings webSettings = wv.getSettings();
        // JavaScript plus wide viewport with overview mode lets the server page run its scripts
        // and scale to the WebView's width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // 支持缩放
        webSettings.setSupportZoom(true);
        // 出现放大缩小提示
        webSettings.setBuiltInZoomControls(true);
        // 设置滚动轴
        wv.setScrollContainer(false);
        wv.setScrollbarFadingEnabled(false);
        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.setHorizontalScrollBarEnabled(false);
        wv.setVerticalScrollBarEnabled(false);

        mLuckyPanView = (LuckyPanView) findViewById(R.id.id_luckypan2);
        mStartBtn = (ImageView) findViewById(R.id.id_start_btn);
        text = (TextView) findViewById(R.id.sheyu);
        button = (Button) findViewById(R.id.cj_btn);
        gundong = (TextView) findViewById(R.id.gun_btn);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks during a spin are ignored; otherwise the button stays unclickable until
                // the draw request resolves, so repeated taps cannot fire several turntable
                // requests at once, and every outcome of getto2 (success, error code, bad JSON,
                // network failure) makes it clickable again.
                if (!mLuckyPanView.isStart()) {
                    button.setClickable(false);
                    getto2();
                }
            }
        });
        // These three requests run concurrently and their callbacks may arrive in any order; each
        // updates a different view (balance text, button label, banner, WebView), so none depends
        // on another finishing first.
        getMoney(0);
        getgun();
        gethtml();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void gethtml() {
        RequestParams requestParams = new RequestParams();
        // Requests the page with id 14 from the about endpoint; the response body is used directly
        // as HTML markup.
        requestParams.put("id", 14);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.app-backend.example/api.php/Home/about", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.e("33333", new String(bytes));
                String result=new String(bytes);
                // The base URL lets relative links and resources in the returned markup resolve
                // against the API host.
                wv.loadDataWithBaseURL("https://api.app-backend.example/", result, "text/html", "UTF-8","https://api.app-backend.example/");
                wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                wv.getSettings().setDefaultTextEncodingName("utf-8");
                wv.setWebViewClient(new MyWebViewClient());

            }

            // On failure nothing is loaded and the WebView stays blank.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    private void getto2() {
        RequestParams params = new RequestParams();
        params.put("token", Constants.gettoken(ChoujiangActivity.this));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.app-backend.example/api.php/User/turntable", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.e("33333", new String(bytes));
                String s = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    // The status field is parsed as its own JSON object; code 0 means success, and
                    // any other code comes with a msg that is shown as a toast.
                    JSONObject jsonObject2 = new JSONObject(jsonObject.getString("status"));
                    int code = jsonObject2.getInt("code");
                    if (code == 0) {
                        // The balance is re-requested after each accepted draw, which also re-runs
                        // gettonum through getMoney's success path.
                        getMoney(0);
                        JSONObject jsonObject3 = new JSONObject(jsonObject.getString("data"));
                        final String reward = jsonObject3.getString("reward");
                        final String prize = jsonObject3.getString("prize");
                        // Server reward codes map to wheel sectors shifted by one: "2" to "6" go
                        // to sectors 1 to 5 and "1" goes to sector 6, so reward "4" calls
                        // luckyStart(3); an unknown code starts no spin but still reaches the
                        // delayed toast below.
                        if (reward.equals("1")) {
                            mLuckyPanView.luckyStart(6);
                        } else if (reward.equals("2")) {
                            mLuckyPanView.luckyStart(1);
                        } else if (reward.equals("3")) {
                            mLuckyPanView.luckyStart(2);
                        } else if (reward.equals("4")) {
                            mLuckyPanView.luckyStart(3);
                        } else if (reward.equals("5")) {
                            mLuckyPanView.luckyStart(4);
                        } else if (reward.equals("6")) {
                            mLuckyPanView.luckyStart(5);
                        }
                        // The toast waits 2100 ms on a plain thread, so it must go through the
                        // Handler to reach the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(2100);
                                    Message message = Message.obtain();
                                    // Reward "6" shows a fixed message instead of the prize text
                                    // from the response.
                                    if(reward.equals("6")){
                                        message.obj="谢谢参与";
                                    }else{
                                        message.obj=prize;
                                    }
                                    message.what = 0;
                                    handler.sendMessage(message);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        // luckyEnd runs immediately after the thread starts, not after the delay;
                        // only the toast waits the 2100 ms.
                        mLuckyPanView.luckyEnd();
                        button.setClickable(true);
                    } else {
                        button.setClickable(true);
                        showToast(jsonObject2.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A malformed response leaves the wheel untouched and only re-enables the
                    // button.
                    e.printStackTrace();
                    button.setClickable(true);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                button.setClickable(true);
            }
        });
    }

    /**
     * Queries the car_number endpoint with the token; on code 0 it resets the draw button's label,
     * and on any other code or failure the label is left as it is.
     */
    private void gettonum() {
        RequestParams params = new RequestParams();
        params.put("token", Constants.gettoken(ChoujiangActivity.this));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.app-backend.example/api.php/User/car_number", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.e("33333", new String(bytes));
                String s = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    JSONObject jsonObject2 = new JSONObject(jsonObject.getString("status"));
                    int code = jsonObject2.getInt("code");
                    if (code == 0) {
                        String msg=jsonObject.getString("data");
                        button.setText("立即抽奖");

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

    /**
     * Created with the no-argument constructor while the activity is constructed, so messages are
     * handled on the main thread; what 0 carries the toast text in obj.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
               showToast(msg.obj.toString());
            }
        }

        ;
    };
    /**
     * Shows a focusable full-screen popup centered over the decor view, announcing the given
     * amount followed by the coin suffix; its cancel view dismisses it.
     */
    private void show(String id) {

        View view = LayoutInflater.from(ChoujiangActivity.this).inflate(R.layout.popupwindow_yaoyiyao_layout, null);
        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.tran));
        TextView tv_name = (TextView) view.findViewById(R.id.ctuen);
        tv_name.setText("恭喜获得"+id+"车币");
        TextView btn_cancel = (TextView) view.findViewById(R.id.popupwindow_select_photo_tv_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                popupWindow.dismiss();
            }
        });

        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }



    /**
     * Fetches the coin balance, renders it with highlighted digits, and on success chains to
     * gettonum.
     */
    private void getMoney(int id) {
        RequestParams params = new RequestParams();
        params.put("token", Constants.gettoken(ChoujiangActivity.this));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.app-backend.example/api.php/user/capital", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.e("33333", new String(bytes));
                String s = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    JSONObject jsonObject2 = new JSONObject(jsonObject.getString("status"));
                    int code = jsonObject2.getInt("code");
                    if (code == 0) {
                        // The "#.##" pattern keeps at most two decimals and drops trailing zeros,
                        // so data "12.50" becomes "12.5" and "3.0" becomes "3".
                        NumberFormat num = new DecimalFormat("#.##");
                        double teu = Double.parseDouble(jsonObject.getString("data"));
                        String str1 = "剩余" + num.format(teu) + "币";
                        char[] stringArr = str1.toCharArray();
                        SpannableStringBuilder style = new SpannableStringBuilder(str1);
                        for (int i1 = 0; i1 < stringArr.length; i1++) {
                            // '/' and ':' sit just below and above the ASCII digits, so the test
                            // matches '0' to '9' only; for "剩余12.5币" indices 2, 3 and 5 turn red
                            // while the dot and the surrounding text keep the default color.
                            if ('/' < stringArr[i1] && stringArr[i1] < ':') {
                                Log.i("info", "i:  " + i1);
                                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                                style.setSpan(redSpan, i1, i1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        text.setText(style);
                        // Chained here so car_number is queried only after the balance request
                        // succeeded.
                        gettonum();
                    } else {
                        // Any non-zero status is treated as needing a new login: the message is
                        // toasted, LoginActivity is opened with extra shop=1, and this activity is
                        // finished so back does not return to it.
                        String msg = jsonObject2.getString("msg");
                        showToast(msg);
                        Intent it7 = new Intent(ChoujiangActivity.this, LoginActivity.class);
                        it7.putExtra("shop", 1);
                        startActivity(it7);
                        finish();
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

    private void getgun() {
        final RequestParams params = new RequestParams();
        params.put("token", Constants.gettoken(ChoujiangActivity.this));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.app-backend.example/api.php/User/award", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.e("33333", new String(bytes));
                String s = new String(bytes);
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    JSONObject jsonObject2 = new JSONObject(jsonObject.getString("status"));
                    int code = jsonObject2.getInt("code");
                    if (code == 0) {
                        // The prize catalogue comes from the "jiang" preferences file, not from
                        // this response; the response only supplies the winners.
                        SharedPreferenceHelper sha = new SharedPreferenceHelper(ChoujiangActivity.this, "jiang");
                        String bd = sha.getString("jiang");
                        Log.e("sssss", bd + "???");

                        //把字符串转成奖项列表
                        List<Jiang> lists = JSONArray.parseArray(bd, Jiang.class);
                        //循环把ID号当成key、中奖奖项当成value存入map
                        for (int i1 = 0; i1 < lists.size(); i1++) {
//                            判断列表中当前中奖信息中是不是纯数字 是  加上车币 否 不变
                            boolean isCarCoin = lists.get(i1).getPrize().matches("[0-9]+");
                            // Only all-digit prizes get the coin suffix, so "50" becomes "50车币"
                            // while a text prize stays unchanged.
                            String carCoin = lists.get(i1).getPrize();
                            if (isCarCoin) {
                                carCoin =carCoin+"车币";
                            }
                            map.put(lists.get(i1).getId(), carCoin);
                        }
//                      获取中奖跑到屏幕上滚动的数据
                        String data = jsonObject.getString("data");
//                      把字符串转成需要的一个集合 gundong是实体对象
                        List<Gundong> list = JSONArray.parseArray(data, Gundong.class);
//                      循环这个集合 做拼接 拼接成中奖的电话抽中了什么奖
                        for (int i1 = 0; i1 < list.size(); i1++) {
                            // Each winner becomes a white phone segment and a red prize segment;
                            // the int from getColor is inserted into the font attribute as its
                            // decimal value.
                            String textgun = "<font color='" + getResources().getColor(R.color.white) + "'>" + list.get(i1).getPhone() + "抽中了</font>"
                                    +"<font color= '" + getResources().getColor(R.color.red) + "'>" +map.get( list.get(i1).getPrize_id())+ "</font>";
                            // Entries are joined with a single space and kept in the gundongs
                            // field.
                            gundongs =gundongs+textgun+" ";

                        }
                        changtextview2(gundongs);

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


    private void changtextview2(String str) {

        // Html.fromHtml turns the font tags into spans, so the banner TextView shows the colors
        // without needing a WebView.
        Spanned sp = Html.fromHtml(str);
        gundong.setText(sp);
    }



    /**
     * Keeps link navigation inside the embedded WebView: shouldOverrideUrlLoading loads the URL
     * itself and returns true, so no external browser is opened, while the page callbacks just
     * defer to the base class.
     */
    public class MyWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url){

            webview.loadUrl(url);
            return true;
        }
        @Override
        public void onPageStarted(WebView wv,String surl,Bitmap bitmap){
            super.onPageStarted(wv,surl,bitmap);
        }
        @Override
        public void onPageFinished(WebView wv,String surl){
            super.onPageFinished(wv,surl);

        }
    }

}
