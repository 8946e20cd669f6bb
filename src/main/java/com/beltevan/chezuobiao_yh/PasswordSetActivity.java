/*
 * Password settings menu that opens the pay-password screen or the login-password screen, and the
 * back arrow closes it. Click handling for the three ids is bound by ViewUtils.inject.
 */
package com.beltevan.chezuobiao_yh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class PasswordSetActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_password_set);
        ViewUtils.inject(this);
    }

    @Override
    @OnClick({R.id.pwd_set_iv_back, R.id.pwd_set_ll_pay, R.id.pwd_set_ll_login})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pwd_set_iv_back:
                finish();
                break;
            case R.id.pwd_set_ll_pay:
                // Unlike the back arrow, these entries do not call finish(), so returning from
                // either screen lands back here.
                startActivity(new Intent(this,SetPayPwdActivity.class));
                break;
            case R.id.pwd_set_ll_login:
                startActivity(new Intent(this,FixLoginPwdActivity.class));
                break;
            default:
                break;
        }
    }

}
