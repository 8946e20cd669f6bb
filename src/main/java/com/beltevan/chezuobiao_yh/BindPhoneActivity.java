/*
 * Lets the user bind a phone number to the account after confirming a verification code. Tapping
 * the get-code view posts the phone and stored token. When the reply's status code is "0", an
 * AsyncTask counts down 120 seconds, relabeling that view each second and re-enabling it at zero.
 * The submit button checks that both fields are non-empty, posts phone, code and token, and on
 * success saves the returned user record to shared preferences and closes. onDestroy cancels any
 * running countdown so it stops updating the view after the screen is gone.
 */
package com.beltevan.chezuobiao_yh;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.bean.Constants;
import com.beltevan.chezuobiao_yh.bean.UserSharedPrefrerences;
import com.beltevan.chezuobiao_yh.entity.User;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener{

    /**
     * These views are filled in by ViewUtils.inject in onCreate and are null until then.
     */
    @ViewInject(R.id.set_bind_phone)
    private EditText mTvPhone;
    @ViewInject(R.id.set_bind_phone_et_code)
    private EditText mEtCode;
    @ViewInject(R.id.get_bind_phone_get_code)
    private TextView mTvGetCode;
    private User user;
    /**
     * Holds the countdown task; it stays null until the first code request succeeds and is
     * replaced by each later one.
     */
    private MyThread myThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bind_phone);
        // Injection runs after setContentView so that the annotated ids resolve to views in the
        // inflated layout.
        ViewUtils.inject(this);
    }

    @OnClick({R.id.set_bind_phone_iv_back,R.id.get_bind_phone_get_code,R.id.set_bind_phone_btn})
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.set_bind_phone_iv_back:
                finish();
                break;
            case R.id.get_bind_phone_get_code:
                getCode();
                break;
            case R.id.set_bind_phone_btn:
                String code = mEtCode.getText().toString();
                String phone = mTvPhone.getText().toString();
                // Only an exactly empty string is rejected; text with only spaces passes on to the
                // server.
                if (phone.equals("")){
                    showToast("请输入手机号");
                    return;
                }
                if (code.equals("")){
                    showToast("请输入验证码");
                    return;
                }
                // Posts the phone and code for binding; the result is handled asynchronously in
                // yanzheng's callbacks.
                yanzheng(phone, code);
                break;
        }
    }

    private void getCode(){
        // The view stays disabled until the request either starts a countdown or fails; each
        // failure path below turns it back on.
        mTvGetCode.setEnabled(false);
        RequestParams params = new RequestParams();
        // The phone field is sent as typed, even when empty, because only the submit path checks
        // for empty input.
        params.put("phone",mTvPhone.getText().toString());
        params.put("token", Constants.gettoken(this));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.backend.example/api.php/user/bindPhoneGetCode",params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                disDialog();
                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    // The status value is read as a string and parsed again, which works whether
                    // the server sends a nested object or a JSON-encoded string.
                    JSONObject status = new JSONObject(jsonObject.getString("status"));
                    // The code is compared as the string "0", so a numeric 0 in the reply also
                    // matches after getString.
                    if (status.getString("code").equals("0")){
                        // The get-code button is disabled when the request is sent, so a second
                        // tap cannot start another countdown.
                        myThread = new MyThread();
                        myThread.execute(0);
                    } else {
                        mTvGetCode.setEnabled(true);
                    }
                    // The server's message is shown whether or not the request succeeded.
                    showToast(status.getString("msg"));
                } catch (JSONException e) {
                    // A reply that is not the expected JSON leaves no countdown running, so the
                    // button is re-enabled.
                    mTvGetCode.setEnabled(true);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Network errors and non-success HTTP replies only re-enable the button and show
                // no message.
                disDialog();
                mTvGetCode.setEnabled(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // cancel(true) sets isCancelled and interrupts the task's sleep, so the countdown loop
        // ends early.
        if (myThread != null) {
            myThread.cancel(true);
        }
        super.onDestroy();
    }

    private void yanzheng(String phone,String verifyCode){
//        phone:手机号
//        code:验证码
//        token:密钥
        RequestParams requestParams = new RequestParams();
        requestParams.put("phone", phone);
        requestParams.put("code", verifyCode);
        requestParams.put("token", Constants.gettoken(this));
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post("https://api.backend.example/api.php/user/bindPhone", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                disDialog();
                try {
                    JSONObject json = new JSONObject(new String(bytes));
                    // The status and data fields are double-parsed here the same way as in
                    // getCode.
                    JSONObject status = new JSONObject(json.getString("status"));
                    String code = status.getString("code");
                    if (code.equals("0")){
                        showToast(status.getString("msg"));

                        // Any key missing from data throws JSONException before anything is saved,
                        // so the screen stays open with nothing stored.
                        JSONObject data = new JSONObject(json.getString("data"));
                        String uid = data.getString("uid");
                        String boundPhone = data.getString("phone");
                        String nickname = data.getString("nickname");
                        String wx_nickname = data.getString("wx_nickname");
                        String qq_nickname = data.getString("qq_nickname");
                        String bind_phone = data.getString("bind_phone");
                        String bind_wx = data.getString("bind_wx");
                        String bind_qq = data.getString("bind_qq");
                        String head = data.getString("head");
                        String level = data.getString("level");
                        String gender = data.getString("gender");
                        String contact = data.getString("contact");
                        String tokenStr = data.getString("token");
                        String enable = data.getString("enable");
                        String createtime = data.getString("createtime");
                        String collectgoodscount = data.getString("collectgoodscount");
                        String collectshopcount = data.getString("collectshopcount");
                        String pay_password = data.getString("pay_password");
                        String integral = data.getString("integral");
                        String chebi = data.getString("chebi");
                        String area = data.getString("area");
                        String birthday=data.getString("birthday");
                        User user = new User();
                        user.setCollectgoodscount(collectgoodscount);
                        user.setCollectshopcount(collectshopcount);
                        user.setContact(contact);
                        user.setCreatetime(createtime);
                        user.setEnable(enable);
                        user.setGender(gender);
                        user.setHead(head);
                        user.setLevel(level);
                        user.setNickname(nickname);
                        user.setWxnickname(wx_nickname);
                        user.setQqnickname(qq_nickname);
                        user.setBindphone(bind_phone);
                        user.setBindwx(bind_wx);
                        user.setBindqq(bind_qq);
                        user.setPhone(boundPhone);
                        user.setToken(tokenStr);
                        user.setUid(uid);
                        user.setArea(area);
                        user.setIntegral(integral);
                        user.setPay_password(pay_password);
                        user.setChebi(chebi);
                        user.setBirthday(birthday);
                        // The reply carries no password, so an empty one is stored in its place.
                        user.setPassword("");
                        // Replaces the saved user, including the token, with the values from the
                        // server reply.
                        UserSharedPrefrerences.setShardPreferences(BindPhoneActivity.this, user);
                        BindPhoneActivity.this.finish();
                    }else{
                        showToast(status.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A malformed success reply is only logged, and no message is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed bind request shows no message and keeps the screen open for retry.
                disDialog();
            }
        });
    }

    /**
     * Runs the resend countdown: the background loop publishes the seconds left, and the UI-thread
     * progress callback updates the get-code view.
     */
    class MyThread extends AsyncTask<Integer,String,String>{
        public MyThread(){
            mTvGetCode.setEnabled(false);
        }
        @Override
        protected String doInBackground(Integer... params) {
            // Each pass sleeps one second, then decrements and publishes, so labels run "119S…"
            // down to "0", which is the last value sent.
            int time = 120;
            while (time > 0&&!isCancelled()){
                try {
                    Thread.sleep(1000);
                    time--;
                    this.publishProgress(""+time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // "0" marks the final tick, which restores the original label and color and makes the
            // view clickable again.
            if (values[0].equals("0")) {
                // The task cancels itself here because the loop has already reached zero and ends
                // on its own right after this.
                myThread.cancel(true);
                mTvGetCode.setEnabled(true);
                mTvGetCode.setText("获取验证码");
                mTvGetCode.setTextColor(getResources().getColor(R.color.yellow));
            } else {
                // While counting, the view is grayed and shows the seconds left before another
                // code can be requested.
                mTvGetCode.setTextColor(getResources().getColor(R.color.gray));
                mTvGetCode.setText(values[0] + "S后重新获取");
            }
            super.onProgressUpdate(values);
        }
    }
}
