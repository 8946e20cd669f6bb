/*
 * Edits either the user's phone contact or nickname, chosen by the integer intent extra "title". A
 * value of 1 means phone contact; anything else, including a missing extra that defaults to 0,
 * means nickname. The button sends non-empty input to saves or saves2, which post to the same edit
 * endpoint under different field names. On server code 0 the new value is stored in preferences
 * and returned to the caller as result code 11 with extra "contact" or code 12 with extra "name",
 * and the screen closes.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Personal extends BaseActivity {
    RelativeLayout titles;
    ImageView back;
    TextView text;
    Button button;
    EditText editText;
    int title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        title = getIntent().getIntExtra("title", 0);
        titles = (RelativeLayout) findViewById(R.id.title);
        back = (ImageView) titles.findViewById(R.id.back_img);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        text = (TextView) titles.findViewById(R.id.title_text);
        if (title == 1) {
            text.setText("修改电话号码");
        } else {
            text.setText("修改昵称");
        }

        button = (Button) findViewById(R.id.xiugai);
        editText = (EditText) findViewById(R.id.edit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only exactly empty text is rejected; input made of spaces passes and is sent.
                if (!editText.getText().toString().equals("")) {
                    if (title == 1) {
                        saves(editText.getText().toString());
                    } else {
                        saves2(editText.getText().toString());
                    }

                } else {
                    showToast("不能为空");
                }

            }
        });

    }

    /**
     * Posts the value as "contact" with the token. The response nests code inside a "status" field
     * that is parsed as its own JSON object. A non-zero code shows nothing and keeps the screen
     * open; malformed JSON and network failures show the failure toast.
     */
    private void saves(final String s) {
        RequestParams params = new RequestParams();
        params.put("contact", s);


        params.put("token", Constants.gettoken(Personal.this));

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.service.example/api.php/User/edit", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.e("33333", new String(bytes));
                new String(bytes);


                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    JSONObject jsonObject2 = new JSONObject(jsonObject.getString("status"));
                    int code = jsonObject2.getInt("code");
                    if (code == 0) {
                        // The preference is written before the result is returned, so later reads
                        // of "contact" see the new value even if the caller ignores the result.
                        DBSharedPreferences.getPreferences().init(Personal.this).SaveResultString("contact", s);
                        showToast("修改成功");
                        Intent it = new Intent();
                        it.putExtra("contact", s);
                        // Result code 11 lets the caller tell a contact change apart from a
                        // nickname change, which uses 12.
                        setResult(11, it);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("修改失败");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showToast("修改失败");
            }
        });

    }

    /**
     * Same flow as saves, but it posts "nickname", stores it under the "nickname" key and returns
     * result 12 with extra "name"; a non-zero code is silent here too.
     */
    private void saves2(final String s) {
        RequestParams params = new RequestParams();
        params.put("nickname", s);
        params.put("token", Constants.gettoken(Personal.this));
        AsyncHttpClient client = new AsyncHttpClient();

        client.post("https://api.service.example/api.php/User/edit", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.e("33333", new String(bytes));
                new String(bytes);


                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    JSONObject jsonObject2 = new JSONObject(jsonObject.getString("status"));
                    int code = jsonObject2.getInt("code");
                    if (code == 0) {
                        DBSharedPreferences.getPreferences().init(Personal.this).SaveResultString("nickname", s);
                        showToast("修改成功");

                        Intent it = new Intent();
                        it.putExtra("name", s);
                        setResult(12, it);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("修改失败");
                }


            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                showToast("修改失败");
            }
        });


    }
}
