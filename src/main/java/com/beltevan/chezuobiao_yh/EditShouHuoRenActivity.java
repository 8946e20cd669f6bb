/*
 * Form for adding or editing a delivery contact with name, phone and address. The "title" extra
 * picks the mode: 0 shows an empty "new" form, and any other value shows the edit title with
 * fields prefilled from the extras. Save requires all three fields to be non-empty, then posts to
 * the edit endpoint only when title is exactly 1 and to the add endpoint otherwise. On success it
 * sets ShouHuoRenActivity.index to 1 so the list screen reloads, then finishes.
 */
package com.beltevan.chezuobiao_yh;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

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

public class EditShouHuoRenActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.edit_add_tv_title)
    private TextView mTvTitle;
    @ViewInject(R.id.edit_add_et_name)
    private EditText mEtName;
    @ViewInject(R.id.edit_add_et_phone)
    private EditText mEtPhone;
    @ViewInject(R.id.edit_add_et_address)
    private EditText mEtAddress;

    /**
     * Mode flag from the intent; a missing extra gives 0, the add mode.
     */
    int title;
    /**
     * Address id of the entry being edited; only updateAdress sends it, and in add mode it is
     * usually null.
     */
    String id;
    String adress;
    String phone;
    String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_shou_huo_ren);
        ViewUtils.inject(this);
        title = getIntent().getIntExtra("title", 0);
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        adress = getIntent().getStringExtra("adress");
        phone = getIntent().getStringExtra("phone");
        // The title text treats any non-zero value as edit, while onClick sends an update only for
        // exactly 1, so a value like 2 shows edit text but adds a new entry.
        if (title == 0) {
            mTvTitle.setText("新增收货人");

        }else {
            mTvTitle.setText("修改收货人");
            mEtName.setText(name);
            mEtPhone.setText(phone);
            mEtAddress.setText(adress);
        }
    }

    @Override
    @OnClick({R.id.edit_add_iv_back, R.id.edit_add_btn_save})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_add_iv_back:
                finish();
                break;
            case R.id.edit_add_btn_save:
                // If any field is empty the click does nothing and shows no message; text made
                // only of spaces counts as filled.
                if (!mEtAddress.getText().toString().equals("") && !mEtName.getText().toString().equals("") && !mEtPhone.getText().toString().equals("")) {
                    if (title == 1) {
                        updateAdress();
                    }else {
                        savaAdress();
                    }

                }
                break;
            default:
                break;
        }
    }

    // 修改地址
    private void updateAdress() {
        // Posts the edited name, phone and detail with the entry id and token.
        RequestParams params = new RequestParams();
        params.put("name", mEtName.getText().toString());
        params.put("phone", mEtPhone.getText().toString());
        params.put("detail", mEtAddress.getText().toString());
        params.put("id", id);
        params.put("token", Constants.gettoken(this));
        AsyncHttpClient client1 = new AsyncHttpClient();
        client1.post("https://api.shop-backend.example/api.php/User/editAddress", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("33333", new String(responseBody));
                String json = new String(responseBody);
                try {
                    JSONObject jsonObject1 = new JSONObject(new String(responseBody));
                    JSONObject ob = new JSONObject(jsonObject1.getString("status"));
                    int status = ob.getInt("code");

                    // Non-zero codes and JSON errors show nothing and keep the form open so it can
                    // be saved again.
                    if (status == 0) {
                        showToast("修改成功");
                        // Set before finish() so the list screen sees the flag when it resumes.
                        ShouHuoRenActivity.index = 1;//  地址列表刷新
                        finish();
                    }
                    } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Shown only on network or HTTP failure, not for a server error code.
                showToast("修改失败");
            }
        });
    }

    //新增地址
    private void savaAdress() {
        // Same fields as an update but with no id, plus selected set to 0.
        RequestParams params = new RequestParams();
        params.put("name", mEtName.getText().toString());
        params.put("phone", mEtPhone.getText().toString());
        params.put("detail", mEtAddress.getText().toString());
        params.put("selected", 0);
        params.put("token", Constants.gettoken(this));

        AsyncHttpClient client1 = new AsyncHttpClient();
        client1.post("https://api.shop-backend.example/api.php/User/addAddress", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e("33333", new String(responseBody));
                String json = new String(responseBody);
                try {
                    JSONObject jsonObject1 = new JSONObject(new String(responseBody));
                    JSONObject ob = new JSONObject(jsonObject1.getString("status"));
                    int status = ob.getInt("code");

                    // Only code 0 closes the form; any other code leaves it open without a
                    // message.
                    if (status == 0) {
                        showToast("设置成功");
                        ShouHuoRenActivity.index = 1;//  地址列表刷新
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Shown only on network or HTTP failure; the typed values stay in the form.
                showToast("保存失败");
            }
        });
    }
}
