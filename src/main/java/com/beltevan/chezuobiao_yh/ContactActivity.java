/*
 * Shows a contact screen whose buttons close it, open a chat through a custom URL scheme when the
 * owning package is installed, or open the dialer with a fixed number.
 */
package com.beltevan.chezuobiao_yh;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ContactActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.contact_iv_pic)
    private ImageView mIvPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        ViewUtils.inject(this);
    }

    @Override
    @OnClick({R.id.contact_iv_back, R.id.contact_btn_qq, R.id.contact_btn_phone})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_iv_back:
                finish();
                break;
            case R.id.contact_btn_qq:
                // The view intent is sent only when isPkgInstalled finds the package; otherwise a
                // toast is shown instead of starting an activity that may have no handler.
                if (isPkgInstalled(this, "com.tencent.mobileqq")) {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=";// uin是发送过去的qq号码
                    url += "123456789";
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    Toast.makeText(this, "没有安装QQ", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.contact_btn_phone:
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4001234567"));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 判断要打开的app是否存在
     */
    public boolean isPkgInstalled(Context context, String pkgName) {
        // Returns true when PackageManager returns info for the name with flags 0;
        // NameNotFoundException is logged and maps to false.
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        }
        else {
            return true;
        }
    }

}
