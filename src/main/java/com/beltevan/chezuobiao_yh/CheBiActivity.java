/*
 * Shows the user's balance fetched from the server and opens the detail and top-up screens.
 * getMoney posts the stored token and, when the nested status code is 0, formats the data value
 * into mTvChebi. It runs from onCreate and again from onResume whenever the static index is
 * nonzero. CheBiChongZhiActivity sets that flag to 1 when its back button is pressed, so returning
 * from top-up reloads the balance.
 */
package com.beltevan.chezuobiao_yh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.bean.Constants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CheBiActivity extends Activity implements View.OnClickListener {

    /**
     * Static flag read by onResume; any nonzero value makes each resume reload the balance.
     */
    public static int index = 0;

    @ViewInject(R.id.chebi_tv_balance)
    private TextView mTvChebi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_che_bi);
        // Injection has to run before getMoney, since the response handler writes to mTvChebi.
        ViewUtils.inject(this);

        // 获取左币的金额
        getMoney();
    }

    @Override
    @OnClick({R.id.chebi_iv_back,R.id.chebimx, R.id.chebi_ll_chongzhi})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chebi_iv_back:
                finish();
                // Sets MyWalletActivity's static index flag to 1 as this screen closes.
                MyWalletActivity.index = 1;
                break;
            case R.id.chebimx:
                startActivity(new Intent(this, CBmingxiActivity.class));
                break;
            case R.id.chebi_ll_chongzhi:
                startActivity(new Intent(this, CheBiChongZhiActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (index != 0) {
            // 获取左币余额
            getMoney();
        }
    }

    private void getMoney() {
        RequestParams params = new RequestParams();
        params.put("token", Constants.gettoken(this));

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.appserver.example/api.php/user/capital", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("33333", new String(responseBody));
                String res = new String(responseBody);

                try {
                    JSONObject responseObj = new JSONObject(new String(responseBody));
                    // status arrives as a JSON text of its own and is parsed again to read code.
                    JSONObject status = new JSONObject(responseObj.getString("status"));
                    int code = status.getInt("code");
                    if (code == 0) {
                        String data = responseObj.getString("data");
                        //小数点后保留2为
                        double x=Double.parseDouble(data);
                        // The pattern keeps at most two decimals and drops trailing zeros: 3.456
                        // shows as 3.46, 2.50 as 2.5 and 10.0 as 10.
                        NumberFormat nf = new DecimalFormat("#.##");

                        mTvChebi.setText(nf.format(x));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

}
