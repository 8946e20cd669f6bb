/*
 * Shows the user's referral code and a server-supplied HTML page, and shares a download link built
 * from that code. onCreate sets up the WebView and then starts two independent requests: getfanli
 * writes the code into txct, and gethtml loads page 15 of the about endpoint into the WebView. The
 * share button depends on txct; while it is empty, a tap retries getfanli instead of sharing.
 */
package com.beltevan.chezuobiao_yh;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.beltevan.chezuobiao_yh.bean.Constants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Tuijianfanli extends BaseActivity {
    @ViewInject(R.id.icon_back)
    private ImageView icon_back;
    private View parentView;
    @ViewInject(R.id.share_wx)
    private Button Button;
    @ViewInject(R.id.yanqm)
    private TextView  txct;
    WebView wv;
    /**
     * Last referral code received; the share link reads txct rather than this field.
     */
    String  data ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(R.layout.activity_fanli, null);
        setContentView(parentView);
        ViewUtils.inject(this);
        wv= (WebView) findViewById(R.id.webview);
        // JavaScript is enabled and the wide viewport is used, so the fetched page can run its
        // scripts and be scaled down to fit the screen.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setUseWideViewPort(true);

        wv.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        wv.getSettings().setSupportZoom(true); //支持缩放

        wv.getSettings().setBuiltInZoomControls(true); //设置内置的缩放控件

        // Scrollbars are overlaid and then hidden, so the page shows no scrollbar track.
        wv.setScrollContainer(false);
        wv.setScrollbarFadingEnabled(false);
        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        wv.setHorizontalScrollBarEnabled(false); // 隐藏webView滚动条
        wv.setVerticalScrollBarEnabled(false);
        getfanli();
        gethtml();
    }
    @Override
    @OnClick({R.id.icon_back, R.id.share_wx})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_back:
                finish();
                break;
            case R.id.share_wx:
                // An empty txct means getfanli has not yet succeeded, so the request is sent again
                // and the tap ends without sharing.
                if (TextUtils.isEmpty(txct.getText().toString())) {
                    Toast.makeText(Tuijianfanli.this, "推荐码获取中，请稍后再试", Toast.LENGTH_SHORT).show();
                    getfanli();
                    break;
                }
                // The share SDK is initialised on each tap, before the OnekeyShare is built.
                ShareSDK.initSDK(Tuijianfanli.this);
                final OnekeyShare oks = new OnekeyShare();

                // The share link is the download page with the referral code added as the last
                // path segment.
                String currentStrUrl = "https://api.carapp.example/Home/Download/share/code/"+txct.getText().toString();
                Log.e("3333",currentStrUrl );
                //关闭sso授权
                oks.disableSSOWhenAuthorize();

                oks.setTitle("一键定位避免违停，贴条被罚找我补贴，最高可获200元现金补贴！");

                if (!TextUtils.isEmpty(currentStrUrl))
                    oks.setTitleUrl(currentStrUrl);

                oks.setImageUrl("http://www.mob.com/static/app/icon/1476276187.png");

                oks.setUrl(currentStrUrl);
                oks.setSiteUrl(currentStrUrl);
                oks.setText("");
                // 启动分享
                oks.show(Tuijianfanli.this);

                break;
        }
    }
    private void getfanli() {
        RequestParams params = new RequestParams();
        params.put("token", Constants.gettoken(this));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.carapp.example/api.php/User/recommend", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                Log.e("33333", new String(arg2));
                try {
                    JSONObject jsonObject = new JSONObject(new String(arg2));
                    // The status field is a nested JSON string; code 0 means data holds the
                    // referral code.
                    int stcode = new JSONObject(jsonObject.getString("status")).getInt("code");
                     if(stcode == 0){

                         data=jsonObject.getString("data");
                         txct.setText(data);

                     }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {


            }
        });

    }
    private void gethtml() {
        RequestParams params = new RequestParams();
        // id 15 selects which about page the server returns.
        params.put("id", 15);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.carapp.example/api.php/Home/about", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                Log.e("33333", new String(arg2));
                String content = new String(arg2);
                // The base URL lets relative links and resources in the returned HTML resolve
                // against the API host.
                wv.loadDataWithBaseURL("https://api.carapp.example/",content, "text/html", "UTF-8","https://api.carapp.example/");
                wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

                wv.getSettings().setDefaultTextEncodingName("utf-8");
                // The client is attached after the first load, so later link taps go through
                // MyWebViewClient.
                wv.setWebViewClient(new MyWebViewClient());



            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {


            }
        });
    }
    /**
     * Keeps link navigation inside this WebView: shouldOverrideUrlLoading loads the URL itself and
     * returns true, so no external browser is opened.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
