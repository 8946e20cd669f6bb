/*
 * Extends AliPayUtils with a style value that decides how a successful payment is reported to the
 * screen that started it. The Toast appears on every success. On the two purchase screens,
 * WeiboyeBuy and WeiTingBaobiao, the style picks one of three things: a broadcast, opening
 * MainActivity, or an activity result. Any other screen only gets a static flag set on
 * Three_fragment2.
 */
package com.beltevan.chezuobiao_yh.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.beltevan.chezuobiao_yh.MainActivity;
import com.beltevan.chezuobiao_yh.WeiboyeBuy;
import com.beltevan.chezuobiao_yh.fragment.Three_fragment2;
import com.beltevan.chezuobiao_yh.xinban.WeiTingBaobiao;

/**
 * 支付宝支付（报表购买），成功后按style通知调用方
 */
public class AliPayUtils2 extends AliPayUtils {

    /**
     * 1 sends a broadcast and finishes. 2 opens MainActivity, but only from WeiTingBaobiao. Any
     * other value, and 2 from WeiboyeBuy, sets result code 2 and finishes.
     */
    private final int style;

    public AliPayUtils2(Activity activity, String sn, String price, String notifyUrl, String subject, int type,
            int style) {
        super(activity, sn, price, notifyUrl, subject, type);
        this.style = style;
    }

    // As the callers' own balance-payment paths (WeiboyeBuy, WeiTingBaobiao); the fragment only records it.
    @Override
    protected void onPaid() {
        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
        // This path never finishes the activity. It only leaves payResult = 1 for Three_fragment2
        // to read later.
        if (!(activity instanceof WeiboyeBuy) && !(activity instanceof WeiTingBaobiao)) {
            Three_fragment2.payResult = 1;
            return;
        }
        Intent it = new Intent();
        it.putExtra("ssss", "OK");
        if (style == 1) {
            it.setAction("boo");
            activity.sendBroadcast(it);
        } else if (style == 2 && activity instanceof WeiTingBaobiao) {
            Intent main = new Intent(activity, MainActivity.class);
            main.putExtra("main", 3);
            main.putExtra("type", "1");
            activity.startActivity(main);
            // Returning here skips finish(), so WeiTingBaobiao is not closed when MainActivity
            // opens.
            return;
        } else {
            activity.setResult(2, it);
        }
        activity.finish();
    }
}
