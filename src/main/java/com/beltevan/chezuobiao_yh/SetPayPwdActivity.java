/*
 * Walks a user with a bound phone through SMS code verification before the next pay-password
 * screen. The phone shown in mTvPhone is the value that both server calls send. getCode requests a
 * code, and a 120-second MyThread countdown locks the get-code button. yanzheng posts the phone
 * and the typed code, and on a status code of "0" opens PlsSetPswActivity with the code and closes
 * this screen. Each resume re-reads the stored user and, unless its bindphone flag is "1", shows a
 * dialog that either opens BindPhoneActivity or finishes.
 */
package com.beltevan.chezuobiao_yh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.bean.DBSharedPreferences;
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

/**
 * 支付密码修改
 */
public class SetPayPwdActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.set_pay_pwd_et_code)
    private EditText mEtCode;
    @ViewInject(R.id.set_pay_pwd_tv_get_code)
    private TextView mTvGetCode;
    @ViewInject(R.id.set_pay_pwd_tv_phone)
    private TextView mTvPhone;
    /**
     * Holds the latest countdown task so onDestroy can cancel it and onProgressUpdate can stop it
     * at zero; it stays null until the get-code button is first tapped.
     */
    private MyThread myThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_pay_pwd);
        ViewUtils.inject(this);
        // Fills the phone from the "phone" preference only when the user is bound; onResume runs
        // right after this and overwrites it with the user's own phone under the same condition.
        if ("1".equals(UserSharedPrefrerences.getUser(this).getBindphone())){
            mTvPhone.setText(DBSharedPreferences.getPreferences().init(this).GetResultString("phone", ""));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        User user = UserSharedPrefrerences.getUser(this);
        // A null flag counts as unbound; the dialog is rebuilt on every resume, so coming back
        // from BindPhoneActivity still unbound shows it again.
        if (user.getBindphone() == null||!user.getBindphone().equals("1")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("你还未绑定手机");
            builder.setPositiveButton("现在去绑定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This activity stays on the stack, so after binding the user returns here and
                    // onResume checks the flag again.
                    startActivity(new Intent(SetPayPwdActivity.this, BindPhoneActivity.class));
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        // Written as "1".equals so that a null flag simply skips the update.
        if ("1".equals(user.getBindphone())) {
            mTvPhone.setText(user.getPhone());
        }
    }

    @OnClick({R.id.set_pay_pwd_iv_back,R.id.set_pay_pwd_tv_get_code,R.id.set_pay_pwd_btn_next})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_pay_pwd_iv_back:
                finish();
                break;
            case R.id.set_pay_pwd_tv_get_code:
                getCode();
                // The countdown starts right after the request is sent, whatever its outcome;
                // constructing the task disables the button, so it cannot be tapped again until
                // the count reaches zero.
                myThread = new MyThread();
                myThread.execute(0);
                break;
            case R.id.set_pay_pwd_btn_next:
                // An empty code sends nothing and gives the user no feedback.
                if (!mEtCode.getText().toString().equals("")) {
                    yanzheng(mTvPhone.getText().toString(),mEtCode.getText().toString());
                }
                break;
        }
    }

    private void getCode() {
        RequestParams params = new RequestParams();
        params.put("phone", mTvPhone.getText().toString());
        params.put("type", 2);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.service.example/api.php/user/getcode", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                disDialog();
                Log.e("login", "version1GetGroupUserById:" + new
                        String(responseBody));
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(new String(responseBody));

                    // The status field is read as a string and parsed again as its own JSON
                    // object, so a missing or malformed status throws JSONException, lands in the
                    // catch and skips the data check.
                    JSONObject object = new JSONObject(jsonObject.getString("status"));
                    String error = object.getString("code");
                    Log.e("code", error);
                    if (error.equals("10000")) {
                        showToast("号码已注册可直接登录");
                    }
                    JSONObject object12 = new JSONObject(jsonObject.getString("data"));
                    String code = object12.getString("code");
                    if (code.equals("0")) {

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                disDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling with interruption wakes the sleeping background loop so it exits instead of
        // publishing to views of a destroyed activity.
        if (myThread != null) {
            myThread.cancel(true);
        }
        super.onDestroy();
    }

    //验证码验证
    private void yanzheng(String phone,String codes) {
        // Sends the phone as displayed and the code exactly as typed, with no trimming.
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("code", codes);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.service.example/api.php/user/checkcode", params, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                disDialog();
                Log.e("login", "version1GetGroupUserById:" + new
                        String(responseBody));
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(new String(responseBody));

                    JSONObject object = new JSONObject(jsonObject.getString("status"));
                    String error = object.getString("code");
                    Log.e("code", error);
                    if (error.equals("10000")) {
                        showToast("号码已注册可直接登录");
                    }
                    // Only a status code of "0" advances; the typed code travels to
                    // PlsSetPswActivity under the "code" extra, and this screen finishes so Back
                    // does not return to it. Other codes, non-JSON bodies and network failures
                    // leave the user here.
                    if (error.equals("0")) {
                        Intent it = new Intent(SetPayPwdActivity.this,PlsSetPswActivity.class);
                        it.putExtra("code",codes);
                        startActivity(it);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                disDialog();
            }
        });
    }

    /**
     * Runs the resend countdown: the background loop ticks once a second and publishes the seconds
     * left, and onProgressUpdate renders them on mTvGetCode on the main thread.
     */
    class MyThread extends AsyncTask<Integer, String, String> {

        /**
         * Runs on the main thread inside onClick, so the button is already disabled before execute
         * is called.
         */
        public MyThread() {
            mTvGetCode.setEnabled(false);
        }

        /**
         * 重写AsyncTask中的doInBackground方法，该方法在后台子线程中运行，并返回运行结果给onPostExecute方法，参数类型与返回类型由
         * AsyncTask在子类化时指定
         */
        @Override
        protected String doInBackground(Integer... arg0) {
            // Trace: 120 ticks of one second each publish "119" down to "0", so the button stays
            // locked for about two minutes.
            int max = 120;
            while (true) {
                try {
                    if ((max > 0) && (!isCancelled())) {// 必须要调用isCancelled这个方法，否则cancle方法执行不成功
                        Thread.sleep(1000);// 每一秒放一个
                        publishProgress("" + (--max));// 当前时间放出去，给onProgressUpdate方法做参数
                    } else {
                        break;
                    }
                } catch (InterruptedException e) {
                    // An interrupt from cancel(true) lands here; the loop then tests isCancelled
                    // again and breaks.
                    e.printStackTrace();
                }
            }
            return null;
        }

        // 在AsyncTask被调用的时候执行
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // 重写AsyncTask中的onPostExecute方法，
        // 该方法在后台耗时操作完成后，Activity主线程中调用，更新UI
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

        // 重写AsyncTask中的onProgressUpdate方法，在doInBackground方法中，每调用一次publishProgress方法更新一次
        @Override
        protected void onProgressUpdate(String... values) {
            // The final tick "0" returns the button to its enabled yellow state; the loop would
            // stop on its own once max reaches 0, so cancel only ends it a little earlier.
            if (values[0].equals("0")) {
                myThread.cancel(true);
                mTvGetCode.setEnabled(true);
                mTvGetCode.setText("获取验证码");
                mTvGetCode.setTextColor(getResources().getColor(R.color.yellow));
            } else {
                // Every other tick greys the button and shows the remaining seconds, for example
                // "57S后重新获取".
                mTvGetCode.setTextColor(getResources().getColor(R.color.gray));
                mTvGetCode.setText(values[0] + "S后重新获取");
            }
            super.onProgressUpdate(values);
        }
    }
}
